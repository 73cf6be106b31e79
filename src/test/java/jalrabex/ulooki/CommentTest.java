package jalrabex.ulooki;

import static jalrabex.ulooki.SinglePicTest.open;
import static jalrabex.ulooki.SinglePicTest.owner;
import static jalrabex.ulooki.SinglePicTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The comments of an image (job 18), opened from the single image screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CommentTest {

	/** The single image's comment count tapped: the comment screen, its list loaded. */
	static ViewSinglePicCommentActivity comments(ViewSinglePicActivity single) {
		single.findViewById(R.id.CommentTouch).performClick();
		ViewSinglePicCommentActivity c = (ViewSinglePicCommentActivity) Harness.next();
		Harness.settle(() -> ((ListView) c.findViewById(R.id.commentList)).getAdapter() != null);
		return c;
	}

	/** Row i of the list as it shows: "(alias) comment". */
	static String row(ViewSinglePicCommentActivity c, int i) {
		ListView list = c.findViewById(R.id.commentList);
		View v = list.getAdapter().getView(i, null, list);
		return ((TextView) v.findViewById(R.id.UserAlias)).getText() + " " + ((TextView) v.findViewById(R.id.CommentText)).getText();
	}

	@Test
	public void viewsAndPostsComments() throws Exception {
		Harness.start();
		String[] o = owner("t18");
		Harness.post(o[1], null, "action", "post_comment", "image_id", o[0], "comment", "my own photo");
		JSONObject me = Harness.account();
		Harness.signIn(me);
		ViewSinglePicActivity single = open("t18", false);
		ViewSinglePicCommentActivity c = comments(single);
		assertEquals("t18", text(c, R.id.ImageTitle));
		assertEquals(o[2], text(c, R.id.UserTitle));
		assertEquals("1", text(c, R.id.commentCount));
		assertEquals("(" + o[2] + ") my own photo", row(c, 0));

		((EditText) c.findViewById(R.id.commentText)).setText("nice shot");
		c.findViewById(R.id.postButton).performClick();
		assertEquals("", text(c, R.id.commentText));
		Harness.settle(() -> text(c, R.id.commentCount).equals("2"));
		assertEquals("(" + me.getString("alias") + ") nice shot", row(c, 1));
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
		c.findViewById(R.id.postButton).performClick();
		assertNull(SinglePicTest.app().peekNextStartedService());
	}
}
