/*
 * Drives the share screen and the per-network sharers end to end against StubServer, and checks
 * the requests it records. Each test opens screens with Robolectric and plays the OAuth login with
 * AppUser.oauthLogin, choosing allow or deny. It then checks the sharers' login state, the toggle
 * drawables and the recorded posts. The sharers are singletons kept across tests, so setUp logs
 * each one out and clears stub.down; tests set that property to a host name to make that network
 * fail, and tearDown clears it again. waitFor handles asynchronous work by idling the main looper
 * between polls.
 */
package com.obvizo.v2;

import static com.obvizo.v2.AppUser.browse;
import static com.obvizo.v2.AppUser.oauthLogin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.Session;
import com.geonews.tv.R;
import com.obvizo.stubserver.StubServer;
import com.obvizo.v2.activities.LoginLinkedinActivity;
import com.obvizo.v2.activities.LoginPocketActivity;
import com.obvizo.v2.activities.LoginTumblrActivity;
import com.obvizo.v2.activities.LoginTwitterActivity;
import com.obvizo.v2.activities.SharingManagerActivity;
import com.obvizo.v2.data.Languages;
import com.obvizo.v2.data.sharing.FacebookSharer;
import com.obvizo.v2.data.sharing.LinkedinSharer;
import com.obvizo.v2.data.sharing.PocketSharer;
import com.obvizo.v2.data.sharing.TumblrSharer;
import com.obvizo.v2.data.sharing.TwitterSharer;
import com.obvizo.v2.utils.IntentUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Issue 8, jobs 1-5: the share screen, the LinkedIn, Tumblr, Twitter and Pocket logins through the
 * stand-in's OAuth pages (the test plays the browser: it opens the page the login screen loads,
 * follows the allow or deny link and hands the page's way back to the app to the WebView client),
 * and Facebook through the SDK stand-in. The stand-in checks the keys, tokens and signatures and
 * records each post.
 */
@RunWith(AppTestRunner.class)
public class SharingTest {

    /**
     * Title and link handed to IntentUtils.share by openShare. LINK is what the mail body and
     * every network post are expected to carry, usually after the message and a space.
     */
    private static final String TITLE = "Storm over the bay";
    private static final String LINK = "http://backend.example/articles/a1";
    /**
     * JUnit makes a new instance per test, so each test gets its own started host Activity. It is
     * the context for the sharer calls and the screen that starts the share and login activities.
     */
    private final Activity mDetail = Robolectric.buildActivity(Activity.class).setup().get();

    @Before
    public void setUp() {
        // Started before anything else so every request in the test reaches it; recorded requests
        // are read back by path with StubServer.received.
        StubServer.start();
        // A stub.down left over from an earlier failed test would otherwise make a network fail
        // here.
        System.clearProperty("stub.down");
        // the sharers are process-wide singletons: start logged out everywhere
        LinkedinSharer.getInstance().doLogoutFromLinkedin(mDetail);
        TumblrSharer.getInstance().doLogoutFromTumblr(mDetail);
        TwitterSharer.getInstance().doLogoutFromTwitter(mDetail);
        // Pocket is reset by clearing its access token, and Facebook by dropping the active SDK
        // session.
        PocketSharer.getInstance().setAccessToken(null);
        Session.setActiveSession(null);
    }

    @After
    public void tearDown() {
        System.clearProperty("stub.down");
    }

