/*
 * Robolectric tests of what the main grid opens: the favourite and blocked users dialogs (More
 * items 5 and 6), the long-press Options menu and the new comments list. The helpers build on
 * GridTest's helpers. users() waits for a newly shown dialog that has rows. remove() makes a long
 * press from raw touch events and confirms the question. menu() picks an Options entry by its
 * titleCondensed. keys() and row() read the server through Harness.post. Each test makes the other
 * users' data first, then signs in and opens the grid. The app sends its changes in the
 * background, so server checks go through until.
 */
package jalrabex.ulooki;

import static jalrabex.ulooki.GridTest.cell;
import static jalrabex.ulooki.GridTest.grid;
import static jalrabex.ulooki.GridTest.idle;
import static jalrabex.ulooki.GridTest.ids;
import static jalrabex.ulooki.GridTest.more;
import static jalrabex.ulooki.GridTest.rows;
import static jalrabex.ulooki.GridTest.tag;
import static jalrabex.ulooki.GridTest.text;
import static jalrabex.ulooki.GridTest.until;
import static jalrabex.ulooki.GridTest.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import java.time.Duration;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** What the grid opens: the favourite and blocked users lists, the long-press menu, the new comments list. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GridMenuTest {

	/** The users list dialog that More item pos opens. */
	static Dialog users(ViewPicGridActivity a, int pos) {
		// The dialog seen before the tap is kept so the wait can tell a newly shown dialog from
		// one ShadowDialog still holds.
		Dialog before = ShadowDialog.getLatestDialog();
		more(a, pos);
		// The wait needs both a new dialog and at least one laid-out row in its list, because the
		// rows arrive after the dialog shows.
		Harness.settle(() -> ShadowDialog.getLatestDialog() != before && list(ShadowDialog.getLatestDialog()).getChildCount() > 0);
		Harness.fits(ShadowDialog.getLatestDialog());
		return ShadowDialog.getLatestDialog();
	}

	static ListView list(Dialog d) {
		// The favourite and blocked users dialogs both use this list id, so one helper serves
		// both.
		return (ListView) d.findViewById(R.id.FavUsersList);
	}

	/** Presses, holds and lifts on the list's row, then says Yes (the negative button) to the question. */
	static String remove(ListView list, int pos) {
		View row = list.getChildAt(pos);
		// Left and top are relative to the list, so x and y are the row's centre in the list's own
		// coordinates, which is where touch events sent to the list are read.
		float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		// Holding for one second of looper time runs past the long-press timeout, so the list's
		// long-press handler fires before the lift.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// The up event keeps the down time of the press, so both events form one gesture at the
		// same point.
		list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		Harness.step();
		assertTrue(list.isShown()); // the lift is no tap: the list stays and opens no user
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Harness.step();
		// The question's title is returned so the caller can check which list asked it.
		return shadowOf(ask).getTitle().toString();
	}

	/** The user whose alias is shown in the list's row. */
	static String alias(ListView list, int pos) {
		return text(list.getChildAt(pos), R.id.UserAliasfav);
	}

	/** The account's users in a list action's reply, by their key under field. */
	static String keys(String key, String action, String field) throws Exception {
		// rows() adds offset 0 and count 40, so only the first 40 users of the reply are read.
		JSONArray r = rows(key, "action", action);
		StringBuilder s = new StringBuilder();
		// Each key is followed by a space: two users give "k1 k2 ", and an empty reply gives "",
		// which the blocked test checks with isEmpty.
		for (int i = 0; i < r.length(); i++) s.append(r.getJSONObject(i).getString(field)).append(' ');
		return s.toString();
	}

	/** Long-presses the image's cell and picks the menu item by its titleCondensed. */
	static void menu(ViewPicGridActivity a, int image, String item) {
		Dialog before = ShadowDialog.getLatestDialog();
		// The image id is turned into its position in the grid's id list; the cell at that
		// position is long-pressed.
		cell(a, ids(a).indexOf(image)).performLongClick();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		// The menu must be a dialog shown by this long press, not one left from earlier.
		assertTrue(menu != before);
		assertEquals("Options", shadowOf(menu).getTitle().toString());
		ListView items = menu.getListView();
		for (int i = 0; i < items.getCount(); i++) {
			// The menu's adapter holds MenuItem objects, and entries are matched on titleCondensed
			// rather than on the title shown on screen.
			if (((MenuItem) items.getAdapter().getItem(i)).getTitleCondensed().equals(item)) {
				items.performItemClick(items.getAdapter().getView(i, null, items), i, i);
				return;
			}
		}
		// Reached only when no entry matched, so a renamed or missing menu item fails the test
		// here.
		fail("no " + item + " in the menu");
	}

	static String other() throws Exception {
		// Called once per user: the favourites test relies on two calls giving two different
		// users, b and c.
		return Harness.account().getString("auth_key");
	}

	/** The row of a new image of that account, as its own uploads list gives it. */
	static JSONObject row(String key, int color) throws Exception {
		// Uploads a new image at coordinates 0,0 with the given colour, then finds it in the
		// uploader's own recent list. The result is null if the image is not among the first 40
		// rows.
		return GridTest.row(key, Harness.upload(key, tag(), color, 0, 0));
	}

	@Test
	public void favouriteUsersListOpensAUserAndRemovesOne() throws Exception {
		Harness.start();
		// Both users upload before me signs in, so me's favourites point at two other accounts.
		JSONObject b = row(other(), 0xffff0000), c = row(other(), 0xff00ff00);
		String me = Harness.signIn(Harness.account());
		Harness.post(me, null, "action", "post_favorite_user", "user_key_fav", b.getString("user_key"));
		Harness.post(me, null, "action", "post_favorite_user", "user_key_fav", c.getString("user_key"));
		ViewPicGridActivity a = grid();

		// More item 5 opens the favourite users; they are listed in the order they were
		// favourited, b then c.
		Dialog d = users(a, 5);
		assertEquals("Favorite Users", text(d.getWindow().getDecorView(), R.id.FavTitle));
		assertEquals(b.getString("alias"), alias(list(d), 0));
		assertEquals(c.getString("alias"), alias(list(d), 1));
		// Tapping a row closes the dialog and opens that user's grid page under their alias.
		list(d).performItemClick(list(d).getChildAt(0), 0, 0);
		assertFalse(d.isShowing());
		Activity user = Harness.next();
		assertTrue(user instanceof ViewPicGridUserActivity);
		assertEquals(b.getString("alias"), text(user.getWindow().getDecorView(), R.id.UserTitle));

		// The first dialog closed when the row was tapped, so a new one is opened for the removal.
		d = users(a, 5);
		assertEquals("Remove from Favorite Users", remove(list(d), 1));
		assertEquals(1, list(d).getCount());
		assertEquals(b.getString("alias"), alias(list(d), 0));
		// The app sends the removal in the background; the wait ends once the server lists only
		// b's key.
		until(() -> keys(me, "get_favorite_users", "user_key_fav").equals(b.getString("user_key") + " "));
	}

	@Test
	public void blockedUsersListOpensAndUnblocks() throws Exception {
		Harness.start();
		JSONObject b = row(other(), 0xffff0000);
		int bimg = b.getInt("image_id");
		String me = Harness.signIn(Harness.account());
		// b is blocked before the grid opens, so the first load already leaves out b's image.
		Harness.post(me, null, "action", "post_blocked_user", "user_key_block", b.getString("user_key"));
		ViewPicGridActivity a = grid();
		assertFalse(ids(a).contains(bimg));

		Dialog d = users(a, 6);
		assertEquals("Blocked Users", text(d.getWindow().getDecorView(), R.id.FavTitle));
		assertEquals(b.getString("alias"), alias(list(d), 0));
		assertEquals("Remove from Blocked Users", remove(list(d), 0));
		assertEquals(0, list(d).getCount());
		// Once the server's blocked list is empty, a refresh loads b's image again.
		until(() -> keys(me, "get_blocked_users", "user_key_block").isEmpty());
		a.myRefreshGrid.performClick();
		idle(a);
		assertTrue(ids(a).contains(bimg));
	}

	@Test
	public void longPressMenuFavouritesBlocksAndRemoves() throws Exception {
		Harness.start();
		JSONObject b = row(other(), 0xffff0000);
		int bimg = b.getInt("image_id");
		String me = Harness.signIn(Harness.account());
		// me uploads exactly one image, so My Uploads below shows only mine.
		int mine = Harness.upload(me, tag(), 0xff00ff00, 0, 0);
		ViewPicGridActivity a = grid();

		menu(a, bimg, "AddFavUsers");
		until(() -> keys(me, "get_favorite_users", "user_key_fav").equals(b.getString("user_key") + " "));
		menu(a, bimg, "AddFavImages");
		until(() -> keys(me, "get_my_images_favorite", "image_id").equals(bimg + " "));
		// blocking reloads the grid without the user's images
		menu(a, bimg, "AddBlockedUsers");
		// The reload is over once mine is back and b's image is gone. idle and the check after it
		// make sure a later load does not bring b's image back.
		Harness.settle(() -> ids(a).contains(mine) && !ids(a).contains(bimg));
		idle(a);
		assertFalse(ids(a).contains(bimg));

		// More item 3 is My Uploads and item 4 is My Favorites; each removal below must empty both
		// the grid and the server's list.
		view(a, 3);
		assertEquals(List.of(mine), ids(a));
		menu(a, mine, "RemoveMyImage");
		Harness.settle(() -> a.mygrid.getCount() == 0);
		assertEquals(0, rows(me, "action", "get_my_images_recent").length());

		view(a, 4);
		assertEquals(List.of(bimg), ids(a));
		menu(a, bimg, "RemoveFromFavoriteImages");
		Harness.settle(() -> a.mygrid.getCount() == 0);
		assertEquals(0, rows(me, "action", "get_my_images_favorite").length());
	}

	@Test
	public void newCommentsListOpensFromTheGridAndReturnsItsCount() throws Exception {
		Harness.start();
		String b = other(), t = tag();
		String me = Harness.signIn(Harness.account());
		int mine = Harness.upload(me, t, 0xff0000ff, 0, 0);
		// b comments on me's image before the grid opens, so the new comments count starts at 1.
		Harness.post(b, null, "action", "post_comment", "image_id", "" + mine, "comment", "nice");
		ViewPicGridActivity a = grid();
		assertEquals("1", a.newCommentTouch.getText().toString());

		a.newCommentTouch.performClick();
		// The list is started for a result. Harness.launch runs it from the same intent, and its
		// result is handed back to the grid by hand below.
		ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
		Activity comments = Harness.launch(started.intent);
		ListView rows = (ListView) comments.findViewById(R.id.ImageList);
		// One step lets the list lay out its first child.
		Harness.step();
		assertEquals(t, text(rows.getChildAt(0), R.id.ImageTitle));
		assertEquals("1", text(rows.getChildAt(0), R.id.ImageCommentCount));
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		// Tapping a row starts the comment screen; only the started class is checked, and that
		// screen is not run.
		assertEquals(ViewSinglePicCommentActivity.class.getName(), shadowOf(comments).getNextStartedActivity().getComponent().getClassName());
		assertEquals(View.VISIBLE, comments.findViewById(R.id.NoNewCommentLabel).getVisibility());

		// Back finishes the list and leaves its result code and intent on the shadow.
		comments.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(comments.isFinishing());
		// Once the grid gets the result for its request, its new comments count reads 0.
		shadowOf(a).receiveResult(started.intent, shadowOf(comments).getResultCode(), shadowOf(comments).getResultIntent());
		assertEquals("0", a.newCommentTouch.getText().toString());
	}
}
