/*
 * Robolectric tests for starting the app and moving through its root screens: the swipe menu
 * roots, the mini grid home, the legacy root and the from-scratch web home. Each test loads the
 * settings, may edit the live settings JSON, then starts the app the way the launcher does and
 * follows the intents it starts. start() builds the launcher activity and then whichever root
 * activity it opened. Menu rows are read by scrolling the ExpandableListView to each flat
 * position, because only visible rows have views. Settings edits are cleared after each test, and
 * the interstitial check sets the stats manager's background time by reflection.
 */
package com.obvizo.v2;

import static com.obvizo.v2.AppUser.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.geonews.tv.R;
import com.obvizo.stubserver.StubServer;
import com.obvizo.v2.activities.AdInterstitialActivity;
import com.obvizo.v2.activities.FromScratchHomeActivity;
import com.obvizo.v2.activities.HomeRootActivity;
import com.obvizo.v2.activities.MiniGridHomeActivity;
import com.obvizo.v2.activities.NewSwipeActivity;
import com.obvizo.v2.activities.SwipeActivity;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.stats.StatsManager;
import com.obvizo.v2.views.CommonNavbarButton;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** The start, the root screens and how they open sections (issue 3, jobs 1, 2, 3, 4 and 7). */
@RunWith(AppTestRunner.class)
public class HomeNavigationTest {

    @Before
    public void startServer() {
        // The stub backend must be up before any screen loads its sections.
        StubServer.start();
    }

    @After
    public void reloadSettings() throws Exception {
        // Clearing the static sRoot makes Settings load afresh for the next test, dropping the
        // JSON edits made through settings().
        settingsField("sRoot").set(null, null);
    }

    @Test
    public void appStartsIntoTheRootTheSettingsNameWithItsTargets() throws Exception {
        // launch checks which root the launcher opened and drops the interstitial intent sent at
        // start.
        Activity root = launch(NewSwipeActivity.class);
        List<String> titles = menuTitles(root);
        // One menu row per root target, no header or footer rows.
        assertEquals(Settings.getGbsettingsRootTargets().length, titles.size());
        assertEquals("News", titles.get(0));
        assertEquals("Videos", titles.get(1));
        assertEquals("Contact us", titles.get(titles.size() - 1));

        // with the profile hooked, the profile section comes first, once
        settings().getJSONObject("login").put("hookuserprofile", true);
        titles = menuTitles(launch(NewSwipeActivity.class));
        assertEquals("My profile", titles.get(0));
        assertEquals("News", titles.get(1));
        // The count is unchanged, so the profile section is moved to the top, not added a second
        // time.
        assertEquals(Settings.getGbsettingsRootTargets().length, titles.size());
    }

    @Test
    public void menuEntriesOpenTheirSectionsInTheRoot() throws Exception {
        FragmentActivity root = (FragmentActivity) launch(NewSwipeActivity.class);
        ExpandableListView menu = (ExpandableListView) root.findViewById(R.id.swipe_menu_list);
        // The menu is present in the layout but not shown until the navbar button opens it.
        assertTrue(!menu.isShown());
        // The menu button is the first CommonNavbarButton found in the shown section's view tree.
        View menuButton = find(section(root, R.id.swipe_menu_activity_background).getView(), CommonNavbarButton.class);
        menuButton.performClick();
        settle();
        assertTrue(menu.isShown());

        tapRow(menu, "Home page");
        // Tapping a row replaces the fragment in the content container and closes the menu.
        assertTrue(textsOn(section(root, R.id.swipe_menu_activity_background)).contains("Home page"));
        assertTrue(!menu.isShown());

        // a section with subsections expands; its subsection opens that page
        tapRow(menu, "Videos");
        assertTrue(textsOn(menu).contains("Sport"));
        tapRow(menu, "Sport");
        // The subsection title takes the selected color set for the section's expandable
        // categories, and other rows keep another color.
        int selected = Settings.getGbsettingsSectionsCategoriesExpandableSelectedtextcolor("videos");
        assertEquals(selected, titleColor(menu, "Sport"));
        assertTrue(selected != titleColor(menu, "Latest"));
        assertTrue(textsOn(section(root, R.id.swipe_menu_activity_background)).contains("Videos"));

        // a click-to section runs its link and keeps the content
        tapRow(menu, "Home page");
        Fragment home = section(root, R.id.swipe_menu_activity_background);
        // Earlier started intents are cleared so the next one read comes from the contact tap.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        tapRow(menu, "Contact us");
        Intent link = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://backend.example/pages/contact.html", link.getDataString());
        // The contact row only starts a view intent; the same fragment instance remains in the
        // container.
        assertSame(home, section(root, R.id.swipe_menu_activity_background));
    }

