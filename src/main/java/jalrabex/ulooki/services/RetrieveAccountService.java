package jalrabex.ulooki.services;

import android.content.Intent;
import android.os.Bundle;

/**
 * Started service that finds an account by email (answering its secret question) or retrieves it
 * with the secret answer, and always answers by broadcast.
 */
public class RetrieveAccountService extends PostService 
{
	@Override
	public void onStart(Intent intent, int startid) 
	{	
		StartID = startid;
		
		// The step comes as "retrievaltype", findaccount (email) or retrieveaccount (email and
		// secret_answer), and is the server action.
		Bundle extras = intent.getExtras();
		
		new PostTask(null).execute("action", extras.getString("retrievaltype"), "email", extras.getString("email"), "secret_answer", extras.getString("secret_answer"));
	}

	@Override
	Intent reply(String action, String result)
	{
		if( action.equals("findaccount") == true )
		{
			return relay("jalrabex.ulooki.RETRIEVE_ACCOUNT_SECRET", result, "ERROR", "success", "secretquestion");
		}
		
		return relay("jalrabex.ulooki.RETRIEVE_ACCOUNT", result, "FALSE", "success", "auth_key", "alias", "email", "prof_image_url", "reg_type");
	}

}
