/*
 * Shows one picture at a time from a JSON result set passed in the launching intent, and lets the
 * user swipe through the set and rate, comment on, favorite, report, share or save the shown
 * picture. onCreate decodes the JSON into parallel arrays indexed by current_index, wires the
 * views and registers broadcast receivers, then GetImage starts a processGetPic task that loads
 * the picture and its poster's profile image from a file cache or the network and fills the
 * labels. Swipes move current_index with wraparound and start a new load. IsLoading is set for the
 * life of each task and blocks most actions while a load runs. Rating, comment, favorite and flag
 * actions go to services, whose result broadcasts update the arrays and the display through
 * Receiver.
 */
package jalrabex.ulooki;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.net.MalformedURLException;

import org.json.JSONException;
import org.json.JSONObject;

import jalrabex.ulooki.dialog.PostAbuseDialog;
import jalrabex.ulooki.dialog.PostCommentDialog;
import jalrabex.ulooki.dialog.RatingDialog;
import jalrabex.ulooki.dialog.SaveToSDDialog;
import jalrabex.ulooki.dialog.ViewCommentDialog;
import jalrabex.ulooki.services.CommentService;
import jalrabex.ulooki.services.FavoriteImageService;
import jalrabex.ulooki.services.RatingService;
import jalrabex.ulooki.services.ReportAbuseService;
import jalrabex.ulooki.utility.UtilityCode;

