/*
 * Builds an about screen from two HTML snippets, one of which embeds the app's version name read
 * from the package manager. The constructor stores the activity first because getPackageInfo needs
 * it, then fills both text views through setContent. The close button and the back key each
 * dismiss the dialog.
 */
package jalrabex.ulooki.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import jalrabex.ulooki.R;

public class InfoDialog extends Dialog implements android.view.View.OnClickListener 
{
	Button CloseInfoButton;
	private Activity mActivity;
	
	public InfoDialog(Activity context) 
	{
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);   
		setContentView(R.layout.getinfodialog);	
		// Must be assigned before getPackageInfo runs below, which queries the package manager
		// through this field.
		mActivity = context;	
		CloseInfoButton = (Button)findViewById(R.id.CloseInfoButton);
		CloseInfoButton.setOnClickListener(this);
		PackageInfo versionInfo = getPackageInfo();
		String header = "<font color='blue'><B>Welcome to the ulooki <Br> photo sharing network!</B></font>";
		String content = "<P>Release (ver " + versionInfo.versionName + ")</P><P>ulooki is a location-based mobile photo sharing application.  It is open to anyone with an Android GPS-enabled Internet-connected device.</P><P>Contribute snapshots to the ulooki network from your Android mobile device at anytime, from anyplace. View, rate, and add comments to images on the ulooki network.</P><P>With ulooki, you can also browse recently posted images, top rated images, and images posted near your geographic location. ulooki allows you to keep a favorite list of photos as well as follow a particular photo contributor.</P><font color='blue'>© 2011 Sample Company.</font>";
		 
		setContent(header, content);
	}
	
	/**
	 * Looks up this app's own package by its package name; on NameNotFoundException it prints the
	 * stack trace and returns null.
	 */
	private PackageInfo getPackageInfo() {
	    PackageInfo pi = null;
	    try {
	      pi = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(),
	          PackageManager.GET_ACTIVITIES);
	    } catch (PackageManager.NameNotFoundException e) {
	      e.printStackTrace();
	    }
	    return pi;
	}
	
	/**
	 * Both strings are parsed as HTML, so tags such as font and B are rendered rather than shown
	 * as text; calling it again replaces what is displayed.
	 */
	public void setContent(String header, String content) 
	{
	    TextView InfoTitle = (TextView) findViewById(R.id.InfoTitle);
	    InfoTitle.setText(Html.fromHtml(header));
	    TextView Content = (TextView) findViewById(R.id.InfoContent);
	    Content.setText(Html.fromHtml(content));
	}
	
	public boolean onKeyDown (int keyCode, KeyEvent event) 
    {
		// Dismisses on back, then still passes the event to the base Dialog handler and returns
		// that handler's result.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			dismiss(); 
		}
       
        return super.onKeyDown(keyCode, event);
    }
	
	@Override
	public void onClick(View v) 
	{
		if (v==CloseInfoButton)
		{
			dismiss();
		}
	}
}
