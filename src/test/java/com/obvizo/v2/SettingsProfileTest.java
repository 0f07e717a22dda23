/*
 * Exercises the settings list and the profile screen. Each is reached by starting the app through
 * its launcher activity and then switching the root's menu entry with open. The settings test
 * seeds the social-network preferences, toggles each row, and checks the stored flags, the login
 * screens started, the SDK session, and push registration with its toast. The profile test walks
 * through view, edit and save modes, checking the spinners, the visible account buttons, the
 * address dialog and the browser intent a saved account opens. The static helpers collect views in
 * tree order and filter them by visibility or text, so assertions can compare plain lists.
 */
package com.obvizo.v2;

import static com.obvizo.v2.AppUser.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.facebook.Session;
import com.geonews.tv.R;
import com.obvizo.stubserver.StubServer;
import com.obvizo.v2.activities.CustomBrowserActivity;
import com.obvizo.v2.activities.LoginLinkedinActivity;
import com.obvizo.v2.activities.LoginTumblrActivity;
import com.obvizo.v2.activities.LoginTwitterActivity;
import com.obvizo.v2.activities.NewSwipeActivity;
import com.obvizo.v2.data.stats.StatsManager;
import com.obvizo.v2.views.CommonNavbarButton;
import com.obvizo.v2.views.cells.SettingsListClassicCheckBoxCell;
import com.obvizo.v2.views.profile.GBSocialAccountButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The settings list and the profile screen, opened from the start menu (issue 8, jobs 6 and 7). */
@RunWith(AppTestRunner.class)
public class SettingsProfileTest {

