/*
 * Drives the places section end to end under Robolectric against StubServer. A simulated GPS fix
 * feeds the places request, and the tests then check the classic list, the place detail with its
 * share button, the map pane with its markers and the grid template, followed by searches started
 * from the section. Each test first starts the stub server and clears its recorded requests.
 * Afterwards the static settings field reached through settingsField is nulled, because several
 * tests edit section entries in place with put. Screens are reached through openSection, await and
 * settle, and taps are checked through the intents Robolectric records rather than through real
 * activity starts.
 */
package com.obvizo.v2;

import static com.obvizo.v2.AppUser.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.geonews.tv.R;
import com.google.android.gms.maps.model.Marker;
import com.obvizo.stubserver.StubServer;
import com.obvizo.v2.activities.MapsDetailClassicActivity;
import com.obvizo.v2.activities.RootActivity;
import com.obvizo.v2.activities.SharingManagerActivity;
import com.obvizo.v2.adapters.MapsListClassicAdapter;
import com.obvizo.v2.adapters.MapsListGridAdapter;
import com.obvizo.v2.adapters.ResultSearchListAdapter;
import com.obvizo.v2.fragments.map.MapListFragment;
import com.obvizo.v2.fragments.search.ResultSearchListWithMap;
import com.obvizo.v2.views.CommonNavbarButton;
import com.obvizo.v2.views.MapsDetailClassicToolbar;
import com.obvizo.v2.views.cells.MapsListGridLeftCell;
import com.obvizo.v2.views.cells.MapsListGridRightCell;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.List;

/** Issue 6, jobs 4 and 6: the places section (classic and grid lists, its Google map) and the search from it. */
@RunWith(AppTestRunner.class)
public class PlacesTest {

    @Before
    public void setUp() {
        // Received requests are cleared because assertions read entry 0 of StubServer.received,
        // which must be this test's own first request.
        StubServer.start();
        StubServer.clearReceived();
    }

    @After
    public void reloadSettings() throws Exception {
        // Nulls the static field that settingsField returns. The tests change section("places")
        // entries such as template and type in place, so the held object is dropped to keep one
        // test's edits out of the next.
        settingsField().set(null, null);
    }

    // ---------------------------------------------------------------- job 4

    @Test
    @Config(qualifiers = "h1000dp")
    public void placeListsShowDistancesAndTheMapAndOpenThePlace() throws Exception {
        // Fine location permission, an enabled GPS provider and a simulated fix must all be set
        // before the section opens, so that the places request carries these coordinates as its
        // geoloc query.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(43.2965);
        here.setLongitude(5.3698);
        here.setTime(System.currentTimeMillis());
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).simulateLocation(here);

        // classic list: the places nearest first, with their distance and category
        RootActivity root = openSection("places");
        // The test waits for seven rows, although the detail intent below lists only five place
        // ids, so the list holds rows that are not places. Waiting on the count also makes sure
        // the stub answer has been bound to the list.
        ListView list = await(root, ListView.class, l -> l.getAdapter() instanceof MapsListClassicAdapter && l.getCount() == 7);
        // The query carries the fix set above, latitude then longitude, joined by a comma.
        assertEquals("geoloc=43.2965,5.3698", StubServer.received("/feeds/places.json").get(0).get("_query"));
        List<String> texts = texts(list);
        // In tree order, the three texts after a place name are its address, category and
        // distance. The slice from the name's index to that index plus four therefore checks one
        // row's content and its order.
        assertEquals(List.of("Harbour museum", "1 Quay street", "MUSEUM", "367 m"), texts.subList(texts.indexOf("Harbour museum"), texts.indexOf("Harbour museum") + 4));
        assertTrue(texts.containsAll(List.of("Old lighthouse", "1.5 km", "Market hall", "948 m")));
        // The h1000dp qualifier gives a tall window so that every row is laid out. Each row's
        // distance line must have a positive height and end inside its parent's bottom padding,
        // and that parent must end inside the row.
        for (View row : views(list, MapsListGridLeftCell.class)) { // each row shows all its lines
            View distance = row.findViewById(R.id.map_distance), lines = (View) distance.getParent();
            assertTrue(distance.getHeight() > 0 && distance.getBottom() <= lines.getHeight() - lines.getPaddingBottom()
                    && lines.getBottom() <= ((View) lines.getParent()).getHeight());
        }
        // Row position 4 maps to item index 2 of the five ids, which is p2. That is why the detail
        // below shows Old lighthouse.
        list.performItemClick(list.getChildAt(4), 4, 4);
        Intent detail = shadowOf(root).getNextStartedActivity();
        assertEquals(MapsDetailClassicActivity.class.getName(), detail.getComponent().getClassName());
        // The ids follow the displayed nearest-first order, not their numbering.
        assertEquals(List.of("p1", "p5", "p2", "p4", "p3"), detail.getStringArrayListExtra("items"));
        assertEquals(2, detail.getIntExtra("selectedItem", -1));

