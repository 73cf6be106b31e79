/*
 * Lets the user restyle one picture in three stacked layers (a colour "film" filter, then an
 * overlay, then a frame) and hands the result to UploadService. onCreate gets the picture in one
 * of two ways: a share intent, whose stream it copies to UUID-named files, or path extras from
 * inside the app. It then wires the buttons and their QuickAction menus, and each menu pick starts
 * an AsyncTask whose doInBackground renders the full bitmap into filterImageOut and the thumbnail
 * into filterImageOutThumb. The stages share state through the filterImageLast and ThumbLast
 * fields: overlays are drawn on the last colour result and frames on the last overlay result, so a
 * new colour pick replaces both later layers and a new overlay drops the frame. Menu previews
 * reuse the small-image methods with menu set to true, and rotate and crop replace BitmapOld, then
 * rerun colour choice 0 to rebuild every layer from the plain picture.
 */
package jalrabex.ulooki;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.UUID;

import jalrabex.imagefilters.core.AndroidImage;
import jalrabex.imagefilters.filters.BlackWhiteFilter;
import jalrabex.imagefilters.filters.BorderFilter;
import jalrabex.imagefilters.filters.CurveFilter;
import jalrabex.imagefilters.filters.DesaturateFilter;
import jalrabex.imagefilters.filters.MergeFilterDoubleScreen;
import jalrabex.imagefilters.filters.MergeFilterMultiply;
import jalrabex.imagefilters.filters.MergeFilterOverlay;
import jalrabex.imagefilters.filters.MergeFilterScreen;
import jalrabex.imagefilters.filters.MergeFilterVignette;
import jalrabex.imagefilters.filters.OverlayFilter;
import jalrabex.imagefilters.filters.OverlayFrameFilter;
import jalrabex.imagefilters.filters.SepiaFilter;
import jalrabex.quickaction.ActionItem;
import jalrabex.quickaction.QuickAction;
import jalrabex.ulooki.services.UploadService;
import jalrabex.ulooki.utility.ColorCurves1;
import jalrabex.ulooki.utility.ColorCurves2;
import jalrabex.ulooki.utility.ColorCurves3;
import jalrabex.ulooki.utility.UtilityCode;

/**
 * The whole editing session lives in instance fields: onCreate reads only the intent, ignores
 * savedInstanceState, and nothing is written back, so a recreated activity starts again from the
 * intent's picture with no filter applied.
 */
public class ImageSubmitFilterActivity extends Activity {
	
	/**
	 * Request code used by both crop launches in doCrop and matched in onActivityResult; any other
	 * request code falls through the switch there and is ignored.
	 */
	public static final int CROP_IMAGE = 0;
	
	private ImageButton btnfilm;
	private ImageButton btnframes;
	private ImageButton btnoverlays;
	private ImageButton btnBack;
	private ImageButton btnrotate;
	private ImageButton btncrop;
	
	/**
	 * Each menu is cleared and refilled on every button press. An item's position in its menu is
	 * the pos value the matching task decodes, so the order of the addActionItem calls is a
	 * contract with the branches in doInBackground.
	 */
	private QuickAction mQuickActionFilm;
	private QuickAction mQuickActionFrames;
	private QuickAction mQuickActionOverlay;
	
	/**
	 * Made visible in each task's onPreExecute and hidden in its onPostExecute; the menu previews,
	 * which are rendered directly on the UI thread, do not show it.
	 */
	private ProgressBar waitprogress;
	
	/**
	 * Full-size result of the most recent task: the bitmap shown in ImageDisplay and saved at
	 * upload. It stays null until a task has run; in that case upload wraps BitmapOld instead.
	 */
	private AndroidImage filterImageOut;
	/**
	 * Thumbnail twin of filterImageOut, written by the small-image methods when menu is false and
	 * saved to ThumbImagePath at upload.
	 */
	private AndroidImage filterImageOutThumb;
	/**
	 * Scratch output for menu previews. Every small-image call with menu true overwrites it, so
	 * each preview builder wraps its bitmap in a BitmapDrawable before rendering the next preview.
	 */
	private AndroidImage filterImageOutThumbMenu;
    /**
     * Last full-size colour result, written only in ProcessColorImageTask.onPostExecute. Overlays
     * are drawn over it; while it is null or holds no bitmap, they fall back to BitmapOld.
     */
    private AndroidImage filterImageLastFilm;
	/**
	 * Base for frames. ProcessColorImageTask sets it to the colour result and
	 * ProcessOverlayImageTask to the overlay result; the frame task never sets it. So a frame is
	 * always the top layer, and a new frame replaces the previous one instead of stacking on it.
	 */
	private AndroidImage filterImageLastOverlay;
	/**
	 * Thumbnail twins of the two layer fields above, updated in the same onPostExecute calls so
	 * menu previews stack the same way as the full-size result.
	 */
	private AndroidImage filterImageThumbLastFilm;
	private AndroidImage filterImageThumbLastOverlay;
	
	protected ImageView ImageDisplay;
	protected ImageView iconimage;
	protected ImageView mfilterpicframe;
	
	private EditText ImageText;
	protected Button UploadButton;
	
	/**
	 * Unfiltered working picture that every pipeline starts from; its width, height and config
	 * size each fresh intermediate bitmap. Rotate and crop replace it, and it stays null when a
	 * shared stream could not be read or decoded.
	 */
	private Bitmap BitmapOld;
	/**
	 * Unfiltered thumbnail. After rotate and crop it is rebuilt from BitmapOld by a centre crop
	 * with 100, so both always show the same picture.
	 */
	private Bitmap ThumbBitmapOld;
	
	private SourceType inputsource;
	
	/**
	 * Folder for the per-picture files, the two crop scratch files and the names given to
	 * UploadService; resolved in onCreate before either load path builds a path from it.
	 */
	private File FilePath; 
	
	/**
	 * Name of the byte-for-byte copy of a shared stream. It is assigned only on the share path; on
	 * the in-app path it stays null and is passed as null to the service and to cleanupfiles.
	 */
	private String FilenameRAW;
	/**
	 * Thumbnail, display and large file names. On the share path all three derive from one UUID;
	 * on the in-app path they come straight from the intent extras.
	 */
	private String Filename2;
	private String Filename3;
	private String Filename4;
	/**
	 * Full path of the raw copy on the share path, or the marker text EMPTY when the picture comes
	 * from inside the app.
	 */
	private String RawImagePath;
	private String ThumbImagePath;
	private String FullImagePath;
	/**
	 * Location strings forwarded to UploadService. Shares always send 0.0; the in-app path
	 * forwards the Lat and Lon extras unchanged, which are null when absent.
	 */
	private String lat;
	private String lon;
	
    /**
     * Handler and runnable that re-enable the controls one second after a menu is shown. The
     * runnable is also the only place flagloading goes back to false.
     */
    private Handler postenablebuttons;
    private Runnable postenablebuttonsrun;
    private boolean flagloading = false;
    /**
     * One-shot latch for the upload button: cleared on the first press and never set again, so a
     * second tap before finish takes effect does nothing.
     */
    private boolean uploadfirstpress = true;
	
	/**
	 * Declaration order is not the film menu order (the menu puts sepia before black and white),
	 * so menu positions are mapped to constants by hand in ProcessColorImageTask rather than
	 * through ordinal().
	 */
	public enum ColorFilterType { NORMAL, BLACKWHITE, SEPIA, OLDTIME, VERDE, CELCIUS,
		THEYARD, CROSS, TANIC, LOMO1, F1979, NASA, MORNINGBIRD, VEGGIE, BLEACHED };
	
	/**
	 * Overlay and frame constants are declared in their menu order, but the tasks still map each
	 * position explicitly. A new constant therefore needs a menu item and a task branch at the
	 * same position.
	 */
	public enum OverlayFilterType { NORMAL, VIGNETTEDARKROUND, VIGNETTEDARKTOP, VIGNETTEDARKSIDES,
		AURORA, GRUNGE, ANGELDUST, UNIVERSE, ROSEGLOW, COOLGLOW, LANDSKY };
	
	public enum FrameFilterType { NORMAL, BLACKFRAME, WHITEFRAME, FILM, BLACKROUND, WHITEROUND, 
		DIRTY,
	HASSEL, SANDY, SIMPLY, PAPER, MOVIEFILM	};
	
	public enum SourceType { APP, SHARE };
	
