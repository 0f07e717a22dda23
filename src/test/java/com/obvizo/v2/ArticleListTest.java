/*
 * Robolectric tests of the article section's list screen as the app shows it after launch. The
 * first test takes one list through its states: the first load of both subsections, load-more up
 * to the last page, pull-to-refresh against other data, a deactivated answer and the recovery
 * after it. The second checks that the checkerboard cells fit their title and infos lines on first
 * show. The stub server's data is switched by writing files to a temporary directory and setting
 * the stub.data.dir system property to it; the property is cleared before and after each test so
 * the default data comes back. drag() feeds a synthetic vertical gesture to the
 * PullToRefreshLayout around the list.
 */
package com.obvizo.v2;

import static com.obvizo.v2.AppUser.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.geonews.tv.R;
import com.obvizo.stubserver.StubServer;
import com.obvizo.v2.adapters.ArticleListCheckerboardAdapter;
import com.obvizo.v2.adapters.GoneFishingAdapter;
import com.obvizo.v2.fragments.SimpleNavbarPagerFragment;
import com.obvizo.v2.fragments.articles.ArticleListCheckerboard;
import com.obvizo.v2.views.PullToRefreshLayout;
import com.obvizo.v2.views.cells.ArticleListCheckboardLeftImage;
import com.obvizo.v2.views.cells.ArticleListCheckboardRightImage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/** Issue 4, job 1: the article section's checkerboard list, its pulls and the gone-fishing view. */
@RunWith(AppTestRunner.class)
public class ArticleListTest {

    @Before
    public void startServer() {
        StubServer.start();
        // Cleared before the test as well as after, so a property left set by an earlier run can't
        // change the data served.
        System.clearProperty("stub.data.dir");
    }

    @After
    public void clearData() {
        System.clearProperty("stub.data.dir");
    }

    @Test
    public void articleSectionListsPullsPagesAndGoesFishing() throws Exception {
        // the app starts on its first menu entry, the article section, a pager of its subsections
        FragmentActivity root = (FragmentActivity) start();
        Fragment section = root.getSupportFragmentManager().findFragmentById(R.id.swipe_menu_activity_background);
        assertEquals(SimpleNavbarPagerFragment.class, section.getClass());
        ListView list = list(section, 0);
        // 11 rows are row 0 plus the first page's ten articles.
        await(() -> list.getCount() == 11);
        assertTrue(list.getAdapter() instanceof ArticleListCheckerboardAdapter);
        // Cell classes alternate: odd positions use the left-image cell and even ones the
        // right-image cell, as the checks on rows 1, 2 and 12 expect.
        assertEquals("City council approves new tramway line", title(list, 1, ArticleListCheckboardLeftImage.class));
        assertEquals("Local bakery wins national bread award", title(list, 2, ArticleListCheckboardRightImage.class));
        TextView infos = (TextView) list.getChildAt(1).findViewById(R.id.article_subtitle);
        // The infos line ends with the author's name after a dash.
        assertTrue(infos.getText().toString().endsWith(" - Claire Martin"));
        ListView culture = list(section, 1);
        await(() -> culture.getCount() == 4);
        // The second subsection's page loads its own feed too, with three articles after row 0.
        assertEquals("Jazz week fills the old theatre", title(culture, 1, ArticleListCheckboardLeftImage.class));

        // load more at the end appends the second page, which is the last
        PullToRefreshLayout pull = (PullToRefreshLayout) list.getParent();
        // Load-more needs the end of the list in view before the upward drag.
        list.setSelection(list.getCount() - 1);
        settle();
        drag(pull, -1);
        // 13 rows: the second page adds its two articles.
        await(() -> list.getCount() == 13);
        list.setSelection(list.getCount() - 1);
        settle();
        assertEquals("Night market opens in the old town", title(list, 12, ArticleListCheckboardRightImage.class));
        StubServer.clearReceived();
        // The second page was the last, so another upward drag must send no feed request and leave
        // 13 rows.
        drag(pull, -1);
        settle();
        assertTrue(StubServer.received("/feeds/").isEmpty());
        assertEquals(13, list.getCount());

        // pull to refresh reloads the first page in place of the list
        File data = Files.createTempDirectory("articles").toFile();
        new File(data, "feeds").mkdir();
        Files.write(new File(data, "feeds/articles.json").toPath(), ("{\"items\":[{\"type\":\"article\",\"id\":\"n1\","
                + "\"title\":\"Breaking: bridge reopens\",\"date\":\"2026-12-13T08:00:00Z\"}]}").getBytes("UTF-8"));
        // From here the stub server reads the temporary directory, whose article feed has a single
        // item.
        System.setProperty("stub.data.dir", data.getPath());
        list.setSelection(0);
        settle();
        drag(pull, 1);
        // The refresh replaces the list rather than appending: row 0 plus the single new article.
        await(() -> list.getCount() == 2);
        assertEquals("Breaking: bridge reopens", title(list, 1, ArticleListCheckboardLeftImage.class));

        // a deactivated app shows the gone-fishing view; a later success brings the list back
        Files.write(new File(data, "app.json").toPath(), "{\"deactivated\": true}".getBytes("UTF-8"));
        drag(pull, 1);
        // The deactivated answer swaps the adapter for GoneFishingAdapter, whose first row shows
        // the gone-fishing message.
        await(() -> list.getAdapter() instanceof GoneFishingAdapter);
        assertEquals(root.getString(R.string.gone_fishing_message), ((TextView) list.getChildAt(0)).getText().toString());
        System.clearProperty("stub.data.dir");
        drag(pull, 1);
        // With the property cleared the default feed returns; the next successful refresh must
        // restore the checkerboard adapter and its 11 rows.
        await(() -> list.getCount() == 11);
        assertTrue(list.getAdapter() instanceof ArticleListCheckerboardAdapter);
        assertEquals("City council approves new tramway line", title(list, 1, ArticleListCheckboardLeftImage.class));
    }

