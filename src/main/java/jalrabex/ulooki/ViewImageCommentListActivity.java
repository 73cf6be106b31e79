/*
 * Shows a list of images with new comments, built by LazyAdapterImageList from the JSON passed in
 * as result2. Tapping a row opens ViewSinglePicCommentActivity for that image and then drops the
 * row from the adapter. Leaving through the icon or the back key hands the adapter's JSON back as
 * jsonreturndata with RESULT_OK. onDestroy stops the adapter's image loader thread and clears its
 * memory cache.
 */
package jalrabex.ulooki;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

import org.json.JSONException;

import jalrabex.ulooki.utility.LazyAdapterImageList;
import jalrabex.ulooki.utility.UtilityCode;
import jalrabex.ulooki.views.MyProgressView;

/*
 * Show a list of lazy loaded images for comments of multiple images
 */
public class ViewImageCommentListActivity extends Activity {
	/**
	 * JSON received under result2; it is returned unchanged if the adapter cannot parse it.
	 */
	protected String imagecommentsarray;
	protected TextView noNewCommentLabel;
	protected ImageView iconimage;
	protected ListView imageList;
	protected ImageView mcommentpicframe;
	private LazyAdapterImageList adapter;
	private Context context;
	private File cacheDir;
	protected MyProgressView pBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.viewimagecommentlist);
		// get passed parameters
		Bundle extras = this.getIntent().getExtras();
		context = getApplicationContext();

		// JSON text from the caller. If parsing fails, adapter stays null, and the screen hands the
		// text back unchanged and closes with a message.
		imagecommentsarray = extras.getString("result2");
		try {
			adapter = new LazyAdapterImageList(this, imagecommentsarray);
		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(context, "An Error Occured! Try Again", Toast.LENGTH_LONG).show();
			setResult(RESULT_OK, new Intent().putExtra("jsonreturndata", imagecommentsarray));
			finish();
			return;
		}
		
		pBar = (MyProgressView)findViewById(R.id.progressSpinner4);

		// Needs setContentView done first; it also applies the portrait lock and background theme.
		updatebackground();
		
		// Uses the same cache directory rule as the settings screen: external ulooki/cache when
		// mounted, otherwise the app cache directory.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
	      cacheDir =new File(android.os.Environment.getExternalStorageDirectory(),"/ulooki/cache/");
	    } else {
	      cacheDir=context.getCacheDir();
	    }
	    if(!cacheDir.exists()) {
	      cacheDir.mkdirs();
	    }

		/* 
		 * wire button to image icon on main screen
		 */ 
		iconimage = (ImageView)findViewById(R.id.iconimage);
		iconimage.setOnTouchListener(new OnTouchListener(){
    		@Override
    		public boolean onTouch(View v, MotionEvent event){
    			// If getJsonData throws, no result is set and the caller gets RESULT_CANCELED, but
    			// the screen still closes.
    			try {
    				//set the the value to back to the calling activity
    				Intent resultIntent = new Intent();
    				resultIntent.putExtra("jsonreturndata",adapter.getJsonData());
    				setResult(RESULT_OK,resultIntent);
    			} catch (JSONException e) {
    				e.printStackTrace();
    			}	
    			finish();
    			return false;
    		}
    	});

        noNewCommentLabel = (TextView)findViewById(R.id.NoNewCommentLabel);
		imageList = (ListView)findViewById(R.id.ImageList);
		imageList.setAdapter(adapter);
	
		//list on click listener
		imageList.setOnItemClickListener( new OnItemClickListener(){
		    @Override
		    public void onItemClick(AdapterView<?> parent, View view, int position,  long id) {
		 //start the activity ready to show all of the picture comments 
            if (!UtilityCode.isNetworkAvailable(getApplicationContext())){
            	UtilityCode.shownoconnectmessage(getApplicationContext());
            } else {
		      // All extras are read before removeatindex, because removing first would shift the
		      // next row into this index.
		      int index = position;
			  Intent showcomments = new Intent(getApplicationContext(), ViewSinglePicCommentActivity.class);
			  showcomments.putExtra("image_id",adapter.ImageIdArray.get(index).toString());
			  showcomments.putExtra("image_url",adapter.ImageUrlArray.get(index));
			  showcomments.putExtra("muser_titles",adapter.ImageTitlesArray.get(index));
			  showcomments.putExtra("muser_key",adapter.UserKeyArray.get(index));
			  showcomments.putExtra("muser_alias",adapter.UserAliasArray.get(index));
			  showcomments.putExtra("muser_profileurl",adapter.UserProfileurlArray.get(index));
			  startActivity(showcomments);
		      // After the opened row is removed, notifyDataSetChanged refreshes the list, and the
		      // empty label appears once the count reaches zero.
		      adapter.removeatindex(index);
			  adapter.notifyDataSetChanged();
		      if(adapter.getCount()==0){
			    	   noNewCommentLabel.setVisibility(View.VISIBLE);
			  }			
		      }
		    }
		});
      }
    // need to interrupt threads on image download that's running when activity is being destroyed
    @Override
    public void onDestroy()
       {
           // adapter is null when onCreate finished early after a JSON error.
           if (adapter != null) {
        	   // need to clear the image loader so we don't leave running threads
        	    adapter.imageLoader.stopThread();
        	    adapter.imageLoader.clearMemCache();
        	    adapter.clear();
           }
           super.onDestroy();
       }
    
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event)  {
        // Returning true consumes the key so default back handling does not also run; the result
        // is set the same way as in the icon touch handler.
        if (keyCode == KeyEvent.KEYCODE_BACK )  {
			try {
				Intent resultIntent = new Intent();
				resultIntent.putExtra("jsonreturndata",adapter.getJsonData());
				setResult(RESULT_OK,resultIntent);
			} catch (JSONException e) {
				e.printStackTrace();
			}	
			finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
	
	/**
	 * Uses the same BACKGROUND chain as the settings screen: a missing key gives blue, and an
	 * unknown value leaves the layout's image as it is.
	 */
	private void updatebackground() {
		mcommentpicframe = (ImageView)findViewById(R.id.mimagelist);
    	SharedPreferences sharedpref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
    	boolean lockportrait = sharedpref.getBoolean(SettingsActivity.LOCKPORTRAIT, false);
    	if(lockportrait)
  			setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    	if (  (sharedpref.getString(SettingsActivity.BACKGROUND,SettingsActivity.BACKBLUE)).equals(SettingsActivity.BACKBLUE)) {
    		mcommentpicframe.setImageResource(R.drawable.ulookibackground_blue);
    	} else if(  (sharedpref.getString(SettingsActivity.BACKGROUND,SettingsActivity.BACKGREEN)).equals(SettingsActivity.BACKGREEN)) {
    		mcommentpicframe.setImageResource(R.drawable.ulookibackground_green_wood);
    	} else if(  (sharedpref.getString(SettingsActivity.BACKGROUND,SettingsActivity.BACKRED)).equals(SettingsActivity.BACKRED)) {
    		mcommentpicframe.setImageResource(R.drawable.ulookibackground_leather);
    	} else if(  (sharedpref.getString(SettingsActivity.BACKGROUND,SettingsActivity.BACKCHARCOAL)).equals(SettingsActivity.BACKCHARCOAL)) {
    		mcommentpicframe.setImageResource(R.drawable.ulookibackground_charcoal);
    	} else if(  (sharedpref.getString(SettingsActivity.BACKGROUND,SettingsActivity.BACKBLACK)).equals(SettingsActivity.BACKBLACK)) {
    		mcommentpicframe.setImageResource(R.drawable.ulookibackground_black);
    	}
	}
	
}
