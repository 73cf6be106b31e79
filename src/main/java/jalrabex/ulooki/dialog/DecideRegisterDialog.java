/*
 * Presents a title-less dialog with three choices and reports the tapped one to the matching
 * callback supplied at construction. The constructor inflates the layout, wires every button to
 * this same click handler and sets the title text. onClick then picks the callback by comparing
 * the clicked view with each stored button, calls it and closes the dialog.
 */
package jalrabex.ulooki.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import jalrabex.ulooki.R;

public class DecideRegisterDialog extends Dialog implements android.view.View.OnClickListener 
{
	protected Button RegisterButton;
	protected Button RetrieveButton;
	protected Button ViewOnlyButton;
	private OnRegisterListener onRegisterListener;
	private OnRetrieveListener onRetrieveListener;
	private OnViewOnlyListener onViewOnlyListener;
	
	String MyTitle;
	
	/**
	 * None of the three listeners is checked for null; a null one throws only when its own button
	 * is tapped.
	 */
	public DecideRegisterDialog(Context context, OnRegisterListener _onRegister, OnRetrieveListener _onRetrieve, OnViewOnlyListener _onViewOnly)
	{
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);   
        onRegisterListener = _onRegister;
		onRetrieveListener = _onRetrieve;
		onViewOnlyListener = _onViewOnly;
		setContentView(R.layout.registerdecidedialog);		
		RegisterButton = (Button)findViewById(R.id.Registerbutton);
		RegisterButton.setOnClickListener(this);
		RetrieveButton = (Button)findViewById(R.id.Retrievebutton);
		RetrieveButton.setOnClickListener(this);
		ViewOnlyButton = (Button)findViewById(R.id.ViewOnlybutton);
		ViewOnlyButton.setOnClickListener(this);
        MyTitle = "What Would You Like to Do?";
        TextView Title = (TextView) findViewById(R.id.TitleRegistration);
		Title.setText(MyTitle);	
	}
	
	@Override
	public void onClick(View v) 
	{
		// Reference comparison works because the stored buttons are the very instances that were
		// given this listener.
		if (v==RegisterButton)
		{
			onRegisterListener.registerevent();
			dismiss();
		}
		else if (v==RetrieveButton)
		{
			onRetrieveListener.retrieveevent();
			dismiss();
		}
		else if (v==ViewOnlyButton)
		{
			onViewOnlyListener.viewonlyevent();
			dismiss();
		}

	}

	
	
	public interface OnRegisterListener 
    {
        public abstract void registerevent();
    }
	
	public interface OnRetrieveListener
	{
		public abstract void retrieveevent();
	}
	
	public interface OnViewOnlyListener
	{
		public abstract void viewonlyevent();
	}

}
