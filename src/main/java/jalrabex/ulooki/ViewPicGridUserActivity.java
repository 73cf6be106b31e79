package jalrabex.ulooki;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import jalrabex.ulooki.utility.LazyAdapterGrid;
import jalrabex.ulooki.utility.UtilityCode;
import jalrabex.ulooki.utility.UtilityCode.ProcessingState;
import jalrabex.ulooki.utility.UtilityCode.QueryType;
import jalrabex.ulooki.views.MyProgressView;

public class ViewPicGridUserActivity extends Activity {

	private QueryType QUERY_TYPE;
	private boolean labels_on = true; // determines whether we show overlay
										// labels
	private MyProgressView pBar;
	protected GridView mygrid;
	protected LazyAdapterGrid adapter;
	private Bitmap bmpProfileSoft;
	private File cacheDir; // where cached images are stored on SD cards
	private int lastcount = 0;
	private int totalcount = 0;
	private int totalviews = 0;
	private double totalstars = 0;
	private boolean firstloadflag = true;
	protected ProgressBar waitProgress;
	protected ImageButton btnback;
	private Handler postgettoggle;
	private Runnable postgettogglerun;
	private boolean flagloading = false;
	private String userkey;
	private String userprofileurl;
	private Context context;
	private String jsonresult;
	private double lat;
	private double lon;
	protected ImageView mpicframe;
	protected ImageView profileimage;
	protected TextView imagetotalcount;
	protected TextView imagetotalviews;
	protected TextView imagetotalstars;
	protected TextView usertitle;

	// delayed request for more images, fetched only when the loaded count
	// is a full page of 40
	private Handler mHandler = new Handler();
	private Runnable mUpdateTimeTask = new Runnable() {
		public void run() {

			// With pages of 40, a short page ends paging. For example, 40 or 80 loaded images
			// fetch again, but 65 (40 + 25) stops. Zero also passes, since 0 % 40 == 0.
			if (lastcount % 40 == 0) {
				GetMoreImages();
			}
		}
	};