    @Test
    public void job1_shareScreenPostsToTheLoggedInNetworksOrMails() throws Exception {
        // Facebook logs in through the SDK asynchronously, hence the wait. LinkedIn goes through
        // the full allow flow, so the share screen opens with exactly these two networks on.
        FacebookSharer.getInstance().doLoginFacebook(mDetail, null);
        waitFor(() -> FacebookSharer.getInstance().isLoggedOnFacebook());
        LinkedinSharer.getInstance().doLoginToLinkedin(mDetail);
        oauthLogin(mDetail, LoginLinkedinActivity.class, "allow");

        // The toggles show the login state when the screen opens: logged-in networks start
        // selected, and the others show their off drawable.
        SharingManagerActivity share = openShare().get();
        assertTrue(selected(share, R.id.facebook_state_for_sharing, R.drawable.sharer_icon_facebook_on));
        assertTrue(selected(share, R.id.linkedin_state_for_sharing, R.drawable.sharer_icon_linkedin_on));
        assertTrue(selected(share, R.id.twitter_state_for_sharing, R.drawable.sharer_icon_twitter_off));
        assertTrue(selected(share, R.id.tumblr_state_for_sharing, R.drawable.sharer_icon_tumblr_off));

        // e-mail: the mail Intent with subject and link
        ((EditText) share.findViewById(R.id.edittext_sharing_message)).setText("Worth a read");
        // The mail button starts an ACTION_SEND Intent instead of posting. The subject wraps the
        // typed message, and the body carries the link.
        share.findViewById(R.id.email_for_sharing).performClick();
        Intent mail = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("Discover this content: Worth a read", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("This content seems interesting:\n" + LINK, mail.getStringExtra(Intent.EXTRA_TEXT));

        // an empty message is not shared
        ((EditText) share.findViewById(R.id.edittext_sharing_message)).setText("");
        // With an empty message nothing is sent, so not even a progress dialog appears.
        shareButton(share).performClick();
        settle();
        assertNull(ShadowDialog.getLatestDialog());

        // LinkedIn down: Facebook gets the post, the screen stays and names LinkedIn
        int posts = StubServer.received("/me/feed").size(), tweets = StubServer.received("/1.1/statuses").size();
        // The value is the host StubServer fails for, here only LinkedIn's API, so Facebook still
        // succeeds.
        System.setProperty("stub.down", "api.linkedin.com");
        ((EditText) share.findViewById(R.id.edittext_sharing_message)).setText("Worth a read");
        shareButton(share).performClick();
        // ProgressDialog is itself an AlertDialog, so the latest dialog is skipped while it is the
        // progress one. waitFor then returns the first other dialog, which is the error.
        AlertDialog error = waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog ? null : ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Linkedin", shadowOf(error).getMessage().toString());
        assertEquals("Error", shadowOf(error).getTitle().toString());
        assertFalse(share.isFinishing());
        // Dismissing the error keeps the typed message, so the retry below sends the same text.
        error.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();

        // all up: each network gets the post and the screen closes
        System.clearProperty("stub.down");
        // The retry posts to Facebook again and to LinkedIn. The screen finishes only after that.
        shareButton(share).performClick();
        waitFor(share::isFinishing);
        List<Map<String, String>> feed = StubServer.received("/me/feed");
        assertEquals("Worth a read", last(feed).get("message"));
        assertEquals(LINK, last(feed).get("link"));
        // There are two new feed posts: one from the failed attempt, where Facebook still
        // succeeded, and one from this retry. With 3 records before, for example, 5 are expected.
        assertEquals(posts + 2, feed.size());
        Map<String, String> linkedin = last(StubServer.received("/v1/people/~/shares"));
        assertEquals("Worth a read " + LINK, linkedin.get("comment"));
        // _signature is how the stub rated the OAuth signature of the LinkedIn share request.
        assertEquals("valid", linkedin.get("_signature"));
        assertEquals(tweets, StubServer.received("/1.1/statuses").size()); // Twitter not logged in, not selected

        // no network selected: Share is off
        ActivityController<SharingManagerActivity> controller = openShare();
        share = controller.get();
        // Tapping a logged-in network's toggle switches it off. With both off, no network is
        // selected.
        share.findViewById(R.id.facebook_state_for_sharing).performClick();
        share.findViewById(R.id.linkedin_state_for_sharing).performClick();
        assertTrue(selected(share, R.id.facebook_state_for_sharing, R.drawable.sharer_icon_facebook_off));
        assertFalse(shareButton(share).isEnabled());

        // Twitter, logged out: its button opens the login; denied, an error until OK and no token
        int exchanges = StubServer.received("/oauth/access_token").size();
        // The toggle of a logged-out network starts its login activity instead of switching on.
        share.findViewById(R.id.twitter_state_for_sharing).performClick();
        denyLogin(share, LoginTwitterActivity.class);
        assertFalse(TwitterSharer.getInstance().isLoggedOnTwitter());
        // The unchanged count shows that a denied login never reached the access-token exchange.
        assertEquals(exchanges, StubServer.received("/oauth/access_token").size());

        // allowed: back on the share screen Twitter is on, and the tweet goes out under the account
        share.findViewById(R.id.twitter_state_for_sharing).performClick();
        oauthLogin(share, LoginTwitterActivity.class, "allow");
        // Pausing, stopping, restarting and resuming plays the return from the login screen, after
        // which the share screen shows Twitter's new logged-in state.
        controller.pause().stop().restart().resume();
        assertTrue(selected(share, R.id.twitter_state_for_sharing, R.drawable.sharer_icon_twitter_on));
        ((EditText) share.findViewById(R.id.edittext_sharing_message)).setText("Also on Twitter");
        shareButton(share).performClick();
        waitFor(share::isFinishing);
        // Message and link go out as one status. _screen_name is the account the stub tied to the
        // access token.
        Map<String, String> tweet = last(StubServer.received("/1.1/statuses/update.json"));
        assertEquals("Also on Twitter " + LINK, tweet.get("status"));
        assertEquals("robin_reader", tweet.get("_screen_name"));
    }

    @Test
    public void job2_linkedinLoginThenShareThenLogout_deniedLoginShowsTheErrorUntilOk() throws Exception {
        // Starts with LinkedIn off, logs in from the toggle, and checks that the access-token
        // request carried a valid signature.
        ActivityController<SharingManagerActivity> controller = openShare();
        SharingManagerActivity share = controller.get();
        assertTrue(selected(share, R.id.linkedin_state_for_sharing, R.drawable.sharer_icon_linkedin_off));
        share.findViewById(R.id.linkedin_state_for_sharing).performClick();
        oauthLogin(share, LoginLinkedinActivity.class, "allow");
        assertEquals("valid", last(StubServer.received("/uas/oauth/accessToken")).get("_signature"));
        controller.pause().stop().restart().resume(); // back on the share screen
        assertTrue(selected(share, R.id.linkedin_state_for_sharing, R.drawable.sharer_icon_linkedin_on));

        ((EditText) share.findViewById(R.id.edittext_sharing_message)).setText("Read this & that");
        shareButton(share).performClick();
        waitFor(share::isFinishing);
        assertEquals("Read this & that " + LINK, last(StubServer.received("/v1/people/~/shares")).get("comment"));

        // Logging out clears the held access token, and a newly opened share screen shows LinkedIn
        // off again.
        LinkedinSharer.getInstance().doLogoutFromLinkedin(mDetail);
        assertNull(LinkedinSharer.getInstance().getLinkedinAccessToken());
        share = openShare().get();
        assertTrue(selected(share, R.id.linkedin_state_for_sharing, R.drawable.sharer_icon_linkedin_off));

        // denied: the error stays until OK, then the login screen closes without a token
        share.findViewById(R.id.linkedin_state_for_sharing).performClick();
        denyLogin(share, LoginLinkedinActivity.class);
        assertNull(LinkedinSharer.getInstance().getLinkedinAccessToken());
    }

    @Test
    public void job3_tumblrLoginChoosesABlogAndPostsToIt_deniedLoginGivesNoToken() throws Exception {
        ActivityController<SharingManagerActivity> controller = openShare();
        SharingManagerActivity share = controller.get();
        share.findViewById(R.id.tumblr_state_for_sharing).performClick();
        oauthLogin(share, LoginTumblrActivity.class, "allow");
        controller.pause().stop().restart().resume();

        // the blog list arrives: the chooser offers the user's blogs
        AlertDialog chooser = waitFor(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && !(d instanceof ProgressDialog) && d.isShowing() ? d : null;
        });
        assertEquals("Choose your account", shadowOf(chooser).getTitle().toString());
        assertEquals("[robinreader, robin-links]", Arrays.toString(shadowOf(chooser).getItems()));
        // Item 1 is the second blog, so the post below must go to that blog's host and not the
        // first one's.
        shadowOf(chooser).clickOnItem(1);
        settle();
        assertTrue(selected(share, R.id.tumblr_state_for_sharing, R.drawable.sharer_icon_tumblr_on));

        ((EditText) share.findViewById(R.id.edittext_sharing_message)).setText("For the blog");
        shareButton(share).performClick();
        waitFor(share::isFinishing);
        // Records are matched by path prefix. _path holds the full request path, which names the
        // chosen blog.
        Map<String, String> post = last(StubServer.received("/v2/blog/"));
        assertEquals("/v2/blog/robin-links.tumblr.com/post", post.get("_path"));
        assertEquals("For the blog " + LINK, post.get("body"));
        assertEquals("valid", post.get("_signature"));

        // denied: an error, then back without a token
        TumblrSharer.getInstance().doLogoutFromTumblr(mDetail);
        int exchanges = StubServer.received("/oauth/access_token").size();
        share = openShare().get();
        share.findViewById(R.id.tumblr_state_for_sharing).performClick();
        denyLogin(share, LoginTumblrActivity.class);
        assertNull(TumblrSharer.getInstance().getTumblrAccessToken());
        assertEquals(exchanges, StubServer.received("/oauth/access_token").size());
    }

