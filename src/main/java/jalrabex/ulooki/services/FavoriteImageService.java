/*
 * Started service that marks an image as a favorite on the server, or removes that mark, and
 * announces the outcome by broadcast. onStart reads the action and image_id extras and runs the
 * matching AsyncTask with a new one-element params array. Each task posts the image id through
 * UtilityCode.multiPostAuth on a worker thread. Back on the main thread it parses the reply,
 * broadcasts POSTED_FAVORITE or REMOVED_FAVORITE with the image id from the reply, and asks the
 * service to stop.
 */
package jalrabex.ulooki.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import jalrabex.ulooki.utility.UtilityCode;

public class FavoriteImageService extends Service 
{
	String[] params;
	/**
	 * Latest start id, read by a task when it finishes, so stopSelf gets the id of the newest
	 * start even when an earlier start began the task.
	 */
	int StartID;
	
	@Override
	public void onCreate() 
	{
	}

	@Override
	public IBinder onBind(Intent intent) 
	{
	    return null;
	}
	
	@Override
	public void onDestroy() 
	{
	}
	
	@Override
	public void onStart(Intent intent, int startid) 
	{	
		// A sticky restart after the process was killed brings a null intent and no work.
		if (intent == null)
		{
			stopSelf(startid);
			return;
		}
		StartID = startid;
		
		Bundle extras = intent.getExtras();
		
		String action = extras.getString("action");
		
		// Both actions carry the image id under the same extra; only the task chosen differs.
		if( action.equals("post_favorite_image") == true )
		{
			params = new String[1];
		    
			params[0] = extras.getString("image_id");	
				
			new PostFavoriteImageUlookiTask().execute(params);
		}
		else if( action.equals("remove_favorite_image") == true )
		{
			params = new String[1];
		    
			params[0] = extras.getString("image_id");	
				
			new RemoveFavoriteImageUlookiTask().execute(params);
		}
	}

	private class PostFavoriteImageUlookiTask extends AsyncTask<String, UtilityCode.ProcessingState,String>
	{
		@Override
	    protected void onPreExecute() 
	    {
	    }

		@Override
		protected String doInBackground(String... params)
		{
			String result = "";
	    	
			Context context = getApplicationContext();		
			SharedPreferences sharedpref = PreferenceManager.getDefaultSharedPreferences(context);
			
			String url = "https://api-host.example/api/";
			// Username and password are the same AUTHKEY value, or "unregistered" when none is
			// stored.
			String username = sharedpref.getString("AUTHKEY", "unregistered");
			String password = sharedpref.getString("AUTHKEY", "unregistered");
			
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			
			nameValuePairs.add(new BasicNameValuePair("action", "post_favorite_image"));
			nameValuePairs.add(new BasicNameValuePair("image_id", params[0] ));
			
			try
			{							
				result = UtilityCode.multiPostAuth("post_favorite_image", url, username, password, nameValuePairs, getApplicationContext(), null );
				
			} 
			catch (MalformedURLException e)
			{
				e.printStackTrace();
				
				result = e.toString();
				
			} 
			catch (IOException e)
			{
				e.printStackTrace();
				
				// These exceptions are turned into their text instead of propagating, so such
				// failures still reach onPostExecute as a string.
				result = e.toString();
				
			}
		 
			return result;
		}
		
	    @Override
	    protected void onPostExecute(String result) 
	    {
			try 
			{	
				// Exception text is not JSON, so a failed request throws here and skips the
				// broadcast; a reply {"image_id":12} yields POSTED_FAVORITE with image_id 12 as an
				// int extra.
				JSONObject jsonfav = new JSONObject(result);
				
				int image_id = jsonfav.getInt("image_id");
	
				Intent intent=new Intent();
				
				intent.setAction("jalrabex.ulooki.POSTED_FAVORITE");
				
				intent.putExtra("image_id",image_id);
				
				sendBroadcast(intent);
		
				stopSelf(StartID);
			}
			catch (JSONException e) 
			{
				e.printStackTrace();	
				
				stopSelf(StartID);
			}
	    
		}
	}

	private class RemoveFavoriteImageUlookiTask extends AsyncTask<String, UtilityCode.ProcessingState,String>
	{
		@Override
	    protected void onPreExecute() 
	    {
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
			
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			
			nameValuePairs.add(new BasicNameValuePair("action", "remove_favorite_image"));
			nameValuePairs.add(new BasicNameValuePair("image_id", params[0] ));
			
			try
			{							
				// Same call shape as the post task; only the action string differs, both in the
				// form field and in the first argument.
				result = UtilityCode.multiPostAuth("remove_favorite_image", url, username, password, nameValuePairs, getApplicationContext(), null );
				
			} 
			catch (MalformedURLException e)
			{
				e.printStackTrace();
				
				result = e.toString();
				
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
				JSONObject jsonfav = new JSONObject(result);
				
				// The broadcast image id is the one the server echoes, parsed as an int, not the
				// string sent in the request.
				int image_id = jsonfav.getInt("image_id");
	
				Intent intent=new Intent();
				
				intent.setAction("jalrabex.ulooki.REMOVED_FAVORITE");
				
				intent.putExtra("image_id",image_id);
				
				sendBroadcast(intent);
		
				stopSelf(StartID);
			} 
			
			catch (JSONException e) 
			{
				e.printStackTrace();	
				
				// Called on the failure branch too, so a bad reply does not keep the service
				// running.
				stopSelf(StartID);
			}
	    
		}
	}

}