    @Test
    public void miniGridShowsFourTilesAndOpensATileInHomeRoot() throws Exception {
        // The template edit switches the root that the launcher opens to the mini grid.
        settings().getJSONObject("root").put("template", "minigrid");
        Activity home = launch(MiniGridHomeActivity.class);
        List<String> texts = textsOn(home.findViewById(R.id.main_background));
        // The four tiles take the first four root targets in order.
        assertEquals(List.of("News", "Videos", "Podcasts", "SoundCloud"), texts);
        assertEquals(View.VISIBLE, home.findViewById(R.id.settings).getVisibility());

        home.findViewById(R.id.background_activity).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(HomeRootActivity.class.getName(), next.getComponent().getClassName());
        // The background_activity tile holds the second target, videos, and opens it inside
        // HomeRootActivity.
        assertEquals("videos", next.getStringExtra("sectionId"));

        // two targets: two tiles
        settings().getJSONObject("root").put("targets", new JSONArray().put("home").put("slideshow").put("contact"));
        // With three targets set, the grid shows just those three tiles.
        home = launch(MiniGridHomeActivity.class);
        assertEquals(List.of("Home page", "Highlights", "Contact us"), textsOn(home.findViewById(R.id.main_background)));
        // The background_region tile holds the first target, home, which HomeRootActivity then
        // shows in its content.
        home.findViewById(R.id.background_region).performClick();
        next = shadowOf(home).getNextStartedActivity();
        FragmentActivity section = Robolectric.buildActivity(HomeRootActivity.class, next).setup().get();
        settle();
        assertTrue(textsOn(section(section, R.id.home_root_content)).contains("Home page"));
    }

    @Test
    public void miniGridWithoutTargetsStartsWithNoTile() throws Exception {
        // With the targets key removed, the grid has no tile text at all.
        settings().getJSONObject("root").put("template", "minigrid").remove("targets");
        Activity home = launch(MiniGridHomeActivity.class);
        assertEquals(List.of(), textsOn(home.findViewById(R.id.main_background)));
    }

    @Test
    public void legacyRootAndFromScratchHomeOpenSections() throws Exception {
        settings().getJSONObject("root").put("template", "legacy");
        // The legacy template starts SwipeActivity, whose content sits in a parent that slides
        // aside to reveal the menu.
        FragmentActivity root = (FragmentActivity) launch(SwipeActivity.class);
        ExpandableListView menu = (ExpandableListView) root.findViewById(R.id.swipe_menu_list);
        View content = (View) root.findViewById(R.id.swipe_activity_content).getParent();
        find(section(root, R.id.swipe_activity_content).getView(), CommonNavbarButton.class).performClick();
        settle();
        // A left edge above zero means the content moved right when the menu opened; tapping a row
        // slides it back to zero or less.
        assertTrue(content.getLeft() > 0);
        tapRow(menu, "Highlights");
        assertTrue(content.getLeft() <= 0);
        assertTrue(textsOn(section(root, R.id.swipe_activity_content)).contains("Highlights"));
        tapRow(menu, "Videos");
        tapRow(menu, "Sport");
        assertTrue(textsOn(section(root, R.id.swipe_activity_content)).contains("Videos"));

        settings().getJSONObject("root").put("template", "fromscratch");
        Activity home = launch(FromScratchHomeActivity.class);
        WebView page = (WebView) home.findViewById(R.id.from_scratch_webview);
        // A gotosection link with an id opens that section in HomeRootActivity instead of loading
        // in the WebView.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "obvizo://gotosection?id=videos");
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(HomeRootActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("videos", next.getStringExtra("sectionId"));

        // a tel: link: the number as written, called once the alert is confirmed
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "tel:+442079460000");
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        // The alert shows the link exactly as given, and ACTION_CALL is started only after its
        // positive button.
        assertEquals("tel:+442079460000", shadowOf(alert).getMessage().toString());
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        Intent call = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+442079460000", call.getDataString());
    }

