/*
 * Lists blocked users from a JSON string through an adapter and offers two actions per row. A tap
 * hands that user's key, alias and profile URL to a select callback and closes the dialog. A long
 * press asks for confirmation and then removes the row, with remove_index carrying the position
 * from the row handler to the confirmation handler. Dismissing or cancelling runs cleanup, which
 * stops the adapter's image loader thread, clears its memory cache and detaches the adapter.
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
import jalrabex.ulooki.utility.LazyAdapterBlockedUsers;

public class ViewBlockedUsersDialog extends Dialog implements android.view.View.OnClickListener 
{
	private Activity activity;	
	protected Button CancelButton;	
	protected ListView BlockUserList;
	private String jsonblockusers;
	private LazyAdapterBlockedUsers adapter;
	private String MyTitle;	
    private OnCancelListener onCancel;
    private OnItemSelectListener onSelectItem;
    /**
     * Position awaiting removal confirmation, or -1 when none is pending.
     */
    int remove_index;
    
	public ViewBlockedUsersDialog(Activity _activity, Context context,String _jsonblockusers,OnCancelListener _onCancel, OnItemSelectListener _onSelectItem) throws JSONException
	{
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);   
		setContentView(R.layout.viewblockedusersdialog);	
		remove_index = -1;
		activity = _activity;
		jsonblockusers = _jsonblockusers;
		onCancel = _onCancel;
		onSelectItem = _onSelectItem;
		BlockUserList = (ListView)findViewById(R.id.FavUsersList);	
		// The adapter gets the activity rather than the dialog context, plus the raw JSON string;
		// every row value read later comes back through its getters.
		adapter=new LazyAdapterBlockedUsers(activity, jsonblockusers);
		BlockUserList.setAdapter(adapter);	
		BlockUserList.setOnItemClickListener(new AdapterView.OnItemClickListener() 
	    {
	    	public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
	        {
	    		int index = position;
	            String userkeyBlocked = adapter.getUserKeyBlocked(index);
	            String useraliasBlocked = adapter.getAliasBlocked(index);
	            String userprofileurlBlocked = adapter.getUserProfileUrlBlocked(index);
	            onSelectItem.itemselectevent(userkeyBlocked,useraliasBlocked,userprofileurlBlocked);
	            dismiss();
	        }
		});
	
		BlockUserList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() 
	    {
	    	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) 
	        {         		
	    		remove_index = position;
	    		showblockeddialog();              
	            // Returning true consumes the long press, so the tap listener above does not also
	            // fire for it.
	            return true;
	        }
		});   	

		CancelButton = (Button)findViewById(R.id.FavCancelButton);
		CancelButton.setOnClickListener(this);
		MyTitle = "Blocked Users";
		TextView Title = (TextView) findViewById(R.id.FavTitle);
		Title.setText(MyTitle);	

		// Both listeners call cleanup, so the loader is stopped whichever way the dialog closes; a
		// row tap and Cancel reach it through dismiss.
		this.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				cleanup();
			}
		});
		
		this.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				cleanup();
			
			}
		});

	// Clear any cached images
	adapter.imageLoader.clearMemCache();
	}
	
	private void showblockeddialog()
  	{
  		AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
  		alert.setTitle("Remove from Blocked Users");
  		alert.setMessage("Do you really want to remove from blocked users?");
  		alert.setIcon(R.drawable.removeblockusermenu);
  	        	

  		// "no" sits in the positive slot with no handler, so it only closes the alert; "yes" uses
  		// the negative slot and carries the removal.
  		alert.setPositiveButton(android.R.string.no, null);
  		alert.setNegativeButton(android.R.string.yes, new DialogInterface.OnClickListener() 
  		{		
  			public void onClick(DialogInterface dialog, int whichButton) 
  			{
  				adapter.removeBlockedUser(remove_index);
  				// notifyDataSetChanged makes the list redraw without the removed row; the index is
  				// then reset so that no removal stays pending.
  				adapter.notifyDataSetChanged();
  				remove_index = -1;
  			}	           	
  		});
  		alert.show();
  	}
		
	@Override
	public void onClick(View v) 
	{
		if (v==CancelButton)
		{
			onCancel.cancelevent();
			dismiss();
		}
	}

	public void cleanup()
	{
//	Clear all system resources being used to display list	
		if (adapter != null)
		{
			adapter.imageLoader.stopThread();
			adapter.imageLoader.clearMemCache();
			BlockUserList.setAdapter(null);
		}
	}
	
	public interface OnItemSelectListener 
    {
        public abstract void itemselectevent(String userKey, String alias, String profileUrl);
    }
	
	public interface OnCancelListener 
    {
        public abstract void cancelevent();
    }
}
