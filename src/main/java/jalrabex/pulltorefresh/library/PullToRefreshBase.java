/*
 * Stacks an inflated header, hidden at first, above a list that the subclass makes and that takes
 * the remaining height. onInterceptTouchEvent watches each gesture and claims it once it moves
 * past the touch slop. It claims a move when scrolling is locked, or when the drag goes down at
 * the top of the list and no refresh runs. onTouchEvent then sizes the header on each move and
 * decides on release whether to start a refresh. The refreshing flag blocks new pulls until
 * onRefreshComplete hides the header.
 */
package jalrabex.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import jalrabex.ulooki.R;

/**
 * A header above a scrolling list. Dragging down while the list is at its top opens the header;
 * a release once it is taller than the threshold calls OnRefreshListener.onRefresh(), and the
 * header then shows the refreshing label until onRefreshComplete(). While scrolling is locked,
 * every drag is taken from the list, so it neither scrolls nor pulls.
 */
public abstract class PullToRefreshBase<T extends AbsListView> extends LinearLayout {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private T adapterView;
	private View header;
	private TextView headerText;
	private ProgressBar headerProgress;
	private ImageView headerImage;
	private OnRefreshListener listener;
	private int touchSlop;
	private int threshold;
	/**
	 * The y of the last ACTION_DOWN; every drag distance is measured from it.
	 */
	private float downY;
	/**
	 * True only while a claimed gesture is a real pull; a locked gesture leaves it false.
	 */
	private boolean pulling = false;
	private boolean refreshing = false;
	private boolean locked = false;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// 60dp. At density 2 that is 120px, which a 240px drag reaches, since the header grows by
		// half the drag.
		threshold = (int) (60 * getResources().getDisplayMetrics().density);

		header = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, this, false);
		headerText = (TextView) header.findViewById(R.id.pull_to_refresh_text);
		headerProgress = (ProgressBar) header.findViewById(R.id.pull_to_refresh_progress);
		headerImage = (ImageView) header.findViewById(R.id.pull_to_refresh_image);
		header.setVisibility(GONE);
		addView(header);

		adapterView = createAdapterView(context, attrs);
		// A height of 0 with weight 1 gives the list all the height the header leaves.
		addView(adapterView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
	}

	/**
	 * Makes the list this view wraps, from the attributes of the layout tag.
	 */
	protected abstract T createAdapterView(Context context, AttributeSet attrs);

	public final T getAdapterView() {
		return adapterView;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.listener = listener;
	}

	public void onRefreshComplete() {
		refreshing = false;
		header.setVisibility(GONE);
	}

	public void setlockScrollEnabled(boolean lock) {
		locked = lock;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - downY;
			// When locked, any move past the slop is claimed, up or down, even during a refresh.
			if (Math.abs(dy) > touchSlop && (locked || (dy > 0 && !refreshing && isAtTop()))) {
				// A locked gesture is taken from the list but not turned into a pull.
				pulling = !locked;
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!pulling) {
			// Events of a locked gesture end here, consumed, so the header stays as it is.
			return true;
		}
		// The header grows by half the drag.
		int height = Math.max(0, (int) (ev.getY() - downY) / 2);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			showHeader(height, height < threshold ? R.string.pull_to_refresh_pull_label
					: R.string.pull_to_refresh_release_label);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			pulling = false;
			// A release at or past the threshold starts the refresh, with the header held at
			// threshold height; a shorter one hides the header.
			if (height >= threshold) {
				refreshing = true;
				showHeader(threshold, R.string.pull_to_refresh_refreshing_label);
				listener.onRefresh();
			} else {
				header.setVisibility(GONE);
			}
			break;
		}
		return true;
	}

	private boolean isAtTop() {
		// An empty list counts as being at the top. Otherwise the first row must be item 0, with
		// its top not scrolled above the top padding.
		return adapterView.getChildCount() == 0 || (adapterView.getFirstVisiblePosition() == 0
				&& adapterView.getChildAt(0).getTop() >= adapterView.getPaddingTop());
	}

	private void showHeader(int height, int label) {
		header.getLayoutParams().height = height;
		header.setVisibility(VISIBLE);
		header.requestLayout();
		headerText.setText(label);
		// The label sets the state: the refreshing label shows the spinner in place of the arrow,
		// and the release label turns the arrow up.
		boolean busy = label == R.string.pull_to_refresh_refreshing_label;
		headerProgress.setVisibility(busy ? VISIBLE : GONE);
		headerImage.setVisibility(busy ? GONE : VISIBLE);
		headerImage.setImageResource(label == R.string.pull_to_refresh_release_label
				? R.drawable.pulltorefresh_up_arrow : R.drawable.pulltorefresh_down_arrow);
	}
}
