/*
 * Keeps its state in the private "apprater" preferences: a launch count, the time of the first
 * counted launch and a stop flag. Each call counts and saves the launch before testing the
 * thresholds, so the dialog's buttons only change what later calls see.
 */
package jalrabex.ulooki.utility;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * Counts launches and days since the first one, and past both thresholds asks the user to rate
 * the app. Later starts the count again; Rate and No thanks end the asking.
 */
public class AppRater {

	private final static String APP_PNAME = "jalrabex.ulooki";
	private final static int DAYS_UNTIL_PROMPT = 3;
	private final static int LAUNCHES_UNTIL_PROMPT = 7;

	public static void app_launched(final Context context) {
		final SharedPreferences prefs = context.getSharedPreferences("apprater", 0);
		// Once Rate or No thanks has set the flag, launches are no longer counted either.
		if (prefs.getBoolean("dontshowagain", false))
			return;
		long launch_count = prefs.getLong("launch_count", 0) + 1;
		// Zero means no launch has been stamped yet, so the first counted launch stores the
		// current time.
		long first_launch = prefs.getLong("date_firstlaunch", 0);
		if (first_launch == 0)
			first_launch = System.currentTimeMillis();
		prefs.edit().putLong("launch_count", launch_count).putLong("date_firstlaunch", first_launch).commit();
		// Both thresholds must be met: with the first launch at T, the seventh launch asks only if
		// now is at least T + 259,200,000 ms (3 days). The 24L keeps the product in long.
		if (launch_count < LAUNCHES_UNTIL_PROMPT || System.currentTimeMillis() < first_launch + DAYS_UNTIL_PROMPT * 24L * 60 * 60 * 1000)
			return;

		new AlertDialog.Builder(context)
			.setTitle("Rate ulooki")
			.setMessage("If you enjoy ulooki, please take a moment to rate it. Thanks for your support!")
			.setPositiveButton("Rate", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					prefs.edit().putBoolean("dontshowagain", true).commit();
					context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + APP_PNAME)));
				}
			})
			.setNeutralButton("Later", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Later resets the count to 0 and the start time to now, so seven more
					// launches and three more days are needed.
					prefs.edit().putLong("launch_count", 0).putLong("date_firstlaunch", System.currentTimeMillis()).commit();
				}
			})
			.setNegativeButton("No thanks", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					prefs.edit().putBoolean("dontshowagain", true).commit();
				}
			})
			.show();
	}
}
