/*
 * Drives the app's activities under Robolectric as a user would. Each test reaches its screen
 * through the same hand-offs as a launcher start (grid, then registration, then retrieval), clicks
 * views, then checks toasts, default preferences and the next activity. Work sent to the server is
 * awaited with Harness.settle and a condition that marks its end, and dialog clicks are followed
 * by Harness.step. The helpers read the latest dialog from the shadows, so each one must run right
 * after the action that showed its dialog.
 */
package jalrabex.ulooki;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import jalrabex.ulooki.dialog.DecideRegisterDialog;
import jalrabex.ulooki.dialog.InfoDialog;
import jalrabex.ulooki.dialog.TermsofServiceDialog;
import jalrabex.pulltorefresh.library.PullToRefreshGridView;
import jalrabex.ulooki.utility.LazyAdapterGrid;
import jalrabex.ulooki.utility.UtilityCode;

/**
 * The account jobs through the app's own screens: register, view only, convert, retrieve, and the
 * EULA, terms, app-info and app-rater dialogs; then the forms' checks and the server's refusals.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/**
	 * The application whose default preferences hold AUTHKEY, ALIAS and REG_TYPE, which prefs()
	 * and UtilityCode read.
	 */
	Application app;

	@Before
	public void setUp() throws Exception {
		// Runs before every test, so each test starts from the state Harness sets up.
		Harness.start();
		app = RuntimeEnvironment.getApplication();
	}

	/** The form registers a full account; the grid opens with the recent images. */
	@Test
	public void registerFullAccountOpensGridWithRecentImages() throws Exception {
		// The unique title lets the grid check find this very upload among other recent images.
		String title = "reg " + UtilityCode.getUniqueID();
		// The image is posted under an existing account, so the new user's grid has a known image
		// to show.
		Harness.upload(Harness.account().getString("auth_key"), title, 0xff3366cc, 0, 0);
		RegistrationActivity reg = registration();
		// Register on the choice dialog closes it and leaves the form in front.
		ShadowDialog.getLatestDialog().findViewById(R.id.Registerbutton).performClick();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// The mixed-case alias checks that ALIAS is stored in lower case.
		String alias = "Full" + UtilityCode.getUniqueID().substring(0, 10);
		fill(reg, alias, alias + "@Mail.example", 2, "Paris City", true);
		reg.findViewById(R.id.btnRegistration).performClick();
		Harness.settle(reg::isFinishing);
		assertEquals("Registration Successful", ShadowToast.getTextOfLatestToast());
		assertEquals(alias.toLowerCase(), prefs().getString("ALIAS", null));
		assertEquals("full", prefs().getString("REG_TYPE", null));
		Activity grid = Harness.next();
		assertTrue(grid instanceof ViewPicGridActivity);
		// Waits until the grid's adapter holds the uploaded title.
		Harness.settle(() -> grid(grid).ImgTitles.contains(title));
		// A full account hides the grid's register button.
		assertEquals(View.INVISIBLE, grid.findViewById(R.id.btnregister).getVisibility());
	}

	/** "Just Look Around" makes a view-only account; the grid shows its register button. */
	@Test
	public void viewOnlyFromChoiceDialogShowsRegisterButton() {
		RegistrationActivity reg = registration();
		ShadowDialog.getLatestDialog().findViewById(R.id.ViewOnlybutton).performClick();
		// The panel hides at once on the click, before the server answers.
		assertEquals(View.INVISIBLE, reg.findViewById(R.id.panel1).getVisibility());
		Harness.settle(reg::isFinishing);
		assertEquals("View Mode Enabled", ShadowToast.getTextOfLatestToast());
		assertTrue(UtilityCode.isviewonly(app));
		Activity grid = Harness.next();
		assertEquals(View.VISIBLE, grid.findViewById(R.id.btnregister).getVisibility());
	}

	/** The grid's register button converts the view-only account into a full one. */
	@Test
	public void viewOnlyAccountConvertsToFull() throws Exception {
		String id = UtilityCode.getUniqueID();
		// A view-only account is made directly through Harness.post and signed in; its key is kept
		// to show that conversion keeps the same account.
		String key = Harness.signIn(Harness.post("unregistered", null, "action", "post_registration", "alias", id, "email", id + "@mail.example",
				"secret_question", "q", "secret_answer", "a", "reg_type", "view"));
		Activity grid = grid();
		grid.findViewById(R.id.btnregister).performClick();
		assertTrue(grid.isFinishing());
		// The form must open without a new dialog, so the latest dialog is compared before and
		// after.
		Dialog before = ShadowDialog.getLatestDialog();
		RegistrationActivity reg = (RegistrationActivity) Harness.next();
		assertSame("no choice dialog for a view-only user", before, ShadowDialog.getLatestDialog());
		String alias = "conv" + id.substring(0, 10);
		fill(reg, alias, alias + "@mail.example", 1, "rex", true);
		reg.findViewById(R.id.btnRegistration).performClick();
		Harness.settle(reg::isFinishing);
		assertFalse(UtilityCode.isviewonly(app));
		assertEquals("full", prefs().getString("REG_TYPE", null));
		// Conversion keeps the AUTHKEY and only changes REG_TYPE and ALIAS.
		assertEquals("the same account, converted", key, prefs().getString("AUTHKEY", null));
		assertEquals(alias, prefs().getString("ALIAS", null));
		assertEquals(View.INVISIBLE, Harness.next().findViewById(R.id.btnregister).getVisibility());
	}

	/** "Retrieve" finds the account by email, then its secret answer signs the app in. */
	@Test
	public void retrieveAccountByEmailAndSecretAnswer() throws Exception {
		JSONObject account = Harness.account();
		RetrievalActivity ret = retrieval();
		// The upper-cased email is still expected to find the account.
		text(ret, R.id.ret_text_email, account.getString("email").toUpperCase());
		ret.findViewById(R.id.btnFindAccount).performClick();
		// The find step is done once the answer panel shows; the find button then hides and the
		// email field locks.
		Harness.settle(() -> ret.findViewById(R.id.RetrievePanel).getVisibility() == View.VISIBLE);
		assertEquals("What was your first pet's name?", text(ret, R.id.retsecretquestion, null));
		assertEquals(View.GONE, ret.findViewById(R.id.btnFindAccount).getVisibility());
		assertFalse(ret.findViewById(R.id.ret_text_email).isEnabled());
		// The answer is typed with a capital and a space, and the test expects it accepted.
		text(ret, R.id.ret_text_secret_answer, "R ex");
		ret.findViewById(R.id.btnRetrieve).performClick();
		Harness.settle(ret::isFinishing);
		assertEquals("Account Retrieval Successful", ShadowToast.getTextOfLatestToast());
		assertEquals(account.getString("auth_key"), prefs().getString("AUTHKEY", null));
		assertEquals(account.getString("alias"), prefs().getString("ALIAS", null));
		Activity grid = Harness.next();
		assertTrue(grid instanceof ViewPicGridActivity);
		assertFalse(grid.isFinishing());
	}

	/** Terms from the form, the EULA on the grid's start, app info from its menu, and the app rater. */
	@Test
	public void dialogsOpenAndAnswer() throws Exception {
		RegistrationActivity reg = registration();
		reg.findViewById(R.id.btnShowTerms).performClick();
		Dialog terms = ShadowDialog.getLatestDialog();
		assertTrue(terms instanceof TermsofServiceDialog && terms.isShowing());
		// The terms dialog shows the eula string resource.
		assertEquals(app.getString(R.string.eula), text(terms.findViewById(R.id.InfoContent)));
		terms.findViewById(R.id.CloseInfoButton).performClick();
		assertFalse(terms.isShowing());

		// A signed-in user keeps the grid open, so it shows the EULA instead of handing over to
		// registration.
		Harness.signIn(Harness.account());
		// This grid launch and the next two are launches one to three for the rater.
		assertTrue("Decline closes", eula(grid(), AlertDialog.BUTTON_NEGATIVE).isFinishing());
		Activity grid = grid();
		assertFalse("Accept keeps the grid", eula(grid, AlertDialog.BUTTON_POSITIVE).isFinishing());
		AlertDialog accepted = ShadowAlertDialog.getLatestAlertDialog();
		grid();
		// A third launch shows no new alert, so the latest one is still the accepted EULA.
		assertSame("Accept is remembered", accepted, ShadowAlertDialog.getLatestAlertDialog());

		shadowOf(grid).clickMenuItem(R.id.myappinfo);
		Dialog info = ShadowDialog.getLatestDialog();
		assertTrue(info instanceof InfoDialog && info.isShowing());
		assertTrue(text(info.findViewById(R.id.InfoContent)).contains("Release (ver 1.0)"));
		info.findViewById(R.id.CloseInfoButton).performClick();
		assertFalse(info.isShowing());

		// three launches so far; the rater asks from the seventh launch once three days have gone by
		daysPass(3);
		// Launches four to six; the sixth still shows no rater although three days have passed.
		for (int i = 4; i < 7; i++) grid();
		assertSame(accepted, ShadowAlertDialog.getLatestAlertDialog());
		// The seventh launch past three days shows the rater.
		AlertDialog rater = rater(grid());
		rater.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		Harness.step();
		// Later reset the count, so this is launch one and no dialog appears.
		grid();
		assertSame("Later starts the count again", rater, ShadowAlertDialog.getLatestAlertDialog());
		daysPass(3);
		// Launches two to six after the reset, with the three days moved back again.
		for (int i = 2; i < 7; i++) grid();
		rater = rater(grid());
		rater.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Harness.step();
		// Rate opens the app's store page through ACTION_VIEW.
		Intent market = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("https://play.google.com/store/apps/details?id=jalrabex.ulooki", market.getDataString());
		daysPass(3);
		grid();
		// Rate set the stop flag, so even with days passed no dialog appears.
		assertSame("Rate ends the asking", rater, ShadowAlertDialog.getLatestAlertDialog());
	}

	/** The registration form refuses each bad field with its message, the server each taken alias or email, and a phone without SD card is turned away. */
	@Test
	public void registrationRefusals() throws Exception {
		RegistrationActivity reg = registration();
		String good = "ok" + UtilityCode.getUniqueID().substring(0, 10);
		// Aliases of 4 and 16 characters fall just outside the 5 to 15 range.
		refused(reg, "abcd", good + "@mail.example", 1, "rex", true, "Username/Handle must be between 5 and 15 characters.  Please Try Again.");
		refused(reg, "abcdefghijklmnop", good + "@mail.example", 1, "rex", true, "Username/Handle must be between 5 and 15 characters.  Please Try Again.");
		refused(reg, "abc_de", good + "@mail.example", 1, "rex", true, "Username/Handle can only contain letters and numbers. Please Try Again.");
		refused(reg, good, "", 1, "rex", true, "You must enter e-mail address. Please Try Again.");
		// An email whose domain has no dot is refused.
		refused(reg, good, "me@mail", 1, "rex", true, "e-mail address is not valid. Please Try Again.");
		// Spinner position 0 is no question.
		refused(reg, good, good + "@mail.example", 0, "rex", true, "You must select a Secret Question. Please Try Again.");
		// A one-letter answer is refused.
		refused(reg, good, good + "@mail.example", 1, "x", true, "You must enter valid secret answer response. Please Try Again.");
		refused(reg, good, good + "@mail.example", 1, "rex", false, "You must Agree to the Terms of Service.");

		// The existing account's alias, then its email, are refused by the server, not by the
		// form.
		JSONObject taken = Harness.account();
		fill(reg, taken.getString("alias"), good + "@mail.example", 1, "rex", true);
		reg.findViewById(R.id.btnRegistration).performClick();
		Harness.settle(() -> "Username Exists Try Again".equals(ShadowToast.getTextOfLatestToast()));
		fill(reg, good, taken.getString("email"), 1, "rex", true);
		reg.findViewById(R.id.btnRegistration).performClick();
		Harness.settle(() -> "Email Exists Try Again".equals(ShadowToast.getTextOfLatestToast()));
		// After a refusal the progress is hidden, the form stays and nothing is stored.
		assertEquals(View.INVISIBLE, reg.findViewById(R.id.waitprogress).getVisibility());
		assertFalse(reg.isFinishing());
		assertFalse(UtilityCode.isregistered(app));

		// With storage unmounted the form opens with only the SD dialog, and its button ends the
		// form.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		Activity nosd = Harness.launch(new Intent(app, RegistrationActivity.class));
		AlertDialog sd = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("SD Card Required", shadowOf(sd).getTitle().toString());
		assertEquals("ulooki requires an SD Card to operate", shadowOf(sd).getMessage().toString());
		sd.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		Harness.step();
		assertTrue(nosd.isFinishing());
	}

	/** The retrieval form refuses a missing or bad email; the server an unknown email and a wrong answer. */
	@Test
	public void retrievalRefusals() throws Exception {
		RetrievalActivity ret = retrieval();
		text(ret, R.id.ret_text_email, "");
		ret.findViewById(R.id.btnFindAccount).performClick();
		// The retrieval form reports its errors under the same "Registration Issue" title that
		// alert() checks.
		assertEquals("You must enter e-mail address. Please Try Again.", alert());
		text(ret, R.id.ret_text_email, "nobody@mail");
		ret.findViewById(R.id.btnFindAccount).performClick();
		assertEquals("e-mail address is not valid. Please Try Again.", alert());
		// Neither bad email starts a service.
		assertNull(shadowOf(app).getNextStartedService());

		text(ret, R.id.ret_text_email, "nobody" + UtilityCode.getUniqueID() + "@mail.example");
		ret.findViewById(R.id.btnFindAccount).performClick();
		Harness.settle(() -> "Account Not Found".equals(ShadowToast.getTextOfLatestToast()));
		// An unknown email leaves the find button available for another try.
		assertEquals(View.VISIBLE, ret.findViewById(R.id.btnFindAccount).getVisibility());

		JSONObject account = Harness.account();
		text(ret, R.id.ret_text_email, account.getString("email"));
		ret.findViewById(R.id.btnFindAccount).performClick();
		Harness.settle(() -> ret.findViewById(R.id.RetrievePanel).getVisibility() == View.VISIBLE);
		// An empty answer is refused with a toast and starts no service.
		ret.findViewById(R.id.btnRetrieve).performClick();
		assertEquals("Please Answer Secret Question", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedService());
		text(ret, R.id.ret_text_secret_answer, "rover");
		ret.findViewById(R.id.btnRetrieve).performClick();
		Harness.settle(() -> "Account Retrieval Failed".equals(ShadowToast.getTextOfLatestToast()));
		// A wrong answer clears the answer field and keeps the form open.
		assertEquals("", text(ret, R.id.ret_text_secret_answer, null));
		assertFalse(ret.isFinishing());
		assertFalse(UtilityCode.isregistered(app));
	}

	/** The app started from its launcher while unregistered: the grid hands over to the registration form. */
	RegistrationActivity registration() {
		// Unregistered, the grid finishes at once and the registration form opens with the choice
		// dialog.
		Activity grid = grid();
		assertTrue(grid.isFinishing());
		RegistrationActivity reg = (RegistrationActivity) Harness.next();
		assertTrue(ShadowDialog.getLatestDialog() instanceof DecideRegisterDialog);
		return reg;
	}

	/** The choice dialog's "Retrieve" opens the retrieval form in place of the registration form. */
	RetrievalActivity retrieval() {
		RegistrationActivity reg = registration();
		// Retrieve finishes the registration form and opens the retrieval form.
		ShadowDialog.getLatestDialog().findViewById(R.id.Retrievebutton).performClick();
		assertTrue(reg.isFinishing());
		return (RetrievalActivity) Harness.next();
	}

	Activity grid() {
		return Harness.launch(new Intent(app, ViewPicGridActivity.class));
	}

	static LazyAdapterGrid grid(Activity grid) {
		// The pull-to-refresh view wraps the grid, whose adapter holds the loaded titles.
		return (LazyAdapterGrid) ((PullToRefreshGridView) grid.findViewById(R.id.myGrid)).getAdapterView().getAdapter();
	}

	/** Answers the EULA that the grid showed on its start with the button. */
	static Activity eula(Activity grid, int button) {
		AlertDialog eula = ShadowAlertDialog.getLatestAlertDialog();
		// The title tells the EULA apart from other alert dialogs.
		assertEquals("ulooki v1.0", shadowOf(eula).getTitle().toString());
		assertTrue(eula.isShowing());
		eula.getButton(button).performClick();
		Harness.step();
		return grid;
	}

	/** The app's clock is the wall clock: moves the rater's first launch back by that many days. */
	static void daysPass(int days) {
		SharedPreferences rater = RuntimeEnvironment.getApplication().getSharedPreferences("apprater", 0);
		// Moves the stored first launch back by days times 86,400,000 ms; 3 days is 259,200,000
		// ms. The 24L keeps the product in long.
		rater.edit().putLong("date_firstlaunch", rater.getLong("date_firstlaunch", 0) - days * 24L * 60 * 60 * 1000).commit();
	}

	static AlertDialog rater(Activity grid) {
		AlertDialog rater = ShadowAlertDialog.getLatestAlertDialog();
		// The title tells the rater apart from the EULA.
		assertEquals("Rate ulooki", shadowOf(rater).getTitle().toString());
		assertTrue(rater.isShowing());
		return rater;
	}

	/**
	 * Sets every registration field; question is the spinner position, where 0 is no question.
	 */
	static void fill(RegistrationActivity reg, String alias, String email, int question, String answer, boolean terms) {
		text(reg, R.id.text_username, alias);
		text(reg, R.id.text_email, email);
		((Spinner) reg.findViewById(R.id.default_secret_question)).setSelection(question);
		text(reg, R.id.text_secret_answer, answer);
		((CheckBox) reg.findViewById(R.id.agreetermsofservice)).setChecked(terms);
	}

	/** Register with these fields is refused with the message, and nothing is sent. */
	void refused(RegistrationActivity reg, String alias, String email, int question, String answer, boolean terms, String message) {
		fill(reg, alias, email, question, answer, terms);
		reg.findViewById(R.id.btnRegistration).performClick();
		// The form must answer with this message and start no service; the message also labels the
		// assertion.
		assertEquals(message, alert());
		assertNull(message, shadowOf(app).getNextStartedService());
	}

	static String alert() {
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(alert.isShowing());
		assertEquals("Registration Issue", shadowOf(alert).getTitle().toString());
		// The message stays readable from the shadow after OK closes the dialog.
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Harness.step();
		return shadowOf(alert).getMessage().toString();
	}

	/** Sets the text of the view when text is given; its text. */
	static String text(Activity activity, int id, String text) {
		// Passing null only reads the current text.
		TextView view = activity.findViewById(id);
		if (text != null) view.setText(text);
		return text(view);
	}

	static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(app);
	}
}