    @Test
    public void loginStartedAgainWhileLoggedInOpensTheAuthorizePageOfTheHeldToken() throws Exception {
        // After a full allow, a second login call still starts the login activity. Its WebView is
        // expected to load the authorize page for the request token the sharer already holds.
        LinkedinSharer.getInstance().doLoginToLinkedin(mDetail);
        oauthLogin(mDetail, LoginLinkedinActivity.class, "allow");
        LinkedinSharer.getInstance().doLoginToLinkedin(mDetail);
        // The login screen is built from the Intent that the second doLoginToLinkedin started from
        // mDetail, and AppUser.await returns its WebView.
        Activity login = Robolectric.buildActivity(LoginLinkedinActivity.class, shadowOf(mDetail).getNextStartedActivity()).setup().get();
        String page = shadowOf(AppUser.await(login, android.webkit.WebView.class, w -> true)).getLastLoadedUrl();
        assertTrue(page, page.contains("oauth_token=" + LinkedinSharer.getInstance().getLinkedinRequestToken().getToken()));

        // The same check for Tumblr, whose login takes a second argument that is null here.
        TumblrSharer.getInstance().doLoginToTumblr(mDetail, null);
        oauthLogin(mDetail, LoginTumblrActivity.class, "allow");
        TumblrSharer.getInstance().doLoginToTumblr(mDetail, null);
        login = Robolectric.buildActivity(LoginTumblrActivity.class, shadowOf(mDetail).getNextStartedActivity()).setup().get();
        page = shadowOf(AppUser.await(login, android.webkit.WebView.class, w -> true)).getLastLoadedUrl();
        assertTrue(page, page.contains("oauth_token=" + TumblrSharer.getInstance().getTumblrRequestToken().getToken()));
    }