        // the detail: the tapped place, a share button in its toolbar
        FragmentActivity page = Robolectric.buildActivity(MapsDetailClassicActivity.class, detail).setup().get();
        // Lets the detail's pending work run before its texts are read.
        settle();
        assertTrue(texts(page.getWindow().getDecorView()).containsAll(List.of("Old lighthouse", "The lighthouse of 1850, open on Sundays.")));
        // The detail toolbar holds exactly one item, the share button, which is the first child of
        // that item's container.
        ViewGroup items = (ViewGroup) views(page.getWindow().getDecorView(), MapsDetailClassicToolbar.class).get(0).findViewById(R.id.toolbar_items);
        assertEquals(1, items.getChildCount());
        ((ViewGroup) items.getChildAt(0)).getChildAt(0).performClick();
        // Sharing passes the title of the place shown, not that of the first place in the list.
        Intent shared = shadowOf(page).getNextStartedActivity();
        assertEquals(SharingManagerActivity.class.getName(), shared.getComponent().getClassName());
        assertEquals("Old lighthouse", shared.getStringExtra("articleTitle"));

        // the map button slides to the map: a marker per place; an info window opens the place
        Fragment section = root.getSupportFragmentManager().findFragmentById(R.id.swipe_menu_activity_background);
        // The first right-hand navbar button slides the section's horizontal content over to the
        // map pane.
        views(section.getView().findViewById(R.id.navbar_right_buttons), CommonNavbarButton.class).get(0).performClick();
        settle();
        // After settling, the content is scrolled by one full screen width, for example 1080
        // pixels on a display 1080 pixels wide, which brings the map pane into view.
        assertEquals(root.getResources().getDisplayMetrics().widthPixels, section.getView().findViewById(R.id.horizontal_scroll_content).getScrollX());
        MapListFragment map = child(section, MapListFragment.class);
        // The map keeps its markers in a private mMarkers field, read by reflection through the
        // field helper. Five markers match the five place ids.
        List<Marker> markers = field(map.getMap(), "mMarkers");
        assertEquals(5, markers.size());
        // Marker 3 is Fine arts museum. Clicking its info window, found two parents above the
        // title view, opens the detail at index 3, which holds p4 in the same order as the list.
        markers.get(3).showInfoWindow();
        assertTrue(texts(map.getView()).containsAll(List.of("Fine arts museum", "12 Palace avenue")));
        ((View) ((View) map.getView().findViewById(R.id.maps_info_title)).getParent().getParent()).performClick();
        detail = shadowOf(root).getNextStartedActivity();
        assertEquals(MapsDetailClassicActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(3, detail.getIntExtra("selectedItem", -1));
        assertEquals("p4", detail.getStringArrayListExtra("items").get(3));

        // the section with the grid template, on its museums subsection: pictures left and right in turn
        section("places").put("template", "maps_list_grid");
        // Entry 1 is the museums subsection. It yields four grid rows holding two places, p1 and
        // p4.
        root.switchSwipeCategorieEntry("places", 1);
        // Requiring getChildCount to be 4 waits until all rows exist as views, not only as adapter
        // items.
        ListView grid = await(root, ListView.class, l -> l.getAdapter() instanceof MapsListGridAdapter && l.getCount() == 4 && l.getChildCount() == 4);
        // Rows 2 and 3 alternate between left and right cells, so the pictures switch sides from
        // one place to the next.
        assertTrue(grid.getChildAt(2) instanceof MapsListGridLeftCell);
        assertTrue(grid.getChildAt(3) instanceof MapsListGridRightCell);
        assertTrue(texts(grid.getChildAt(3)).containsAll(List.of("Fine arts museum", "MUSEUM", "2.2 km")));
        // Row 3 is the second place of the subsection, so selectedItem is 1 among the two ids.
        grid.performItemClick(grid.getChildAt(3), 3, 3);
        detail = shadowOf(root).getNextStartedActivity();
        assertEquals(List.of("p1", "p4"), detail.getStringArrayListExtra("items"));
        assertEquals(1, detail.getIntExtra("selectedItem", -1));
    }

    // ---------------------------------------------------------------- job 6

