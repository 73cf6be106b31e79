/*
 * Registration screen that checks a signup form, sends it to RegistrationService and waits for the
 * service's broadcast reply. onCreate may show a dialog offering register, retrieve or view-only.
 * It also writes a default head shot to the profile picture file on external storage and wires the
 * buttons. The gallery button opens a cropping picker that writes into that same file, and
 * onActivityResult reloads it into the ImageView. A Receiver, registered in onCreate and
 * unregistered in onDestroy, handles the reply: on success it stores the account data in default
 * SharedPreferences and opens ViewPicGridActivity, otherwise it toasts the failure code.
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
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.Html;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import jalrabex.ulooki.dialog.DecideRegisterDialog;
import jalrabex.ulooki.dialog.TermsofServiceDialog;
import jalrabex.ulooki.services.RegistrationService;
import jalrabex.ulooki.utility.UtilityCode;

public class RegistrationActivity extends Activity {

	protected Spinner SecretQuestion;
	protected EditText SecretAnswer;
	protected Button Register;
	protected Button Cancel;
	protected Button btnShowTerms;
	protected ImageView img;
	/**
	 * Request code given to startActivityForResult and matched in onActivityResult.
	 */
	protected static final int PHOTO_PICKED = 0 ;
	protected String FilePath;
	protected TextView RegInstructionsContent;
	protected TextView RegHeader2;
	/**
	 * These constants become crop extras for the picker: a 1:1 aspect ratio and a 100 by 100
	 * output.
	 */
	protected final static int aspectX = 1;
	protected final static int aspectY = 1;
	protected final static int outputX = 100;
	protected final static int outputY = 100;
	protected final static boolean scale = true;
	/**
	 * Sent as return-data false; onActivityResult then reads the image from the file given as
	 * EXTRA_OUTPUT, not from the returned intent.
	 */
	protected final static boolean return_data = false;
	/**
	 * Sent inverted, as the noFaceDetection extra.
	 */
	protected final static boolean faceDetection = true;
	protected final static boolean circleCrop = true;
	/**
	 * Set to true only after setprofilepic decodes a picked image.
	 */
	protected boolean flagprofilepic=false;
	protected Button gallerybtn;
	protected CheckBox agreetermsofservice;
	protected String Filename1;
	protected String Filename2;
	EditText text_email, text_username;
	Receiver receiver;
	private ProgressBar waitprogress;
		
	@Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.registration);
        
        // A user already in view-only mode skips the dialog and goes straight to the form, and
        // Register then sends reg_type "convert".
        if (UtilityCode.isviewonly(this.getApplicationContext())==false){
        showregsiterdecidedialog();
        }
        
        // The same directory is used by getFile, sent to the service as FilePath and used as the
        // picker's output location.
        FilePath = Environment.getExternalStorageDirectory() + "/ulooki/images/";
        receiver = new Receiver();   
        
    	IntentFilter filter1 = new IntentFilter("jalrabex.ulooki.USER_REGISTER");
	    // Only senders holding UtilityCode.BROADCAST_PERMISSION can deliver USER_REGISTER here.
	    registerReceiver(receiver, filter1, UtilityCode.BROADCAST_PERMISSION, null);
	    
	    RegInstructionsContent = (TextView)findViewById(R.id.RegInstructionsContent);
	    RegHeader2 = (TextView)findViewById(R.id.RegHeader2);
	    String header2 = "<B>FAST EASY REGISTRATION</B>";
	    String content = "<P>You're only seconds away from joining the ulooki network.</P>" +
	    "<SPAN>Please complete the registration form below and click register.</SPAN>";
	    RegInstructionsContent.setText(Html.fromHtml(content));
	    RegHeader2.setText(Html.fromHtml(header2));
	    
	    Register = (Button)findViewById(R.id.btnRegistration);
	    Cancel = (Button)findViewById(R.id.btnCancelRegistration);
	    btnShowTerms = (Button)findViewById(R.id.btnShowTerms);
	    agreetermsofservice = (CheckBox)findViewById(R.id.agreetermsofservice);
        text_username = (EditText)findViewById(R.id.text_username);
        text_email = (EditText)findViewById(R.id.text_email);
        SecretQuestion = (Spinner)findViewById(R.id.default_secret_question);
        SecretAnswer = (EditText)findViewById(R.id.text_secret_answer);
        // Position 0 of this list is treated as "no question chosen" by the Register check below.
        ArrayAdapter<CharSequence> mAdapter = ArrayAdapter.createFromResource(this, R.array.Secret_Questions,R.layout.spinnerlayout);
        SecretQuestion.setAdapter(mAdapter); 
        waitprogress = (ProgressBar)findViewById(R.id.waitprogress);
        
	    Register.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// The checks run in order and stop at the first failure, showing one alert. The
				// length must be 5 to 15: "abcd" (4) and a 16-character name fail, while "abcde"
				// passes.
				if (text_username.getText().toString().length()<=4 || text_username.getText().toString().length() >=16){
					String message = "Username/Handle must be between 5 and 15 characters.  Please Try Again.";
					showalertdialog(message);
				}
				else if (!text_username.getText().toString().matches("[0-9A-Za-z]+")){
					String message = "Username/Handle can only contain letters and numbers. Please Try Again.";
					showalertdialog(message);	
				}
				else if (text_email.getText().toString().length()<=0){
									String message = "You must enter e-mail address. Please Try Again.";
				showalertdialog(message);	
				}
				else if (!text_email.getText().toString().matches("[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}\\@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+")){
									String message = "e-mail address is not valid. Please Try Again.";
				showalertdialog(message);	
				}
				else if (SecretQuestion.getSelectedItemPosition() == 0){
					String message = "You must select a Secret Question. Please Try Again.";
				showalertdialog(message);	
				}
				else if (SecretAnswer.getText().toString().length() <=1){
					String message = "You must enter valid secret answer response. Please Try Again.";
				showalertdialog(message);	
				}
				else {
					// The keyboard is hidden once all fields pass, whether or not the terms box is
					// ticked.
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(Register.getWindowToken(), 0);
					if (agreetermsofservice.isChecked()){
					waitprogress.setVisibility(View.VISIBLE);
					Intent myService = new Intent(getApplicationContext(),RegistrationService.class);
					// Alias, email and answer are lowercased, and the answer also loses its
					// spaces, so "New York" is sent as "newyork".
					myService.putExtra("alias", text_username.getText().toString().toLowerCase());
					myService.putExtra("email", text_email.getText().toString().toLowerCase());
					myService.putExtra("secret_question", SecretQuestion.getSelectedItem().toString());
					myService.putExtra("secret_answer", SecretAnswer.getText().toString().toLowerCase().replaceAll(" ",""));
					// Names the file under FilePath that holds the profile picture.
					myService.putExtra("uploadprofthumb", "profilepic");
					myService.putExtra("FilePath", FilePath);
					if (UtilityCode.isviewonly(getApplicationContext())==true){
						myService.putExtra("reg_type", "convert");	
					} else {
					myService.putExtra("reg_type", "full");
					}
					// The result comes back later through Receiver, and the progress bar stays
					// visible until then.
					startService(myService);
					} else{
						String message = "You must Agree to the Terms of Service.";
						showalertdialog(message);						
						}
				}
			}
        });
	    
	    Cancel.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
			finish();
			}
        });
	    
	    btnShowTerms.setOnClickListener(new View.OnClickListener(){
	      	public void onClick(View v){
	      		showtermsdialog();
	          }
	          });
	    
	    img = (ImageView)findViewById(R.id.HeadShot);
	    
        gallerybtn = (Button)findViewById(R.id.btnPicGallery);           	
        gallerybtn.setOnClickListener(new View.OnClickListener(){
		    public void onClick(View v) {
		    getpicfromgallery();
		    }
	
	});
        
        // Seed the profile picture file with the default head shot
        Bitmap defaultprofile = BitmapFactory.decodeResource(getApplicationContext().getResources(),R.drawable.profilehead);
          try{
          if (getFile("profilepic",FilePath) != null){
          FileOutputStream out = new FileOutputStream(getFile("profilepic",FilePath));
          // The PNG format ignores the quality argument.
          defaultprofile.compress(Bitmap.CompressFormat.PNG, 100, out);
          out.close();
          }else{
          	AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle("SD Card Required");
            alert.setMessage("ulooki requires an SD Card to operate");
            alert.setIcon(R.drawable.abuse);
            alert.setNeutralButton("Close", new DialogInterface.OnClickListener() {
            	public void onClick(DialogInterface dialog, int which) {
            	finish();
 
                }});
            alert.show();
          
          }
          } catch (Exception e) {
        	  e.printStackTrace();
          }
	  }
	
	@Override
	 public void onDestroy() {
		 // Unregistering matches the registerReceiver call in onCreate, so a finished activity no
		 // longer receives replies.
		 if (receiver != null){
	    unregisterReceiver(receiver);
		 }
	      super.onDestroy();
	 }
	
	/**
	 * Hides the form panel while a view-only registration runs.
	 */
	private void turnoffpanels() {
    	((LinearLayout)this.findViewById(R.id.panel1)).setVisibility(View.INVISIBLE);		
	}

	private void showregsiterdecidedialog() {
		DecideRegisterDialog decideregisterdialog = new DecideRegisterDialog(this, new OnRegisterListenerParent(), new OnRetrieveListenerParent(), new OnViewOnlyListenerParent());
		decideregisterdialog.show();		
	}

	/**
	 * Registering needs no action here because the form is already on screen.
	 */
	private class OnRegisterListenerParent implements DecideRegisterDialog.OnRegisterListener {
	    public void registerevent() {
		}
	}
	
	private class OnViewOnlyListenerParent implements DecideRegisterDialog.OnViewOnlyListener {
	    public void viewonlyevent() {
	    	turnoffpanels();
	    	waitprogress.setVisibility(View.VISIBLE);
			Intent myService = new Intent(getApplicationContext(),RegistrationService.class);
			String username = UtilityCode.getUniqueID();
			myService.putExtra("alias", username);
			myService.putExtra("email", (username)+"@mail.example");
			myService.putExtra("secret_question", UtilityCode.md5(username));
			myService.putExtra("secret_answer", UtilityCode.md5(UtilityCode.md5(username)));
			myService.putExtra("uploadprofthumb", "profilepic");
			myService.putExtra("FilePath", FilePath);
			myService.putExtra("reg_type", "view");
			startService(myService);
		}
	}	

	private class OnRetrieveListenerParent implements DecideRegisterDialog.OnRetrieveListener {
	    /**
	     * finish removes this screen so that Back does not return to it from retrieval.
	     */
	    public void retrieveevent() {
	    	// Launch Retrieval Activity
	    	Intent intent = new Intent(RegistrationActivity.this, RetrievalActivity.class);
	    	RegistrationActivity.this.startActivity(intent);
	    	finish();
		}
	}	
	
	/**
	 * The OK button has a null listener, so it only dismisses the alert.
	 */
	private void showalertdialog(String message) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
  	  alert.setTitle("Registration Issue");
  	  alert.setMessage(message);
  	  alert.setIcon(R.drawable.termsofservice);
  	  alert.setPositiveButton("OK", null).show();
  }
	
	private void showtermsdialog(){
		String eula = this.getResources().getString(R.string.eula);
		TermsofServiceDialog termsdialog = new TermsofServiceDialog(this, eula);
		termsdialog.show();
	}
	
	 /**
	  * Returns null when no SD card is mounted. Otherwise it creates the directories and an empty
	  * file if none exists. An IOException shows a toast, but the File object is still returned.
	  */
	 private File getFile(String filename, String FilePath){
	  File file = null;
	  if (UtilityCode.isSDCARDMounted()){
	  File imagesdir = new File(FilePath);
	  imagesdir.mkdirs();
	   file = new File(FilePath,filename);
	  try {
	   file.createNewFile();
	   } catch (IOException e) {
		   Toast.makeText(getApplicationContext(), R.string.fileIOIssue,Toast.LENGTH_LONG).show();
	     }
	  };
	  return file;
	  }
	
	 private Uri getProfUri() {
		  return Uri.fromFile(getFile("profilepic",FilePath));
		 }
	 
	 private void getpicfromgallery(){
	  try{
		  if (UtilityCode.isSDCARDMounted()){
	   // Asks any image picker for content and adds crop extras. A picker that honours them writes
	   // a cropped JPEG to the profilepic file, replacing the PNG default; decodeStream in
	   // setprofilepic reads either format.
	   Intent intent = new Intent(Intent.ACTION_GET_CONTENT,null);
	   intent.setType("image/*");	   
	   intent.putExtra("crop", "true");
	   intent.putExtra("aspectX", aspectX);
	   intent.putExtra("aspectY", aspectY);
	   intent.putExtra("outputX", outputX);
	   intent.putExtra("outputY", outputY);
	   intent.putExtra("scale", scale);
	   intent.putExtra("return-data", return_data);
	   intent.putExtra(MediaStore.EXTRA_OUTPUT, getProfUri());
	   intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
	   intent.putExtra("noFaceDetection", !faceDetection);
	   intent.putExtra("circleCrop", circleCrop);
	   startActivityForResult(intent,PHOTO_PICKED);
		  } else {
			  Toast.makeText(getApplicationContext(), R.string.sd_card_required,Toast.LENGTH_LONG).show();
		  }
	  } catch (ActivityNotFoundException e) {
		  Toast.makeText(getApplicationContext(), R.string.photoPickerNotFoundText,Toast.LENGTH_LONG).show();
	  }
	   }
		  
	@Override
 protected void onActivityResult(int requestCode,int resultCode, Intent data){
  super.onActivityResult(requestCode, resultCode, data);
  // Only PHOTO_PICKED is handled. A cancelled pick returns a code other than RESULT_OK and changes
  // nothing.
  switch(requestCode){
  case PHOTO_PICKED:
   if(resultCode == RESULT_OK){
    if (data == null) {
     Toast t = Toast.makeText(this, R.string.no_photo_picked, Toast.LENGTH_SHORT);
     t.show();
    } else {
        // The intent must carry extras and an action before the file is reloaded. The image itself
        // is read from the profilepic file, not from the intent.
        Bundle extras = data.getExtras();  
	       if (extras != null)  
	        {  
	             File f = getFile("profilepic",FilePath);
	              if (data.getAction() != null){
	              setprofilepic(f);  
	             }
	        } 
    }  
   }
  }
 }

	/**
	 * If the file cannot be read or decoded, result stays null, so the ImageView keeps its current
	 * image and flagprofilepic is unchanged.
	 */
	private void setprofilepic(File f) {
		Bitmap result = null;
        try {
			FileInputStream in = new FileInputStream(f);
			result = BitmapFactory.decodeStream(in);
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
        if (result!=null){
        img.setImageBitmap(result);
        flagprofilepic=true;
        }   	
	}
	
	private class Receiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context receivedContext, Intent receivedIntent) {
    	// On success auth_key holds the key; on failure it holds a reason code checked below.
    	if (receivedIntent.getAction().equals("jalrabex.ulooki.USER_REGISTER")){
    		waitprogress.setVisibility(View.INVISIBLE);
    		String success = receivedIntent.getExtras().getString("success");
    		String auth_key = receivedIntent.getExtras().getString("auth_key");
        	if (success.equals("TRUE")){
        			String alias = receivedIntent.getExtras().getString("alias");
        			String email = receivedIntent.getExtras().getString("email");
        			String profileimageurl = receivedIntent.getExtras().getString("prof_image_url");
        			String reg_type = receivedIntent.getExtras().getString("reg_type");
        			// Only "full" and "view" get a toast. "convert" shows none but still saves
        			// preferences and moves on.
        			if (reg_type.equals("full")){
        			Toast.makeText(getApplicationContext(), "Registration Successful",Toast.LENGTH_LONG).show();
        			} else if (reg_type.equals("view")){
        				Toast.makeText(getApplicationContext(), "View Mode Enabled",Toast.LENGTH_LONG).show();	
        			}
        			Context context = getApplicationContext();	
        			SharedPreferences sharedpref = PreferenceManager.getDefaultSharedPreferences(context);
            		SharedPreferences.Editor editor = sharedpref.edit();
            		// commit writes the values synchronously, so they are stored before
            		// ViewPicGridActivity starts.
            		editor.putString("AUTHKEY", auth_key);
            		editor.putString("PROF_IMAGE_URL", profileimageurl);
            		editor.putString("ALIAS", alias);
            		editor.putString("EMAIL", email);
            		editor.putString("REG_TYPE", reg_type);
            		editor.commit();
        			Intent intent = new Intent(RegistrationActivity.this, ViewPicGridActivity.class);
        	    	RegistrationActivity.this.startActivity(intent);
        	    	finish();
        	} else if (success.equals("FALSE") && auth_key.equals("ALIAS_EXISTS")){
        			Toast.makeText(getApplicationContext(), "Username Exists Try Again",Toast.LENGTH_LONG).show();
        	} else if (success.equals("FALSE") && auth_key.equals("EMAIL_EXISTS")){
        			Toast.makeText(getApplicationContext(), "Email Exists Try Again",Toast.LENGTH_LONG).show();
	    	} else if (success.equals("FALSE") && auth_key.equals("FALSE")){
        			Toast.makeText(getApplicationContext(), "Registration Error Try Again",Toast.LENGTH_LONG).show();
	    			}	
    		}
    	}
    }

}
