/*
 * Shows a supplied license text under a fixed HTML heading; the dialog closes from its button or
 * the back key.
 */
package jalrabex.ulooki.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import jalrabex.ulooki.R;

public class TermsofServiceDialog extends Dialog implements android.view.View.OnClickListener 
{
	Button CloseInfoButton;
	
	public TermsofServiceDialog(Context context,String eula) 
	{
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);   
		setContentView(R.layout.geteuladialog);		
		CloseInfoButton = (Button)findViewById(R.id.CloseInfoButton);
		CloseInfoButton.setOnClickListener(this);
		String header = "<font color='blue'><B>ulooki End-User License Agreement (EULA)</B></font>";
		setContent(header,eula);
	}
	
	/**
	 * Only the header goes through Html.fromHtml; the eula string is set as plain text, so any
	 * markup in it is displayed literally.
	 */
	public void setContent(String header, String eula) 
	{
		TextView InfoTitle = (TextView) findViewById(R.id.InfoTitle);
		InfoTitle.setText(Html.fromHtml(header));
		TextView Content = (TextView) findViewById(R.id.InfoContent);
		Content.setText(eula);
	}
	
	public boolean onKeyDown (int keyCode, KeyEvent event) 
	{
		// Back dismisses the dialog, and the event still reaches the base Dialog handler
		// afterwards.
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
