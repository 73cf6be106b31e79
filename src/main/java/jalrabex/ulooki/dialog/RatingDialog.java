/*
 * Lets the user pick a star value on a RatingBar and returns it through a post callback, or
 * reports a cancel through another callback. The bar is looked up right after the layout is
 * inflated so that onClick can read its value.
 */
package jalrabex.ulooki.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;

import jalrabex.ulooki.R;

public class RatingDialog extends Dialog implements android.view.View.OnClickListener 
{
	protected Button CancelButton;
	protected Button PostRatingButton;
	protected RatingBar ratingbarlarge;
	private OnCancelListener onCancel;
	private OnPostRatingListener onPostRating;
		
	String MyTitle;
	
	public RatingDialog(Context context,OnCancelListener _onCancel, OnPostRatingListener _onPostRating)
	{
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);   
		setContentView(R.layout.ratingimagedialog);
		ratingbarlarge = (RatingBar)findViewById(R.id.ratingbarlarge);
        onCancel = _onCancel;
		onPostRating = _onPostRating;
		CancelButton = (Button)findViewById(R.id.CancelButton);
		CancelButton.setOnClickListener(this);
		PostRatingButton = (Button)findViewById(R.id.PostRatingButton);
		PostRatingButton.setOnClickListener(this);
        MyTitle = "Rate Image";
        TextView Title = (TextView) findViewById(R.id.Title);
		Title.setText(MyTitle);	
	}
	
	@Override
	public void onClick(View v) 
	{
		// Cancel always closes the dialog, unlike Post, which can leave it showing.
		if (v==CancelButton)
		{
			onCancel.cancelevent();
			dismiss();
		}
		else if (v==PostRatingButton)
		{
			float MyRating = ratingbarlarge.getRating();
			// A rating of 0 means nothing was chosen, so Post does nothing and the dialog stays
			// open; any positive value, for example 3.0, is passed on.
			if (MyRating>0)
			{
				onPostRating.postratingevent(MyRating);
				dismiss();
			}
		}

	}
	
	
	
	public interface OnCancelListener 
    {
        public abstract void cancelevent();
    }

	public interface OnPostRatingListener 
    {
        public abstract void postratingevent(float rating);
    }
	

}
