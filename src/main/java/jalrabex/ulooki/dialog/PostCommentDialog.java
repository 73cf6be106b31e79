/*
 * Asks for a comment on an image and hands the text to a post callback, or signals a cancel to a
 * cancel callback. The constructor wires both buttons to the single onClick, which closes the
 * dialog after either callback runs.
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

public class PostCommentDialog extends Dialog implements android.view.View.OnClickListener 
{
	protected Button CancelButton;
	protected Button PostCommentButton;
	protected EditText MyCommentEdit;
	private OnCancelListener onCancel;
	private OnPostCommentListener onPostComment;
	
	String MyTitle,MyImageComment;
	
	/**
	 * Both listeners are stored without a null check; the one belonging to the tapped button must
	 * be non-null.
	 */
	public PostCommentDialog(Context context,OnCancelListener _onCancel, OnPostCommentListener _onPostComment)
	{
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);   
        onCancel = _onCancel;
		onPostComment = _onPostComment;
		setContentView(R.layout.postcommentimagedialog);
		MyCommentEdit = (EditText)findViewById(R.id.MyCommentText);	
		CancelButton = (Button)findViewById(R.id.CancelButton);
		CancelButton.setOnClickListener(this);
		PostCommentButton = (Button)findViewById(R.id.PostCommentButton);
		PostCommentButton.setOnClickListener(this);
        MyTitle = "Add a Comment";
        TextView Title = (TextView) findViewById(R.id.Title);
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
		else if (v==PostCommentButton)
		{
			String MyComment = (MyCommentEdit.getText().toString());
			// Post is ignored while the field is empty, which keeps the dialog open so the user
			// can type; a single space has length 1 and passes.
			if (MyComment.length()>0)
			{
				onPostComment.postcommentevent(MyCommentEdit.getText().toString());
				dismiss();
			}
		}

	}
	
	
	
	public interface OnCancelListener 
    {
        public abstract void cancelevent();
    }

	public interface OnPostCommentListener 
    {
        public abstract void postcommentevent(String comment);
    }
	

}