    @Test
    public void job3_tumblrNextAccountPostsToItsOwnBlog_unreadableBlogListIsNoLogin() throws Exception {
        // the first account's second blog is chosen
        ActivityController<SharingManagerActivity> controller = openShare();
        SharingManagerActivity share = controller.get();
        share.findViewById(R.id.tumblr_state_for_sharing).performClick();
        oauthLogin(share, LoginTumblrActivity.class, "allow");
        // Chooses the first account's second blog, so a choice left over from it would show up in
        // the final path check.
        shadowOf(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog ? null : ShadowAlertDialog.getLatestAlertDialog())).clickOnItem(1);

        // A fresh temporary directory. The next account's data is written there as social.json,
        // and stub.data.dir names the directory until the finally block clears it.
        java.io.File data = java.nio.file.Files.createTempDirectory("tumblr").toFile();
        System.setProperty("stub.data.dir", data.getPath());
        try {
            // logged out, the next account's only blog lacks a field, then has them all
            String blog = "{\"name\":\"sam-notes\",\"url\":\"https://sam-notes.tumblr.com/\",\"followers\":1,\"posts\":2,\"messages\":0";
            // First pass: the blog lacks description, and the test expects that to make the list
            // unreadable. Second pass: the same blog with description, a complete list.
            for (String account : new String[] { blog + "}", blog + ",\"description\":\"Notes\"}" }) {
                // Each pass logs out first, so the toggle tap starts a new login against the
                // account just written.
                TumblrSharer.getInstance().doLogoutFromTumblr(mDetail);
                java.nio.file.Files.write(new java.io.File(data, "social.json").toPath(),
                        ("{\"tumblr\":{\"name\":\"sam\",\"blogs\":[" + account + "]}}").getBytes("UTF-8"));
                // Cycling the lifecycle makes the share screen show Tumblr's logged-out state
                // before the toggle is tapped.
                controller.pause().stop().restart().resume();
                share.findViewById(R.id.tumblr_state_for_sharing).performClick();
                oauthLogin(share, LoginTumblrActivity.class, "allow");
                // Waits until no progress dialog is showing, which is when the blog-list request
                // has ended.
                waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
                // unreadable: not logged in, Tumblr stays off
                assertEquals(account.contains("description"), TumblrSharer.getInstance().isLoggedOnTumblr());
                assertEquals(account.contains("description"), selected(share, R.id.tumblr_state_for_sharing, R.drawable.sharer_icon_tumblr_on));
                if (!account.contains("description")) {
                    // switched on with the token alone, the share fails and names Tumblr
                    share.findViewById(R.id.tumblr_state_for_sharing).performClick();
                    ((EditText) share.findViewById(R.id.edittext_sharing_message)).setText("For Sam");
                    shareButton(share).performClick();
                    assertEquals("Tumblr", shadowOf(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog ? null : ShadowAlertDialog.getLatestAlertDialog())).getMessage().toString());
                }
            }
            ((EditText) share.findViewById(R.id.edittext_sharing_message)).setText("For Sam");
            shareButton(share).performClick();
            waitFor(share::isFinishing);
            assertEquals("/v2/blog/sam-notes.tumblr.com/post", last(StubServer.received("/v2/blog/")).get("_path"));
        } finally {
            // Cleared even when an assertion fails, so later tests do not read from this
            // directory.
            System.clearProperty("stub.data.dir");
        }
    }

    @Test
    public void job4_pocketLoginThenAddShowsTheToasts() throws Exception {
        // the podcast screen's POCKET action (not in the build yet) calls these two
        assertFalse(PocketSharer.getInstance().isLoggedWithPocket());
        // loginWithPocket starts the login activity from the given one and returns no token
        // itself.
        PocketSharer.getInstance().loginWithPocket(mDetail);
        Intent next = shadowOf(mDetail).getNextStartedActivity();
        assertEquals(LoginPocketActivity.class.getName(), next.getComponent().getClassName());
        Activity login = Robolectric.buildActivity(LoginPocketActivity.class, next).setup().get();
        // the for-result list is the app's, and may still hold the login screen's own start
        ShadowActivity.IntentForResult browser = waitFor(() -> {
            // Polled because the browser start may come after setup. Entries whose action is not
            // ACTION_VIEW are taken off the list and skipped.
            ShadowActivity.IntentForResult r = shadowOf(login).getNextStartedActivityForResult();
            return r != null && Intent.ACTION_VIEW.equals(r.intent.getAction()) ? r : null;
        });
        assertEquals(Intent.ACTION_VIEW, browser.intent.getAction());
        assertEquals(102, browser.requestCode);
        // AppUser.browse follows the page's allow link and returns the address it sends the app
        // back to.
        assertEquals("pocketapp1:", browse(browser.intent.getDataString(), "allow"));
        // The login screen gets the outcome only through this result. After the canceled code it
        // finishes, and Pocket counts as logged in.
        shadowOf(login).receiveResult(browser.intent, Activity.RESULT_CANCELED, null); // the browser closed
        waitFor(login::isFinishing);
        assertTrue(PocketSharer.getInstance().isLoggedWithPocket());

        // One toast shows at once, and a second once the stub answers.
        PocketSharer.getInstance().addItemToPocket(LINK, mDetail);
        assertEquals("Adding to Pocket...", ShadowToast.getTextOfLatestToast());
        waitFor(() -> "Added to Pocket".equals(ShadowToast.getTextOfLatestToast()));
        Map<String, String> add = last(StubServer.received("/v3/add"));
        assertEquals(LINK, add.get("url"));
        // The add request carries the app's consumer key along with the link.
        assertEquals("app-pocket-consumer-key", add.get("consumer_key"));

        // With the Pocket host down, the same call ends in the failure toast.
        System.setProperty("stub.down", "getpocket.com");
        PocketSharer.getInstance().addItemToPocket(LINK, mDetail);
        waitFor(() -> "Could not add to Pocket".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void job5_facebookLoginFeedPostLikeAndUnlike() throws Exception {
        SharingManagerActivity share = openShare().get();
        // There is no session, so the toggle starts the SDK login, and the toggle turns on once
        // the login completes.
        share.findViewById(R.id.facebook_state_for_sharing).performClick(); // login (SDK stand-in)
        waitFor(() -> selected(share, R.id.facebook_state_for_sharing, R.drawable.sharer_icon_facebook_on));
        assertEquals("100000000000001", last(StubServer.received("/oauth/access_token")).get("client_id"));
        ((EditText) share.findViewById(R.id.edittext_sharing_message)).setText("On the wall");
        shareButton(share).performClick();
        waitFor(share::isFinishing);
        assertEquals("On the wall", last(StubServer.received("/me/feed")).get("message"));

        // likes, as the podcast screen (not in the build yet) asks for them
        final List<String> results = new ArrayList<String>();
        FacebookSharer.FacebookSharerLikesListener listener = new FacebookSharer.FacebookSharerLikesListener() {
            public void onLikeSuccess() { results.add("liked"); }
            public void onLikeError() { results.add("like failed"); }
            public void onUnlikeSuccess() { results.add("unliked"); }
            public void onUnlikeError() { results.add("unlike failed"); }
            public void updateLikedItems(List<Boolean> liked) { results.add(liked.toString()); }
        };
        // nanoTime gives a URL not used before in this process, so the first like finds it not yet
        // liked.
        String url = LINK + "?like=" + System.nanoTime();
        // The second URL is never liked, so it reads false in both checks.
        List<String> urls = Arrays.asList(url, LINK + "?other");
        FacebookSharer.getInstance().doLike(mDetail, url, listener);
        // doLike shows a progress dialog before its request, and the dialog is gone once the
        // callback has run.
        Dialog wait = ShadowDialog.getLatestDialog();
        assertEquals("Please wait...", shadowOf((ProgressDialog) wait).getMessage().toString());
        waitFor(() -> results.size() == 1);
        assertFalse(wait.isShowing());
        FacebookSharer.getInstance().getAreLikesItems(urls, listener);
        waitFor(() -> results.size() == 2);
        // Liking a URL that is already liked still reports liked, which is the third entry.
        FacebookSharer.getInstance().doLike(mDetail, url, listener); // already liked
        waitFor(() -> results.size() == 3);
        FacebookSharer.getInstance().doUnlike(mDetail, url, listener);
        waitFor(() -> results.size() == 4);
        // The unlike is a DELETE request. Prefix "/" matches every recorded path, so last gives
        // the most recent request.
        assertEquals("DELETE", last(StubServer.received("/")).get("_method"));
        FacebookSharer.getInstance().getAreLikesItems(urls, listener);
        waitFor(() -> results.size() == 5);
        // Expected trace: like, a check giving liked and not liked, like again, unlike, then a
        // check giving both not liked.
        assertEquals(Arrays.asList("liked", "[true, false]", "liked", "unliked", "[false, false]"), results);
    }

    // ------------------------------------------------------------------------------------ helpers

    /** The share screen as a detail screen's SHARE opens it. */
    private ActivityController<SharingManagerActivity> openShare() {
        // IntentUtils.share starts the share screen from mDetail. The started Intent is taken off
        // the shadow queue and built with setup, so each call opens a new share screen.
        IntentUtils.share(mDetail, TITLE, LINK, "a1", "articles");
        Intent intent = shadowOf(mDetail).getNextStartedActivity();
        return Robolectric.buildActivity(SharingManagerActivity.class, intent).setup();
    }

    /** A login denied on the stand-in's page: the login screen shows its error until OK, then closes. */
    private static void denyLogin(Activity from, Class<? extends Activity> type) throws Exception {
        // oauthLogin returns the login activity it drove, which must still be open while the error
        // shows.
        Activity login = oauthLogin(from, type, "deny");
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Error", shadowOf(error).getTitle().toString());
        assertFalse(login.isFinishing());
        error.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        settle();
        assertTrue(login.isFinishing());
    }

    /**
     * Compares ConstantState objects. Drawables loaded from the same resource share one, so
     * identity tells whether the button's background is that drawable.
     */
    private static boolean selected(Activity a, int button, int drawable) {
        Button b = a.findViewById(button);
        return b.getBackground().getConstantState() == a.getDrawable(drawable).getConstantState();
    }

    /** The navbar's Share button. */
    private static TextView shareButton(Activity a) {
        List<View> found = new ArrayList<View>();
        // findViewsWithText takes an ArrayList, hence the cast through List. The navbar's first
        // view with the text Languages.getShare() is returned, and an empty result throws.
        a.findViewById(R.id.navbar).findViewsWithText((ArrayList<View>) (List<?>) found, Languages.getShare(), View.FIND_VIEWS_WITH_TEXT);
        return (TextView) found.get(0);
    }

    /**
     * Returns the most recent record. An empty list throws IndexOutOfBoundsException, which fails
     * the test when nothing was recorded.
     */
    private static Map<String, String> last(List<Map<String, String>> records) {
        return records.get(records.size() - 1);
    }

    private static void settle() {
        // Runs every task queued on the main looper, so posted UI changes caused by clicks take
        // effect before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the value is non-null and not false (10 s at most). */
    private static <T> T waitFor(Callable<T> value) throws Exception {
        // 500 polls with a 20 ms sleep each give the 10 s limit, and every poll idles the looper
        // first.
        for (int i = 0; i < 500; i++) {
            settle();
            T v = value.call();
            // Any other non-null value, such as a dialog, ends the wait, as does Boolean.TRUE.
            if (v != null && !Boolean.FALSE.equals(v)) {
                return v;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }
}
