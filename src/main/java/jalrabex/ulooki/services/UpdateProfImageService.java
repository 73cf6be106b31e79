package jalrabex.ulooki.services;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Started service that uploads a new profile picture and stores the URL the server gives it.
 */
public class UpdateProfImageService extends PostService 
{
	@Override
	public void onStart(Intent intent, int startid) 
	{	
		StartID = startid;
		
		Bundle extras = intent.getExtras();
		
		new PostTask(pairs(extras.getString("FilePath"), "uploadprofthumb", extras.getString("uploadprofthumb"))).execute("action", extras.getString("action"));
	}

	@Override
	Intent reply(String action, String result) throws JSONException
	{
		// Nothing listens for an answer. Settings reads PROF_IMAGE_URL the next time it opens.
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
		
		editor.putString("PROF_IMAGE_URL", new JSONObject(result).getString("prof_image_url"));
		editor.commit();
		
		return null;
	}

}
