/*
 * Runs the users section against StubServer in three stages that share one activity and one
 * request log: the classic list, then the map, then the grid. The list and the grid each show a
 * first page, then load a second page after a drag up, and the test checks that the feed was
 * requested again with page=2. The map stage reads the markers through reflection. The request log
 * is cleared before the grid stage, so in both paging checks index 1 of the received list is the
 * second-page request.
 */
package com.obvizo.v2;

import static com.obvizo.v2.AppUser.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.geonews.tv.R;
import com.google.android.gms.maps.model.Marker;
import com.obvizo.stubserver.StubServer;
import com.obvizo.v2.activities.RootActivity;
import com.obvizo.v2.adapters.UsersListClassicAdapter;
import com.obvizo.v2.adapters.UsersListGridAdapter;
import com.obvizo.v2.fragments.users.UsersListMapFragment;
import com.obvizo.v2.fragments.users.UsersListPagerFragment;
import com.obvizo.v2.views.CommonNavbarButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.lang.reflect.Field;
import java.util.List;

/** Issue 6, job 7: the users section (list, grid, map) from the users.example feed, pages followed. */
@RunWith(AppTestRunner.class)
public class UsersTest {

    /**
     * Both pages are requested at this one path and differ only in their query, which the
     * assertions read from the recorded "_query" entry.
     */
    private static final String FEED = "/docs/userslist_0_0.json";

    @Before
    public void startServer() {
        StubServer.start();
        // Clearing here makes index 0 of received(FEED) this test's first-page request and index 1
        // its second-page request.
        StubServer.clearReceived();
    }

    @Test
    public void usersListGridAndMapFollowPages() throws Exception {
        // the list: first page of three members, then the next page at the end of the list
        RootActivity root = openSection("users");
        // Three members give a count of 4, so the adapter holds one row besides the members; after
        // the second page, 5 members give 6. Waiting on both the adapter type and the count keeps
        // the text check from running before the first page has bound.
        ListView list = await(root, ListView.class, l -> l.getAdapter() instanceof UsersListClassicAdapter && l.getCount() == 4);
        assertTrue(texts(list).containsAll(List.of("Lena Martin", "Paris", "Sara Bernard", "Marseille")));
        dragUp(list);
        await(() -> list.getCount() == 6);
        // Selecting position 5 scrolls to the end, so the second-page rows exist as child views
        // when their texts are read.
        list.setSelection(5);
        settle();
        assertTrue(texts(list).containsAll(List.of("Paul Moreau", "Bordeaux", "Nina Robert", "Lille")));
        assertEquals("users.example", StubServer.received(FEED).get(1).get("_host"));
        assertEquals("page=2", StubServer.received(FEED).get(1).get("_query"));

        // the map button slides to the map, which has a marker per located member, photo as pin
        Fragment section = root.getSupportFragmentManager().findFragmentById(R.id.swipe_menu_activity_background);
        assertEquals(UsersListPagerFragment.class, section.getClass());
        View strip = section.getView().findViewById(R.id.horizontal_scroll_content);
        // The first CommonNavbarButton among the right navbar buttons is the map button.
        views(section.getView().findViewById(R.id.navbar_right_buttons), CommonNavbarButton.class).get(0).performClick();
        settle();
        // A scrollX of exactly one screen width means the strip has moved one full page, from the
        // list to the map.
        assertEquals(root.getResources().getDisplayMetrics().widthPixels, strip.getScrollX());
        UsersListMapFragment map = null;
        // If no child fragment is a UsersListMapFragment, map stays null and the next line fails
        // with a NullPointerException.
        for (Fragment f : section.getChildFragmentManager().getFragments()) {
            if (f instanceof UsersListMapFragment) map = (UsersListMapFragment) f;
        }
        // Index 4 of this list is expected to be the fifth located member, so the assertions
        // depend on the order in which markers are added.
        List<Marker> markers = field(map.getMap(), "mMarkers");
        assertEquals(5, markers.size());
        assertEquals("nrobert", markers.get(4).getTitle());
        assertEquals(50.6292, markers.get(4).getPosition().latitude, 1e-4);
        // The photo pins arrive after the markers, so the test waits until every marker has an
        // icon set.
        await(() -> markers.stream().allMatch(m -> field(m, "mIcon") != null));
        markers.get(1).showInfoWindow();
        assertTrue(texts(map.getView()).containsAll(List.of("tdubois", "Runs the bakery club")));

        // the grid: three members a row, the second page adds a row of two
        StubServer.clearReceived();
        root.switchMenuEntry("users_grid");
        settle();
        // Three members fill one row, giving a count of 2 (the extra row plus one member row); the
        // second page adds one more row, giving 3.
        ListView grid = await(root, ListView.class, l -> l.getAdapter() instanceof UsersListGridAdapter && l.getCount() == 2);
        assertTrue(texts(grid).containsAll(List.of("Lena Martin", "Tom Dubois", "Sara Bernard")));
        dragUp(grid);
        await(() -> grid.getCount() == 3);
        ViewGroup lastRow = (ViewGroup) grid.getChildAt(2);
        assertTrue(texts(lastRow).containsAll(List.of("Paul Moreau", "Nina Robert")));
        // The row holds only two members, so its unfilled slot is INVISIBLE rather than GONE,
        // which keeps the three-column widths.
        assertEquals(View.INVISIBLE, lastRow.getChildAt(4).getVisibility());
        assertEquals("page=2", StubServer.received(FEED).get(1).get("_query"));
    }

    // ------------------------------------------------------------------------------------ helpers

    /** A finger drag up from the bottom of the list's pull frame (release to load more). */
    private static void dragUp(ListView list) {
        View pull = (View) list.getParent();
        // With a height of 800 px the drag runs from 600 down to 200, in steps of 40 px.
        float from = pull.getHeight() * 3 / 4f, to = pull.getHeight() / 4f;
        // All the events share this down time, so they read as one gesture.
        long t = SystemClock.uptimeMillis();
        touch(pull, t, MotionEvent.ACTION_DOWN, from);
        // Ten MOVE steps, where i = 10 lands exactly on the end point.
        for (int i = 1; i <= 10; i++) touch(pull, t, MotionEvent.ACTION_MOVE, from + (to - from) * i / 10);
        touch(pull, t, MotionEvent.ACTION_UP, to);
        // Settling after the release lets the load-more request start and its rows bind.
        settle();
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object o, String name) {
        try {
            // getDeclaredField searches only o's own class, not its superclasses, so o's class
            // must declare the field itself.
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return (T) f.get(o);
        } catch (ReflectiveOperationException e) {
            // A missing or unreadable field becomes a test failure rather than a checked
            // exception.
            throw new AssertionError(e);
        }
    }
}