	// *****************************************************************************************************************
	// loading screen and first things first
	// *****************************************************************************************************************
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.imagegriduser);

		profileimage = (ImageView) findViewById(R.id.profileimage);
		usertitle = (TextView) findViewById(R.id.UserTitle);
		imagetotalcount = (TextView) findViewById(R.id.imagetotalcount);
		imagetotalviews = (TextView) findViewById(R.id.imagetotalviews);
		imagetotalstars = (TextView) findViewById(R.id.imagetotalstars);
		pBar = (MyProgressView) findViewById(R.id.progressSpinner6);
		mygrid = (GridView) findViewById(R.id.myGridUser);

		// This must run after setContentView, because it looks up the frame view.
		updatebackground();

		Bundle extras = getIntent().getExtras();
		// The starting intent must carry extras; getExtras returns null when there are none, and
		// this line would throw.
		usertitle.setText(extras.getString("alias"));
		userprofileurl = extras.getString("profileimageurl");
		userkey = extras.getString("user_key");

		// get SD Card for caching (if there is one on device)
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			this.cacheDir = new File(Environment.getExternalStorageDirectory(),
					"/ulooki/cache/");
		} else {
			this.cacheDir = getCacheDir();
		}
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}

		SharedPreferences sharedpref = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		// LAT and LON are stored as strings; an unparsable value throws NumberFormatException
		// here.
		lat = Double.valueOf(sharedpref.getString("LAT", "0.00"));
		lon = Double.valueOf(sharedpref.getString("LON", "0.00"));

		// if text view overlay labels are on
		if (sharedpref.getBoolean("IMAGELABELS", true)) {
			labels_on = true;
		} else {
			labels_on = false;
		}

		waitProgress = (ProgressBar) findViewById(R.id.waitprogress);
		btnback = (ImageButton) findViewById(R.id.btnBack);

		btnback.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		postgettoggle = new Handler();
		postgettogglerun = new Runnable() {
			public void run() {
				flagloading = false;
			}
		};
		// QUERY_TYPE is still unassigned here, so the adapter is built with null; the later
		// updateData calls pass the real type.
		adapter = new LazyAdapterGrid(new OnLoadMoreListenerParent(),
				ViewPicGridUserActivity.this, QUERY_TYPE);
		adapter.labels_on = labels_on;
		mygrid.setAdapter(adapter);

		// swallow move events while more images are loading
		mygrid.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true consumes the event, so only drags are blocked while loading; taps
				// and other actions still reach the grid.
				return ((flagloading && (event.getAction() == MotionEvent.ACTION_MOVE)));
			}
		});

		mygrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				if (!UtilityCode.isNetworkAvailable(getApplicationContext())) {
					UtilityCode.shownoconnectmessage(getApplicationContext());
				} else if (flagloading == false) {
					int index = position;
					String JasonInput = null;
					try {
						// If this throws, JasonInput stays null and the next activity is still
						// started with a null "JasonSet".
						JasonInput = adapter.getJsonData();
					} catch (JSONException e) {
						e.printStackTrace();
					}

					Boolean allowsavetosd = false;
					// QUERY_TYPE is only ever set to USERIMAGES in this activity, so allowsavetosd
					// is false here.
					if (QUERY_TYPE == QueryType.MYIMAGES) {
						allowsavetosd = true;
					}

					// Go to next activity with item for activity
					Intent intent = new Intent(ViewPicGridUserActivity.this,
							ViewSinglePicActivity.class);
					intent.putExtra("JasonSet", JasonInput);
					intent.putExtra("Index", index);
					intent.putExtra("allowsavetosd", allowsavetosd);
					startActivity(intent);
				}

			}
		});

		// This must be set before GetImages, since onPreExecute and the switch in getimages read
		// it. A switch on a null enum throws NullPointerException, which none of the catch blocks
		// there handle.
		QUERY_TYPE = QueryType.USERIMAGES;
		GetImages();

	}

	public void showwaitspinner(boolean val) {
		// show the wait spinner
		if (val == true) {
			waitProgress.setVisibility(View.VISIBLE);
		} else {
			waitProgress.setVisibility(View.GONE);
		}
	}

	// *****************************************************************************************************************
	// a list of methods we can use to do something more than once
	// *****************************************************************************************************************
	// ASYNC method to get images and display them from another thread
	private void GetImages() {

		if (!UtilityCode.isNetworkAvailable(getApplicationContext())) {
			UtilityCode.shownoconnectmessage(getApplicationContext());
		} else {
			// The string argument is not read by doInBackground.
			new processGetPic2().execute("");

		}
	}

	private void GetMoreImages() {

		if (!UtilityCode.isNetworkAvailable(getApplicationContext())) {
			UtilityCode.shownoconnectmessage(getApplicationContext());
		} else {
			new processGetMorePics().execute("");
		}

	}

	private void writeimagestoSD(String imageBase64, String ImageURL)
			throws NumberFormatException, JSONException {
		UtilityCode.writeBase64ImageToSD(imageBase64, ImageURL, getApplicationContext());
	}

	// *****************************************************************************************************************
	// here are my threads not processed by utility classes
	// *****************************************************************************************************************
	private class processGetPic2 extends
			AsyncTask<String, ProcessingState, String> {
		// while we are processing display something on the screen
		protected void onPreExecute() {
			if (QUERY_TYPE == QueryType.USERIMAGES) {
				// Always true here, because QUERY_TYPE is set to USERIMAGES before the first load
				// starts.
				showwaitspinner(true);
			}

		}

		private void loadadapter() throws NumberFormatException, JSONException {

			// Every adapter list gets exactly one entry per row, so they stay index-aligned. A new
			// field must be added to each row the same way. If "result" holds fewer than count
			// rows, getJSONObject throws JSONException.
			JSONObject jsonpic = new JSONObject(jsonresult);
			lastcount = jsonpic.getInt("count");
			totalcount = jsonpic.getInt("totalcount");
			totalviews = jsonpic.getInt("totalviews");
			totalstars = jsonpic.getDouble("totalstars");

			// The first load replaces whatever the adapter held; lastcount is reset to this page's
			// count above.
			adapter.clearArrays();
			for (int i = 0; i < lastcount; i++) {

				int imageid = jsonpic.getJSONArray("result").getJSONObject(i)
						.getInt("image_id");
				adapter.id.add(imageid);

				String imagetitle = jsonpic.getJSONArray("result")
						.getJSONObject(i).getString("where_are_you_text");
				adapter.ImgTitles.add(imagetitle);

				String thumb_url = jsonpic.getJSONArray("result")
						.getJSONObject(i).getString("thumb_url");
				adapter.ImgThumbURLs.add(thumb_url);

				// write binary to file - only happens if the picture is
				// returned by service
				if (!jsonpic.getJSONArray("result").getJSONObject(i)
						.isNull("imagebinary")) {
					String imagebinary = jsonpic.getJSONArray("result")
							.getJSONObject(i).getString("imagebinary");
					// An empty binary string is skipped, so nothing is written for it.
					if (imagebinary.length() > 0)
						writeimagestoSD(imagebinary, thumb_url);
				}

				// regular URL for larger picture
				String image_url = jsonpic.getJSONArray("result")
						.getJSONObject(i).getString("img_url");
				adapter.ImgURLs.add(image_url);

				// user information for the picture: key, alias and profile
				// picture
				String image_userkey = jsonpic.getJSONArray("result")
						.getJSONObject(i).getString("user_key");
				adapter.ImgUserKey.add(image_userkey);
				String image_useralias = jsonpic.getJSONArray("result")
						.getJSONObject(i).getString("alias");
				adapter.ImgUserAlias.add(image_useralias);
				String image_userprofileurl = jsonpic.getJSONArray("result")
						.getJSONObject(i).getString("profimgloc");
				adapter.ImgUserProfileUrl.add(image_userprofileurl);

				// rating of picture
				float image_rating = Float.valueOf(jsonpic
						.getJSONArray("result").getJSONObject(i)
						.getString("rating"));
				adapter.ImgRating.add(image_rating);

				// views of picture
				String download_count = jsonpic.getJSONArray("result")
						.getJSONObject(i).getString("download_count");
				adapter.ImgViews.add(Integer.valueOf(download_count));

				// comment count of picture
				int comment_count = Integer.valueOf((jsonpic
						.getJSONArray("result").getJSONObject(i)
						.getString("comment_count")));
				adapter.ImgCommentCount.add(comment_count);

				// age of picture
				String HMS_Old = jsonpic.getJSONArray("result")
						.getJSONObject(i).getString("HMS_OLD");
				String DAYS_Old = jsonpic.getJSONArray("result")
						.getJSONObject(i).getString("DAYS_OLD");
				String DateString = UtilityCode.getImageAgeFinalString(HMS_Old, DAYS_Old);
				adapter.ImgAge.add(DateString);

				// distance of picture
				float image_distance = 0;
				// getString gives the text "null" for a JSON null, so a row without a distance is
				// stored as 0.
				if (!"null".equals(jsonpic.getJSONArray("result").getJSONObject(i)
						.getString("distance"))) {
					image_distance = Float.valueOf(jsonpic.getJSONArray(
							"result").getJSONObject(i).getString("distance"));
				}
				adapter.ImgDistance.add(image_distance);

				adapter.updateData(QUERY_TYPE);
			}
		}

		// called from a thread
		private void getprofilefromcloud() {

			try {

				// This sets the activity's context field from the background thread.
				context = getApplicationContext();

				// The cache file is named by the md5 of the profile url. decodeFile returns null
				// when the file is missing or unreadable, which falls through to the network
				// fetch.
				String filename = UtilityCode.md5(userprofileurl);
				File f = new File(cacheDir, filename);

				// checks cache to see if it exists first then from
				// the web if needed
				if (f != null) {

					bmpProfileSoft = null;

					// get from file
					bmpProfileSoft = BitmapFactory.decodeFile(f.getPath());

					// get from internet
					if (bmpProfileSoft == null) {

						SharedPreferences sharedpref = PreferenceManager
								.getDefaultSharedPreferences(context);
						String username = sharedpref.getString("AUTHKEY",
								"unregistered");
						String password = sharedpref.getString("AUTHKEY",
								"unregistered");

						bmpProfileSoft = null;
						bmpProfileSoft = UtilityCode.GetImageAuth(
								userprofileurl, username, password, context);

					}

				}

			} catch (MalformedURLException e) {
				e.printStackTrace();

			} catch (IOException e) {
				e.printStackTrace();

			} catch (NullPointerException ne) {
				ne.printStackTrace();
			}

		}

		// called from a thread
		private void getimages(int fetchcount) {

			Context context = getApplicationContext();
			SharedPreferences sharedpref = PreferenceManager
					.getDefaultSharedPreferences(context);
			String username = sharedpref.getString("AUTHKEY", "unregistered");
			String password = sharedpref.getString("AUTHKEY", "unregistered");
			String url = "https://service.example/api/";

			try {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				sharedpref.edit();

				// ======================================
				// //DOWNLOAD IMAGES
				// ======================================
				switch (QUERY_TYPE) {

				case USERIMAGES:
					// Without a user key no request is sent, and jsonresult keeps its previous
					// value, which loadadapter then parses.
					if (userkey != null) // only when a user key was passed in
					{

						nameValuePairs
								.add(new BasicNameValuePair("action",
										"get_images_user_recent"));

						nameValuePairs.add(new BasicNameValuePair("lat", Double
								.toString(lat)));
						nameValuePairs.add(new BasicNameValuePair("lon", Double
								.toString(lon)));
						nameValuePairs.add(new BasicNameValuePair("user_key",
								userkey));
						// The first load always starts at the beginning; later pages use lastcount
						// as the offset.
						nameValuePairs.add(new BasicNameValuePair("offset", "0"));
						nameValuePairs.add(new BasicNameValuePair("count",
								Integer.toString(fetchcount)));

						jsonresult = UtilityCode.multiPostAuth(
								"get_images_user_recent", url, username,
								password, nameValuePairs,
								getApplicationContext(), null);

					}
					break;
				default:
					break;
				} // end switch

				// parse jsonresult into the adapter
				loadadapter();

			} catch (MalformedURLException e) {
				e.printStackTrace();

			} catch (IOException e) {
				e.printStackTrace();

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// called from thread to do work
		@Override
		protected String doInBackground(String... params) {
			// get profile from cloud first so that it loads first
			// and then get images
			getprofilefromcloud();
			// The page size 40 must match the 40 in getmoreimages' caller and the modulus in
			// mUpdateTimeTask, or paging stops early or never stops.
			getimages(40);
			return null;
		}

		// what to do when in main application thread
		@Override
		protected void onPostExecute(String result) {

			imagetotalcount.setText(String.valueOf(totalcount));
			imagetotalviews.setText(String.valueOf(totalviews));
			imagetotalstars.setText(String.valueOf(totalstars));

			// The first load only shows the grid and notifies; later runs also push the query type
			// to the adapter.
			if (adapter.ImgThumbURLs != null) {

				if (firstloadflag) {
					mygrid.setVisibility(View.VISIBLE);
					adapter.notifyDataSetChanged();
					firstloadflag = false;
				} else {
					mygrid.setVisibility(View.VISIBLE);
					adapter.notifyDataSetChanged();
					adapter.updateData(QUERY_TYPE);
				}
			}

			// set profile picture
			if (bmpProfileSoft != null) {
				// now load profile picture
				if (bmpProfileSoft != null) {
					profileimage.setImageBitmap(bmpProfileSoft);
				} else {
					profileimage.setImageResource(R.drawable.profilehead);
				}
			} else {
				Log.w("ulooki", "null bmpProfileSoft");
				profileimage.setImageResource(R.drawable.profilehead);

			}

			// hide the wait spinner
			showwaitspinner(false);
			// clear the loading flag after a short delay
			postgettoggle.postDelayed(postgettogglerun, 500);
		}
	}

	// called from mUpdateTimeTask when request for more images from the server
	// occurs
	private class processGetMorePics extends
			AsyncTask<String, ProcessingState, String> {
		protected void onPreExecute() {
			// This is set on the UI thread before the background work starts, so onloadmoreevent
			// skips new requests and move events are swallowed until onPostExecute clears it.
			flagloading = true;
			pBar.startAnimation(" loading more...");
		}

		private void getmoreimages(int fetchcount) {

			Context context = getApplicationContext();
			SharedPreferences sharedpref = PreferenceManager
					.getDefaultSharedPreferences(context);
			String username = sharedpref.getString("AUTHKEY", "unregistered");
			String password = sharedpref.getString("AUTHKEY", "unregistered");
			String url = "https://service.example/api/";

			try {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

				// ======================================
				// //DOWNLOAD IMAGES
				// ======================================
				switch (QUERY_TYPE) {
				case USERIMAGES:

					if (userkey != null) {

						nameValuePairs.add(new BasicNameValuePair("action",
								"get_images_user_recent"));
						nameValuePairs.add(new BasicNameValuePair("lat", Double
								.toString(lat)));
						nameValuePairs.add(new BasicNameValuePair("lon", Double
								.toString(lon)));
						nameValuePairs.add(new BasicNameValuePair("user_key",
								userkey));
						// The offset is the number already loaded. For example, after one page of
						// 40 this asks for rows 40 to 79.
						nameValuePairs.add(new BasicNameValuePair("offset",
								Integer.toString(lastcount)));
						nameValuePairs.add(new BasicNameValuePair("count",
								Integer.toString(fetchcount)));

						jsonresult = UtilityCode.multiPostAuth(
								"get_images_user_recent", url, username,
								password, nameValuePairs,
								getApplicationContext(), null);
					}
					break;
				default:
					break;
				}// end case

				JSONObject jsonpic = new JSONObject(jsonresult);

				int count = jsonpic.getInt("count");
				// The count grows before the rows are added, so the next offset and the % 40 test
				// see the new total.
				lastcount = lastcount + count; // adding to existing count from
												// original fetch

				for (int i = 0; i < count; i++) {

					int id = jsonpic.getJSONArray("result").getJSONObject(i)
							.getInt("image_id");

					String imagetitle = jsonpic.getJSONArray("result")
							.getJSONObject(i).getString("where_are_you_text");

					String thumb_url = jsonpic.getJSONArray("result")
							.getJSONObject(i).getString("thumb_url");

					// write binary to file - only happens if the picture is
					// returned by service
					if (!jsonpic.getJSONArray("result").getJSONObject(i)
							.isNull("imagebinary")) {
						String imagebinary = jsonpic.getJSONArray("result")
								.getJSONObject(i).getString("imagebinary");
						if (imagebinary.length() > 0)
							writeimagestoSD(imagebinary, thumb_url);
					}

					// regular URL for larger picture
					String image_url = jsonpic.getJSONArray("result")
							.getJSONObject(i).getString("img_url");

					// user information for the picture: key, alias and
					// profile picture
					String imguser_key = jsonpic.getJSONArray("result")
							.getJSONObject(i).getString("user_key");
					String imguser_alias = jsonpic.getJSONArray("result")
							.getJSONObject(i).getString("alias");
					String imguser_profile_url = jsonpic.getJSONArray("result")
							.getJSONObject(i).getString("profimgloc");

					// rating of picture
					float image_rating = Float.valueOf(jsonpic
							.getJSONArray("result").getJSONObject(i)
							.getString("rating"));

					// views of picture
					int download_count = jsonpic.getJSONArray("result")
							.getJSONObject(i).getInt("download_count");

					// comment count of picture
					int comment_count = Integer.valueOf((jsonpic
							.getJSONArray("result").getJSONObject(i)
							.getString("comment_count")));

					// age of picture
					String HMS_Old = jsonpic.getJSONArray("result")
							.getJSONObject(i).getString("HMS_OLD");
					String DAYS_Old = jsonpic.getJSONArray("result")
							.getJSONObject(i).getString("DAYS_OLD");
					String DateString = UtilityCode.getImageAgeFinalString(HMS_Old,
							DAYS_Old);

					// distance of picture; a row without one is stored as 0, as in the first load
					float image_distance = 0;
					if (!"null".equals(jsonpic.getJSONArray("result").getJSONObject(i)
							.getString("distance"))) {
						image_distance = Float.valueOf(jsonpic
								.getJSONArray("result").getJSONObject(i)
								.getString("distance"));
					}

					// add all of this to the adapter list
					adapter.AddImage(id, thumb_url, image_url, imagetitle,
							imguser_key, imguser_alias, imguser_profile_url,
							image_rating, download_count, comment_count,
							DateString, image_distance);

				}

			} catch (MalformedURLException e) {
				e.printStackTrace();

			} catch (IOException e) {
				e.printStackTrace();

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// called from thread to do work
		@Override
		protected String doInBackground(String... params) {
			String returntext = null;
			getmoreimages(40);

			// refresh the grid if any images are loaded
			if (lastcount > 0) {
				returntext = "reload";
			}
			return returntext;
		}

		// what to do when in main application thread
		@Override
		protected void onPostExecute(String result) {
			// A reference comparison that works because doInBackground returns this same interned
			// literal; a built or copied "reload" string would fail this test and the grid would
			// not refresh.
			if (result == "reload") {
				adapter.notifyDataSetChanged();
			}
			pBar.dismiss();
			// This clears at once, unlike after the first load, where it clears after a 500 ms
			// delay.
			flagloading = false;
		}
	}

	// ====================================================================================
	// * memory recovery and handling of activity resize
	// ====================================================================================
	@Override
	public void onDestroy() {

		if (adapter != null) {
			// Each of the three loaders is stopped and its memory cache cleared, then the lists
			// are emptied, all before super.onDestroy.
			adapter.imageLoader1.stopThread();
			adapter.imageLoader1.clearMemCache(); // clear all views 1

			adapter.imageLoader2.stopThread();
			adapter.imageLoader2.clearMemCache(); // clear all views 2

			adapter.imageLoaderP.stopThread();
			adapter.imageLoaderP.clearMemCache(); // clear profile pic view

			// clear out arrays to be more efficient with internal memory
			adapter.clearArrays();
		}

		super.onDestroy();
	}

	// applies the orientation lock and background preferences
	private void updatebackground() {
		mpicframe = (ImageView) findViewById(R.id.mimageframe);
		SharedPreferences sharedpref = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());

		if (sharedpref.getBoolean("LOCKPORTRAIT", false))
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// Each branch rereads BACKGROUND with its own default. A missing key always matches the
		// first branch, so the later defaults never apply, and an unknown stored value leaves the
		// frame image unset.
		if (sharedpref.getString("BACKGROUND", "BACKBLUE").equals("BACKBLUE")) {
			mpicframe.setImageResource(R.drawable.ulookibackground_blue);
		} else if (sharedpref.getString("BACKGROUND", "BACKGREEN").equals(
				"BACKGREEN")) {
			mpicframe.setImageResource(R.drawable.ulookibackground_green_wood);
		} else if (sharedpref.getString("BACKGROUND", "BACKRED").equals(
				"BACKRED")) {
			mpicframe.setImageResource(R.drawable.ulookibackground_leather);
		} else if (sharedpref.getString("BACKGROUND", "BACKCHARCOAL").equals(
				"BACKCHARCOAL")) {
			mpicframe.setImageResource(R.drawable.ulookibackground_charcoal);
		} else if (sharedpref.getString("BACKGROUND", "BACKBLACK").equals(
				"BACKBLACK")) {
			mpicframe.setImageResource(R.drawable.ulookibackground_black);
		} // end if
	}

	// ====================================================================================
	// * sub classes to do our work-to be able to call methods in parent class
	// ====================================================================================
	// receives the adapter's load-more event and schedules loading more images
	private class OnLoadMoreListenerParent implements
			LazyAdapterGrid.OnLoadMore {
		@Override
		public void onloadmoreevent(int CurrentCount) {

			// Only one more-images task runs at a time; events during a load are dropped, not
			// queued.
			if (flagloading != true) // only load if we don't have another
										// thread for loading images going on
			{

				// schedule the request through the handler with a short delay
				mHandler.removeCallbacks(mUpdateTimeTask);
				mHandler.postDelayed(mUpdateTimeTask, 100);

			}
		}
	}

}// end activity