    @Test
    public void searchFromThePlacesListShowsResultsWithTheirMapOrNoResult() throws Exception {
        RootActivity root = openSection("places");
        // Searching replaces the section fragment with a ResultSearchListWithMap in the same
        // container, which is read back just below.
        search(root, "museum");
        ResultSearchListWithMap results = (ResultSearchListWithMap) root.getSupportFragmentManager().findFragmentById(R.id.swipe_menu_activity_background);
        ListView list = await(root, ListView.class, l -> l.getAdapter() instanceof ResultSearchListAdapter && l.getCount() == 3);
        // No fix is set in this test, so geoloc is sent empty. The section id goes along with the
        // words.
        assertEquals("q=museum&section=places&geoloc=", StubServer.received("/search").get(0).get("_query"));
        assertTrue(texts(list).containsAll(List.of("Harbour museum", "Fine arts museum")));
        MapListFragment map = child(results, MapListFragment.class);
        List<Marker> markers = field(map.getMap(), "mMarkers");
        // Markers follow the result order, so marker 1 carries Fine arts museum.
        assertEquals("Fine arts museum", markers.get(1).getTitle());

        // a places section names the place detail
        list.performItemClick(list.getChildAt(2), 2, 2);
        // Row 2 of the three result rows is the second place found. The detail therefore opens at
        // index 1 of p1 and p4, and the places section id is passed with it.
        Intent detail = shadowOf(root).getNextStartedActivity();
        assertEquals(MapsDetailClassicActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(List.of("p1", "p4"), detail.getStringArrayListExtra("items"));
        assertEquals(1, detail.getIntExtra("selectedItem", -1));
        assertEquals("places", detail.getStringExtra("sectionIndex"));

        // back to the list, a search that finds nothing
        views(results.getView().findViewById(R.id.navbar_left_buttons), CommonNavbarButton.class).get(0).performClick();
        settle();
        search(root, "zzz");
        // A search with no match shows the search_noresult view rather than an empty list.
        TextView none = await(root, TextView.class, t -> t.getId() == R.id.search_noresult && t.isShown());
        assertEquals("No result", none.getText().toString());
    }

    @Test
    public void backFromTheMapGivesTheCategoriesTheirSpaceAgain() throws Exception {
        // Each map template is checked in turn. The under_navbar area must shrink while the map is
        // shown, and regain its exact former height when the same button brings the list back.
        for (String template : new String[] { "maps_list_classic", "mapbox_list_classic" }) {
            section("places").put("template", template);
            // A fresh section is opened for each template so that the value just put is read.
            Fragment section = openSection("places").getSupportFragmentManager().findFragmentById(R.id.swipe_menu_activity_background);
            View under = section.getView().findViewById(R.id.under_navbar), map = section.getView().findViewById(R.id.navbar_right_buttons);
            int withCategories = under.getLayoutParams().height;
            views(map, CommonNavbarButton.class).get(0).performClick();
            settle();
            assertTrue(template, under.getLayoutParams().height < withCategories);
            views(map, CommonNavbarButton.class).get(0).performClick();
            settle();
            assertEquals(template, withCategories, under.getLayoutParams().height);
        }
    }

    @Test
    public void aResultOfAnotherModuleOpensNothingAndBackTheListKeepsOneMap() throws Exception {
        // With the section typed as agenda, its search results belong to another module.
        section("places").put("type", "agenda");
        RootActivity root = openSection("places");
        Fragment section = root.getSupportFragmentManager().findFragmentById(R.id.swipe_menu_activity_background);
        search(root, "museum");
        ResultSearchListWithMap results = (ResultSearchListWithMap) root.getSupportFragmentManager().findFragmentById(R.id.swipe_menu_activity_background);
        ListView list = await(root, ListView.class, l -> l.getAdapter() instanceof ResultSearchListAdapter && l.getCount() == 3);
        list.performItemClick(list.getChildAt(2), 2, 2);
        // Tapping such a result starts no activity at all.
        assertEquals(null, shadowOf(root).getNextStartedActivity());

        views(results.getView().findViewById(R.id.navbar_left_buttons), CommonNavbarButton.class).get(0).performClick();
        settle();
        int maps = 0;
        // Counts the MapListFragment children of the original section fragment. Exactly one must
        // remain after coming back, so returning from the results adds no second map.
        for (Fragment f : section.getChildFragmentManager().getFragments()) maps += f instanceof MapListFragment ? 1 : 0;
        assertEquals(1, maps);
    }

    // ------------------------------------------------------------------------------------ helpers

    /** Types words in the places list's search bar and presses its button. */
    private static void search(RootActivity root, String words) throws Exception {
        // Only a shown search field is accepted, and the button is looked up under that field's
        // parent.
        EditText field = await(root, EditText.class, f -> f.getId() == R.id.search_field && f.isShown());
        field.setText(words);
        ((View) field.getParent()).findViewById(R.id.search_button).performClick();
        settle();
    }

    private static <T> T child(Fragment parent, Class<T> cls) {
        // Returns the first child fragment of the class, or fails the test naming the class.
        for (Fragment f : parent.getChildFragmentManager().getFragments()) if (cls.isInstance(f)) return cls.cast(f);
        throw new AssertionError("no " + cls.getSimpleName());
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object o, String name) throws Exception {
        // getDeclaredField looks only at the object's own class and not at its superclasses, so
        // the name must be declared there. setAccessible lets a private field be read.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(o);
    }
}
