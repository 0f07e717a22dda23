/*
 * Drives the Twitter and Facebook sections end to end under Robolectric against StubServer. Each
 * test opens one section through open, which goes from the launcher to the root activity to the
 * section's menu entry. It then waits on the section's list and checks its cells, the intents
 * started from taps, and the requests StubServer recorded. Before each test the server is started,
 * its recorded requests are cleared and the Twitter session is logged out, so every test starts
 * logged out. After each test, the static field given by settingsField is set to null. The helpers
 * list, views, texts, button and drag find views and fake gestures over the live view tree.
 */
package com.obvizo.v2;

import static com.obvizo.v2.AppUser.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.geonews.tv.R;
import com.obvizo.stubserver.StubServer;
import com.obvizo.v2.activities.LoginTwitterActivity;
import com.obvizo.v2.activities.RootActivity;
import com.obvizo.v2.activities.TweetDetailActivity;
import com.obvizo.v2.activities.TweetReplyActivity;
import com.obvizo.v2.data.Languages;
import com.obvizo.v2.data.sharing.TwitterSharer;
import com.obvizo.v2.models.GBFacebookPageinfo;
import com.obvizo.v2.models.GBItem;
import com.obvizo.v2.views.CommonNavbarButton;
import com.obvizo.v2.views.cells.FacebookListClassicLinkCell;
import com.obvizo.v2.views.cells.FacebookListClassicPageinfosCell;
import com.obvizo.v2.views.cells.FacebookListClassicPhotoCell;
import com.obvizo.v2.views.cells.FacebookListClassicStatusCell;
import com.obvizo.v2.views.cells.FacebookListClassicVideoCell;
import com.obvizo.v2.views.cells.TwitterListNewClassicCell;
import com.obvizo.v2.views.cells.TwitterListNewPhotoCell;
import com.obvizo.v2.views.cells.TwitterListNewPhotoCover;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Issue 7, jobs 1 to 3: the Twitter lists, tweet detail and reply, follow, and the Facebook page list. */
@RunWith(AppTestRunner.class)
public class TwitterFacebookTest {

    @Before
    public void startServer() {
        StubServer.start();
        // Clearing makes received counts cover only this test, which is why exactly one post to
        // statuses/update.json is expected.
        StubServer.clearReceived();
        // The reply and follow flows rely on starting logged out, because that is what makes them
        // open the login screen.
        TwitterSharer.getInstance().doLogoutFromTwitter(RuntimeEnvironment.getApplication());
    }

    @After
    public void reloadSettings() throws Exception {
        // A null target makes Field.set write a static field.
        settingsField().set(null, null);
    }

