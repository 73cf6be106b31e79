package jalrabex.quickaction3d;

import android.content.Context;

import jalrabex.quickaction.QuickAction;

/**
 * A QuickAction whose listener is also told which popup was clicked and the item's action id.
 */
public class QuickAction3d extends QuickAction {

	public interface OnActionItemClickListener {
		void onItemClick(QuickAction3d source, int pos, int actionId);
	}

	/**
	 * The only orientation used is 1, a vertical list, which is how QuickAction lists its items.
	 */
	public QuickAction3d(Context context, int orientation) {
		super(context, true);
	}

	/**
	 * Items carry no id of their own, so the position is passed as the action id too.
	 */
	public void setOnActionItemClickListener(final OnActionItemClickListener listener) {
		super.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
			public void onItemClick(int pos) {
				listener.onItemClick(QuickAction3d.this, pos, pos);
			}
		});
	}
}
