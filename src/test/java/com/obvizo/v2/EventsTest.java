/*
 * Robolectric tests for the event sections, run against StubServer: the classic list in date
 * order, the expandable list grouped by day with its sliding map, and the detail pagers those
 * lists open. Each test opens a section, waits for its list to fill, and reads rows, groups,
 * started intents, map markers and pager pages. Fragments and pages are found by walking fragment
 * managers and reading private fields by reflection. Settings edited in a test are dropped after
 * it, so each test starts from freshly loaded settings.
 */
package com.obvizo.v2;

import static com.obvizo.v2.AppUser.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.geonews.tv.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.obvizo.stubserver.StubServer;
import com.obvizo.v2.activities.DetailSwipeActivity;
import com.obvizo.v2.activities.EventDetailActivity;
import com.obvizo.v2.activities.EventDetailMapActivity;
import com.obvizo.v2.activities.RootActivity;
import com.obvizo.v2.activities.SharingManagerActivity;
import com.obvizo.v2.fragments.SimpleMulticatListFragment;
import com.obvizo.v2.fragments.events.EventListClassic;
import com.obvizo.v2.fragments.events.EventListMapExpandable;
import com.obvizo.v2.fragments.events.EventMapListFragment;
import com.obvizo.v2.models.GBEvent;
import com.obvizo.v2.views.CommonToolbarItem;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Issue 6, jobs 1-3: the event lists (classic, expandable with its map) and the event detail pagers. */
@RunWith(AppTestRunner.class)
public class EventsTest {

    /**
     * The stub backend is started before each test because every list here fills from its
     * responses.
     */
    @Before
    public void setUp() {
        StubServer.start();
    }

    @After
    public void reloadSettings() throws Exception {
        // Nulling the static settings field makes the next test load the settings again, so edits
        // such as the expandable-mode change in job 2 do not leak into other tests.
        settingsField().set(null, null);
    }

    // ---------------------------------------------------------------- job 1

    @Test
    public void classicListShowsUpcomingEventsByDateAndOpensTheTappedOne() throws Exception {
        // The classic list is the section's fragment looked up with subsection -1, and classicList
        // only returns once it holds more than its spacer row.
        RootActivity root = openSection("events");
        ListView list = classicList(root);
        // the past fair and marathon are gone; the exhibition still running stays, first
        assertEquals(Arrays.asList("Maps of the old town", "Harbour fireworks", "Christmas market", "Winter jazz night"), titles(list));
        // Adapter positions count the spacer row 0, so position 3 is the third title, Christmas
        // market, and 4 is Winter jazz night.
        View market = list.getAdapter().getView(3, null, list);
        View jazz = list.getAdapter().getView(4, null, list);
        // the two events of Christmas Eve share one date band
        assertEquals(View.VISIBLE, market.findViewById(R.id.event_date).getVisibility());
        assertTrue(text(market, R.id.event_date).contains("2090"));
        // Only the first event of a date shows the date band; the jazz night follows the market on
        // the same day, so its band is hidden.
        assertEquals(View.GONE, jazz.findViewById(R.id.event_date).getVisibility());
        assertTrue(text(jazz, R.id.event_infos).endsWith(" - Old theatre, 2 Quay street"));

        // Row 3 is passed as both position and id, as the list's own click dispatch would do.
        list.performItemClick(market, 3, 3);
        Intent detail = shadowOf(root).getNextStartedActivity();
        // the section's detail template is the banner (map) one
        assertEquals(EventDetailMapActivity.class.getName(), detail.getComponent().getClassName());
        // The detail index is the row minus the spacer: row 3 gives item 2 among the four events.
        assertEquals(2, detail.getIntExtra("selectedItem", -1));
        assertEquals("events", detail.getStringExtra("sectionIndex"));
        ArrayList<GBEvent> items = detail.getParcelableArrayListExtra("items");
        assertEquals("Christmas market", items.get(2).getTitle());
        // The intent carries the whole list, four upcoming events, so the pager can swipe between
        // them.
        assertEquals(4, items.size());
    }

    // ---------------------------------------------------------------- job 2

