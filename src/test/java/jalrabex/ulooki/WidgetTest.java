/*
 * Drives the widget end to end under Robolectric with native graphics: photos are uploaded through
 * Harness, a widget is created through the shadow AppWidgetManager, and its views are read back as
 * pixels. Each photo is one solid colour from COLORS, so a thumbnail's centre pixel shows which
 * upload it is. Clicks are checked through the intents the application records as started.
 */
package jalrabex.ulooki;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The home screen widget, added as a home screen adds it, shows the three newest
 * thumbnails on the chosen background, and its buttons start the app's parts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetTest {

	/**
	 * All four are non-zero, so thumb's 0 for an empty view never matches a loaded picture;
	 * uploads take them in this order.
	 */
	static final int[] COLORS = { Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW };

	@Test
	public void widgetShowsNewestThumbnailsAndStartsTheApp() throws Exception {
		Harness.start();
		Application app = RuntimeEnvironment.getApplication();
		String authkey = Harness.signIn(Harness.account());
		for (int i = 0; i < 3; i++) Harness.upload(authkey, "widget" + i, COLORS[i], 0, 0);
		// Stored before the widget is created, so the background asserted below can come from its
		// first drawing.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("BACKGROUND", "BACKCHARCOAL").commit();

		AppWidgetManager widgets = AppWidgetManager.getInstance(app);
		int id = shadowOf(widgets).createWidget(MyWidgetProvider.class, R.layout.widget_layout_blue);
		// Uploads went RED, GREEN, BLUE, so newest first gives BLUE, GREEN, RED; the other views
		// are asserted only once image1 holds.
		Harness.settle(() -> thumb(widgets, id, R.id.image1) == Color.BLUE);
		View widget = shadowOf(widgets).getViewFor(id);
		assertEquals(Color.GREEN, thumb(widgets, id, R.id.image2));
		assertEquals(Color.RED, thumb(widgets, id, R.id.image3));
		assertTrue(((TextView) widget.findViewById(R.id.TextView01)).getText().toString().startsWith("Last Update: "));
		assertEquals(Harness.pixel(R.drawable.ulookibackground_charcoal), ((BitmapDrawable) widget.getBackground()).getBitmap().getPixel(0, 0));

		widget.findViewById(R.id.image2).performClick();
		Intent single = shadowOf(app).getNextStartedActivity();
		assertEquals(ViewSinglePicActivity.class.getName(), single.getComponent().getClassName());
		// image2 is the second thumbnail, so its index is 1 and entry 1 of the passed set is the
		// photo titled widget1.
		assertEquals(1, single.getIntExtra("Index", -1));
		assertEquals("widget1", new JSONObject(single.getStringExtra("JasonSet")).getJSONArray("result").getJSONObject(1).getString("where_are_you_text"));

		widget.findViewById(R.id.iconimage).performClick();
		Intent launcher = shadowOf(app).getNextStartedActivity();
		assertEquals(ViewPicGridActivity.class.getName(), launcher.getComponent().getClassName());
		assertTrue(launcher.hasCategory(Intent.CATEGORY_LAUNCHER));

		// refresh: a newer photo moves into the first place
		Harness.upload(authkey, "widget3", COLORS[3], 0, 0);
		widget.findViewById(R.id.btnRefreshGrid).performClick();
		// peek leaves the intent queued; this only checks that refresh targets UpdateService.
		assertEquals(MyWidgetProvider.UpdateService.class.getName(), shadowOf(app).peekNextStartedService().getComponent().getClassName());
		// With YELLOW now newest, each photo moves one place down.
		Harness.settle(() -> thumb(widgets, id, R.id.image1) == Color.YELLOW);
		assertEquals(Color.BLUE, thumb(widgets, id, R.id.image2));
	}

	/** The centre pixel of the picture that the widget shows in that view. */
	static int thumb(AppWidgetManager widgets, int id, int view) {
		ImageView image = (ImageView) shadowOf(widgets).getViewFor(id).findViewById(view);
		// 0 while no picture is set yet keeps the settle predicates false.
		return image.getDrawable() == null ? 0 : ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(50, 50);
	}
}
