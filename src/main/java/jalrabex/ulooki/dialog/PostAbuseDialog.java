/*
 * Collects a free-text abuse report and delivers it through a post callback, or reports
 * cancellation through a cancel callback. Both buttons share one click handler that tells them
 * apart by reference.
 */
package jalrabex.ulooki.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import jalrabex.ulooki.R;

public class PostAbuseDialog extends Dialog implements android.view.View.OnClickListener 
{
	protected Button CancelButton;
	protected Button PostAbuseButton;
	protected EditText MyAbuseEdit;
	private OnCancelListener onCancel;
	private OnPostAbuseListener onPostAbuseComment;
	
	String MyTitle,MyAbuseComment;
	
	public PostAbuseDialog(Context context,OnCancelListener _onCancel, OnPostAbuseListener _onPostAbuseComment)
	{
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);   
        onCancel = _onCancel;
		onPostAbuseComment = _onPostAbuseComment;
		setContentView(R.layout.postabuseimagedialog);
		MyAbuseEdit = (EditText)findViewById(R.id.MyAbuseText);	
		CancelButton = (Button)findViewById(R.id.CancelAbuseButton);
		CancelButton.setOnClickListener(this);
		PostAbuseButton = (Button)findViewById(R.id.PostAbuseButton);
		PostAbuseButton.setOnClickListener(this);
        MyTitle = "Report Abuse!";
        TextView Title = (TextView) findViewById(R.id.TitleAbuse);
		Title.setText(MyTitle);	
	}
	
	@Override
	public void onClick(View v) 
	{
		if (v==CancelButton)
		{
			onCancel.cancelevent();
			dismiss();
		}
		else if (v==PostAbuseButton)
		{
			String MyComment = (MyAbuseEdit.getText().toString());
			// An empty field makes Post do nothing and the dialog stays open; any non-empty text
			// is sent, even whitespace alone. For example "" is ignored, while " " has length 1
			// and is posted.
			if (MyComment.length()>0)
			{
				// The text is read from the field again rather than reusing MyComment; both reads
				// happen within the same click, so they yield the same value.
				onPostAbuseComment.postabuseevent(MyAbuseEdit.getText().toString());
				dismiss();
			}
		}

	}
	
	
	
	public interface OnCancelListener 
    {
        public abstract void cancelevent();
    }

	public interface OnPostAbuseListener
	{
		public abstract void postabuseevent(String comment);
	}

}
