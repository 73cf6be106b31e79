/*
 * Runs the main image grid. It fetches pages of image records from the server for the selected
 * query type, parses the JSON into the LazyAdapterGrid's parallel lists, and sends taps, long
 * presses and menu picks to other activities or to background services. Two AsyncTasks share the
 * flagloading guard, which most input handlers check: processGetPic2 replaces the grid with the
 * first 40 rows, and processGetMorePics appends the next 40 from offset lastcount. Service results
 * come back as broadcasts to one Receiver class, registered seven times in onCreate and
 * unregistered in onDestroy. Camera and gallery picks share one UUID-based set of file names,
 * which onActivityResult scales into three PNGs for the submit screen, and the recent-images
 * response is cached in preferences so the grid can be filled while offline.
 */
package jalrabex.ulooki;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import jalrabex.context.IconContextMenu;
import jalrabex.context.MenuBuilder;
import jalrabex.pulltorefresh.library.PullToRefreshBase;
import jalrabex.pulltorefresh.library.PullToRefreshGridView;
import jalrabex.quickaction3d.ActionItem3d;
import jalrabex.quickaction3d.QuickAction3d;
import jalrabex.ulooki.dialog.InfoDialog;
import jalrabex.ulooki.dialog.SimpleEula;
import jalrabex.ulooki.dialog.ViewBlockedUsersDialog;
import jalrabex.ulooki.dialog.ViewFavUsersDialog;
import jalrabex.ulooki.services.BlockUserService;
import jalrabex.ulooki.services.FavoriteImageService;
import jalrabex.ulooki.services.FavoriteUserService;
import jalrabex.ulooki.services.LocationService;
import jalrabex.ulooki.services.RemoveMyImageService;
import jalrabex.ulooki.utility.AppRater;
import jalrabex.ulooki.utility.LazyAdapterGrid;
import jalrabex.ulooki.utility.UtilityCode;
import jalrabex.ulooki.views.MyProgressView;

/**
 * Holds the grid's state on the UI thread. QUERY_TYPE chooses what is fetched, flagloading keeps
 * fetches from overlapping, and lastcount tracks how many rows are loaded. The two inner
 * AsyncTasks and the Receiver read and write these fields directly.
 */
public class ViewPicGridActivity extends Activity {
	
	/**
	 * Request codes for startActivityForResult. onActivityResult tells the returning activity
	 * apart only by these values, so the four must stay distinct.
	 */
	private static int TAKE_PICTURE = 1;
	private static int CHANGE_SETTINGS = 2;
	private static int GET_PICTURE = 3;
	private static int SHOW_NEW_COMMENTS = 4;
	protected GridView mygrid;
	protected ImageButton btnRecent;
	protected ImageButton myGalleryPicture;
	protected ImageButton myTakePicture;
	protected Button btnregister;
	protected ProgressBar waitProgress;
	protected ImageButton btnMoreOptions;
	protected ImageButton myRefreshGrid;
	protected TextView myQueryTitle;
	protected Button newCommentTouch; 
	protected LazyAdapterGrid adapter;
	/**
	 * Current view of the grid. It picks the server action in both fetch tasks, the long-press
	 * menu resource, the title text, and which broadcasts change the grid. Set it before calling
	 * GetImages so the fetch uses the new type.
	 */
	private UtilityCode.QueryType QUERY_TYPE;
	/**
	 * Last raw server response. getimages and getmoreimages write it on a background thread, and
	 * loadadapter and loadlast parse it, so it is the hand-off between the fetch and the parse.
	 */
	String jsonresult;
	
	private PullToRefreshGridView mPullRefreshGridView;
	/**
	 * Position of the last long-pressed cell. It is saved before the context menu opens so the
	 * menu listener can look up that row's user key or image id in the adapter.
	 */
	private int current_grid_index = 0;
	/**
	 * Sent as user_key for the user-based query types. Those requests are made only while it is
	 * non-null.
	 */
	private String userkey = null;
	/**
	 * Number of rows currently loaded. loadadapter resets it to the first page's count, and each
	 * load-more adds the count of the page it received. It is both the offset of the next page and
	 * the test mUpdateTimeTask uses to decide whether another full page may exist.
	 */
	private int lastcount = 0;
	/**
	 * count2 from the last recent load or from the comment list activity; shown on the
	 * new-comments button.
	 */
	private int newcommentscount = 0;
	/**
	 * Set from a fetch task's onPreExecute until that task finishes. Buttons, menus, refresh and
	 * load-more check it, so a second fetch cannot start while the adapter lists are being
	 * rebuilt.
	 */
	private boolean flagloading = false;
	/**
	 * Whether the current processGetPic2 run shows and hides waitProgress. GetImages copies its
	 * argument here before starting the task.
	 */
	private boolean showloading = true;
    /**
     * Stays true until the first processGetPic2 finishes. While it is true, loadlast may fill the
     * grid from the cached recent result, and onPostExecute takes its first-load branch.
     */
    private boolean firstloadflag = true;
	/**
	 * Location sent with every query. Only the NEARBY branch of onPreExecute and the picture
	 * handlers in onActivityResult refresh it from the LAT and LON preferences. Otherwise the last
	 * value read, or 0.0 at first, is sent.
	 */
	private double lat;
	private double lon;
	protected Animation animationShake;
	private ImageView mimageframe;
	/**
	 * Mirror of the IMAGELABELS preference. updatebackground sets it, and it is then copied into
	 * the adapter.
	 */
	private boolean labels_on = true;
	/**
	 * Delays the clearing of flagloading after a full reload; processGetPic2.onPostExecute posts
	 * postgettogglerun here.
	 */
	private Handler postgettoggle;
	private Runnable postgettogglerun;
	/**
	 * JSON text of new comments. loadadapter builds it for the recent query, the comment list
	 * activity's return value replaces it, and it is passed on when the new-comments button is
	 * tapped.
	 */
	private String imagecommentsarray;
	
	/**
	 * Spinner with a text label, shown only while processGetMorePics runs.
	 */
	private MyProgressView pBar;
    /**
     * Destination for a picture being posted. saveFullImage and getpicfromgallery fill these from
     * one random UUID before the camera or gallery opens, and onActivityResult reads them back, so
     * the PNGs of one picture share a name prefix. Example: for UUID u, Filename2 is u_small.png,
     * Filename3 is u_display.png and Filename4 is u_large.png.
     */
    private File FilePath;
    private String Filename1;
    private String Filename2;
    private String Filename3;
    private String Filename4;
    private Uri outputFileUri;
    /**
     * One Receiver per broadcast action. They are kept in fields so onDestroy can unregister each
     * one, and they stay null if onCreate sent the user to registration.
     */
    private Receiver receiver1;
    private Receiver receiver2;
    private Receiver receiver3;
    private Receiver receiver4;
    private Receiver receiver5;
    private Receiver receiver6;
    private Receiver receiver7;
    
	/**
	 * Handles a pick in the long-press menu. It matches the item's condensed title, reads the user
	 * key or image id of the row at current_grid_index, and either opens that user's grid or
	 * starts a service with an action extra. The services report back through the broadcasts
	 * Receiver listens for. Example: AddFavImages on a row with image id 57 starts
	 * FavoriteImageService with action post_favorite_image and image_id "57". Close, or a title
	 * not listed, does nothing here.
	 */
	public final IconContextMenu.IconContextItemSelectedListener iconContextItemSelectedListener =
		new IconContextMenu.IconContextItemSelectedListener() {
			public void onIconContextItemSelected(MenuItem mItem, Object selectedObject) {
						if(mItem.getTitleCondensed().equals("ShowAllUser")) {
							// Opens the selected user's own grid, passing their key, alias and
							// profile image address.
							String user_key = adapter.getUserKey(current_grid_index);
							String alias = adapter.getUserAlias(current_grid_index);
							String profileimageurl = adapter.getUserProfileUrl(current_grid_index);
							Intent intent = new Intent(getApplicationContext(),
									ViewPicGridUserActivity.class);
							intent.putExtra("user_key", user_key);
							intent.putExtra("alias", alias);
							intent.putExtra("profileimageurl", profileimageurl);
							startActivity(intent); // Brings up viewer grid
						} else if(mItem.getTitleCondensed().equals("AddFavUsers")) {
							//post new favorite user
							String user_key = adapter.getUserKey(current_grid_index);
							Intent myService = new Intent(getApplicationContext(), 
									FavoriteUserService.class);
							myService.putExtra("action","post_favorite_user");
							myService.putExtra("user_key", user_key);
							startService(myService); 
						} else if(mItem.getTitleCondensed().equals("AddBlockedUsers")) {
							//post new blocked user
							String user_key3 = adapter.getUserKey(current_grid_index);
							Intent myBlockService = new Intent(getApplicationContext(), 
									BlockUserService.class);
							myBlockService.putExtra("action","post_blocked_user");
							myBlockService.putExtra("user_key", user_key3);
							startService(myBlockService); 
						} else if(mItem.getTitleCondensed().equals("AddFavImages")) {
							//post new favorite image
							long image_id2 = adapter.getImageId(current_grid_index);
							Intent myService4 = new Intent(getApplicationContext(), 
									FavoriteImageService.class);
							myService4.putExtra("action","post_favorite_image");
							// The id travels as a decimal string, not as a long extra.
							myService4.putExtra("image_id", String.valueOf(image_id2));
							startService(myService4);
						} else if(mItem.getTitleCondensed().equals("RemoveMyImage")) { 
							//remove my image
							long image_id1a = adapter.getImageId(current_grid_index);
							Intent myService3a = new Intent(getApplicationContext(), 
									RemoveMyImageService.class);
							myService3a.putExtra("action","remove_my_image");
							myService3a.putExtra("image_id", String.valueOf(image_id1a));
							startService(myService3a);
						} else if(mItem.getTitleCondensed().equals("RemoveFromFavoriteImages")) { 
							//remove favorite image
							long image_id = adapter.getImageId(current_grid_index);
							Intent myService3 = new Intent(getApplicationContext(), 
									FavoriteImageService.class);
							myService3.putExtra("action","remove_favorite_image");
							myService3.putExtra("image_id", String.valueOf(image_id));
							startService(myService3);
						} else if(mItem.getTitleCondensed().equals("RemoveFromFavoriteUser")) {
							//Remove from Favorite Users
							String user_key2 = adapter.getUserKey(current_grid_index);
							Intent myService2 = new Intent(getApplicationContext(), 
									FavoriteUserService.class);
							myService2.putExtra("action","remove_favorite_user");
							myService2.putExtra("user_key", user_key2);
							startService(myService2); 
						} else if(mItem.getTitleCondensed().equals("RemoveFromBlockedUser")) {
							//Remove from Blocked Users
							String user_key4 = adapter.getUserKey(current_grid_index);
							Intent myBlockService2 = new Intent(getApplicationContext(), 
									BlockUserService.class);
							myBlockService2.putExtra("action","remove_blocked_user");
							myBlockService2.putExtra("user_key", user_key4);
							startService(myBlockService2); 
						} else if(mItem.getTitleCondensed().equals("Close")) {
							//do nothing, should close
						}
			}
	};	
    /**
     * Every 300000 ms (five minutes) the runnable reloads the grid, but only while the recent
     * query is shown and no fetch is running. It reposts itself on each run, so once
     * startintervaltimer has started it the cycle keeps going.
     */
    private Handler mIntervalUpdateHandler = new Handler();
    private Runnable mUpdateIntervalTimeTask = new Runnable() {
         public void run() {
        if(QUERY_TYPE == UtilityCode.QueryType.RECENT && !flagloading) {
         ViewPicGridActivity.this.QUERY_TYPE = UtilityCode.QueryType.RECENT;
         ViewPicGridActivity.this.updatequerytitle(null);
         mygrid.setVisibility(View.VISIBLE);
         GetImages(true);
        }
         // Removing first leaves at most one pending callback, even if startintervaltimer has also
         // posted one.
         mIntervalUpdateHandler.removeCallbacks(mUpdateIntervalTimeTask);
         mIntervalUpdateHandler.postDelayed(mUpdateIntervalTimeTask, 300000);
      }
   };
   
