/*
 * Started service that runs one of three blocked-user requests in the background and reports the
 * answer by broadcast. onStart reads the action extra, fills the shared params array from the
 * extras and runs the matching AsyncTask. Each task posts on a worker thread through
 * UtilityCode.multiPostAuth, then on the main thread broadcasts and calls stopSelf with the latest
 * start id. Fetching forwards the raw response, while blocking and unblocking broadcast only when
 * the reply parses as JSON with a user_key_block field.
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

public class BlockUserService extends Service 
{
	/**
	 * Each start builds a new array instead of overwriting the old one, so a task already running
	 * keeps its own values.
	 */
	String[] params;
	/**
	 * Id of the latest start; stopSelf(int) stops the service only when the id given is the latest
	 * one delivered, and each task reads this field when it finishes, not when it began.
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
		
		if( action.equals("post_blocked_user") == true )
		{
			params = new String[1];
		    
			params[0] = extras.getString("user_key");	
			
			new PostUlookiPostBlockedUser().execute(params);
		}
		else if( action.equals("get_blocked_users") == true )
		{
			params = new String[1];
		    
			params[0] = extras.getString("empty");	
			
			new PostUlookiGetBlockedUsers().execute(params);			
			
		}
		else if( action.equals("remove_blocked_user") == true )
		{
			params = new String[1];
		    
			params[0] = extras.getString("user_key");	
			
			new PostUlookiRemoveBlockedUser().execute(params);
		}
	}

	private class PostUlookiGetBlockedUsers extends AsyncTask<String, UtilityCode.ProcessingState,String>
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
			
			// Both credentials are read from the same AUTHKEY preference and fall back to
			// "unregistered" when no key is stored.
			String username = sharedpref.getString("AUTHKEY", "unregistered");
			String password = sharedpref.getString("AUTHKEY", "unregistered");
			
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			
			// Unlike the other two requests, this one carries only the action and no user key.
			nameValuePairs.add(new BasicNameValuePair("action", "get_blocked_users"));		
			
			try
			{							
				result = UtilityCode.multiPostAuth("get_blocked_users", url, username, password, nameValuePairs, getApplicationContext(), null );
				
			} 
			catch (MalformedURLException e)
			{
				e.printStackTrace();
				
				result = e.toString();
				
			} 
			catch (IOException e)
			{
				e.printStackTrace();
				
				// A failed request does not throw out of the task; the exception text becomes the
				// result, so GET_BLOCKED_USERS receivers can get that text instead of JSON in the
				// result extra.
				result = e.toString();
				
			}
		 
			return result;
		}
		
	    @Override
	    protected void onPostExecute(String result) 
	    {
		
			// The response is forwarded unparsed under result, then the service is asked to stop.
			Intent intent=new Intent();
			
			intent.setAction("jalrabex.ulooki.GET_BLOCKED_USERS");
			
			intent.putExtra("result",result);
			
			sendBroadcast(intent);
	
			stopSelf(StartID);
		}
	}

	private class PostUlookiPostBlockedUser extends AsyncTask<String, UtilityCode.ProcessingState,String>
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
			
			nameValuePairs.add(new BasicNameValuePair("action", "post_blocked_user"));
			// The key from the start intent's user_key extra is sent under the form field
			// user_key_block.
			nameValuePairs.add(new BasicNameValuePair("user_key_block", params[0] ));
			
			try
			{							
				result = UtilityCode.multiPostAuth("post_blocked_user", url, username, password, nameValuePairs, getApplicationContext(), null );
				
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
				// When doInBackground returned exception text, new JSONObject throws here, so no
				// POSTED_BLOCKED_USER broadcast goes out and only stopSelf runs; a JSON reply
				// lacking user_key_block fails the same way.
				JSONObject jsonblock = new JSONObject(result);
				
				String user_key_block = jsonblock.getString("user_key_block");
	
				Intent intent=new Intent();
				
				intent.setAction("jalrabex.ulooki.POSTED_BLOCKED_USER");
				
				intent.putExtra("user_key_block",user_key_block);
				
				sendBroadcast(intent);
		
				stopSelf(StartID);
			}
			catch (JSONException e) 
			{
				e.printStackTrace();	
				
				// Both branches call stopSelf, so the service is asked to stop whether or not a
				// broadcast was sent.
				stopSelf(StartID);
			}
	    
		}
	}

	private class PostUlookiRemoveBlockedUser extends AsyncTask<String, UtilityCode.ProcessingState,String>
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
			
			nameValuePairs.add(new BasicNameValuePair("action", "remove_blocked_user"));
			// Unblocking sends the same field name as blocking; only the action value differs.
			nameValuePairs.add(new BasicNameValuePair("user_key_block", params[0] ));
			
			try
			{							
				result = UtilityCode.multiPostAuth("remove_blocked_user", url, username, password, nameValuePairs, getApplicationContext(), null );
				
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
				// Same parse-then-broadcast rule as blocking: a reply {"user_key_block":"k1"}
				// yields a REMOVED_BLOCKED_USER broadcast carrying k1, while unparseable text
				// yields none.
				JSONObject jsonblock = new JSONObject(result);
				
				String user_key_block = jsonblock.getString("user_key_block");
	
				Intent intent=new Intent();
				
				intent.setAction("jalrabex.ulooki.REMOVED_BLOCKED_USER");
				
				intent.putExtra("user_key_block",user_key_block);
				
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

}
