/*
 * Shows one cloud picture with its title, owner alias, owner profile picture and comment list, and
 * lets the user post a new comment. onCreate reads the picture details from the launching intent,
 * styles the frame from preferences, registers two broadcast receivers and starts an AsyncTask
 * that loads both bitmaps from a local file cache or over the network. When that task ends it asks
 * CommentService for the comments; the service answers with a GET_COMMENTS broadcast whose JSON
 * fills the list adapter. Posting goes through the same service, and its POSTED_COMMENT broadcast
 * triggers a fresh comment load, so the list refreshes after each post.
 */
package jalrabex.ulooki;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.net.MalformedURLException;

import org.json.JSONException;

import jalrabex.ulooki.services.CommentService;
import jalrabex.ulooki.utility.LazyAdapterComments;
import jalrabex.ulooki.utility.UtilityCode;

public class ViewSinglePicCommentActivity  extends Activity {
	// image details.
	protected String muser_titles;
	/**
	 * Owner key is read from the extras but not used elsewhere in this class.
	 */
	protected String muser_key;
	protected String muser_profileurl;
	protected String muser_alias;
	/**
	 * Sent to CommentService with both the load and the post requests, so it selects whose
	 * comments are read and written.
	 */
	protected String image_id;
	/**
	 * Its md5 digest names the cached file, so the same URL always maps to the same file in
	 * cacheDir.
	 */
	protected String image_url;
	// UI references.
	protected TextView addCommentLabel;
	protected TextView imageTitle;
	protected TextView userTitle;
	protected EditText commentText;
	protected TextView commentCount;
	protected ImageView cloudImage;
	protected ImageView profileImage;
	protected ImageView mcommentpicframe;
	protected Button btnpost;
	protected ImageButton btnback;
	/**
	 * Boxed flag that is null until the first image task runs; it is true between onPreExecute and
	 * the end of onPostExecute.
	 */
	protected Boolean IsLoading;
	protected ProgressBar waitProgress;
	protected ListView commentList;
	private Receiver receiver1;
	private Receiver receiver2;
	private LazyAdapterComments adapter;
	/**
	 * Counts image reloads after a failed main-picture load; onPostExecute stops retrying once it
	 * reaches 3.
	 */
	private int trycount = 0;
	/**
	 * External-storage folder when media is mounted, otherwise the app's private cache; set once
	 * in onCreate before any image task reads it.
	 */
	private File cacheDir;
    //soft references
    SoftReference<Bitmap> bmpCloudSoft;
    /**
     * Bitmaps are held softly so the garbage collector may reclaim them under memory pressure;
     * get() can then return null.
     */
    SoftReference<Bitmap> bmpProfileSoft;
    /**
     * Assigned on the background thread inside the image task before preferences are read.
     */
    private Context context;
	
