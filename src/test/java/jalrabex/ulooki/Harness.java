package jalrabex.ulooki;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.DoubleBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.LongBuffer;
import java.nio.ShortBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;

import jalrabex.ulooki.utility.UtilityCode;

/**
 * Runs the app under Robolectric the way the platform would: the services it starts are created
 * and started, the main looper turns and its clock moves on, and the activities it starts are
 * launched. The backend stand-in (stubs/) answers over HTTPS.
 */
public class Harness {

	/** A device with its SD card in, and the backend stand-in serving. */
	static void start() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Native graphics look up java.nio's buffer classes (their JNI constants) once, on first use.
		// From one of the app's loader threads, racing another or with a failed decode's exception
		// pending, a class is not found and the JVM aborts ("JniConstants: Class not found"). Here, on
		// the test thread, the classes are initialized and the constants set up first.
		ShortBuffer.allocate(0); CharBuffer.allocate(0); IntBuffer.allocate(0);
		FloatBuffer.allocate(0); LongBuffer.allocate(0); DoubleBuffer.allocate(0);
		Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
		backend.BackendServer.start();
	}

	/** The phone's network goes away; the network it had, for online. */
	static NetworkInfo offline() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		return network;
	}

	/** The network that offline took away comes back. */
	static void online(NetworkInfo network) {
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(network);
	}

	/** Every word in the dialog, and the hint of each empty field, stands on one line. */
	static void fits(Dialog dialog) {
		shadowOf(Looper.getMainLooper()).idle(); // laid out
		List<View> views = new ArrayList<>();
		views.add(dialog.getWindow().getDecorView());
		for (int i = 0; i < views.size(); i++) {
			View v = views.get(i);
			if (v instanceof ViewGroup) {
				for (int c = 0; c < ((ViewGroup) v).getChildCount(); c++) views.add(((ViewGroup) v).getChildAt(c));
			} else if (v instanceof TextView) {
				TextView t = (TextView) v;
				assertEquals(t.getText().toString(), 1, t.getLineCount());
				if (t.length() == 0 && t.getHint() != null) {
					assertTrue(t.getHint().toString(), t.getPaint().measureText(t.getHint().toString())
							<= t.getWidth() - t.getTotalPaddingLeft() - t.getTotalPaddingRight());
				}
			}
		}
	}

	/** The top left pixel of a drawable of the app's. */
	static int pixel(int drawable) {
		return ((BitmapDrawable) RuntimeEnvironment.getApplication().getDrawable(drawable)).getBitmap().getPixel(0, 0);
	}

	/** Turns the app until done holds; fails after 60 seconds. */
	static void settle(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 60000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) fail("the app did not get there in time");
			step();
			try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
		}
		step();
	}

	/** Starts each service the app asked for, then runs the main looper 50 ms on. */
	@SuppressWarnings("unchecked")
	static void step() {
		ShadowApplication app = shadowOf((Application) RuntimeEnvironment.getApplication());
		Intent intent;
		int id = 1;
		while ((intent = app.getNextStartedService()) != null) {
			try {
				Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
				Robolectric.buildService(cls, intent).create().startCommand(0, id++);
			} catch (ClassNotFoundException e) {
				throw new RuntimeException(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	/** Launches the activity that the app last started, or null when it started none. */
	static Activity next() {
		Intent intent = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return intent == null ? null : launch(intent);
	}

	/** Creates, starts and shows the activity that the intent names. */
	@SuppressWarnings("unchecked")
	static Activity launch(Intent intent) {
		try {
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(cls, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/** Posts an action to the backend as the account with that AUTHKEY, through the app's own multiPostAuth. */
	static JSONObject post(String authkey, List<NameValuePair> files, String... pairs) throws Exception {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		for (int i = 0; i < pairs.length; i += 2) params.add(new BasicNameValuePair(pairs[i], pairs[i + 1]));
		return new JSONObject(UtilityCode.multiPostAuth(pairs[1], "https://api-host.example/api/", authkey, authkey, params, RuntimeEnvironment.getApplication(), files));
	}

	/** A new full account at the backend, as another phone would register it; its reply. */
	static JSONObject account() throws Exception {
		String alias = "u" + UtilityCode.getUniqueID().substring(0, 10);
		return post("unregistered", null, "action", "post_registration", "alias", alias, "email", alias + "@mail.example",
				"secret_question", "What was your first pet's name?", "secret_answer", "rex", "reg_type", "full");
	}

	/** Stores the account in the app's preferences, as RegistrationActivity does; its AUTHKEY. */
	static String signIn(JSONObject account) throws Exception {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("AUTHKEY", account.getString("auth_key")).putString("ALIAS", account.getString("alias"))
				.putString("EMAIL", account.getString("email")).putString("PROF_IMAGE_URL", account.getString("prof_image_url"))
				.putString("REG_TYPE", account.getString("reg_type")).commit();
		return account.getString("auth_key");
	}

	/** Uploads a photo of one colour as that account, as UploadService would; its image_id. */
	static int upload(String authkey, String title, int color, double lat, double lon) throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "seed" + color + ".png");
		Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		UtilityCode.saveimagepng(file.getPath(), bitmap);
		List<NameValuePair> files = new ArrayList<NameValuePair>();
		files.add(new BasicNameValuePair("image", file.getPath()));
		files.add(new BasicNameValuePair("image_thumb", file.getPath()));
		return post(authkey, files, "action", "post_image", "title", title, "lat", Double.toString(lat), "lon", Double.toString(lon), "zip", "00000").getInt("image_id");
	}
}