    @Test
    public void checkerboardCellsFitTitleAndInfosInTheirLinesFromTheFirstShow() throws Exception {
        FragmentActivity root = (FragmentActivity) start();
        ListView list = list(root.getSupportFragmentManager().findFragmentById(R.id.swipe_menu_activity_background), 0);
        await(() -> list.getCount() == 11);
        // Starts at 1 because row 0 is not an article cell.
        for (int p = 1; p < list.getChildCount(); p++) {
            TextView title = (TextView) list.getChildAt(p).findViewById(R.id.article_title);
            TextView infos = (TextView) list.getChildAt(p).findViewById(R.id.article_subtitle);
            assertTrue(title.getLineCount() > 0);
            // The title's used lines plus the infos' full lines must fit in the title's maximum
            // height; with a title of 4 max lines and infos of 1, the title may use at most 3
            // lines.
            assertTrue(p + ": the infos' lines overflow the cell", title.getLineCount() * title.getLineHeight()
                    + infos.getMaxLines() * infos.getLineHeight() <= title.getMaxLines() * title.getLineHeight());
        }
    }

    // ------------------------------------------------------------------------------------ helpers

    /** Starts the app as the launcher does; the root screen it opened. */
    private static Activity start() throws Exception {
        // Restricted to the app's package, the launcher query returns only the app's own entry
        // activity.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        String launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(main, 0).get(0).activityInfo.name;
        main.setClassName(RuntimeEnvironment.getApplication(), launcher);
        Robolectric.buildActivity(Class.forName(launcher).asSubclass(Activity.class), main).setup();
        // The launcher activity starts the root screen, read back from the application's shadow
        // and built by hand.
        Intent root = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity activity = Robolectric.buildActivity(Class.forName(root.getComponent().getClassName()).asSubclass(Activity.class), root)
                .setup().get();
        settle();
        return activity;
    }

    /** The list of the section's subsection page. */
    private static ListView list(Fragment section, int subsection) throws Exception {
        // mSubsectionIndex is private, so reflection tells the subsection pages apart.
        java.lang.reflect.Field index = com.obvizo.v2.fragments.SimpleMulticatListFragment.class.getDeclaredField("mSubsectionIndex");
        index.setAccessible(true);
        for (Fragment page : section.getChildFragmentManager().getFragments()) {
            if (page instanceof ArticleListCheckerboard && index.getInt(page) == subsection) {
                return (ListView) page.getView().findViewById(R.id.ptr_list);
            }
        }
        throw new AssertionError("no page " + subsection);
    }

    /** The title of the cell shown at list position p, checking the cell's class. */
    private static String title(ListView list, int p, Class<? extends View> cellClass) {
        // ListView children are only the visible rows, so the adapter position is shifted by the
        // first visible position.
        View cell = list.getChildAt(p - list.getFirstVisiblePosition());
        assertEquals(cellClass, cell.getClass());
        return ((TextView) cell.findViewById(R.id.article_title)).getText().toString();
    }

    /** A finger drag on the list: down (direction 1) from its top, or up (-1) from its bottom, then released. */
    private static void drag(View pull, int direction) {
        // For a view 800 px high, a pull down (1) goes from 200 to 600 and a pull up (-1) from 600
        // to 200, in ten moves of 40 px.
        float from = direction > 0 ? pull.getHeight() / 4f : pull.getHeight() * 3 / 4f;
        float to = from + direction * pull.getHeight() / 2f;
        // Every event shares one timestamp; only the positions change over the gesture.
        long t = SystemClock.uptimeMillis();
        touch(pull, t, MotionEvent.ACTION_DOWN, from);
        for (int i = 1; i <= 10; i++) {
            touch(pull, t, MotionEvent.ACTION_MOVE, from + (to - from) * i / 10);
        }
        touch(pull, t, MotionEvent.ACTION_UP, to);
        settle();
    }
}
