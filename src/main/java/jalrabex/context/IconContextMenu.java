package jalrabex.context;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * A dialog that lists the visible items of a menu, each with its icon and title. A tap closes
 * the dialog and hands the item to the listener; there is no extra info, so it gets null.
 */
public class IconContextMenu {

	private Activity activity;
	private Menu menu;
	private CharSequence title;
	private IconContextItemSelectedListener listener;

	public interface IconContextItemSelectedListener {
		void onIconContextItemSelected(MenuItem item, Object info);
	}

	public IconContextMenu(Activity activity, Menu menu) {
		this.activity = activity;
		this.menu = menu;
	}

	public void setTitle(CharSequence title) {
		this.title = title;
	}

	public void setOnIconContextItemSelectedListener(IconContextItemSelectedListener listener) {
		this.listener = listener;
	}

	public void show() {
		final ArrayList<MenuItem> items = new ArrayList<MenuItem>();
		for (int i = 0; i < menu.size(); i++) {
			if (menu.getItem(i).isVisible()) {
				items.add(menu.getItem(i));
			}
		}
		final int gap = (int) (8 * activity.getResources().getDisplayMetrics().density);
		ArrayAdapter<MenuItem> adapter = new ArrayAdapter<MenuItem>(activity,
				android.R.layout.select_dialog_item, android.R.id.text1, items) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView row = (TextView) super.getView(position, convertView, parent);
				row.setText(getItem(position).getTitle());
				row.setCompoundDrawablesWithIntrinsicBounds(getItem(position).getIcon(), null, null, null);
				row.setCompoundDrawablePadding(gap);
				return row;
			}
		};
		// The dialog dismisses itself when a list item is tapped.
		new AlertDialog.Builder(activity)
			.setTitle(title)
			.setAdapter(adapter, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					listener.onIconContextItemSelected(items.get(which), null);
				}
			})
			.show();
	}
}
