/*
 * Robolectric tests of the main grid and of a single user's page. The helpers are also imported by
 * other test classes. grid() launches and waits for the first load. idle() waits out the load and
 * the busy flag. more() and view() pick items of the More popup by position: 0 Top Rated, 1 Most
 * Viewed, 2 Nearby, 3 My Uploads, 4 My Favorites, 5 and 6 the users lists. rows(), row() and
 * until() read the server through Harness.post. Loads run in the background, so waits use
 * Harness.settle with a condition or a stretch of real time.
 */
package jalrabex.ulooki;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import jalrabex.ulooki.utility.UtilityCode;

/** The main grid (ViewPicGridActivity): the recent view, the other views of the More button, paging and its guards. */
@RunWith(RobolectricTestRunner.class)
public class GridTest {

	static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** The grid as the launcher opens it, once its first load is done. */
	static ViewPicGridActivity grid() {
		ViewPicGridActivity a = (ViewPicGridActivity) Harness.launch(new Intent(app(), ViewPicGridActivity.class));
		// Only once the first load is over can the callers read counts and cells.
		idle(a);
		return a;
	}

	/** Waits for the grid's load to end and for its busy flag to clear 500 ms later. */
	static void idle(ViewPicGridActivity a) {
		// The wait ends when the progress view is hidden. The 700 ms pause then covers the 500 ms
		// until the busy flag clears; while the flag is set, More opens nothing, as the guard test
		// shows.
		Harness.settle(() -> a.waitProgress.getVisibility() != View.VISIBLE);
		pause(700);
	}