    @Test
    public void fromScratchHomeSmsAndMailLinksKeepTheirValues() throws Exception {
        settings().getJSONObject("root").put("template", "fromscratch");
        Activity home = launch(FromScratchHomeActivity.class);
        WebView page = (WebView) home.findViewById(R.id.from_scratch_webview);
        // an sms: link whose body holds an encoded percent sign, sent once the alert is confirmed
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "sms:0612345678?body=100%25%20sure");
        // The positive button confirms the sms alert before the intent is read.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        Intent sms = shadowOf(home).getNextStartedActivity();
        // The address is the part before the query, and the body is decoded once: %25 becomes %
        // and %20 a space, giving "100% sure".
        assertEquals("0612345678", sms.getStringExtra("address"));
        assertEquals("100% sure", sms.getStringExtra("sms_body"));

        // mailto: links with a recipient alone, and with a hash sign in the body
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "mailto:info@backend.example");
        // The mail intent is wrapped in the started intent's EXTRA_INTENT.
        Intent mail = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // A recipient alone gets empty subject and body parameters appended.
        assertEquals("mailto:info@backend.example?subject=&body=", mail.getDataString());
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "mailto:info@backend.example?subject=Menu&body=table%20%231");
        mail = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // A query already present is kept as written, still encoded, so %23 does not become a
        // hash.
        assertEquals("mailto:info@backend.example?subject=Menu&body=table%20%231", mail.getDataString());
    }

    @Test
    public void startInterstitialOnFirstStartAndAfterMoreThanTenSecondsAway() throws Exception {
        // start() is used instead of launch() so the interstitial intent sent on the first start
        // is kept.
        ActivityController<? extends Activity> root = start();
        Intent first = shadowOf(root.get()).getNextStartedActivity();
        assertEquals(AdInterstitialActivity.class.getName(), first.getComponent().getClassName());

        root.pause().stop();
        // Eight seconds away is under the ten second threshold, so no interstitial is started;
        // twelve seconds is over it and one is.
        backgroundSince(8000);
        root.restart().resume();
        assertNull(shadowOf(root.get()).getNextStartedActivity());

        root.pause().stop();
        backgroundSince(12000);
        root.restart().resume();
        Intent again = shadowOf(root.get()).getNextStartedActivity();
        assertEquals(AdInterstitialActivity.class.getName(), again.getComponent().getClassName());
    }

    // ------------------------------------------------------------------------------------ helpers

    /** Starts the app as the launcher does; the root screen it opened, set up. */
    private static ActivityController<? extends Activity> start() throws Exception {
        // The launcher activity is found through the package manager by its MAIN and LAUNCHER
        // filter, taking the first match.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        String launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(main, 0).get(0).activityInfo.name;
        main.setClassName(RuntimeEnvironment.getApplication(), launcher);
        // The launcher activity only routes; the activity it starts is read from the application
        // and built as the root.
        Robolectric.buildActivity(Class.forName(launcher).asSubclass(Activity.class), main).setup();
        Intent root = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<? extends Activity> controller =
                Robolectric.buildActivity(Class.forName(root.getComponent().getClassName()).asSubclass(Activity.class), root).setup();
        settle();
        return controller;
    }

    /** start(), checking that the launcher opened the expected root; the interstitial request is dropped. */
    private static Activity launch(Class<? extends Activity> expected) throws Exception {
        // The root class proves which template the settings selected.
        Activity root = start().get();
        assertEquals(expected, root.getClass());
        // Clearing the application's started intents drops the start interstitial so later
        // assertions see only the test's own intents.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return root;
    }

    /** The fragment shown in the container (null if none). */
    private static Fragment section(FragmentActivity activity, int containerId) {
        // settle() runs first so pending fragment transactions are applied before the container is
        // read.
        settle();
        return activity.getSupportFragmentManager().findFragmentById(containerId);
    }

    /**
     * A null fragment fails with a message instead of a NullPointerException in the view walk.
     */
    private static List<String> textsOn(Fragment fragment) {
        assertNotNull("no section shown", fragment);
        return textsOn(fragment.getView());
    }

    /** The texts of the TextViews shown in view. */
    private static List<String> textsOn(View view) {
        // A view that is not VISIBLE is skipped along with its whole subtree; texts are collected
        // depth first, so their order follows the layout.
        List<String> texts = new ArrayList<String>();
        if (view.getVisibility() != View.VISIBLE) return texts;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(textsOn(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    /** The first view of the class in view's tree. */
    private static View find(View view, Class<?> cls) {
        // The view itself is tested before its children, so the first match in depth-first order
        // wins.
        if (cls.isInstance(view)) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), cls);
            if (found != null) return found;
        }
        return null;
    }

    /** The titles of the menu rows, top to bottom. */
    private static List<String> menuTitles(Activity root) {
        // Each flat position is scrolled into view first, since rows outside the visible window
        // have no child view to read.
        ExpandableListView menu = (ExpandableListView) root.findViewById(R.id.swipe_menu_list);
        List<String> titles = new ArrayList<String>();
        for (int p = 0; p < menu.getCount(); p++) {
            titles.addAll(textsOn(rowAt(menu, p)));
        }
        return titles;
    }

    /** Scrolls the menu to flat position p; its row. */
    private static View rowAt(ExpandableListView menu, int p) {
        // After scrolling, the row's child index is its flat position minus the first visible
        // position.
        menu.setSelection(p);
        settle();
        return menu.getChildAt(p - menu.getFirstVisiblePosition());
    }

    /** The flat position of the menu row titled title (scrolled to). */
    private static int findRow(ExpandableListView menu, String title) {
        // The first row whose texts contain the title wins; a missing title fails the test.
        for (int p = 0; p < menu.getCount(); p++) {
            if (textsOn(rowAt(menu, p)).contains(title)) return p;
        }
        throw new AssertionError("no menu row " + title);
    }

    /** Taps the menu row titled title: a section (group) or a subsection (child, which has its own click listener). */
    private static void tapRow(ExpandableListView menu, String title) {
        // Subsection rows carry their own click listener; section rows are tapped through the
        // list's item click so groups expand.
        int p = findRow(menu, title);
        View row = menu.getChildAt(p - menu.getFirstVisiblePosition());
        if (row.hasOnClickListeners()) row.performClick();
        else menu.performItemClick(row, p, menu.getItemIdAtPosition(p));
        settle();
    }

    /**
     * findRow leaves the row scrolled into view, so its child view can be read for the title
     * color.
     */
    private static int titleColor(ExpandableListView menu, String title) {
        int p = findRow(menu, title);
        return ((TextView) menu.getChildAt(p - menu.getFirstVisiblePosition()).findViewById(R.id.root_swipe_swipemenucell_title)).getCurrentTextColor();
    }

    /** The settings as loaded (changes hold until the next test). */
    private static JSONObject settings() throws Exception {
        // This call makes Settings load its JSON first; the static sRoot is then returned live, so
        // puts on it change what the app reads.
        Settings.getGbsettingsRootTargets();
        return (JSONObject) settingsField("sRoot").get(null);
    }

    /**
     * Settings fields are private statics, so they are read and cleared by reflection.
     */
    private static Field settingsField(String name) throws Exception {
        Field field = Settings.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** As if the app went to background ms ago. */
    private static void backgroundSince(long ms) throws Exception {
        // The stats manager's background time is set to now minus ms, as if the app had left the
        // foreground that long ago.
        Field field = StatsManager.class.getDeclaredField("mTimeInBackground");
        field.setAccessible(true);
        field.setLong(StatsManager.getInstance(), System.currentTimeMillis() - ms);
    }
}
