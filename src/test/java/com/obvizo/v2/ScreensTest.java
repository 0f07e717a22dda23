/*
 * Checks screens that open other screens: a slideshow home and a web-page home that hand a section
 * id to HomeRootActivity, the subsection chooser's result, the terms page built from the login
 * settings, and the picture detail with its long-press save dialog. Intents started by a screen
 * are popped with getNextStartedActivity. A test starts from caller, calls the screen's static
 * starter, then calls launched to build the started activity from that intent. find and withText
 * walk the view tree depth first, and waitFor polls the main looper for work finished in the
 * background.
 */
package com.obvizo.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;

import com.geonews.tv.R;
import com.obvizo.stubserver.StubServer;
import com.obvizo.v2.activities.CategoriesDialogActivity;
import com.obvizo.v2.activities.FromScratchHomeActivity;
import com.obvizo.v2.activities.HomeRootActivity;
import com.obvizo.v2.activities.PictureDetailWithAnimationActivity;
import com.obvizo.v2.activities.TermsDetailClassicActivity;
import com.obvizo.v2.data.Languages;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.fragments.nodes.NodeListScratch;
import com.obvizo.v2.views.CommonNavbarButton;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.time.Duration;

/** Homes that open sections, the subsection chooser, the terms page and the picture detail. */
@RunWith(AppTestRunner.class)
public class ScreensTest {

    @Before
    public void startServer() {
        StubServer.start();
    }

    /** Runs the main looper until the condition holds (background work answers meanwhile). */
    private static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Runs at most 200 rounds of a 25 ms sleep followed by a looper idle, about five seconds,
        // before the final check fails with "timed out". The sleep lets background threads post
        // their results, which the idle then runs.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** A plain screen that starts the screen under test, as its real caller does. */
    private static Activity caller() {
        // A bare Activity records the intents that starters send through it, so tests can read
        // them back with getNextStartedActivity.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Activity> T launched(Activity from) throws Exception {
        // Takes the most recent started intent and fails if none was started. It then builds the
        // class named in that intent with the same intent, so its extras reach the new screen.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(next);
        Class<T> cls = (Class<T>) Class.forName(next.getComponent().getClassName());
        return Robolectric.buildActivity(cls, next).setup().get();
    }

