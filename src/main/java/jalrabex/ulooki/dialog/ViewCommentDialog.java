/*
 * Shows a list of comments in a dialog without a title bar, with the comments JSON string handed
 * to LazyAdapterComments. The adapter's image loader is stopped and emptied when the dialog goes
 * away. The caller's OnCancelListener hears only the Cancel button; a dismiss or cancel by any
 * other route runs cleanup without telling the caller.
 */
package jalrabex.ulooki.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONException;

import jalrabex.ulooki.R;
import jalrabex.ulooki.utility.LazyAdapterComments;

public class ViewCommentDialog extends Dialog implements View.OnClickListener 
{
	private Activity activity;
	private String jsoncomments;
	private LazyAdapterComments adapter;
	private OnCancelListener onCancel;
	
	protected ListView CommentList;
	protected Button CancelButton;
	
    private String MyTitle;

	public ViewCommentDialog(Activity _activity, Context context, String _jsoncomments, OnCancelListener _onCancel) throws JSONException
	{
		super(context);
		// Must come before setContentView, since window features cannot be requested once content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.viewcommentimagedialog);
        
        activity = _activity;
        jsoncomments = _jsoncomments; 
        onCancel = _onCancel;
        
        CommentList = (ListView) findViewById(R.id.CommentList);
        
        adapter = new LazyAdapterComments(activity, jsoncomments);
        CommentList.setAdapter(adapter);  
    	
        CancelButton = (Button) findViewById(R.id.CancelButton);
        
        CancelButton.setOnClickListener(this);
        
        MyTitle = "Comments";
        
        TextView Title = (TextView) findViewById(R.id.Title);
        Title.setText(MyTitle);

        setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				
				ViewCommentDialog.this.cleanup();
				
			}
        	
        });
        
        // Qualified with DialogInterface because the nested OnCancelListener declared below hides
        // the inherited name. A cancel also dismisses the dialog, so cleanup can run twice and has
        // to tolerate that.
        setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				
				ViewCommentDialog.this.cleanup();
				
			}
        	
        });
		
        adapter.imageLoader.clearMemCache();
	}
	
	@Override
	public void onClick(View v) 
	{
		if( v == CancelButton )
		{
			// The caller is told first, then dismiss fires the dismiss listener and so runs
			// cleanup.
			onCancel.cancelevent();
			
			dismiss();
		}
	}
	
	public void cleanup()
	{
		if(adapter != null)
		{
			adapter.imageLoader.stopThread();
			adapter.imageLoader.clearMemCache();
			
			CommentList.setAdapter(null);
		}
	}

	public interface OnCancelListener
	{
	      public void cancelevent();
	}	

}