    @Test
    public void expandableListGroupsByDateAndTheMapShowsTheEventsAndOpensOne() throws Exception {
        RootActivity root = openSection("events_map");
        // Subsection 0 is the first page of the section's multi-category pager.
        ExpandableListView list = expandableList(root, 0);
        // group 0 is the spacer; a day per group, the festival repeated while it lasts, the past parade gone
        assertEquals(Arrays.asList("Street food festival", "Open-air cinema"), children(list, 1));
        assertEquals(Arrays.asList("Street food festival", "Concert in the park"), children(list, 2));
        assertEquals(Arrays.asList("Book signing"), children(list, 3));
        // Group 2 is the second day, which holds the festival and the concert.
        View day = list.getExpandableListAdapter().getGroupView(2, false, null, list);
        assertTrue(text(day, R.id.event_group_date).contains("2090"));
        // starts with the first day open; opening one closes the others
        assertOpen(list, true, false, false);
        // Group 2 opens and day 1 closes; the second click on it closes it again, leaving every
        // day shut.
        clickGroup(list, 2);
        assertOpen(list, false, true, false);
        clickGroup(list, 2);
        assertOpen(list, false, false, false);
        clickGroup(list, 3);
        assertOpen(list, false, false, true);

        // a child opens the classic detail on that event
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(3, 0)), 0);
        // A child of group 3 is the book signing alone, and the intent's item 0 is that event.
        Intent detail = shadowOf(root).getNextStartedActivity();
        assertEquals(EventDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("Book signing", ((GBEvent) detail.getParcelableArrayListExtra("items").get(0)).getTitle());

        // the map button slides to the map: one marker per event with a place (not the book signing)
        View button = root.findViewById(R.id.map_button);
        // The button scrolls the horizontal container; settle() runs before the scroll offset is
        // read.
        button.performClick();
        settle();
        // The map sits one screen to the right of the list, so a full slide leaves scrollX equal
        // to the display width.
        assertEquals(root.getResources().getDisplayMetrics().widthPixels, root.findViewById(R.id.horizontal_scroll_content).getScrollX());
        EventMapListFragment map = find(root.getSupportFragmentManager(), EventMapListFragment.class, null);
        // Markers follow the list order, and the book signing has no place, so it gets none; the
        // festival gets one marker even though it spans two days.
        assertEquals(Arrays.asList("Street food festival", "Open-air cinema", "Concert in the park"), markerTitles(map.getMap()));
        // Index 1 of the marker list is the cinema, second in the titles above.
        Marker cinema = markers(map.getMap()).get(1);
        cinema.showInfoWindow();
        TextView window = (TextView) map.getView().findViewById(R.id.maps_info_title);
        assertEquals("Open-air cinema", window.getText().toString());
        assertEquals("South beach", text(map.getView(), R.id.maps_info_subtitle));
        ((View) window.getParent().getParent()).performClick();
        detail = shadowOf(root).getNextStartedActivity();
        assertEquals(EventDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The started detail intent is built into a real activity to check that it opens on the
        // cinema page.
        FragmentActivity page = Robolectric.buildActivity(EventDetailActivity.class, detail).setup().get();
        settle();
        assertEquals("Open-air cinema", text(page(page, 0).getView(), R.id.event_detail_title));

        // the concerts page puts its own events on the map
        ((ViewPager) root.findViewById(R.id.multicat_pager)).setCurrentItem(1);
        // Switching the pager to subsection 1 loads that page's list; the wait lets the map's
        // markers be replaced by the concerts page's events.
        expandableList(root, 1);
        await(() -> markerTitles(map.getMap()).equals(Arrays.asList("Concert in the park", "Jazz quartet on the roof")));

        // other settings: all days start open, and closing one closes them all
        JSONObject section = section("events_map");
        section.put("startexpandablemode", "all_opened").put("expandablemode", "opening_one_opens_all");
        root.switchMenuEntry("events");
        root.switchMenuEntry("events_map");
        settle();
        ExpandableListView again = expandableList(root, 0);
        // The wait on the last day covers the groups being opened only after the list has filled.
        await(() -> again.isGroupExpanded(3));
        assertOpen(again, true, true, true);
        // With opening_one_opens_all, closing day 1 closes every day, and opening day 3 opens them
        // all again.
        clickGroup(again, 1);
        assertOpen(again, false, false, false);
        clickGroup(again, 3);
        assertOpen(again, true, true, true);
    }

    // ---------------------------------------------------------------- job 3

    @Test
    public void mapDetailPagerOpensOnTheTappedEventWithItsMapShareAndNoAd() throws Exception {
        RootActivity root = openSection("events");
        ListView list = classicList(root);
        // Row 4 is the jazz night, so the detail intent's selectedItem is 3.
        list.performItemClick(list.getAdapter().getView(4, null, list), 4, 4);
        Intent intent = shadowOf(root).getNextStartedActivity();
        EventDetailMapActivity detail = Robolectric.buildActivity(EventDetailMapActivity.class, intent).setup().get();
        settle();

        // no ad comes: the ad space stays hidden and the pager shows, on the tapped event
        assertEquals(View.GONE, detail.findViewById(R.id.ad_view).getVisibility());
        // The pager shows even though no ad arrives; the view is checked for an adapter and for
        // the selected page.
        ViewPager pager = (ViewPager) detail.findViewById(R.id.viewpager);
        assertNotNull(pager.getAdapter());
        assertEquals(3, pager.getCurrentItem());
        // Page 3 must be live in the activity's page list; page() fails otherwise.
        View page = page(detail, 3).getView();
        assertEquals("Winter jazz night", text(page, R.id.event_detail_title));
        assertEquals("Old theatre, 2 Quay street", text(page, R.id.event_detail_address));
        assertTrue(text(page, R.id.event_detail_content).contains("Doors open at 19:30."));
        // The page's map fragment is one of its child fragments; find walks them.
        GoogleMap map = find(page(detail, 3).getChildFragmentManager(), SupportMapFragment.class, null).getMap();
        assertEquals(Arrays.asList("Winter jazz night"), markerTitles(map));
        // 43.2965 is checked to four decimals, the tolerance given.
        assertEquals(43.2965, markers(map).get(0).getPosition().latitude, 1e-4);

        // share from the toolbar shares the event on screen
        CommonToolbarItem share = null;
        // Every toolbar item in the window is scanned, and the last one of type SHARE is kept.
        for (View v : views(detail.getWindow().getDecorView(), CommonToolbarItem.class)) {
            if (((CommonToolbarItem) v).getType() == CommonToolbarItem.ItemType.SHARE) share = (CommonToolbarItem) v;
        }
        ((ViewGroup) share).getChildAt(0).performClick();
        Intent shared = shadowOf(detail).getNextStartedActivity();
        assertEquals(SharingManagerActivity.class.getName(), shared.getComponent().getClassName());
        assertEquals("Winter jazz night", shared.getStringExtra("articleTitle"));
        // The shared URL is the event's page on the stub backend, not a link built from the title.
        assertEquals("http://backend.example/pages/e1.html", shared.getStringExtra("articleURL"));

        // another page asks for an ad again: still none, the page keeps no space for it
        pager.setCurrentItem(2);
        // Moving to page 2 makes the activity ask for an ad again, and settle() lets that request
        // end before the checks.
        settle();
        assertEquals(View.GONE, detail.findViewById(R.id.ad_view).getVisibility());
        View market = page(detail, 2).getView();
        assertEquals("Christmas market", text(market, R.id.event_detail_title));
        // Zero bottom padding shows the page keeps no room for the absent ad.
        assertEquals(0, market.getPaddingBottom());
        assertEquals(View.GONE, market.findViewById(R.id.event_detail_map).getVisibility());
    }

    // ------------------------------------------------------------------------------------ helpers

    private static ListView classicList(RootActivity root) throws Exception {
        // The list is the pull-to-refresh ListView inside the classic list fragment; more than one
        // row means the events came in after the spacer.
        ListView list = (ListView) find(root.getSupportFragmentManager(), EventListClassic.class, -1).getView().findViewById(R.id.ptr_list);
        await(() -> list.getCount() > 1);
        return list;
    }

    /**
     * The fragment is awaited before use because the pager creates its pages later; it is then
     * looked up again because the lambda's result is only a boolean.
     */
    private static ExpandableListView expandableList(RootActivity root, int subsection) throws Exception {
        await(() -> find(root.getSupportFragmentManager(), EventListMapExpandable.class, subsection) != null);
        ExpandableListView list = (ExpandableListView) find(root.getSupportFragmentManager(), EventListMapExpandable.class, subsection)
                .getView().findViewById(R.id.ptr_list);
        // More than one group means at least one day has been added after the spacer group.
        await(() -> list.getExpandableListAdapter().getGroupCount() > 1);
        return list;
    }

    /** The titles of the list's event rows (row 0 is the spacer). */
    private static List<String> titles(ListView list) {
        // Rows are inflated through the adapter with no recycled view, so rows off screen are read
        // too.
        List<String> titles = new ArrayList<String>();
        for (int i = 1; i < list.getCount(); i++) titles.add(text(list.getAdapter().getView(i, null, list), R.id.event_title));
        return titles;
    }

    /**
     * The child views come straight from the adapter, so a group's titles can be read whether it
     * is open or closed.
     */
    private static List<String> children(ExpandableListView list, int group) {
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < adapter.getChildrenCount(group); i++) {
            titles.add(text(adapter.getChildView(group, i, false, null, list), R.id.event_title));
        }
        return titles;
    }

    /**
     * The group's flat position depends on which groups are open, so it is recomputed at each
     * click; the group index is passed as the id.
     */
    private static void clickGroup(ExpandableListView list, int group) {
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group)), group);
        settle();
    }

    /**
     * Flag i is checked against group i + 1, since group 0 is the spacer; the message names that
     * group.
     */
    private static void assertOpen(ExpandableListView list, boolean... open) {
        for (int i = 0; i < open.length; i++) assertEquals("group " + (i + 1), open[i], list.isGroupExpanded(i + 1));
    }

    /**
     * The map keeps its markers in a private list, read by reflection in insertion order.
     */
    @SuppressWarnings("unchecked")
    private static List<Marker> markers(GoogleMap map) throws Exception {
        Field markers = GoogleMap.class.getDeclaredField("mMarkers");
        markers.setAccessible(true);
        return (List<Marker>) markers.get(map);
    }

    /**
     * Checked reflection errors are rethrown as AssertionError so the method can be used inside
     * await lambdas.
     */
    private static List<String> markerTitles(GoogleMap map) {
        List<String> titles = new ArrayList<String>();
        try {
            for (Marker m : markers(map)) titles.add(m.getTitle());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return titles;
    }

    /** The fragment of class cls under fm (at any depth); for a list page, the one of the subsection. */
    private static <T> T find(FragmentManager fm, Class<T> cls, Integer subsection) {
        // The search is depth first: each fragment is tested, then its child fragments, but only
        // when it has a view.
        if (fm.getFragments() == null) return null;
        for (Fragment f : fm.getFragments()) {
            if (f == null) continue;
            // A null subsection matches any fragment of the class; otherwise the fragment's
            // subsection index must equal it.
            if (cls.isInstance(f) && (subsection == null || subsection(f) == subsection)) return cls.cast(f);
            T child = f.getView() != null ? find(f.getChildFragmentManager(), cls, subsection) : null;
            if (child != null) return child;
        }
        return null;
    }

    /**
     * The subsection index is a private field declared on SimpleMulticatListFragment, so the
     * fragment must be of that class for the read to succeed.
     */
    private static int subsection(Fragment f) {
        try {
            Field index = SimpleMulticatListFragment.class.getDeclaredField("mSubsectionIndex");
            index.setAccessible(true);
            return index.getInt(f);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The live page at position in a detail pager. */
    @SuppressWarnings("unchecked")
    private static Fragment page(FragmentActivity detail, int position) throws Exception {
        // The detail activity holds its pages as weak references by position, so only pages still
        // alive and created can be read; the assertion ensures the page has its view.
        Field list = DetailSwipeActivity.class.getDeclaredField("mFragList");
        list.setAccessible(true);
        Fragment f = ((android.util.SparseArray<java.lang.ref.WeakReference<Fragment>>) list.get(detail)).get(position).get();
        assertNotNull(f.getView());
        return f;
    }
}