public class ViewSinglePicActivity extends Activity 
{
	protected TextView imageTitle;
	protected TextView userTitle;
	protected TextView imageAge;
	protected RatingBar ratingbar;
	protected Button commentDisplay;
	protected ImageButton btnPostComment;
	protected ImageButton btnPostFavorite;
	protected ImageButton btnback;
	protected ImageButton btnAddRating;
	protected ImageButton btnShareImage;
	protected ImageView profileImage;
	protected ImageView cloudImage;
	protected ProgressBar waitProgress;
	/**
	 * True from a load task's onPreExecute to the end of its onPostExecute; the action handlers
	 * and the swipe listener skip their work while it is set.
	 */
	protected Boolean IsLoading;
	/**
	 * Parallel arrays filled by decodeJsonData, one slot per picture in the result set; the slot
	 * at current_index always describes the picture on screen.
	 */
	private String[] mimageurls;
	private String[] mimageids;
	private String[] mtitles;
	private String[] mimageage;
	private String[] muserkey;
	private String[] museralias;
	private String[] muserprofileurl;
	private String jsonresult;
    private Float[] mratings;
    private Integer[] mcommentcount;
    private ImageView mpicframe;
    /**
     * Position of the shown picture, from 0 to max_index; swipes wrap it around at both ends.
     */
    private int current_index;
    /**
     * The JSON count minus one, so a set of 3 pictures gives 2.
     */
    private int max_index;
    /**
     * Folder of cached images, each file named by the md5 of its URL; chosen in onCreate before
     * the first load reads it.
     */
    private File cacheDir;
    public final static String GET_FROM_URL = "GET_FROM_URL";
    private Context context;
    /**
     * Four instances of the same Receiver class, one per broadcast action, kept so onDestroy can
     * unregister each one.
     */
    private Receiver receiver1;
    private Receiver receiver2;
    private Receiver receiver4;
    private Receiver receiver5;
    /**
     * Set by onFling to "left" or "right" and read by onPostExecute to pick the slide animation;
     * the "middle" value of the first load matches neither, so that load has no animation.
     */
    private String swipedirection;
    /**
     * Number of reloads already started for the current picture after failed loads; reset to 0
     * whenever a new picture is requested.
     */
    private int trycount=0;
    protected Animation animationSlideLeft;
    protected Animation animationSlideRight;
    /**
     * Taken from the intent extra; enables the long-press save, the save menu entry and the choice
     * of the menu that contains it.
     */
    private Boolean allowsavetosd;
    /**
     * Written in doInBackground and read in onPostExecute. Each is null before any load, and stays
     * null when a network fetch throws after the field was cleared.
     */
    SoftReference<Bitmap> bmpCloudSoft;
    SoftReference<Bitmap> bmpProfileSoft;
	
	
    @Override
	protected void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);

        setContentView(R.layout.viewcloudsinglepic);
        
        updatebackground();
        
        context=getApplicationContext();
        
        // hold parent info and pass through 
        Bundle extras = getIntent().getExtras(); 
        // The intent must carry the JSON set under "JasonSet"; "Index" picks the first picture
        // shown and defaults to 0.
        jsonresult=extras.getString("JasonSet");
        current_index=extras.getInt("Index",0);
        allowsavetosd=extras.getBoolean("allowsavetosd",false);
        // The arrays must be filled before any listener or the first load reads them at
        // current_index.
        decodeJsonData();
        
        // broadcast receivers for rating, comment, flag and favorite updates
        receiver1 = new Receiver();
        receiver2 = new Receiver();
        receiver4 = new Receiver();
        receiver5 = new Receiver();
		IntentFilter filter1 = new IntentFilter("jalrabex.ulooki.UPDATE_RATING");
		// Each receiver is registered with the app's broadcast permission, so only senders that
		// hold it reach these filters.
		registerReceiver(receiver1, filter1, UtilityCode.BROADCAST_PERMISSION, null);
		IntentFilter filter2 = new IntentFilter("jalrabex.ulooki.POSTED_COMMENT");
		registerReceiver(receiver2, filter2, UtilityCode.BROADCAST_PERMISSION, null);
		IntentFilter filter4 = new IntentFilter("jalrabex.ulooki.POSTED_FLAG");
		registerReceiver(receiver4, filter4, UtilityCode.BROADCAST_PERMISSION, null);
		IntentFilter filter5 = new IntentFilter("jalrabex.ulooki.POSTED_FAVORITE");
		registerReceiver(receiver5, filter5, UtilityCode.BROADCAST_PERMISSION, null);
        
        // flag to know if currently busy performing action
        IsLoading = false;
        
        // setup image view and long click listeners
        cloudImage = (ImageView) findViewById(R.id.ImageView02);
        cloudImage.setOnLongClickListener(new View.OnLongClickListener() 
        {
        	public boolean onLongClick(View v) 
        	{
        		// The save dialog opens only when no load runs and saving is allowed; both
        		// branches return false, leaving the long press unconsumed.
        		if (IsLoading ||  !allowsavetosd) 
        		{
    				return false;
        		}
        		else
        		{
        			showsavetodSDialog();
            		return false;
        		}
        	}
        });
        
        // setup profile view for displaying where user has uploaded pictures
        profileImage = (ImageView) findViewById(R.id.profileimage);
        profileImage.setOnTouchListener(new View.OnTouchListener() 
        {
        	public boolean onTouch(View v, MotionEvent event) 
        	{
        		// open activity to view selected photographer's pictures
			    Intent intent = new Intent(getApplicationContext(),ViewPicGridUserActivity.class);
	        	// The poster's key, alias and profile URL are taken at current_index when touched,
	        	// so they belong to the picture shown at that moment.
	        	intent.putExtra("user_key",muserkey[current_index]);
	        	intent.putExtra("alias",museralias[current_index]);
	        	intent.putExtra("profileimageurl",muserprofileurl[current_index]);
			    startActivity(intent);
        		return false;
        	}
        });
        
        // setup image labels (title, photographer alias, image age)
        imageTitle = (TextView) findViewById(R.id.ImageTitle);
        userTitle = (TextView) findViewById(R.id.UserTitle);
        imageAge = (TextView) findViewById(R.id.ImageAge);
        
        // pressing the image comment button opens the comments of the image
        btnPostComment = (ImageButton) findViewById(R.id.btnPostComment);
        btnPostComment.setOnClickListener(new View.OnClickListener() 
        {

        	public void onClick(View v) 
        	{
        		// if there is no network connection then notify them and do not execute action
	    		if (!UtilityCode.isNetworkAvailable(getApplicationContext())) 
				{
					UtilityCode.shownoconnectmessage(getApplicationContext());
					return;
				}				
        		
	    		if (!IsLoading) 
	    		{
	    			// open activity to view the comments of the image
	    			Intent showcomments = new Intent(getApplicationContext(),ViewSinglePicCommentActivity.class);
	    			// The comment screen gets the id, URL, title and poster fields of the picture
	    			// currently shown.
	    			showcomments.putExtra("image_id",mimageids[current_index]);
	    			showcomments.putExtra("image_url",mimageurls[current_index]);
	    			showcomments.putExtra("muser_titles",mtitles[current_index]);
	    			showcomments.putExtra("muser_key",muserkey[current_index]);
	    			showcomments.putExtra("muser_alias",museralias[current_index]);
	    			showcomments.putExtra("muser_profileurl",muserprofileurl[current_index]);
	    			startActivity(showcomments);
	    		}
	    	}
	    });     
        
        // pressing the add rating button performs same action as pressing on rating bar directly
        btnAddRating = (ImageButton) findViewById(R.id.btnAddRating);
        btnAddRating.setOnClickListener(new View.OnClickListener() 
        {
        	public void onClick(View v) 
        	{
        		// The view-only check comes before the network check, so a view-only user sees
        		// that message even when offline.
        		if (UtilityCode.isviewonly(getApplicationContext())) 
    			{
        			UtilityCode.showviewonlymessage(getApplicationContext());
        			return;
    			}
        		
    			if (!UtilityCode.isNetworkAvailable(getApplicationContext())) 
				{
					UtilityCode.shownoconnectmessage(getApplicationContext());
					return;
				}				
        		
    			if (!IsLoading) 
    			{
    				showratingdialog();
    			}
    		}
    	});     
        
        // pressing the favorite button asks to post photo to users favorites
        btnPostFavorite = (ImageButton) findViewById(R.id.btnPostFavorite);
        btnPostFavorite.setOnClickListener(new View.OnClickListener() 
        {
	    	public void onClick(View v) 
	    	{
	    		// if there is no network connection then notify them and do not execute action
	    		if (!UtilityCode.isNetworkAvailable(getApplicationContext())) 
				{
					UtilityCode.shownoconnectmessage(getApplicationContext());
					return;
				}				
	    		
	    		if (!IsLoading) 
	    		{
					showfavoritedialog();	
	    		}
	    	}
	    });        
        
        // pressing the share image button shares the watermarked image
        btnShareImage = (ImageButton) findViewById(R.id.btnShareImage);
        btnShareImage.setOnClickListener(new View.OnClickListener() 
        {
        	public void onClick(View v) 
        	{
        		// if they are view only then notify them and do not execute action
    			if (UtilityCode.isviewonly(getApplicationContext())) 
    			{
        			UtilityCode.showviewonlymessage(getApplicationContext());
        			return;
    			}
    			
    			// if there is no network connection then notify them and do not execute action
	    		if (!UtilityCode.isNetworkAvailable(getApplicationContext())) 
				{
					UtilityCode.shownoconnectmessage(getApplicationContext());
					return;
				}	
	    		
	    		if (!IsLoading) 
	    		{
	    			try 
	    			{
	    				// export current image as image with watermark for export
	    				String filename = UtilityCode.md5(mimageurls[current_index]);
		    			Bitmap watermark=BitmapFactory.decodeResource(getResources(), R.drawable.ulooki_watermark);
		    			Bitmap tempBmp=UtilityCode.getrawImage(cacheDir + "/" + filename);
		    			
		    			// Sharing happens only when both the cached image and the watermark
		    			// decode; otherwise the press does nothing visible.
		    			if (tempBmp!=null & watermark!=null)
		    			{
		    				Bitmap Bm = UtilityCode.createWatermarkedBitmap(tempBmp, watermark);
		    				
		    				// Each share writes the watermarked copy over one fixed file in the
		    				// app's file area, and that file's Uri is then handed to the chooser.
		    				FileOutputStream Os = getApplicationContext().openFileOutput("ulooki_share.jpeg", Context.MODE_WORLD_READABLE);
		    			
	    					Bm.compress(Bitmap.CompressFormat.JPEG, 100, Os);
		    			
	    					Os.close();
	    			
	    					// The three bitmaps are recycled once the JPEG is written, since none
	    					// of them is shown on screen.
	    					watermark.recycle();
	    					tempBmp.recycle();
	    					Bm.recycle();
	    			
	    					File F = getApplicationContext().getFileStreamPath("ulooki_share.jpeg");
	    					Uri U = Uri.fromFile(F);
	    			
	    					Intent i = new Intent(android.content.Intent.ACTION_SEND);
	    					i.setType("image/jpeg");
	    					i.putExtra(Intent.EXTRA_STREAM, U);
	    					Intent ichoose = Intent.createChooser(i, "Send Image To:");
	    					startActivity(ichoose);
	    					
		    			}
	    			} 
	    			catch (FileNotFoundException e) 
	    			{
						e.printStackTrace();
					} 
	    			catch (IOException e) 
	    			{
						e.printStackTrace();
					}
	    		}
        	}
        });        
        
        // comment display is touched which calls the comment view activity
        commentDisplay = (Button) findViewById(R.id.CommentTouch);
        // Does the same as the comment button: opens the comment screen for the shown picture when
        // online and not loading.
        commentDisplay.setOnClickListener(new Button.OnClickListener() 
	    		{
	    			public void onClick(View v) 
	    			{
	    				// if there is no network connection then notify them and do not execute action
	    	    		if (!UtilityCode.isNetworkAvailable(getApplicationContext())) 
	    				{
	    					UtilityCode.shownoconnectmessage(getApplicationContext());
	    					return;
	    				}				
	    	    		
	    	    		if (!IsLoading) 
	    	    		{
		    				// open activity to view the comments of the image
			    			Intent showcomments = new Intent(getApplicationContext(),ViewSinglePicCommentActivity.class);
			    			showcomments.putExtra("image_id",mimageids[current_index]);
			    			showcomments.putExtra("image_url",mimageurls[current_index]);
			    			showcomments.putExtra("muser_titles",mtitles[current_index]);
			    			showcomments.putExtra("muser_key",muserkey[current_index]);
			    			showcomments.putExtra("muser_alias",museralias[current_index]);
			    			showcomments.putExtra("muser_profileurl",muserprofileurl[current_index]);
			    			startActivity(showcomments);
	    	    		}
					}
		   		});

        waitProgress = (ProgressBar) findViewById(R.id.waitprogress);

        // button that exits the activity
        btnback = (ImageButton) findViewById(R.id.btnBack);
       	// Closing the activity leads to onDestroy, which unregisters the receivers.
       	btnback.setOnClickListener(new ImageButton.OnClickListener() 
       		{
       			public void onClick(View v) 
       			{
					finish();
				}
       		});
        
        // action listener to allow user to post a rating
        ratingbar = (RatingBar) findViewById(R.id.ratingbar);
        ratingbar.setOnTouchListener(new View.OnTouchListener() 
        {
			public boolean onTouch(View v, MotionEvent event) 
			{
				// Only the first event of a touch asks for the dialog. Every event is consumed, so
				// one tap opens one dialog and the bar keeps the rating it shows.
				if (event.getAction() != MotionEvent.ACTION_DOWN)
				{
					return true;
				}
				if (UtilityCode.isviewonly(getApplicationContext())) 
    			{
        			UtilityCode.showviewonlymessage(getApplicationContext());
    			}
				else if (!UtilityCode.isNetworkAvailable(getApplicationContext())) 
    			{
        			UtilityCode.shownoconnectmessage(getApplicationContext());
    			}
        		else if (!IsLoading) 
        		{
	        		showratingdialog();
        		}
				return true;
			}
        });
        
        // action listener on the cloud image 
        gestureDetector = new GestureDetector(new MyGestureDetector());
        gestureListener = new View.OnTouchListener() 
        {
            public boolean onTouch(View v, MotionEvent event) 
            {
            	// The network check runs for every touch event on the picture, before the gesture
            	// detector sees it.
            	if (!UtilityCode.isNetworkAvailable(getApplicationContext())) 
    			{
        			UtilityCode.shownoconnectmessage(getApplicationContext());
        			return false;
        		}
        		else if (!IsLoading) 
        		{
        			// Any exception thrown from the detector is swallowed, and the event is then
        			// reported as unconsumed.
        			try 
        			{
        				if (gestureDetector.onTouchEvent(event)) 
        				{
        					return true;
        				}
        			}
        			catch (Exception e)
        			{
        			}
        		}

        		return false;
            }
        };
        cloudImage.setOnTouchListener(gestureListener);
        
        // click listener on the cloud image 
        cloudImage.setOnClickListener(new View.OnClickListener() 
        {

	    	public void onClick(View v)
	    	{
	    	}
	    });        

	    
        // External storage is used when mounted, otherwise the app's own cache folder. This must
        // run before GetImage, since the load task and the share and save handlers read cacheDir.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
	        cacheDir=new File(Environment.getExternalStorageDirectory(),"/ulooki/cache/");
		}
		else
		{
			cacheDir=context.getCacheDir();
		}
		
		if(!cacheDir.exists())
		{
			cacheDir.mkdirs();
		}	        
       
        animationSlideLeft = AnimationUtils.loadAnimation(this,R.anim.slide_left);
        animationSlideRight = AnimationUtils.loadAnimation(this,R.anim.slide_right);
        
		// The first load starts with no slide animation and a fresh retry count.
		swipedirection="middle";
        trycount=0;
        GetImage();
	}

    /**
     * Hides with GONE rather than INVISIBLE, so the spinner takes no layout space while idle.
     */
    public void showwaitspinner(boolean show)
    {
  	
		if (show)
		{
			waitProgress.setVisibility(View.VISIBLE);	
		}
		else
		{
			waitProgress.setVisibility(View.GONE);
		}
    }
    
    @Override
    public void onDestroy() 
    {        
    	// All four receivers are registered in onCreate; the null checks skip any that was never
    	// created.
    	if (receiver1 != null)
    	{
    		unregisterReceiver(receiver1);
    	}
    	if (receiver2 != null)
    	{
    		unregisterReceiver(receiver2);
    	}
    	if (receiver4 != null)
    	{
    		unregisterReceiver(receiver4);
    	}
    	if (receiver5 != null)
    	{
    		unregisterReceiver(receiver5);
    	}
        super.onDestroy();      
    }
    
    /**
     * Starts a load only when a network is available; otherwise it shows the message and leaves
     * IsLoading and the spinner as they are. The single empty-string argument is not read by the
     * task.
     */
    private void GetImage()
    {
		if (!UtilityCode.isNetworkAvailable(getApplicationContext())) 
		{
			UtilityCode.shownoconnectmessage(getApplicationContext());
		}						
		else
		{
			new processGetPic().execute(new String[] {""});
		}
	}
    
    private void showfavoritedialog()
    {
		// The platform "no" label sits on the positive button and "yes" on the negative one. Only
		// the button labelled yes starts FavoriteImageService for the shown picture, and that
		// service's POSTED_FAVORITE broadcast later shows the confirmation toast.
		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle("Add to Favorites");
		alert.setMessage("Do you really want to add to favorites?");
		
		alert.setIcon(R.drawable.addfavsmall2);
		alert.setPositiveButton(android.R.string.no, null);
		alert.setNegativeButton(android.R.string.yes, new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int whichButton) 
			{
				Intent myService = new Intent(getApplicationContext(),FavoriteImageService.class);
				myService.putExtra("action", "post_favorite_image");
				myService.putExtra("image_id", mimageids[current_index]);	        
				startService(myService);
			}
        });
		alert.show();
    }

	private void showviewcommentdialog(String jsoncomments) throws JSONException
	{
    	// Builds the comment viewer from a JSON string; a JSONException raised while building it
    	// is passed on to the caller.
    	ViewCommentDialog viewcommentImageDialog=new ViewCommentDialog(this,this,jsoncomments,new OnCancelViewCommentListenerParent());
    	viewcommentImageDialog.show();
	}

    
    private void showcommentdialog()
    {
    	// The post listener reads current_index when the user confirms rather than when the dialog
    	// opens, so the comment goes to the picture shown at that moment.
    	PostCommentDialog commentImageDialog=new PostCommentDialog(this,new OnCancelCommentListenerParent(),new OnPostCommentListenerParent());
    	commentImageDialog.show();
	}

    
    private void showsavetodSDialog()
    {
    	// Confirming this dialog runs OnSaveToSDListenerParent with the file name the user
    	// entered.
    	SaveToSDDialog savetosdDialog=new SaveToSDDialog(this,new OnCancelSaveToSDListenerParent(),new OnSaveToSDListenerParent());
    	savetosdDialog.show();
	}

	private void showabusedialog()
    {
		// The typed reason is sent by OnPostAbuseListenerParent, and the POSTED_FLAG broadcast
		// shows the returned reason as a toast.
		PostAbuseDialog postAbuseDialog=new PostAbuseDialog(this,new OnCancelAbuseListenerParent(),new OnPostAbuseListenerParent());
		postAbuseDialog.show();
	}

    private void showratingdialog()
    {
    	// Opened from the rating bar and the add-rating button; confirming sends the chosen value
    	// through OnPostRatingListenerParent.
    	RatingDialog ratingImageDialog=new RatingDialog(this,new OnCancelRatingListenerParent(),new OnPostRatingListenerParent());
    	ratingImageDialog.show();
	}
    
    /**
     * Reads the portrait lock and background preferences. When BACKGROUND is unset, the first
     * check's default selects blue, so the later checks only run with a stored value and their
     * defaults are never used. A stored value that matches none leaves mpicframe as the layout set
     * it.
     */
    private void updatebackground()
    {
    	mpicframe = (ImageView) findViewById(R.id.mpicframe);
		SharedPreferences sharedpref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// handle portrait lock property
		if (sharedpref.getBoolean("LOCKPORTRAIT", false) == true) 
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    	
    	if (sharedpref.getString("BACKGROUND", "BACKBLUE").equals("BACKBLUE"))
		{
    		mpicframe.setImageResource(R.drawable.ulookibackground_blue);	
		}
    	else
    	if (sharedpref.getString("BACKGROUND", "BACKGREEN").equals("BACKGREEN"))
		{
    		mpicframe.setImageResource(R.drawable.ulookibackground_green_wood);	
		}
    	else
    	if (sharedpref.getString("BACKGROUND", "BACKRED").equals("BACKRED"))
		{
    		mpicframe.setImageResource(R.drawable.ulookibackground_leather);	
		}
    	else
    	if (sharedpref.getString("BACKGROUND", "BACKCHARCOAL").equals("BACKCHARCOAL"))
		{
    		mpicframe.setImageResource(R.drawable.ulookibackground_charcoal);	
		}
    	else
    	if (sharedpref.getString("BACKGROUND", "BACKBLACK").equals("BACKBLACK"))
		{
    		mpicframe.setImageResource(R.drawable.ulookibackground_black);	
		}
    }
    
	@Override
    public boolean onCreateOptionsMenu(Menu menu) 
    {
        MenuInflater inflater = getMenuInflater();
        
        // The menu that holds the save entry is used only when saving is allowed.
        if (allowsavetosd)
        {
        	inflater.inflate(R.menu.imagenavusermenu, menu);
        }
        else
        {
        	inflater.inflate(R.menu.imagenavmenu, menu);
        }
        return true;
    }
	
	 /* Handles item selections */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) 
    {
        switch (item.getItemId()) 
        {
        case R.id.close:
			finish();
			break;
		case R.id.abuse:
    		showabusedialog();
			break;
		// When saving is blocked, the case still breaks to return true, so the selection counts as
		// handled.
		case R.id.savetosd:
			if (IsLoading || !allowsavetosd) 
    		{
				break;
    		}
			else
			{
				showsavetodSDialog();
    			break;
			}
        default:
            return super.onOptionsItemSelected(item);
        }
        return true;
    }
    
	/**
	 * Expects an object with a "count" and a "result" array holding at least count entries, each
	 * with the fields read below. count sizes every array, so a count of 3 fills indices 0 to 2
	 * and sets max_index to 2. A JSONException stops the loop and is only printed, leaving the
	 * slots it did not reach null.
	 */
	private void decodeJsonData()
	{
		try 
		{
			JSONObject jsonpic = new JSONObject(jsonresult);

			int count =jsonpic.getInt("count");
			
			max_index=count-1;

			mimageids = new String[count];
			mtitles = new String[count];
			muserkey = new String[count];
			museralias = new String[count];
			muserprofileurl = new String[count];
			mimageurls = new String[count];
			mratings = new Float[count];
			mimageage=new String[count];
			mcommentcount = new Integer[count];

			for (int i = 0; i < count; i++)
			{
				String imageid=jsonpic.getJSONArray("result").getJSONObject(i).getString("image_id");
				mimageids[i]=imageid;
				String imagetitle=jsonpic.getJSONArray("result").getJSONObject(i).getString("where_are_you_text");
				mtitles[i]=imagetitle;
				String imageuserkey=jsonpic.getJSONArray("result").getJSONObject(i).getString("user_key");
				muserkey[i]=imageuserkey;
				String imageuseralias=jsonpic.getJSONArray("result").getJSONObject(i).getString("alias");
				museralias[i]=imageuseralias;
				String imageuserprofileimage=jsonpic.getJSONArray("result").getJSONObject(i).getString("profimgloc");
				muserprofileurl[i]=imageuserprofileimage;
				String url=jsonpic.getJSONArray("result").getJSONObject(i).getString("img_url");
				mimageurls[i]=url;
				// The rating arrives as a string and is parsed to a Float, while comment_count is
				// read as a JSON int.
				Float rating=Float.valueOf(jsonpic.getJSONArray("result").getJSONObject(i).getString("rating"));
				mratings[i]=rating;
				int commentcount=Integer.valueOf(jsonpic.getJSONArray("result").getJSONObject(i).getInt("comment_count"));
				mcommentcount[i]=commentcount;
				String img_age=jsonpic.getJSONArray("result").getJSONObject(i).getString("HMS_OLD");
				mimageage[i]=img_age;
			}

		}
		catch (JSONException e)
		{
			e.printStackTrace();
		} // try
	}
	
	
	private class OnPostCommentListenerParent implements
		PostCommentDialog.OnPostCommentListener 
		{
	
	/**
	 * Sends the typed comment for the picture shown at posting time to CommentService; the
	 * POSTED_COMMENT broadcast later brings back the new count.
	 */
	public void postcommentevent(String MyComment) 
	{
		Intent myService = new Intent(getApplicationContext(),CommentService.class);
		myService.putExtra("action", "post_comment");
		myService.putExtra("image_id", mimageids[current_index]);
		myService.putExtra("comment",MyComment);	        
		startService(myService);
	}
	}

	private class OnPostRatingListenerParent implements
		RatingDialog.OnPostRatingListener 
		{

	/**
	 * The rating is sent as a string, and the UPDATE_RATING broadcast later carries back the new
	 * average for this image id.
	 */
	public void postratingevent(float MyRating) 
	{
		Intent myService = new Intent(getApplicationContext(),RatingService.class);
		myService.putExtra("image_id", mimageids[current_index]);
		myService.putExtra("rating",Float.toString(MyRating));	        
		startService(myService);
	}
	}

	private class OnPostAbuseListenerParent implements
		PostAbuseDialog.OnPostAbuseListener 
		{

	/**
	 * Sends the typed reason with the shown picture's id to ReportAbuseService under the
	 * "post_flag" action.
	 */
	public void postabuseevent(String MyAbuseComment) 
	{
		Intent myService = new Intent(getApplicationContext(),ReportAbuseService.class);
		myService.putExtra("action", "post_flag");
		myService.putExtra("image_id", mimageids[current_index]);
		myService.putExtra("flag_reason",MyAbuseComment);	        
		startService(myService);
	}

	}

	private class OnSaveToSDListenerParent implements
		SaveToSDDialog.OnSaveToSDListener 
		{
	/**
	 * Saves the cached copy of the shown picture as a PNG in an export folder on external storage,
	 * so a name of "beach" gives /ulooki/export/beach.png under the storage root. The folder is
	 * created on first use, and the toast shows the path relative to the storage root.
	 */
	public void savetosdevent(String MyFileName) 
	{
		String pngname = MyFileName + ".png";
		String filename="/ulooki/export/" + pngname;

		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) 
		{
			File exportDir = new File(Environment.getExternalStorageDirectory(), "/ulooki/export/");
			if (!exportDir.exists()) 
			{
				exportDir.mkdirs();
			}

			String filenamebmp = UtilityCode.md5(mimageurls[current_index]);
			File f = new File(cacheDir, filenamebmp);
			if (f!=null)
			{
				// Full-size decode: no subsampling, no density scaling and 32-bit ARGB color, so
				// the export keeps the cached image's pixels.
				BitmapFactory.Options o2 = new BitmapFactory.Options();
				o2.inJustDecodeBounds = false;
				o2.inDither = false;
				o2.inScaled = false;
				o2.inSampleSize = 1;
				o2.inPreferredConfig = Bitmap.Config.ARGB_8888;
				UtilityCode.saveimagepng(exportDir.toString() + "/" + pngname,BitmapFactory.decodeFile(f.getPath(), o2));
				// The saved path is passed to saveMediaEntry after the PNG is written.
				UtilityCode.saveMediaEntry(getApplicationContext(),exportDir.toString() + "/" + pngname);
				Toast.makeText(getApplicationContext(),"Images Saved to SD Folder" + filename, Toast.LENGTH_LONG).show();
			}
		} 
		else 
		{
			// With no mounted external storage nothing is written, and only this message is shown.
			Toast.makeText(getApplicationContext(),"SD Card Not Accessible", Toast.LENGTH_LONG).show();
		}

	}
	}
	
	
	/**
	 * Runs one load for the picture at current_index: onPreExecute marks the screen busy,
	 * doInBackground fills the two soft-reference fields, and onPostExecute shows the results,
	 * retries, or falls back to error images before clearing IsLoading.
	 */
	private class processGetPic extends AsyncTask<String, UtilityCode.ProcessingState, String>
	{
		@Override
		protected void onPreExecute() 
		{
	        // shows progress bar while we process in background
			showwaitspinner(true);
			IsLoading=true;
		}

		/**
		 * Tries the cache file first, since decodeFile gives null when the file is absent or
		 * unreadable, and only then fetches the URL with the credentials stored in preferences.
		 * Exceptions are printed and leave the field as it stood, which is null when the fetch
		 * threw after the reference was cleared.
		 */
		private void getpicfromcloud()
		{
			try 
			{
				context=getApplicationContext();
				
				String filename = UtilityCode.md5(mimageurls[current_index]);
				File f = new File(cacheDir, filename);
				if (f!=null)
				{
					BitmapFactory.Options o2 = new BitmapFactory.Options();
					o2.inJustDecodeBounds = false;
					o2.inDither = false;
					o2.inScaled = false;
					o2.inSampleSize = 1;
					o2.inPreferredConfig = Bitmap.Config.ARGB_8888;
					
					bmpCloudSoft=null;
					bmpCloudSoft = new SoftReference<Bitmap>(BitmapFactory.decodeFile(f.getPath(),o2));

					if (bmpCloudSoft.get() == null)
					{
				    	SharedPreferences sharedpref = PreferenceManager.getDefaultSharedPreferences(context);
				   		String username = sharedpref.getString("AUTHKEY", "unregistered");
				   		String password = sharedpref.getString("AUTHKEY", "unregistered");
					
				   		bmpCloudSoft=null;
				   		bmpCloudSoft=new SoftReference<Bitmap>(UtilityCode.GetImageAuth(mimageurls[current_index],username,password,context));
					}
				}
			}
			catch (MalformedURLException e) 
			{
				e.printStackTrace();
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
			}
			catch (NullPointerException e)
			{
				e.printStackTrace();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}			    
		}
		
		/**
		 * Uses the same cache-then-network path for the poster's profile image, decoded with
		 * default options.
		 */
		private void getprofilefromcloud()
		{
			try 
			{
				context=getApplicationContext();
				
				String filename = UtilityCode.md5(muserprofileurl[current_index]);
				File f = new File(cacheDir, filename);
				if (f!=null)
				{
					bmpProfileSoft=null;
					bmpProfileSoft = new SoftReference<Bitmap>(BitmapFactory.decodeFile(f.getPath()));
					if (bmpProfileSoft.get()==null)
					{
						SharedPreferences sharedpref = PreferenceManager.getDefaultSharedPreferences(context);
						String username = sharedpref.getString("AUTHKEY", "unregistered");
						String password = sharedpref.getString("AUTHKEY", "unregistered");
						bmpProfileSoft=null;
						bmpProfileSoft=new SoftReference<Bitmap>(UtilityCode.GetImageAuth(muserprofileurl[current_index],username,password,context));
					}
				}
			}
			catch (MalformedURLException e) 
			{
				e.printStackTrace();
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
			}
			catch (NullPointerException e)
			{
				e.printStackTrace();
			}
		}

		@Override
		protected String doInBackground(String... params) 
		{
			// load picture and profile image from the cache first,
			// downloading them from the cloud when missing
			getpicfromcloud();
			getprofilefromcloud();
			return null;
		}

		@Override
		protected void onPostExecute(String result)
		{
			// Both references exist unless a fetch threw; a reference can still wrap null, which
			// is handled below.
			if (bmpCloudSoft!=null && bmpProfileSoft!=null)
			{
				if (bmpCloudSoft.get()==null)
				{
					// The spinner is hidden and IsLoading cleared first because the new task's
					// onPreExecute shows and sets them again; with no network no task starts and
					// the screen is left free.
					showwaitspinner(false);
					if (trycount<3)
					{
						IsLoading=false;
						GetImage();
						// trycount rises after execute returns, but the new task's onPostExecute
						// runs later on this same thread, so it already sees the raised value.
						trycount=trycount+1;
						return;
					}
				}
					
				try
				{
					// This point is reached with a picture, or with none once the retries have run
					// out; both cases animate in the swipe direction.
					if (bmpCloudSoft.get()!=null)
					{
						cloudImage.setImageBitmap(bmpCloudSoft.get());
						
						if (swipedirection.equals("left"))
						{
							cloudImage.startAnimation(animationSlideLeft);
						}
						else
						if (swipedirection.equals("right"))
						{
							cloudImage.startAnimation(animationSlideRight);
						}
					}	
					else
					{
						cloudImage.setImageResource(R.drawable.imageerror);
						
						if (swipedirection.equals("left"))
						{
							cloudImage.startAnimation(animationSlideLeft);
						}
						else
						if (swipedirection.equals("right"))
						{
							cloudImage.startAnimation(animationSlideRight);
						}
					}
					
					if (bmpProfileSoft.get()!=null)
					{
						profileImage.setImageBitmap(bmpProfileSoft.get());
					}
					else
					{
						profileImage.setImageResource(R.drawable.profilehead);
					}
					
					// Labels come from the same index as the image, so they always match the
					// picture just shown.
					if (!mtitles[current_index].equals("")) 
					{
						imageTitle.setText(mtitles[current_index]);
					} 
					else 
					{
						imageTitle.setText("");
					}
					
					if (!museralias[current_index].equals("")) 
					{
						userTitle.setText(museralias[current_index]);
					} 
					else 
					{
						userTitle.setText("");
					}
					
					// The null checks cover slots that decodeJsonData left unfilled.
					if (mratings[current_index]!=null)
					{
						ratingbar.setRating(mratings[current_index]);
					}
					
					if (mcommentcount[current_index]!=null)
					{
						String CommentDisplay = String.valueOf(mcommentcount[current_index]);
						commentDisplay.setText(CommentDisplay);
					}
					
					if (mimageage[current_index]!=null)
					{
						imageAge.setText(mimageage[current_index]);
					}

					showwaitspinner(false);
				}
				catch(Exception e)
				{
					Log.w("ulooki", e.toString());
				}				
			}
			else
			{
				// we had an error try and load default image
				showwaitspinner(false);
				Log.w("ulooki", "null bmpCloudSoft or bmpProfileSoft");				
				profileImage.setImageResource(R.drawable.profilehead);
				cloudImage.setImageResource(R.drawable.imageerror);
			}
			
			// Cleared on every path except a retry, which hands the flag over to the new task.
			IsLoading=false;
		}		
	}
	
	
	// Need the following listener to know when dialog was canceled and cleanup
	private class OnCancelAbuseListenerParent implements
			PostAbuseDialog.OnCancelListener 
	{
		public void cancelevent() 
		{
			// nothing to do on cancel
		}
	}

	private class OnCancelSaveToSDListenerParent implements
			SaveToSDDialog.OnCancelListener 
	{
		public void cancelevent() 
		{
			// nothing to do on cancel
		}
	}

	private class OnCancelCommentListenerParent implements
			PostCommentDialog.OnCancelListener 
	{
		public void cancelevent() 
		{
			// nothing to do on cancel
		}
	}

	private class OnCancelViewCommentListenerParent implements
			ViewCommentDialog.OnCancelListener 
	{
		public void cancelevent() 
		{
			// nothing to do on cancel
		}
	}
	
	private class OnCancelRatingListenerParent implements
			RatingDialog.OnCancelListener 
	{
		public void cancelevent() 
		{
			// nothing to do on cancel
		}
	}


	/**
	 * One class serves all four filters and branches on the action, so each registered instance
	 * reacts only to its own action. Image ids must be numeric strings, because Integer.valueOf
	 * parses them to compare with the broadcast's int id.
	 */
	private class Receiver extends BroadcastReceiver 
    {
        @Override
     	public void onReceive(Context context, Intent intent) 
        {
    	    String action = intent.getAction();
       	    if (action.equals("jalrabex.ulooki.POSTED_COMMENT"))
       	    { 
       	    	// update our array and display of comment count after posting
       	    	int image_id=intent.getExtras().getInt("image_id");
       	    	int comment_count = intent.getExtras().getInt("comment_count");
       	    	
       	    	// When the update is for another picture in the set, only that picture's array
       	    	// slot changes, at the first matching id, and the stored value shows when it is
       	    	// loaded again. No match leaves everything unchanged.
       	    	if (Integer.valueOf(mimageids[current_index])!=image_id)
       	     	{
       	    		// interupt of focus is different picture then displayed
       	    		for (int i = 0; i < mcommentcount.length; i++)
       	    		{
       	    			if (Integer.valueOf(mimageids[i])==image_id)
       	    			{
       	    				mcommentcount[i]=comment_count;		
       	    				break;
       	    			}
       	    		}
       	    		return;
       	     	}
       	    	
       	    	mcommentcount[current_index]=comment_count;
       	    	String CommentDisplay = String.valueOf(mcommentcount[current_index]);
				commentDisplay.setText(CommentDisplay);
       	    }
       	    else
       	    if (action.equals("jalrabex.ulooki.UPDATE_RATING"))
       	    {
       	    	// update our array and display of rating after posting
       	    	int image_id=intent.getExtras().getInt("image_id");
	    		// The average arrives as a string and is parsed to a float before it is stored and
	    		// shown.
	    		float avg_rating = Float.valueOf(intent.getExtras().getString("avg_rating"));
       	    	
       	    	if (Integer.valueOf(mimageids[current_index])!=image_id)
       	     	{
       	    		// interrupt of focus is different picture then displayed
       	    		for (int i = 0; i < mimageids.length; i++)
       	    		{
       	    			if (Integer.valueOf(mimageids[i])==image_id)
       	    			{
       	    				mratings[i]=avg_rating;		
       	    				break;
       	    			}
       	    		}
       	    		return;
       	     	}
       	    	
       	    	mratings[current_index]=avg_rating;
       	    	ratingbar.setRating(avg_rating);
       	    }
       	    else
       	    if (action.equals("jalrabex.ulooki.POSTED_FLAG"))
       	    {
       	    	// show the result of the abuse report
	    		String flag_reason = intent.getExtras().getString("flag_reason");
				// The toast shows whatever reason text the service sent back.
				Toast.makeText(getApplicationContext(),flag_reason, Toast.LENGTH_LONG).show();
       	    }
          	else
        	if (action.equals("jalrabex.ulooki.POSTED_FAVORITE"))
        	{
        		Toast.makeText(getApplicationContext(),"Posted to Your Favorite's List", Toast.LENGTH_LONG).show();
        	}
    	}
    }
	
	  /**
	   * Created in onCreate; the detector feeds flings on the picture to MyGestureDetector.
	   */
	  private GestureDetector gestureDetector;
	  private View.OnTouchListener gestureListener;
	  /**
	   * A fling must move at least 120 px sideways, drift no more than 250 px vertically, and
	   * exceed 200 px/s horizontally.
	   */
	  private static final int SWIPE_MIN_DISTANCE = 120;
	  private static final int SWIPE_MAX_OFF_PATH = 250;
	  private static final int SWIPE_THRESHOLD_VELOCITY = 200;


	  /**
	   * Moves current_index on a horizontal fling and starts a load for the new picture.
	   */
	  class MyGestureDetector extends GestureDetector.SimpleOnGestureListener 
	  {
	    @Override
	    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) 
	    {
	      try 
	      {
	        // A fling that drifts too far vertically is ignored whichever way it goes sideways.
	        if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH) 
	        {
	        	return false;
	        }

	        // A fling from x 400 to x 250 moves 150 px left, which is over 120, so with enough
	        // speed it advances. With 5 pictures, max_index is 4, and advancing from 4 wraps to 0.
	        if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) 
	        {
	        	swipedirection = "left";
	        	
	        	if (current_index<max_index)
	        	{
	        		current_index=current_index+1;
	        	}
	        	else
	        	{
	        		current_index=0;
	        	}
	        	
	        	// Each new picture gets its own three retries.
	        	trycount=0;
		        GetImage();
	        }
	        else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) 
	        {
	        	swipedirection = "right";

	        	if (current_index>0)
	        	{
	        		current_index=current_index-1;
	        	}
	        	else
	        	{
	        		current_index=max_index;
	        	}
	        	
	        	trycount=0;
	        	GetImage();
	        }
	      } 
	      catch (Exception e) 
	      {
	        // nothing
	      }
	      // Always returns false, leaving the fling unconsumed.
	      return false;
	    }
	  }
}
