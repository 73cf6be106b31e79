package jalrabex.quickaction;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import jalrabex.ulooki.R;

/**
 * A popup below its anchor view that lists the action items, icon and title, in the order they
 * were added. A click on an item dismisses the popup and hands the item's 0-based position to
 * the listener.
 */
public class QuickAction {

	private LayoutInflater inflater;
	private PopupWindow window;
	private LinearLayout tracks;
	private OnActionItemClickListener listener;

	public interface OnActionItemClickListener {
		void onItemClick(int pos);
	}

	/**
	 * The items are always listed top to bottom in a scrolling column; the flag changes nothing.
	 */
	public QuickAction(Context context, boolean vertical) {
		inflater = LayoutInflater.from(context);
		View root = inflater.inflate(R.layout.popup_vertical, null);
		tracks = (LinearLayout) root.findViewById(R.id.tracks);
		// Focusable, so a touch outside the popup or the back key dismisses it.
		window = new PopupWindow(root, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		window.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.popup));
	}

	public void addActionItem(ActionItem action) {
		View item = inflater.inflate(R.layout.action_item_vertical, tracks, false);
		((ImageView) item.findViewById(R.id.iv_icon)).setImageDrawable(action.getIcon());
		((TextView) item.findViewById(R.id.tv_title)).setText(action.getTitle());
		final int pos = tracks.getChildCount();
		item.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				window.dismiss();
				listener.onItemClick(pos);
			}
		});
		tracks.addView(item);
	}

	public void clearActionItems() {
		tracks.removeAllViews();
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		this.listener = listener;
	}

	public void show(View anchor) {
		window.showAsDropDown(anchor);
	}
}
