package jalrabex.ulooki;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import jalrabex.ulooki.utility.Base64;
import jalrabex.ulooki.utility.UtilityCode;

public class MyWidgetProvider extends AppWidgetProvider {

	public static int appWidgetIds[];
	public static AppWidgetManager appWidgetManager;
	public static Context context;
	public static MyWidgetProvider Widget = null;

	@Override  /* called whenever the widget is added or updated (like after boot) */
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		
		/* if nulls passed in, use our local copies of the original up values */
		if (context == null)
			context = MyWidgetProvider.context;
		// Null arguments fall back to the values saved by an earlier call; on a first call these
		// are still null.
		if (appWidgetManager == null)
			appWidgetManager = MyWidgetProvider.appWidgetManager;
		if (appWidgetIds == null)
			appWidgetIds = MyWidgetProvider.appWidgetIds;
		
		// The static fields outlive this instance; UpdateService calls onUpdate on a fresh
		// instance and relies on them.
		Widget = this;

		/* set our instance variables for future updates */
		MyWidgetProvider.context = context;
		MyWidgetProvider.appWidgetManager = appWidgetManager;
		MyWidgetProvider.appWidgetIds = appWidgetIds;
		
		/* start our background service passing in the expanded widget ID's */
		Intent intent = new Intent(MyWidgetProvider.context, UpdateWidgetService.class);
		// The ids travel in the intent because buildviews reads them back from it, not from the
		// static field.
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
		context.startService(intent);
	}

	// Started by the widget's refresh button
	public static class UpdateService extends Service {

		@Override /* called when the service starts */
		public void onStart(Intent intent, int startId) {
			
			try {
				AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
				ComponentName thisAppWidget = new ComponentName(
						getApplicationContext().getPackageName(),
						MyWidgetProvider.class.getName());
				int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisAppWidget);

				// The refresh button starts this service, so with no placed widgets there is
				// nothing to update; any failure is swallowed and the refresh does nothing.
				if (appWidgetIds.length > 0)
					new MyWidgetProvider().onUpdate(UpdateService.this, appWidgetManager, appWidgetIds);
			}
			catch (Exception ex) {
			}
			// onUpdate hands the work to UpdateWidgetService, so this one is done.
			stopSelf(startId);
		}

		@Override
		public IBinder onBind(Intent intent) {
			return null;
		}
	}

	
	public static class UpdateWidgetService extends Service {
		private String jsonresult = null;
		
		/* line up where each picture will go on the screen of the widget */
		private Bitmap bmp1 = null;
		private Bitmap bmp2 = null;
		private Bitmap bmp3 = null;
		private int[] appWidgetIds; // each desktop widget id could be different?
		private RemoteViews remoteViews;
		private Handler mHandler;	// used by "UpdateWidgetService" for timed runable thread
		Runnable r;
		private CharSequence text;  // updated status message
		private Intent mIntentIn;

		@Override /* Heart of the app where it processes the data and updates the widget */
		public void onStart(Intent intent, int startId) { 

			// A sticky restart after the process was killed brings no intent and no widget ids.
			if (intent == null) {
				stopService();
				return;
			}
			// Without a network the service stops right away and the widget keeps its last
			// contents.
			if (!UtilityCode.isNetworkAvailable(getApplicationContext())) {
				////////////////////////////////////////
				// NO NETWORK
				////////////////////////////////////////
				stopService();  // no use pulling data by this run
			}
			else {
				////////////////////////////////////////
				// WE HAVE A NETWORK
				////////////////////////////////////////
				
				/* runnable that destroys our service once the widget has been updated */
				mHandler = new Handler();
				// Posted by onPostExecute with a 2000 ms delay, so the service stops 2 seconds
				// after the widget is pushed.
				r = new Runnable() {
					public void run() {
						stopService();  // finished pulling data by this run
					}
				};

				// buildviews reads the widget ids from this saved intent after the background task
				// finishes.
				mIntentIn = intent;	// intent could be changed before our runable if called so save this one as global
				// The argument is not read by doInBackground.
				new GetWidgetItems().execute("");  // go to background and load the data

				super.onStart(intent, startId);
			}
		}


		/**
		 * Must run on the main thread after doInBackground, since it reads the bitmaps and
		 * jsonresult that the task filled in.
		 */
		private void buildviews() { // used so we can call once or after background updates
			
			/* Pull many local copies of the received parameters */
			appWidgetIds = mIntentIn.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
			
			// With no ids nothing is built, and remoteViews keeps whatever it held before.
			int N = appWidgetIds.length;
			if (N > 0) {
				
				/* build our status update message */		
				DateFormat format = SimpleDateFormat.getTimeInstance(DateFormat.MEDIUM, Locale.getDefault());
				text = "Last Update: " + format.format(new Date());

				Intent intentRefresh = new Intent(MyWidgetProvider.context, UpdateService.class); 
				// Request codes 0 to 4 keep the five PendingIntents distinct; with a shared code
				// the three picture intents would collapse into one.
				PendingIntent pendingIntentRefresh = PendingIntent.getService(MyWidgetProvider.context, 0,
								intentRefresh, PendingIntent.FLAG_CANCEL_CURRENT);

				// Launch the picture grid from the widget icon
				Intent intentLaunch = new Intent(Intent.ACTION_MAIN, null);
				intentLaunch.addCategory(Intent.CATEGORY_LAUNCHER);
				intentLaunch.setClassName("jalrabex.ulooki",
						"jalrabex.ulooki.ViewPicGridActivity");
				intentLaunch.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
				PendingIntent pendingIntentLaunch = PendingIntent.getActivity(MyWidgetProvider.context, 1,
								intentLaunch, 0);

				Intent intentLaunchPic1 = new Intent(MyWidgetProvider.context, ViewSinglePicActivity.class);
				// jsonresult is null here when the fetch failed, and the picture view then
				// receives a null extra.
				intentLaunchPic1.putExtra("JasonSet", jsonresult);
				intentLaunchPic1.putExtra("Index", 0);
				// FLAG_UPDATE_CURRENT swaps in the latest jsonresult extra on each rebuild, so a
				// tap opens the most recent set at index 0.
				PendingIntent pendingIntentLaunchPic1 = PendingIntent.getActivity(
						MyWidgetProvider.context, 2, intentLaunchPic1,
						PendingIntent.FLAG_UPDATE_CURRENT);

				Intent intentLaunchPic2 = new Intent(MyWidgetProvider.context, ViewSinglePicActivity.class);
				intentLaunchPic2.putExtra("JasonSet", jsonresult);
				intentLaunchPic2.putExtra("Index", 1);
				PendingIntent pendingIntentLaunchPic2 = PendingIntent.getActivity(
						MyWidgetProvider.context, 3, intentLaunchPic2,
						PendingIntent.FLAG_UPDATE_CURRENT);

				Intent intentLaunchPic3 = new Intent(MyWidgetProvider.context, ViewSinglePicActivity.class);
				intentLaunchPic3.putExtra("JasonSet", jsonresult);
				intentLaunchPic3.putExtra("Index", 2);
				PendingIntent pendingIntentLaunchPic3 = PendingIntent.getActivity(
						MyWidgetProvider.context, 4, intentLaunchPic3,
						PendingIntent.FLAG_UPDATE_CURRENT);

				/* Build an update that holds the updated widget contents */
				remoteViews = updatebackground();
				
				// A stored background matching none of the five values falls back to the blue
				// layout.
				if (remoteViews == null)
					remoteViews = new RemoteViews(MyWidgetProvider.context.getPackageName(),
									R.layout.widget_layout_blue);

				// Get the layout for the App Widget and attach events
				remoteViews.setOnClickPendingIntent(R.id.btnRefreshGrid,
						pendingIntentRefresh);
				remoteViews
						.setOnClickPendingIntent(R.id.iconimage, pendingIntentLaunch);
				remoteViews.setOnClickPendingIntent(R.id.image1, pendingIntentLaunchPic1);
				remoteViews.setOnClickPendingIntent(R.id.image2, pendingIntentLaunchPic2);
				remoteViews.setOnClickPendingIntent(R.id.image3, pendingIntentLaunchPic3);
				
				// show the update time
				remoteViews.setTextViewText(R.id.TextView01, text);
				
				// All three images are replaced together or not at all, so a single failed decode
				// leaves every image as the layout supplies it.
				if (bmp1 != null && bmp2 != null && bmp3 != null) {
					// attach an image to the widget and link it to the runtime layout
					remoteViews.setImageViewBitmap(R.id.image1, bmp1);
					remoteViews.setImageViewBitmap(R.id.image2, bmp2);
					remoteViews.setImageViewBitmap(R.id.image3, bmp3);
				}
			}
		}

			
		/**
		 * Returns null only when the stored background matches none of the five values.
		 */
		private RemoteViews updatebackground() { // picks the widget layout for the chosen background
			SharedPreferences sharedpref = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		
			RemoteViews remoteview = null;

			// If BACKGROUND is unset, this call returns "BACKBLUE", so the blue layout is chosen.
			// If it is set, every call returns the stored value and the later defaults never
			// apply. "BACKRED" selects the brown layout.
			if (sharedpref.getString("BACKGROUND", "BACKBLUE").equals(
				"BACKBLUE")) {
				remoteview = new RemoteViews(MyWidgetProvider.context.getPackageName(),
						R.layout.widget_layout_blue);
			}
			else if (sharedpref.getString("BACKGROUND", "BACKGREEN").equals(
				"BACKGREEN")) {
				remoteview = new RemoteViews(MyWidgetProvider.context.getPackageName(),
						R.layout.widget_layout_green);
			}
			else if (sharedpref.getString("BACKGROUND", "BACKRED")
				.equals("BACKRED")) {
				remoteview = new RemoteViews(MyWidgetProvider.context.getPackageName(),
						R.layout.widget_layout_brown);
			}
			else if (sharedpref.getString("BACKGROUND", "BACKCHARCOAL")
				.equals("BACKCHARCOAL")) {
				remoteview = new RemoteViews(MyWidgetProvider.context.getPackageName(),
						R.layout.widget_layout_charcoal);
			}
			else if (sharedpref.getString("BACKGROUND", "BACKBLACK")
				.equals("BACKBLACK")) {
				remoteview = new RemoteViews(MyWidgetProvider.context.getPackageName(),
						R.layout.widget_layout_black);
			}
			
			return remoteview;
		}
		
		/* part of our thread to build the desktop widget */
		final void stopService() { // can be called from a runable thread
			stopSelf();
		}

		/** Do background work involving the network */ 
		private class GetWidgetItems extends
			AsyncTask<String, UtilityCode.ProcessingState, String> {

			// Do this on the UI thread before running for the first time in
			// "doInBackground"
			@Override
			protected void onPreExecute() {
				// no tasks for this size data set
			}

			/**
			 * Runs off the main thread and hands its results back only through the jsonresult and
			 * bmp fields, which buildviews reads later in onPostExecute; the returned value is
			 * always null.
			 */
			@Override
			protected String doInBackground(String... params) {

				// pull the last 3 images from the cloud
				jsonresult = MyWidgetProvider.getimages(3);

				if (jsonresult != null) {
					try {
						// pull each item out of the raw data as we want to update the "HMS_OLD"
						// variable so it has a readable value since this update is cached (not temp)
						JSONObject jsonpic = new JSONObject(jsonresult);
						int count = jsonpic.getInt("count");
						
						// Bitmaps are decoded only when exactly three items come back; otherwise
						// bmp1 to bmp3 keep their previous values.
						if (count == 3) {

							String thumb_url1 = jsonpic.getJSONArray("result").getJSONObject(0)
									.getString("thumb_url");
							String imagebinary1 = jsonpic.getJSONArray("result")
									.getJSONObject(0).getString("imagebinary");
		
							bmp1 = BitmapFactory.decodeByteArray(Base64.decode(imagebinary1, 0),
									0, Base64.decode(imagebinary1, 0).length);
							writeimagestoSD(imagebinary1, thumb_url1); // write images to SD for caching
							
							String thumb_url2 = jsonpic.getJSONArray("result").getJSONObject(1)
									.getString("thumb_url");
							String imagebinary2 = jsonpic.getJSONArray("result")
									.getJSONObject(1).getString("imagebinary");
		
							bmp2 = BitmapFactory.decodeByteArray(Base64.decode(imagebinary2, 0),
									0, Base64.decode(imagebinary2, 0).length);
							writeimagestoSD(imagebinary2, thumb_url2); // write images to SD for caching
							
							String thumb_url3 = jsonpic.getJSONArray("result").getJSONObject(2)
									.getString("thumb_url");
							String imagebinary3 = jsonpic.getJSONArray("result")
									.getJSONObject(2).getString("imagebinary");
		
							bmp3 = BitmapFactory.decodeByteArray(Base64.decode(imagebinary3, 0),
									0, Base64.decode(imagebinary3, 0).length);
							writeimagestoSD(imagebinary3, thumb_url3); // write images to SD for caching
							
						}
						
						// fix the HMS_OLD value to be real time in our cached object
						for	(int i=0; i < count; i++)
						{
							// Replaces each item's HMS_OLD with the combined age string so the
							// JSON handed to the picture view reads correctly. If result holds
							// fewer entries than count, the JSONException ends the rewrite and
							// jsonresult stays the raw server text.
							String HMS_Old = jsonpic.getJSONArray("result").getJSONObject(i)
									.getString("HMS_OLD");
							String DAYS_Old = jsonpic.getJSONArray("result").getJSONObject(i)
									.getString("DAYS_OLD");
							String DateString = UtilityCode.getImageAgeFinalString(HMS_Old, DAYS_Old);
			                jsonpic.getJSONArray("result").getJSONObject(i).put("HMS_OLD", DateString);
						}

						// convert the updated values in our json object to a string
						jsonresult = jsonpic.toString();
					
					// Errors
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				return null;
			}

			// writes an image to the SDCard for easy caching of the thumbnail view.
			private void writeimagestoSD(String imageBase64, String ImageURL)
				throws NumberFormatException, JSONException {
				// Hand the base64 image data to the SD card cache writer
				UtilityCode.writeBase64ImageToSD(imageBase64, ImageURL, getApplicationContext());
			}

			// Executed on the UI thread when "doInBackground" completes
			@Override
			protected void onPostExecute(final String result) {
				// Build the widget update(s) for today
				buildviews();
		
				// Push update for this widget to the home screen 
				appWidgetManager.updateAppWidget(appWidgetIds, remoteViews);
		
				/* run a thread to stop the service after X number of seconds */
				mHandler.postDelayed(r, 2000);	// 2 seconds
			}
		}
		
		@Override
		public IBinder onBind(Intent intent) {
			return null;
		}
	}


	private static Bitmap getthumbfromcloud(String thumbUrl) {
		Bitmap bmpThumb = null;
		
		try {
			// Create a local subdirectory cache under this context
			String filename = UtilityCode.md5(thumbUrl); //hash the original filename and use it to avoid misfiring
			File f = new File("/ulooki/cache/", filename);

			if (f != null) {
				/* Check if the file in local cache exists before connecting to
				 * the cloud */
				bmpThumb = BitmapFactory.decodeFile(f.getPath());
		
				// The network is used only when the cached file is missing or unreadable, since
				// decodeFile then returns null.
				if (bmpThumb == null) {
					// pull the username and authkey from the Preferences
					SharedPreferences sharedpref = PreferenceManager
							.getDefaultSharedPreferences(context);
		
					String username = sharedpref.getString("AUTHKEY", "unregistered");
					String password = sharedpref.getString("AUTHKEY", "unregistered");
					bmpThumb = UtilityCode.GetImageAuthWidget(thumbUrl, username, password, context);
				}
			}
		}
		catch (MalformedURLException e) {
			e.printStackTrace();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		catch (NullPointerException e) {
			e.printStackTrace();
		}
		
		return bmpThumb;
	}

	
	// Get the meta data from our API into a JSON datastructure to launch the
	// picture view form
	private static String getimages(int fetchcount) {
		// pull the username and authkey from the Preferences 
		SharedPreferences sharedpref = PreferenceManager.getDefaultSharedPreferences(context);

		String username = sharedpref.getString("AUTHKEY", "unregistered");
		String password = sharedpref.getString("AUTHKEY", "unregistered");

		String jsonresult = null;
		String postURL = "https://photos.example/api/";

		try {
			// setup the secured request here
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("action",
					"get_images_recent"));
			// The request asks for the newest fetchcount images, starting at offset 0 and sending
			// lat/lon as 0.0.
			nameValuePairs.add(new BasicNameValuePair("lat", Double
					.toString(0.0)));
			nameValuePairs.add(new BasicNameValuePair("lon", Double
					.toString(0.0)));
			nameValuePairs.add(new BasicNameValuePair("offset", "0"));
			nameValuePairs.add(new BasicNameValuePair("count", Integer.toString(fetchcount)));

			// Any I/O failure leaves jsonresult null, and doInBackground then skips all parsing.
			jsonresult = UtilityCode.multiPostAuth("get_images_recent",
					postURL, username, password, nameValuePairs, context, null);

		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// got our data
		return jsonresult;
	}
}
