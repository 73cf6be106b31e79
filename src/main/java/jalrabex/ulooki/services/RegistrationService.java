package jalrabex.ulooki.services;

import android.content.Intent;
import android.os.Bundle;

/**
 * Started service that registers an account (full, view only, or a view only account converted)
 * with its profile picture, and always answers by broadcast.
 */
public class RegistrationService extends PostService 
{
	@Override
	public void onStart(Intent intent, int startid) 
	{	
		StartID = startid;
		
		// The caller sends no "action" extra. The profile picture is the file uploadprofthumb in
		// FilePath.
		Bundle extras = intent.getExtras();
		
		new PostTask(pairs(extras.getString("FilePath"), "uploadprofthumb", extras.getString("uploadprofthumb"))).execute("action", "post_registration", "alias", extras.getString("alias"), "email", extras.getString("email"), "secret_question", extras.getString("secret_question"), "secret_answer", extras.getString("secret_answer"), "reg_type", extras.getString("reg_type"));
	}

	@Override
	Intent reply(String action, String result)
	{
		// auth_key is the key, or ALIAS_EXISTS, EMAIL_EXISTS or FALSE when success is FALSE.
		return relay("jalrabex.ulooki.USER_REGISTER", result, "FALSE", "success", "auth_key", "alias", "email", "prof_image_url", "reg_type");
	}

}