	/**
	 * Runs the load-more request that OnLoadMoreListenerParent posts. lastcount%40==0 lets it
	 * through only when the loaded rows make up whole 40-row pages. Example: 40 or 80 fetch more,
	 * while 93 shows the last page was short, so loading stops. A lastcount of 0 also passes.
	 */
	private Handler mHandler = new Handler();
	private Runnable mUpdateTimeTask = new Runnable() {
		 public void run() {
			 
			 if(lastcount%40==0) {
				 GetMoreImages();
			 }
		 }
	};

	/**
	 * Makes the grid visible and reloads the current query with the spinner.
	 */
	public View.OnClickListener listener = new View.OnClickListener() {
		public void onClick(View v) {
			mygrid.setVisibility(View.VISIBLE);
			GetImages(true);
		}
	};
    
	 /**
	  * Sends an unregistered user to RegistrationActivity and finishes. Otherwise it wires up the
	  * views, registers the broadcast receivers, creates the adapter and starts the first fetch
	  * and the five-minute timer. The order matters: updatebackground sets labels_on before the
	  * adapter copies it, and mygrid must be found before any listener or GetImages uses it.
	  */
	 @Override 
	 public void onCreate(Bundle savedInstanceState) { 
		 super.onCreate(savedInstanceState); 
		 setContentView(R.layout.imagegrid); 
		 
		//Check registration
	    if(UtilityCode.isregistered(getApplicationContext())==false) {
	    		        
	    	//not registered  - go to registration screen
	        Intent intent = new Intent(ViewPicGridActivity.this, RegistrationActivity.class); 
			startActivity(intent);
			// Returning early leaves the receivers and the adapter null, which onDestroy checks
			// for.
			finish();
	    } else {  //App is registered, continue with the rest of the logic in this 'else'
	    
			//shake animation for new comments button 
			animationShake = AnimationUtils.loadAnimation(this, R.anim.shake);

	    	//check background image and portrait lock
	    	updatebackground(); 
	    	
	    	//check for trigger to show app Eula (licensing agreement)
    		new SimpleEula(this).show();

	    	//start location service
	    	Intent myService = new Intent(getApplicationContext(), 
					LocationService.class);
	    	startService(myService); 

	    	// The delayed runnable clears flagloading. processGetPic2 posts it 500 ms after
	    	// finishing instead of clearing the flag at once.
	    	postgettoggle = new Handler();
	        postgettogglerun = new Runnable() {
	            public void run() {
					flagloading = false;
					}
	        };
	    	
	        imagecommentsarray = null;
	    	QUERY_TYPE = UtilityCode.QueryType.RECENT;
			myQueryTitle = (TextView) findViewById(R.id.myquerytitle);
			newCommentTouch = (Button) findViewById(R.id.newCommentTouch);
			// Opens the new-comments list with imagecommentsarray, or shows a toast when the count
			// is 0. The result comes back under SHOW_NEW_COMMENTS and resets the count.
			newCommentTouch.setOnClickListener(new View.OnClickListener() { 
	        	public void onClick(View v) { 
	        		if(!flagloading) {
	        			if(UtilityCode.isNetworkAvailable(getApplicationContext())==false) {
	        				UtilityCode.shownoconnectmessage(getApplicationContext());
	        			} else {
	        				if(newcommentscount == 0) {
		        				Context context = getApplicationContext();
		        				CharSequence text = "There are no new comments";
		        				int duration = Toast.LENGTH_SHORT;
		        				Toast toast = Toast.makeText(context, text, duration);
		        				toast.show();	        			
	        				} else {
			        			Intent shownewimagecomments = new Intent(getApplicationContext(), ViewImageCommentListActivity.class);
			        			shownewimagecomments.putExtra("result2", imagecommentsarray);
			        			startActivityForResult(shownewimagecomments, SHOW_NEW_COMMENTS);
	        				}
	        			}
	        		}
	        		}
				});
			updatequerytitle(null);
			
	        receiver1 = new Receiver();
	        receiver2 = new Receiver();
	        receiver3 = new Receiver();
	        receiver4 = new Receiver();
	        receiver5 = new Receiver();
	        receiver6 = new Receiver();
	        receiver7 = new Receiver();
            //use an intentfilter to listen for broadcasts from the services 
            IntentFilter filter1 = new IntentFilter("jalrabex.ulooki.RELOAD_RESENT"); 
            // Each registration passes UtilityCode.BROADCAST_PERMISSION, so only broadcasts from
            // senders holding that permission are delivered. All seven instances share one
            // onReceive, which branches on the action string, so these strings must match what the
            // services broadcast.
            this.registerReceiver(receiver1, filter1, UtilityCode.BROADCAST_PERMISSION, null);
            IntentFilter filter2 = new IntentFilter("jalrabex.ulooki.GET_FAVORITE_USERS"); 
            this.registerReceiver(receiver2, filter2, UtilityCode.BROADCAST_PERMISSION, null);
            IntentFilter filter3 = new IntentFilter("jalrabex.ulooki.POSTED_FAVORITE"); 
            this.registerReceiver(receiver3, filter3, UtilityCode.BROADCAST_PERMISSION, null);
            IntentFilter filter4 = new IntentFilter("jalrabex.ulooki.REMOVED_FAVORITE"); 
            this.registerReceiver(receiver4, filter4, UtilityCode.BROADCAST_PERMISSION, null);
            IntentFilter filter5 = new IntentFilter("jalrabex.ulooki.REMOVED_MYIMAGE"); 
            this.registerReceiver(receiver5, filter5, UtilityCode.BROADCAST_PERMISSION, null);
            IntentFilter filter6 = new IntentFilter("jalrabex.ulooki.GET_BLOCKED_USERS"); 
            this.registerReceiver(receiver6, filter6, UtilityCode.BROADCAST_PERMISSION, null);
            IntentFilter filter7 = new IntentFilter("jalrabex.ulooki.POSTED_BLOCKED_USER"); 
            this.registerReceiver(receiver7, filter7, UtilityCode.BROADCAST_PERMISSION, null);
			
			pBar = (MyProgressView) findViewById(R.id.progressSpinner3); //refresh grid progress bar "spinner"
			
	    	mPullRefreshGridView = (PullToRefreshGridView) findViewById(R.id.myGrid);
	    	// The pull-to-refresh wrapper owns the real GridView, and the listeners and the
	    	// adapter are attached to that inner view.
	    	mygrid=mPullRefreshGridView.getAdapterView(); //this is the GridView
	    	
	    	//Set a listener to be invoked when the list should be refreshed.
			mPullRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
				@Override
				public void onRefresh() {
					if(!flagloading) {
						if(UtilityCode.isNetworkAvailable(getApplicationContext())==false) {
							UtilityCode.shownoconnectmessage(getApplicationContext());
							mPullRefreshGridView.onRefreshComplete();
						} else {
		 					if(!flagloading) {
		 						mygrid.setVisibility(View.VISIBLE);
		     			        GetImages(false);
		     					
		     	    		} 
						}
					}
	            
				}
			});  

			mygrid.setOnItemClickListener(new AdapterView.OnItemClickListener() { 
	        	// Gives ViewSinglePicActivity the adapter's whole JSON data set and the tapped
	        	// index, so the viewer works over the same rows. Saving to SD is allowed only in
	        	// the user's own uploads view. If getJsonData throws, JasonSet is sent as null.
	        	public void onItemClick(AdapterView<?> parent, View v, int position, long id) { 
				if(UtilityCode.isNetworkAvailable(getApplicationContext())==false) {
    				UtilityCode.shownoconnectmessage(getApplicationContext());
    			} else if(!flagloading) {
    				int index = position;
            		String JasonInput = null;
					try {
						JasonInput = adapter.getJsonData();  //gets the JSON data held by the adapter
					} catch (JSONException e) {
						e.printStackTrace();
					} 
            		Boolean allowsavetosd = false;
            		if(QUERY_TYPE == UtilityCode.QueryType.MYIMAGES) {
            			allowsavetosd = true;
            		}
            		Intent intent = new Intent(ViewPicGridActivity.this, ViewSinglePicActivity.class); 
            	    intent.putExtra("JasonSet", JasonInput);
            	    intent.putExtra("Index", index);
            	    intent.putExtra("allowsavetosd", allowsavetosd);
            	    startActivity(intent); 
    			}
	        } 
			});
			
