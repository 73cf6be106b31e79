/*
 * Runs a two-step account recovery screen. The user's email goes to RetrieveAccountService, and a
 * broadcast reply either reveals the account's secret question or shows a toast. Once the question
 * is shown, the answer is sent to the same service along with the email. A second reply either
 * saves the returned account values in default shared preferences and opens ViewPicGridActivity,
 * or clears the answer field. Both requests start through startService and come back through one
 * Receiver class registered for two actions, with the progress bar shown before each request and
 * hidden on each reply.
 */
package jalrabex.ulooki;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import jalrabex.ulooki.services.RetrieveAccountService;
import jalrabex.ulooki.utility.UtilityCode;

public class RetrievalActivity extends Activity 
{

	/**
	 * Container for the secret question step, made visible only when the lookup reply reports
	 * success.
	 */
	protected LinearLayout RetrievePanel;
    
	protected Button RetrieveAccount;
	protected Button Cancel;
	protected Button FindAccount;
	protected TextView RegHeader2;
	protected TextView RegInstructionsContent;
  	protected EditText text_email;
  	protected TextView SecretQuestion;
  	protected TextView SecretQuestionlabel;
  	protected EditText text_SecretAnswer;
    private ProgressBar waitprogress;
    
	/**
	 * Both fields hold the same Receiver class, which dispatches on the action string, so either
	 * instance handles either action; they are kept as fields so onDestroy can unregister each
	 * one.
	 */
	Receiver rec;
	Receiver retrieveReceiver;
	
	 @Override
	    public void onCreate(Bundle savedInstanceState) 
	    {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.retrieval);

	        rec = new Receiver();
	        IntentFilter filtervalidemail = new IntentFilter("jalrabex.ulooki.RETRIEVE_ACCOUNT_SECRET");
	        // Only senders holding UtilityCode.BROADCAST_PERMISSION reach this receiver, and the
	        // null handler makes onReceive run on the main thread, so it can touch views directly.
	        registerReceiver(rec, filtervalidemail, UtilityCode.BROADCAST_PERMISSION, null);
	        
	        retrieveReceiver = new Receiver();
	        IntentFilter filtervalidate_alias_cd = new IntentFilter("jalrabex.ulooki.RETRIEVE_ACCOUNT");
	        registerReceiver(retrieveReceiver, filtervalidate_alias_cd, UtilityCode.BROADCAST_PERMISSION, null);
	        
	        RegInstructionsContent = (TextView)findViewById(R.id.RetInstructionsContent);
	        RegHeader2 = (TextView)findViewById(R.id.RetHeader2);
	        String header2 = "<B>FAST SECURE ACCOUNT RETRIEVAL</B>";
	        RegHeader2.setText(Html.fromHtml(header2));
	        String content = "<P>Please enter your account holder email address and press the Find Account button below.</P>";
	        RegInstructionsContent.setText(Html.fromHtml(content));
	         
	        RetrievePanel=(LinearLayout)findViewById(R.id.RetrievePanel );
	        
	        RetrieveAccount = (Button)findViewById(R.id.btnRetrieve);
	        FindAccount = (Button)findViewById(R.id.btnFindAccount);
	        Cancel = (Button)findViewById(R.id.btnCancelRetrieval);
	        
	        text_email = (EditText)findViewById(R.id.ret_text_email);
	        SecretQuestion = (TextView)findViewById(R.id.retsecretquestion);
	        SecretQuestionlabel = (TextView)findViewById(R.id.retsecretquestionlabel);
	        text_SecretAnswer = (EditText)findViewById(R.id.ret_text_secret_answer);
	        waitprogress = (ProgressBar)findViewById(R.id.waitprogress);


