package jalrabex.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

import jalrabex.ulooki.R;

/**
 * Pull to refresh around a GridView. The grid is made from the layout tag's attributes, so
 * numColumns, columnWidth, spacing and the like go on the tag; it takes the id gridview.
 */
public class PullToRefreshGridView extends PullToRefreshBase<GridView> {

	public PullToRefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected GridView createAdapterView(Context context, AttributeSet attrs) {
		GridView grid = new GridView(context, attrs);
		grid.setId(R.id.gridview);
		return grid;
	}
}