    @Test
    public void classicListRefreshesLoadsMoreOpensATweetAndReplies() throws Exception {
        RootActivity root = open("twitter");
        ListView list = list(root);
        // A count of 6 after loading more means the later page added 2 tweets to the first 3.
        await(() -> list.getCount() == 4); // the spacer and the first page of 3 tweets
        assertEquals(List.of("@obvizo_news", "@cityhall", "@obvizo_news"), authors(list, TwitterListNewClassicCell.class));

        // -1 jumps to the last row and drags upward, and 1 jumps to the top and pulls down.
        drag(list, -1); // load more: the last page follows
        await(() -> list.getCount() == 6);
        drag(list, 1); // pull to refresh: the first page again
        // Back to 4, so a refresh replaces the loaded tweets rather than appending to them.
        await(() -> list.getCount() == 4);

        // a tap opens the detail on that tweet, among the loaded ones
        list.performItemClick(list.getChildAt(2), 2, 2);
        Intent open = shadowOf(root).getNextStartedActivity();
        assertEquals(TweetDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(1, open.getIntExtra("selectedItem", -1));
        assertEquals("twitter", open.getStringExtra("sectionIndex"));
        // The detail activity is built from the recorded intent, since Robolectric does not start
        // it.
        TweetDetailActivity detail = Robolectric.buildActivity(TweetDetailActivity.class, open).setup().get();
        assertTrue(texts(detail.findViewById(R.id.main_content)).contains("Road closures this weekend for the marathon."));

        // reply: the compose screen addressed to the author; logged out, it asks for the login first
        button(detail, detail.getString(R.string.tweet_reply)).performClick();
        Intent compose = shadowOf(detail).getNextStartedActivity();
        assertEquals(TweetReplyActivity.class.getName(), compose.getComponent().getClassName());
        assertEquals("@cityhall", compose.getStringExtra("destinataire"));
        assertEquals("twitter", compose.getStringExtra("sectionId"));
        ActivityController<TweetReplyActivity> replying = Robolectric.buildActivity(TweetReplyActivity.class, compose).setup();
        // oauthLogin gets the compose activity and the login class it is expected to have started,
        // and answers with "allow".
        oauthLogin(replying.get(), LoginTwitterActivity.class, "allow");

        // logged in, back on the compose screen: a too-long text is refused as the screen says, a reply is posted
        replying.pause().stop().restart().resume();
        TweetReplyActivity reply = replying.get();
        EditText text = (EditText) reply.findViewById(R.id.edittext_sharing_message);
        assertEquals("@cityhall ", text.getText().toString());
        // The prefilled "@cityhall " is 10 characters, so the counter shows 140 - 10 = 130.
        assertEquals("130", ((TextView) reply.findViewById(R.id.sharing_char_counter)).getText().toString());
        // 10 + 140 = 150 characters, over the limit, so the post is refused; the single post
        // counted below proves nothing was sent.
        text.append("x".repeat(140));
        button(reply, Languages.getPostTitle()).performClick();
        assertEquals("Your message is too long (140 characters max)", ShadowToast.getTextOfLatestToast());
        text.setText("@cityhall Thanks, noted!");
        button(reply, Languages.getPostTitle()).performClick();
        // The post answers asynchronously, so the test waits for the result dialog before reading
        // its title.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(Languages.getSuccessTitle(), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        List<Map<String, String>> posts = StubServer.received("/1.1/statuses/update.json");
        assertEquals(1, posts.size());
        assertEquals("@cityhall Thanks, noted!", posts.get(0).get("status"));
        // The underscore entries are recorded by StubServer beside the form fields: the signature
        // check passed, with the account the login produced.
        assertEquals("valid", posts.get(0).get("_signature"));
        assertEquals("robin_reader", posts.get(0).get("_screen_name"));
    }

    @Test
    public void photoListShowsTheCoverScrollsFollowsAndOpensTheTweetOfTheRow() throws Exception {
        RootActivity root = open("twitter_photo");
        ListView list = list(root);
        await(() -> list.getCount() == 6);
        assertEquals("@obvizo_news", authors(list, TwitterListNewPhotoCell.class).get(0));
        // firstCell is the cover header above the rows, holding the profile counts and the follow
        // button.
        TwitterListNewPhotoCover cover = (TwitterListNewPhotoCover) root.findViewById(R.id.firstCell);
        List<String> texts = texts(cover);
        for (String t : new String[] { "Obvizo News", "Local news, every day.", "4,210", "Tweets", "12.3K", "Followers", "180", "FOLLOW" }) {
            assertTrue(t + " in " + texts, texts.contains(t));
        }

        // scrolling the list fades the cover
        assertEquals(1f, cover.getContainer().getAlpha(), 0.001f);
        // Scrolling 150 px moves the list, and settle lets the scroll handling change the cover's
        // alpha.
        list.scrollListBy(150);
        settle();
        assertTrue(cover.getContainer().getAlpha() < 1f);

        // follow, logged out: the login screen opens; logged in there, the section opened again
        // follows, then unfollows: the stand-in gets both and the button flips
        cover.findViewById(R.id.follow_button).performClick();
        oauthLogin(root, LoginTwitterActivity.class, "allow");
        // Switching away and back reopens the section, which is why list and follow button are
        // looked up again below.
        root.switchMenuEntry("twitter");
        root.switchMenuEntry("twitter_photo");
        settle();
        await(() -> list(root).getCount() == 6);
        TextView follow = (TextView) root.findViewById(R.id.firstCell).findViewById(R.id.follow_button);
        follow.performClick();
        // The label changes only after the server replies, and the selected state follows the
        // label.
        await(() -> "FOLLOWING".equals(follow.getText().toString()));
        assertTrue(follow.isSelected());
        follow.performClick();
        await(() -> "FOLLOW".equals(follow.getText().toString()));
        assertFalse(follow.isSelected());
        assertEquals("obvizo_news", StubServer.received("/1.1/friendships/create.json").get(0).get("screen_name"));
        assertEquals("obvizo_news", StubServer.received("/1.1/friendships/destroy.json").get(0).get("screen_name"));
        assertEquals("valid", StubServer.received("/1.1/friendships/destroy.json").get(0).get("_signature"));

        // a tap opens the tweet of the row, with the feed's page infos and without them
        for (String feed : new String[] { "twitter_photo", "twitter" }) {
            // section() returns the JSON the photo section reads, and pointing its url at the
            // photo or the plain feed checks both feed shapes.
            section("twitter_photo").getJSONObject("content").put("url", "http://backend.example/feeds/" + feed + ".json");
            root.switchMenuEntry("twitter");
            root.switchMenuEntry("twitter_photo");
            settle();
            // More than 2 rows guarantees that the row at position 2 exists.
            await(() -> list(root).getCount() > 2);
            // The text is read before the tap, so the check does not depend on either feed's
            // contents.
            String tweet = text(list(root).getChildAt(2), R.id.twitter_label);
            // Drops intents left over from the follow login, so the next read returns this tap's
            // intent.
            shadowOf(root).clearNextStartedActivities();
            list(root).performItemClick(list(root).getChildAt(2), 2, 2);
            Intent open = shadowOf(root).getNextStartedActivity();
            // With page infos or without, position 2 still maps to selectedItem 1.
            assertEquals(1, open.getIntExtra("selectedItem", -1));
            TweetDetailActivity detail = Robolectric.buildActivity(TweetDetailActivity.class, open).setup().get();
            assertTrue(feed, texts(detail.findViewById(R.id.main_content)).contains(tweet));
        }
    }

    @Test
    public void coverFollowsOnceTheLoginAskedByAnEarlierTapIsDone() throws Exception {
        // Checks that a tap made while logged out does not block a later tap once the login is
        // done.
        RootActivity root = open("twitter_photo");
        await(() -> list(root).getCount() == 6);
        TextView follow = (TextView) root.findViewById(R.id.firstCell).findViewById(R.id.follow_button);
        follow.performClick();
        oauthLogin(root, LoginTwitterActivity.class, "allow");
        follow.performClick();
        await(() -> "FOLLOWING".equals(follow.getText().toString()));
        assertEquals("obvizo_news", StubServer.received("/1.1/friendships/create.json").get(0).get("screen_name"));
        follow.performClick(); // unfollowed again, as the stand-in keeps it
        await(() -> "FOLLOW".equals(follow.getText().toString()));
    }

    @Test
    @Config(qualifiers = "w360dp-h1400dp")
    public void facebookListShowsThePageAndOneCellPerPostType() throws Exception {
        RootActivity root = open("facebook");
        ListView list = list(root);
        await(() -> list.getCount() == 6 && list.getChildCount() == 6);
        List<Class<?>> cells = new ArrayList<Class<?>>();
        // Starts at 1 to skip the header row at position 0.
        for (int i = 1; i < 6; i++) {
            cells.add(list.getChildAt(i).getClass());
        }
        assertEquals(List.of(FacebookListClassicPageinfosCell.class, FacebookListClassicStatusCell.class, FacebookListClassicLinkCell.class,
                FacebookListClassicPhotoCell.class, FacebookListClassicVideoCell.class), cells);
        assertTrue(texts(list.getChildAt(1)).containsAll(List.of("Obvizo News", "Media/News Company", "Local news, every day.")));
        assertTrue(texts(list.getChildAt(2)).contains("Thank you all for reading us this year!"));
        assertTrue(texts(list.getChildAt(3)).containsAll(List.of("City council approves new tramway line", "Read our full report.",
                "The council voted for a tramway line crossing the old town.")));
        assertTrue(texts(list.getChildAt(4)).contains("The harbour at dawn."));
        assertTrue(texts(list.getChildAt(5)).containsAll(List.of("The marathon in two minutes", "▶")));
        // each row gives its own item: none for the header, the page infos, then the posts in order
        assertEquals(null, list.getItemAtPosition(0));
        assertTrue(list.getItemAtPosition(1) instanceof GBFacebookPageinfo);
        assertEquals("f1", ((GBItem) list.getItemAtPosition(2)).getId());
        assertEquals("f4", ((GBItem) list.getItemAtPosition(5)).getId());
    }

    // ------------------------------------------------------------------------------------ helpers

    /** Starts the app as the launcher does and opens the section as its menu entry does. */
    private static RootActivity open(String sectionId) throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // get(0) throws if the manifest has no launcher activity, and the first match wins.
        String launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0).activityInfo.name;
        main.setClassName(RuntimeEnvironment.getApplication(), launcher);
        Robolectric.buildActivity(Class.forName(launcher).asSubclass(Activity.class), main).setup();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The started activity is cast to RootActivity, so any other root screen fails here with
        // ClassCastException.
        RootActivity root = (RootActivity) Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                .setup().get();
        settle();
        root.switchMenuEntry(sectionId);
        settle();
        // Discards the intents started while opening, so later reads see only what the test itself
        // triggered.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return root;
    }

    /** The list shown in the section. */
    private static ListView list(FragmentActivity root) {
        // The section is the fragment placed in the swipe_menu_activity_background container; a
        // fragment without a view would throw here.
        Fragment section = root.getSupportFragmentManager().findFragmentById(R.id.swipe_menu_activity_background);
        return (ListView) section.getView().findViewById(R.id.ptr_list);
    }

    /** The authors of the tweet cells shown, checking their class. */
    private static List<String> authors(ListView list, Class<? extends View> cellClass) {
        List<String> authors = new ArrayList<String>();
        // Only rows currently laid out as children are visited, skipping the spacer at 0, and each
        // must be of cellClass.
        for (int i = 1; i < list.getChildCount(); i++) {
            assertEquals(cellClass, list.getChildAt(i).getClass());
            authors.add(((TextView) list.getChildAt(i).findViewById(R.id.twitter_author)).getText().toString());
        }
        return authors;
    }

    /** The navbar button with that title. */
    private static View button(Activity activity, String title) {
        for (View v : views(activity.findViewById(R.id.navbar))) {
            // Each CommonNavbarButton is read as a TextView, and the first title match wins.
            if (v instanceof CommonNavbarButton && title.equals(((TextView) v).getText().toString())) return v;
        }
        throw new AssertionError("no button " + title);
    }

    private static List<String> texts(View root) {
        List<String> texts = new ArrayList<String>();
        for (View v : views(root)) {
            // Only visible, non-empty texts are kept, in the order views returns them.
            if (v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0) texts.add(((TextView) v).getText().toString());
        }
        return texts;
    }

    private static List<View> views(View root) {
        List<View> all = new ArrayList<View>();
        all.add(root);
        // Pre-order: the root comes first, then each child's subtree in turn, and a leaf gives a
        // one-element list.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) all.addAll(views(((ViewGroup) root).getChildAt(i)));
        return all;
    }

    /** A finger drag on the list's pull frame: down (1) from its top, or up (-1) at its end, then released. */
    private static void drag(ListView list, int direction) {
        View pull = (View) list.getParent();
        // Putting the list at its last or first row lets the pull frame see it at the edge it is
        // dragged from.
        list.setSelection(direction < 0 ? list.getCount() - 1 : 0);
        settle();
        // With a frame height of 800, a downward drag goes from 200 to 600, and an upward one from
        // 600 to 200.
        float from = direction > 0 ? pull.getHeight() / 4f : pull.getHeight() * 3 / 4f;
        float to = from + direction * pull.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        touch(pull, t, MotionEvent.ACTION_DOWN, from);
        // Ten moves of a tenth each, for example 240, 280 and so on up to 600, all sharing the
        // down time t.
        for (int i = 1; i <= 10; i++) touch(pull, t, MotionEvent.ACTION_MOVE, from + (to - from) * i / 10);
        touch(pull, t, MotionEvent.ACTION_UP, to);
        // The wait after release lets the refresh or the load more start before the caller checks
        // the count.
        settle();
    }
}
