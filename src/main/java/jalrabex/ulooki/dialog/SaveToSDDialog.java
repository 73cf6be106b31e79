/*
 * Asks for a file name, checks it, and passes an accepted name to a save callback, while Cancel
 * goes to a cancel callback. A rejected name raises a separate alert built on the stored context
 * and leaves this dialog open, so the user can edit the name and retry.
 */
package jalrabex.ulooki.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import jalrabex.ulooki.R;

public class SaveToSDDialog extends Dialog implements android.view.View.OnClickListener 
{
	/**
	 * Kept so the alert builder uses the same context this dialog was created with.
	 */
	private Context context;
	protected Button CancelButton;
	protected Button SaveButton;
	protected EditText FileNameEdit;
	String MyFileLocation;
	private OnCancelListener onCancel;
	private OnSaveToSDListener onsaveToSDListener;

	String MyTitle;

	public SaveToSDDialog(Context _context, OnCancelListener _onCancel, OnSaveToSDListener _onsaveToSDListener)
	{
		super(_context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);   
		context = _context;
		onCancel = _onCancel;
		onsaveToSDListener = _onsaveToSDListener;
		setContentView(R.layout.savetosddialog);
		FileNameEdit = (EditText)findViewById(R.id.MySaveToSDText);	
		CancelButton = (Button)findViewById(R.id.CancelSaveToSD);
		CancelButton.setOnClickListener(this);
		SaveButton = (Button)findViewById(R.id.MySaveToSDButton);
		SaveButton.setOnClickListener(this);
		MyTitle = "Save to SD";
		TextView Title = (TextView) findViewById(R.id.TitleSaveToSD);
		Title.setText(MyTitle);	
	}

	private void showalertdialog(String message)
	{
		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		alert.setTitle("Filename Issue");
		alert.setMessage(message);
		alert.setIcon(R.drawable.savesd);
		alert.setPositiveButton("OK", null).show();
	}

	@Override
	public void onClick(View v) 
	{
		if (v==CancelButton)
		{
			onCancel.cancelevent();
			dismiss();
		}
		else if (v==SaveButton)
		{
			String MyFilename = (FileNameEdit.getText().toString());
			// An empty field is ignored silently: no alert is shown and no callback runs.
			if (MyFilename.length()>0)
			{
				// Accepts lengths 5 to 15 inclusive: "pic1" (4) and any 16-character name fail,
				// while "photo1" (6) passes.
				if (!(MyFilename.length()>4) || !(MyFilename.length()<16))
				{
					String message = "Filename must be between 5 and 15 characters.  Please Try Again.";
					showalertdialog(message);
				}
				else if (!(MyFilename.matches("[0-9A-Za-z]+")))
				{
					// Reached when the name contains anything besides ASCII letters and digits;
					// "my_pic1" fails on its underscore, while "MyPic1" passes.
					String message = "Filename can only contain letters and numbers. Please Try Again.";
					showalertdialog(message);
				}
				else
				{
					// Reached only after both checks pass; apart from Cancel, this is the only
					// path that closes the dialog.
					onsaveToSDListener.savetosdevent(FileNameEdit.getText().toString());
					dismiss();
				}
			}
		}

	}



	public interface OnCancelListener 
	{
		public abstract void cancelevent();
	}

	public interface OnSaveToSDListener
	{
		public abstract void savetosdevent(String filename);
	}

}
