package jalrabex.ulooki.services;

import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Started service that reports an image as abusive and broadcasts the server's message for the
 * user.
 */
public class ReportAbuseService extends PostService 
{
	@Override
	public void onStart(Intent intent, int startid) 
	{	
		StartID = startid;
		
		Bundle extras = intent.getExtras();
		
		new PostTask(null).execute("action", extras.getString("action"), "image_id", extras.getString("image_id"), "flag_reason", extras.getString("flag_reason"));
	}

	@Override
	Intent reply(String action, String result) throws JSONException
	{
		Intent intent = new Intent("jalrabex.ulooki.POSTED_FLAG");
		
		// The reply's flag_reason is the text the receiver shows in a Toast.
		intent.putExtra("flag_reason", new JSONObject(result).getString("flag_reason"));
		
		return intent;
	}

}
