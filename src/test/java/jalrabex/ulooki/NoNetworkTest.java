/*
 * Each check here runs with no active network and expects exactly one no-connection toast and no
 * new activity or service. The grid, a single image and its comments intent are all reached online
 * first, then `Harness.offline` clears the active network, and each screen control is tried in
 * turn through `saysNoConnection`. The widget test loads the widget's thumbnails online, goes
 * offline, presses its refresh and expects the same thumbnail and time text afterwards. `touch`
 * and `pull` build the raw `MotionEvent`s for the gestures that have no button.
 */
package jalrabex.ulooki;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Color;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * Without a network each screen says so and starts nothing, and the widget keeps what it shows.
 * (The grid showing its cached recent images without a network is GridTest's.)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NoNetworkTest {

	/**
	 * Compared with `equals` against the latest toast, so it must match the app's message
	 * character for character.
	 */
	static final String NO_CONNECTION = "No network connection. Please try again later.";

	@Test
	public void screensSayThereIsNoConnection() throws Exception {
		Harness.start();
		Application app = RuntimeEnvironment.getApplication();
		String authkey = Harness.signIn(Harness.account());
		Harness.upload(authkey, "offline", Color.CYAN, 0, 0);
		ViewPicGridActivity grid = (ViewPicGridActivity) Harness.launch(new Intent(app, ViewPicGridActivity.class));
		Harness.settle(() -> grid.mygrid.getChildCount() > 0);
		// Each step moves the looper clock 50 ms, so ten steps give the 500 ms.
		for (int i = 0; i < 10; i++) Harness.step(); // the grid takes taps again 500 ms after a load
		View cell = grid.mygrid.getChildAt(0);
		grid.mygrid.performItemClick(cell, 0, 0);
		ViewSinglePicActivity single = (ViewSinglePicActivity) Harness.next();
		Harness.settle(() -> !single.IsLoading);
		single.findViewById(R.id.btnPostComment).performClick();
		// Taken now, while online, so that it can be launched only after the network is gone.
		Intent comments = shadowOf(app).getNextStartedActivity();
		Harness.step();

		// The returned `NetworkInfo` is kept so that `online` can restore the same network at the
		// end.
		NetworkInfo network = Harness.offline();
		for (int id : new int[] { R.id.btnRefreshGrid, R.id.newCommentTouch, R.id.btnPostPicture, R.id.btnGalleryPicture }) {
			saysNoConnection(() -> grid.findViewById(id).performClick());
		}
		grid.findViewById(R.id.btnMoreOptions).performClick();
		View views = shadowOf(app).getLatestPopupWindow().getContentView();
		// The first child of the More popup's tracks list is the Top Rated choice.
		saysNoConnection(() -> ((ViewGroup) views.findViewById(R.id.tracks)).getChildAt(0).performClick()); // Top Rated
		View header = grid.findViewById(R.id.pull_to_refresh_text);
		// The header view is looked up before the pull so its visibility can be checked once the
		// pull is refused.
		saysNoConnection(() -> pull(grid.findViewById(R.id.myGrid)));
		assertFalse(header.isShown()); // the pull header goes away
		saysNoConnection(() -> grid.mygrid.performItemClick(cell, 0, 0));
		// The cell was taken before going offline, so the tap and long press reach the cell loaded
		// online.
		saysNoConnection(() -> cell.performLongClick());

		// `touch` sends only a down event, which here is enough to start the fling handling.
		saysNoConnection(() -> touch(single.findViewById(R.id.ImageView02))); // a fling to the next image
		for (int id : new int[] { R.id.btnPostComment, R.id.CommentTouch, R.id.btnAddRating, R.id.btnPostFavorite, R.id.btnShareImage }) {
			saysNoConnection(() -> single.findViewById(id).performClick());
		}

		// Launching the comments screen itself must toast, since it has no button to press.
		saysNoConnection(() -> Harness.launch(comments)); // loads neither the image nor its comments
		SettingsActivity settings = (SettingsActivity) Harness.launch(new Intent(app, SettingsActivity.class));
		saysNoConnection(() -> settings.findViewById(R.id.btnMyPicGallery).performClick());

		Harness.online(network);
		// The same 400 px pull that was refused offline must now show the header, and `settle`
		// then waits for the load to hide it.
		pull(grid.findViewById(R.id.myGrid));
		assertTrue(header.isShown()); // back online, a pull loads again
		Harness.settle(() -> !header.isShown());
	}

	@Test
	public void widgetKeepsItsContents() throws Exception {
		Harness.start();
		Application app = RuntimeEnvironment.getApplication();
		String authkey = Harness.signIn(Harness.account());
		// Three photos are uploaded so the widget has several thumbnails to show.
		for (int i = 0; i < 3; i++) Harness.upload(authkey, "kept" + i, WidgetTest.COLORS[i], 0, 0);
		AppWidgetManager widgets = AppWidgetManager.getInstance(app);
		int id = shadowOf(widgets).createWidget(MyWidgetProvider.class, R.layout.widget_layout_blue);
		// The widget fetches in the background, so its first thumbnail is polled until it is blue.
		Harness.settle(() -> WidgetTest.thumb(widgets, id, R.id.image1) == Color.BLUE);
		TextView time = (TextView) shadowOf(widgets).getViewFor(id).findViewById(R.id.TextView01);
		String shown = time.getText().toString();

		// A fourth upload that a successful refresh would pick up, so an unchanged widget shows
		// the refresh did not reach the backend.
		Harness.upload(authkey, "kept3", WidgetTest.COLORS[3], 0, 0);
		Harness.offline();
		// The time text is compared as a string, so a refresh must come at least a second later
		// for a new time to differ.
		Thread.sleep(1000); // a new time would show
		shadowOf(widgets).getViewFor(id).findViewById(R.id.btnRefreshGrid).performClick();
		// Twenty steps with 50 ms sleeps give the refresh about a second of both real time and
		// looper time to finish or fail.
		for (int i = 0; i < 20; i++) {
			Harness.step();
			Thread.sleep(50);
		}
		assertEquals(Color.BLUE, WidgetTest.thumb(widgets, id, R.id.image1));
		assertEquals(shown, ((TextView) shadowOf(widgets).getViewFor(id).findViewById(R.id.TextView01)).getText().toString());
	}

	/** The action shows the no-connection message and starts no screen and no service. */
	static void saysNoConnection(Runnable action) {
		// The toast count is taken before the action so that exactly one new toast is required,
		// not just any toast.
		int toasts = ShadowToast.shownToastCount();
		action.run();
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		assertEquals(NO_CONNECTION, ShadowToast.getTextOfLatestToast());
		Application app = RuntimeEnvironment.getApplication();
		// `getNextStartedActivity` consumes the queued intent, while `peekNextStartedService`
		// leaves services queued.
		assertNull(shadowOf(app).getNextStartedActivity());
		assertNull(shadowOf(app).peekNextStartedService());
	}

	static void touch(View view) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
	}

	/** A finger drawn 400 px down the view, as pulling to refresh. */
	static void pull(View view) {
		// All events share one event time. The down is at y = 10 and the two moves and the up are
		// at y = 410, so the finger travels 400 px.
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		for (int action : new int[] { MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP }) {
			view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, 410, 0));
		}
	}
}
