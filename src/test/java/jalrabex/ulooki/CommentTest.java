/*
 * Robolectric tests for an image's comment screen, reached from the single image screen.
 * comments() taps the comment count, takes the activity that started and waits until its list has
 * an adapter. row() builds one row from that adapter to read its alias and text. The screen tests
 * create an image with owner(), have its owner comment, sign in a second account, and only then
 * open the screen. The last test starts each of a list of services with a null intent and checks
 * that it stops itself.
 */
package jalrabex.ulooki;

import static jalrabex.ulooki.SinglePicTest.open;
import static jalrabex.ulooki.SinglePicTest.owner;
import static jalrabex.ulooki.SinglePicTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import jalrabex.ulooki.services.BlockUserService;
import jalrabex.ulooki.services.CommentService;
import jalrabex.ulooki.services.FavoriteImageService;
import jalrabex.ulooki.services.FavoriteUserService;
import jalrabex.ulooki.services.RatingService;
import jalrabex.ulooki.services.RegistrationService;
import jalrabex.ulooki.services.RemoveMyImageService;
import jalrabex.ulooki.services.ReportAbuseService;
import jalrabex.ulooki.services.RetrieveAccountService;
import jalrabex.ulooki.services.UpdateProfImageService;
import jalrabex.ulooki.services.UploadService;

/** The comments of an image, opened from the single image screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CommentTest {

	/** The single image's comment count tapped: the comment screen, its list loaded. */
	static ViewSinglePicCommentActivity comments(ViewSinglePicActivity single) {
		single.findViewById(R.id.CommentTouch).performClick();
		// The tap has to start the comment activity; any other activity fails this cast with a
		// ClassCastException.
		ViewSinglePicCommentActivity c = (ViewSinglePicCommentActivity) Harness.next();
		// The list is filled by a background load, so the app is turned until the adapter is set;
		// row() needs that adapter.
		Harness.settle(() -> ((ListView) c.findViewById(R.id.commentList)).getAdapter() != null);
		return c;
	}

	/** Row i of the list as it shows: "(alias) comment". */
	static String row(ViewSinglePicCommentActivity c, int i) {
		ListView list = c.findViewById(R.id.commentList);
		// Passing a null convertView makes the adapter build a fresh row, so a row can be read
		// whether or not the list has laid it out.
		View v = list.getAdapter().getView(i, null, list);
		return ((TextView) v.findViewById(R.id.UserAlias)).getText() + " " + ((TextView) v.findViewById(R.id.CommentText)).getText();
	}

	@Test
	public void viewsAndPostsComments() throws Exception {
		Harness.start();
		String[] o = owner("t18");
		// From how o is used below: o[0] is the image id, o[1] the owner's key and o[2] the
		// owner's alias. This comment goes in before anyone signs in, so the screen opens with a
		// count of 1.
		Harness.post(o[1], null, "action", "post_comment", "image_id", o[0], "comment", "my own photo");
		JSONObject me = Harness.account();
		// The comment posted below is sent as this account, so its row shows me's alias and not
		// the owner's.
		Harness.signIn(me);
		ViewSinglePicActivity single = open("t18", false);
		ViewSinglePicCommentActivity c = comments(single);
		assertEquals("t18", text(c, R.id.ImageTitle));
		assertEquals(o[2], text(c, R.id.UserTitle));
		assertEquals("1", text(c, R.id.commentCount));
		assertEquals("(" + o[2] + ") my own photo", row(c, 0));

		((EditText) c.findViewById(R.id.commentText)).setText("nice shot");
		c.findViewById(R.id.postButton).performClick();
		// The input is cleared as soon as Post is tapped, before the server answers; the count
		// reaches 2 only after the settle below.
		assertEquals("", text(c, R.id.commentText));
		Harness.settle(() -> text(c, R.id.commentCount).equals("2"));
		assertEquals("(" + me.getString("alias") + ") nice shot", row(c, 1));
		// The single image screen behind the comment screen updates its own count as well.
		assertEquals("2", text(single, R.id.CommentTouch));
	}

	@Test
	public void noCommentsAsksForOneAndAnEmptyOneIsNotPosted() throws Exception {
		Harness.start();
		owner("t-none");
		Harness.signIn(Harness.account());
		ViewSinglePicCommentActivity c = comments(open("t-none", false));
		assertEquals("0", text(c, R.id.commentCount));
		assertEquals(View.VISIBLE, c.findViewById(R.id.AddCommentLabel).getVisibility());
		// An empty comment is posted here; the check below proves that no service was started to
		// send it.
		c.findViewById(R.id.postButton).performClick();
		assertNull(SinglePicTest.app().peekNextStartedService());
	}

	/** After the process was killed, a sticky service is started again with no intent: it stops. */
	@Test
	public void servicesStartedAgainWithNoIntentStop() {
		// Twelve classes, including the widget provider's nested service; each is created and
		// started on its own.
		for (Class<? extends Service> c : Arrays.asList(BlockUserService.class, CommentService.class, FavoriteImageService.class,
				FavoriteUserService.class, RatingService.class, RegistrationService.class, RemoveMyImageService.class, ReportAbuseService.class,
				RetrieveAccountService.class, UpdateProfImageService.class, UploadService.class, MyWidgetProvider.UpdateWidgetService.class)) {
			Service s = Robolectric.buildService(c).create().get();
			// A null intent with flags 0 and start id 1 is how the system restarts a sticky
			// service after its process was killed. The class name is the assertion message, so a
			// failure names the service that kept running.
			s.onStartCommand(null, 0, 1);
			assertTrue(c.getSimpleName(), shadowOf(s).isStoppedBySelf());
		}
	}
}