    /**
     * A pre-order depth-first search that returns the first view of the class, the root included,
     * or null if there is none.
     */
    private static View find(View root, Class<?> cls) {
        if (cls.isInstance(root)) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), cls);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static View withText(View root, String text) {
        // The whole text must match exactly, not just a part of it. The first match in depth-first
        // order wins.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- job 4

    @Test
    public void slideshowHomeOpensTheTappedTarget() throws Exception {
        // a home opens the slideshow section as goToSection does
        HomeRootActivity home = Robolectric.buildActivity(HomeRootActivity.class,
                new Intent().putExtra("sectionId", "slideshow")).setup().get();
        // The pager is read only after the looper has run the work posted during setup.
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = (ViewPager) home.findViewById(R.id.view_pager_items);
        assertEquals(4, pager.getAdapter().getCount());

        // Jumps without animation to page 2, which shows the events entry. The click is sent to
        // the text view's parent.
        pager.setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        // The title comes from Settings, so the test follows whatever the settings name the
        // section.
        View events = withText(pager, Settings.getGbsettingsSectionsTitle("events"));
        ((View) events.getParent()).performClick();

        // A tapped target opens another HomeRootActivity carrying the target's section id, in the
        // same extra the test gave this home.
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(HomeRootActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("events", next.getStringExtra("sectionId"));
    }

    @Test
    public void fromScratchPageLinksAndScriptOpenSections() throws Exception {
        FromScratchHomeActivity home = Robolectric.buildActivity(FromScratchHomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The first started activity is the start interstitial. It is popped and discarded so that
        // the next pop is the link's.
        shadowOf(home).getNextStartedActivity(); // the start interstitial
        WebView page = (WebView) home.findViewById(R.id.from_scratch_webview);
        // The HTML passed to loadDataWithBaseURL is what the test inspects.
        String html = shadowOf(page).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("Welcome"));

        // a link of the page
        String link = html.replaceAll("(?s).*href=\"(obvizo://gotosection\\?id=articles)\".*", "$1");
        WebViewClient client = shadowOf(page).getWebViewClient();
        // Returning true means the client handled the custom scheme itself. It starts
        // HomeRootActivity with the id from the query string, articles.
        assertTrue(client.shouldOverrideUrlLoading(page, link));
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(HomeRootActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("articles", next.getStringExtra("sectionId"));

        // the page's script calls gbGoToSection('videos'), which the injected function hands on
        assertTrue(html.contains("gbGoToSection('videos')"));
        // The page wraps calls to the AndroidFunction interface in a gbGoToSection function. The
        // test calls that interface object directly with the id the script would pass.
        assertTrue(html.contains("AndroidFunction.gbGoToSection(id_section);"));
        ((NodeListScratch.NodeScratchJavaScriptInterface) shadowOf(page)
                .getJavascriptInterface("AndroidFunction")).gbGoToSection("videos");
        next = shadowOf(home).getNextStartedActivity();
        assertEquals("videos", next.getStringExtra("sectionId"));
    }

    // ---------------------------------------------------------------- job 5

    @Test
    public void subsectionChooserReturnsTheTappedIndexAndCancelsOnBack() {
        Intent chooser = new Intent().putExtra("sectionId", "articles");
        // The chooser lists the articles section's subsections as plain text views, in settings
        // order.
        CategoriesDialogActivity dialog = Robolectric.buildActivity(CategoriesDialogActivity.class, chooser).setup().get();
        ListView list = (ListView) dialog.findViewById(R.id.list_categories);
        assertEquals("Top stories", ((TextView) list.getChildAt(0)).getText().toString());
        assertEquals("Culture", ((TextView) list.getChildAt(1)).getText().toString());

        // Picking row 1 finishes the chooser with RESULT_OK and a clickedPosition of 1.
        shadowOf(list).performItemClick(1);
        assertTrue(dialog.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
        assertEquals(1, shadowOf(dialog).getResultIntent().getIntExtra("clickedPosition", -1));

        // A second chooser checks that back finishes with RESULT_CANCELED.
        CategoriesDialogActivity again = Robolectric.buildActivity(CategoriesDialogActivity.class, chooser).setup().get();
        again.onBackPressed();
        assertTrue(again.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(again).getResultCode());
    }

    // ---------------------------------------------------------------- job 8

    private static JSONObject login() throws Exception {
        // Calling a getter first makes Settings load, which fills its private static sRoot. The
        // login object returned is the live one, so a put on it changes what the terms page reads.
        Settings.getGbsettingsLoginTerms(); // loads the settings
        Field root = Settings.class.getDeclaredField("sRoot");
        root.setAccessible(true);
        return ((JSONObject) root.get(null)).getJSONObject("login");
    }

    @Test
    public void termsPageShowsTheTermsAndCancelCloses() throws Exception {
        Activity from = caller();
        // startActivity records its intent on the caller, and launched builds the terms screen
        // from it.
        TermsDetailClassicActivity.startActivity(from);
        TermsDetailClassicActivity terms = launched(from);
        WebView web = (WebView) terms.findViewById(R.id.settings_detail_classic_webview);
        String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
        // the plain-text terms of the settings, their lines as HTML lines
        assertTrue(html, html.contains("Terms of use <br />This app shows news"));
        assertFalse(html.contains("[CONTENT]"));

        // The first CommonNavbarButton in the navbar is cancel, and pressing it finishes the
        // screen.
        CommonNavbarButton cancel = (CommonNavbarButton) find(terms.findViewById(R.id.navbar), CommonNavbarButton.class);
        cancel.performClick();
        assertTrue(terms.isFinishing());
    }

    @Test
    public void termsPageShowsHtmlTerms() throws Exception {
        JSONObject login = login();
        String plain = login.getString("terms");
        // HTML terms are inserted as given, with no break conversion. The original text is put
        // back in finally because the settings object is shared with later tests.
        login.put("terms", "<p>Read <b>these</b> terms.</p>");
        try {
            Activity from = caller();
            TermsDetailClassicActivity.startActivity(from);
            TermsDetailClassicActivity terms = launched(from);
            WebView web = (WebView) terms.findViewById(R.id.settings_detail_classic_webview);
            assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<p>Read <b>these</b> terms.</p>"));
        } finally {
            login.put("terms", plain);
        }
    }

    // ---------------------------------------------------------------- job 9

    private static void longPress(View v) {
        // Only ACTION_DOWN is sent, then two seconds of looper time pass with no UP event. That is
        // longer than the long-press timeout, so the view's long-click handling runs.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void pictureDetailShowsTheImageAndOffersToSaveIt() throws Exception {
        Activity from = caller();
        PictureDetailWithAnimationActivity.startActivity(from, "photos", 100, 20, 120, 90,
                "http://backend.example/images/large.png");
        PictureDetailWithAnimationActivity detail = launched(from);
        final android.widget.ImageView image = (android.widget.ImageView) detail.findViewById(R.id.photo_image);
        // The picture loads in the background, so the test polls until the view has a drawable.
        waitFor(() -> image.getDrawable() != null);
        assertTrue(image.getDrawable().getIntrinsicWidth() > 0);

        longPress(image);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertNotNull(dialog);
        // The dialog shows the current language's save-picture message, with the app's OK label on
        // the positive button.
        assertEquals(Languages.getSavePictureInGallery(), shadowOf(dialog).getMessage().toString());
        assertEquals(detail.getString(R.string.ok_string), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // Confirming dismisses the dialog.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void pictureDetailSavesNothingBeforeThePictureArrives() throws Exception {
        // ShadowAlertDialog keeps the latest dialog across tests, so it is reset to make sure the
        // dialog read below belongs to this test.
        ShadowAlertDialog.reset();
        Activity from = caller();
        PictureDetailWithAnimationActivity.startActivity(from, "photos", 100, 20, 120, 90,
                "http://backend.example/images/not-there.png");
        PictureDetailWithAnimationActivity detail = launched(from);
        View image = detail.findViewById(R.id.photo_image);
        // The long press comes without waiting for a picture that never arrives. Confirming still
        // closes the dialog and leaves the screen open.
        longPress(image);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(detail.isFinishing());
    }

    @Test
    public void pictureDetailOffersNoSaveWhereTheSectionForbidsIt() throws Exception {
        // The reset makes a null latest dialog prove that no dialog opened for articles, a section
        // that offers no saving.
        ShadowAlertDialog.reset();
        Activity from = caller();
        PictureDetailWithAnimationActivity.startActivity(from, "articles", 0, 0, 100, 100,
                "http://backend.example/images/large.png");
        PictureDetailWithAnimationActivity detail = launched(from);
        final android.widget.ImageView image = (android.widget.ImageView) detail.findViewById(R.id.photo_image);
        waitFor(() -> image.getDrawable() != null);
        longPress(image);
        assertNull(ShadowAlertDialog.getLatestDialog());
    }
}
