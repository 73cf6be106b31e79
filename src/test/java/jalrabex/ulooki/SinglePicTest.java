package jalrabex.ulooki;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RatingBar;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import jalrabex.pulltorefresh.library.PullToRefreshGridView;
import jalrabex.ulooki.dialog.SaveToSDDialog;
import jalrabex.ulooki.utility.LazyAdapterGrid;

/** The single image screen, opened by tapping its cell in the grid. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SinglePicTest {

	/**
	 * Each colour fills a whole uploaded photo, so any pixel of a loaded picture should equal it.
	 */
	static final int BLUE = 0xFF3366CC, ORANGE = 0xFFCC6633, GREEN = 0xFF33AA55;

	static ShadowApplication app() {
		return shadowOf((Application) RuntimeEnvironment.getApplication());
	}

	/** The grid: Recent, or My Uploads through its More menu. */
	static Activity grid(boolean myUploads) throws Exception {
		// `loading` returns its argument, so the launched grid is waited on and returned in one
		// expression.
		Activity grid = loading(Harness.launch(new Intent(RuntimeEnvironment.getApplication(), ViewPicGridActivity.class)));
		if (myUploads) {
			// The More button is clicked again on each turn until a popup window exists, because
			// the click may not open it while the grid is still busy.
			Harness.settle(() -> grid.findViewById(R.id.btnMoreOptions).performClick() && app().getLatestPopupWindow() != null);
			((ViewGroup) app().getLatestPopupWindow().getContentView().findViewById(R.id.tracks)).getChildAt(3).performClick();
			// Choosing an entry starts a new load, which is waited out in the same way as the
			// first.
			loading(grid);
		}
		return grid;
	}

	/** Waits out the grid's load with the clock standing, so that only what is due runs meanwhile. */
	static Activity loading(Activity grid) throws Exception {
		// At most 1000 turns of 20 ms, about 20 s of real time. `idle` runs only tasks already
		// due, so timed work such as the grid's tap delay does not move forward.
		for (int i = 0; i < 1000 && grid.findViewById(R.id.waitprogress).getVisibility() == View.VISIBLE; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return grid;
	}

	/** The grid's cell with that title tapped: the single image, loaded. */
	static ViewSinglePicActivity tap(Activity grid, String title) {
		GridView cells = ((PullToRefreshGridView) grid.findViewById(R.id.myGrid)).getAdapterView();
		// taps are ignored while the grid loads
		Harness.settle(() -> {
			// The title's position is looked up on every try because reloads can reorder the
			// adapter. No click is made while the title is absent (index -1).
			int i = ((LazyAdapterGrid) cells.getAdapter()).ImgTitles.indexOf(title);
			if (i >= 0) cells.performItemClick(null, i, i);
			// `peek` leaves the intent queued so that `Harness.next` can launch it.
			return app().peekNextStartedActivity() != null;
		});
		return loaded((ViewSinglePicActivity) Harness.next());
	}

	static ViewSinglePicActivity open(String title, boolean myUploads) throws Exception {
		return tap(grid(myUploads), title);
	}

	static <T extends Activity> T loaded(T a) {
		Harness.settle(() -> a.findViewById(R.id.waitprogress).getVisibility() != View.VISIBLE);
		return a;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static float rating(Activity a) {
		return ((RatingBar) a.findViewById(R.id.ratingbar)).getRating();
	}

	static Bitmap picture(Activity a) {
		return ((BitmapDrawable) ((ImageView) a.findViewById(R.id.ImageView02)).getDrawable()).getBitmap();
	}

	/** A horizontal fling of dx (and dy of drift) over the picture, then the picture it leads to. */
	static void fling(Activity a, float dx, float dy) {
		View v = a.findViewById(R.id.ImageView02);
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 300, 0));
		// Down at (300, 300), a move halfway at 20 ms, and the up at the full dx and dy at 40 ms.
		// With dx = -200 and dy = 0 the finger ends at (100, 300).
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 300 + dx / 2, 300 + dy / 2, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 300 + dx, 300 + dy, 0));
		loaded(a);
	}

	/** A new account with a photo of each title (blue, orange, green): their ids, its AUTHKEY, its alias. */
	static String[] owner(String... titles) throws Exception {
		JSONObject owner = Harness.account();
		String key = owner.getString("auth_key");
		// Two slots beyond the ids hold the key and the alias. With two titles: o[0] and o[1] are
		// the ids, o[2] is the AUTHKEY and o[3] is the alias.
		String[] ids = new String[titles.length + 2];
		// Only three colours, so at most three titles can be given.
		int[] colours = { BLUE, ORANGE, GREEN };
		for (int i = 0; i < titles.length; i++) ids[i] = String.valueOf(Harness.upload(key, titles[i], colours[i], 0, 0));
		ids[titles.length] = key;
		ids[titles.length + 1] = owner.getString("alias");
		return ids;
	}

	/** The options menu, as the platform has the activity fill it for its action bar. */
	static Menu menu(Activity a) {
		// A `PopupMenu` serves only as a source of an empty `Menu` for the activity to fill. It is
		// never shown.
		Menu m = new PopupMenu(a, a.findViewById(R.id.ImageView02)).getMenu();
		a.onCreateOptionsMenu(m);
		return m;
	}

	static Dialog dialog(Activity a, int button) {
		a.findViewById(button).performClick();
		// The dialog the button opened is taken as the latest dialog shown.
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void opensAndFlingsThroughTheSetWithWrap() throws Exception {
		Harness.start();
		String[] o = owner("t12 first", "t12 second");
		// The owner rates and comments only on the second photo, so the first keeps a rating of 0
		// and no comments.
		Harness.post(o[2], null, "action", "post_rating", "image_id", o[1], "rating", "4");
		Harness.post(o[2], null, "action", "post_comment", "image_id", o[1], "comment", "hi");
		// The viewer is a different account from the owner.
		Harness.signIn(Harness.account());
		ViewSinglePicActivity a = open("t12 second", false);
		assertEquals(ORANGE, picture(a).getPixel(50, 50));
		assertEquals("t12 second", text(a, R.id.ImageTitle));
		// The user line shows the owner's alias.
		assertEquals(o[3], text(a, R.id.UserTitle));
		assertEquals(4f, rating(a), 0);
		assertEquals("1", text(a, R.id.CommentTouch));

		// The set is the JSON the grid passed in the JasonSet extra. Its last entry's title is
		// what a wrap to the end must show.
		JSONArray set = new JSONObject(a.getIntent().getStringExtra("JasonSet")).getJSONArray("result");
		fling(a, 200, 0); // right from the newest wraps to the last
		assertEquals(set.getJSONObject(set.length() - 1).getString("where_are_you_text"), text(a, R.id.ImageTitle));
		fling(a, -200, 0); // left from the last wraps to the first
		assertEquals("t12 second", text(a, R.id.ImageTitle));
		fling(a, -200, 0);
		// Left from the second photo reaches the first, with its own colour, rating and comment
		// count loaded, not the second's.
		assertEquals("t12 first", text(a, R.id.ImageTitle));
		assertEquals(BLUE, picture(a).getPixel(50, 50));
		assertEquals(0f, rating(a), 0);
		assertEquals("0", text(a, R.id.CommentTouch));
	}

	@Test
	public void ratesAndShowsTheAverage() throws Exception {
		Harness.start();
		String[] o = owner("t13");
		// With the owner's 2 and the viewer's 5, the average becomes (2 + 5) / 2 = 3.5.
		Harness.post(o[1], null, "action", "post_rating", "image_id", o[0], "rating", "2");
		Harness.signIn(Harness.account());
		ViewSinglePicActivity a = open("t13", false);
		assertEquals(2f, rating(a), 0);
		Dialog d = dialog(a, R.id.btnAddRating);
		((RatingBar) d.findViewById(R.id.ratingbarlarge)).setRating(5);
		d.findViewById(R.id.PostRatingButton).performClick();
		// A post with a chosen rating closes the dialog at once, while the new average arrives
		// later.
		assertFalse(d.isShowing());
		Harness.settle(() -> rating(a) == 3.5f);
	}

	@Test
	public void favouritesTheImage() throws Exception {
		Harness.start();
		String[] o = owner("t14");
		String me = Harness.signIn(Harness.account());
		ViewSinglePicActivity a = open("t14", false);
		a.findViewById(R.id.btnPostFavorite).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Do you really want to add to favorites?", shadowOf(ask).getMessage());
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // "yes"
		Harness.settle(() -> "Posted to Your Favorite's List".equals(ShadowToast.getTextOfLatestToast()));
		// The viewer's favourites are read from the backend, not from the screen, and the first
		// must be the photo just added.
		JSONArray favs = Harness.post(me, null, "action", "get_my_images_favorite", "offset", "0", "count", "40").getJSONArray("result");
		assertEquals(o[0], favs.getJSONObject(0).getString("image_id"));
	}

	@Test
	public void sharesTheWatermarkedImage() throws Exception {
		Harness.start();
		owner("t15");
		Harness.signIn(Harness.account());
		ViewSinglePicActivity a = open("t15", false);
		a.findViewById(R.id.btnShareImage).performClick();
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// The shared stream is a file whose decoded bitmap is compared with the one on screen.
		Bitmap shared = BitmapFactory.decodeFile(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		Bitmap plain = picture(a);
		assertEquals(plain.getWidth(), shared.getWidth());
		// `near` allows a small difference per channel, so pixels changed by encoding still match
		// blue at (10, 10).
		assertTrue(near(BLUE, shared.getPixel(10, 10)));
		assertFalse(near(BLUE, shared.getPixel(68, 92))); // under the watermark, bottom right
	}

	static boolean near(int c1, int c2) {
		// Checks the blue, green and red bytes (shifts 0, 8 and 16) and ignores alpha. For
		// example, 0xFF3366CC against 0xFF3A60C0 differs by 7, 6 and 12, so they are near, since
		// only a difference over 12 fails.
		for (int s = 0; s < 24; s += 8) if (Math.abs((c1 >> s & 255) - (c2 >> s & 255)) > 12) return false;
		return true;
	}

	@Test
	public void reportsAbuseAndShowsTheServersMessage() throws Exception {
		Harness.start();
		owner("t16");
		Harness.signIn(Harness.account());
		ViewSinglePicActivity a = open("t16", false);
		shadowOf(a).clickMenuItem(R.id.abuse);
		Dialog d = ShadowDialog.getLatestDialog();
		// The abuse dialog must fit each text and empty-field hint on one line.
		Harness.fits(d);
		((EditText) d.findViewById(R.id.MyAbuseText)).setText("spam");
		d.findViewById(R.id.PostAbuseButton).performClick();
		Harness.settle(() -> "Thank you, the image was reported".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void savesMyUploadToSd() throws Exception {
		Harness.start();
		String me = Harness.signIn(Harness.account());
		Harness.upload(me, "t17", GREEN, 0, 0);
		// Save to SD is offered only from My Uploads, so the image is opened there.
		ViewSinglePicActivity a = open("t17", true);
		shadowOf(a).clickMenuItem(R.id.savetosd);
		Dialog d = ShadowDialog.getLatestDialog();
		Harness.fits(d);
		((EditText) d.findViewById(R.id.MySaveToSDText)).setText("t17export");
		d.findViewById(R.id.MySaveToSDButton).performClick();
		File f = new File(Environment.getExternalStorageDirectory(), "ulooki/export/t17export.png");
		// The second byte of a PNG signature is 'P', so the export is a PNG file.
		assertEquals('P', Files.readAllBytes(f.toPath())[1]);
		assertEquals(GREEN, BitmapFactory.decodeFile(f.getPath()).getPixel(50, 50));
		assertEquals("Images Saved to SD Folder/ulooki/export/t17export.png", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void dialogsIgnoreEmptyInput() throws Exception {
		Harness.start();
		owner("t-empty");
		Harness.signIn(Harness.account());
		ViewSinglePicActivity a = open("t-empty", false);
		Dialog rate = dialog(a, R.id.btnAddRating);
		// With no star set, the dialog stays open and nothing is posted.
		rate.findViewById(R.id.PostRatingButton).performClick(); // no star chosen
		assertTrue(rate.isShowing());
		shadowOf(a).clickMenuItem(R.id.abuse);
		Dialog abuse = ShadowDialog.getLatestDialog();
		abuse.findViewById(R.id.PostAbuseButton).performClick();
		assertTrue(abuse.isShowing());
		// Neither empty dialog queued a service.
		assertNull(app().peekNextStartedService());
	}

	@Test
	public void savesToSdOnlyFromMyUploadsAndUnderAGoodName() throws Exception {
		Harness.start();
		String me = Harness.signIn(Harness.account());
		Harness.upload(me, "t-name", BLUE, 0, 0);
		ViewSinglePicActivity recent = open("t-name", false);
		// From Recent the menu has no Save to SD item, and a long press must not open its dialog
		// either.
		assertNull(menu(recent).findItem(R.id.savetosd));
		recent.findViewById(R.id.ImageView02).performLongClick();
		assertFalse(ShadowDialog.getLatestDialog() instanceof SaveToSDDialog);

		ViewSinglePicActivity mine = open("t-name", true);
		assertTrue(menu(mine).findItem(R.id.savetosd).isVisible());
		mine.findViewById(R.id.ImageView02).performLongClick();
		Dialog d = ShadowDialog.getLatestDialog();
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		d.findViewById(R.id.MySaveToSDButton).performClick(); // empty: nothing
		// An empty name opens no alert, so the latest alert is still the same object.
		assertTrue(before == ShadowAlertDialog.getLatestAlertDialog());
		// Four and sixteen characters fall outside the 5 to 15 range, and the underscore is not a
		// letter or digit.
		String[][] names = { { "abcd", "Filename must be between 5 and 15 characters.  Please Try Again." },
				{ "abcdefghijklmnop", "Filename must be between 5 and 15 characters.  Please Try Again." },
				{ "bad_name", "Filename can only contain letters and numbers. Please Try Again." } };
		for (String[] n : names) {
			((EditText) d.findViewById(R.id.MySaveToSDText)).setText(n[0]);
			d.findViewById(R.id.MySaveToSDButton).performClick();
			assertEquals(n[1], shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		}
		assertTrue(d.isShowing());
		// No rejected name may create the export folder.
		assertFalse(new File(Environment.getExternalStorageDirectory(), "ulooki/export").exists());
	}

	@Test
	public void shortOrOffPathFlingsStayAndALateRatingKeepsToItsImage() throws Exception {
		Harness.start();
		String[] o = owner("t-late first", "t-late second");
		Harness.post(o[2], null, "action", "post_rating", "image_id", o[0], "rating", "1");
		Harness.signIn(Harness.account());
		ViewSinglePicActivity a = open("t-late second", false);
		// Both flings are refused, one as too short and one for drifting 300 px from the line, so
		// the title must not change.
		fling(a, -100, 0); // under 120 px
		fling(a, -200, 300); // 300 px off the line
		assertEquals("t-late second", text(a, R.id.ImageTitle));
		Dialog d = dialog(a, R.id.btnAddRating);
		((RatingBar) d.findViewById(R.id.ratingbarlarge)).setRating(5);
		d.findViewById(R.id.PostRatingButton).performClick();
		// The rating is posted for the second photo, and the screen moves on to the first before
		// the reply.
		fling(a, -200, 0); // on to the next picture before the average comes back
		// The UPDATE_RATING broadcast marks the reply's arrival.
		Harness.settle(() -> app().getBroadcastIntents().stream().anyMatch(i -> "jalrabex.ulooki.UPDATE_RATING".equals(i.getAction())));
		assertEquals("t-late first", text(a, R.id.ImageTitle));
		// The first photo keeps the owner's 1 after the late reply.
		assertEquals(1f, rating(a), 0);
		fling(a, 200, 0);
		// The second photo's only rating is the viewer's 5, so its average is 5.
		assertEquals(5f, rating(a), 0);
	}

	@Test
	public void picturesThatFailToLoadShowTheErrorPicture() throws Exception {
		Harness.start();
		String[] o = owner("t-gone");
		File junk = new File(RuntimeEnvironment.getApplication().getCacheDir(), "junk.png");
		Files.write(junk.toPath(), "not a picture".getBytes());
		List<NameValuePair> files = Arrays.asList(new BasicNameValuePair("image", junk.getPath()), new BasicNameValuePair("image_thumb", junk.getPath()));
		// The junk file is posted as both the image and the thumbnail, so the backend stores bytes
		// that do not decode.
		Harness.post(o[1], files, "action", "post_image", "title", "t-junk", "lat", "0", "lon", "0", "zip", "00000");
		Harness.signIn(Harness.account());
		Activity grid = grid(false);
		// Besides the error picture, the title from the set still shows.
		ViewSinglePicActivity a = tap(grid, "t-junk"); // fetched but no picture: tried again, then given up
		assertEquals(R.drawable.imageerror, shadowOf(((ImageView) a.findViewById(R.id.ImageView02)).getDrawable()).getCreatedFromResId());
		assertEquals("t-junk", text(a, R.id.ImageTitle));
		// the network drops before it is tried again: back online, the screen still answers
		ViewSinglePicActivity b = (ViewSinglePicActivity) Harness.launch(a.getIntent());
		NetworkInfo network = Harness.offline();
		loaded(b);
		Harness.online(network);
		b.findViewById(R.id.btnPostComment).performClick();
		// Back online, the comment button must still open the comments screen.
		assertEquals(ViewSinglePicCommentActivity.class.getName(), app().getNextStartedActivity().getComponent().getClassName());
		Harness.post(o[1], null, "action", "remove_my_image", "image_id", o[0]); // its owner removes it meanwhile
		// The removed image is still in the grid's set, so its fetch fails and the error picture
		// is shown.
		a = tap(grid, "t-gone"); // not found
		assertEquals(R.drawable.imageerror, shadowOf(((ImageView) a.findViewById(R.id.ImageView02)).getDrawable()).getCreatedFromResId());
	}
}
