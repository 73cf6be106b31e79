/*
 * Reads the app's version from the package manager. Unless the preference for that versionCode is
 * already true, it shows a dialog titled with the version name, which the back key cannot dismiss,
 * so the user has to press one of its buttons.
 */
package jalrabex.ulooki.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import jalrabex.ulooki.R;

/**
 * Shows the updates and the EULA once per app version. Accept remembers the version; Decline
 * closes the activity.
 */
public class SimpleEula 
{
	private Activity mActivity;

	public SimpleEula(Activity activity) 
	{
		mActivity = activity;
	}

	public void show() 
	{
		PackageInfo versionInfo;
		try 
		{
			versionInfo = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0);
		} 
		catch (PackageManager.NameNotFoundException e) 
		{
			e.printStackTrace();
			// Without package info, nothing is shown.
			return;
		}
		// Keyed by versionCode, so each new version code shows the dialog again, even after an
		// earlier one was accepted.
		final String eulaKey = "eula_" + versionInfo.versionCode;
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mActivity);
		if (prefs.getBoolean(eulaKey, false))
		{
			return;
		}

		String title = mActivity.getString(R.string.app_name) + " v" + versionInfo.versionName;
		String message = mActivity.getString(R.string.updates) + "\n\n" + mActivity.getString(R.string.eula);
		new AlertDialog.Builder(mActivity)
			.setTitle(title)
			.setMessage(message)
			.setCancelable(false)
			.setPositiveButton("Accept", new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog, int which) 
				{
					prefs.edit().putBoolean(eulaKey, true).commit();
					dialog.dismiss();
				}
			})
			.setNegativeButton("Decline", new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog, int which) 
				{
					// Declining stores nothing, so the dialog comes back at the next show().
					mActivity.finish();
				}
			})
			.show();
	}
}
