/*
 * Lists favorite users in a dialog backed by a LazyAdapterFavUsers built from a JSON string. A tap
 * passes that row's key, alias and profile URL to the caller's OnItemSelectListener and closes the
 * dialog. A long press asks for confirmation and then removes the row from the adapter. The Cancel
 * button tells the caller's OnCancelListener before dismissing. Both dismiss and cancel end in
 * cleanup, which stops the adapter's image loader thread and detaches the adapter.
 */
package jalrabex.ulooki.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONException;

import jalrabex.ulooki.R;
import jalrabex.ulooki.utility.LazyAdapterFavUsers;

public class ViewFavUsersDialog extends Dialog implements View.OnClickListener 
{
	private Activity activity;
	private String jsonfavusers;
	private LazyAdapterFavUsers adapter;
	private OnCancelListener onCancel;
	private OnItemSelectListener onSelectItem;
	
	protected ListView FavUserList;
	protected Button CancelButton;
	
    private String MyTitle;
    
    /**
     * Row chosen by the last long press, kept for the confirmation callback; it starts at -1 and
     * goes back to -1 only after a confirmed removal.
     */
    int remove_index;

	public ViewFavUsersDialog(Activity _activity, Context context, String _jsonfavusers, OnCancelListener _onCancel, OnItemSelectListener _onSelectItem) throws JSONException
	{
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.viewfavusersdialog);
        
        remove_index = -1;
        
        activity = _activity;
        jsonfavusers = _jsonfavusers; 
        onCancel = _onCancel;
        onSelectItem = _onSelectItem;
        
        FavUserList = (ListView) findViewById(R.id.FavUsersList);
        
        adapter = new LazyAdapterFavUsers(activity, jsonfavusers);
        FavUserList.setAdapter(adapter);  
        
        FavUserList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) 
			{
				int index = position;

				// All three values are read at the same index, so the caller gets them for one
				// row; the dialog closes only after the caller has been told.
				String userkeyfav = adapter.getUserKeyFav(index);
				String useraliasfav = adapter.getAliasFav(index);
				String userprofileurlfav = adapter.getUserProfileUrlFav(index);
				
				onSelectItem.itemselectevent(userkeyfav, useraliasfav, userprofileurlfav);
				
				ViewFavUsersDialog.this.dismiss();
			}
        	
        });
        
        FavUserList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) 
			{
				// The position is stored for the confirmation callback, which runs later and has
				// no position of its own. Returning true consumes the long press, so lifting the
				// finger does not also tap the row.
				remove_index = position;
				
				showfavoritedialog();
				
				return true;
			}
        	
        });
    	
        CancelButton = (Button) findViewById(R.id.FavCancelButton);
        
        CancelButton.setOnClickListener(this);
        
        MyTitle = "Favorite Users";
        
        TextView Title = (TextView) findViewById(R.id.FavTitle);
        Title.setText(MyTitle);

        setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				
				ViewFavUsersDialog.this.cleanup();
				
			}
        	
        });
        
        // Qualified with DialogInterface because the nested OnCancelListener declared below hides
        // the inherited name.
        setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				
				ViewFavUsersDialog.this.cleanup();
				
			}
        	
        });
		
        adapter.imageLoader.clearMemCache();
	}
	
	private void showfavoritedialog() 
	{
		AlertDialog.Builder alert = new AlertDialog.Builder(ViewFavUsersDialog.this.getContext());

		alert.setTitle("Remove from Favorite Users");
		alert.setMessage("Do you really want to remove from favorite users?");
		
		alert.setIcon(R.drawable.removefavoriteusermenu);
	      
		// The positive slot shows No and has no listener, so choosing it only closes the alert and
		// leaves the list unchanged; the negative slot shows Yes and is the only path that removes
		// a row.
		alert.setPositiveButton(android.R.string.no, null);
		
	     alert
	     .setNegativeButton(android.R.string.yes, new DialogInterface.OnClickListener() {

	         @Override
	         public void onClick(DialogInterface dialog, int whichButton) 
	         {
	        	// Changes only the adapter's own data and tells no listener; notifyDataSetChanged
	        	// is needed so the list redraws without the row.
	        	adapter.removeFavUser(remove_index);

	 			adapter.notifyDataSetChanged();        	 
	        	 
	 			remove_index = -1;
	         
	         }

	     });
	     
	     alert.show();
			
	}

	@Override
	public void onClick(View v) 
	{
		if( v == CancelButton )
		{
			onCancel.cancelevent();
			
			dismiss();
		}
	}
	
	/**
	 * Stops the loader thread, clears its memory cache, then detaches the adapter; it can run
	 * twice when the dialog is cancelled, because a cancel also dismisses.
	 */
	public void cleanup()
	{
		if(adapter != null)
		{
			adapter.imageLoader.stopThread();
			adapter.imageLoader.clearMemCache();
			
			FavUserList.setAdapter(null);
		}
	}

	public interface OnCancelListener
	{
	      public void cancelevent();
	}	
	
	public interface OnItemSelectListener
	{
	      public void itemselectevent(String user_key_fav_limit, String user_alias_fav_limit, String user_profile_url_fav_limit);
	}	
}
