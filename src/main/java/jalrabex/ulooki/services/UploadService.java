package jalrabex.ulooki.services;

import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Started service that uploads a new image with its title and place, then has the recent grid
 * reload.
 */
public class UploadService extends PostService 
{
	@Override
	public void onStart(Intent intent, int startid) 
	{	
		StartID = startid;
		
		// The caller sends no "action" extra. The images are file names in FilePath; image_raw is
		// null for an image taken in the app, and a file that was never written is skipped.
		Bundle extras = intent.getExtras();
		
		new PostTask(pairs(extras.getString("FilePath"), "image", extras.getString("image"), "image_thumb", extras.getString("image_thumb"), "image_display", extras.getString("image_display"), "image_raw", extras.getString("image_raw"))).execute("action", "post_image", "title", extras.getString("title"), "lat", extras.getString("lat"), "lon", extras.getString("lon"), "zip", extras.getString("zip"));
	}

	@Override
	Intent reply(String action, String result) throws JSONException
	{
		// Only a reply with the new image_id counts as uploaded.
		new JSONObject(result).getInt("image_id");
		
		return new Intent("jalrabex.ulooki.RELOAD_RESENT");
	}

}