	public enum LastProcessType { FILM, OVERLAYS, FRAMES	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.previewfiltersinglepic);
		// View-only and unregistered users are both sent to RegistrationActivity. finish does not
		// return from onCreate, which is why all the setup sits in the final else: an activity
		// that is already closing gets no views wired.
		if (UtilityCode.isviewonly(getApplicationContext())) {
			Intent register = new Intent(ImageSubmitFilterActivity.this, RegistrationActivity.class);	
			startActivity(register);
			finish();
		} else 
			if (!UtilityCode.isregistered(getApplicationContext())) {
				Intent register = new Intent(ImageSubmitFilterActivity.this, RegistrationActivity.class);	
				startActivity(register);
				finish();
			} else {
         	// Created on the UI thread, so the delayed runnable posted by the menu buttons also
         	// runs there and can safely change view state.
         	postenablebuttons = new Handler();
        	postenablebuttonsrun = new Runnable() {
                   public void run() {
                	   flagloading = false;
                	   seteditstate(true);
                	   System.gc();
                   }
        	};
			// Applies the saved portrait lock and background image before the picture is loaded
			// and the controls are wired.
			updatebackground();
		    iconimage = (ImageView) findViewById(R.id.iconimage);
		    // The listener acts on the first touch event of any kind, so pressing the icon
		    // discards the working files and closes without waiting for a release. Returning false
		    // leaves the event unconsumed.
		    iconimage.setOnTouchListener(new View.OnTouchListener() { 
					@Override
		            public boolean onTouch(View v, MotionEvent event) {
						cleanupfiles();
	    				finish();
		                return false;
		            }
		    });
			waitprogress = (ProgressBar) findViewById(R.id.waitprogress);
			Intent i = getIntent();
			String action = i.getAction();
			// Resolved before the branch because both load paths, the crop scratch paths and
			// cleanupfiles build their paths from it.
			FilePath = UtilityCode.getFilePath(getApplicationContext());
			// A share arrives as ACTION_SEND with the picture as a content URI. Any other action
			// is treated as a hand-off from inside the app that carries file paths as extras.
			if (Intent.ACTION_SEND.equals(action)) {
				// A share without EXTRA_STREAM skips both the loading and the null check below, so
				// the screen opens with BitmapOld null; rotate and crop test for that before using
				// it.
				if (i.getExtras().containsKey(Intent.EXTRA_STREAM)) {
					try {
						// Get resource path from intent callee
						Uri uri = (Uri) i.getExtras().getParcelable(Intent.EXTRA_STREAM);

						// Open the shared image via the
						// Android ContentResolver interface
						ContentResolver cr = getContentResolver();
						InputStream is = cr.openInputStream(uri);
						// One random UUID names all four files, so cleanupfiles and the service
						// can find the set by name. For a UUID u they are u.png, u_small.png,
						// u_display.png and u_large.png.
						UUID uuid = UUID.randomUUID();
						FilenameRAW = uuid.toString() + ".png";
						Filename2 = uuid.toString() + "_small" + ".png";
						Filename3 = uuid.toString() + "_display" + ".png";
						Filename4 = uuid.toString() + "_large" + ".png";
						// Only the raw, thumbnail and large paths are built. The display name is
						// passed to the service, but this class never writes a file under it.
						RawImagePath = FilePath.toString() + "/" + FilenameRAW;
						ThumbImagePath = FilePath.toString() + "/" + Filename2;
						FullImagePath = FilePath.toString() + "/" + Filename4;
						// Copies the shared bytes unchanged in 4096-byte chunks until read returns
						// -1, so the raw file keeps whatever encoding the sharing app supplied.
						OutputStream os = new FileOutputStream(RawImagePath);
						byte[] buffer = new byte[4096];
						int bytesRead;
						while ((bytesRead = is.read(buffer)) != -1) {
							os.write(buffer, 0, bytesRead);
						}
						is.close();
						os.close();
						// A share carries no location here, so zero coordinates are sent in its
						// place.
						lat = "0.0";
						lon = "0.0";
						
						inputsource = SourceType.SHARE;
											
					    // Both working bitmaps are decoded from the local copy: a centre-cropped
					    // thumbnail with 100, and a working picture with 640 and 480. Every later
					    // step reads these bitmaps, never the shared stream.
					    ThumbBitmapOld = UtilityCode.decodeFileCenterCrop(RawImagePath, 100, false);
					    BitmapOld = UtilityCode.decodeFile(RawImagePath, 640, 480, false);
					    
					} catch (Exception e) { }
					// A shared picture that could not be opened, copied or decoded leaves nothing to
					// edit or upload: the screen says so, drops its copy and closes.
					if (BitmapOld == null) {
						Toast.makeText(this, "Cannot open the shared picture", Toast.LENGTH_LONG).show();
						cleanupfiles();
						finish();
					}
				}
			} else {
			
				// The in-app path has no raw copy, so the raw path holds this marker and
				// FilenameRAW is left unset.
				RawImagePath = "EMPTY";
				// Paths and names come from the launching intent; a missing extra yields null.
				ThumbImagePath = i.getStringExtra("ThumbImagePath");
				FullImagePath = i.getStringExtra("FullImagePath");
				Filename2 = i.getStringExtra("Filename2");
				Filename3 = i.getStringExtra("Filename3");
				Filename4 = i.getStringExtra("Filename4");
				lat = i.getStringExtra("Lat");
				lon = i.getStringExtra("Lon");
				
				inputsource = SourceType.APP;
							    
			    // The full and thumbnail bitmaps are read from the given paths; upload later
			    // overwrites these same files with the filtered JPEGs.
			    BitmapOld = UtilityCode.getrawImage(FullImagePath);
			    ThumbBitmapOld = UtilityCode.getrawImage(ThumbImagePath);
			    
			}

			ImageText = (EditText) findViewById(R.id.ImageText);	
			
			mQuickActionFilm = new QuickAction(this, true);

		    btnrotate = (ImageButton) findViewById(R.id.btnrotate);
		    // Turns the working picture a quarter turn, rebuilds the thumbnail from it and resets
		    // all layers.
		    btnrotate.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					if (BitmapOld != null) {
						BitmapOld = UtilityCode.RotateBitmap90(BitmapOld);
						// The thumbnail is cut from the rotated full picture rather than rotated
						// itself, so the two stay the same picture.
						ThumbBitmapOld = UtilityCode.CenterCropBitmap(BitmapOld, 100, false);
						// Colour choice 0 resets filterImageOut and every stored layer to the
						// rotated plain picture. Any colour, overlay or frame chosen before is
						// dropped, and the display refreshes when the task ends.
						String[] params = {Integer.toString(0)};
			    	    new ProcessColorImageTask().execute(params);
					}
				}
			});
		    
		    btncrop = (ImageButton) findViewById(R.id.btncrop);
		    btncrop.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					if (BitmapOld != null) {
					   // Fixed names inside FilePath: each crop overwrites the previous scratch
					   // pair, and cleanupfiles does not remove them.
					   String CropImagePath = FilePath.toString() + "/" + "CropImage.png";
					   String CropImageOuputPath = FilePath.toString() + "/" + "CropImageOut.png";
					   // The crop app receives the current working picture, including earlier
					   // rotations, not the originally loaded file.
					   UtilityCode.saveimagepng(CropImagePath, BitmapOld);
					   Uri mImageCaptureUri = Uri.fromFile(new File(CropImagePath));
					   Uri mImageCaptureOutputUri = Uri.fromFile(new File(CropImageOuputPath));
					   doCrop(mImageCaptureUri, mImageCaptureOutputUri);
					}
				}
			});
		    
		    btnfilm = (ImageButton) findViewById(R.id.btnfilm);
		    // Opens the colour menu. The controls are disabled first, every preview is rendered,
		    // and the controls come back one second later through the posted runnable.
		    btnfilm.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					// flagloading stops a second menu build while the first is still pending; only
					// the delayed runnable clears it.
					if (!flagloading) {
						seteditstate(false);
						flagloading = true;
				        // Renders all fourteen filtered previews synchronously on the UI thread
				        // before the popup appears.
				        getfilmpreviews(v);
		                // The controls return one second after the popup is shown, whether or not
		                // an item is picked.
		                postenablebuttons.postDelayed(postenablebuttonsrun, 1000L);
					}
				}
			});
		    
		    // pos is the tapped item's index in the menu. It travels as a string because the task
		    // takes String parameters, and doInBackground parses it back.
		    mQuickActionFilm.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {			
					public void onItemClick(int pos) {
				        String[] params = {Integer.toString(pos)};
				    	new ProcessColorImageTask().execute(params);
					}
				});	
	    		
		    mQuickActionOverlay = new QuickAction(this, true);
		    btnoverlays = (ImageButton) findViewById(R.id.btnoverlays);
		    btnoverlays.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					// Disabling the controls is what holds off a repeat press here; flagloading is
					// only set, and the delayed runnable clears it and re-enables everything.
					seteditstate(false);
					flagloading = true;
			        getoverlaypreviews(v);
	                postenablebuttons.postDelayed(postenablebuttonsrun, 1000L);
				}
			});
		    
		    mQuickActionOverlay.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {			
				public void onItemClick(int pos) {
			        String[] params = {Integer.toString(pos)};
					// An overlay pick renders over the last colour result. Any frame shown before
					// is dropped, because the overlay result becomes the new frame base.
					new ProcessOverlayImageTask().execute(params);
				}
			});	
		    
		    mQuickActionFrames = new QuickAction(this, true);
		    btnframes = (ImageButton) findViewById(R.id.btnframes);
		    btnframes.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					// Same sequence as the overlay button: disable, render every frame preview on
					// the stored overlay thumbnail, show the popup, re-enable after one second.
					seteditstate(false);
					flagloading = true;
			        getframepreviews(v);
	                postenablebuttons.postDelayed(postenablebuttonsrun, 1000L);
				}
			});
		    
		    mQuickActionFrames.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {			
				public void onItemClick(int pos) {
			        String[] params = {Integer.toString(pos)};
				    // A frame pick renders over the last overlay result and is not stored as a
				    // layer, so the next frame pick replaces it.
				    new ProcessFrameImageTask().execute(params);
				}
			});	

		
	    	ImageDisplay = (ImageView) findViewById(R.id.ImagePreviewFilter);
	    	// Shows the unfiltered picture until the first task finishes; a null BitmapOld leaves
	    	// the view empty.
	    	ImageDisplay.setImageBitmap(BitmapOld);
	    	
		    btnBack = (ImageButton) findViewById(R.id.btnBack);
		    btnBack.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					// Discards the four working files and closes without uploading anything.
					cleanupfiles();
					finish();
				}
			});
		    
		    UploadButton = (Button) findViewById(R.id.UploadButton);
		    UploadButton.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					
					// get a lock on this button
					if (uploadfirstpress) {
						
						// Latched before any work, so a quick second tap cannot start a second
						// upload.
						uploadfirstpress = false;
					// If no task has ever run, the unfiltered picture and thumbnail are uploaded
					// as they are.
					if (filterImageOut==null) {
				         filterImageOut = new AndroidImage(BitmapOld);
				    }
				    if (filterImageOutThumb==null) {
				       filterImageOutThumb = new AndroidImage(ThumbBitmapOld);
				    }
					
					// The service is handed file names, not bitmaps, so both files are written
					// synchronously before it starts. On the in-app path this overwrites the very
					// files the picture was loaded from.
					UtilityCode.saveimagejpeg(FullImagePath, filterImageOut.getImage());
					UtilityCode.saveimagejpeg(ThumbImagePath, filterImageOutThumb.getImage());
						
					Intent myService = new Intent(getApplicationContext(), UploadService.class);
					// zip is always the fixed text 00000. image_raw is null on the in-app path
					// because FilenameRAW is set only for shares.
					myService.putExtra("title", ImageText.getText().toString());
					myService.putExtra("lat", lat);
					myService.putExtra("lon", lon);
					myService.putExtra("zip", "00000");
					myService.putExtra("FilePath", FilePath.toString());
					myService.putExtra("image_raw", FilenameRAW);
					myService.putExtra("image_thumb", Filename2);
					myService.putExtra("image_display", Filename3);
					myService.putExtra("image", Filename4);
					startService(myService);
					
					// Closes without calling cleanupfiles, so the files stay on disk for the
					// service to read.
					finish();
					}
					
				}
			});
			
		}
	}
	
	/**
	 * Launches an external crop activity on the scratch copy of the working picture. The result
	 * comes back through onActivityResult with request code CROP_IMAGE.
	 */
	private void doCrop(Uri mImageCaptureUri, Uri mImageOutputUri) {
		
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setType("image/*");
		
		// queryIntentActivities with flags 0 lists every installed activity that accepts the crop
		// action with an image type; the count decides which branch runs below.
		List<ResolveInfo> list = getPackageManager().queryIntentActivities( intent, 0 );
		
		int size = list.size();
		
		if (size == 0) {
			
			// With no crop activity installed, only a short toast appears and the picture is left
			// unchanged.
			Toast.makeText(this, "Cannot find image crop app", Toast.LENGTH_SHORT).show();
			
		} else {
			
			intent.setData(mImageCaptureUri);
			
			// Asks for a square 480 by 480 result written to the output URI rather than returned
			// inside the intent; onActivityResult reads that file from disk.
			intent.putExtra("outputX", 480);
			intent.putExtra("outputY", 480);
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("scale", true);
			intent.putExtra("return-data", false);
			intent.putExtra("output", mImageOutputUri);
			intent.putExtra( "outputFormat", Bitmap.CompressFormat.PNG.toString() );
			intent.putExtra("noFaceDetection", false);
			
			// A single crop activity is started explicitly; with more, the user picks one. Both
			// use request code CROP_IMAGE.
			if (size == 1) {
				Intent i 		= new Intent(intent);
				ResolveInfo res	= list.get(0);
				
				i.setComponent( new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
				
				startActivityForResult(i, CROP_IMAGE);
			} else {
				startActivityForResult(Intent.createChooser(intent, "Choose Crop App"), CROP_IMAGE);
			}
		}
	}
	
    /**
     * Handles only the crop result; any other request code is ignored.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	
    	switch (requestCode) {
    	
    	case CROP_IMAGE:
		
			// A cancelled crop leaves the picture and every layer untouched.
			if (resultCode == RESULT_OK) {

				Bundle extras = data.getExtras();

				// The bitmap itself is read from the output file, yet the result is used only when
				// the returned intent carries a non-null extras bundle.
				if (extras != null) {

					String CropImageOutputPath = FilePath.toString() + "/" + "CropImageOut.png";
					try {
						// Decoded centre-cropped with 480. If the file is missing, the exception
						// is printed and BitmapOld keeps the previous picture, which the steps
						// below then reuse.
						BitmapOld = UtilityCode.decodeFileCenterCrop(CropImageOutputPath, 480, false);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
					
					// Rebuilds the thumbnail from the cropped picture, then runs colour choice 0
					// to reset every layer, as after a rotation.
					ThumbBitmapOld = UtilityCode.CenterCropBitmap(BitmapOld, 100, false);

					String[] params = {Integer.toString(0)};
		    	    new ProcessColorImageTask().execute(params);
					
				}
				
			}
			
			break;
    			
    	}
    	
    	
    }
    
	
	/**
	 * Builds the frame menu, rendering each frame on the stored overlay thumbnail, or on the plain
	 * thumbnail before any colour task has run.
	 */
	private void getframepreviews(View v) {
		mQuickActionFrames.clearActionItems();
		ActionItem Filter = new ActionItem();
		Filter.setTitle("no border");
		// Each preview call overwrites filterImageOutThumbMenu, so its bitmap is wrapped
		// immediately, before the next preview is rendered.
		filterFrameSmallImage(FrameFilterType.NORMAL, true);
		Filter.setIcon(new BitmapDrawable(filterImageOutThumbMenu.getImage()));
		ActionItem Filter1 = new ActionItem();
		Filter1.setTitle("black frame");
		filterFrameSmallImage(FrameFilterType.BLACKFRAME, true);
		Filter1.setIcon(new BitmapDrawable(filterImageOutThumbMenu.getImage()));
		ActionItem Filter2 = new ActionItem();
		Filter2.setTitle("white frame");
		filterFrameSmallImage(FrameFilterType.WHITEFRAME, true);
		Filter2.setIcon(new BitmapDrawable(filterImageOutThumbMenu.getImage()));
		ActionItem Filter3 = new ActionItem();
		Filter3.setTitle("film");
		filterFrameSmallImage(FrameFilterType.FILM, true);
		Filter3.setIcon(new BitmapDrawable(filterImageOutThumbMenu.getImage()));
		ActionItem Filter4 = new ActionItem();
		Filter4.setTitle("black round");
		filterFrameSmallImage(FrameFilterType.BLACKROUND, true);
		Filter4.setIcon(new BitmapDrawable(filterImageOutThumbMenu.getImage()));
		ActionItem Filter4a = new ActionItem();
		Filter4a.setTitle("white round");
		filterFrameSmallImage(FrameFilterType.WHITEROUND, true);
		Filter4a.setIcon(new BitmapDrawable(filterImageOutThumbMenu.getImage()));
		ActionItem Filter5 = new ActionItem();
		Filter5.setTitle("dirty");
		filterFrameSmallImage(FrameFilterType.DIRTY, true);
		Filter5.setIcon(new BitmapDrawable(filterImageOutThumbMenu.getImage()));
		ActionItem Filter6 = new ActionItem();
		Filter6.setTitle("hoff");
		filterFrameSmallImage(FrameFilterType.HASSEL, true);
		Filter6.setIcon(new BitmapDrawable(filterImageOutThumbMenu.getImage()));
		ActionItem Filter7 = new ActionItem();
		Filter7.setTitle("sandy");
		filterFrameSmallImage(FrameFilterType.SANDY, true);
		Filter7.setIcon(new BitmapDrawable(filterImageOutThumbMenu.getImage()));
		ActionItem Filter8 = new ActionItem();
		Filter8.setTitle("simply");
		filterFrameSmallImage(FrameFilterType.SIMPLY, true);
		Filter8.setIcon(new BitmapDrawable(filterImageOutThumbMenu.getImage()));
		ActionItem Filter9 = new ActionItem();
		Filter9.setTitle("paper");
		filterFrameSmallImage(FrameFilterType.PAPER, true);
		Filter9.setIcon(new BitmapDrawable(filterImageOutThumbMenu.getImage()));
		ActionItem Filter10 = new ActionItem();
		Filter10.setTitle("movie");
		filterFrameSmallImage(FrameFilterType.MOVIEFILM, true);
		Filter10.setIcon(new BitmapDrawable(filterImageOutThumbMenu.getImage()));
		// The adding order defines pos: no border 0, black frame 1, white frame 2, film 3, black
		// round 4, white round 5, dirty 6, hoff 7, sandy 8, simply 9, paper 10, movie 11. This
		// matches the branches in ProcessFrameImageTask.
		mQuickActionFrames.addActionItem(Filter);
		mQuickActionFrames.addActionItem(Filter1);
		mQuickActionFrames.addActionItem(Filter2);
		mQuickActionFrames.addActionItem(Filter3);
		mQuickActionFrames.addActionItem(Filter4);
		mQuickActionFrames.addActionItem(Filter4a);
		mQuickActionFrames.addActionItem(Filter5);
		mQuickActionFrames.addActionItem(Filter6);
		mQuickActionFrames.addActionItem(Filter7);
		mQuickActionFrames.addActionItem(Filter8);
		mQuickActionFrames.addActionItem(Filter9);
		mQuickActionFrames.addActionItem(Filter10);
		// If the popup fails to show, the exception is swallowed; the controls still come back
		// when the delayed runnable fires.
		try {
		   mQuickActionFrames.show(v);
		} catch(Exception e) {}
	}
		
	/**
	 * Builds the overlay menu, rendering each overlay on the stored colour thumbnail, or on the
	 * plain thumbnail before any colour task. Frames never appear in these previews.
	 */
	private void getoverlaypreviews(View v) {
		mQuickActionOverlay.clearActionItems();
		ActionItem Filter = new ActionItem();
		Filter.setTitle("no overlay");
		filterOverlaySmallImage(OverlayFilterType.NORMAL, true);
		Filter.setIcon(new BitmapDrawable(filterImageOutThumbMenu.getImage()));
		ActionItem Filter1 = new ActionItem();
		Filter1.setTitle("vignette 1");
		filterOverlaySmallImage(OverlayFilterType.VIGNETTEDARKROUND, true);
		Filter1.setIcon(new BitmapDrawable(filterImageOutThumbMenu.getImage()));
		ActionItem Filter1a = new ActionItem();
		Filter1a.setTitle("vignette 2");
		filterOverlaySmallImage(OverlayFilterType.VIGNETTEDARKTOP, true);
		Filter1a.setIcon(new BitmapDrawable(filterImageOutThumbMenu.getImage()));
		ActionItem Filter1b = new ActionItem();
		Filter1b.setTitle("vignette 3");
		filterOverlaySmallImage(OverlayFilterType.VIGNETTEDARKSIDES, true);
		Filter1b.setIcon(new BitmapDrawable(filterImageOutThumbMenu.getImage()));
		ActionItem Filter2 = new ActionItem();
		Filter2.setTitle("aurora");
		filterOverlaySmallImage(OverlayFilterType.AURORA, true);
		Filter2.setIcon(new BitmapDrawable(filterImageOutThumbMenu.getImage()));
		ActionItem Filter3 = new ActionItem();
		Filter3.setTitle("grunge");
		filterOverlaySmallImage(OverlayFilterType.GRUNGE, true);
		Filter3.setIcon(new BitmapDrawable(filterImageOutThumbMenu.getImage()));
		ActionItem Filter4 = new ActionItem();
		Filter4.setTitle("angel dust");
		filterOverlaySmallImage(OverlayFilterType.ANGELDUST, true);
		Filter4.setIcon(new BitmapDrawable(filterImageOutThumbMenu.getImage()));
		ActionItem Filter5 = new ActionItem();
		Filter5.setTitle("universe");
		filterOverlaySmallImage(OverlayFilterType.UNIVERSE, true);
		Filter5.setIcon(new BitmapDrawable(filterImageOutThumbMenu.getImage()));
		ActionItem Filter6 = new ActionItem();
		Filter6.setTitle("rose glow");
		filterOverlaySmallImage(OverlayFilterType.ROSEGLOW, true);
		Filter6.setIcon(new BitmapDrawable(filterImageOutThumbMenu.getImage()));
		ActionItem Filter7 = new ActionItem();
		Filter7.setTitle("cool glow");
		filterOverlaySmallImage(OverlayFilterType.COOLGLOW, true);
		Filter7.setIcon(new BitmapDrawable(filterImageOutThumbMenu.getImage()));
		ActionItem Filter8 = new ActionItem();
		Filter8.setTitle("land & sky");
		filterOverlaySmallImage(OverlayFilterType.LANDSKY, true);
		Filter8.setIcon(new BitmapDrawable(filterImageOutThumbMenu.getImage()));
		// The adding order defines pos: no overlay 0, vignettes 1 to 3, aurora 4, grunge 5, angel
		// dust 6, universe 7, rose glow 8, cool glow 9, land and sky 10. This matches
		// ProcessOverlayImageTask.
		mQuickActionOverlay.addActionItem(Filter);
		mQuickActionOverlay.addActionItem(Filter1);
		mQuickActionOverlay.addActionItem(Filter1a);
		mQuickActionOverlay.addActionItem(Filter1b);
		mQuickActionOverlay.addActionItem(Filter2);
		mQuickActionOverlay.addActionItem(Filter3);
		mQuickActionOverlay.addActionItem(Filter4);
		mQuickActionOverlay.addActionItem(Filter5);
		mQuickActionOverlay.addActionItem(Filter6);
		mQuickActionOverlay.addActionItem(Filter7);
		mQuickActionOverlay.addActionItem(Filter8);
		try {
		  mQuickActionOverlay.show(v);
		} catch(Exception e) {}
	}
	
	/**
	 * Builds the colour menu. Colour is the bottom layer, so every preview starts from the plain
	 * thumbnail and ignores the stored layers.
	 */
	private void getfilmpreviews(View v) {	
		mQuickActionFilm.clearActionItems();
		
		ActionItem Filter = new ActionItem();
		
		Filter.setTitle("no effect");
		// No effect shows ThumbBitmapOld itself and runs no filter.
		Filter.setIcon(new BitmapDrawable(ThumbBitmapOld));
		
		ActionItem Filter1 = new ActionItem();
		Filter1.setTitle("sepia");
		filterColorSmallImage(ColorFilterType.SEPIA, true);
		Filter1.setIcon(new BitmapDrawable(filterImageOutThumbMenu.getImage()));
		
		ActionItem Filter2 = new ActionItem();
		Filter2.setTitle("B & W");
		filterColorSmallImage(ColorFilterType.BLACKWHITE, true);
		Filter2.setIcon(new BitmapDrawable(filterImageOutThumbMenu.getImage()));
		
		ActionItem Filter2a = new ActionItem();
		Filter2a.setTitle("Old Time");
		filterColorSmallImage(ColorFilterType.OLDTIME, true);
		Filter2a.setIcon(new BitmapDrawable(filterImageOutThumbMenu.getImage()));
		
		ActionItem Filter2ab = new ActionItem();
		Filter2ab.setTitle("Verde");
		filterColorSmallImage(ColorFilterType.VERDE, true);
		Filter2ab.setIcon(new BitmapDrawable(filterImageOutThumbMenu.getImage()));
		
		ActionItem Filter2b = new ActionItem();
		Filter2b.setTitle("Celcius");
		filterColorSmallImage(ColorFilterType.CELCIUS, true);
		Filter2b.setIcon(new BitmapDrawable(filterImageOutThumbMenu.getImage()));
		
		ActionItem Filter2bc = new ActionItem();
		Filter2bc.setTitle("The Yard");
		filterColorSmallImage(ColorFilterType.THEYARD, true);
		Filter2bc.setIcon(new BitmapDrawable(filterImageOutThumbMenu.getImage()));
		
		ActionItem Filter3 = new ActionItem();
		Filter3.setTitle("Cross");
		filterColorSmallImage(ColorFilterType.CROSS, true);
		Filter3.setIcon(new BitmapDrawable(filterImageOutThumbMenu.getImage()));
		
		ActionItem Filter3a = new ActionItem();
		Filter3a.setTitle("Tanic");
		filterColorSmallImage(ColorFilterType.TANIC, true);
		Filter3a.setIcon(new BitmapDrawable(filterImageOutThumbMenu.getImage()));
		
		ActionItem Filter4 = new ActionItem();
		Filter4.setTitle("Lomo");
		filterColorSmallImage(ColorFilterType.LOMO1, true);
		Filter4.setIcon(new BitmapDrawable(filterImageOutThumbMenu.getImage()));
		
		ActionItem Filter5 = new ActionItem();
		Filter5.setTitle("1979");
		filterColorSmallImage(ColorFilterType.F1979, true);
		Filter5.setIcon(new BitmapDrawable(filterImageOutThumbMenu.getImage()));
		
		ActionItem Filter6 = new ActionItem();
		Filter6.setTitle("Nasa");
		filterColorSmallImage(ColorFilterType.NASA, true);
		Filter6.setIcon(new BitmapDrawable(filterImageOutThumbMenu.getImage()));
		
		ActionItem Filter7 = new ActionItem();
		Filter7.setTitle("Morning Bird");
		filterColorSmallImage(ColorFilterType.MORNINGBIRD, true);
		Filter7.setIcon(new BitmapDrawable(filterImageOutThumbMenu.getImage()));

		ActionItem Filter8 = new ActionItem();
		Filter8.setTitle("Veggie");
		filterColorSmallImage(ColorFilterType.VEGGIE, true);
		Filter8.setIcon(new BitmapDrawable(filterImageOutThumbMenu.getImage()));

		ActionItem Filter9 = new ActionItem();
		Filter9.setTitle("Bleached");
		filterColorSmallImage(ColorFilterType.BLEACHED, true);
		Filter9.setIcon(new BitmapDrawable(filterImageOutThumbMenu.getImage()));
		
		// The adding order defines pos: no effect 0, sepia 1, B & W 2, Old Time 3, Verde 4,
		// Celcius 5, The Yard 6, Cross 7, Tanic 8, Lomo 9, 1979 10, Nasa 11, Morning Bird 12,
		// Veggie 13, Bleached 14. ProcessColorImageTask decodes the same mapping.
		mQuickActionFilm.addActionItem(Filter);
		mQuickActionFilm.addActionItem(Filter1);
		mQuickActionFilm.addActionItem(Filter2);
		mQuickActionFilm.addActionItem(Filter2a);
		mQuickActionFilm.addActionItem(Filter2ab);
		mQuickActionFilm.addActionItem(Filter2b);
		mQuickActionFilm.addActionItem(Filter2bc);
		mQuickActionFilm.addActionItem(Filter3);
		mQuickActionFilm.addActionItem(Filter3a);
		mQuickActionFilm.addActionItem(Filter4);
		mQuickActionFilm.addActionItem(Filter5);
		mQuickActionFilm.addActionItem(Filter6);
		mQuickActionFilm.addActionItem(Filter7);
		mQuickActionFilm.addActionItem(Filter8);
		mQuickActionFilm.addActionItem(Filter9);
		try {
	       mQuickActionFilm.show(v);	
	    } catch(Exception e) {}
	}
	
	/**
	 * Switches the menu, back, upload and icon controls together. The rotate and crop buttons are
	 * outside this set; each checks BitmapOld itself and starts its own colour task.
	 */
	private void seteditstate(boolean on) {
		if (on) {
			btnfilm.setEnabled(true);
			btnoverlays.setEnabled(true);
			btnframes.setEnabled(true);
			btnBack.setEnabled(true);
			UploadButton.setEnabled(true);
			iconimage.setEnabled(true);
		} else {
			btnfilm.setEnabled(false);
			btnoverlays.setEnabled(false);
			btnframes.setEnabled(false);
			btnBack.setEnabled(false);
			UploadButton.setEnabled(false);
			iconimage.setEnabled(false);
		}
	}
	
    /**
     * The back key removes the working files and closes, and the key is still passed to the
     * superclass; every other key goes straight there.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event)  {
        if(keyCode == KeyEvent.KEYCODE_BACK) {
        	cleanupfiles();
			finish();
	        return super.onKeyDown(keyCode, event);
        }
        else {
        	
            return super.onKeyDown(keyCode, event);
        }
    }
	
	/**
	 * Only calls the superclass. The working files are removed by the back key, the back button
	 * and the icon touch, not here.
	 */
	public void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Deletes the four per-picture files by name inside FilePath. For a name with no file, delete
	 * just returns false, so repeated calls or a load that never wrote the files throw nothing.
	 */
	public void cleanupfiles() {
		File fileRaw = new File(FilePath.toString() + "/" + FilenameRAW);
		fileRaw.delete();
		File file2 = new File(FilePath.toString() + "/" + Filename2);
		file2.delete();
		File file3 = new File(FilePath.toString() + "/" + Filename3);
		file3.delete();
		File file4 = new File(FilePath.toString() + "/" + Filename4);
		file4.delete();
	}
	
	/**
	 * Builds the framed full-size result into filterImageOut. The base is the stored overlay layer
	 * when it holds a bitmap, and BitmapOld otherwise.
	 */
	private void filterFrameLargeImage(FrameFilterType type) {
		
		switch(type) {
		
		// No frame: the result is just the base. filterImageOut is non-null whenever
		// filterImageLastOverlay is, because that layer is stored only after a task has set
		// filterImageOut.
		case NORMAL:
			if (filterImageLastOverlay != null) {
			  if (filterImageLastOverlay.getImage() != null) {
			    filterImageOut.setImage(filterImageLastOverlay.getImage());
			  } else {
				 filterImageOut.setImage(BitmapOld);
			  }
			} else {
				if (filterImageOut == null) 
				filterImageOut = new AndroidImage(BitmapOld);
				else 
				filterImageOut.setImage(BitmapOld);	
			}
			break;
		case BLACKFRAME:
			// A fresh bitmap with BitmapOld's size and config receives the base drawn at the
			// origin, so the border filter gets its own bitmap rather than the stored layer or
			// BitmapOld.
			Bitmap bitmapLargeResult = Bitmap.createBitmap(BitmapOld.getWidth(), BitmapOld.getHeight(), BitmapOld.getConfig());
			Canvas c = new Canvas();
			c.setBitmap(bitmapLargeResult);
			if (filterImageLastOverlay != null) {
			  if (filterImageLastOverlay.getImage() != null) {
				c.drawBitmap(filterImageLastOverlay.getImage(), 0, 0, null);  
			  } else {
   	              c.drawBitmap(BitmapOld, 0, 0, null);
			  }
			} else {
				c.drawBitmap(BitmapOld, 0, 0, null);
			}
			AndroidImage filterimageIn = new AndroidImage(bitmapLargeResult);
			BorderFilter borderfilter = new BorderFilter();
			// The full image passes 15 to the border filter; the thumbnail path passes 7 with the
			// same colour.
			filterImageOut = borderfilter.process(filterimageIn, 15, Color.BLACK);
			break;
		case WHITEFRAME:
			bitmapLargeResult = Bitmap.createBitmap(BitmapOld.getWidth(), BitmapOld.getHeight(), BitmapOld.getConfig());
			c = new Canvas();
			c.setBitmap(bitmapLargeResult);
			if (filterImageLastOverlay != null) {
			  if (filterImageLastOverlay.getImage() != null) {
				c.drawBitmap(filterImageLastOverlay.getImage(), 0, 0, null);  
			  } else {
   	              c.drawBitmap(BitmapOld, 0, 0, null);
			  }}
			else {
				c.drawBitmap(BitmapOld, 0, 0, null);
			}
			filterimageIn = new AndroidImage(bitmapLargeResult);
			borderfilter = new BorderFilter();
			filterImageOut = borderfilter.process(filterimageIn, 15, Color.WHITE);
			break;
		case FILM:
			// The remaining frames are drawables, decoded again on each call and composited over
			// the base by PutBorderLarge.
			Bitmap camerafilter = BitmapFactory.decodeResource(getResources(), R.drawable.border_negative);
			PutBorderLarge(camerafilter);
			break;
		case BLACKROUND:
			camerafilter = BitmapFactory.decodeResource(getResources(), R.drawable.border_black_round);
			PutBorderLarge(camerafilter);
			break;
		case WHITEROUND:
			camerafilter = BitmapFactory.decodeResource(getResources(), R.drawable.border_white_round);
			PutBorderLarge(camerafilter);
			break;
		case DIRTY:
			camerafilter = BitmapFactory.decodeResource(getResources(), R.drawable.border_dirt);
			PutBorderLarge(camerafilter);
			break;
		case HASSEL:
			camerafilter = BitmapFactory.decodeResource(getResources(), R.drawable.border_hassel1);
			PutBorderLarge(camerafilter);
			break;
		case SANDY:
			camerafilter = BitmapFactory.decodeResource(getResources(), R.drawable.border_sand1);
			PutBorderLarge(camerafilter);
			break;
		case SIMPLY:
			camerafilter = BitmapFactory.decodeResource(getResources(), R.drawable.border_tiny1);
			PutBorderLarge(camerafilter);
			break;
		case PAPER:
			camerafilter = BitmapFactory.decodeResource(getResources(), R.drawable.border_paper);
			PutBorderLarge(camerafilter);
			break;
		case MOVIEFILM:
			camerafilter = BitmapFactory.decodeResource(getResources(), R.drawable.border_film);
			PutBorderLarge(camerafilter);
			break;
		}
		
		
	}

	/**
	 * Draws the overlay layer, or BitmapOld, into a fresh bitmap and passes it with the frame
	 * drawable to OverlayFrameFilter; the result goes to filterImageOut.
	 */
	private void PutBorderLarge(Bitmap camerafilter) {
		Bitmap bitmapLargeResult = Bitmap.createBitmap(BitmapOld.getWidth(), BitmapOld.getHeight(), BitmapOld.getConfig());
		Canvas c = new Canvas();
		c.setBitmap(bitmapLargeResult);
		if (filterImageLastOverlay != null) {
		  if (filterImageLastOverlay.getImage() != null) {
			c.drawBitmap(filterImageLastOverlay.getImage(), 0, 0, null);  
		  } else {
	  	      c.drawBitmap(BitmapOld, 0, 0, null);
		  }}
		else {
			c.drawBitmap(BitmapOld, 0, 0, null);
		}
		AndroidImage filterimageIn = new AndroidImage(bitmapLargeResult);
		AndroidImage overlayimageIn = new AndroidImage(camerafilter);
		OverlayFrameFilter overlayframefilter = new OverlayFrameFilter();
		filterImageOut = overlayframefilter.process(filterimageIn, overlayimageIn);
		// The intermediate bitmap is recycled as soon as process returns. This relies on the
		// returned image not holding that bitmap.
		bitmapLargeResult.recycle();
	}

	/**
	 * Blends an overlay drawable over the last colour layer, or BitmapOld. With soft set it uses
	 * MergeFilterOverlay with its flag false; otherwise it uses MergeFilterMultiply.
	 */
	private void PutOvelayLargeMerge(Bitmap camerafilter, boolean soft) {
		Bitmap bitmapLargeResult = Bitmap.createBitmap(BitmapOld.getWidth(), BitmapOld.getHeight(), BitmapOld.getConfig());
		Canvas c = new Canvas();
		c.setBitmap(bitmapLargeResult);
		if (filterImageLastFilm != null) {
		  if (filterImageLastFilm.getImage() != null) {
			c.drawBitmap(filterImageLastFilm.getImage(), 0, 0, null);  
		  } else {
   	 	    c.drawBitmap(BitmapOld, 0, 0, null);
		  }}
		else {
			c.drawBitmap(BitmapOld, 0, 0, null);
		}
		AndroidImage filterimageIn = new AndroidImage(bitmapLargeResult);
		AndroidImage overlayimageIn = new AndroidImage(camerafilter);
		if (soft) {
		  MergeFilterOverlay mergefilter = new MergeFilterOverlay();
		  filterImageOut = mergefilter.process(filterimageIn, overlayimageIn, false);
		} else {
		  MergeFilterMultiply mergefilter = new MergeFilterMultiply();
		  filterImageOut = mergefilter.process(filterimageIn, overlayimageIn);
		}
	}
	
	/**
	 * Same base selection as PutOvelayLargeMerge, blended with MergeFilterScreen; used by the
	 * angel dust overlay.
	 */
	private void PutOvelayLargeScreen(Bitmap camerafilter) {
		Bitmap bitmapLargeResult = Bitmap.createBitmap(BitmapOld.getWidth(), BitmapOld.getHeight(), BitmapOld.getConfig());
		Canvas c = new Canvas();
		c.setBitmap(bitmapLargeResult);
		if (filterImageLastFilm != null) {
		  if (filterImageLastFilm.getImage() != null) {
			c.drawBitmap(filterImageLastFilm.getImage(), 0, 0, null);  
		  } else {
          	c.drawBitmap(BitmapOld, 0, 0, null);
		  }}
		else {
			c.drawBitmap(BitmapOld, 0, 0, null);
		}
		AndroidImage filterimageIn = new AndroidImage(bitmapLargeResult);
		AndroidImage overlayimageIn = new AndroidImage(camerafilter);
	    MergeFilterScreen screenfilter = new MergeFilterScreen();
	    filterImageOut = screenfilter.process(filterimageIn, overlayimageIn);
	}
	
	/**
	 * Same base selection, blended by MergeFilterVignette; used by the three vignette overlays.
	 */
	private void PutOvelayLargeMergeVignette(Bitmap camerafilter) {
		Bitmap bitmapLargeResult = Bitmap.createBitmap(BitmapOld.getWidth(), BitmapOld.getHeight(), BitmapOld.getConfig());
		Canvas c = new Canvas();
		c.setBitmap(bitmapLargeResult);
		if (filterImageLastFilm != null) {
		  if (filterImageLastFilm.getImage() != null) {
			c.drawBitmap(filterImageLastFilm.getImage(), 0, 0, null);  
		  } else {
           c.drawBitmap(BitmapOld, 0, 0, null);
		  }}
		else {
			c.drawBitmap(BitmapOld, 0, 0, null);
		}
		AndroidImage filterimageIn = new AndroidImage(bitmapLargeResult);
		AndroidImage overlayimageIn = new AndroidImage(camerafilter);
	    MergeFilterVignette mergefilter = new MergeFilterVignette();
	    filterImageOut = mergefilter.process(filterimageIn, overlayimageIn);
	}
	
	/**
	 * Renders the chosen overlay at full size over the colour layer. The vignettes go through the
	 * vignette merge, angel dust through the screen blend, and the rest through the soft merge.
	 */
	private void filterOverlayLargeImage(OverlayFilterType type) {
		
		switch(type) {
		
		// No overlay: the result is the colour layer itself, or BitmapOld before any colour task
		// has run.
		case NORMAL:
			if (filterImageLastFilm != null) {
			  if (filterImageLastFilm.getImage() != null) {
			    filterImageOut.setImage(filterImageLastFilm.getImage());
			  } else {
				  filterImageOut.setImage(BitmapOld);
			  }
			} else {
				if (filterImageOut == null) 
				filterImageOut = new AndroidImage(BitmapOld);
				else 
				filterImageOut.setImage(BitmapOld);	
			}
			break;
		case VIGNETTEDARKROUND:
			Bitmap overlayimage=BitmapFactory.decodeResource(getResources(), R.drawable.overlay_vignette1);	
			PutOvelayLargeMergeVignette(overlayimage);
			break;
		case VIGNETTEDARKTOP:
			overlayimage=BitmapFactory.decodeResource(getResources(), R.drawable.overlay_vignette2);	
			PutOvelayLargeMergeVignette(overlayimage);
			break;
		case VIGNETTEDARKSIDES:
			overlayimage=BitmapFactory.decodeResource(getResources(), R.drawable.overlay_vignette3);	
			PutOvelayLargeMergeVignette(overlayimage);
			break;
		case AURORA:
			overlayimage=BitmapFactory.decodeResource(getResources(), R.drawable.overlay_aurora);		
			PutOvelayLargeMerge(overlayimage, true);
			break;
		case GRUNGE:
			overlayimage=BitmapFactory.decodeResource(getResources(), R.drawable.overlay_grunge);
			PutOvelayLargeMerge(overlayimage, true);
			break;
		case ANGELDUST:
			overlayimage=BitmapFactory.decodeResource(getResources(), R.drawable.overlay_angeldust);
			PutOvelayLargeScreen(overlayimage);
			break;			
		case UNIVERSE:
			overlayimage=BitmapFactory.decodeResource(getResources(), R.drawable.overlay_universe);	
			PutOvelayLargeMerge(overlayimage, true);
			break;
		case ROSEGLOW:
			overlayimage=BitmapFactory.decodeResource(getResources(), R.drawable.overlay_rose_glow);	
			PutOvelayLargeMerge(overlayimage, true);
			break;
		case COOLGLOW:
			overlayimage=BitmapFactory.decodeResource(getResources(), R.drawable.overlay_cool_glow);	
			PutOvelayLargeMerge(overlayimage, true);
			break;
		case LANDSKY:
			overlayimage=BitmapFactory.decodeResource(getResources(), R.drawable.overlay_landsky);	
			PutOvelayLargeMerge(overlayimage, true);
			break;
		}
		
	}
	
	private void PutOverlays(Bitmap overlayimage) {
		Bitmap bitmapLargeResult = Bitmap.createBitmap(BitmapOld.getWidth(), BitmapOld.getHeight(), BitmapOld.getConfig());
		Canvas c = new Canvas();
		c.setBitmap(bitmapLargeResult);
		if (filterImageLastFilm != null) {
		  if (filterImageLastFilm.getImage() != null) {
			c.drawBitmap(filterImageLastFilm.getImage(), 0, 0, null);  
		  } else {
           c.drawBitmap(BitmapOld, 0, 0, null);
		  }}
		else {
			c.drawBitmap(BitmapOld, 0, 0, null);
		}
		AndroidImage filterimageIn = new AndroidImage(bitmapLargeResult);
		AndroidImage overlayimageIn = new AndroidImage(overlayimage);
		OverlayFilter overlayfilter = new OverlayFilter();
		filterImageOut = overlayfilter.process(filterimageIn, overlayimageIn);
	}

	/**
	 * Applies the colour stage to BitmapOld itself, never to a stored layer, because colour is the
	 * bottom of the stack.
	 */
	private void filterColorLargeImage(ColorFilterType type) {
		
		switch(type) {
		
		case NORMAL:
			// No effect wraps BitmapOld without drawing a fresh bitmap; every other case here
			// copies it first.
			filterImageOut = new AndroidImage(BitmapOld);
			break;
		case BLACKWHITE:
			// Each filtered case first draws BitmapOld onto a fresh bitmap of the same size and
			// config, so no filter is handed BitmapOld directly.
			Bitmap bitmapLargeResult = Bitmap.createBitmap(BitmapOld.getWidth(), BitmapOld.getHeight(), BitmapOld.getConfig());
			Canvas c = new Canvas();
			c.setBitmap(bitmapLargeResult);
            c.drawBitmap(BitmapOld, 0, 0, null);
			AndroidImage filterimageIn = new AndroidImage(bitmapLargeResult);
			BlackWhiteFilter blackwhitefilter = new BlackWhiteFilter();
			filterImageOut = blackwhitefilter.process(filterimageIn);
			break;
		case SEPIA:
			bitmapLargeResult = Bitmap.createBitmap(BitmapOld.getWidth(), BitmapOld.getHeight(), BitmapOld.getConfig());
			c = new Canvas();
			c.setBitmap(bitmapLargeResult);
            c.drawBitmap(BitmapOld, 0, 0, null);
			filterimageIn = new AndroidImage(bitmapLargeResult);
			SepiaFilter sepiafilter = new SepiaFilter();
			filterImageOut = sepiafilter.process(filterimageIn);
			break;
		case OLDTIME:
			bitmapLargeResult = Bitmap.createBitmap(BitmapOld.getWidth(), BitmapOld.getHeight(), BitmapOld.getConfig());
			c = new Canvas();
			c.setBitmap(bitmapLargeResult);
            c.drawBitmap(BitmapOld, 0, 0, null);
			filterimageIn = new AndroidImage(bitmapLargeResult);
			CurveFilter curvefilter = new CurveFilter();
			MergeFilterMultiply mergefiltermultiply = new MergeFilterMultiply();
			AndroidImage overlayimage = new AndroidImage(BitmapFactory.decodeResource(getResources(), R.drawable.oldtime));
			// Old time applies the curves first, then multiplies the result with the oldtime
			// drawable; the second step reads the first step's output back from filterImageOut.
			filterImageOut = curvefilter.process(filterimageIn, ColorCurves1.OldtimeGrayCurve, 
					ColorCurves1.OldtimeRedCurve, ColorCurves1.OldtimeGreenCurve, 
					ColorCurves1.OldtimeBlueCurve);
			filterImageOut = mergefiltermultiply.process(filterImageOut, overlayimage);
			break;
		case VERDE:
			bitmapLargeResult = Bitmap.createBitmap(BitmapOld.getWidth(), BitmapOld.getHeight(), BitmapOld.getConfig());
			c = new Canvas();
			c.setBitmap(bitmapLargeResult);
            c.drawBitmap(BitmapOld, 0, 0, null);
			filterimageIn = new AndroidImage(bitmapLargeResult);
			curvefilter = new CurveFilter();
			filterImageOut = curvefilter.process(filterimageIn, ColorCurves3.VerdeGrayCurve, 
					ColorCurves3.VerdeRedCurve, ColorCurves3.VerdeGreenCurve, 
					ColorCurves3.VerdeBlueCurve);
			break;
		case CELCIUS:
			bitmapLargeResult = Bitmap.createBitmap(BitmapOld.getWidth(), BitmapOld.getHeight(), BitmapOld.getConfig());
			c = new Canvas();
			c.setBitmap(bitmapLargeResult);
            c.drawBitmap(BitmapOld, 0, 0, null);
			filterimageIn = new AndroidImage(bitmapLargeResult);
			curvefilter = new CurveFilter();
			filterImageOut = curvefilter.process(filterimageIn, ColorCurves1.KelvinGrayCurve, 
					ColorCurves1.KelvinRedCurve, ColorCurves1.KelvinGreenCurve, 
					ColorCurves1.KelvinBlueCurve);
			break;
		case THEYARD:
			bitmapLargeResult = Bitmap.createBitmap(BitmapOld.getWidth(), BitmapOld.getHeight(), BitmapOld.getConfig());
			c = new Canvas();
			c.setBitmap(bitmapLargeResult);
            c.drawBitmap(BitmapOld, 0, 0, null);
			filterimageIn = new AndroidImage(bitmapLargeResult);
			curvefilter = new CurveFilter();
			filterImageOut = curvefilter.process(filterimageIn, ColorCurves3.TheYardGrayCurve, 
					ColorCurves3.TheYardRedCurve, ColorCurves3.TheYardGreenCurve, 
					ColorCurves3.TheYardBlueCurve);
			break;
		case CROSS:
			bitmapLargeResult = Bitmap.createBitmap(BitmapOld.getWidth(), BitmapOld.getHeight(), BitmapOld.getConfig());
			c = new Canvas();
			c.setBitmap(bitmapLargeResult);
            c.drawBitmap(BitmapOld, 0, 0, null);
			filterimageIn = new AndroidImage(bitmapLargeResult);
			curvefilter = new CurveFilter();
			filterImageOut = curvefilter.process(filterimageIn, ColorCurves1.CrossGrayCurve, 
					ColorCurves1.CrossRedCurve, ColorCurves1.CrossGreenCurve, 
					ColorCurves1.CrossBlueCurve);		
			break;
		case TANIC:
			bitmapLargeResult = Bitmap.createBitmap(BitmapOld.getWidth(), BitmapOld.getHeight(), BitmapOld.getConfig());
			c = new Canvas();
			c.setBitmap(bitmapLargeResult);
            c.drawBitmap(BitmapOld, 0, 0, null);
			filterimageIn = new AndroidImage(bitmapLargeResult);
			curvefilter = new CurveFilter();
			filterImageOut = curvefilter.process(filterimageIn, ColorCurves3.TanicGrayCurve, 
					ColorCurves3.TanicRedCurve, ColorCurves3.TanicGreenCurve, 
					ColorCurves3.TanicBlueCurve);
			break;
		case LOMO1:
			bitmapLargeResult = Bitmap.createBitmap(BitmapOld.getWidth(), BitmapOld.getHeight(), BitmapOld.getConfig());
			c = new Canvas();
			c.setBitmap(bitmapLargeResult);
            c.drawBitmap(BitmapOld, 0, 0, null);
			filterimageIn = new AndroidImage(bitmapLargeResult);
			curvefilter = new CurveFilter();
			filterImageOut = curvefilter.process(filterimageIn, ColorCurves1.LomoGrayCurve, 
					ColorCurves1.LomoRedCurve, ColorCurves1.LomoGreenCurve, 
					ColorCurves1.LomoBlueCurve);
			break;
		case F1979:
			bitmapLargeResult = Bitmap.createBitmap(BitmapOld.getWidth(), BitmapOld.getHeight(), BitmapOld.getConfig());
			c = new Canvas();
			c.setBitmap(bitmapLargeResult);
            c.drawBitmap(BitmapOld, 0, 0, null);
			filterimageIn = new AndroidImage(bitmapLargeResult);
			curvefilter = new CurveFilter();
			AndroidImage filterIn = new AndroidImage(BitmapFactory.decodeResource(getResources(), R.drawable.overlay_1979));
			MergeFilterOverlay mergefilter = new MergeFilterOverlay();
			// 1979 applies the curves first, then an overlay blend with the 1979 drawable and the
			// flag true.
			filterImageOut = curvefilter.process(filterimageIn, ColorCurves1.F1979GrayCurve, 
					ColorCurves1.F1979RedCurve, ColorCurves1.F1979GreenCurve, 
					ColorCurves1.F1979BlueCurve);
			filterImageOut = mergefilter.process(filterImageOut, filterIn, true);
			break;
		case NASA:
			bitmapLargeResult = Bitmap.createBitmap(BitmapOld.getWidth(), BitmapOld.getHeight(), BitmapOld.getConfig());
			c = new Canvas();
			c.setBitmap(bitmapLargeResult);
            c.drawBitmap(BitmapOld, 0, 0, null);
			filterimageIn = new AndroidImage(bitmapLargeResult);
			curvefilter = new CurveFilter();
			DesaturateFilter desaturatefilter = new DesaturateFilter();
			filterIn = new AndroidImage(BitmapFactory.decodeResource(getResources(), R.drawable.overlay_nasa));
			mergefilter = new MergeFilterOverlay();
			filterImageOut = curvefilter.process(filterimageIn, ColorCurves2.NasaGrayCurve, 
					ColorCurves2.NasaRedCurve, ColorCurves2.NasaGreenCurve, 
					ColorCurves2.NasaBlueCurve);
			// Nasa runs three steps in order: curves, desaturate with 0.4, then an overlay blend
			// with the flag true.
			filterImageOut = desaturatefilter.process(filterImageOut, (float) 0.4);
			filterImageOut = mergefilter.process(filterImageOut, filterIn, true);
			break;
		case MORNINGBIRD:
			bitmapLargeResult = Bitmap.createBitmap(BitmapOld.getWidth(), BitmapOld.getHeight(), BitmapOld.getConfig());
			c = new Canvas();
			c.setBitmap(bitmapLargeResult);
            c.drawBitmap(BitmapOld, 0, 0, null);
			filterimageIn = new AndroidImage(bitmapLargeResult);
			curvefilter = new CurveFilter();
			desaturatefilter = new DesaturateFilter();
			filterIn = new AndroidImage(BitmapFactory.decodeResource(getResources(), R.drawable.overlay_morningbird));
			mergefilter = new MergeFilterOverlay();
			// Morning bird reverses the first two steps: it desaturates with 0.50 before the
			// curves, then applies the overlay blend with the flag true.
			filterImageOut = desaturatefilter.process(filterimageIn, (float) 0.50);
			filterImageOut = curvefilter.process(filterImageOut, ColorCurves2.MorningBirdGrayCurve, 
					ColorCurves2.MorningBirdRedCurve, ColorCurves2.MorningBirdGreenCurve, 
					ColorCurves2.MorningBirdBlueCurve);
			filterImageOut = mergefilter.process(filterImageOut, filterIn, true);
			break;
		case VEGGIE:
			bitmapLargeResult = Bitmap.createBitmap(BitmapOld.getWidth(), BitmapOld.getHeight(), BitmapOld.getConfig());
			c = new Canvas();
			c.setBitmap(bitmapLargeResult);
            c.drawBitmap(BitmapOld, 0, 0, null);
			filterimageIn = new AndroidImage(bitmapLargeResult);
			curvefilter = new CurveFilter();
			filterIn = new AndroidImage(BitmapFactory.decodeResource(getResources(), R.drawable.overlay_verde));
			mergefilter = new MergeFilterOverlay();
			filterImageOut = curvefilter.process(filterimageIn, ColorCurves2.VeggieGrayCurve, 
					ColorCurves2.VeggieRedCurve, ColorCurves2.VeggieGreenCurve, 
					ColorCurves2.VeggieBlueCurve);
			// Veggie passes the flag false to the overlay blend, unlike the 1979, Nasa and morning
			// bird blends.
			filterImageOut = mergefilter.process(filterImageOut, filterIn, false);
			break;	
		case BLEACHED:
			bitmapLargeResult = Bitmap.createBitmap(BitmapOld.getWidth(), BitmapOld.getHeight(), BitmapOld.getConfig());
			c = new Canvas();
			c.setBitmap(bitmapLargeResult);
            c.drawBitmap(BitmapOld, 0, 0, null);
			filterimageIn = new AndroidImage(bitmapLargeResult);
			curvefilter = new CurveFilter();
			filterImageOut = curvefilter.process(filterimageIn, ColorCurves3.BleachedGrayCurve, 
					ColorCurves3.BleachedRedCurve, ColorCurves3.BleachedGreenCurve, 
					ColorCurves3.BleachedBlueCurve);
			break;
		}
		
	}
	
	/**
	 * Thumbnail twin of filterFrameLargeImage, using the stored overlay thumbnail or
	 * ThumbBitmapOld as the base. It writes filterImageOutThumbMenu when menu is true and
	 * filterImageOutThumb otherwise.
	 */
	private void filterFrameSmallImage(FrameFilterType type, boolean menu) {
		
		switch(type) {
		
		case NORMAL:
			if (filterImageThumbLastOverlay != null) {
			  if (filterImageThumbLastOverlay.getImage() != null) {
				// Unlike the full-size no-frame case, a new AndroidImage is built here instead of
				// calling setImage on an existing one.
				if (menu) 
				    filterImageOutThumbMenu = new AndroidImage(filterImageThumbLastOverlay.getImage());
				else 
					filterImageOutThumb = new AndroidImage(filterImageThumbLastOverlay.getImage());
			  } else {
				  if (menu) 
					  filterImageOutThumbMenu = new AndroidImage(ThumbBitmapOld);
					else 
						filterImageOutThumb = new AndroidImage(ThumbBitmapOld);
			  }
			}
			else {
				if (menu) 
					filterImageOutThumbMenu = new AndroidImage(ThumbBitmapOld);
				else 
					filterImageOutThumb = new AndroidImage(ThumbBitmapOld);
			}
			break;
		case BLACKFRAME:
			Bitmap bitmapSmallResult = Bitmap.createBitmap(ThumbBitmapOld.getWidth(), ThumbBitmapOld.getHeight(), ThumbBitmapOld.getConfig());
			Canvas c = new Canvas();
			c.setBitmap(bitmapSmallResult);
			if (filterImageThumbLastOverlay != null) {
			  if (filterImageThumbLastOverlay.getImage() != null) {
				c.drawBitmap(filterImageThumbLastOverlay.getImage(), 0, 0, null);  
			  } else {
				c.drawBitmap(ThumbBitmapOld, 0, 0, null);
			  }}
			else {
				c.drawBitmap(ThumbBitmapOld, 0, 0, null);
			}
			AndroidImage filterimageIn = new AndroidImage(bitmapSmallResult);
			BorderFilter borderfilter = new BorderFilter();
      	    // Thumbnails pass 7 to the border filter, where the full image passes 15.
      	    if (menu) 
    	        filterImageOutThumbMenu = borderfilter.process(filterimageIn, 7, Color.BLACK);
    	    else
		        filterImageOutThumb = borderfilter.process(filterimageIn, 7, Color.BLACK);
			break;
		case WHITEFRAME:
			bitmapSmallResult = Bitmap.createBitmap(ThumbBitmapOld.getWidth(), ThumbBitmapOld.getHeight(), ThumbBitmapOld.getConfig());
			c = new Canvas();
			c.setBitmap(bitmapSmallResult);
			if (filterImageThumbLastOverlay != null) {
			  if (filterImageThumbLastOverlay.getImage() != null) {
				c.drawBitmap(filterImageThumbLastOverlay.getImage(), 0, 0, null);  
			  } else {
	     		c.drawBitmap(ThumbBitmapOld, 0, 0, null);
			  }}
			else {
				c.drawBitmap(ThumbBitmapOld, 0, 0, null);
			}
			filterimageIn = new AndroidImage(bitmapSmallResult);
			borderfilter = new BorderFilter();
			if (menu) 
		    	filterImageOutThumbMenu = borderfilter.process(filterimageIn, 7, Color.WHITE);
			else			   
                filterImageOutThumb = borderfilter.process(filterimageIn, 7, Color.WHITE);
			break;
		case FILM:
			Bitmap camerafilter = BitmapFactory.decodeResource(getResources(), R.drawable.border_negative);
			PutBorderThumb(camerafilter, menu);
			break;
		case BLACKROUND:
			camerafilter = BitmapFactory.decodeResource(getResources(), R.drawable.border_black_round);
			PutBorderThumb(camerafilter, menu);
			break;
		case WHITEROUND:
			camerafilter = BitmapFactory.decodeResource(getResources(), R.drawable.border_white_round);
			PutBorderThumb(camerafilter, menu);
			break;
		case DIRTY:
			camerafilter = BitmapFactory.decodeResource(getResources(), R.drawable.border_dirt);
			PutBorderThumb(camerafilter, menu);
			break;
		case HASSEL:
			camerafilter = BitmapFactory.decodeResource(getResources(), R.drawable.border_hassel1);
			PutBorderThumb(camerafilter, menu);
			break;
		case SANDY:
			camerafilter = BitmapFactory.decodeResource(getResources(), R.drawable.border_sand1);
			PutBorderThumb(camerafilter, menu);
			break;
		case SIMPLY:
			camerafilter = BitmapFactory.decodeResource(getResources(), R.drawable.border_tiny1);
			PutBorderThumb(camerafilter, menu);
			break;
		case PAPER:
			camerafilter = BitmapFactory.decodeResource(getResources(), R.drawable.border_paper);
			PutBorderThumb(camerafilter, menu);
			break;
		case MOVIEFILM:
			camerafilter = BitmapFactory.decodeResource(getResources(), R.drawable.border_film);
			PutBorderThumb(camerafilter, menu);
			break;
		}
		
		
	}

	/**
	 * Thumbnail twin of PutBorderLarge. The intermediate bitmap is recycled once the frame filter
	 * has returned, so the output must not hold it.
	 */
	private void PutBorderThumb(Bitmap cameraborder, boolean menu) {
		Bitmap bitmapSmallResult = Bitmap.createBitmap(ThumbBitmapOld.getWidth(), ThumbBitmapOld.getHeight(), ThumbBitmapOld.getConfig());
		Canvas c = new Canvas();
		c.setBitmap(bitmapSmallResult );
		if (filterImageThumbLastOverlay != null) {
		  if (filterImageThumbLastOverlay.getImage() != null) {
			c.drawBitmap(filterImageThumbLastOverlay.getImage(), 0, 0, null);  
		  } else {
          	c.drawBitmap(ThumbBitmapOld, 0, 0, null);
		  }}
		else {
			c.drawBitmap(ThumbBitmapOld, 0, 0, null);
		}
		AndroidImage filterimageIn = new AndroidImage(bitmapSmallResult);
		AndroidImage overlayimageIn = new AndroidImage(cameraborder);
		OverlayFrameFilter overlayframefilter = new OverlayFrameFilter();
		if (menu) 
		   filterImageOutThumbMenu = overlayframefilter.process(filterimageIn, overlayimageIn);
		else
		   filterImageOutThumb = overlayframefilter.process(filterimageIn, overlayimageIn);
		bitmapSmallResult.recycle();
	}

	/**
	 * Thumbnail twin of PutOvelayLargeMerge, using the colour thumbnail or ThumbBitmapOld as the
	 * base; menu chooses the output field.
	 */
	private void PutOverlayThumbMerge(Bitmap cameraborder, boolean menu, boolean soft) {
		Bitmap bitmapSmallResult = Bitmap.createBitmap(ThumbBitmapOld.getWidth(), ThumbBitmapOld.getHeight(), ThumbBitmapOld.getConfig());
		Canvas c = new Canvas();
		c.setBitmap(bitmapSmallResult);
		if (filterImageThumbLastFilm != null) {
		  if (filterImageThumbLastFilm.getImage() != null) {
			c.drawBitmap(filterImageThumbLastFilm.getImage(), 0, 0, null);  
		  } else {
          	c.drawBitmap(ThumbBitmapOld, 0, 0, null);
		  }}
		else {
			c.drawBitmap(ThumbBitmapOld, 0, 0, null);
		}
		AndroidImage filterimageIn = new AndroidImage(bitmapSmallResult);
		AndroidImage overlayimageIn = new AndroidImage(cameraborder);
		if (soft) {
		  MergeFilterOverlay mergefilter = new MergeFilterOverlay();
		  if (menu) 
		      filterImageOutThumbMenu = mergefilter.process(filterimageIn, overlayimageIn, false);
		  else
		      filterImageOutThumb = mergefilter.process(filterimageIn, overlayimageIn, false);
		} else {
		  MergeFilterMultiply mergefilter = new MergeFilterMultiply();
		  if (menu) 
		      filterImageOutThumbMenu = mergefilter.process(filterimageIn, overlayimageIn);
		  else
			  filterImageOutThumb = mergefilter.process(filterimageIn, overlayimageIn);
		}
	}
	
	/**
	 * Thumbnail twin of PutOvelayLargeScreen; the blend that fills the output is
	 * MergeFilterScreen, as at full size.
	 */
	private void PutOverlayThumbScreen(Bitmap cameraborder, boolean menu) {
		Bitmap bitmapSmallResult = Bitmap.createBitmap(ThumbBitmapOld.getWidth(), ThumbBitmapOld.getHeight(), ThumbBitmapOld.getConfig());
		Canvas c = new Canvas();
		c.setBitmap(bitmapSmallResult);	
		if (filterImageThumbLastFilm != null) {
		  if (filterImageThumbLastFilm.getImage() != null) {
			c.drawBitmap(filterImageThumbLastFilm.getImage(), 0, 0, null);  
		  } else {
   			c.drawBitmap(ThumbBitmapOld, 0, 0, null);
		  }}
		else {
			c.drawBitmap(ThumbBitmapOld, 0, 0, null);
		}
		AndroidImage filterimageIn = new AndroidImage(bitmapSmallResult);
		AndroidImage overlayimageIn = new AndroidImage(cameraborder);
		new MergeFilterDoubleScreen();
		MergeFilterScreen screenfilter = new MergeFilterScreen();
		if (menu) 
		    filterImageOutThumbMenu = screenfilter.process(filterimageIn, overlayimageIn);
		else
		    filterImageOutThumb = screenfilter.process(filterimageIn, overlayimageIn);
	}
	
	/**
	 * Thumbnail twin of PutOvelayLargeMergeVignette; menu chooses the output field.
	 */
	private void PutOverlayThumbMergeVignette(Bitmap cameraborder, boolean menu) {
		Bitmap bitmapSmallResult = Bitmap.createBitmap(ThumbBitmapOld.getWidth(), ThumbBitmapOld.getHeight(), ThumbBitmapOld.getConfig());
		Canvas c = new Canvas();
		c.setBitmap(bitmapSmallResult);
		if (filterImageThumbLastFilm != null) {
		  if (filterImageThumbLastFilm.getImage() != null) {
			c.drawBitmap(filterImageThumbLastFilm.getImage(), 0, 0, null);  
		  } else {
   		    c.drawBitmap(ThumbBitmapOld, 0, 0, null);
		  }}
		else {
			c.drawBitmap(ThumbBitmapOld, 0, 0, null);
		}
		AndroidImage filterimageIn = new AndroidImage(bitmapSmallResult);
		AndroidImage overlayimageIn = new AndroidImage(cameraborder);
		MergeFilterVignette mergefilter = new MergeFilterVignette();
		if (menu) 
		    filterImageOutThumbMenu = mergefilter.process(filterimageIn, overlayimageIn);
		else
		    filterImageOutThumb = mergefilter.process(filterimageIn, overlayimageIn);
	}
	
	/**
	 * Thumbnail twin of filterOverlayLargeImage, using the same drawable and blend for each
	 * overlay; menu true writes the preview field.
	 */
	private void filterOverlaySmallImage(OverlayFilterType type, boolean menu) {
		
		switch(type) {
		
		// No overlay: a new wrapper around the colour thumbnail, or around ThumbBitmapOld before
		// any colour task has run.
		case NORMAL:
			if (filterImageThumbLastFilm != null) {
			  if (filterImageThumbLastFilm.getImage() != null) {
				if (menu) 
				    filterImageOutThumbMenu = new AndroidImage(filterImageThumbLastFilm.getImage());
				else 
					filterImageOutThumb = new AndroidImage(filterImageThumbLastFilm.getImage());
			  } else {
				  if (menu) 
					  filterImageOutThumbMenu = new AndroidImage(ThumbBitmapOld);
					else 
						filterImageOutThumb = new AndroidImage(ThumbBitmapOld);
			  }
			}
			else {
				if (menu) 
					filterImageOutThumbMenu = new AndroidImage(ThumbBitmapOld);
				else 
					filterImageOutThumb = new AndroidImage(ThumbBitmapOld);
			}
			break;
		case VIGNETTEDARKROUND:
			Bitmap overlayimage=BitmapFactory.decodeResource(getResources(), R.drawable.overlay_vignette1);	
			PutOverlayThumbMergeVignette(overlayimage, menu);
			break;
		case VIGNETTEDARKTOP:
			overlayimage=BitmapFactory.decodeResource(getResources(), R.drawable.overlay_vignette2);	
			PutOverlayThumbMergeVignette(overlayimage, menu);
			break;
		case VIGNETTEDARKSIDES:
			overlayimage=BitmapFactory.decodeResource(getResources(), R.drawable.overlay_vignette3);	
			PutOverlayThumbMergeVignette(overlayimage, menu);
			break;
		case AURORA:
			overlayimage=BitmapFactory.decodeResource(getResources(), R.drawable.overlay_aurora);		
			PutOverlayThumbMerge(overlayimage, menu, true);
			break;
		case GRUNGE:
			overlayimage=BitmapFactory.decodeResource(getResources(), R.drawable.overlay_grunge);
			PutOverlayThumbMerge(overlayimage, menu, true);
			break;
		case ANGELDUST:
			overlayimage=BitmapFactory.decodeResource(getResources(), R.drawable.overlay_angeldust);
			PutOverlayThumbScreen(overlayimage, menu);
			break;			
		case UNIVERSE:
			overlayimage=BitmapFactory.decodeResource(getResources(), R.drawable.overlay_universe);	
			PutOverlayThumbMerge(overlayimage,  menu, true);
			break;
		case ROSEGLOW:
			overlayimage=BitmapFactory.decodeResource(getResources(), R.drawable.overlay_rose_glow);	
			PutOverlayThumbMerge(overlayimage,  menu, true);
			break;
		case COOLGLOW:
			overlayimage=BitmapFactory.decodeResource(getResources(), R.drawable.overlay_cool_glow);	
			PutOverlayThumbMerge(overlayimage,  menu, true);
			break;
		case LANDSKY:
			overlayimage=BitmapFactory.decodeResource(getResources(), R.drawable.overlay_landsky);	
			PutOverlayThumbMerge(overlayimage,  menu, true);
			break;
		}
		
	}
	
	private void PutOverlaysThumb(Bitmap overlayimage, Boolean menu) {
		Bitmap bitmapSmallResult = Bitmap.createBitmap(ThumbBitmapOld.getWidth(), ThumbBitmapOld.getHeight(), ThumbBitmapOld.getConfig());
		Canvas c = new Canvas();
		c.setBitmap(bitmapSmallResult);
		if (filterImageThumbLastFilm != null) {
		  if (filterImageThumbLastFilm.getImage() != null) {
			 c.drawBitmap(filterImageThumbLastFilm.getImage(), 0, 0, null);
		  } else {
			 c.drawBitmap(ThumbBitmapOld, 0, 0, null);
		  }}
		else {
			c.drawBitmap(ThumbBitmapOld, 0, 0, null);
		}
		AndroidImage filterimageIn = new AndroidImage(bitmapSmallResult);
		AndroidImage overlayimageIn = new AndroidImage(overlayimage);
		OverlayFilter outlayerfilter = new OverlayFilter();
		if (menu) 
		  filterImageOutThumbMenu = outlayerfilter.process(filterimageIn, overlayimageIn);
		else
		  filterImageOutThumb = outlayerfilter.process(filterimageIn, overlayimageIn);
		bitmapSmallResult.recycle();
	}

	/**
	 * Thumbnail twin of filterColorLargeImage. Every case starts from ThumbBitmapOld and uses the
	 * same filters, values and order, so a preview shows what the full-size pick produces.
	 */
	private void filterColorSmallImage(ColorFilterType type, boolean menu) {
		
		switch(type) {
		
		case NORMAL:
			if (menu) 
			  filterImageOutThumbMenu = new AndroidImage(ThumbBitmapOld);
			else 
			  filterImageOutThumb = new AndroidImage(ThumbBitmapOld);
			break;
		case BLACKWHITE:
			Bitmap bitmapSmallResult = Bitmap.createBitmap(ThumbBitmapOld.getWidth(), ThumbBitmapOld.getHeight(), ThumbBitmapOld.getConfig());
			Canvas c = new Canvas();
			c.setBitmap(bitmapSmallResult);
     		c.drawBitmap(ThumbBitmapOld, 0, 0, null);
			AndroidImage filterimageIn = new AndroidImage(bitmapSmallResult);
			BlackWhiteFilter blackwhitefilter = new BlackWhiteFilter();
			if (menu) 
				filterImageOutThumbMenu = blackwhitefilter.process(filterimageIn);
			else
			    filterImageOutThumb = blackwhitefilter.process(filterimageIn);
			break;
		case SEPIA:
			bitmapSmallResult = Bitmap.createBitmap(ThumbBitmapOld.getWidth(), ThumbBitmapOld.getHeight(), ThumbBitmapOld.getConfig());
			c = new Canvas();
			c.setBitmap(bitmapSmallResult);
     		c.drawBitmap(ThumbBitmapOld, 0, 0, null);
			filterimageIn = new AndroidImage(bitmapSmallResult);
			SepiaFilter sepiafilter = new SepiaFilter();
			if (menu) 
				 filterImageOutThumbMenu = sepiafilter.process(filterimageIn);
			else
				 filterImageOutThumb = sepiafilter.process(filterimageIn);
			break;
		case OLDTIME:
			bitmapSmallResult = Bitmap.createBitmap(ThumbBitmapOld.getWidth(), ThumbBitmapOld.getHeight(), ThumbBitmapOld.getConfig());
			c = new Canvas();
			c.setBitmap(bitmapSmallResult);
     		c.drawBitmap(ThumbBitmapOld, 0, 0, null);
			filterimageIn = new AndroidImage(bitmapSmallResult);
			CurveFilter curvefilter = new CurveFilter();
			MergeFilterMultiply mergefiltermultiply = new MergeFilterMultiply();
			AndroidImage overlayimage = new AndroidImage(BitmapFactory.decodeResource(getResources(), R.drawable.oldtime));
			// In the menu branch both steps chain through filterImageOutThumbMenu, leaving
			// filterImageOutThumb untouched.
			if (menu) {
				filterImageOutThumbMenu = curvefilter.process(filterimageIn, ColorCurves1.OldtimeGrayCurve, 
						ColorCurves1.OldtimeRedCurve, ColorCurves1.OldtimeGreenCurve, 
						ColorCurves1.OldtimeBlueCurve);
				filterImageOutThumbMenu = mergefiltermultiply.process(filterImageOutThumbMenu, overlayimage);
			}
			else {
				filterImageOutThumb = curvefilter.process(filterimageIn, ColorCurves1.OldtimeGrayCurve, 
						ColorCurves1.OldtimeRedCurve, ColorCurves1.OldtimeGreenCurve, 
						ColorCurves1.OldtimeBlueCurve);
		        filterImageOutThumb = mergefiltermultiply.process(filterImageOutThumb, overlayimage);
			}
			break;
		case VERDE:
			bitmapSmallResult = Bitmap.createBitmap(ThumbBitmapOld.getWidth(), ThumbBitmapOld.getHeight(), ThumbBitmapOld.getConfig());
			c = new Canvas();
			c.setBitmap(bitmapSmallResult);
     		c.drawBitmap(ThumbBitmapOld, 0, 0, null);
			filterimageIn = new AndroidImage(bitmapSmallResult);
			curvefilter = new CurveFilter();
			if (menu) 
		        filterImageOutThumbMenu = curvefilter.process(filterimageIn, ColorCurves3.VerdeGrayCurve, 
					ColorCurves3.VerdeRedCurve, ColorCurves3.VerdeGreenCurve, 
					ColorCurves3.VerdeBlueCurve);
			else
		        filterImageOutThumb = curvefilter.process(filterimageIn, ColorCurves3.VerdeGrayCurve, 
		    					ColorCurves3.VerdeRedCurve, ColorCurves3.VerdeGreenCurve, 
		    					ColorCurves3.VerdeBlueCurve);
			break;	
		case CELCIUS:
			bitmapSmallResult = Bitmap.createBitmap(ThumbBitmapOld.getWidth(), ThumbBitmapOld.getHeight(), ThumbBitmapOld.getConfig());
			c = new Canvas();
			c.setBitmap(bitmapSmallResult);
     		c.drawBitmap(ThumbBitmapOld, 0, 0, null);
			filterimageIn = new AndroidImage(bitmapSmallResult);
			curvefilter = new CurveFilter();
			if (menu) 
		        filterImageOutThumbMenu = curvefilter.process(filterimageIn, ColorCurves1.KelvinGrayCurve, 
			    			ColorCurves1.KelvinRedCurve, ColorCurves1.KelvinGreenCurve, 
				    		ColorCurves1.KelvinBlueCurve);
			else
		        filterImageOutThumb = curvefilter.process(filterimageIn, ColorCurves1.KelvinGrayCurve, 
		    			ColorCurves1.KelvinRedCurve, ColorCurves1.KelvinGreenCurve, 
			    		ColorCurves1.KelvinBlueCurve);
			break;
		case THEYARD:
			bitmapSmallResult = Bitmap.createBitmap(ThumbBitmapOld.getWidth(), ThumbBitmapOld.getHeight(), ThumbBitmapOld.getConfig());
			c = new Canvas();
			c.setBitmap(bitmapSmallResult);
     		c.drawBitmap(ThumbBitmapOld, 0, 0, null);
			filterimageIn = new AndroidImage(bitmapSmallResult);
			curvefilter = new CurveFilter();
			if (menu) 
		        filterImageOutThumbMenu = curvefilter.process(filterimageIn, ColorCurves3.TheYardGrayCurve, 
				    	ColorCurves3.TheYardRedCurve, ColorCurves3.TheYardGreenCurve, 
					    ColorCurves3.TheYardBlueCurve);
			else
		        filterImageOutThumb = curvefilter.process(filterimageIn, ColorCurves3.TheYardGrayCurve, 
		    	    	ColorCurves3.TheYardRedCurve, ColorCurves3.TheYardGreenCurve, 
			    	    ColorCurves3.TheYardBlueCurve);
			break;
		case CROSS:
			bitmapSmallResult = Bitmap.createBitmap(ThumbBitmapOld.getWidth(), ThumbBitmapOld.getHeight(), ThumbBitmapOld.getConfig());
			c = new Canvas();
			c.setBitmap(bitmapSmallResult);
     		c.drawBitmap(ThumbBitmapOld, 0, 0, null);
			filterimageIn = new AndroidImage(bitmapSmallResult);
			curvefilter = new CurveFilter();
			if (menu) 
		        filterImageOutThumbMenu = curvefilter.process(filterimageIn, ColorCurves1.CrossGrayCurve, 
				    	ColorCurves1.CrossRedCurve, ColorCurves1.CrossGreenCurve, 
					    ColorCurves1.CrossBlueCurve);
			else
		        filterImageOutThumb = curvefilter.process(filterimageIn, ColorCurves1.CrossGrayCurve, 
		    	    	ColorCurves1.CrossRedCurve, ColorCurves1.CrossGreenCurve, 
			    	    ColorCurves1.CrossBlueCurve);
			break;
		case TANIC:
			bitmapSmallResult = Bitmap.createBitmap(ThumbBitmapOld.getWidth(), ThumbBitmapOld.getHeight(), ThumbBitmapOld.getConfig());
			c = new Canvas();
			c.setBitmap(bitmapSmallResult);
     		c.drawBitmap(ThumbBitmapOld, 0, 0, null);
			filterimageIn = new AndroidImage(bitmapSmallResult);
			curvefilter = new CurveFilter();
			if (menu) 
		        filterImageOutThumbMenu = curvefilter.process(filterimageIn, ColorCurves3.TanicGrayCurve, 
				    	ColorCurves3.TanicRedCurve, ColorCurves3.TanicGreenCurve, 
					    ColorCurves3.TanicBlueCurve);
			else
		        filterImageOutThumb = curvefilter.process(filterimageIn, ColorCurves3.TanicGrayCurve, 
		    	    	ColorCurves3.TanicRedCurve, ColorCurves3.TanicGreenCurve, 
			    	    ColorCurves3.TanicBlueCurve);
			break;
		case LOMO1:
			bitmapSmallResult = Bitmap.createBitmap(ThumbBitmapOld.getWidth(), ThumbBitmapOld.getHeight(), ThumbBitmapOld.getConfig());
			c = new Canvas();
			c.setBitmap(bitmapSmallResult);
     		c.drawBitmap(ThumbBitmapOld, 0, 0, null);
			filterimageIn = new AndroidImage(bitmapSmallResult);
			curvefilter = new CurveFilter();
			if (menu) 
		        filterImageOutThumbMenu = curvefilter.process(filterimageIn, ColorCurves1.LomoGrayCurve, 
				    	ColorCurves1.LomoRedCurve, ColorCurves1.LomoGreenCurve, 
					    ColorCurves1.LomoBlueCurve);
			else
		        filterImageOutThumb = curvefilter.process(filterimageIn, ColorCurves1.LomoGrayCurve, 
				    	ColorCurves1.LomoRedCurve, ColorCurves1.LomoGreenCurve, 
					    ColorCurves1.LomoBlueCurve);
			break;
		case F1979:
			bitmapSmallResult = Bitmap.createBitmap(ThumbBitmapOld.getWidth(), ThumbBitmapOld.getHeight(), ThumbBitmapOld.getConfig());
			c = new Canvas();
			c.setBitmap(bitmapSmallResult);
     		c.drawBitmap(ThumbBitmapOld, 0, 0, null);
			filterimageIn = new AndroidImage(bitmapSmallResult);
			curvefilter = new CurveFilter();
			AndroidImage filterIn = new AndroidImage(BitmapFactory.decodeResource(getResources(), R.drawable.overlay_1979));
			MergeFilterOverlay mergefilter = new MergeFilterOverlay();
			if (menu) {
			   filterImageOutThumbMenu = curvefilter.process(filterimageIn, ColorCurves1.F1979GrayCurve, 
					ColorCurves1.F1979RedCurve, ColorCurves1.F1979GreenCurve, 
					ColorCurves1.F1979BlueCurve);
			   filterImageOutThumbMenu = mergefilter.process(filterImageOutThumbMenu, filterIn, true);
			}
			else {
			   filterImageOutThumb = curvefilter.process(filterimageIn, ColorCurves1.F1979GrayCurve, 
		    			ColorCurves1.F1979RedCurve, ColorCurves1.F1979GreenCurve, 
			    		ColorCurves1.F1979BlueCurve);
			   filterImageOutThumb = mergefilter.process(filterImageOutThumb, filterIn, true);
			}
			break;
		case NASA:
			bitmapSmallResult = Bitmap.createBitmap(ThumbBitmapOld.getWidth(), ThumbBitmapOld.getHeight(), ThumbBitmapOld.getConfig());
			c = new Canvas();
			c.setBitmap(bitmapSmallResult);
     		c.drawBitmap(ThumbBitmapOld, 0, 0, null);
			filterimageIn = new AndroidImage(bitmapSmallResult);
			curvefilter = new CurveFilter();
			DesaturateFilter desaturatefilter = new DesaturateFilter();
			filterIn = new AndroidImage(BitmapFactory.decodeResource(getResources(), R.drawable.overlay_nasa));
			mergefilter = new MergeFilterOverlay();
			if (menu) {
			   filterImageOutThumbMenu = curvefilter.process(filterimageIn, ColorCurves2.NasaGrayCurve, 
					ColorCurves2.NasaRedCurve, ColorCurves2.NasaGreenCurve, 
					ColorCurves2.NasaBlueCurve);
			   filterImageOutThumbMenu = desaturatefilter.process(filterImageOutThumbMenu, (float) 0.4);
			   filterImageOutThumbMenu = mergefilter.process(filterImageOutThumbMenu, filterIn, true);
			}
			else {
			   filterImageOutThumb = curvefilter.process(filterimageIn, ColorCurves2.NasaGrayCurve, 
					ColorCurves2.NasaRedCurve, ColorCurves2.NasaGreenCurve, 
			    	ColorCurves2.NasaBlueCurve);
			   filterImageOutThumb = desaturatefilter.process(filterImageOutThumb, (float) 0.4);
			   filterImageOutThumb = mergefilter.process(filterImageOutThumb, filterIn, true);
			}
			break;
		case MORNINGBIRD:
			bitmapSmallResult = Bitmap.createBitmap(ThumbBitmapOld.getWidth(), ThumbBitmapOld.getHeight(), ThumbBitmapOld.getConfig());
			c = new Canvas();
			c.setBitmap(bitmapSmallResult);
     		c.drawBitmap(ThumbBitmapOld, 0, 0, null);
			filterimageIn = new AndroidImage(bitmapSmallResult);
			curvefilter = new CurveFilter();
			desaturatefilter = new DesaturateFilter();
			filterIn = new AndroidImage(BitmapFactory.decodeResource(getResources(), R.drawable.overlay_morningbird));
			mergefilter = new MergeFilterOverlay();
			if (menu) {
			   // As at full size, morning bird desaturates before the curves; swapping the two
			   // steps would change the preview's colours.
			   filterImageOutThumbMenu = desaturatefilter.process(filterimageIn, (float) 0.50);
			   filterImageOutThumbMenu = curvefilter.process(filterImageOutThumbMenu, ColorCurves2.MorningBirdGrayCurve, 
					ColorCurves2.MorningBirdRedCurve, ColorCurves2.MorningBirdGreenCurve, 
					ColorCurves2.MorningBirdBlueCurve);
			   filterImageOutThumbMenu = mergefilter.process(filterImageOutThumbMenu, filterIn, true);
			} else {
			   filterImageOutThumb = desaturatefilter.process(filterimageIn, (float) 0.50);
	   		   filterImageOutThumb = curvefilter.process(filterImageOutThumb, ColorCurves2.MorningBirdGrayCurve, 
			    ColorCurves2.MorningBirdRedCurve, ColorCurves2.MorningBirdGreenCurve, 
					ColorCurves2.MorningBirdBlueCurve);
			   filterImageOutThumb = mergefilter.process(filterImageOutThumb, filterIn, true);
			}
			break;
		case VEGGIE:
			bitmapSmallResult = Bitmap.createBitmap(ThumbBitmapOld.getWidth(), ThumbBitmapOld.getHeight(), ThumbBitmapOld.getConfig());
			c = new Canvas();
			c.setBitmap(bitmapSmallResult);
     		c.drawBitmap(ThumbBitmapOld, 0, 0, null);
			filterimageIn = new AndroidImage(bitmapSmallResult);
			curvefilter = new CurveFilter();
			filterIn = new AndroidImage(BitmapFactory.decodeResource(getResources(), R.drawable.overlay_verde));
			mergefilter = new MergeFilterOverlay();
			if (menu) {
			   filterImageOutThumbMenu = curvefilter.process(filterimageIn, ColorCurves2.VeggieGrayCurve, 
					ColorCurves2.VeggieRedCurve, ColorCurves2.VeggieGreenCurve, 
					ColorCurves2.VeggieBlueCurve);
			   filterImageOutThumbMenu = mergefilter.process(filterImageOutThumbMenu, filterIn, false);
			} else {
			   filterImageOutThumb = curvefilter.process(filterimageIn, ColorCurves2.VeggieGrayCurve, 
					ColorCurves2.VeggieRedCurve, ColorCurves2.VeggieGreenCurve, 
					ColorCurves2.VeggieBlueCurve);
			   filterImageOutThumb = mergefilter.process(filterImageOutThumb, filterIn, false);
			}
			break;	
		case BLEACHED:
			bitmapSmallResult = Bitmap.createBitmap(ThumbBitmapOld.getWidth(), ThumbBitmapOld.getHeight(), ThumbBitmapOld.getConfig());
			c = new Canvas();
			c.setBitmap(bitmapSmallResult);
     		c.drawBitmap(ThumbBitmapOld, 0, 0, null);
			filterimageIn = new AndroidImage(bitmapSmallResult);
			curvefilter = new CurveFilter();
			if (menu) 
			   filterImageOutThumbMenu = curvefilter.process(filterimageIn, ColorCurves3.BleachedGrayCurve, 
					ColorCurves3.BleachedRedCurve, ColorCurves3.BleachedGreenCurve, 
					ColorCurves3.BleachedBlueCurve);
			else 
			   filterImageOutThumb = curvefilter.process(filterimageIn, ColorCurves3.BleachedGrayCurve, 
					ColorCurves3.BleachedRedCurve, ColorCurves3.BleachedGreenCurve, 
					ColorCurves3.BleachedBlueCurve);
			break;
		}
		
	}
	
	/**
	 * Reads two saved preferences and applies them to this screen: an optional portrait lock and
	 * the background image behind the picture.
	 */
	private void updatebackground() {
		
		mfilterpicframe = (ImageView) findViewById(R.id.mfilterpicframe);

		SharedPreferences sharedpref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		
		// LOCKPORTRAIT defaults to false. When it is set the screen is fixed to portrait;
		// otherwise orientation is left to the system.
		boolean pref = sharedpref.getBoolean("LOCKPORTRAIT", false);
		
		if (pref) {

			this.setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				
		} 
		
		// BACKGROUND defaults to BACKBLUE. A value outside the five known keys sets no image,
		// leaving whatever the layout declares.
		String prefBack = sharedpref.getString("BACKGROUND", "BACKBLUE");
		
		if (prefBack.equals("BACKBLUE")) {
			mfilterpicframe.setImageResource(R.drawable.ulookibackground_blue);
		} else
			if (prefBack.equals("BACKGREEN")) {
				mfilterpicframe.setImageResource(R.drawable.ulookibackground_green_wood);
			} else 
			if (prefBack.equals("BACKRED")) {
			mfilterpicframe.setImageResource(R.drawable.ulookibackground_leather);
			} else
			if (prefBack.equals("BACKCHARCOAL")) {
			mfilterpicframe.setImageResource(R.drawable.ulookibackground_charcoal);	
			} else
			if (prefBack.equals("BACKBLACK")) {
			mfilterpicframe.setImageResource(R.drawable.ulookibackground_black);	
			} 
		
	}

	/**
	 * Applies a frame pick. doInBackground runs off the UI thread and writes filterImageOut and
	 * filterImageOutThumb; onPostExecute runs on the UI thread after it finishes and shows the
	 * result.
	 */
	private class ProcessFrameImageTask extends AsyncTask<String, UtilityCode.ProcessingState, String> {
 
		@Override
		protected void onPreExecute() {
			
			// The editing controls stay disabled for the whole run, so the menus, upload and back
			// cannot act on a half-written result.
			seteditstate(false);
		    waitprogress.setVisibility(View.VISIBLE);
		    
		}
		
		@Override
		protected void onPostExecute(String result) {
				
			   System.gc();
			   waitprogress.setVisibility(View.INVISIBLE);
			   // The frame result is shown but not stored as a layer, so a later overlay or colour
			   // pick starts again from an unframed base.
			   ImageDisplay.setImageBitmap(filterImageOut.getImage());
			   seteditstate(true);
			
		}

		@Override
		protected String doInBackground(String... params) {
			
	    	// pos arrives as the string form of the menu index. A value outside 0 to 11 matches no
	    	// branch and leaves both outputs as they were.
	    	int pos = Integer.valueOf(params[0]).intValue();
	    	
			if (pos == 0) {
				filterFrameLargeImage(FrameFilterType.NORMAL);
				filterFrameSmallImage(FrameFilterType.NORMAL, false);
			} else if (pos == 1) {
				filterFrameLargeImage(FrameFilterType.BLACKFRAME);
				filterFrameSmallImage(FrameFilterType.BLACKFRAME, false);
			} 
			else if (pos == 2) {
				filterFrameLargeImage(FrameFilterType.WHITEFRAME);
				filterFrameSmallImage(FrameFilterType.WHITEFRAME, false);
			} 
			else if (pos == 3) {
				filterFrameLargeImage(FrameFilterType.FILM);
				filterFrameSmallImage(FrameFilterType.FILM, false);
			} 
			else if (pos == 4) {
				filterFrameLargeImage(FrameFilterType.BLACKROUND);
				filterFrameSmallImage(FrameFilterType.BLACKROUND, false);
			} 
			else if (pos == 5) {
				filterFrameLargeImage(FrameFilterType.WHITEROUND);
				filterFrameSmallImage(FrameFilterType.WHITEROUND, false);
			} 
			else if (pos == 6) {
				filterFrameLargeImage(FrameFilterType.DIRTY);
				filterFrameSmallImage(FrameFilterType.DIRTY, false);
			} 
			else if (pos == 7) {
				filterFrameLargeImage(FrameFilterType.HASSEL);
				filterFrameSmallImage(FrameFilterType.HASSEL, false);
			} 
			else if (pos == 8) {
				filterFrameLargeImage(FrameFilterType.SANDY);
				filterFrameSmallImage(FrameFilterType.SANDY, false);
			} 
			else if (pos == 9) {
				filterFrameLargeImage(FrameFilterType.SIMPLY);
				filterFrameSmallImage(FrameFilterType.SIMPLY, false);
			} 
			else if (pos == 10) {
				filterFrameLargeImage(FrameFilterType.PAPER);
				filterFrameSmallImage(FrameFilterType.PAPER, false);
			} 
			else if (pos == 11) {
				filterFrameLargeImage(FrameFilterType.MOVIEFILM);
				filterFrameSmallImage(FrameFilterType.MOVIEFILM, false);
			} 
			
			return null;
			
		}
	}
			
	/**
	 * Applies a colour pick; rotate and crop also run it with 0 to rebuild everything from the
	 * plain picture.
	 */
	private class ProcessColorImageTask extends AsyncTask<String, UtilityCode.ProcessingState, String> {
 
		@Override
		protected void onPreExecute() {
			
			seteditstate(false);
		    waitprogress.setVisibility(View.VISIBLE);
		    
		}
		
		@Override
		protected void onPostExecute(String result) {
				
			   // The colour result becomes both the overlay base and the frame base, which removes
			   // any overlay and frame that were showing.
			   if (filterImageLastFilm==null)
				   filterImageLastFilm = new AndroidImage(filterImageOut.getImage());
			   else
				   filterImageLastFilm.setImage(filterImageOut.getImage());
			   if (filterImageThumbLastFilm==null)
				   filterImageThumbLastFilm = new AndroidImage(filterImageOutThumb.getImage());
			   else			
				   filterImageThumbLastFilm.setImage(filterImageOutThumb.getImage());
			   
			   if (filterImageLastOverlay==null)
				   filterImageLastOverlay = new AndroidImage(filterImageOut.getImage());
			   else
				   filterImageLastOverlay.setImage(filterImageOut.getImage());
			   if (filterImageThumbLastOverlay==null)
				   filterImageThumbLastOverlay = new AndroidImage(filterImageOutThumb.getImage());
			   else			
				   filterImageThumbLastOverlay.setImage(filterImageOutThumb.getImage());
			   
			   System.gc();
			   waitprogress.setVisibility(View.INVISIBLE);
			   ImageDisplay.setImageBitmap(filterImageOut.getImage());
			   seteditstate(true);
			
		}

		@Override
		protected String doInBackground(String... params) {
			
	    	// Positions 0 to 14 follow the film menu order, not the enum order: 1 is sepia and 2
	    	// is black and white.
	    	int pos = Integer.valueOf(params[0]).intValue();
	    	
			if (pos == 0) {
				filterColorLargeImage(ColorFilterType.NORMAL);
				filterColorSmallImage(ColorFilterType.NORMAL, false);
			} else if (pos == 1) {
				filterColorLargeImage(ColorFilterType.SEPIA);
				filterColorSmallImage(ColorFilterType.SEPIA, false);
			} 
			else if (pos == 2) {
				filterColorLargeImage(ColorFilterType.BLACKWHITE);
				filterColorSmallImage(ColorFilterType.BLACKWHITE, false);
			} 
			else if (pos == 3) {
				filterColorLargeImage(ColorFilterType.OLDTIME);
				filterColorSmallImage(ColorFilterType.OLDTIME, false);
			} 
			else if (pos == 4) {
				filterColorLargeImage(ColorFilterType.VERDE);
				filterColorSmallImage(ColorFilterType.VERDE, false);
			} 
			else if (pos == 5) {
				filterColorLargeImage(ColorFilterType.CELCIUS);
				filterColorSmallImage(ColorFilterType.CELCIUS, false);
			} 
			else if (pos == 6) {
				filterColorLargeImage(ColorFilterType.THEYARD);
				filterColorSmallImage(ColorFilterType.THEYARD, false);
			} 
			else if (pos == 7) {
				filterColorLargeImage(ColorFilterType.CROSS);
				filterColorSmallImage(ColorFilterType.CROSS, false);
			} 
			else if (pos == 8) {
				filterColorLargeImage(ColorFilterType.TANIC);
				filterColorSmallImage(ColorFilterType.TANIC, false);
			} 
			else if (pos == 9) {
				filterColorLargeImage(ColorFilterType.LOMO1);
				filterColorSmallImage(ColorFilterType.LOMO1, false);
			} 
			else if (pos == 10) {
				filterColorLargeImage(ColorFilterType.F1979);
				filterColorSmallImage(ColorFilterType.F1979, false);
			} 
			else if (pos == 11) {
				filterColorLargeImage(ColorFilterType.NASA);
				filterColorSmallImage(ColorFilterType.NASA, false);
			} 
			else if (pos == 12) {
				filterColorLargeImage(ColorFilterType.MORNINGBIRD);
				filterColorSmallImage(ColorFilterType.MORNINGBIRD, false);
			} 
			else if (pos == 13) {
				filterColorLargeImage(ColorFilterType.VEGGIE);
				filterColorSmallImage(ColorFilterType.VEGGIE, false);
			} 
			
			else if (pos == 14) {
				filterColorLargeImage(ColorFilterType.BLEACHED);
				filterColorSmallImage(ColorFilterType.BLEACHED, false);
			} 
			
			return null;
			
		}
	}
	
	/**
	 * Applies an overlay pick, rendered over the stored colour layer and thumbnail.
	 */
	private class ProcessOverlayImageTask extends AsyncTask<String, UtilityCode.ProcessingState, String> {
 
		@Override
		protected void onPreExecute() {
			
			seteditstate(false);
		    waitprogress.setVisibility(View.VISIBLE);
		    
		}
		
		@Override
		protected void onPostExecute(String result) {
				   // Only the frame base is updated, so the colour layer stays and any frame is
				   // dropped; the next frame pick draws over this overlay.
				   if (filterImageLastOverlay==null)
					   filterImageLastOverlay = new AndroidImage(filterImageOut.getImage());
				   else
					   filterImageLastOverlay.setImage(filterImageOut.getImage());
				   if (filterImageThumbLastOverlay==null)
					   filterImageThumbLastOverlay = new AndroidImage(filterImageOutThumb.getImage());
				   else			
					   filterImageThumbLastOverlay.setImage(filterImageOutThumb.getImage());
				   System.gc();
				   waitprogress.setVisibility(View.INVISIBLE);
				   ImageDisplay.setImageBitmap(filterImageOut.getImage());
				   seteditstate(true);
			
		}

		@Override
		protected String doInBackground(String... params) {
			
	    	// Positions 0 to 10 follow the overlay menu order; any other value matches no branch
	    	// and changes nothing.
	    	int pos = Integer.valueOf(params[0]).intValue();
	    	
			if (pos == 0) {
				filterOverlayLargeImage(OverlayFilterType.NORMAL);
				filterOverlaySmallImage(OverlayFilterType.NORMAL, false);
			} else if (pos == 1) {
				filterOverlayLargeImage(OverlayFilterType.VIGNETTEDARKROUND);
				filterOverlaySmallImage(OverlayFilterType.VIGNETTEDARKROUND, false);
			} 
			else if (pos == 2) {
				filterOverlayLargeImage(OverlayFilterType.VIGNETTEDARKTOP);
				filterOverlaySmallImage(OverlayFilterType.VIGNETTEDARKTOP, false);
			} 
			else if (pos == 3) {
				filterOverlayLargeImage(OverlayFilterType.VIGNETTEDARKSIDES);
				filterOverlaySmallImage(OverlayFilterType.VIGNETTEDARKSIDES, false);
			} 
			else if (pos == 4) {
				filterOverlayLargeImage(OverlayFilterType.AURORA);
				filterOverlaySmallImage(OverlayFilterType.AURORA, false);
			} 
			else if (pos == 5) {
				filterOverlayLargeImage(OverlayFilterType.GRUNGE);
				filterOverlaySmallImage(OverlayFilterType.GRUNGE, false);
			} 
			else if (pos == 6) {
				filterOverlayLargeImage(OverlayFilterType.ANGELDUST);
				filterOverlaySmallImage(OverlayFilterType.ANGELDUST, false);
			} 
			else if (pos == 7) {
				filterOverlayLargeImage(OverlayFilterType.UNIVERSE);
				filterOverlaySmallImage(OverlayFilterType.UNIVERSE, false);
			} 
			else if (pos == 8) {
				filterOverlayLargeImage(OverlayFilterType.ROSEGLOW);
				filterOverlaySmallImage(OverlayFilterType.ROSEGLOW, false);
			} 
			
			else if (pos == 9) {
				filterOverlayLargeImage(OverlayFilterType.COOLGLOW);
				filterOverlaySmallImage(OverlayFilterType.COOLGLOW, false);
			} 
			
			else if (pos == 10) {
				filterOverlayLargeImage(OverlayFilterType.LANDSKY);
				filterOverlaySmallImage(OverlayFilterType.LANDSKY, false);
			} 
			
			return null;
			
		}
	}
    
}
