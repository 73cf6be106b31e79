package jalrabex.ulooki.services;

import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Started service that deletes one of the user's own images and broadcasts its id.
 */
public class RemoveMyImageService extends PostService 
{
	@Override
	public void onStart(Intent intent, int startid) 
	{	
		StartID = startid;
		
		Bundle extras = intent.getExtras();
		
		new PostTask(null).execute("action", extras.getString("action"), "image_id", extras.getString("image_id"));
	}

	@Override
	Intent reply(String action, String result) throws JSONException
	{
		Intent intent = new Intent("jalrabex.ulooki.REMOVED_MYIMAGE");
		
		// The grid reads image_id with getInt.
		intent.putExtra("image_id", new JSONObject(result).getInt("image_id"));
		
		return intent;
	}

}
