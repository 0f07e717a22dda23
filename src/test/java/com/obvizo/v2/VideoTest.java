/*
 * Checks the video section in two tests that both start from openVideosSection. The first checks
 * the grid's two-per-row layout and the extras of the intent that a tapped cell starts. The second
 * builds each started activity from its recorded intent and imitates a tap on the page's play
 * button by calling the WebView's "Android" bridge. It then follows every player path: the in-app
 * player failing over to the URL, YouTube with no app installed, and YouTube's standalone player
 * being cancelled. The helpers find views by a depth-first walk of the tree, and settle advances
 * the main looper by 500 ms.
 */
package com.obvizo.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.obvizo.stubserver.StubServer;
import com.obvizo.v2.activities.RootActivity;
import com.obvizo.v2.activities.VideoDetailClassicActivity;
import com.obvizo.v2.activities.VideoPlayerActivity;
import com.obvizo.v2.models.GBVideo;
import com.obvizo.v2.views.cells.ArticleListGridCell2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The video grid and the video pages with their players (issue 4, jobs 5 and 6). */
@RunWith(AppTestRunner.class)
public class VideoTest {

    @Before
    public void startServer() {
        // No request log is read in this class, so the server is only started and its log is never
        // cleared.
        StubServer.start();
    }

    @Test
    public void videoGridFromTheMenuShowsTwoCellsARowAndOpensTheTappedVideo() throws Exception {
        Activity root = openVideosSection();
        List<ArticleListGridCell2> rows = gridRows(root);
        // Three videos at two a row give two rows; the right cell of the second row has no video
        // and is INVISIBLE.
        assertEquals(2, rows.size());
        assertTrue(text(rows.get(0).getLeftCell()).contains("Harbour festival opening parade"));
        assertTrue(text(rows.get(0).getRightCell()).contains("Mayor answers readers' questions"));
        assertTrue(text(rows.get(1).getLeftCell()).contains("Timelapse of the new bridge"));
        assertEquals(View.INVISIBLE, rows.get(1).getRightCell().getVisibility());

        // Tapping the third video should start the detail page at selectedItem 2, with all three
        // videos passed as items.
        rows.get(1).getLeftCell().performClick();
        Intent detail = shadowOf(root).getNextStartedActivity();
        assertEquals(VideoDetailClassicActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("videos", detail.getStringExtra("sectionIndex"));
        assertEquals(2, detail.getIntExtra("selectedItem", -1));
        ArrayList<GBVideo> videos = detail.getParcelableArrayListExtra("items");
        assertEquals("v3", videos.get(2).getId());
        assertEquals(3, videos.size());
    }

    @Test
    public void videoPagePlaysInsideThenOutsideWithYouTubeOrTheUrl() throws Exception {
        Activity root = openVideosSection();
        // The right cell of the first row is the second video, a file video.
        gridRows(root).get(0).getRightCell().performClick();
        // The detail activity is built from the exact intent the grid started, so it gets the same
        // items and position.
        Activity detail = Robolectric.buildActivity(VideoDetailClassicActivity.class, shadowOf(root).getNextStartedActivity()).setup().get();
        settle();

        // the page of the tapped file video; its play button plays it in the app
        WebView page = pageShowing(detail, "Mayor answers readers' questions");
        tapPlay(page);
        ShadowActivity.IntentForResult play = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(VideoPlayerActivity.class.getName(), play.intent.getComponent().getClassName());
        // Request code 1 marks the in-app player; the YouTube path later uses 101.
        assertEquals(1, play.requestCode);
        assertEquals("http://backend.example/pages/v2.mp4", play.intent.getStringExtra("player_url"));

        // the player cannot play it: the URL opens outside
        Activity player = Robolectric.buildActivity(VideoPlayerActivity.class, play.intent).setup().get();
        // Firing the VideoView's error listener imitates a failed playback. The player then
        // finishes with RESULT_OK, and that result is passed to the detail activity, which should
        // open the video URL as intent data.
        shadowOf((VideoView) find(player.getWindow().getDecorView(), VideoView.class)).getOnErrorListener().onError(null, 1, 0);
        assertTrue(player.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(player).getResultCode());
        shadowOf(detail).receiveResult(play.intent, Activity.RESULT_OK, shadowOf(player).getResultIntent());
        assertEquals("http://backend.example/pages/v2.mp4", shadowOf(detail).getNextStartedActivity().getDataString());

        // back to the first video, a YouTube one; without the YouTube app: the app's dialog, and the URL outside
        ((ViewPager) find(detail.getWindow().getDecorView(), ViewPager.class)).setCurrentItem(0);
        page = pageShowing(detail, "Harbour festival opening parade");
        tapPlay(page);
        // No activity answers YouTube's player action yet, so the app shows its dialog and opens
        // the embed URL.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals("https://www.youtube.com/embed/hF7kQ2xPz9A", shadowOf(detail).getNextStartedActivity().getDataString());

        // with the YouTube app: its player on the video; when it fails, the video's URL outside
        ComponentName youtube = new ComponentName("com.google.android.youtube", "com.google.android.youtube.api.StandalonePlayerActivity");
        // Registering the activity and then an intent filter for its START action makes the
        // package manager resolve YouTube's standalone player, so the same tap now starts it for a
        // result.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(youtube);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addIntentFilterForActivity(youtube, new IntentFilter("com.google.android.youtube.api.StandalonePlayerActivity.START"));
        tapPlay(page);
        ShadowActivity.IntentForResult youtubePlay = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(101, youtubePlay.requestCode);
        assertEquals("com.google.android.youtube", youtubePlay.intent.getPackage());
        assertEquals("hF7kQ2xPz9A", youtubePlay.intent.getStringExtra("video_id"));
        // A cancelled result with an empty intent should make the detail page fall back to the
        // video's watch URL.
        shadowOf(detail).receiveResult(youtubePlay.intent, Activity.RESULT_CANCELED,
                new Intent());
        assertEquals("https://www.youtube.com/watch?v=hF7kQ2xPz9A", shadowOf(detail).getNextStartedActivity().getDataString());
    }

    // ------------------------------------------------------------------------------------ helpers

    /** Starts the app as the launcher does and opens the Videos section as its menu entry does. */
    private static Activity openVideosSection() throws Exception {
        // Limiting the launcher query to the app's own package makes entry 0 the app's launcher
        // activity.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        String launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0).activityInfo.name;
        Activity splash = Robolectric.buildActivity(Class.forName(launcher).asSubclass(Activity.class), main.setClassName(RuntimeEnvironment.getApplication(), launcher)).setup().get();
        // The launcher activity starts the root activity; its recorded intent is used to build
        // that activity.
        Intent rootIntent = shadowOf(splash).getNextStartedActivity();
        RootActivity root = (RootActivity) Robolectric.buildActivity(Class.forName(rootIntent.getComponent().getClassName()).asSubclass(Activity.class), rootIntent).setup().get();
        settle();
        // Clearing the recorded starts means that later reads of the next started activity see
        // only what the taps start.
        shadowOf(root).clearNextStartedActivities();
        root.switchMenuEntry("videos");
        // Polls at most 200 times, sleeping 25 ms and settling each time, until the grid rows
        // appear.
        for (int i = 0; i < 200 && gridRows(root).isEmpty(); i++) {
            Thread.sleep(25);
            settle();
        }
        return root;
    }

    /** The rows of the grid list showing the first video (the section's first page). */
    private static List<ArticleListGridCell2> gridRows(Activity root) {
        List<ArticleListGridCell2> rows = new ArrayList<ArticleListGridCell2>();
        List<View> cells = new ArrayList<View>();
        collect(root.getWindow().getDecorView(), ArticleListGridCell2.class, cells);
        for (View cell : cells) {
            // Only a row whose left cell shows the first video qualifies, which picks the list
            // holding the first page; all of that list's row children are then returned. If
            // nothing matches, the list is empty.
            if (text(((ArticleListGridCell2) cell).getLeftCell()).contains("Harbour festival")) {
                // This assumes the row's direct parent is the ListView.
                ListView list = (ListView) cell.getParent();
                for (int i = 0; i < list.getChildCount(); i++) {
                    if (list.getChildAt(i) instanceof ArticleListGridCell2) rows.add((ArticleListGridCell2) list.getChildAt(i));
                }
            }
        }
        return rows;
    }

    /** The video page (its WebView) whose HTML holds text. */
    private static WebView pageShowing(Activity detail, String text) {
        List<View> pages = new ArrayList<View>();
        collect(detail.getWindow().getDecorView(), WebView.class, pages);
        for (View page : pages) {
            if (shadowOf((WebView) page).getLastLoadDataWithBaseURL().data.contains(text)) return (WebView) page;
        }
        throw new AssertionError("no page shows " + text);
    }

    /** What the page's play button does: its onclick call on the "Android" bridge. */
    private static void tapPlay(WebView page) throws Exception {
        // Pulls the two arguments out of the page's onclick call: for a call that passes a URL and
        // true, group 1 is the URL and group 2 is "true".
        Matcher onclick = Pattern.compile("Android\\.openVideo\\('([^']*)', (true|false)\\)").matcher(shadowOf(page).getLastLoadDataWithBaseURL().data);
        assertTrue(onclick.find());
        Object bridge = shadowOf(page).getJavascriptInterface("Android");
        assertNotNull(bridge);
        // Calling openVideo through reflection runs the same code that the page's JavaScript call
        // would run.
        bridge.getClass().getMethod("openVideo", String.class, boolean.class).invoke(bridge, onclick.group(1), Boolean.parseBoolean(onclick.group(2)));
        settle();
    }

    private static String text(ViewGroup cell) {
        List<View> texts = new ArrayList<View>();
        collect(cell, TextView.class, texts);
        // The first TextView in depth-first order gives the cell's text; a cell with no TextView
        // gives "".
        return texts.isEmpty() ? "" : ((TextView) texts.get(0)).getText().toString();
    }

    private static View find(View root, Class<?> cls) {
        List<View> found = new ArrayList<View>();
        collect(root, cls, found);
        // Returns the first match in depth-first order; with no match, get(0) throws.
        return found.get(0);
    }

    private static void collect(View view, Class<?> cls, List<View> out) {
        // The view is added before its children, so results come out in depth-first pre-order.
        if (cls.isInstance(view)) out.add(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), cls, out);
    }

    private static void settle() {
        // Advancing the main looper's clock by 500 ms runs every task due within that time,
        // including delayed posts.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
    }
}
