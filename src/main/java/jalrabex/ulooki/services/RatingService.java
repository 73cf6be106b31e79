package jalrabex.ulooki.services;

import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Started service that posts the user's rating of an image and broadcasts the image's new average.
 */
public class RatingService extends PostService 
{
	@Override
	public void onStart(Intent intent, int startid) 
	{	
		StartID = startid;
		
		// The caller sends no "action" extra, only image_id and rating.
		Bundle extras = intent.getExtras();
		
		new PostTask(null).execute("action", "post_rating", "image_id", extras.getString("image_id"), "rating", extras.getString("rating"));
	}

	@Override
	Intent reply(String action, String result) throws JSONException
	{
		JSONObject jsonrating = new JSONObject(result);
		
		Intent intent = new Intent("jalrabex.ulooki.UPDATE_RATING");
		
		// The receiver reads image_id with getInt and avg_rating with getString.
		intent.putExtra("image_id", jsonrating.getInt("image_id"));
		intent.putExtra("avg_rating", jsonrating.getString("avg_rating"));
		
		return intent;
	}

}