    @Test
    public void settingsRowsLogInWhenCheckedAndOutWhenUncheckedAndPushToggles() throws Exception {
        StubServer.start();
        // This is the same prefixed preferences file the app reads, so the flags set here make
        // those networks appear connected.
        SharedPreferences social = prefs(CommonConstants.SOCIAL_NETWORK_SHARED_PREFERENCES);
        social.edit().putBoolean(CommonConstants.TWITTER_SHARED_PREFERENCES, true).putBoolean(CommonConstants.TUMBLR_SHARED_PREFERENCES, true)
                .putBoolean(CommonConstants.LINKEDIN_SHARED_PREFERENCES, true).commit();
        NewSwipeActivity root = open("settings");
        List<SettingsListClassicCheckBoxCell> rows = views(root.findViewById(R.id.swipe_menu_activity_background), SettingsListClassicCheckBoxCell.class);
        // Rows come in this fixed order. Facebook starts unchecked because nothing was stored for
        // it, and push starts off.
        assertEquals(List.of("Facebook", "Twitter", "Tumblr", "Linkedin", "Push notifications"), labels(rows));
        assertEquals(List.of(false, true, true, true, false), checks(rows));

        // a connected network: unchecking logs out, checking again opens its login screen
        Class<?>[] logins = { LoginTwitterActivity.class, LoginTumblrActivity.class, LoginLinkedinActivity.class };
        String[] keys = { CommonConstants.TWITTER_SHARED_PREFERENCES, CommonConstants.TUMBLR_SHARED_PREFERENCES, CommonConstants.LINKEDIN_SHARED_PREFERENCES };
        // Rows i+1 are the three networks after Facebook. Clicking the row of a connected network
        // logs out and clears its flag, while clicking the checkbox itself checks it again and
        // opens that network's login.
        for (int i = 0; i < logins.length; i++) {
            rows.get(i + 1).performClick();
            assertFalse(social.getBoolean(keys[i], true));
            rows.get(i + 1).getServiceCheckBox().performClick(); // the box itself
            assertTrue(rows.get(i + 1).getServiceCheckBox().isChecked());
            // For Tumblr and Linkedin, the login activity that was started is checked. Twitter's
            // login is completed through oauthLogin answering "allow".
            if (i > 0) assertEquals(logins[i].getName(), shadowOf(root).getNextStartedActivity().getComponent().getClassName());
            else oauthLogin(root, LoginTwitterActivity.class, "allow");
        }
        // the Twitter login opened there completed against the stand-in: a new token is stored
        assertTrue(social.getBoolean(CommonConstants.TWITTER_SHARED_PREFERENCES, false));
        // The at- prefix shows that the stored token came from the login just completed.
        assertTrue(social.getString(CommonConstants.TWITTER_TOKEN_SHARED_PREFERENCES, "").startsWith("at-"));

        // Facebook signs in through the SDK (stand-in) and checks its box; unchecking closes the session
        rows.get(0).performClick();
        // Polls up to 50 times at 100 ms intervals, about five seconds, for the session to open,
        // settling between tries.
        for (int i = 0; i < 50 && !Session.getActiveSession().isOpened(); i++) {
            Thread.sleep(100);
            settle();
        }
        assertTrue(Session.getActiveSession().isOpened());
        assertTrue(rows.get(0).getServiceCheckBox().isChecked());
        assertTrue(social.getBoolean(CommonConstants.FACEBOOK_SHARED_PREFERENCES, false));
        // A second click on the now-checked row closes the session and clears the flag.
        rows.get(0).performClick();
        assertTrue(Session.getActiveSession().isClosed());
        assertFalse(social.getBoolean(CommonConstants.FACEBOOK_SHARED_PREFERENCES, true));

        // push
        rows.get(4).performClick();
        assertTrue(StatsManager.getInstance().isRegisteredForPush());
        assertEquals("The change will take effect the next time you start the app", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        rows.get(4).performClick();
        assertFalse(StatsManager.getInstance().isRegisteredForPush());
        assertEquals("The change will take effect the next time you start the app", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void profileShowsTheFieldsInViewAndEditModeAndKeepsAccounts() throws Exception {
        StubServer.start();
        NewSwipeActivity root = open("profile");
        View screen = root.findViewById(R.id.swipe_menu_activity_background);
        List<String> texts = texts(screen);
        assertTrue(texts.containsAll(List.of("My profile", "Gender", "Favourite topic", "Edit")));
        // View mode shows no spinners and no account buttons, since no account is filled yet.
        assertEquals(0, views(screen, Spinner.class).size());
        assertEquals(0, shown(views(screen, GBSocialAccountButton.class)).size());

        // edit: the choices of the settings, all the networks; add a Twitter account and a gender
        editButton(screen).performClick();
        List<Spinner> spinners = views(screen, Spinner.class);
        assertEquals(2, spinners.size());
        assertEquals(3, spinners.get(0).getCount());
        assertEquals("Music", spinners.get(1).getAdapter().getItem(3));
        // Gender choice 1 is shown as Male once saved.
        spinners.get(0).setSelection(1);
        List<GBSocialAccountButton> accounts = shown(views(screen, GBSocialAccountButton.class));
        assertEquals(4, accounts.size());
        // Account button 1 is Twitter. It asks for the account address in a dialog, and confirming
        // marks its icon as selected.
        accounts.get(1).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Enter the address of your Twitter account", shadowOf(dialog).getMessage().toString());
        views(dialog.getWindow().getDecorView(), EditText.class).get(0).setText("https://twitter.example/reader");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(accounts.get(1).findViewById(R.id.social_icon).isSelected());
        // While editing, the same button reads Save.
        assertEquals("Save", ((TextView) editButton(screen)).getText().toString());

        // saved: the values are shown, only the filled account, which opens its address
        editButton(screen).performClick();
        assertTrue(texts(screen).contains("Male"));
        accounts = shown(views(screen, GBSocialAccountButton.class));
        assertEquals(1, accounts.size());
        assertEquals("Twitter", accounts.get(0).getSocialService());
        // A saved account opens its address in CustomBrowserActivity through the url extra.
        accounts.get(0).performClick();
        Intent browser = shadowOf(root).getNextStartedActivity();
        assertEquals(CustomBrowserActivity.class.getName(), browser.getComponent().getClassName());
        assertEquals("https://twitter.example/reader", browser.getStringExtra("url"));

        // removing the account: gone once saved
        editButton(screen).performClick();
        // Editing again keeps the saved gender. Clicking the filled Twitter button, index 1 among
        // the shown buttons, clears it, so no account shows after saving.
        assertEquals(1, views(screen, Spinner.class).get(0).getSelectedItemPosition());
        shown(views(screen, GBSocialAccountButton.class)).get(1).performClick();
        editButton(screen).performClick();
        assertEquals(0, shown(views(screen, GBSocialAccountButton.class)).size());
    }

    // ------------------------------------------------------------------------------------ helpers

    /** Starts the app as the launcher does and opens the section as its menu entry does. */
    private static NewSwipeActivity open(String sectionId) throws Exception {
        // The launcher activity is looked up through the package manager instead of being named,
        // then built with the matching intent.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        String launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0).activityInfo.name;
        Robolectric.buildActivity(Class.forName(launcher).asSubclass(Activity.class), main.setClassName(RuntimeEnvironment.getApplication(), launcher)).setup();
        // The intent that screen started is recorded on the application, and it is used to build
        // the root screen.
        Intent rootIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        NewSwipeActivity root = Robolectric.buildActivity(NewSwipeActivity.class, rootIntent).setup().get();
        settle();
        root.switchMenuEntry(sectionId);
        settle();
        // Both queues of started activities are cleared, so tests only see activities started from
        // the opened section.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        shadowOf(root).clearNextStartedActivities();
        return root;
    }

    private static SharedPreferences prefs(String name) {
        // Preference file names get the sandbox prefix from GBApplication, matching the name the
        // app uses.
        return RuntimeEnvironment.getApplication().getSharedPreferences(GBApplication.getSandboxDirPrefix() + name, Context.MODE_PRIVATE);
    }

    /** The navbar's Edit / Save button (the right one). */
    private static View editButton(View screen) {
        List<CommonNavbarButton> buttons = views(screen, CommonNavbarButton.class);
        // The last CommonNavbarButton in tree order is taken as the right-hand one.
        return buttons.get(buttons.size() - 1);
    }

    /** The views of the class in view's tree, in order. */
    private static <T> List<T> views(View view, Class<T> cls) {
        // A pre-order walk: the view itself first, then each child's subtree in child order.
        List<T> found = new ArrayList<T>();
        if (cls.isInstance(view)) found.add(cls.cast(view));
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found.addAll(views(((ViewGroup) view).getChildAt(i), cls));
        }
        return found;
    }

    private static <T extends View> List<T> shown(List<T> views) {
        List<T> shown = new ArrayList<T>();
        // Only each view's own visibility is checked; a hidden parent is not taken into account.
        for (T v : views) if (v.getVisibility() == View.VISIBLE) shown.add(v);
        return shown;
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        // Text views with empty text are left out, so list positions count only visible words.
        for (TextView t : views(view, TextView.class)) if (t.getText().length() > 0) texts.add(t.getText().toString());
        return texts;
    }

    private static List<String> labels(List<SettingsListClassicCheckBoxCell> rows) {
        List<String> labels = new ArrayList<String>();
        // The label is read from each row's settings_classic_textview, in row order.
        for (SettingsListClassicCheckBoxCell row : rows) labels.add(((TextView) row.findViewById(R.id.settings_classic_textview)).getText().toString());
        return labels;
    }

    private static List<Boolean> checks(List<SettingsListClassicCheckBoxCell> rows) {
        List<Boolean> checks = new ArrayList<Boolean>();
        // Reads each row's checkbox state, in the same order as labels.
        for (SettingsListClassicCheckBoxCell row : rows) checks.add(row.getServiceCheckBox().isChecked());
        return checks;
    }
}
