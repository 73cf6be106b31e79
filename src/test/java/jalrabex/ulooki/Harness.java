package jalrabex.ulooki;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Runs the app under Robolectric the way the platform would: the services it starts are created
 * and started, the main looper turns and its clock moves on, and the activities it starts are
 * launched. The backend stand-in (stubs/) answers over HTTPS.
 */
public class Harness {

	/** A device with its SD card in, and the backend stand-in serving. */
	static void start() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		backend.BackendServer.start();
	}

	/** Turns the app until done holds; fails after 20 seconds. */
	static void settle(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 20000;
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
}
