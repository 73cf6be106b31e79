package jalrabex.ulooki.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.IBinder;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import jalrabex.ulooki.utility.UtilityCode;

/**
 * Base of the started services that post one request to the server off the main thread and
 * answer by broadcast. A subclass starts a PostTask from onStart and makes the broadcast in reply.
 */
abstract class PostService extends Service 
{
	/**
	 * Overwritten by every start. Tasks read it when they finish, so they stop with the newest id,
	 * not their own.
	 */
	int StartID;

	@Override
	public IBinder onBind(Intent intent) 
	{
	    return null;
	}

	/**
	 * A sticky restart after the process was killed brings a null intent and no work, so the
	 * service stops before a subclass's onStart reads it.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if (intent == null)
		{
			stopSelf(startId);
			return START_NOT_STICKY;
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * The broadcast for the reply to action (exception text when the request failed), or null for
	 * none. A JSONException sends none either.
	 */
	abstract Intent reply(String action, String result) throws JSONException;

	/**
	 * Pairs of the names and values given in turn. A value the caller did not send (null) is left
	 * out; with a FilePath each value is a file name in that folder and becomes its path.
	 */
	static List<NameValuePair> pairs(String FilePath, String... params)
	{
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		
		for( int i = 0; i + 1 < params.length; i += 2 )
		{
			if( params[i + 1] != null )
			{
				nameValuePairs.add(new BasicNameValuePair(params[i], FilePath == null ? params[i + 1] : new File(FilePath, params[i + 1]).getPath() ));
			}
		}
		
		return nameValuePairs;
	}

	/**
	 * A broadcast carrying the reply's values under keys, all Strings. A reply that does not parse
	 * (a failed request) gives success FALSE with failure under the second key, so that the
	 * waiting screen still hears back.
	 */
	static Intent relay(String action, String result, String failure, String... keys)
	{
		Intent intent = new Intent(action);
		
		try
		{
			JSONObject jsonreply = new JSONObject(result);
			
			for( String key : keys )
			{
				intent.putExtra(key, jsonreply.optString(key));
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			
			intent.putExtra(keys[0], "FALSE");
			intent.putExtra(keys[1], failure);
		}
		
		return intent;
	}

	/**
	 * Posts the names and values given in turn, the first pair being "action" and the server action,
	 * with the files (form field name to path, or null), AUTHKEY as user and password.
	 */
	class PostTask extends AsyncTask<String, UtilityCode.ProcessingState,String>
	{
		List<NameValuePair> files;
		String action;
		
		PostTask(List<NameValuePair> files)
		{
			this.files = files;
		}

		@Override
		protected String doInBackground(String... params)
		{
			String result = "";
	    	
			Context context = getApplicationContext();		
			SharedPreferences sharedpref = PreferenceManager.getDefaultSharedPreferences(context);
			
			String url = "https://api-host.example/api/";
			String username = sharedpref.getString("AUTHKEY", "unregistered");
			String password = sharedpref.getString("AUTHKEY", "unregistered");
			
			action = params[1];
			
			try
			{							
				result = UtilityCode.multiPostAuth(action, url, username, password, pairs(null, params), context, files );
			} 
			catch (IOException e)
			{
				e.printStackTrace();
				
				result = e.toString();
			}
		 
			return result;
		}
		
	    @Override
	    protected void onPostExecute(String result) 
	    {
			try 
			{	
				Intent intent = reply(action, result);
				
				if( intent != null )
				{
					sendBroadcast(intent);
				}
			}
			catch (JSONException e) 
			{
				e.printStackTrace();	
			}
			
			stopSelf(StartID);
		}
	}

}
