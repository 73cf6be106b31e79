/*
 * Shows a picture loaded from a file path, with Cancel and Upload buttons and a location text
 * field, and hands the user's choice back through two callbacks. The layout must be inflated
 * before any view lookup, since every findViewById call reads the content view set here. Upload
 * passes the typed location to the upload callback and Cancel calls the cancel callback; both then
 * close the dialog.
 */
package jalrabex.ulooki.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.Window;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import jalrabex.ulooki.R;
import jalrabex.ulooki.utility.UtilityCode;

public class ImageDialog extends Dialog implements android.view.View.OnClickListener 
{
	protected Button CancelButton;
	protected Button UploadButton;
	AutoCompleteTextView WhereAreYou;
	protected ImageView ImageDisplay;
	private OnCancelListener onCancel;
	private OnUploadListener onUpload;
	
	String MyTitle,MyDescription;
	
	public ImageDialog(Context context,String _image_path, OnCancelListener _onCancel, OnUploadListener _onUpload)
	{
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);   
        onCancel = _onCancel;
		onUpload = _onUpload;
		setContentView(R.layout.uploadimagedialog);		
		CancelButton = (Button)findViewById(R.id.CancelButton);
		CancelButton.setOnClickListener(this);
		UploadButton = (Button)findViewById(R.id.UploadButton);
		UploadButton.setOnClickListener(this);
		ImageDisplay = (ImageView)findViewById(R.id.ImageDisplay);	
		ImageDisplay.setImageBitmap(UtilityCode.getrawImage(_image_path));
		
		Bitmap BitmapOld = UtilityCode.getrawImage(_image_path);
    	Bitmap bitmapResult = Bitmap.createBitmap(BitmapOld.getWidth(),
    			BitmapOld.getHeight(), BitmapOld.getConfig());
    	Canvas c = new Canvas();
    	c.setBitmap(bitmapResult);
    	c.drawBitmap(BitmapOld, 0, 0, null);
		
        MyTitle = "Upload to ulooki";
        TextView Title = (TextView) findViewById(R.id.Title);
		Title.setText(MyTitle);
	
		//AutoComplete Location Input
		WhereAreYou = (AutoCompleteTextView) findViewById(R.id.WhereAreYouText);
	}
	
	/**
	 * Views other than the two buttons are ignored and leave the dialog open.
	 */
	@Override
	public void onClick(View v) 
	{
		if (v==CancelButton)
		{
			onCancel.cancelevent();
			dismiss();
		}
		else if (v==UploadButton)
		{
			// The location text is sent as typed, with no length check, so an empty field gives
			// the callback an empty string.
			onUpload.uploadevent(WhereAreYou.getText().toString());
			dismiss();
		}

	}
	
	
	
	public interface OnCancelListener 
    {
        public abstract void cancelevent();
    }

	public interface OnUploadListener 
    {
        public abstract void uploadevent(String Mylocation);
    }
	

}