	        FindAccount.setOnClickListener(new View.OnClickListener() 
	        {
	  	    	 
	            @Override
	            public void onClick(View v) 
	            {
	                // The empty check comes first, so the format message below is only shown for
	                // non-empty input.
	                if (text_email.getText().toString().length() <= 0) 
	                {
	                	 String message = "You must enter e-mail address." + " " + "Please Try Again.";
	                	 showalertdialog(message);
	                }
	              
	                // basic e-mail address format check
	                else if (!text_email.getText().toString().matches("[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}\\@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+")) 
	                {
	                	 String message = "e-mail address is not valid." + " " + "Please Try Again.";
	                	 showalertdialog(message);
	                } 
	                else
					{
	                		
	                		// Hides the soft keyboard and shows the spinner, which the receiver
	                		// hides again when the reply arrives.
	                		InputMethodManager imm =  (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
	                		imm.hideSoftInputFromWindow(FindAccount.getWindowToken(), 0);
	                		waitprogress.setVisibility(View.VISIBLE);
		              	        	Intent myService = new Intent(getApplicationContext(), RetrieveAccountService.class); 
		              	        	// retrievaltype tells the service which step to run. The email
		              	        	// is lowercased here just as in the retrieve step, so both
		              	        	// requests carry the same address.
		              	        	myService.putExtra("retrievaltype", "findaccount");
		              	        	myService.putExtra("email", text_email.getText().toString().toLowerCase() );
			           				startService(myService);
					}
	            }
	        });
	         
	        RetrieveAccount.setOnClickListener(new View.OnClickListener() 
	        {
		  	    	public void onClick(View v) 
		  	    	{
		  	    		
		  	    		// Only emptiness is checked here; the answer has no format rule.
		  	    		if (text_SecretAnswer.getText().length() > 0) 
		  	    		{
		  	    			 InputMethodManager imm =  (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		  	                	imm.hideSoftInputFromWindow(RetrieveAccount.getWindowToken(), 0);
		  	                	waitprogress.setVisibility(View.VISIBLE);
		  	        	Intent myService = new Intent(getApplicationContext(), RetrieveAccountService.class); 
		  	        	myService.putExtra("retrievaltype", "retrieveaccount");
		  	        	myService.putExtra("email", text_email.getText().toString().toLowerCase());
		  	        	// The answer is lowercased and every space is removed, so "Blue Car" is
		  	        	// sent as "bluecar". Other whitespace, such as tabs, is kept.
		  	        	myService.putExtra("secret_answer", text_SecretAnswer.getText().toString().toLowerCase().replaceAll(" ", ""));
	   					startService(myService);
		  	    		}
		  	    		
		  	    		else
		  	    		{
		  	    	              Toast.makeText(getApplicationContext(), "Please Answer Secret Question", Toast.LENGTH_LONG).show();
		  	    		}
	  	    		} 
	        });
	        
	        Cancel.setOnClickListener(new View.OnClickListener() 
	        {
	  	    	   public void onClick(View v) 
	  	    	   {
	  	    		    
	  	    		// Closes the screen without starting another activity; the receivers are then
	  	    		// released in onDestroy.
	  	    		finish();
	  	    		
	  	    	   }
	        });
	    }
	 
	 /**
	  * Shows a modal dialog with a single OK button whose null listener only dismisses it. The
	  * title is the same whichever validation failed.
	  */
	 private void showalertdialog(String message)
		{
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle("Registration Issue");
		alert.setMessage(message);
		alert.setIcon(R.drawable.termsofservice);
		alert.setPositiveButton("OK", null).show();
		}
	 
	 /**
	  * Each receiver registered in onCreate must be unregistered here, or Android reports a leaked
	  * receiver when the activity goes away.
	  */
	 public void onDestroy() 
	 {
			  if (rec != null)
			  {
	           unregisterReceiver(rec);
			  }
			  if (retrieveReceiver != null)
			  {
	           unregisterReceiver(retrieveReceiver);
			  }
		 super.onDestroy();
	}

	 /**
	  * Handles both service replies on the main thread, choosing the branch from the intent
	  * action.
	  */
	 private class Receiver extends BroadcastReceiver 
	 {
		    @Override
		    public void onReceive(Context arg0, Intent intent) 
		    {
		    	
		    	String action = intent.getAction();
		        if(action.equals("jalrabex.ulooki.RETRIEVE_ACCOUNT_SECRET") )
		        {
			String success;
			String secret_question;
			waitprogress.setVisibility(View.INVISIBLE);
			
			// The reply carries success as the text TRUE or FALSE. For a failed lookup,
			// secretquestion holds a marker, which the checks below compare with equals.
			success = intent.getExtras().getString("success");
			secret_question = intent.getExtras().getString("secretquestion");
						
			
    		// On success the email field is locked, so the answer step sends the same address that
    		// was found. The Find Account button is then removed, and the answer panel replaces
    		// it.
    		if(success.equals("TRUE"))
    		{
		text_email.setEnabled(false);
		text_email.setFocusable(false);
		
		SecretQuestionlabel.setVisibility(View.VISIBLE);
		SecretQuestion.setVisibility(View.VISIBLE);
		SecretQuestion.setText(secret_question);
		text_SecretAnswer.setVisibility(View.VISIBLE);
		RetrievePanel.setVisibility(View.VISIBLE);
		FindAccount.setVisibility(View.GONE);
		String content = "<P>Your account was located.  Please answer the secret question presented below and press the Retrieve Account button at bottom of the screen.</P>";
        RegInstructionsContent.setText(Html.fromHtml(content));
    		} 
    		else if(success.equals("FALSE") && secret_question.equals("NO_ACCOUNT_FOUND"))
    		{
    			Toast.makeText(getApplicationContext(), "Account Not Found" , Toast.LENGTH_LONG ).show();
    		} 
    		else if(success.equals("FALSE") && secret_question.equals("ERROR"))
    		{
    			Toast.makeText(getApplicationContext(), "An Error Occured! Try Again", Toast.LENGTH_LONG ).show();
    		} 
    		else if(success.equals("FALSE") && secret_question.equals(""))
    		{
    			Toast.makeText(getApplicationContext(), "An Error Occured! Try Again", Toast.LENGTH_LONG ).show();
    		} 
		        }
		else if(action.equals("jalrabex.ulooki.RETRIEVE_ACCOUNT") )
        {

			String success;
			waitprogress.setVisibility(View.INVISIBLE);
			
			success = intent.getExtras().getString("success");
		
			
			if(success.equals("TRUE"))
			{
				// These five extras are read only on success and copied unchanged into preferences
				// below.
				String auth_key = intent.getExtras().getString("auth_key");
				String alias = intent.getExtras().getString("alias");	
				String email = intent.getExtras().getString("email");
				String profileimageurl = intent.getExtras().getString("prof_image_url");
				String reg_type = intent.getExtras().getString("reg_type");	
				
			
		            Context context = getApplicationContext();
		            SharedPreferences sharedpref = PreferenceManager.getDefaultSharedPreferences(context);
			
	    Toast.makeText(getApplicationContext(), "Account Retrieval Successful", Toast.LENGTH_LONG ).show();
	    SharedPreferences.Editor editor = sharedpref.edit();
	    editor.putString("AUTHKEY", auth_key);
	    editor.putString("PROF_IMAGE_URL", profileimageurl);
	    editor.putString("ALIAS", alias);
	    editor.putString("EMAIL", email);
	    editor.putString("REG_TYPE", reg_type);
	    // commit writes synchronously, so the keys are stored before ViewPicGridActivity is
	    // started.
	    editor.commit();
	    
		    Intent intent2 = new Intent(RetrievalActivity.this, ViewPicGridActivity.class);
		    RetrievalActivity.this.startActivity(intent2);
	 		// Finishing removes the retrieval screen from the back stack, so Back from the grid
	 		// does not return here.
	 		finish();
			}				
			else
			{
				waitprogress.setVisibility(View.INVISIBLE);
				Toast.makeText(getApplicationContext(), "Account Retrieval Failed", Toast.LENGTH_LONG ).show();
				// Clears only the answer, so the user can try again. The email stays locked and
				// the question stays visible.
				text_SecretAnswer.setText(null);
			}	
			 }
		    }
		 
		}
}
