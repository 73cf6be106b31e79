/*
 * Walks one Settings session from the grid's menu to the grid getting the result. A network fix is
 * seeded and the grid is launched, so the default coarse accuracy is seen in the stored LAT.
 * SettingsActivity is opened for result, its head shot is loaded, and each option is changed. A
 * picked red photo is delivered, the cache is cleared, and Save is pressed. The result is handed
 * back to the grid by hand, then the grid's orientation, frame, labels and the uploaded head shot
 * are checked. A final GPS fix shows that LocationService reads the fine accuracy.
 */
package jalrabex.ulooki;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import jalrabex.ulooki.utility.UtilityCode;

/**
 * The grid's Settings menu opens SettingsActivity; what is chosen there and saved comes
 * back to the grid and to the services that read it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {

	@Test
	public void settingsSavedReachTheGridAndServices() throws Exception {
		Harness.start();
		Context app = RuntimeEnvironment.getApplication();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
		String authkey = Harness.signIn(Harness.account());
		Harness.upload(authkey, "settings", Color.GRAY, 0, 0);
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// Only the network provider has a last-known fix, so a LAT of 10.0 shows the coarse
		// provider was used.
		shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix(LocationManager.NETWORK_PROVIDER, 10, 20));

		ViewPicGridActivity grid = (ViewPicGridActivity) Harness.launch(new Intent(app, ViewPicGridActivity.class));
		Harness.settle(() -> grid.mygrid.getChildCount() > 0);
		// The preference holds `Double.toString` output, so a latitude of 10 reads back as "10.0".
		assertEquals("10.0", prefs.getString("LAT", null)); // coarse by default: the network's fix
		assertEquals(View.VISIBLE, label(grid));

		shadowOf(grid).clickMenuItem(R.id.settings);
		// The grid starts SettingsActivity for result. The request is kept so the same intent can
		// carry the result back later.
		IntentForResult opened = shadowOf(grid).getNextStartedActivityForResult();
		SettingsActivity settings = (SettingsActivity) Harness.launch(opened.intent);
		ImageView head = (ImageView) settings.findViewById(R.id.MyHeadShot);
		Harness.settle(() -> pixel(head) == 0xFF909090); // the backend's grey head shot, now cached
		File cache = new File(Environment.getExternalStorageDirectory(), "ulooki/cache");
		// Cached files are named by the md5 of their URL, so the head shot's file name comes from
		// PROF_IMAGE_URL.
		assertTrue(new File(cache, UtilityCode.md5(prefs.getString("PROF_IMAGE_URL", ""))).exists());

		settings.findViewById(R.id.radioLocFine).performClick();
		settings.findViewById(R.id.radioGreen).performClick();
		settings.findViewById(R.id.portraitcheck).performClick();
		settings.findViewById(R.id.gridlabelscheck).performClick();

		settings.findViewById(R.id.btnMyPicGallery).performClick();
		Intent picker = shadowOf(settings).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
		Bitmap red = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		// The picker's EXTRA_OUTPUT names the file the activity reads back, so the red bitmap is
		// written there before RESULT_OK is delivered.
		Uri out = picker.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		UtilityCode.saveimagepng(out.getPath(), red); // the crop picker writes its result there
		shadowOf(settings).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("crop", "true"));
		assertEquals(Color.RED, pixel(head));

		// The file list is taken before the clear, so only files that existed then must be gone
		// afterwards.
		String[] cached = cache.list(); // the grid's loaders may still add thumbnails after the clear
		settings.findViewById(R.id.ClearCacheSettingsButton).performClick();
		for (String name : cached) assertFalse(name, new File(cache, name).exists());

		// The old URL is kept so that a change can show when the new head shot's upload has
		// finished.
		String oldurl = prefs.getString("PROF_IMAGE_URL", "");
		settings.findViewById(R.id.SaveSettingsButton).performClick();
		assertTrue(settings.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
		// The result is forwarded by hand, with the same request intent and the code and data
		// Settings set, because the test drives both activities itself.
		shadowOf(grid).receiveResult(opened.intent, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());

		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, grid.getRequestedOrientation());
		// The frame's top-left pixel is compared with the green wood drawable's top-left pixel, so
		// the frame must show that drawable.
		assertEquals(Harness.pixel(R.drawable.ulookibackground_green_wood), pixel((ImageView) grid.findViewById(R.id.mimageframe)));
		Harness.step();
		assertEquals(View.INVISIBLE, label(grid)); // the cells shown drop their labels at once

		// PROF_IMAGE_URL changes only after the picked photo is uploaded, so this waits for the
		// upload.
		Harness.settle(() -> !oldurl.equals(prefs.getString("PROF_IMAGE_URL", "")));
		// The new head shot is fetched from the backend itself and checked at its centre (50, 50)
		// for the picked red.
		Bitmap uploaded = UtilityCode.GetImageAuth(prefs.getString("PROF_IMAGE_URL", ""), authkey, authkey, app);
		assertEquals(Color.RED, uploaded.getPixel(50, 50));

		// the location accuracy is read by LocationService when the grid next starts it
		Harness.launch(new Intent(app, ViewPicGridActivity.class));
		Harness.step();
		// The GPS fix differs from the network fix, so LAT 30.0 and LON 40.0 can only come from
		// the fine provider chosen in Settings.
		shadowOf(lm).simulateLocation(fix(LocationManager.GPS_PROVIDER, 30, 40));
		Harness.step();
		assertEquals("30.0", prefs.getString("LAT", null));
		assertEquals("40.0", prefs.getString("LON", null));
	}

	static Location fix(String provider, double lat, double lon) {
		Location location = new Location(provider);
		location.setLatitude(lat);
		location.setLongitude(lon);
		// The fix is stamped with the current time.
		location.setTime(System.currentTimeMillis());
		return location;
	}

	/** The visibility of the first grid cell's top label. */
	static int label(ViewPicGridActivity grid) {
		// Only the first visible cell is checked, as a sample of the labels shown.
		return grid.mygrid.getChildAt(0).findViewById(R.id.texttop).getVisibility();
	}

	/**
	 * The top-left pixel of the bitmap the view shows. It assumes the drawable is a
	 * `BitmapDrawable`.
	 */
	static int pixel(ImageView view) {
		return ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(0, 0);
	}
}
