/*
 * Lets the user edit app settings kept in the default SharedPreferences and choose a profile
 * photo. onCreate wires the views and listeners, sets the themed background, picks a cache
 * directory, then updateUIFromPreferences copies stored values into the controls and starts
 * processGetPic to show the profile image from the cache or the network. Picking a photo launches
 * a cropping picker that writes to FilePath/profilepic, and onActivityResult decodes that file and
 * sets flagprofilepic. Save writes the controls back to preferences, starts UpdateProfImageService
 * when a new photo was decoded, and returns RESULT_OK; the back button returns RESULT_CANCELED.
 */
package jalrabex.ulooki;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.net.MalformedURLException;

import jalrabex.ulooki.dialog.TermsofServiceDialog;
import jalrabex.ulooki.services.UpdateProfImageService;
import jalrabex.ulooki.utility.UtilityCode;

public class SettingsActivity extends Activity {

	/**
	 * Preference keys shared with other screens; ALIAS and AUTHKEY are also read below through
	 * equal string literals.
	 */
	public static final String ALIAS = "ALIAS";
	public static final String AUTHKEY = "AUTHKEY";
	/**
	 * Written into the URL field by updateUIFromPreferences in place of any stored value.
	 */
	public static final String POST_TO_URL = "https://service.example/api/";
	public static final String PROF_IMAGE_URL = "PROF_IMAGE_URL";
	public static final String LOCFINE = "LOCFINE";
	public static final String LOCCOURSE = "LOCCOURSE";
	/**
	 * BACKGROUND holds one of the five BACK* values below, written by savePreferences from
	 * whichever color radio button is checked.
	 */
	public static final String BACKGROUND = "BACKGROUND";
	public static final String BACKBLUE = "BACKBLUE";
	public static final String BACKGREEN = "BACKGREEN";
	public static final String BACKRED = "BACKRED";
	public static final String BACKCHARCOAL = "BACKCHARCOAL";
	public static final String BACKBLACK = "BACKBLACK";
	public static final String LOCKPORTRAIT = "LOCKPORTRAIT";
	/**
	 * Set only by setprofilepic once a picked photo decodes; on save it decides whether
	 * UpdateProfImageService is started.
	 */
	protected boolean flagprofilepic=false;
	public static final String REG_TYPE = "REG_TYPE";
	private SharedPreferences sharedpref;
	private ImageButton btnBack;
	private TextView txtUsername;
	private TextView txtPosturl;
	private TextView txtUserkey;
	private Button btnSave;
	private Button btnShowTermsSettings;
	private Button btnClearCache;
	private RadioButton rbLocFine;
	private RadioButton rbLocCourse;
	private RadioButton rbBlue;
	private RadioButton rbGreen;
	private RadioButton rbRed;
	private RadioButton rbCharcoal;
	private RadioButton rbBlack;
	private CheckBox gridlabelscheck;
	private CheckBox portraitcheck;
	private ImageView MyHeadShot;
	private Button btnMyPicGallery;
	private ImageView msettingsframe;
	/**
	 * Request code matched in onActivityResult for the gallery crop result.
	 */
	protected static final int PHOTO_PICKED = 0x0;
	/**
	 * Directory under external storage where the cropped photo is written as the file profilepic;
	 * assigned in onCreate.
	 */
	protected String FilePath;
	/**
	 * Where downloaded profile images are cached: the external ulooki/cache folder when storage is
	 * mounted, otherwise the app's own cache directory.
	 */
	private File cacheDir;
	protected ImageView iconimage;
	private String profileimageurl;
	/**
	 * Written by the background task and read in its onPostExecute on the UI thread.
	 */
	private SoftReference<Bitmap> bmpSoft;
	private Context context;
	public static final String IMAGELABELS = "IMAGELABELS";
	/**
	 * Crop request values: a 1:1 crop scaled to 100x100; return_data false makes the picker write
	 * to the EXTRA_OUTPUT file instead of putting the bitmap in the result Intent, and
	 * faceDetection is sent negated as noFaceDetection.
	 */
	protected static final int outputX = 100;
	protected static final int outputY = 100;
  	protected static final int aspectX = 1;
	protected static final int aspectY = 1;
	protected static final boolean scale = true;
	protected static final boolean return_data = false;
	protected static final boolean faceDetection = true;
	protected static final boolean circleCrop = true;
	public static final String EMAIL = "EMAIL";
	public static final String LAT = "LAT";
	public static final String LON = "LON";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);
		
		// The path ends in a slash; getFile creates this directory and the profilepic file inside
		// it.
		FilePath = Environment.getExternalStorageDirectory()+"/ulooki/images/";
		msettingsframe = (ImageView) findViewById(R.id.msettingsframe);
		// Must follow the msettingsframe lookup because updatebackground draws into that view; it
		// may also lock the screen to portrait.
		updatebackground();
		/*
		 * wire button to image icon on settings screen
		 */ 
		iconimage = (ImageView)findViewById(R.id.iconimage);
		iconimage.setOnTouchListener(new OnTouchListener(){
    		@Override
    		public boolean onTouch(View v, MotionEvent event){
    			// Closes without setResult, so the caller sees RESULT_CANCELED; it fires on the
    			// first touch event of the gesture.
    			finish();
    			return false;
    		}
    	});

		MyHeadShot = (ImageView)findViewById(R.id.MyHeadShot);
		btnMyPicGallery = (Button)findViewById(R.id.btnMyPicGallery);
		btnMyPicGallery.setOnClickListener(new OnClickListener() {
		    public void onClick(View v) {
		    	// View-only mode is checked before connectivity, so its message takes priority.
		    	if (UtilityCode.isviewonly(getApplicationContext())) {
					UtilityCode.showviewonlymessage(getApplicationContext());
		    	} else {
	        	if (!UtilityCode.isNetworkAvailable(getApplicationContext())){
	        		UtilityCode.shownoconnectmessage(getApplicationContext());
	        	} else {
	        		getpicfromgallery();
		    	}
		    	}
		      }
		});
		
		portraitcheck  = (CheckBox)findViewById(R.id.portraitcheck);
		gridlabelscheck = (CheckBox)findViewById(R.id.gridlabelscheck);
		
		btnClearCache = (Button)findViewById(R.id.ClearCacheSettingsButton);
		btnClearCache.setOnClickListener( new OnClickListener(){
				@Override
				public void onClick(View v) {
					   File cacheDir;
					   // Picks the cache directory by the same rule as onCreate and deletes only
					   // the files directly inside it; File.delete does not remove a non-empty
					   // subdirectory, so nested contents remain.
					   if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
						     cacheDir =new File(Environment.getExternalStorageDirectory(),"/ulooki/cache/");
						   } else {
					           cacheDir = getApplicationContext().getCacheDir();
					   }
					   // Creating the directory first means listFiles reads an existing, possibly
					   // empty, directory.
					   if(!cacheDir.exists()) {
					           cacheDir.mkdirs();
					   }
					   File[] files = cacheDir.listFiles();
					   for(File f:files){
						      f.delete();
					   }     			
		    		   }
    		}
        );
		btnShowTermsSettings = (Button)findViewById(R.id.btnShowTermsSettings);
		btnShowTermsSettings.setOnClickListener(new OnClickListener() {
		    public void onClick(View v) {
		      showtermsdialog();
		      }
		});
		
		btnSave = (Button)findViewById(R.id.SaveSettingsButton);
		btnSave.setOnClickListener( new OnClickListener(){
				@Override
				public void onClick(View v) { 
					// txtPosturl and txtUserkey are assigned later in onCreate, but clicks can
					// only arrive after onCreate returns, by which point updateUIFromPreferences
					// has filled them.
					if ((txtPosturl.getText().length() > 0) && (txtUserkey.getText().length() > 0)) {
	    			    // Uploads only when onActivityResult decoded a new photo; the service
	    			    // receives the directory and the file name profilepic as separate extras.
	    			    if(flagprofilepic==true) {
    			    		Intent myService = new Intent(getApplicationContext(), UpdateProfImageService.class);
        			    	myService.putExtra("action", "post_prof_image_update");
        			    	myService.putExtra("uploadprofthumb","profilepic");
    			    	    myService.putExtra("FilePath",FilePath);
				    	    startService(myService);
				    	}
					    // Preferences are committed before finish, so the caller can read the new
					    // values when it gets RESULT_OK.
					    savePreferences();
				    	Intent in = new Intent();
				    	setResult(RESULT_OK,in);
				    	finish();
					} else {
    					CharSequence text = "Please fill in all fields";
    					int duration = Toast.LENGTH_SHORT;
    					Toast toast = Toast.makeText(getApplicationContext(), text, duration);
				        toast.show();
					} 
		    		}
    		}
        );
		
		/*
		 * wire buttons
		 */ 
		btnBack = (ImageButton)findViewById(R.id.btnBack);
		btnBack.setOnClickListener( new OnClickListener(){
				@Override
				public void onClick(View v) { 
				     Intent in = new Intent();
				     setResult(RESULT_CANCELED,in);
				     finish();
				     }
        });
		
		/*
		 * wire text fields to resources
		 */
		txtUsername = (TextView)findViewById(R.id.text_username);
		txtPosturl = (TextView)findViewById(R.id.text_post_to_url);
		txtUserkey = (TextView)findViewById(R.id.text_userkey);
		rbLocFine = (RadioButton)findViewById(R.id.radioLocFine);
		rbLocCourse = (RadioButton)findViewById(R.id.radioLocCourse);
		rbBlue = (RadioButton)findViewById(R.id.radioBlue);
		rbGreen = (RadioButton)findViewById(R.id.radioGreen);
		rbRed = (RadioButton)findViewById(R.id.radioRed);
		rbCharcoal = (RadioButton)findViewById(R.id.radioCharcoal);
		rbBlack = (RadioButton)findViewById(R.id.radioBlack);
		
		// Radio clicks preview the background immediately; nothing is stored until Save.
		rbRed.setOnClickListener(new OnClickListener() 
        { 
            public void onClick(View v) 
            {
            	msettingsframe.setImageResource(R.drawable.ulookibackground_leather);
            } 
        });
        rbGreen.setOnClickListener(new OnClickListener() 
        { 
            public void onClick(View v) 
            { 
            	msettingsframe.setImageResource(R.drawable.ulookibackground_green_wood);
            } 
        });
        rbBlue.setOnClickListener(new OnClickListener() 
        { 
            public void onClick(View v) 
            { 
            	msettingsframe.setImageResource(R.drawable.ulookibackground_blue);
            } 
        });
        rbCharcoal.setOnClickListener(new OnClickListener() 
        { 
            public void onClick(View v) 
            { 
            	msettingsframe.setImageResource(R.drawable.ulookibackground_charcoal);
            } 
        });
        rbBlack.setOnClickListener(new OnClickListener() 
        { 
            public void onClick(View v) 
            { 
            	msettingsframe.setImageResource(R.drawable.ulookibackground_black);
            } 
        });
		
		/*
		 * get shared preferences
		 */
		Context context = getApplicationContext();
		// The same preference store that updatebackground and savePreferences use.
		sharedpref = PreferenceManager.getDefaultSharedPreferences(context);
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
		      cacheDir =new File(android.os.Environment.getExternalStorageDirectory(),"/ulooki/cache/");
		    } else {
		      cacheDir=context.getCacheDir();
		    }
		    if(!cacheDir.exists())
		      cacheDir.mkdirs();
		
		// Runs last because it needs the text fields, radio buttons and cacheDir assigned above.
		updateUIFromPreferences();
	}
	

	private void showtermsdialog() {
		String eula = getResources().getString(R.string.eula);
		TermsofServiceDialog termsdialog = new TermsofServiceDialog(this, eula);
		termsdialog.show();
	}

   /**
    * Returns FilePath/filename after creating the directory and an empty file if absent
    * (createNewFile leaves an existing file untouched). It returns null when the SD card is not
    * mounted, and an IOException only shows a toast and still returns the File.
    */
   private File getFile(String filename,String FilePath){
		File file = null; 
    	if (UtilityCode.isSDCARDMounted()){
    		File imagesdir = new File(FilePath);
        	imagesdir.mkdirs();
	    	file=new File(FilePath,filename);
	    	try {
				file.createNewFile();
			} catch (IOException e) {
				Toast.makeText(getApplicationContext(), R.string.fileIOIssue, Toast.LENGTH_LONG).show();
			}
    	}
		return file;
	}

