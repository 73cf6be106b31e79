package jalrabex.ulooki.services;

import android.content.Intent;
import android.os.Bundle;

/**
 * Started service that adds or removes a favorite user, or fetches the list of them and
 * broadcasts it.
 */
public class FavoriteUserService extends PostService 
{
	@Override
	public void onStart(Intent intent, int startid) 
	{	
		StartID = startid;
		
		// The "action" extra is post_favorite_user or remove_favorite_user with a user_key, or
		// get_favorite_users with none. The server takes the user as user_key_fav.
		Bundle extras = intent.getExtras();
		
		new PostTask(null).execute("action", extras.getString("action"), "user_key_fav", extras.getString("user_key"));
	}

	@Override
	Intent reply(String action, String result)
	{
		// Only the list is answered; nothing listens for the outcome of adding or removing.
		if( action.equals("get_favorite_users") == false )
		{
			return null;
		}
		
		// The result goes out raw and unparsed, so the grid hides its spinner even when the
		// request failed.
		Intent intent = new Intent("jalrabex.ulooki.GET_FAVORITE_USERS");
		
		intent.putExtra("result", result);
		
		return intent;
	}

}