	/** Opens the More popup and picks item pos. */
	static void more(ViewPicGridActivity a, int pos) {
		a.btnMoreOptions.performClick();
		// The popup is the latest one the application shadow has seen. It must be showing, since a
		// busy grid opens none.
		PopupWindow popup = shadowOf((Application) app()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		((LinearLayout) popup.getContentView().findViewById(R.id.tracks)).getChildAt(pos).performClick();
	}

	/** Picks a view of the More popup and waits for its list. */
	static void view(ViewPicGridActivity a, int pos) {
		more(a, pos);
		idle(a);
	}

	/** The grid's cell at pos, scrolled into sight. */
	static View cell(ViewPicGridActivity a, int pos) {
		// The grid keeps child views only for visible cells. After setSelection and a layout step,
		// the child index is pos minus the first visible position: for example, pos 39 with 36
		// first visible gives child 3.
		a.mygrid.setSelection(pos);
		Harness.step();
		return a.mygrid.getChildAt(pos - a.mygrid.getFirstVisiblePosition());
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static List<Integer> ids(ViewPicGridActivity a) {
		// A copy, so later loads that change the adapter's list do not change the list a test
		// holds.
		return new ArrayList<Integer>(a.adapter.id);
	}

	/** Rows of a list action as that account asks for it. */
	static JSONArray rows(String key, String... pairs) throws Exception {
		// The paging pairs are added after the caller's pairs. For example, "action",
		// "get_my_images_recent" becomes action, get_my_images_recent, offset, 0, count, 40; the
		// rows come from the reply's "result" array.
		String[] all = new String[pairs.length + 4];
		System.arraycopy(pairs, 0, all, 0, pairs.length);
		System.arraycopy(new String[] { "offset", "0", "count", "40" }, 0, all, pairs.length, 4);
		return Harness.post(key, null, all).getJSONArray("result");
	}

	static JSONObject row(String key, int image) throws Exception {
		JSONArray r = rows(key, "action", "get_my_images_recent");
		// Only the first 40 rows are searched, and null comes back when the image is not among
		// them.
		for (int i = 0; i < r.length(); i++) if (r.getJSONObject(i).getInt("image_id") == image) return r.getJSONObject(i);
		return null;
	}

	/** Turns the app until the server's state (seen through Harness.post) holds. */
	static void until(Callable<Boolean> done) {
		// Checked exceptions from done are rethrown unchecked so they can pass through the settle
		// condition.
		Harness.settle(() -> {
			try {
				return done.call();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
	}

	/** Runs the action and checks the toast it shows. */
	static void says(String toast, Runnable action) {
		// The reset keeps a toast from an earlier action from passing. If the action shows no
		// toast, the latest text is null and the assertion fails.
		ShadowToast.reset();
		action.run();
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	/** Turns the app for ms of real time, so that its background work can end. */
	static void pause(long ms) {
		// The wall clock is used, not the looper's clock, so background threads get real time to
		// finish.
		long end = System.currentTimeMillis() + ms;
		Harness.settle(() -> System.currentTimeMillis() > end);
	}

	static String tag() {
		// Six characters of a random UUID make the titles of each test's images different from
		// those of other images on the server.
		return UUID.randomUUID().toString().substring(0, 6);
	}

	@Test
	public void recentGridLoadsLabelsPagesAndShowsTheCachedGrid() throws Exception {
		Harness.start();
		String other = Harness.account().getString("auth_key"), t = tag();
		// Another account uploads 45 images, and the grid lists the newest first: cell 0 is t+44,
		// and the first page of 40 ends at t+5.
		for (int i = 0; i < 45; i++) Harness.upload(other, t + i, 0xff0000ff, 0, 0);
		Harness.signIn(Harness.account());
		ViewPicGridActivity a = grid();
		assertEquals("Recent Images", a.myQueryTitle.getText().toString());
		assertEquals(40, a.mygrid.getCount());
		View c = cell(a, 0);
		assertEquals(t + 44, text(c, R.id.textbottom));
		assertEquals("just now", text(c, R.id.texttop));

		// the last cell asks for the next page, which goes on from the 41st newest
		cell(a, 39);
		// Selecting cell 39 is enough to start the second page; the wait ends once the count
		// passes 40.
		Harness.settle(() -> a.mygrid.getCount() > 40);
		// Of 45 images, t+44 down to t+5 fill the first 40 cells, so cell 40 holds t+4.
		assertEquals(t + 4, text(cell(a, 40), R.id.textbottom));

		// labels off
		PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("IMAGELABELS", false).commit();
		ViewPicGridActivity b = grid();
		c = cell(b, 0);
		assertEquals(View.INVISIBLE, c.findViewById(R.id.textbottom).getVisibility());
		assertEquals(View.INVISIBLE, c.findViewById(R.id.texttop).getVisibility());

		// no network: the last recent grid from the cache, and the message
		PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("IMAGELABELS", true).commit();
		Harness.offline();
		ViewPicGridActivity d = (ViewPicGridActivity) Harness.launch(new Intent(app(), ViewPicGridActivity.class));
		// Offline there is no load to wait for, so a single step is enough for the toast and the
		// cached cells.
		Harness.step();
		assertEquals("No network connection. Please try again later.", ShadowToast.getTextOfLatestToast());
		// The cached grid is the 40 from the first grid's first page, with the newest still in
		// cell 0.
		assertEquals(40, d.mygrid.getCount());
		assertEquals(t + 44, text(cell(d, 0), R.id.textbottom));
	}

	@Test
	public void moreButtonViewsLoadTheirOwnListsAndTitles() throws Exception {
		Harness.start();
		String other = Harness.account().getString("auth_key"), t = tag();
		// Latitude falls between -40 and -20 and longitude between -170 and 130. far lies 5
		// degrees of latitude north, about 345 miles, and top lies at 0,0, so Nearby keeps near
		// only.
		double lat = -40 + Math.random() * 20, lon = -170 + Math.random() * 300;
		int top = Harness.upload(other, t + "top", 0xffff0000, 0, 0);
		int viewed = Harness.upload(other, t + "viewed", 0xff00ff00, 0, 0);
		int near = Harness.upload(other, t + "near", 0xff0000ff, lat, lon);
		int far = Harness.upload(other, t + "far", 0xffffff00, lat + 5, lon);
		String me = Harness.signIn(Harness.account());
		int mine = Harness.upload(me, t + "mine", 0xff00ffff, 0, 0);
		// One rating of 5 from me makes top show 5 stars in Top Rated.
		Harness.post(me, null, "action", "post_rating", "image_id", "" + top, "rating", "5");
		// Each fetch of the image counts as a view, so five fetches give the "5 views" label in
		// Most Viewed.
		for (int i = 0; i < 5; i++) UtilityCode.GetImageAuth(row(other, viewed).getString("img_url"), other, other, app());
		Harness.post(me, null, "action", "post_favorite_image", "image_id", "" + viewed);
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(lat);
		here.setLongitude(lon);
		// The device's last known network location is put on the near image, so its distance reads
		// "0.00 mi".
		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
		ViewPicGridActivity a = grid();

		view(a, 0);
		assertEquals("Top Rated Images", a.myQueryTitle.getText().toString());
		View c = cell(a, ids(a).indexOf(top));
		assertEquals(5f, ((RatingBar) c.findViewById(R.id.ratingbaritem)).getRating(), 0);
		assertEquals(View.VISIBLE, c.findViewById(R.id.ratingbaritem).getVisibility());

		view(a, 1);
		assertEquals("Most Viewed", a.myQueryTitle.getText().toString());
		assertEquals("5 views", text(cell(a, ids(a).indexOf(viewed)), R.id.texttop));

		view(a, 2);
		assertEquals("Nearby Images", a.myQueryTitle.getText().toString());
		assertTrue(ids(a).contains(near));
		assertFalse(ids(a).contains(far) || ids(a).contains(top));
		assertEquals("0.00 mi", text(cell(a, ids(a).indexOf(near)), R.id.texttop));

		view(a, 3);
		assertEquals("My Uploads", a.myQueryTitle.getText().toString());
		assertEquals(List.of(mine), ids(a));

		view(a, 4);
		assertEquals("My Favorites", a.myQueryTitle.getText().toString());
		assertEquals(List.of(viewed), ids(a));
		assertEquals(t + "viewed", text(cell(a, 0), R.id.textbottom));
	}

	@Test
	public void pagingStopsAtAShortPage() throws Exception {
		Harness.start();
		String me = Harness.signIn(Harness.account()), t = tag();
		for (int i = 0; i < 45; i++) Harness.upload(me, t + i, 0xff808080, 0, 0);
		ViewPicGridActivity a = grid();
		// My Uploads pages the same way as the recent grid: 40 cells first, then 5 more once cell
		// 39 is selected.
		view(a, 3);
		assertEquals(40, a.mygrid.getCount());
		cell(a, 39);
		Harness.settle(() -> a.mygrid.getCount() == 45);
		idle(a);
		// 45 is no whole page: the last cell asks no more (a request would bring the oldest again)
		Harness.upload(me, t + 45, 0xff808080, 0, 0);
		// The grid is scrolled to the top and then to the last cell, so the last cell is reached
		// again after the new upload.
		cell(a, 0);
		cell(a, 44);
		// 1.5 s of real time is long enough for a page request to have come back if one had been
		// sent.
		pause(1500);
		assertEquals(45, a.mygrid.getCount());
	}

	@Test
	public void gridGuardsBusyEmptyListsAndNoNetwork() throws Exception {
		Harness.start();
		Harness.upload(Harness.account().getString("auth_key"), tag(), 0xff404040, 0, 0);
		Harness.signIn(Harness.account());
		ViewPicGridActivity a = (ViewPicGridActivity) Harness.launch(new Intent(app(), ViewPicGridActivity.class));
		// busy while the first load runs: the More button opens nothing
		a.btnMoreOptions.performClick();
		assertNull(shadowOf((Application) app()).getLatestPopupWindow());
		idle(a);

		// With no favourite or blocked users, items 5 and 6 show a toast instead of a dialog.
		more(a, 5);
		Harness.settle(() -> "You have no Favorite Users".equals(ShadowToast.getTextOfLatestToast()));
		more(a, 6);
		Harness.settle(() -> "You have no Blocked Users".equals(ShadowToast.getTextOfLatestToast()));
		says("There are no new comments", () -> a.newCommentTouch.performClick());

		Harness.offline();
		String none = "No network connection. Please try again later.";
		says(none, () -> a.myRefreshGrid.performClick());
		says(none, () -> a.newCommentTouch.performClick());
		Dialog before = ShadowDialog.getLatestDialog();
		// Offline, a long press shows the toast and no Options menu, so the latest dialog is still
		// the earlier one.
		says(none, () -> cell(a, 0).performLongClick());
		assertSame(before, ShadowDialog.getLatestDialog());
		// Picking Top Rated offline keeps the Recent title, so the view is not switched.
		says(none, () -> more(a, 0));
		assertEquals("Recent Images", a.myQueryTitle.getText().toString());
	}

	@Test
	public void userPageShowsThatUsersImagesAndTotals() throws Exception {
		Harness.start();
		String b = Harness.account().getString("auth_key"), t = tag();
		Harness.upload(b, t + 1, 0xffff0000, 0, 0);
		JSONObject r = row(b, Harness.upload(b, t + 2, 0xff00ff00, 0, 0));
		String me = Harness.signIn(Harness.account());
		Harness.post(me, null, "action", "post_rating", "image_id", r.getString("image_id"), "rating", "4");
		for (int i = 0; i < 2; i++) UtilityCode.GetImageAuth(r.getString("img_url"), me, me, app());
		// The user's page gets its user from the extras: user_key, alias and profileimageurl.
		Activity u = Harness.launch(new Intent(app(), ViewPicGridUserActivity.class).putExtra("user_key", r.getString("user_key"))
				.putExtra("alias", r.getString("alias")).putExtra("profileimageurl", r.getString("profimgloc")));
		View screen = u.getWindow().getDecorView();
		// The totals come in by a background load. Two images, two fetches of one of them, and
		// me's single rating of 4 give 2, 2 and "4.0".
		Harness.settle(() -> text(screen, R.id.imagetotalcount).equals("2"));
		assertEquals(r.getString("alias"), text(screen, R.id.UserTitle));
		assertEquals("2", text(screen, R.id.imagetotalviews));
		assertEquals("4.0", text(screen, R.id.imagetotalstars));
		GridView g = (GridView) u.findViewById(R.id.myGridUser);
		Harness.step();
		assertEquals(2, g.getCount());
		// The user's images are listed newest first, so t+2 comes before t+1.
		assertEquals(t + 2, text(g.getChildAt(0), R.id.textbottom));
		assertEquals(t + 1, text(g.getChildAt(1), R.id.textbottom));

		// a user's page goes on past 40, over rows with no distance
		for (int i = 3; i <= 41; i++) Harness.upload(b, t + i, 0xff0000ff, 0, 0);
		// Launching again with the same intent reloads the page. 41 images make a full first page
		// of 40, and selecting cell 39 loads the 41st.
		GridView p = (GridView) Harness.launch(new Intent(u.getIntent())).findViewById(R.id.myGridUser);
		Harness.settle(() -> p.getCount() == 40);
		p.setSelection(39);
		Harness.settle(() -> p.getCount() == 41);
	}
}