/**
 * Target Uri for the cropper; onActivityResult reads the same FilePath/profilepic path back.
 */
private Uri getProfUri(){
    return Uri.fromFile(getFile("profilepic",FilePath));
}

	/**
	 * Launches a content picker with crop extras so the chosen image is cropped and written to
	 * getProfUri, with the result arriving in onActivityResult under PHOTO_PICKED. Without a
	 * mounted SD card, or with no activity to handle the Intent, it only shows a toast.
	 */
	private void getpicfromgallery() {
		try {
		    if (UtilityCode.isSDCARDMounted()) {
		    	//Creating an Intent of Crop Action here
		    	final Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
				//Setting the image type here
				intent.setType("image/*");
				//Will crop the photo
				intent.putExtra("crop", "true");
	    		intent.putExtra("aspectX", aspectX);
		        intent.putExtra("aspectY", aspectY);
		        intent.putExtra("outputX", outputX);
		        intent.putExtra("outputY", outputY);
			     intent.putExtra("scale", scale);                                
			     intent.putExtra("return-data", return_data);
			     intent.putExtra(MediaStore.EXTRA_OUTPUT, getProfUri());
			     intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
			     intent.putExtra("noFaceDetection", !faceDetection);                                    
			     intent.putExtra("circleCrop", circleCrop);                             
			     startActivityForResult(intent, PHOTO_PICKED);
		    } else {
		    	Toast.makeText(getApplicationContext(), R.string.sd_card_required, Toast.LENGTH_LONG).show();
		    }
		}
		catch (ActivityNotFoundException e) {
		    Toast.makeText(getApplicationContext(), R.string.photoPickerNotFoundText, Toast.LENGTH_LONG).show();
		}
	}
	
	
	/**
	 * Applies the portrait lock and sets the frame image from BACKGROUND. Each test passes its own
	 * value as the default, so a missing key matches the first test (blue). A stored BACKRED fails
	 * the blue and green tests and matches red. An unknown stored value leaves the frame
	 * unchanged.
	 */
	private void updatebackground() {
    	SharedPreferences sharedpref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
    	boolean lockportrait = sharedpref.getBoolean(LOCKPORTRAIT, false);
    	if(lockportrait)
  			setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    	if (  (sharedpref.getString(BACKGROUND,BACKBLUE)).equals(BACKBLUE)) {
    		msettingsframe.setImageResource(R.drawable.ulookibackground_blue);
    	} else if(  (sharedpref.getString(BACKGROUND,BACKGREEN)).equals(BACKGREEN)) {
    		msettingsframe.setImageResource(R.drawable.ulookibackground_green_wood);
    	} else if(  (sharedpref.getString(BACKGROUND,BACKRED)).equals(BACKRED)) {
    		msettingsframe.setImageResource(R.drawable.ulookibackground_leather);
    	} else if(  (sharedpref.getString(BACKGROUND,BACKCHARCOAL)).equals(BACKCHARCOAL)) {
    		msettingsframe.setImageResource(R.drawable.ulookibackground_charcoal);
    	} else if(  (sharedpref.getString(BACKGROUND,BACKBLACK)).equals(BACKBLACK)) {
    		msettingsframe.setImageResource(R.drawable.ulookibackground_black);
    	}
	}
	
	/**
	 * Copies every control into preferences in one commit; BACKGROUND keeps its old value if no
	 * color radio button is checked.
	 */
	private void savePreferences() {
		// Get  Editor
		SharedPreferences.Editor editor = sharedpref.edit();
		// Put fetched contents into editor
		editor.putBoolean(LOCFINE, rbLocFine.isChecked());
		editor.putBoolean(LOCCOURSE, rbLocCourse.isChecked());
		if(rbBlue.isChecked()) {
			editor.putString(BACKGROUND, BACKBLUE);
		} else if(rbGreen.isChecked()) {
			editor.putString(BACKGROUND, BACKGREEN);
		} else if(rbRed.isChecked()) {
			editor.putString(BACKGROUND, BACKRED);
		} else if(rbCharcoal.isChecked()) {
			editor.putString(BACKGROUND, BACKCHARCOAL);
		} else if(rbBlack.isChecked()) {
			editor.putString(BACKGROUND, BACKBLACK);
		}
		editor.putBoolean(LOCKPORTRAIT, portraitcheck.isChecked());
		editor.putBoolean(IMAGELABELS, gridlabelscheck.isChecked());
		// Commit the editor!
		editor.commit();
	}
	 
	/**
	 * Fills the controls from preferences with defaults of coarse location on, fine off, labels on
	 * and portrait off. Unlike updatebackground, an unknown BACKGROUND falls back to blue here. It
	 * ends by starting the profile image load.
	 */
	private void updateUIFromPreferences() {
		// Set the URL in TextView
		txtUsername.setText(sharedpref.getString("ALIAS", ""));
		txtPosturl.setText(POST_TO_URL);
		txtUserkey.setText(sharedpref.getString("AUTHKEY", "unregistered"));
		profileimageurl = sharedpref.getString(PROF_IMAGE_URL, "");
		rbLocCourse.setChecked(sharedpref.getBoolean(LOCCOURSE, true));
		rbLocFine.setChecked(sharedpref.getBoolean(LOCFINE, false));
		if(  (sharedpref.getString(BACKGROUND,BACKBLUE)).equals(BACKBLUE)) {
			rbBlue.setChecked(true);
		} else if(  (sharedpref.getString(BACKGROUND,BACKGREEN)).equals(BACKGREEN)) {
			rbGreen.setChecked(true);
		} else if(  (sharedpref.getString(BACKGROUND,BACKRED)).equals(BACKRED)) {
			rbRed.setChecked(true);
		} else if(  (sharedpref.getString(BACKGROUND,BACKCHARCOAL)).equals(BACKCHARCOAL)) {
			rbCharcoal.setChecked(true);
		} else if(  (sharedpref.getString(BACKGROUND,BACKBLACK)).equals(BACKBLACK)) {
			rbBlack.setChecked(true);
		} else {
			rbBlue.setChecked(true);
		}
		portraitcheck.setChecked(sharedpref.getBoolean(LOCKPORTRAIT, false));
		gridlabelscheck.setChecked(sharedpref.getBoolean(IMAGELABELS, true));
		new processGetPic().execute("");
	}
	
	/**
	 * Decodes the cropped file and shows it; flagprofilepic is set only when decoding yields a
	 * bitmap, so an empty or undecodable file does not trigger the upload on save.
	 */
	private void setprofilepic(File f){
		Bitmap result = null;
	        try {
			FileInputStream in = new FileInputStream(f);
			result = BitmapFactory.decodeStream(in);
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
			if(result!=null) {
				MyHeadShot.setImageBitmap(result);
				flagprofilepic=true;
			}
		
	}
	
	/**
	 * Loads the profile image off the UI thread in doInBackground and displays it in
	 * onPostExecute; the shared bmpSoft field carries the bitmap between the two.
	 */
	private class processGetPic extends AsyncTask<String, UtilityCode.ProcessingState, String> {
	    private processGetPic() {
	    	
	    } 
	    
	    @Override
	    protected void onPreExecute() {
	    	
	    }	
	    
	    protected String doInBackground(String... params) {
	        getpicfromcloud();
	        return null;
	    }
	    
	    @Override
	    protected void onPostExecute(String result) {
	    	// Runs on the UI thread; a null bitmap clears the image view.
	    	MyHeadShot.setImageBitmap(bmpSoft.get());
	    }
	    
		// load the profile picture from the cache, or download and cache it
		private void getpicfromcloud() {
	    	Bitmap bmp = null;
	        File f;
			try {
				context = getApplicationContext();
			    // The cache file name is the md5 of the profile URL, so the same URL always maps
			    // to the same file in cacheDir.
			    String filename=UtilityCode.md5(profileimageurl);
			    f=new File(cacheDir, filename);
			    if(f!=null) {
			    	// decodeFile returns null for a missing or unreadable file, which leads to the
			    	// download below.
			    	bmp = BitmapFactory.decodeFile(f.getPath());
			    	bmpSoft = new SoftReference<Bitmap>(bmp);
				        if(bmpSoft.get()==null) {
				        	SharedPreferences sharedpref = PreferenceManager.getDefaultSharedPreferences(context);
				        	String username = sharedpref.getString("AUTHKEY", "unregistered");
				        	String password = sharedpref.getString("AUTHKEY", "unregistered");
					        // Fetches over the network with the stored AUTHKEY value; only a
					        // non-null result is saved as JPEG under the cache name for the next
					        // visit.
					        bmp=UtilityCode.GetImageAuth(profileimageurl,username,password,context);
					        bmpSoft = new SoftReference<Bitmap>(bmp);
					       if(bmpSoft.get() != null ) {
					    	   UtilityCode.saveimagejpeg(f.toString(), bmp);
					       }
				        }
			    }
			
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
			} 
		}
	}
  
	@Override
      protected void onActivityResult (int requestCode, int resultCode,
              Intent data)
      {
	  super.onActivityResult(requestCode, resultCode, data);
	  // Only PHOTO_PICKED is handled; other request codes do nothing here.
	  switch (requestCode)
          {
             case PHOTO_PICKED:
            		// A cancelled pick leaves the current picture and flagprofilepic unchanged.
            		if (resultCode == Activity.RESULT_OK)
                    {
                         if (data == null)
                         {
                              Toast t = Toast.makeText(this, R.string.no_photo_picked, Toast.LENGTH_SHORT);
                              t.show();
                              break;
                         }
                         else
                         {         	 
                        	 Bundle extras = data.getExtras();
                        	 // Because return-data is false, the picture is read from the
                        	 // EXTRA_OUTPUT file; the extras only gate the load.
                        	 if(extras!= null) {
             			    File f = getFile("profilepic",this.FilePath);
                             // get the returned data
             			    setprofilepic(f);
                        	 }
                     
                         }

                    }
            		break;

          }
		   } 
}
