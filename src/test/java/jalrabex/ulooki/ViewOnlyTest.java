/*
 * Checks that a view-only account is refused wherever the app needs a full account. A full account
 * uploads a picture, then a view-only account is registered and signed in. The test walks from the
 * grid to that picture, its comments, the settings screen and a shared-image filter screen. Every
 * guarded button goes through stopped, which clears toasts, taps, and expects the view-only toast
 * with no activity started. Only the filter screen differs, since it finishes and opens
 * registration.
 */
package jalrabex.ulooki;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import jalrabex.pulltorefresh.library.PullToRefreshGridView;
import jalrabex.ulooki.utility.UtilityCode;

/**
 * A view-only user is stopped with the view-only message wherever the app needs a full account,
 * and sent to the registration form from the filter screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewOnlyTest {

	/**
	 * The application's shadow tracks activities started from any screen, which stopped uses to
	 * check that none started.
	 */
	Application app = RuntimeEnvironment.getApplication();

	@Test
	public void viewOnlyUserIsStoppedEverywhere() throws Exception {
		Harness.start();
		// The unique title lets indexOf find this upload among other pictures in the grid.
		String title = "vo " + UtilityCode.getUniqueID();
		Harness.upload(Harness.account().getString("auth_key"), title, 0xff33aa55, 0, 0);
		String id = UtilityCode.getUniqueID();
		// Registering with reg_type view under the key "unregistered" yields the view-only
		// account, which signIn makes current.
		Harness.signIn(Harness.post("unregistered", null, "action", "post_registration", "alias", id, "email", id + "@mail.example",
				"secret_question", "q", "secret_answer", "a", "reg_type", "view"));

		Activity grid = Harness.launch(new Intent(app, ViewPicGridActivity.class));
		stopped(grid, R.id.btnPostPicture);
		stopped(grid, R.id.btnGalleryPicture);

		GridView cells = ((PullToRefreshGridView) grid.findViewById(R.id.myGrid)).getAdapterView();
		Harness.settle(() -> AccountTest.grid(grid).ImgTitles.contains(title));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // the grid takes taps 500 ms after a load
		cells.performItemClick(null, AccountTest.grid(grid).ImgTitles.indexOf(title), 0);
		Activity single = Harness.next();
		assertTrue(single instanceof ViewSinglePicActivity);
		Object dialog = ShadowDialog.getLatestDialog();
		stopped(single, R.id.btnAddRating);
		assertEquals("no rating dialog", dialog, ShadowDialog.getLatestDialog());
		stopped(single, R.id.btnShareImage);

		single.findViewById(R.id.btnPostComment).performClick();
		Activity comments = Harness.next();
		EditText text = comments.findViewById(R.id.commentText);
		text.setText("nice");
		stopped(comments, R.id.postButton);
		// The typed text must be cleared even though posting was refused.
		assertEquals("", text.getText().toString());

		shadowOf(grid).clickMenuItem(R.id.settings);
		stopped(Harness.next(), R.id.btnMyPicGallery);

		// The file Uri is never opened, because the filter screen finishes first and starts
		// RegistrationActivity.
		Intent share = new Intent(Intent.ACTION_SEND).setClass(app, ImageSubmitFilterActivity.class).setType("image/*")
				.putExtra(Intent.EXTRA_STREAM, Uri.parse("file:///sdcard/shared.png"));
		Activity filter = Harness.launch(share);
		assertTrue(filter.isFinishing());
		assertTrue(Harness.next() instanceof RegistrationActivity);
	}

	/** The button gives the view-only message and starts nothing. */
	void stopped(Activity activity, int button) {
		// The reset stops an earlier toast from satisfying the assertion.
		ShadowToast.reset();
		activity.findViewById(button).performClick();
		assertEquals("You are in view only mode. Register to use this feature.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
