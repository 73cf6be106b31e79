package jalrabex.ulooki;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import jalrabex.pulltorefresh.library.PullToRefreshGridView;
import jalrabex.ulooki.utility.LazyAdapterGrid;
import jalrabex.ulooki.utility.UtilityCode;

/**
 * A new picture: taken, picked or shared in, edited on ImageSubmitFilterActivity, then uploaded
 * or discarded.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SubmitTest {

	/** The platform's media store, as far as the app and the camera use it: one image, the file at path. */
	public static class Media extends ContentProvider {
		static final Uri IMAGE = Uri.parse("content://media/external/images/media/7");
		static String path;
		@Override public boolean onCreate() { return true; }
		/** MediaStore.scanFile, by which the platform hands the camera a content Uri for the app's file Uri. */
		@Override public Bundle call(String method, String arg, Bundle extras) {
			if (!method.equals("scan_file")) return null;
			path = arg;
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, IMAGE);
			return out;
		}
		@Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			cursor.addRow(new Object[] { path });
			return cursor;
		}
		@Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			if (!uri.equals(IMAGE)) throw new FileNotFoundException(uri.toString());
			return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.parseMode(mode));
		}
		@Override public String getType(Uri uri) { return "image/jpeg"; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	/** The AUTHKEY of the account the app is signed in as. */
	static String key;

	@Test
	public void takePhotoOpensFilterScreen() throws Exception {
		Activity grid = grid();
		// A phone held upright: the camera stores the landscape sensor image tagged orientation 6.
		Activity edit = photo(grid, picture(320, 240), true);
		assertTrue(edit instanceof ImageSubmitFilterActivity);
		Bitmap shown = preview(edit);
		assertEquals(240, shown.getWidth());
		assertEquals(320, shown.getHeight());
		assertEquals(Arrays.asList("_display.png", "_large.png", "_small.png"), files());
	}

	@Test
	public void pickFromGalleryOpensFilterScreen() throws Exception {
		Activity grid = grid();
		grid.findViewById(R.id.btnGalleryPicture).performClick();
		Intent pick = shadowOf(grid).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		assertEquals("image/*", pick.getType());
		shadowOf(grid).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(image(picture(320, 240))));
		Activity edit = Harness.next();
		assertTrue(edit instanceof ImageSubmitFilterActivity);
		assertEquals(320, preview(edit).getWidth());
		assertTrue(new File(Media.path).exists());
	}

	@Test
	public void pickResultsWithoutAnImageOpenNothing() throws Exception {
		Activity grid = grid();
		grid.findViewById(R.id.btnPostPicture).performClick();
		shadowOf(grid).receiveResult(shadowOf(grid).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		assertNull(Harness.next());
		grid.findViewById(R.id.btnGalleryPicture).performClick();
		Intent pick = shadowOf(grid).getNextStartedActivity();
		shadowOf(grid).receiveResult(pick, Activity.RESULT_CANCELED, null);
		assertNull(ShadowToast.getTextOfLatestToast());
		shadowOf(grid).receiveResult(pick, Activity.RESULT_OK, new Intent());
		assertEquals("no image returned", ShadowToast.getTextOfLatestToast());
		// A picture from a cloud album: no file on the phone for the media store to name.
		Media.path = null;
		shadowOf(grid).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Media.IMAGE));
		assertEquals("only local files allowed", ShadowToast.getTextOfLatestToast());
		assertNull(Harness.next());
	}

	@Test
	public void shareImageIntoAppOpensFilterScreen() throws Exception {
		Activity edit = share(picture(800, 600));
		Bitmap shown = preview(edit);
		assertEquals(640, shown.getWidth());
		assertEquals(480, shown.getHeight());
		assertEquals(Arrays.asList(".png"), files());
		// a shared file that is no picture: the screen says so and closes, keeping no copy
		Files.write(new File(Media.path).toPath(), "not a picture".getBytes());
		Activity junk = Harness.launch(edit.getIntent());
		assertTrue(junk.isFinishing());
		assertEquals("Cannot open the shared picture", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList(".png"), files());
	}

	@Test
	public void rotateCropFilmOverlayAndFrameChangeThePicture() throws Exception {
		Activity edit = share(picture(320, 240));
		edit.findViewById(R.id.btnrotate).performClick();
		settle(edit);
		Bitmap rotated = preview(edit);
		assertEquals(240, rotated.getWidth());
		assertEquals(320, rotated.getHeight());

		// The crop activity writes the square it was asked for to "output".
		Intent crop = cropper(edit);
		Bitmap in = BitmapFactory.decodeFile(crop.getData().getPath());
		Bitmap square = Bitmap.createScaledBitmap(Bitmap.createBitmap(in, 0, 40, 240, 240), 480, 480, true);
		Uri output = crop.getParcelableExtra("output");
		save(square, output.getPath(), Bitmap.CompressFormat.PNG);
		shadowOf(edit).receiveResult(crop, Activity.RESULT_OK, new Intent(output.toString()).putExtras(new Bundle()));
		settle(edit);
		Bitmap cropped = preview(edit);
		assertEquals(480, cropped.getWidth());
		assertEquals(480, cropped.getHeight());

		Bitmap film = choose(edit, R.id.btnfilm, 1);
		assertFalse(film.sameAs(cropped));
		Bitmap overlay = choose(edit, R.id.btnoverlays, 1);
		assertFalse(overlay.sameAs(film));
		Bitmap frame = choose(edit, R.id.btnframes, 3);
		assertFalse(frame.sameAs(overlay));
	}

	@Test
	public void eachFilmLooksUnlikeTheOthers() throws Exception {
		Activity edit = share(picture(160, 120));
		Bitmap original = preview(edit);
		List<Bitmap> looks = new ArrayList<Bitmap>();
		for (int i = 0; i < 15; i++) looks.add(choose(edit, R.id.btnfilm, i));
		assertTrue(looks.get(0).sameAs(original));
		for (int i = 0; i < 15; i++)
			for (int j = i + 1; j < 15; j++) assertFalse("film " + i + " is film " + j, looks.get(i).sameAs(looks.get(j)));
		assertTrue(choose(edit, R.id.btnfilm, 0).sameAs(original));
	}

	@Test
	public void layersStackFilmOverlayFrameAndRotationClearsThem() throws Exception {
		Activity edit = share(picture(160, 120));
		Bitmap original = preview(edit);
		Bitmap film = choose(edit, R.id.btnfilm, 2);
		Bitmap overlay = choose(edit, R.id.btnoverlays, 2);
		// A frame goes over the overlay, and an overlay over the film, dropping the frame.
		choose(edit, R.id.btnframes, 2);
		assertTrue(choose(edit, R.id.btnframes, 0).sameAs(overlay));
		choose(edit, R.id.btnframes, 4);
		assertTrue(choose(edit, R.id.btnoverlays, 0).sameAs(film));
		// Turning the picture starts again from it without any layer.
		for (int turn = 0; turn < 4; turn++) {
			edit.findViewById(R.id.btnrotate).performClick();
			settle(edit);
		}
		assertTrue(preview(edit).sameAs(original));
		// A plain frame is as wide on the right and at the bottom as on the left and at the top.
		Bitmap framed = choose(edit, R.id.btnframes, 1);
		assertEquals(Color.BLACK, framed.getPixel(14, 14));
		assertEquals(Color.BLACK, framed.getPixel(framed.getWidth() - 15, framed.getHeight() - 15));
	}

	@Test
	public void cropWithoutACropResultKeepsThePicture() throws Exception {
		Activity edit = share(picture(320, 240));
		Bitmap before = preview(edit);
		edit.findViewById(R.id.btncrop).performClick();
		assertEquals("Cannot find image crop app", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(edit).getNextStartedActivity());
		Intent crop = cropper(edit);
		shadowOf(edit).receiveResult(crop, Activity.RESULT_CANCELED, null);
		settle(edit);
		assertTrue(preview(edit).sameAs(before));
		// with a second crop app, the user picks one
		install(edit, "com.example.crop", "com.example.crop.Crop");
		edit.findViewById(R.id.btncrop).performClick();
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(edit).getNextStartedActivity().getAction());
	}

	@Test
	public void uploadPutsImageOnServerAndInRecentGrid() throws Exception {
		Activity grid = grid();
		GridView cells = (GridView) ((PullToRefreshGridView) grid.findViewById(R.id.myGrid)).getAdapterView();
		LazyAdapterGrid adapter = (LazyAdapterGrid) cells.getAdapter();
		Activity edit = photo(grid, picture(320, 240), false);
		String title = "upload " + UUID.randomUUID();
		((EditText) edit.findViewById(R.id.ImageText)).setText(title);
		edit.findViewById(R.id.UploadButton).performClick();
		edit.findViewById(R.id.UploadButton).performClick();
		assertTrue(edit.isFinishing());
		Harness.settle(() -> adapter.ImgTitles.contains(title));
		JSONObject mine = Harness.post(key, null, "action", "get_my_images_recent", "lat", "0", "lon", "0", "offset", "0", "count", "40");
		assertEquals(1, mine.getInt("count"));
		assertEquals(title, mine.getJSONArray("result").getJSONObject(0).getString("where_are_you_text"));
	}

	@Test
	public void discardDeletesTheEditsFiles() throws Exception {
		Activity edit = photo(grid(), picture(320, 240), false);
		assertEquals(3, files().size());
		edit.findViewById(R.id.btnBack).performClick();
		assertTrue(edit.isFinishing());
		assertEquals(0, files().size());
		edit = share(picture(320, 240));
		assertEquals(1, files().size());
		edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(edit.isFinishing());
		assertEquals(0, files().size());
	}

	/** A phone with its media store, the app signed in as a new account. */
	static void phone() throws Exception {
		Harness.start();
		key = Harness.signIn(Harness.account());
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
	}

	/** The recent grid of a newly registered account. */
	static Activity grid() throws Exception {
		phone();
		return Harness.launch(new Intent(RuntimeEnvironment.getApplication(), ViewPicGridActivity.class));
	}

	/** The grid's camera button, the camera writing the shot where it is told, and the screen that opens. */
	static Activity photo(Activity grid, Bitmap shot, boolean upright) throws Exception {
		grid.findViewById(R.id.btnPostPicture).performClick();
		Intent camera = shadowOf(grid).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		File jpeg = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shot.jpg");
		save(shot, jpeg.getPath(), Bitmap.CompressFormat.JPEG);
		if (upright) {
			ExifInterface exif = new ExifInterface(jpeg.getPath());
			exif.setAttribute(ExifInterface.TAG_ORIENTATION, "6");
			exif.saveAttributes();
		}
		try (OutputStream out = grid.getContentResolver().openOutputStream((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
			out.write(Files.readAllBytes(jpeg.toPath()));
		}
		shadowOf(grid).receiveResult(camera, Activity.RESULT_OK, null);
		return Harness.next();
	}

	/** Another app sharing the picture through its content Uri, to the activity that takes images. */
	static Activity share(Bitmap picture) throws Exception {
		phone();
		Intent send = new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, image(picture));
		ActivityInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(send, 0).activityInfo;
		return Harness.launch(send.setClassName(target.packageName, target.name));
	}

	/** The picture as an image in the phone's media store; its content Uri. */
	static Uri image(Bitmap picture) throws Exception {
		Media.path = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picture.jpg").getPath();
		save(picture, Media.path, Bitmap.CompressFormat.JPEG);
		return Media.IMAGE;
	}

	/** Colours running across and down, so that every film shows. */
	static Bitmap picture(int w, int h) {
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		for (int x = 0; x < w; x++)
			for (int y = 0; y < h; y++) bitmap.setPixel(x, y, 0xff000000 | (x * 255 / w) << 16 | (y * 255 / h) << 8 | ((x + y) * 127 / (w + h) + 64));
		return bitmap;
	}

	static void save(Bitmap bitmap, String path, Bitmap.CompressFormat format) throws Exception {
		try (FileOutputStream out = new FileOutputStream(path)) {
			bitmap.compress(format, 95, out);
		}
	}

	/** The kinds of working file in the app's image folder, by what follows the UUID in their names. */
	static List<String> files() {
		List<String> kinds = new ArrayList<String>();
		for (String name : UtilityCode.getFilePath(RuntimeEnvironment.getApplication()).list()) kinds.add(name.substring(36));
		Collections.sort(kinds);
		return kinds;
	}

	/** The gallery's crop activity installed, the crop button pressed; the intent that starts it. */
	static Intent cropper(Activity edit) {
		install(edit, "com.android.gallery", "com.android.camera.CropImage");
		edit.findViewById(R.id.btncrop).performClick();
		Intent crop = shadowOf(edit).getNextStartedActivity();
		assertEquals("com.android.camera.CropImage", crop.getComponent().getClassName());
		return crop;
	}

	/** A crop activity of that package and class installed on the phone. */
	static void install(Activity edit, String packageName, String name) {
		ResolveInfo cropper = new ResolveInfo();
		cropper.activityInfo = new ActivityInfo();
		cropper.activityInfo.packageName = packageName;
		cropper.activityInfo.name = name;
		shadowOf(edit.getPackageManager()).addResolveInfoForIntent(new Intent("com.android.camera.action.CROP").setType("image/*"), cropper);
	}

	/** A copy of what the preview shows. */
	static Bitmap preview(Activity edit) {
		return ((BitmapDrawable) ((ImageView) edit.findViewById(R.id.ImagePreviewFilter)).getDrawable()).getBitmap().copy(Bitmap.Config.ARGB_8888, false);
	}

	/** Turns the app until the edit's spinner is gone. */
	static void settle(Activity edit) {
		Harness.settle(() -> edit.findViewById(R.id.waitprogress).getVisibility() != View.VISIBLE);
	}

	/** Opens a menu, clicks its item, waits for the picture, and lets the menu buttons' lock run out. */
	static Bitmap choose(Activity edit, int button, int item) {
		edit.findViewById(button).performClick();
		PopupWindow menu = shadowOf((Application) RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(menu.isShowing());
		((ViewGroup) menu.getContentView().findViewById(R.id.tracks)).getChildAt(item).performClick();
		settle(edit);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return preview(edit);
	}
}
