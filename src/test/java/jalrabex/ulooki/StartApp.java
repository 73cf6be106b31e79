/*
 * Starts the app the way the platform's launcher would, and records its first screen and one
 * home-screen widget as printed text and PNG images. The launch intent comes from the package
 * manager. Each activity that the previous one starts replaces it, so the last one in that chain
 * is the screen that gets captured. The screen is drawn into a bitmap, with the latest showing
 * dialog painted on top. A widget is then created through Robolectric's AppWidgetManager shadow,
 * laid out at the screen's width, and drawn the same way.
 */
package jalrabex.ulooki;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's start: the backend stand-in, then the app through its MAIN/LAUNCHER intent, as the
 * platform would start it, then one home screen widget. Prints what each shows and saves it as
 * target/start-screen.png and target/start-widget.png. Run by the README's start command only.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		Harness.start();
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Activity activity = Harness.launch(launch);
		// The loop stops when Harness.next returns null, so activity holds the last activity
		// started in the chain.
		for (Activity next; (next = Harness.next()) != null; ) activity = next;
		Harness.settle(() -> true);
		Dialog dialog = ShadowDialog.getLatestDialog();
		System.out.println("Screen: " + activity.getClass().getSimpleName());
		View screen = activity.getWindow().getDecorView();
		print(screen);
		// The bitmap takes the decor view's laid-out size; Bitmap.createBitmap throws if either
		// side is zero.
		Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(shot);
		screen.draw(canvas);
		if (dialog != null && dialog.isShowing()) {
			View top = dialog.getWindow().getDecorView();
			System.out.println("Dialog:");
			print(top);
			// The dim is painted over the drawn screen before the dialog, so only the screen
			// behind the dialog darkens.
			canvas.drawColor(0x99000000); // the dim behind a dialog
			// Centres the dialog: a 480-pixel-wide screen and a 400-pixel-wide dialog shift it 40
			// pixels right.
			canvas.translate((shot.getWidth() - top.getWidth()) / 2f, (shot.getHeight() - top.getHeight()) / 2f);
			top.draw(canvas);
		}
		save(shot, "target/start-screen.png");

		AppWidgetManager widgets = AppWidgetManager.getInstance(context);
		int id = shadowOf(widgets).createWidget(MyWidgetProvider.class, R.layout.widget_layout_blue);
		Harness.settle(() -> true);
		View widget = shadowOf(widgets).getViewFor(id);
		// The exact width matches the screenshot, and the unspecified height lets the widget take
		// its natural height. The layout call is needed so that getWidth and getHeight are nonzero
		// before the bitmap is created.
		widget.measure(View.MeasureSpec.makeMeasureSpec(screen.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		widget.layout(0, 0, widget.getMeasuredWidth(), widget.getMeasuredHeight());
		System.out.println("Widget " + new ComponentName(context, MyWidgetProvider.class).getShortClassName() + ":");
		print(widget);
		Bitmap widgetshot = Bitmap.createBitmap(widget.getWidth(), widget.getHeight(), Bitmap.Config.ARGB_8888);
		widget.draw(new Canvas(widgetshot));
		save(widgetshot, "target/start-widget.png");
	}

	static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) return;
		// This also prints TextView subclasses such as buttons, indented two spaces; an INVISIBLE
		// or GONE view hides its whole subtree.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) System.out.println("  " + ((TextView) view).getText());
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
		}
	}

	static void save(Bitmap bitmap, String path) throws Exception {
		// FileOutputStream throws if the target folder is missing. For PNG the quality argument is
		// ignored.
		try (FileOutputStream out = new FileOutputStream(path)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Saved " + path);
	}
}