	        mygrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() { 
	        	// Stores the position and builds a menu from the resource for the current query
	        	// type, so each view offers its own set of actions. Returns false when offline,
	        	// leaving the event unhandled; otherwise it returns true, even while loading when
	        	// no menu appears.
	        	public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) { 
					if(UtilityCode.isNetworkAvailable(getApplicationContext())==false) {
	    				UtilityCode.shownoconnectmessage(getApplicationContext());
	    				return false;
					} else {
	    				if(!flagloading) {
	    					current_grid_index = position;
	    	    			// Inflating into a standalone MenuBuilder lets the same menu resources
	    	    			// feed IconContextMenu rather than the platform context menu.
	    	    			Menu m = new MenuBuilder(ViewPicGridActivity.this);
	    	    			if(QUERY_TYPE == UtilityCode.QueryType.RECENT ||
	    	    					QUERY_TYPE == UtilityCode.QueryType.TOPRATED ||
	    	    					QUERY_TYPE == UtilityCode.QueryType.NEARBY ||
	    	    					QUERY_TYPE == UtilityCode.QueryType.MOSTDOWNLOADED) {
	    	        			getMenuInflater().inflate(R.menu.contextmenudefault, m);
	    	    			} else if(QUERY_TYPE == UtilityCode.QueryType.USERIMAGES) {
	    	        			getMenuInflater().inflate(R.menu.contextmenuuserimages, m);
	    	    			} else if(QUERY_TYPE == UtilityCode.QueryType.MYIMAGES) {
	    	        			getMenuInflater().inflate(R.menu.contextmenumyimages, m);
	    	    			} else if(QUERY_TYPE == UtilityCode.QueryType.MYFAVORITES) {
	    	        			getMenuInflater().inflate(R.menu.contextmenufavimages, m);
	    	    			} else if(QUERY_TYPE == UtilityCode.QueryType.MYFAVORITEUSERS) {
	    	        			getMenuInflater().inflate(R.menu.contextmenufavoriteuser, m);
	    	    			} else if(QUERY_TYPE == UtilityCode.QueryType.MYBLOCKEDUSERS) {
	    	        			getMenuInflater().inflate(R.menu.contextmenublockeduser, m);
	    	    			}
	    	    			IconContextMenu cm = new IconContextMenu(ViewPicGridActivity.this, m);
							cm.setTitle("Options");
							cm.setOnIconContextItemSelectedListener(iconContextItemSelectedListener);
							cm.show();
	    	    			
	    				}
	            } 
	    			return true; 
			}
			}); 
	        
	        //check for viewonly/not registered
	        btnregister = (Button) findViewById(R.id.btnregister);
	        // Shown only in view-only mode. It opens registration and finishes this activity.
	        btnregister.setOnClickListener(new View.OnClickListener() { 
	        	public void onClick(View v) {
	        		Intent intent = new Intent(ViewPicGridActivity.this, RegistrationActivity.class); 
					startActivity(intent); 
					finish();
	        	} });
	        if(UtilityCode.isviewonly(getApplicationContext())==true) {
	        	btnregister.setVisibility(View.VISIBLE);
	        } else {
	        	btnregister.setVisibility(View.INVISIBLE);
	        }
	        
	        //Recent Image Button
			btnRecent = (ImageButton) findViewById(R.id.btnRecentImages);
			// Switches back to the recent query and reloads, unless a fetch is running.
			btnRecent.setOnClickListener(new View.OnClickListener() { 
	        	public void onClick(View v) { 
	 				if(!flagloading) {
	 					QUERY_TYPE = UtilityCode.QueryType.RECENT;
	 					updatequerytitle(null);
	 					mygrid.setVisibility(View.VISIBLE);
				        GetImages(true);
			    	} } });
			
			
	        //Take a picture Button
			myTakePicture = (ImageButton) findViewById(R.id.btnPostPicture);
			// Checks view-only mode, then the network, then mounted external storage. Only when
			// all three checks pass does saveFullImage open the camera.
			myTakePicture.setOnClickListener(new View.OnClickListener() { 
	        	public void onClick(View v) {
	        		if (UtilityCode.isviewonly(getApplicationContext())) {
	        			UtilityCode.showviewonlymessage(getApplicationContext());
	        		} else if (!UtilityCode.isNetworkAvailable(getApplicationContext())) {
	        			UtilityCode.shownoconnectmessage(getApplicationContext());
	        		} else if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) { //check for sd card mounted first
	        			saveFullImage();
	        		} else {
	        				Context context = getApplicationContext();
	        				CharSequence text = "SD Card Required for Picture Function";
	        				int duration = Toast.LENGTH_SHORT;
	        				Toast toast = Toast.makeText(context, text, duration);
	        				toast.show();
	        		}
	        	} });
			
			
			// Get picture from gallery button
			myGalleryPicture = (ImageButton) findViewById(R.id.btnGalleryPicture);
			myGalleryPicture.setOnClickListener(new View.OnClickListener() { 
	        	public void onClick(View v) { 
	        		if(UtilityCode.isviewonly(getApplicationContext())==true) {
	        			UtilityCode.showviewonlymessage(getApplicationContext());
	        		} else if(UtilityCode.isNetworkAvailable(getApplicationContext())==false) {
	        			UtilityCode.shownoconnectmessage(getApplicationContext());
	        		} else {
	        		getpicfromgallery();
	        		}
				} });	

			 
			// The order of the addActionItem calls sets each item's position, and the switch in
			// the click listener matches on that position: 0 Top Rated, 1 Most Viewed, 2 Near Me,
			// 3 My Uploads, 4 Fav Images, 5 Fav Users, 6 Blocked Users. Adding or reordering items
			// means changing both places.
			ActionItem3d Filter1 = new ActionItem3d();
			Filter1.setTitle("Top Rated");
			Filter1.setIcon(getResources().getDrawable(R.drawable.addrating));
	     		     
			ActionItem3d Filter1a = new ActionItem3d();
			Filter1a.setTitle("Most Viewed");
			Filter1a.setIcon(getResources().getDrawable(R.drawable.downloadimagemenu));
       
			ActionItem3d Filter2 = new ActionItem3d();
			Filter2.setTitle("Near Me");
			Filter2.setIcon(getResources().getDrawable(R.drawable.nearby));
       
			ActionItem3d Filter3 = new ActionItem3d();
			Filter3.setTitle("My Uploads");
			Filter3.setIcon(getResources().getDrawable(R.drawable.mygallery));
	   
			ActionItem3d Filter4 = new ActionItem3d();
			Filter4.setTitle("Fav Images");
			Filter4.setIcon(getResources().getDrawable(R.drawable.addfav));
           
			ActionItem3d Filter5 = new ActionItem3d();
			Filter5.setTitle("Fav Users");
			Filter5.setIcon(getResources().getDrawable(R.drawable.addfavuser));
           
			ActionItem3d Filter6 = new ActionItem3d();
			Filter6.setTitle("Blocked Users");
			Filter6.setIcon(getResources().getDrawable(R.drawable.addblockuser));
           
			final QuickAction3d mQuickAction  	= new QuickAction3d(this, 1);
 
			mQuickAction.addActionItem(Filter1);
			mQuickAction.addActionItem(Filter1a);
			mQuickAction.addActionItem(Filter2);
			mQuickAction.addActionItem(Filter3);
			mQuickAction.addActionItem(Filter4);
			mQuickAction.addActionItem(Filter5);
			mQuickAction.addActionItem(Filter6);

			mQuickAction.setOnActionItemClickListener(new QuickAction3d.OnActionItemClickListener() {          
			public void onItemClick(QuickAction3d source, int pos, int actionId) {	
			 if(UtilityCode.isNetworkAvailable(getApplicationContext())==false) {
 				UtilityCode.shownoconnectmessage(getApplicationContext());
			 } else {
				// Positions 0 to 4 change QUERY_TYPE and reload the grid. Positions 5 and 6 leave
				// the grid alone: they ask a service for the user list and show waitProgress,
				// which Receiver hides when the GET_FAVORITE_USERS or GET_BLOCKED_USERS broadcast
				// arrives.
				switch (pos) {
		        	case 0: //top rated
		    			if(!flagloading) {
			        		QUERY_TYPE = UtilityCode.QueryType.TOPRATED;
			        		updatequerytitle(null);
							mygrid.setVisibility(View.VISIBLE);
							GetImages(true);
		    			}
	                	break;
		        	case 1: //most viewed
		    			if(!flagloading) {
			        		QUERY_TYPE = UtilityCode.QueryType.MOSTDOWNLOADED;
			        		updatequerytitle(null);
							mygrid.setVisibility(View.VISIBLE);
							GetImages(true);
		    			}
	                	break;
		        	case 2: //near me
		    			if(!flagloading) {
		    				QUERY_TYPE = UtilityCode.QueryType.NEARBY;
		    				updatequerytitle(null);
							mygrid.setVisibility(View.VISIBLE);
							GetImages(true);
		    			}
	                	break;
		        	case 3: //My Uploads
		    			if(!flagloading) {
		    				QUERY_TYPE = UtilityCode.QueryType.MYIMAGES;
		    				updatequerytitle(null);
							mygrid.setVisibility(View.VISIBLE);
							GetImages(true);
		    			}
	                	break;
		        	case 4: //Fav Images
		    			if(!flagloading) {
			        		QUERY_TYPE = UtilityCode.QueryType.MYFAVORITES;
			 				updatequerytitle(null);
							mygrid.setVisibility(View.VISIBLE);
							GetImages(true);
		    			}
	                	break;
		        	case 5: //Fav Users
			        		if(!flagloading) {
								//get favorite users
								Intent myService = new Intent(getApplicationContext(), 
										FavoriteUserService.class);
								myService.putExtra("action","get_favorite_users");
								startService(myService); 
				    			showwaitspinner(true);
			        		}
	                	break;
		        	case 6: //Blocked User
			        		if(!flagloading) {
								//get blocked users
								Intent myService = new Intent(getApplicationContext(), 
										BlockUserService.class);
								myService.putExtra("action","get_blocked_users");
								startService(myService);
				    			showwaitspinner(true);
			        		}
	                	break;
				}
			}
			}}); 

			//More View options button
			btnMoreOptions = (ImageButton) findViewById(R.id.btnMoreOptions);
			btnMoreOptions.setOnClickListener(   
					new View.OnClickListener() {
						public void onClick(View v) {
			    			if(!flagloading) {
			                // Shows the filter popup anchored to the tapped button.
			                mQuickAction.show(v);
			    			}
						}
					});  

			//Progress Bar under Grid
			waitProgress = (ProgressBar) findViewById(R.id.waitprogress);
			
			//Refresh Grid Button
			myRefreshGrid = (ImageButton) findViewById(R.id.btnRefreshGrid);
			// Reloads the current query with the spinner, unless offline or already loading.
			myRefreshGrid.setOnClickListener(new View.OnClickListener() { 
	        	public void onClick(View v) { 
					if(UtilityCode.isNetworkAvailable(getApplicationContext())==false) {
	    				UtilityCode.shownoconnectmessage(getApplicationContext());
					} else {
	 					if(!flagloading) {
	 						mygrid.setVisibility(View.VISIBLE);
	     			        GetImages(true);
	     	    		} 
					}
	        	} 
				});

			//Hook up the grid to the adapter
			adapter=new LazyAdapterGrid(new OnLoadMoreListenerParent(), this, QUERY_TYPE);
			adapter.labels_on = labels_on;
	        mygrid.setAdapter(adapter);
			GetImages(true);   		//first thing to do is to get the first images for the grid view
			startintervaltimer();
			
	        //lastly, check to see if app rater should be showed
	        AppRater.app_launched(ViewPicGridActivity.this);
	        
	    } //end of else for app being registered.
	} 		//end of OnCreate

	
	/**
	 * GONE rather than INVISIBLE frees the progress bar's space under the grid while it is hidden.
	 */
	public void showwaitspinner(boolean show) {
		if(show) {
		  waitProgress.setVisibility(View.VISIBLE);
		} else {
		  waitProgress.setVisibility(View.GONE);
		}		
	}
	
	/**
	 * Starts a full reload of the current query. With no network the task is not run: loadlast
	 * fills the grid from the cached recent result, but only before the first successful load, and
	 * a no-connection message follows. Otherwise showpBar is stored for the task's spinner
	 * handling and processGetPic2 runs.
	 */
	private void GetImages(boolean showpBar) {
		if(UtilityCode.isNetworkAvailable(getApplicationContext())==false) {
			showwaitspinner(true);
	    	// This task object is used only for its loadlast method and is not executed, so
	    	// onPreExecute does not run and flagloading stays unchanged.
	    	processGetPic2 doJSon = new processGetPic2();
	    	doJSon.loadlast();
			showwaitspinner(false);
	    	UtilityCode.shownoconnectmessage(getApplicationContext());
			} else {  //start the Grid View Image Load
			showloading = showpBar;
	    	processGetPic2 doJSon = new processGetPic2();
	    	doJSon.execute("");
	    	}
	}
		
	/**
	 * Appends the next page. When offline it only shows the message and leaves flagloading clear,
	 * so load-more can be triggered again.
	 */
	private void GetMoreImages() {
		if(UtilityCode.isNetworkAvailable(getApplicationContext())==false) {
	    	UtilityCode.shownoconnectmessage(getApplicationContext());
			} else {  //start the Grid View Image Load
			processGetMorePics doJSon = new processGetMorePics();
	    	doJSon.execute("");
	    	}
	}

	/**
	 * Removes any pending tick before posting, so calling it twice still leaves a single
	 * five-minute timer.
	 */
	private void startintervaltimer() {
	     mIntervalUpdateHandler.removeCallbacks(mUpdateIntervalTimeTask);
	     mIntervalUpdateHandler.postDelayed(mUpdateIntervalTimeTask, 300000);
	}
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)  {
    	
        // Back shows an exit confirmation and returns true so the key is consumed, while other
        // keys get the default handling. The finishing action is attached as the negative button,
        // labelled Yes. No is the positive button with no listener, so it only closes the dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK) { 
            new AlertDialog.Builder(this)
            .setIcon(R.drawable.icon)
            .setTitle("Exit ulooki?")
            .setMessage("Do you really want to exit ulooki?")
            .setNegativeButton("Yes", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) { 

                	finish();    
                }

            })
            .setPositiveButton("No", null)
            .show();
 
        return true;
       } else {
        return super.onKeyDown(keyCode, event);
           }
        }
    
	/**
	 * Opens the camera with EXTRA_OUTPUT pointing at FilePath/Filename1, so the camera writes the
	 * full picture there, and the TAKE_PICTURE result then reads that file. The other three names
	 * are set now because the result handler reads them from the fields.
	 */
	private void saveFullImage() {    	
		UUID uuid = UUID.randomUUID(); //for a common name and tracking
	    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	    
	    FilePath = UtilityCode.getFilePath(getApplicationContext());
    	Filename1 = uuid.toString() + ".png";
    	Filename2 = uuid.toString() + "_small.png";
    	Filename3 = uuid.toString() + "_display.png";
    	Filename4 = uuid.toString() + "_large.png";
        File file = new File(FilePath + "/" + Filename1);
        outputFileUri = Uri.fromFile(file);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
	    
		startActivityForResult(intent, TAKE_PICTURE);
	}

	/**
	 * Sets the same name fields as saveFullImage and opens a picker for any image type through
	 * ACTION_GET_CONTENT. Without external storage it only shows a toast, and when no activity can
	 * handle the intent the ActivityNotFoundException also ends in a toast.
	 */
	private void getpicfromgallery() {
		UUID uuid = UUID.randomUUID(); //for a common name and tracking
	    
	    FilePath = UtilityCode.getFilePath(getApplicationContext());
    	Filename1 = uuid.toString() + ".png";
    	Filename2 = uuid.toString() + "_small.png";
    	Filename3 = uuid.toString() + "_display.png";
    	Filename4 = uuid.toString() + "_large.png";
        try {
                if(UtilityCode.isSDCARDMounted()) {
                    Intent intent = new Intent();
                    intent.setType("image/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    startActivityForResult(intent, GET_PICTURE);
                } else {
        			Toast.makeText(getApplicationContext(), R.string.sd_card_required, Toast.LENGTH_LONG).show();
                }
        } catch(ActivityNotFoundException ex){
            Toast.makeText(getApplicationContext(), R.string.photoPickerNotFoundText, Toast.LENGTH_LONG).show();
        }
	}

	/**
	 * Turns a content URI into a file path by reading the MediaStore DATA column of the first row.
	 * Returns null when the query gives no cursor, which onActivityResult reports as a non-local
	 * file. managedQuery ties the cursor to this activity's lifecycle.
	 */
	public String getRealPathFromURI(Uri contentUri) {

	    String [] proj={MediaStore.Images.Media.DATA};
	    Cursor cursor = managedQuery( contentUri,
	                    proj, // Which columns to return
	                    null,       // WHERE clause; which rows to return (all rows)
	                    null,       // WHERE clause selection arguments (none)
	                    null); // Order-by clause (ascending by name)
	    String path=null;
	    if(cursor!=null) {
		    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		    cursor.moveToFirst();
		    path = cursor.getString(column_index);
	    } 
	    return path;
	}
    
	/**
	 * Full reload task. onPreExecute sets flagloading, locks scrolling and may show the spinner;
	 * doInBackground fetches 40 rows from offset 0 and posts the parse to the UI thread;
	 * onPostExecute refreshes the grid and clears flagloading half a second later.
	 */
	private class processGetPic2 extends AsyncTask<String, UtilityCode.ProcessingState, String>{ 
		
		/**
		 * Fills the adapter from the LASTRECENT preference before the first successful load. It
		 * does nothing once firstloadflag is cleared, when nothing is cached, or when the adapter
		 * lists are null. It runs on the UI thread, called either from onPreExecute or directly
		 * from GetImages.
		 */
		public void loadlast() {
	    	if(firstloadflag) {
	    		SharedPreferences sharedpref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
	    		jsonresult = sharedpref.getString(LASTRECENT, null);
	    		if(jsonresult != null) {
		        			try {
							if(adapter.ImgThumbURLs != null) {
								loadadapter(); //last grid recent
								mygrid.setVisibility(View.VISIBLE);
					            adapter.notifyDataSetChanged();

							}
						} catch (NumberFormatException e) {
							e.printStackTrace();
						} catch (JSONException e) {
							e.printStackTrace();
						}
	    		} 
	    	}
		}
		protected void onPreExecute() {
			flagloading = true;
			mPullRefreshGridView.setlockScrollEnabled(true);
			// Only the recent query reads the cache here, so the last recent grid is on screen
			// while the new one downloads.
			if(QUERY_TYPE == UtilityCode.QueryType.RECENT) {
	    		if(showloading) {
		  			showwaitspinner(true);
	    		}
	    		loadlast(); //last grid recent
			} else if (QUERY_TYPE == UtilityCode.QueryType.NEARBY) {
		        //get the prefs for last used location
		    	Context context = getApplicationContext();
		    	SharedPreferences sharedpref = PreferenceManager.getDefaultSharedPreferences(context);
		    	lat = Double.valueOf(sharedpref.getString("LAT", "0.00"));
		    	lon = Double.valueOf(sharedpref.getString("LON", "0.00")); 
	    		if(showloading) {
		  			showwaitspinner(true);
	    		}
	        } else if (QUERY_TYPE == UtilityCode.QueryType.MYIMAGES) {
	    		if(showloading) {
		  			showwaitspinner(true);
	    		}
	        } else if (QUERY_TYPE == UtilityCode.QueryType.MYFAVORITES) {
	    		if(showloading) {
		  			showwaitspinner(true);
	    		}
			} else if (QUERY_TYPE == UtilityCode.QueryType.TOPRATED) {
	    		if(showloading) {
		  			showwaitspinner(true);
	    		}
			} else if (QUERY_TYPE == UtilityCode.QueryType.MOSTDOWNLOADED) {
	    		if(showloading) {
		  			showwaitspinner(true);
	    		}
			} else if (QUERY_TYPE == UtilityCode.QueryType.USERIMAGES) {
	    		if(showloading) {
		  			showwaitspinner(true);
	    		}
			} else if (QUERY_TYPE == UtilityCode.QueryType.MYFAVORITEUSERS) {
	    		if(showloading) {
		  			showwaitspinner(true);
	    		}
			} else if (QUERY_TYPE == UtilityCode.QueryType.MYBLOCKEDUSERS) {
	    		if(showloading) {
		  			showwaitspinner(true);
	    		}
			}
		}
		/**
		 * Replaces the adapter contents with jsonresult. It reads count into lastcount, then for
		 * the recent query also count2 and result2, and then appends one entry per row to each
		 * parallel adapter list in the same order, so index i in each list describes the same
		 * image. Rows carrying non-empty imagebinary text also have it written out under their
		 * thumb URL.
		 */
		private void loadadapter() throws NumberFormatException, JSONException {
    		//load jsonresult into adapter
			JSONObject jsonpic = new JSONObject(jsonresult);
			lastcount = jsonpic.getInt("count");
			
			//set up to grab new comments on redownload
			if(QUERY_TYPE == UtilityCode.QueryType.RECENT) {
				newcommentscount = jsonpic.getInt("count2");
				// Rebuilt as a small JSON text holding count2 and result2, which
				// ViewImageCommentListActivity receives as its result2 extra. Example: count2 of 3
				// gives {count2:3,result2:[...]}.
				imagecommentsarray = null;
				imagecommentsarray = "{count2:" + newcommentscount + 
						",result2:" + jsonpic.getJSONArray("result2").toString() + "}";
			}

			// Clearing first makes the reload replace the rows rather than append to them;
			// processGetMorePics appends with AddImage instead.
			adapter.clearArrays();
			for(int i=0;i<lastcount;i++) {
				//parse the Jason and save the images
				int imageid =jsonpic.getJSONArray("result").getJSONObject(i).getInt("image_id");
				adapter.id.add(imageid);
				String imagetitle = jsonpic.getJSONArray("result").getJSONObject(i).getString("where_are_you_text");
				adapter.ImgTitles.add(imagetitle);
				String thumb_url =jsonpic.getJSONArray("result").getJSONObject(i).getString("thumb_url");
				adapter.ImgThumbURLs.add(thumb_url);
				if(!jsonpic.getJSONArray("result").getJSONObject(i).isNull("imagebinary")){
					String imagebinary =jsonpic.getJSONArray("result").getJSONObject(i).getString("imagebinary");
					if(imagebinary.length() > 0) {
						writeimagestoSD(imagebinary, thumb_url);
					}		
				}
				String image_url =jsonpic.getJSONArray("result").getJSONObject(i).getString("img_url");
				adapter.ImgURLs.add(image_url);
				String image_userkey =jsonpic.getJSONArray("result").getJSONObject(i).getString("user_key");
				adapter.ImgUserKey.add(image_userkey);
				String image_useralias =jsonpic.getJSONArray("result").getJSONObject(i).getString("alias");
				adapter.ImgUserAlias.add(image_useralias);
				String image_userprofileurl =jsonpic.getJSONArray("result").getJSONObject(i).getString("profimgloc");
				adapter.ImgUserProfileUrl.add(image_userprofileurl);
				float image_rating = Float.valueOf(jsonpic.getJSONArray("result").getJSONObject(i).getString("rating"));
				adapter.ImgRating.add(image_rating);
				String download_count =jsonpic.getJSONArray("result").getJSONObject(i).getString("download_count");
				adapter.ImgViews.add(Integer.valueOf(download_count));
				int comment_count = Integer.valueOf(jsonpic.getJSONArray("result").getJSONObject(i).getString("comment_count"));
				adapter.ImgCommentCount.add(Integer.valueOf(comment_count));
				String HMS_Old =jsonpic.getJSONArray("result").getJSONObject(i).getString("HMS_OLD");
				String DAYS_Old =jsonpic.getJSONArray("result").getJSONObject(i).getString("DAYS_OLD");
				adapter.ImgAge.add(UtilityCode.getImageAgeFinalString(HMS_Old,DAYS_Old));  //ImgAge = Image age human readable formatted String
				float image_distance;
				if(jsonpic.getJSONArray("result").getJSONObject(i).getString("distance") == "null") {
					image_distance = 0;
				} else {
					image_distance = Float.valueOf(jsonpic.getJSONArray("result").getJSONObject(i).getString("distance"));
				}
				adapter.ImgDistance.add(image_distance);
				adapter.updateData(QUERY_TYPE);
			}
		}
		/**
		 * Builds the request for the current query type and posts it with
		 * UtilityCode.multiPostAuth, taking the credentials from the AUTHKEY preference
		 * (unregistered when it is absent). Each request asks for fetchcount rows from offset 0
		 * and carries lat and lon; NEARBY adds a distance of 250, and the user-based types add
		 * user_key. Only the recent result is saved under LASTRECENT, which loadlast reads when
		 * offline.
		 */
		private void getimages (int fetchcount) {
		    	Context context = getApplicationContext();
		    	
		    	SharedPreferences sharedpref = PreferenceManager.getDefaultSharedPreferences(context);
		    	String username = sharedpref.getString("AUTHKEY", "unregistered");
		    	String password = sharedpref.getString("AUTHKEY", "unregistered");
		    	String url = "https://photoshare.example/api/";
		        try {
		            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		            // commit writes synchronously, but this runs on the task's background thread,
		            // so the UI thread is not held up.
		            SharedPreferences.Editor editor = sharedpref.edit();
		    		switch (QUERY_TYPE) {
		    		case RECENT:
		    			nameValuePairs.add(new BasicNameValuePair("action","get_images_recent"));
						nameValuePairs.add(new BasicNameValuePair("lat",Double.toString(lat)));
						nameValuePairs.add(new BasicNameValuePair("lon",Double.toString(lon)));	   
						nameValuePairs.add(new BasicNameValuePair("offset","0"));
						nameValuePairs.add(new BasicNameValuePair("count",Integer.toString(fetchcount)));
						jsonresult = UtilityCode.multiPostAuth("get_images_recent", url, username, password, nameValuePairs, getApplicationContext(), null);
						// The raw text is saved before parsing, so whatever the server returned
						// becomes the offline fallback.
						editor.putString(LASTRECENT, jsonresult);
						editor.commit();
		                break;
		    		case NEARBY:
		    			nameValuePairs.add(new BasicNameValuePair("action","get_images_nearby"));
						nameValuePairs.add(new BasicNameValuePair("lat",Double.toString(lat)));
						nameValuePairs.add(new BasicNameValuePair("lon",Double.toString(lon)));	   
						nameValuePairs.add(new BasicNameValuePair("distance","250"));
						nameValuePairs.add(new BasicNameValuePair("offset","0"));
						nameValuePairs.add(new BasicNameValuePair("count",Integer.toString(fetchcount)));
						jsonresult = UtilityCode.multiPostAuth("get_images_nearby", url, username, password, nameValuePairs, getApplicationContext(), null);
		                break;
		    		case MYIMAGES:
		    			nameValuePairs.add(new BasicNameValuePair("action","get_my_images_recent"));
						nameValuePairs.add(new BasicNameValuePair("lat",Double.toString(lat)));
						nameValuePairs.add(new BasicNameValuePair("lon",Double.toString(lon)));	   
						nameValuePairs.add(new BasicNameValuePair("offset","0"));
						nameValuePairs.add(new BasicNameValuePair("count",Integer.toString(fetchcount)));
						jsonresult = UtilityCode.multiPostAuth("get_my_images_recent", url, username, password, nameValuePairs, getApplicationContext(), null);
		                break;
		    		case USERIMAGES:
		    			// Without a userkey no request is sent, and jsonresult keeps the text it
		    			// held before.
		    			if(userkey != null) {
			    			nameValuePairs.add(new BasicNameValuePair("action","get_images_user_recent"));
							nameValuePairs.add(new BasicNameValuePair("lat",Double.toString(lat)));
							nameValuePairs.add(new BasicNameValuePair("lon",Double.toString(lon)));
							nameValuePairs.add(new BasicNameValuePair("user_key",userkey));	   
							nameValuePairs.add(new BasicNameValuePair("offset","0"));
							nameValuePairs.add(new BasicNameValuePair("count",Integer.toString(fetchcount)));				
							jsonresult = UtilityCode.multiPostAuth("get_images_user_recent", url, username, password, nameValuePairs, getApplicationContext(), null);
		    			}
		                break;
		    		case TOPRATED:
		    			nameValuePairs.add(new BasicNameValuePair("action","get_images_toprated"));
						nameValuePairs.add(new BasicNameValuePair("lat",Double.toString(lat)));
						nameValuePairs.add(new BasicNameValuePair("lon",Double.toString(lon)));	   
						nameValuePairs.add(new BasicNameValuePair("offset","0"));
						nameValuePairs.add(new BasicNameValuePair("count",Integer.toString(fetchcount)));
		                jsonresult = UtilityCode.multiPostAuth("get_images_toprated", url, username, password, nameValuePairs, getApplicationContext(), null);
		                break;
		    		case MOSTDOWNLOADED:
		    			nameValuePairs.add(new BasicNameValuePair("action","get_images_most_downloaded"));
						nameValuePairs.add(new BasicNameValuePair("lat",Double.toString(lat)));
						nameValuePairs.add(new BasicNameValuePair("lon",Double.toString(lon)));	   
						nameValuePairs.add(new BasicNameValuePair("offset","0"));
						nameValuePairs.add(new BasicNameValuePair("count",Integer.toString(fetchcount)));
		                jsonresult = UtilityCode.multiPostAuth("get_images_most_downloaded", url, username, password, nameValuePairs, getApplicationContext(), null);
		                break;
		    		case MYFAVORITES:
		    			nameValuePairs.add(new BasicNameValuePair("action","get_my_images_favorite"));
						nameValuePairs.add(new BasicNameValuePair("lat",Double.toString(lat)));
						nameValuePairs.add(new BasicNameValuePair("lon",Double.toString(lon)));	   
						nameValuePairs.add(new BasicNameValuePair("offset","0"));
						nameValuePairs.add(new BasicNameValuePair("count",Integer.toString(fetchcount)));
		                jsonresult = UtilityCode.multiPostAuth("get_my_images_favorite", url, username, password, nameValuePairs, getApplicationContext(), null);			
		                break;
		    		case MYFAVORITEUSERS:
		    			if(userkey != null) {
			    			nameValuePairs.add(new BasicNameValuePair("action","get_images_user_recent"));
							nameValuePairs.add(new BasicNameValuePair("lat",Double.toString(lat)));
							nameValuePairs.add(new BasicNameValuePair("lon",Double.toString(lon)));	   
							nameValuePairs.add(new BasicNameValuePair("user_key",userkey));	   
							nameValuePairs.add(new BasicNameValuePair("offset","0"));	   
							nameValuePairs.add(new BasicNameValuePair("count",Integer.toString(fetchcount)));
							jsonresult = UtilityCode.multiPostAuth("get_images_user_recent", url, username, password, nameValuePairs, getApplicationContext(), null);
		    			}
		                break;
		    		case MYBLOCKEDUSERS:
		    			if(userkey != null) {
			    			nameValuePairs.add(new BasicNameValuePair("action","get_images_user_recent"));
							nameValuePairs.add(new BasicNameValuePair("lat",Double.toString(lat)));
							nameValuePairs.add(new BasicNameValuePair("lon",Double.toString(lon)));	   
							nameValuePairs.add(new BasicNameValuePair("user_key",userkey));	   
							nameValuePairs.add(new BasicNameValuePair("offset","0"));
							nameValuePairs.add(new BasicNameValuePair("count",Integer.toString(fetchcount)));
							jsonresult = UtilityCode.multiPostAuth("get_images_user_recent", url, username, password, nameValuePairs, getApplicationContext(), null);
		    			}
		                break;
		    		}
		    		// A network failure lands in the catch blocks below and skips loadadapter. The
		    		// lists are refilled on the UI thread, where the grid reads them, before
		    		// onPostExecute; a parse failure stops that part way, and the lists then hold
		    		// only the rows read so far.
		    		runOnUiThread(new Runnable() {
		    			public void run() {
		    				try {
		    					loadadapter();
		    				} catch (JSONException e) {
		    					e.printStackTrace();
		    				}
		    			}
		    		});
		        } catch (MalformedURLException e) {
		            e.printStackTrace();
		            
		        } catch (IOException e) {
		            e.printStackTrace();
		        }
		        
		    }

		/**
		 * Returns null, because onPostExecute works from adapter state rather than from the
		 * result.
		 */
		protected String doInBackground(String... params) {
			getimages(40);
			return null;	
		}
		/**
		 * On the first load it clears firstloadflag, which ends loadlast's use of the cache. In
		 * both branches the grid scrolls to the top and, for the recent query, the new-comments
		 * button shows count2 and shakes when the count is above 0.
		 */
		protected void onPostExecute(String result) {
        		if(adapter.ImgThumbURLs!=null) {
					if(firstloadflag) { //first load
	        			mygrid.setVisibility(View.VISIBLE);
			            adapter.notifyDataSetChanged();
				        mygrid.smoothScrollToPosition(0);
				        firstloadflag = false;
						if(QUERY_TYPE == UtilityCode.QueryType.RECENT) {
							//new comments on first load
							newCommentTouch.setText(String.valueOf(newcommentscount));
							if(newcommentscount > 0) {
								newCommentTouch.startAnimation(animationShake);
							}
						}
					} else {
	        			mygrid.setVisibility(View.VISIBLE);
	                    adapter.notifyDataSetChanged();
						adapter.updateData(QUERY_TYPE);
						mygrid.smoothScrollToPosition(0);
						if(QUERY_TYPE == UtilityCode.QueryType.RECENT) {
							//new comments on refresh
							newCommentTouch.setText(String.valueOf(newcommentscount));
							if(newcommentscount > 0) {
								newCommentTouch.startAnimation(animationShake);
							}
						}
					}				
        		}

        		
        		//stop progress bar
  			if(showloading) {
    				showwaitspinner(false);
    		}
  			// Ends the pull animation and unlocks scrolling, also after a caught network error.
  			mPullRefreshGridView.onRefreshComplete();
  			mPullRefreshGridView.setlockScrollEnabled(false);
			postgettoggle.postDelayed(postgettogglerun, 500); //de bounce after long click on refresh
		}  
        
    }
	
	/**
	 * Append task. It fetches the next 40 rows from offset lastcount, adds them through
	 * adapter.AddImage, and clears flagloading at once in onPostExecute, without the 500 ms delay
	 * the full reload uses. The parse runs inside doInBackground itself.
	 */
	private class processGetMorePics extends AsyncTask<String, UtilityCode.ProcessingState, String>{ 
		
		protected void onPreExecute() {
			flagloading = true;
			mPullRefreshGridView.setlockScrollEnabled(true);
			pBar.startAnimation(" loading more...");
	  		}
		/**
		 * Sends the same kinds of request as getimages, except that the offset is lastcount and
		 * the recent result is not cached. After the response, lastcount grows by the returned
		 * count before the rows are added. Example: 40 loaded and 40 returned gives 80, the offset
		 * of the next call.
		 */
		private void getmoreimages (int fetchcount) {
		    	Context context = getApplicationContext();
		    	
		    	SharedPreferences sharedpref = PreferenceManager.getDefaultSharedPreferences(context);
		    	String username = sharedpref.getString("AUTHKEY", "unregistered");
		    	String password = sharedpref.getString("AUTHKEY", "unregistered");
		    	String url = "https://photoshare.example/api/";	
		    	
		        try {
		            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		    		switch (QUERY_TYPE) {
		    		case RECENT:
		    			nameValuePairs.add(new BasicNameValuePair("action","get_images_recent"));
						nameValuePairs.add(new BasicNameValuePair("lat",Double.toString(lat)));
						nameValuePairs.add(new BasicNameValuePair("lon",Double.toString(lon)));	   
						nameValuePairs.add(new BasicNameValuePair("offset",Integer.toString(lastcount)));
						nameValuePairs.add(new BasicNameValuePair("count",Integer.toString(fetchcount)));
		                jsonresult = UtilityCode.multiPostAuth("get_images_recent", url, username, password, nameValuePairs, getApplicationContext(), null);
		                break;
		    		case NEARBY:
		    			nameValuePairs.add(new BasicNameValuePair("action","get_images_nearby"));
						nameValuePairs.add(new BasicNameValuePair("lat",Double.toString(lat)));
						nameValuePairs.add(new BasicNameValuePair("lon",Double.toString(lon)));	   
						nameValuePairs.add(new BasicNameValuePair("distance","250"));
						nameValuePairs.add(new BasicNameValuePair("offset",Integer.toString(lastcount)));
						nameValuePairs.add(new BasicNameValuePair("count",Integer.toString(fetchcount)));
		                jsonresult = UtilityCode.multiPostAuth("get_images_recent", url, username, password, nameValuePairs, getApplicationContext(), null);
		                break;
		    		case MYIMAGES:
		    			nameValuePairs.add(new BasicNameValuePair("action","get_my_images_recent"));
						nameValuePairs.add(new BasicNameValuePair("lat",Double.toString(lat)));
						nameValuePairs.add(new BasicNameValuePair("lon",Double.toString(lon)));	   
						nameValuePairs.add(new BasicNameValuePair("offset",Integer.toString(lastcount)));
						nameValuePairs.add(new BasicNameValuePair("count",Integer.toString(fetchcount)));
		                jsonresult = UtilityCode.multiPostAuth("get_my_images_recent", url, username, password, nameValuePairs, getApplicationContext(), null);
		                break;
		    		case USERIMAGES:
		    			if(userkey != null) {
			    			nameValuePairs.add(new BasicNameValuePair("action","get_images_user_recent"));
							nameValuePairs.add(new BasicNameValuePair("lat",Double.toString(lat)));
							nameValuePairs.add(new BasicNameValuePair("lon",Double.toString(lon)));	   
							nameValuePairs.add(new BasicNameValuePair("user_key",userkey));	   
							nameValuePairs.add(new BasicNameValuePair("offset",Integer.toString(lastcount)));
							nameValuePairs.add(new BasicNameValuePair("count",Integer.toString(fetchcount)));				
		    			    jsonresult = UtilityCode.multiPostAuth("get_images_user_recent", url, username, password, nameValuePairs, getApplicationContext(), null);
		    			}
		                break;
		    		case TOPRATED:
						nameValuePairs.add(new BasicNameValuePair("action","get_images_toprated"));
						nameValuePairs.add(new BasicNameValuePair("lat",Double.toString(lat)));
						nameValuePairs.add(new BasicNameValuePair("lon",Double.toString(lon)));	   
						nameValuePairs.add(new BasicNameValuePair("offset",Integer.toString(lastcount)));
						nameValuePairs.add(new BasicNameValuePair("count",Integer.toString(fetchcount)));
		                jsonresult = UtilityCode.multiPostAuth("get_images_toprated", url, username, password, nameValuePairs, getApplicationContext(), null);
		                break;
		    		case MOSTDOWNLOADED:
		    			nameValuePairs.add(new BasicNameValuePair("action","get_images_most_downloaded"));
						nameValuePairs.add(new BasicNameValuePair("lat",Double.toString(lat)));
						nameValuePairs.add(new BasicNameValuePair("lon",Double.toString(lon)));	   
						nameValuePairs.add(new BasicNameValuePair("offset",Integer.toString(lastcount)));
						nameValuePairs.add(new BasicNameValuePair("count",Integer.toString(fetchcount)));
		                jsonresult = UtilityCode.multiPostAuth("get_images_most_downloaded", url, username, password, nameValuePairs, getApplicationContext(), null);
		                break;
		    		case MYFAVORITES:
		    			nameValuePairs.add(new BasicNameValuePair("action","get_my_images_favorite"));
						nameValuePairs.add(new BasicNameValuePair("lat",Double.toString(lat)));
						nameValuePairs.add(new BasicNameValuePair("lon",Double.toString(lon)));	   
						nameValuePairs.add(new BasicNameValuePair("offset",Integer.toString(lastcount)));
						nameValuePairs.add(new BasicNameValuePair("count",Integer.toString(fetchcount)));
		                jsonresult = UtilityCode.multiPostAuth("get_my_images_favorite", url, username, password, nameValuePairs, getApplicationContext(), null);			
		                break;
		    		case MYFAVORITEUSERS:
		    			if(userkey != null) {
			    			nameValuePairs.add(new BasicNameValuePair("action","get_images_user_recent"));
							nameValuePairs.add(new BasicNameValuePair("lat",Double.toString(lat)));
							nameValuePairs.add(new BasicNameValuePair("lon",Double.toString(lon)));	   
							nameValuePairs.add(new BasicNameValuePair("user_key",userkey));	   
							nameValuePairs.add(new BasicNameValuePair("offset",Integer.toString(lastcount)));
							nameValuePairs.add(new BasicNameValuePair("count",Integer.toString(fetchcount)));
							jsonresult = UtilityCode.multiPostAuth("get_images_user_recent", url, username, password, nameValuePairs, getApplicationContext(), null);
		    			}
		                break;
		    		case MYBLOCKEDUSERS:
		    			break;
		    		}
					// Parsing starts as soon as the switch ends, so a network exception above
					// skips it and leaves the adapter unchanged.
					JSONObject jsonpic = new JSONObject(jsonresult);
					int count = jsonpic.getInt("count");
					lastcount += count;
					int id;
					String imagetitle,thumb_url,image_url,imguser_key,imguser_alias,imguser_profile_url,imagebinary;
					float image_rating;
					int download_count;
					float image_distance;
					for(int i=0;i<count;i++) {
						//parse the Jason and save the images
						id = jsonpic.getJSONArray("result").getJSONObject(i).getInt("image_id");
						imagetitle = jsonpic.getJSONArray("result").getJSONObject(i).getString("where_are_you_text");
						thumb_url = jsonpic.getJSONArray("result").getJSONObject(i).getString("thumb_url");
						if(!jsonpic.getJSONArray("result").getJSONObject(i).isNull("imagebinary")){
							imagebinary = jsonpic.getJSONArray("result").getJSONObject(i).getString("imagebinary");
							if(imagebinary.length() > 0) {
								writeimagestoSD(imagebinary, thumb_url);
							}		
						}
						image_url =jsonpic.getJSONArray("result").getJSONObject(i).getString("img_url");
						imguser_key = jsonpic.getJSONArray("result").getJSONObject(i).getString("user_key");
						imguser_alias = jsonpic.getJSONArray("result").getJSONObject(i).getString("alias");
						imguser_profile_url = jsonpic.getJSONArray("result").getJSONObject(i).getString("profimgloc");
						image_rating = Float.valueOf(jsonpic.getJSONArray("result").getJSONObject(i).getString("rating"));
						download_count = jsonpic.getJSONArray("result").getJSONObject(i).getInt("download_count");
						int comment_count = Integer.valueOf(jsonpic.getJSONArray("result").getJSONObject(i).getString("comment_count"));
						String HMS_Old =jsonpic.getJSONArray("result").getJSONObject(i).getString("HMS_OLD");
						String DAYS_Old =jsonpic.getJSONArray("result").getJSONObject(i).getString("DAYS_OLD");
						String DateString = UtilityCode.getImageAgeFinalString(HMS_Old,DAYS_Old); //ImgAge = Image age human readable string
						// A distance that getString returns as the text null, as it does for a
						// JSON null, becomes 0.
						if("null".equals(jsonpic.getJSONArray("result").getJSONObject(i).getString("distance"))) {
							image_distance = 0;
						} else {
							image_distance = Float.valueOf(jsonpic.getJSONArray("result").getJSONObject(i).getString("distance"));
						}
						adapter.AddImage(id, thumb_url, image_url, imagetitle, imguser_key, imguser_alias, imguser_profile_url, image_rating, download_count, comment_count, DateString, image_distance); 
					}
		        } catch (MalformedURLException e) {
		            e.printStackTrace();
		            
		        } catch (IOException e) {
		            e.printStackTrace();
		        } catch (JSONException e) {
					e.printStackTrace();
				}
		        
		    }

		/**
		 * Returns reload once any rows are loaded, which tells onPostExecute to notify the
		 * adapter.
		 */
		protected String doInBackground(String... params) {
			getmoreimages(40);
			String result = null;
			if(lastcount>0) {
				result = "reload";
			}
			return result;	
		}
		protected void onPostExecute(String result) {
        		if (result=="reload") {
		            adapter.notifyDataSetChanged();
        		}
        		
        		// Dismisses the loading-more spinner, unlocks scrolling and clears flagloading,
        		// after any redraw.
        		pBar.dismiss();
      			mPullRefreshGridView.setlockScrollEnabled(false);
				flagloading = false;
		}  
    }

    /**
     * Routes by request code. CHANGE_SETTINGS reapplies the preferences; TAKE_PICTURE and
     * GET_PICTURE scale the chosen image into the three PNG names and open
     * ImageSubmitFilterActivity; SHOW_NEW_COMMENTS takes back the updated comment list.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	if(requestCode == CHANGE_SETTINGS) {
    		//update background changes and labels on / off
	    	if(resultCode == RESULT_OK){      
	    		updatebackground(); 
	    		// Settings may change the labels preference. updatebackground re-reads it, and the
	    		// adapter gets the new value; the cells shown are redrawn with it.
	    		adapter.labels_on = labels_on;
	    		adapter.notifyDataSetChanged();
	    	}
    	} else if (requestCode==TAKE_PICTURE) {  //POST A PICTURE FROM CAMERA
    		// Reads the EXIF orientation tag of the captured file. A value of 6 sets rotate so the
    		// scaled copies are turned. Any other value, a missing tag or a read failure leaves
    		// the image as it is.
    		String exifOrientation = "0";
			try {
				ExifInterface exif = new ExifInterface( FilePath + "/" + Filename1);				
				exifOrientation = exif.getAttribute( ExifInterface.TAG_ORIENTATION );
			} catch (IOException e) {
				e.printStackTrace();
			}
			boolean rotate = false;
			if ("6".equals(exifOrientation)){
				rotate = true;  //needs rotation
			}
	    	
	        // The copies are made in a chain. The thumbnail at size 100 must decode and save, or
	        // nothing else happens. The display copy at 200 and the full copy at 640 by 480 let
	        // the chain go on when they fail to decode, and stop it only when a decoded bitmap
	        // fails to save.
	        Bitmap thumbnail=null;
			try {
				thumbnail = UtilityCode.decodeFileCenterCrop( FilePath + "/" + Filename1, 100, rotate);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			if( thumbnail != null && UtilityCode.saveimagepng( FilePath + "/" + Filename2, thumbnail)) {
		        Bitmap displaysize =null;
				try {
					displaysize = UtilityCode.decodeFileCenterCrop( FilePath + "/" + Filename1, 200, rotate);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				 if(displaysize==null || (displaysize != null && UtilityCode.saveimagepng( FilePath + "/" + Filename3, displaysize))) {
					 Bitmap fullsize =null;
						try {
							fullsize = UtilityCode.decodeFile( FilePath + "/" + Filename1, 640, 480, rotate);
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						}
					 if(fullsize==null || (fullsize != null && UtilityCode.saveimagepng( FilePath + "/" + Filename4, fullsize))) {
						// The camera file is removed once the copies exist, so only the scaled
						// PNGs are kept.
						File file = new File( FilePath + "/" + Filename1);
						if(file.exists()) {
							file.delete();
						}							
	    	    		
	    				// Passes the small and large paths plus all three names; the display copy
	    				// is passed by name only.
	    				Intent intent = new Intent(ViewPicGridActivity.this, ImageSubmitFilterActivity.class); 
	    				intent.putExtra("ThumbImagePath",FilePath + "/" + Filename2);
	    				intent.putExtra("FullImagePath",FilePath + "/" + Filename4);
	    				intent.putExtra("Filename2",Filename2);
	    				intent.putExtra("Filename3",Filename3);
	    				intent.putExtra("Filename4",Filename4);
	    	    		
	    		    	Context context = getApplicationContext();
	    		    	SharedPreferences sharedpref = PreferenceManager.getDefaultSharedPreferences(context);
	    		    	// Reads the latest saved location so the picture is tagged with it, using
	    		    	// 0.00 when none is stored.
	    		    	lat = Double.valueOf(sharedpref.getString("LAT", "0.00"));
	    		    	lon = Double.valueOf(sharedpref.getString("LON", "0.00"));
	    				intent.putExtra("Lat", Double.toString(lat));
	    				intent.putExtra("Lon", Double.toString(lon));
	    				startActivity(intent);  // Brings up image filters
	    			} 
				 } 
			 } 	
	} else if(requestCode==GET_PICTURE) {   //POST A PICTURE FROM GALLERY
        // A cancelled picker can return no data, and then nothing is done.
        if (data == null) {
	            return;
	    }
            String currImageURIString = data.getDataString();	
            Uri currImageURI = null;
            if(currImageURIString != null) {
            	currImageURI = Uri.parse(currImageURIString);
            }
            
            if(currImageURI == null) {
            	Toast.makeText(this, "no image returned", 3000).show();
            } else {
            // A URI that maps to no MediaStore path is refused with a toast.
            String FileLocation = getRealPathFromURI(currImageURI);  //resolve the content uri to a local file path
            if(FileLocation == null) {
            	Toast.makeText(this, "only local files allowed", 3000).show();
            } else {
			// Same orientation check and scaling chain as the camera branch, reading from the
			// gallery file. The source file is left in place; only the camera branch deletes its
			// input.
			String exifOrientation = "0";
			try {
				ExifInterface exif = new ExifInterface(FileLocation);				
				exifOrientation = exif.getAttribute( ExifInterface.TAG_ORIENTATION );
			} catch (IOException e) {
				e.printStackTrace();
			}
			boolean rotate = false;
			if ("6".equals(exifOrientation)){
				rotate = true;  //needs rotation
			}
	    	
	        Bitmap thumbnail=null;
			try {
				thumbnail = UtilityCode.decodeFileCenterCrop(FileLocation, 100, rotate);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			if( thumbnail != null && UtilityCode.saveimagepng( FilePath + "/" + Filename2, thumbnail)) {
		        Bitmap displaysize =null;
				try {
					displaysize = UtilityCode.decodeFileCenterCrop( FileLocation, 200, rotate);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				 if(displaysize==null || (displaysize != null && UtilityCode.saveimagepng( FilePath + "/" + Filename3, displaysize))) {
					 Bitmap fullsize =null;
						try {
							fullsize = UtilityCode.decodeFile( FileLocation, 640, 480, rotate);
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						}
					 if(fullsize==null || (fullsize != null && UtilityCode.saveimagepng( FilePath + "/" + Filename4, fullsize))) {
	    				Intent intent = new Intent(ViewPicGridActivity.this, ImageSubmitFilterActivity.class); 
	    				intent.putExtra("ThumbImagePath",FilePath + "/" + Filename2);
	    				intent.putExtra("FullImagePath",FilePath + "/" + Filename4);
	    				intent.putExtra("Filename2",Filename2);
	    				intent.putExtra("Filename3",Filename3);
	    				intent.putExtra("Filename4",Filename4);
	    	    		
	    		    	Context context = getApplicationContext();
	    		    	SharedPreferences sharedpref = PreferenceManager.getDefaultSharedPreferences(context);
	    		    	lat = Double.valueOf(sharedpref.getString("LAT", "0.00"));
	    		    	lon = Double.valueOf(sharedpref.getString("LON", "0.00"));
	    				intent.putExtra("Lat", Double.toString(lat));
	    				intent.putExtra("Lon", Double.toString(lon));
	    				startActivity(intent);  // Brings up image filters
	    			} 
				 } 
			 } 	
		} 	
    	} 
    	} else if(requestCode == SHOW_NEW_COMMENTS) {  //returned from showing new comments on user images
            // Takes the comment list text back from the list activity and updates the button from
            // its count2.
            Bundle extras = data.getExtras();
            imagecommentsarray = null;
            imagecommentsarray = extras.getString("jsonreturndata");
            try {
				JSONObject jsonpic = new JSONObject(imagecommentsarray);
				newcommentscount = jsonpic.getInt("count2");
				newCommentTouch.setText(String.valueOf(newcommentscount));
				if(newcommentscount > 0) {
					newCommentTouch.startAnimation(animationShake);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
            
    	}
      } 	
    
	/**
	 * Opens the blocked users dialog on the service's JSON. Picking a user opens that user's grid,
	 * and cancelling does nothing.
	 */
	private void showviewblockeduserdialog(String jsonresult2) throws JSONException {
		//showing view blocked users dialog box
		final ViewBlockedUsersDialog viewblockedusersdialog = new ViewBlockedUsersDialog(this,this,
				jsonresult2,
				new OnCancelViewBlockedListListenerParent(),
				new OnSelectItemViewBlockedListListenerParent());
		viewblockedusersdialog.show();
	}
	
	/**
	 * Same as the blocked users dialog, for the favorite users list.
	 */
	private void showviewfavuserdialog(String jsonresult3) throws JSONException {
		//showing view favorite users dialog box
		final ViewFavUsersDialog viewfavusersdialog = new ViewFavUsersDialog(this,this,
				jsonresult3,
				new OnCancelViewFavListListenerParent(),
				new OnSelectItemViewFavListListenerParent());
		viewfavusersdialog.show();
	}

	/**
	 * Sets the title text from QUERY_TYPE. alias is used only by the user-based types: for
	 * MYFAVORITEUSERS and MYBLOCKEDUSERS a null alias shows empty brackets, while USERIMAGES joins
	 * it into the string directly, so a null there shows as the text null.
	 */
	private void updatequerytitle(String alias) {
		if (QUERY_TYPE == UtilityCode.QueryType.RECENT) {
			myQueryTitle.setText("Recent Images");
		} else if (QUERY_TYPE == UtilityCode.QueryType.NEARBY) {
			myQueryTitle.setText("Nearby Images");
		} else if (QUERY_TYPE == UtilityCode.QueryType.MYIMAGES) {
			myQueryTitle.setText("My Uploads");
		} else if (QUERY_TYPE == UtilityCode.QueryType.MYFAVORITES) {
			myQueryTitle.setText("My Favorites");
		} else if (QUERY_TYPE == UtilityCode.QueryType.TOPRATED) {
			myQueryTitle.setText("Top Rated Images");
		} else if (QUERY_TYPE == UtilityCode.QueryType.MOSTDOWNLOADED) {
			myQueryTitle.setText("Most Viewed");
		} else if (QUERY_TYPE == UtilityCode.QueryType.USERIMAGES) {
			myQueryTitle.setText("Images From (" + alias + ")");
		} else if (QUERY_TYPE == UtilityCode.QueryType.MYFAVORITEUSERS) {
			if(alias == null) {
				myQueryTitle.setText("Images From ()");
			} else {
				myQueryTitle.setText("Images From (" + alias + ")");
			}
		} else if (QUERY_TYPE == UtilityCode.QueryType.MYBLOCKEDUSERS) {
			if(alias == null) {
				myQueryTitle.setText("Images From ()");
			} else {
				myQueryTitle.setText("Images From (" + alias + ")");
			}
		} else if (QUERY_TYPE == UtilityCode.QueryType.HOTSPOTS) {
			myQueryTitle.setText("Images From (Hotstop)");
		}
	}	

	
	/**
	 * Applies three preferences. LOCKPORTRAIT pins the screen to portrait, IMAGELABELS sets
	 * labels_on (true when unset), and BACKGROUND picks the frame image. It is called from
	 * onCreate and again when settings return OK.
	 */
	private void updatebackground() {
    	mimageframe = (ImageView) findViewById(R.id.mimageframe);
    	
    	SharedPreferences sharedpref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
    	if(sharedpref.getBoolean("LOCKPORTRAIT", false)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    	} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    	}
    	
    	if(sharedpref.getBoolean("IMAGELABELS", true)) {
    		labels_on = true;
    	} else {
    		labels_on = false;
    	}

    	// Each branch reads the stored value again. When nothing is stored, the first branch's
    	// default matches and the blue background is shown. A stored value that matches none of
    	// the five leaves the frame image unchanged.
    	if(sharedpref.getString("BACKGROUND", "BACKBLUE").equals("BACKBLUE")) {
    		mimageframe.setImageResource(R.drawable.ulookibackground_blue);
    	} else if(sharedpref.getString("BACKGROUND", "BACKGREEN").equals("BACKGREEN")) {
    		mimageframe.setImageResource(R.drawable.ulookibackground_green_wood);
    	} else if(sharedpref.getString("BACKGROUND", "BACKRED").equals("BACKRED")) {
    		mimageframe.setImageResource(R.drawable.ulookibackground_leather);
    	} else if(sharedpref.getString("BACKGROUND", "BACKCHARCOAL").equals("BACKCHARCOAL")) {
    		mimageframe.setImageResource(R.drawable.ulookibackground_charcoal);
    	} else if(sharedpref.getString("BACKGROUND", "BACKBLACK").equals("BACKBLACK")) {
    		mimageframe.setImageResource(R.drawable.ulookibackground_black);
    	}
	}

    /**
     * Settings is opened for a result so that onActivityResult can reapply the background and
     * labels.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.settings:
                Intent newIntent5 = new Intent(this, SettingsActivity.class);
                startActivityForResult(newIntent5, CHANGE_SETTINGS);
                return true;	
            case R.id.myappinfo:
            	showinfodialog();
        	 	return true;
        	
            case R.id.close:
                finish();
            return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    
    private void showinfodialog() {
		final InfoDialog infodialog = new InfoDialog(this);
		infodialog.show();
	}

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.viewnavmenu, menu);
        return true;
    }
    
    /**
     * Unregisters each receiver that was registered, then stops the adapter's three image loaders,
     * clears their memory caches and empties the adapter lists. The null checks cover an onCreate
     * that sent the user to registration before any of these were created.
     */
    public void onDestroy(){
        if (receiver1 != null)
        {
            unregisterReceiver(receiver1);
        }
        if (receiver2 != null)
        {
            unregisterReceiver(receiver2);
        }
        if (receiver3 != null)
        {
            unregisterReceiver(receiver3);
        }
        if (receiver4 != null)
        {
            unregisterReceiver(receiver4);
        }
        if (receiver5 != null)
        {
            unregisterReceiver(receiver5);
        }
        if (receiver6 != null)
        {
            unregisterReceiver(receiver6);
        }
        if (receiver7 != null)
        {
            unregisterReceiver(receiver7);
        }
        if (adapter != null) {
	        adapter.imageLoader1.stopThread();
	        adapter.imageLoader1.clearMemCache();
	        adapter.imageLoader2.stopThread();
	        adapter.imageLoader2.clearMemCache();
	        adapter.imageLoaderP.stopThread();
	        adapter.imageLoaderP.clearMemCache();
	         adapter.clearArrays();
        }
        super.onDestroy();
    }
    
    /**
     * One class handles all seven broadcast actions. The actions that change the grid act only
     * when the current query shows the affected rows. Example: REMOVED_FAVORITE for image 57
     * removes that image only while My Favorites is shown; in any other view the grid is left
     * alone.
     */
    private class Receiver extends BroadcastReceiver 
    {
        @Override
        public void onReceive(Context context, Intent intent) 
        {
            String action = intent.getAction();
            String jsonresult2;
            String jsonresult3;
            int count;
            int image_id;
            if(action.equals("jalrabex.ulooki.GET_FAVORITE_USERS")) {
    			// Hides the spinner started from the filter menu, then reads count from the
    			// result. A count of 0, or a result that fails to parse, leads to a toast instead
    			// of the dialog.
    			showwaitspinner(false);
            	//showing view favorite users dialog box
				jsonresult3 = intent.getExtras().getString("result");
		    	count = 0;
				try {
					count = new JSONObject(jsonresult3).getInt("count");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
		    	if(count > 0) {
					try {
						showviewfavuserdialog(jsonresult3);
					} catch (JSONException e) {
						e.printStackTrace();
					}   
				} else {
					Toast.makeText(getApplicationContext(), "You have no Favorite Users", Toast.LENGTH_LONG).show();
				}
            } else if(action.equals("jalrabex.ulooki.POSTED_FAVORITE")) {
            } else if(action.equals("jalrabex.ulooki.REMOVED_FAVORITE")) {
            	if(QUERY_TYPE == UtilityCode.QueryType.MYFAVORITES) {
					mygrid.setVisibility(View.VISIBLE);
					image_id = intent.getExtras().getInt("image_id");
	        		adapter.removeitem(image_id);
	        		adapter.notifyDataSetChanged();
    				mygrid.setVisibility(View.VISIBLE);
            	}
            } else if(action.equals("jalrabex.ulooki.RELOAD_RESENT")) {
            	// Reloads only when the recent query is shown.
            	if(QUERY_TYPE == UtilityCode.QueryType.RECENT) {
					mygrid.setVisibility(View.VISIBLE);
			        GetImages(true);
            	}
            } else if(action.equals("jalrabex.ulooki.REMOVED_MYIMAGE")) {
            	if(QUERY_TYPE == UtilityCode.QueryType.MYIMAGES) {
	        		image_id = intent.getExtras().getInt("image_id");
	        		adapter.removeitem(image_id);
	        		adapter.notifyDataSetChanged();
    				mygrid.setVisibility(View.VISIBLE);
            	}
            } else if(action.equals("jalrabex.ulooki.POSTED_BLOCKED_USER")) {
				//reload screen
    			if(UtilityCode.isNetworkAvailable(getApplicationContext())==false) {
    				UtilityCode.shownoconnectmessage(getApplicationContext());
    			} else if(!flagloading) {
					mygrid.setVisibility(View.VISIBLE);
			        GetImages(true);
		    	}
            } else if(action.equals("jalrabex.ulooki.GET_BLOCKED_USERS")) {
    			// Mirrors the favorite users branch for the blocked users list.
    			showwaitspinner(false);
            	//showing view blocked users dialog box
				jsonresult2 = intent.getExtras().getString("result");
		    	count = 0;
				try {
					count = new JSONObject(jsonresult2).getInt("count");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
		    	if(count > 0) {
					try {
						showviewblockeduserdialog(jsonresult2);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(getApplicationContext(), "You have no Blocked Users", Toast.LENGTH_LONG).show();
				}
            }
            return;
        }
    }
	
	/**
	 * Hands the base64 text, with the thumbnail URL it came with, to UtilityCode along with the
	 * application context.
	 */
	private void writeimagestoSD(String imageBase64, String ImageURL) throws NumberFormatException, JSONException {
		UtilityCode.writeBase64ImageToSD(imageBase64, ImageURL, getApplicationContext());
	}

	/**
	 * Called by the adapter with its current count, which this listener does not use.
	 */
	private class OnLoadMoreListenerParent implements LazyAdapterGrid.OnLoadMore {
		@Override
		public void onloadmoreevent(int CurrentCount) {
			if(!flagloading) {
				//defer through mUpdateTimeTask so repeated triggers collapse into one load
				mHandler.removeCallbacks(mUpdateTimeTask);
				mHandler.postDelayed(mUpdateTimeTask, 100);
			}
		}
	}

	private class OnCancelViewBlockedListListenerParent implements ViewBlockedUsersDialog.OnCancelListener {
		@Override
		public void cancelevent() {
			//do nothing
		}	
    }

	/**
	 * Opens the selected user's grid with their key, alias and profile image address. The favorite
	 * users listener below does the same.
	 */
	private class OnSelectItemViewBlockedListListenerParent implements ViewBlockedUsersDialog.OnItemSelectListener {
		@Override
		public void itemselectevent(String userKeyBlocked, String userAlias, String userprofileurlBlocked) {
			String user_key = userKeyBlocked;
			String alias = userAlias;
			String profileimageurl = userprofileurlBlocked;
			Intent intent = new Intent(getApplicationContext(),
					ViewPicGridUserActivity.class);
			intent.putExtra("user_key", user_key);
			intent.putExtra("alias", alias);
			intent.putExtra("profileimageurl", profileimageurl);
			startActivity(intent); // Brings up viewer grid
		}	
    }
	
	private class OnCancelViewFavListListenerParent implements ViewFavUsersDialog.OnCancelListener {
		@Override
		public void cancelevent() {
			//do nothing
		}	
    }

	private class OnSelectItemViewFavListListenerParent implements ViewFavUsersDialog.OnItemSelectListener {
		@Override
		public void itemselectevent(String userKeyFav, String userAlias, String userProfileUrlFav) {
			String user_key = userKeyFav;
			String alias = userAlias;
			String profileimageurl = userProfileUrlFav;
			Intent intent = new Intent(getApplicationContext(),
					ViewPicGridUserActivity.class);
			intent.putExtra("user_key", user_key);
			intent.putExtra("alias", alias);
			intent.putExtra("profileimageurl", profileimageurl);
			startActivity(intent); // Brings up viewer grid
		}	
    }
	
	
	/**
	 * getimages writes this key for recent results, and loadlast reads it.
	 */
	public static final String LASTRECENT = "LASTRECENT"; //preference key for the cached recent images result

}
