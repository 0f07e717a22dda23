package com.obvizo.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.obvizo.v2.activities.RootActivity;
import com.obvizo.v2.data.Settings;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** What the job tests do as the app's user: start it, open a menu entry, wait, look at the screen. */
final class AppUser {

    private AppUser() {
    }

    /** The root screen of the launcher, with the menu entry opened (none for null). */
    static RootActivity openSection(String sectionId) throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        String launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0).activityInfo.name;
        Activity splash = Robolectric.buildActivity(Class.forName(launcher).asSubclass(Activity.class),
                main.setClassName(RuntimeEnvironment.getApplication(), launcher)).setup().get();
        Intent rootIntent = shadowOf(splash).getNextStartedActivity();
        RootActivity root = (RootActivity) Robolectric.buildActivity(Class.forName(rootIntent.getComponent().getClassName())
                .asSubclass(Activity.class), rootIntent).setup().get();
        settle();
        shadowOf(root).clearNextStartedActivities();
        if (sectionId != null) {
            root.switchMenuEntry(sectionId);
            settle();
        }
        return root;
    }

    /**
     * Logs in on the OAuth login screen `from` started, as the user does in its WebView: waits for
     * the authorize page, follows the page's allow or deny link, hands the way back to the app to
     * the WebView client and waits for the answer (the screen closes, or shows an error).
     */
    static Activity oauthLogin(Activity from, Class<? extends Activity> type, String choice) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        Dialog before = ShadowAlertDialog.getLatestAlertDialog();
        Activity login = Robolectric.buildActivity(type, next).setup().get();
        WebView web = await(login, WebView.class, w -> shadowOf(w).getLastLoadedUrl() != null);
        String back = browse(shadowOf(web).getLastLoadedUrl(), choice);
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, back));
        await(() -> login.isFinishing() || (ShadowAlertDialog.getLatestAlertDialog() != before
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)));
        return login;
    }

    /** Opens a stand-in page, follows its link with the given id; the URL the next page sends the browser to. */
    static String browse(String url, String linkId) throws Exception {
        URL page = new URL(url);
        URL choice = new URL(page, link(get(page), "id=\"" + linkId + "\" href=\"([^\"]*)\""));
        return link(get(choice), "http-equiv=\"refresh\" content=\"0;url=([^\"]*)\"");
    }

    private static String get(URL url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) url.openConnection();
        assertEquals(200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static String link(String html, String regex) {
        Matcher m = Pattern.compile(regex).matcher(html);
        assertTrue(html, m.find());
        return m.group(1).replace("&amp;", "&");
    }

    /** Runs the main looper until condition holds (the stand-in server answers on other threads). */
    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            settle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** The first view of class cls on the activity's screen that is ready, once there is one. */
    @SuppressWarnings("unchecked")
    static <T extends View> T await(Activity root, Class<T> cls, Predicate<T> ready) throws Exception {
        List<T> found = new ArrayList<T>();
        await(() -> {
            found.clear();
            for (View v : views(root.getWindow().getDecorView(), cls)) if (ready.test((T) v)) found.add((T) v);
            return !found.isEmpty();
        });
        return found.get(0);
    }

    static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    static void touch(View view, long downTime, int action, float y) {
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, view.getWidth() / 2f, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    static List<View> views(View root, Class<?> cls) {
        List<View> found = new ArrayList<View>();
        if (cls.isInstance(root)) found.add(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) found.addAll(views(((ViewGroup) root).getChildAt(i), cls));
        }
        return found;
    }

    /** The texts of the shown text views under root. */
    static List<String> texts(View root) {
        List<String> texts = new ArrayList<String>();
        for (View v : views(root, TextView.class)) if (v.isShown()) texts.add(((TextView) v).getText().toString());
        return texts;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** A section's settings (changes hold until the test ends). */
    static JSONObject section(String id) throws Exception {
        Settings.getGbsettingsRootTargets();
        JSONArray sections = ((JSONObject) settingsField().get(null)).getJSONArray("sections");
        for (int i = 0; i < sections.length(); i++) {
            if (id.equals(sections.getJSONObject(i).getString("id"))) return sections.getJSONObject(i);
        }
        throw new AssertionError("no section " + id);
    }

    static Field settingsField() throws Exception {
        Field field = Settings.class.getDeclaredField("sRoot");
        field.setAccessible(true);
        return field;
    }
}
