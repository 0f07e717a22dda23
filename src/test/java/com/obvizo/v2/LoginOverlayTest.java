/*
 * Drives the app's home under Robolectric with the restricted flag on or off in the loaded
 * settings, and checks which login screens are shown. Each test edits the JSONObject held in
 * Settings' static sRoot through settings(). tearDown nulls that field, so the next test reads the
 * settings file again. setUp and tearDown both log out, so no session carries from one test into
 * another. start() repeats a launcher start and returns the controller of the home it hands off
 * to. logIn() fills the form, then polls until StubServer has recorded a new login and the button
 * is enabled again.
 */
package com.obvizo.v2;

import static com.obvizo.v2.AppUser.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.geonews.tv.R;
import com.obvizo.stubserver.StubServer;
import com.obvizo.v2.activities.MiniGridHomeActivity;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.social.GBApiUserManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Issue 3, job 6: a restricted app (settings "isrestricted") shows the login screen over its home
 * while nobody is logged in, and drops it after a login through the backend; an account the
 * backend does not let in gets the not-authorised screen instead, until it logs out.
 * The mini-grid home is the root here (settings root template "minigrid").
 */
@RunWith(AppTestRunner.class)
public class LoginOverlayTest {

    /**
     * The steps run in this order: the server starts before anything calls it, the logout clears a
     * session a previous test may have left, and the root template is set so that start() lands on
     * the mini-grid home it asserts.
     */
    @Before
    public void setUp() throws Exception {
        StubServer.start();
        GBApiUserManager.instance().logout();
        settings().getJSONObject("root").put("template", "minigrid");
    }

    @After
    public void tearDown() throws Exception {
        // The logout here keeps a login that succeeded in this test out of the next one.
        GBApiUserManager.instance().logout();
        // Nulling the static field drops every edit made through settings() during this test.
        Field root = Settings.class.getDeclaredField("sRoot");
        root.setAccessible(true);
        root.set(null, null); // reloaded from the file by the next test
    }

    @Test
    public void restrictedHomeAsksForALoginUntilTheUserLogsIn() throws Exception {
        // not restricted: the home as it is
        Activity home = start().get();
        // shown() is false both when the field does not exist and when it is hidden, so either
        // case passes.
        assertFalse(shown(home, R.id.user_login_email));
        assertTrue(texts(home).contains("News"));

        // The flag goes on the same JSONObject the app reads, so the next start sees it without a
        // reload.
        settings().put("isrestricted", true);
        home = start().get();
        assertTrue(shown(home, R.id.user_login_email));
        assertTrue(texts(home).contains("This app is for its members. Log in to go on."));

        // A rejected password must leave the overlay up and show the error text beside it.
        logIn(home, "reader@backend.example", "wrong");
        assertTrue(texts(home).contains("Wrong email or password."));
        assertTrue(shown(home, R.id.user_login_email));

        logIn(home, "reader@backend.example", "reader-pass");
        assertFalse(shown(home, R.id.user_login_email));
        assertTrue(texts(home).contains("News"));
        // The newest recorded login is the successful one, because logIn waited for a new record
        // before returning.
        Map<String, String> request = last(StubServer.received("/apiv3/login"));
        assertEquals("POST", request.get("_method"));
        assertEquals("reader@backend.example", request.get("email"));

        // still logged in at the next start
        assertFalse(shown(start().get(), R.id.user_login_email));
    }

    @Test
    public void accountTheBackendRefusesGetsTheNotAuthorisedScreenUntilItLogsOut() throws Exception {
        settings().put("isrestricted", true);
        // The controller is kept so that the same activity can be paused and resumed after the
        // settings change.
        ActivityController<? extends Activity> controller = start();
        Activity home = controller.get();

        logIn(home, "guest@backend.example", "guest-pass");
        assertFalse(shown(home, R.id.user_login_email));
        assertTrue(texts(home).contains("This account may not use the app."));
        assertTrue(texts(home).contains("guest@backend.example"));

        // the screen is for restricted apps only
        settings().put("isrestricted", false);
        // No new start happens here: the test expects the home to check the flag again on resume,
        // so the not-authorised screen goes away.
        controller.pause().resume();
        settle();
        assertFalse(shown(home, R.id.user_not_authorized_logout));

        settings().put("isrestricted", true);
        controller.pause().resume();
        settle();
        // The logout on the not-authorised screen must bring back the login form, because the app
        // is restricted again.
        home.findViewById(R.id.user_not_authorized_logout).performClick();
        settle();
        assertFalse(shown(home, R.id.user_not_authorized_logout));
        assertTrue(shown(home, R.id.user_login_email));
    }

    // ------------------------------------------------------------------------------------ helpers

    /** Starts the app as the launcher does; the home it opened, set up. */
    private static ActivityController<? extends Activity> start() throws Exception {
        // The intent is limited to this app's package, and the first activity the package manager
        // resolves for it is the one started.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        String launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(main, 0).get(0).activityInfo.name;
        main.setClassName(RuntimeEnvironment.getApplication(), launcher);
        // setup() takes the launcher activity through create, start and resume. The root intent it
        // starts is then taken from the application's queue of started activities.
        Robolectric.buildActivity(Class.forName(launcher).asSubclass(Activity.class), main).setup();
        Intent root = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Fails early if the root template did not lead to the mini-grid home.
        assertEquals(MiniGridHomeActivity.class.getName(), root.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(MiniGridHomeActivity.class, root).setup();
        settle();
        return controller;
    }

    /** Fills the login form and taps its button; returns once the backend's answer is shown. */
    private static void logIn(Activity home, String email, String password) throws Exception {
        // The count before the click lets the loop tell a new login request from older ones.
        int before = StubServer.received("/apiv3/login").size();
        ((EditText) home.findViewById(R.id.user_login_email)).setText(email);
        ((EditText) home.findViewById(R.id.user_login_password)).setText(password);
        View button = home.findViewById(R.id.user_login_button);
        button.performClick();
        // Polls at most 200 rounds, 25 ms apart (about 5 s), until a new request is recorded and
        // the button is enabled again. Each round idles the main looper, so results posted from
        // other threads reach the views. A timeout does not fail here; the caller's assertions do.
        for (int i = 0; i < 200 && (StubServer.received("/apiv3/login").size() == before || !button.isEnabled()); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        settle();
    }

    private static boolean shown(Activity activity, int id) {
        View view = activity.findViewById(id);
        // isShown() also needs every ancestor to be visible, so a field inside a hidden overlay
        // counts as not shown.
        return view != null && view.isShown();
    }

    /** The texts of the TextViews shown on screen. */
    private static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        // A view that is not VISIBLE hides its whole subtree, so the walk stops there.
        if (view.getVisibility() != View.VISIBLE) return texts;
        // Empty TextViews are left out, and EditTexts count as TextViews.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    private static Map<String, String> last(List<Map<String, String>> requests) {
        // An empty list throws IndexOutOfBoundsException, so a missing request fails the test.
        return requests.get(requests.size() - 1);
    }

    /** The settings as loaded (changes hold until the end of the test). */
    private static JSONObject settings() throws Exception {
        // Called before sRoot is read, so that the field holds the loaded settings rather than
        // null.
        Settings.getGbsettingsRootTargets();
        Field root = Settings.class.getDeclaredField("sRoot");
        root.setAccessible(true);
        return (JSONObject) root.get(null);
    }
}