	/**
	 * Order matters here: views must be found before the listeners and the image task use them,
	 * and the receivers are registered before GetImage so the later GET_COMMENTS broadcast is
	 * caught.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.viewcloudsinglepiccomment);
		Bundle extras = getIntent().getExtras();
		// Retrieve data out of extras sent to the intent
		this.image_id=extras.getString("image_id");
		// Any of these extras may be null if the caller left it out; the titles and alias are then
		// shown as empty text.
		this.image_url=extras.getString("image_url");
		this.muser_titles=extras.getString("muser_titles");
		this.muser_key=extras.getString("muser_key");
		this.muser_alias=extras.getString("muser_alias");
		this.muser_profileurl=extras.getString("muser_profileurl");
		
		// Called before the other views are found because it locates the frame ImageView itself
		// and may lock orientation.
		updatebackground();		
		// load views
		commentText=(EditText)findViewById(R.id.commentText);
		commentCount = (TextView)findViewById(R.id.commentCount);
		addCommentLabel= (TextView)findViewById(R.id.AddCommentLabel);
		cloudImage = (ImageView) findViewById(R.id.ImageViewComment);
		// ImageView.setAlpha(int) takes 0 to 255, so 100 draws the picture at about 39 percent
		// opacity.
		cloudImage.setAlpha(100);
		profileImage = (ImageView) findViewById(R.id.profileimage);
		imageTitle = (TextView) findViewById(R.id.ImageTitle);
		imageTitle.setText(this.muser_titles);
		userTitle = (TextView) findViewById(R.id.UserTitle);
		userTitle.setText(this.muser_alias);
		waitProgress=(ProgressBar)findViewById(R.id.waitprogress);
		btnback = (ImageButton) findViewById(R.id.btnBack);
		btnback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// post comment
		btnpost = (Button) findViewById(R.id.postButton);
		btnpost.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// View-only users get a message and their typed text is discarded without
				// contacting the service.
				if (UtilityCode.isviewonly(getApplicationContext()) == true) {
					commentText.setText(null);																										
					UtilityCode.showviewonlymessage(getApplicationContext());
				}
				else {
					// Empty input is ignored, so a tap with no text neither calls the service nor
					// hides the keyboard.
					if (commentText.getText().toString().length() > 0) {
						// send comment to service for posting.
						postcomment(commentText.getText().toString());
						// The box is cleared right after the request is handed to the service; the
						// list only updates once POSTED_COMMENT arrives.
						commentText.setText(null);
						// hide keyboard
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(commentText.getWindowToken(), 0);
					}
				}
			}
		});
		// comment list
		commentList=(ListView)findViewById(R.id.commentList);
		// grab cache directory
		// create cache directory on sd (ulooki/cache/)
		if (android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)){
			// The leading slash is resolved under the external storage root, giving a ulooki/cache
			// folder there.
			cacheDir=new File(android.os.Environment.getExternalStorageDirectory(),"/ulooki/cache/");
		}
		else {
			cacheDir=getApplicationContext().getCacheDir();
		}
		// mkdirs creates any missing parent folders; its result is not checked.
		if(!cacheDir.exists()) {
			cacheDir.mkdirs();
		}				
		// register to receive background broadcasts
		this.receiver1 = new Receiver();
		this.receiver2 = new Receiver();
		IntentFilter filter1 = new IntentFilter("jalrabex.ulooki.GET_COMMENTS");
		// Passing the broadcast permission means only senders holding it can deliver these actions
		// to this activity.
		registerReceiver(this.receiver1, filter1, UtilityCode.BROADCAST_PERMISSION, null);
		IntentFilter filter2 = new IntentFilter("jalrabex.ulooki.POSTED_COMMENT");
		registerReceiver(this.receiver2, filter2, UtilityCode.BROADCAST_PERMISSION, null);
		// load images, then comments
		GetImage();
	}
	
	/**
	 * GONE rather than INVISIBLE, so the hidden spinner takes no layout space.
	 */
	public void showwaitspinner(boolean showme) {
		if (showme) {
			waitProgress.setVisibility(View.VISIBLE);
		}
		else {
			waitProgress.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Hands the comment to CommentService with action post_comment; the reply arrives as a
	 * POSTED_COMMENT broadcast.
	 */
	public void postcomment(String mycomment) {
		// post comment using background thread to keep main processing unfettered.
		Intent myService = new Intent(getApplicationContext(), CommentService.class);
		myService.putExtra("action", "post_comment");
		myService.putExtra("image_id", image_id);
		myService.putExtra("comment", mycomment);
		startService(myService);
	}
	
	  /**
	   * Receivers are unregistered first so no broadcast reaches an activity being torn down; the
	   * adapter's image loader thread is stopped and its memory cache emptied.
	   */
	  @Override
	    public void onDestroy() {
	    	if(this.receiver1!=null)this.unregisterReceiver(this.receiver1);
	    	if(this.receiver2!=null)this.unregisterReceiver(this.receiver2);
	    	if(adapter != null) {
	        	adapter.imageLoader.stopThread();
	    		adapter.imageLoader.clearMemCache();
	    		adapter.clear();
	    	}
	    	super.onDestroy();
	    }
	  
	/**
	 * Shows the spinner and requests get_comments; the Receiver hides it when the GET_COMMENTS
	 * broadcast arrives.
	 */
	private void LoadComments() {
		// load comments
		showwaitspinner(true);
		// load comments on a background thread to keep main processing unfettered.
		Intent myService = new Intent(getApplicationContext(), CommentService.class);
		myService.putExtra("action", "get_comments");
		myService.putExtra("image_id", image_id);
		startService(myService);
	}
	
	/**
	 * Without a network it shows a message and returns, so no image task runs and comments are
	 * never requested from this path.
	 */
	private void GetImage() {
		if (!UtilityCode.isNetworkAvailable(getApplicationContext())) {
			UtilityCode.shownoconnectmessage(getApplicationContext());
			return;
		}
		// fire background task to download / load in bitmaps.
		processGetPic ps=new processGetPic();
		ps.execute("");
	}
	
	private void updatebackground() {
		mcommentpicframe = (ImageView) findViewById(R.id.mcommentframe);
		// The chain acts as a switch on the stored BACKGROUND value: an unset key matches the
		// first default and gives blue, and an unknown value leaves the layout's own frame image.
		SharedPreferences sharedpref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
    	if (sharedpref.getBoolean("LOCKPORTRAIT", false) == true) {
    		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    	}
    	// set background per user selection
    	if (sharedpref.getString("BACKGROUND", "BACKBLUE").equals("BACKBLUE")) {
    		// user chose blue
    		mcommentpicframe.setImageResource(R.drawable.ulookibackground_blue);
        }
        else if (sharedpref.getString("BACKGROUND", "BACKGREEN").equals("BACKGREEN")) {
        	// user chose green
        	mcommentpicframe.setImageResource(R.drawable.ulookibackground_green_wood);
        }
        else if (sharedpref.getString("BACKGROUND", "BACKRED").equals("BACKRED")) {
        	// user chose red
        	mcommentpicframe.setImageResource(R.drawable.ulookibackground_leather);
        }
        else if (sharedpref.getString("BACKGROUND", "BACKCHARCOAL").equals("BACKCHARCOAL")) {
        	// user chose charcoal
        	mcommentpicframe.setImageResource(R.drawable.ulookibackground_charcoal);
        }		
        else if (sharedpref.getString("BACKGROUND", "BACKBLACK").equals("BACKBLACK")) {
        	// user chose black
        	mcommentpicframe.setImageResource(R.drawable.ulookibackground_black);
        }	
	}
    // background service broadcast receiver
	private class Receiver extends BroadcastReceiver
	{
	   /**
	    * Dispatches on the action string, so each receiver handles only the action its filter
	    * admitted.
	    */
	   @Override
	   public void onReceive(Context context, Intent intent) 
	   {
		    String action=intent.getAction();
		    //=====================================
		    // POSTED COMMENT
		    //=====================================
		    if(action.equals("jalrabex.ulooki.POSTED_COMMENT")) {
		    	// A finished post triggers a full reload so the new comment appears in the list.
		    	LoadComments();
		    }
		    //=====================================
		    // GET COMMENTS
		    //=====================================
		    if(action.equals("jalrabex.ulooki.GET_COMMENTS")) {  
		    	// users comment list
		    	String jsoncomments = intent.getExtras().getString("jsoncomments");  
		    	// set to adapter and format
		    	try {
		    		showwaitspinner(false);
		    		// The first result builds the adapter and attaches it; later results reuse it
		    		// by clearing and refilling, then notifying the list.
		    		if (adapter==null){
		    			adapter=new LazyAdapterComments(ViewSinglePicCommentActivity.this, jsoncomments);
		    			commentList.setAdapter(adapter);
		    			// set comment count
						commentCount.setText(String.valueOf(adapter.getCount()));
						// hide comment label
						if (adapter.getCount() > 0) {
							addCommentLabel.setVisibility(View.INVISIBLE);
						}
						else {
							addCommentLabel.setVisibility(View.VISIBLE);
						}
		    		}
		    		else {
		    			adapter.clear();
		    			adapter.update(jsoncomments);
		    			adapter.notifyDataSetChanged();
		    			// set comment count
						commentCount.setText(String.valueOf(adapter.getCount()));
						// hide comment label
						if (adapter.getCount() > 0) {
							addCommentLabel.setVisibility(View.INVISIBLE);
						}
						else {
							addCommentLabel.setVisibility(View.VISIBLE);
						}
		    		}
		    	} 
		    	catch (JSONException e) {
						// A JSON error leaves the previous list and count unchanged, with the
						// spinner already hidden.
						e.printStackTrace();
		    	}		    		    		    		   		    		    		
		    } 	
	  }
	}
	// download image or load from cache and set to ImageView on a background thread
	private class processGetPic extends AsyncTask<String, UtilityCode.ProcessingState, String> {
    	/**
    	 * Runs on the UI thread before doInBackground, so the spinner is visible during the
    	 * download.
    	 */
    	@Override
    	protected void onPreExecute() {
			showwaitspinner(true);
			IsLoading=true;
		}
    	
    	/**
    	 * Tries the cached file first and only downloads when decoding yields no bitmap, for
    	 * example when the file does not exist.
    	 */
    	private void getpicfromcloud() {
    		//get picture bitmap from cache
        	try  {    		
        		context = getApplicationContext();
        		// cache hashcode as key
         		final String filename=UtilityCode.md5(image_url);
        		// directory cache MD5:path
        		File f = new File(cacheDir, filename);
        		// get file from cache on sdcard
        		if (f != null) {
        			// Decodes at full size with four bytes per pixel: a 1000 by 800 picture takes
        			// about 3.2 MB.
        			BitmapFactory.Options options = new BitmapFactory.Options();
        	        options.inJustDecodeBounds = false;
        	        options.inDither=false;
        	        options.inScaled=false;
        	        options.inSampleSize=1;
        	        options.inPreferredConfig=Bitmap.Config.ARGB_8888;
        			// decode from file 
        			bmpCloudSoft=new SoftReference<Bitmap>(BitmapFactory.decodeFile(f.getPath(), options));
        			// nothing found 
        			if (bmpCloudSoft.get()==null) {
                		// get Auth keys
                		final SharedPreferences sharedpref = PreferenceManager.getDefaultSharedPreferences(context);
                		// Both credentials come from the AUTHKEY preference, falling back to
                		// "unregistered" when the user has none.
                		String username = sharedpref.getString("AUTHKEY", "unregistered");
                		String password = sharedpref.getString("AUTHKEY", "unregistered");
                		bmpCloudSoft=new SoftReference<Bitmap>(UtilityCode.GetImageAuth(image_url, username, password,context));
        			}
        		}
        	} 
        	catch( MalformedURLException e) {
    			e.printStackTrace();
    		} 
        	catch (IOException e) {
    			e.printStackTrace();
    		}
        	catch( NullPointerException ne) {
        		//null = image not loaded
        		ne.printStackTrace();
        	}
    	}
		/**
		 * Same cache-then-network steps as getpicfromcloud, but for the profile URL and with
		 * default decode options.
		 */
		private void getprofilefromcloud() {
			//get profile pic bitmap from cache
        	try  {    		
        		context = getApplicationContext();
        		// cache hashcode as key
         		final String filename=UtilityCode.md5(muser_profileurl);
        		// directory cache MD5:path
        		File f = new File(cacheDir, filename);
        		// get file from cache on sdcard
        		if (f != null) {
        			// decode from file 
        			bmpProfileSoft=new SoftReference<Bitmap>(BitmapFactory.decodeFile(f.getPath()));
        			// nothing found 
        			if (bmpProfileSoft.get()==null) {
                		// get Auth keys
                		final SharedPreferences sharedpref = PreferenceManager.getDefaultSharedPreferences(context);
                		String username = sharedpref.getString("AUTHKEY", "unregistered");
                		String password = sharedpref.getString("AUTHKEY", "unregistered");
                		bmpProfileSoft=new SoftReference<Bitmap>(UtilityCode.GetImageAuth(muser_profileurl, username, password,context));
        			}
        		}
        	} 
        	catch( MalformedURLException e) {
    			e.printStackTrace();
    		} 
        	catch (IOException e) {
    			e.printStackTrace();
    		}
        	catch( NullPointerException ne) {
        		//null = image not loaded
        		ne.printStackTrace();
        	}			
		}
    	/**
    	 * The main picture is loaded before the profile picture; both results go into fields, so
    	 * the returned value is unused.
    	 */
    	@Override
		protected String doInBackground(String... params) {
    		// get picture from cache or cloud
    		getpicfromcloud();
    		// get profile pic from cache or cloud
    		getprofilefromcloud();
			return null;
		}     	
		/**
		 * Runs on the UI thread, where the views may be touched.
		 */
		@Override
		protected void onPostExecute(String result) {
			// set to view or skip if null
			if (bmpCloudSoft==null || bmpProfileSoft==null) {
				// A reference is still null only if an exception was caught before its first
				// assignment; both views then get placeholder images and comments are not loaded.
				showwaitspinner(false);
				Log.w("ulooki", "null bmpCloudSoft or bmpProfileSoft");
				profileImage.setImageResource(R.drawable.profilehead);
				cloudImage.setImageResource(R.drawable.imageerror);
			}
			else {
				// if error reload with max 3 retries 
		    	if (bmpCloudSoft.get()==null) {
		    		showwaitspinner(false);
		    		// With trycount 0, 1 and 2 a new task is started, allowing three reloads after
		    		// the first attempt; at 3 the code falls through and shows the error image.
		    		// The early return skips resetting IsLoading.
		    		if (trycount < 3) {
		    			GetImage();
		    			trycount=trycount+1;
		    			return;
		    		}
		    	}
		    	// set image
		    	try {
		    		// The profile picture does not trigger retries; a missing one just shows the
		    		// default head image.
		    		if (bmpCloudSoft.get()!=null) {
		    			cloudImage.setImageBitmap(bmpCloudSoft.get());
		    		}
		    		else {
		    			cloudImage.setImageResource(R.drawable.imageerror);
		    		}
		    		// set profile image
		    		if (bmpProfileSoft.get()!=null) {
		    			profileImage.setImageBitmap(bmpProfileSoft.get());
		    		}
		    		else {
		    			profileImage.setImageResource(R.drawable.profilehead);
		    		}
		    		// hide wait spinner
		    		showwaitspinner(false);
		    		// run LoadComments
		    		LoadComments();
		    	}
		    	catch(Exception e) {
		    		// Any failure while setting images is logged, and the comment load requested
		    		// in this block is skipped if it had not yet run.
		    		Log.w("ulooki", e.toString());
		    	}
			}
			// Reached after the null-reference branch or the display block, not after a retry.
			IsLoading=false;
		}
    }
	
}
