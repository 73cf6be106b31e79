/*
 * Started service that fetches the comments of an image or posts a new one, each on a background
 * AsyncTask, and broadcasts what the server returns. onStart picks the task from the action extra
 * and passes the image id, plus the comment text when posting, through a new params array. Each
 * task posts through UtilityCode.multiPostAuth and parses the reply on the main thread. It
 * broadcasts only when the reply is JSON with the expected fields, and either way then asks the
 * service to stop with the latest start id.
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

public class CommentService extends Service 
{
	String[] params;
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
		
		if( action.equals("post_comment") == true )
		{
			// Order matters: the posting task reads the image id from index 0 and the comment text
			// from index 1.
			params = new String[2];
			
			params[0] = extras.getString("image_id");
			params[1] = extras.getString("comment");

			new PostUlookiPostComments().execute(params);
		}
		else if( action.equals("get_comments") == true )
		{
			params = new String[1];
						
			params[0] = extras.getString("image_id");

			new PostUlookiGetComments().execute(params);		

		}
		
	}

	private class PostUlookiGetComments extends AsyncTask<String, UtilityCode.ProcessingState,String>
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
			
			// Both credentials come from the AUTHKEY preference, defaulting to "unregistered" when
			// none is stored.
			String username = sharedpref.getString("AUTHKEY", "unregistered");
			String password = sharedpref.getString("AUTHKEY", "unregistered");
			
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			
			// The intent action get_comments maps to the server action get_images_comments, and
			// the image id goes as a string form field.
			nameValuePairs.add(new BasicNameValuePair("action", "get_images_comments"));
			nameValuePairs.add(new BasicNameValuePair("image_id", params[0] ));
			
			try
			{							
				result = UtilityCode.multiPostAuth("get_images_comments", url, username, password, nameValuePairs, getApplicationContext(), null );
				
			} 
			catch (MalformedURLException e)
			{
				e.printStackTrace();
				
				result = e.toString();
				
			} 
			catch (IOException e)
			{
				e.printStackTrace();
				
				// On failure the exception text becomes the result; onPostExecute then fails to
				// parse it and sends no broadcast.
				result = e.toString();
				
			}
		 
			return result;
		}
		
	    @Override
	    protected void onPostExecute(String result) 
	    {
    		try
    		{
				// The image id is read back from the reply rather than from the request, and the
				// whole reply string goes out under jsoncomments; a reply {"image_id":"7"} still
				// gives 7, since org.json getInt converts numeric strings.
				JSONObject jsoncomments = new JSONObject(result);
				
				int image_id = jsoncomments.getInt("image_id");

				Intent intent=new Intent();
				
				intent.setAction("jalrabex.ulooki.GET_COMMENTS");
				
				intent.putExtra("image_id",image_id);
				intent.putExtra("jsoncomments",result);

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
	
	private class PostUlookiPostComments extends AsyncTask<String, UtilityCode.ProcessingState,String>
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
			
			nameValuePairs.add(new BasicNameValuePair("action", "post_comment"));
			nameValuePairs.add(new BasicNameValuePair("image_id", params[0] ));
			nameValuePairs.add(new BasicNameValuePair("comment", params[1] ));
			
			try
			{							
				result = UtilityCode.multiPostAuth("post_comment", url, username, password, nameValuePairs, getApplicationContext(), null );
				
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
				JSONObject jsoncomment = new JSONObject(result);
				
				int image_id = jsoncomment.getInt("image_id");
				// Both fields must be present and numeric or nothing is broadcast; a reply
				// {"image_id":7,"comment_count":3} gives a POSTED_COMMENT broadcast carrying
				// image_id 7 and comment_count 3.
				int comment_count = jsoncomment.getInt("comment_count");
				
				Intent intent=new Intent();
				
				intent.setAction("jalrabex.ulooki.POSTED_COMMENT");
				
				intent.putExtra("image_id",image_id);
				intent.putExtra("comment_count",comment_count);
				
				sendBroadcast(intent);
		
				stopSelf(StartID);
			}
			catch (JSONException e) 
			{
				e.printStackTrace();	
				
				// stopSelf runs on both branches, so a bad reply still lets the service stop.
				stopSelf(StartID);
			}
		}
	}

}
