/*
 * Runs the photo list and the form section under Robolectric. Each section is opened through the
 * real launcher and root activity, and the tests check both the screen and what StubServer
 * recorded. The form test changes field definitions in the settings JSON held in Settings' static
 * sRoot through field(), and reloadSettings nulls that field after each test. Asynchronous work is
 * awaited with waitFor, which advances the main looper while it polls. Effects on the server are
 * checked by comparing record counts taken before an action with the counts after it.
 */
package com.obvizo.v2;

import static com.obvizo.v2.AppUser.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.geonews.tv.R;
import com.obvizo.stubserver.StubServer;
import com.obvizo.v2.activities.CommentListActivity;
import com.obvizo.v2.activities.RootActivity;
import com.obvizo.v2.activities.SharingManagerActivity;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.views.CommonToolbarItem;
import com.obvizo.v2.views.Forms.GBFieldAddress;
import com.obvizo.v2.views.Forms.GBFieldDatePicker;
import com.obvizo.v2.views.Forms.GBFieldDropdown;
import com.obvizo.v2.views.Forms.GBFieldFile;
import com.obvizo.v2.views.Forms.GBFieldPrice;
import com.obvizo.v2.views.PhotoListInstagramNewToolbar;
import com.obvizo.v2.views.cells.PhotoListInstagramNewCell;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Issue 7, jobs 4 (the photo list and its cell toolbar) and 5 (the form section). */
@RunWith(AppTestRunner.class)
public class PhotoFormTest {

    @Before
    public void setUp() {
        // No records are cleared here, which is why the form test works from counts taken at its
        // start.
        StubServer.start();
    }

    @After
    public void reloadSettings() throws Exception {
        // Nulling sRoot throws away the field edits and the baseurl change, so the next read loads
        // the settings afresh.
        settingsRoot().set(null, null);
    }

    @Test
    public void photoListCellsShowTheirToolbarWhoseButtonsLikeCommentAndShare() throws Exception {
        RootActivity root = openSection("photos");
        // Cells are the ListView's laid-out children, which appear only once the list data has
        // arrived.
        waitFor(() -> cells(root).size() >= 2);
        PhotoListInstagramNewCell first = cells(root).get(0);
        PhotoListInstagramNewCell second = cells(root).get(1);
        assertEquals("Sunrise over the harbour", text(first, R.id.photo_title));
        assertEquals(View.VISIBLE, first.findViewById(R.id.photo_title).getVisibility());
        assertEquals(View.GONE, second.findViewById(R.id.photo_title).getVisibility()); // the second photo has no title
        assertTrue(text(first, R.id.photo_date).length() > 0);

        // a tap on a photo shows its toolbar; one toolbar at a time
        View firstToolbar = first.findViewById(R.id.photo_toolbar);
        // The toolbar starts INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, firstToolbar.getVisibility());
        first.findViewById(R.id.photo_icon).performClick();
        assertEquals(View.VISIBLE, firstToolbar.getVisibility());
        // Tapping the second photo closes the first photo's toolbar: only one is open at a time.
        second.findViewById(R.id.photo_icon).performClick();
        assertEquals(View.INVISIBLE, firstToolbar.getVisibility());
        assertEquals(View.VISIBLE, second.findViewById(R.id.photo_toolbar).getVisibility());
        // The first toolbar is opened again so that its items can be tapped.
        first.findViewById(R.id.photo_icon).performClick();

        // like
        CommonToolbarItem like = item(first, CommonToolbarItem.ItemType.FAVORITE);
        assertFalse(like.isSelected());
        // The click goes to the item's inner toolbar_item view, not to the CommonToolbarItem
        // itself.
        like.findViewById(R.id.toolbar_item).performClick();
        assertTrue(like.isSelected());

        // comment: the comments screen of the photo
        item(first, CommonToolbarItem.ItemType.COMMENT).findViewById(R.id.toolbar_item).performClick();
        // openSection cleared the queue, so the intent taken here is the one this tap started.
        Intent comments = shadowOf(root).getNextStartedActivity();
        assertEquals(CommentListActivity.class.getName(), comments.getComponent().getClassName());
        // Only the extras' string form is searched for the URL; the key it sits under is not
        // checked.
        assertTrue(comments.getExtras().toString().contains("http://backend.example/comments/p1.json"));

        // share: the share screen with the photo's link
        item(first, CommonToolbarItem.ItemType.SHARE).findViewById(R.id.toolbar_item).performClick();
        Intent share = shadowOf(root).getNextStartedActivity();
        assertEquals(SharingManagerActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("http://backend.example/photos/p1.html", share.getStringExtra("articleURL"));
    }

    @Test
    public void formChecksItsFieldsSendsThemWithTheFileAndShowsTheOutcome() throws Exception {
        // The photo is made required before the section opens, so that the empty send below fails
        // on it.
        field("photo").put("required", true);
        RootActivity root = openSection("form");
        // Each field type must appear somewhere in the view tree; on failure, the simple name
        // shows which one is missing.
        for (Class<?> type : new Class<?>[] { GBFieldAddress.class, GBFieldDatePicker.class, GBFieldDropdown.class, GBFieldFile.class, GBFieldPrice.class }) {
            assertNotNull(type.getSimpleName(), find(root.getWindow().getDecorView(), type));
        }
        List<String> texts = texts(root.getWindow().getDecorView());
        // The texts are printed on failure. "Topic *" and "Photo *" are the labels of required
        // fields.
        assertTrue(texts.toString(), texts.containsAll(List.of("Topic *", "News tip", "Budget", "Photo *", "Choose a photo", "A JPEG or PNG picture", "\u20ac")));
        // These counts are taken before any send, since records from earlier tests may still be
        // there.
        int forms = StubServer.received("/apiv3/submitForm/").size();
        int uploads = StubServer.received("/apiv3/submitItemForm/").size();

        // the required photo left empty: its button shakes, nothing is sent
        View send = root.findViewById(R.id.form_send_button);
        send.performClick();
        // The shake is detected as a non-null animation on the file button, checked right after
        // the click.
        assertNotNull(root.findViewById(R.id.form_field_file_button).getAnimation());
        settle();
        // After settling, the form record count must not have changed.
        assertEquals(forms, StubServer.received("/apiv3/submitForm/").size());

        // filled: sent, then the file uploaded
        ((EditText) root.findViewById(R.id.form_field_price_edittext)).setText("12,50");
        ((EditText) root.findViewById(R.id.form_field_city_edittext)).setText("Lyon");
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "harbour.jpg");
        // The file's content is known, so the upload record can be compared with it exactly.
        Files.write(picture.toPath(), "JPEG-BYTES".getBytes("UTF-8"));
        root.findViewById(R.id.form_field_file_button).performClick();
        Intent pick = shadowOf(root).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        // Delivers a picker result carrying the file's Uri, as a real content chooser would.
        shadowOf(root).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        send.performClick();
        // The latest toast is polled until it reads Success, which marks the end of the whole
        // send.
        waitFor(() -> "Success".equals(ShadowToast.getTextOfLatestToast()));

        // last() also asserts that exactly one form record was added since the start count.
        Map<String, String> form = last(StubServer.received("/apiv3/submitForm/form/"), forms);
        JSONObject datas = new JSONObject(form.get("datas"));
        assertEquals("News tip", datas.getString("topic"));
        assertEquals("2026-12-15", datas.getString("date"));
        assertEquals("12,50", datas.getString("budget"));
        assertEquals("Lyon", datas.getJSONObject("address").getString("city"));
        assertEquals("fr", datas.getJSONObject("address").getString("country"));
        // The file is not part of datas; it travels in a separate upload.
        assertFalse(datas.has("photo"));
        assertEquals("android", form.get("platform"));
        Map<String, String> upload = last(StubServer.received("/apiv3/submitItemForm/form/"), uploads);
        assertEquals("photo", upload.get("id_field"));
        // The upload is tied to the form by the response id recorded with the form request.
        assertEquals(form.get("_id_reponse"), upload.get("id_reponse"));
        assertEquals("harbour.jpg", upload.get("file"));
        assertEquals("JPEG-BYTES", upload.get("file.content"));
        assertEquals("", text(root.getWindow().getDecorView(), R.id.form_field_price_edittext)); // cleaned

        // a choice with quotes: sent and received as typed
        field("photo").put("required", false);
        // A choice that contains quotes checks that the value survives JSON encoding on the way
        // out and back.
        field("topic").put("choices", new JSONArray().put("Deli \"Chez Max\""));
        // Leaving the section and coming back rebuilds the form from the edited settings.
        root.switchMenuEntry("articles");
        root.switchMenuEntry("form");
        settle();
        // Reset so that the wait cannot match the Success toast from the previous send.
        ShadowToast.reset();
        root.findViewById(R.id.form_send_button).performClick();
        waitFor(() -> "Success".equals(ShadowToast.getTextOfLatestToast()));
        // The second form record after the start count is at index forms + 1.
        datas = new JSONObject(StubServer.received("/apiv3/submitForm/form/").get(forms + 1).get("datas"));
        assertEquals("Deli \"Chez Max\"", datas.getString("topic"));

        // a form the backend does not take (no such address): the error is shown
        ((JSONObject) settingsRoot().get(null)).getJSONObject("app").put("baseurl", "http://backend.example/gone/");
        ShadowToast.reset();
        root.findViewById(R.id.form_send_button).performClick();
        waitFor(() -> "Error".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, StubServer.received("/gone/apiv3/submitForm/form/").size());
        // The request under the gone path does not add to this count, so the total here is the two
        // successful sends; only the first send had a file to upload.
        assertEquals(forms + 2, StubServer.received("/apiv3/submitForm/").size());
        assertEquals(uploads + 1, StubServer.received("/apiv3/submitItemForm/").size());
    }

    // ------------------------------------------------------------------------------------ helpers

    /** Starts the app as the launcher does, then opens the section as its menu entry does. */
    private static RootActivity openSection(String sectionId) throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        String launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0).activityInfo.name;
        main.setClassName(RuntimeEnvironment.getApplication(), launcher);
        Robolectric.buildActivity(Class.forName(launcher).asSubclass(Activity.class), main).setup();
        // The launcher activity hands off to the root activity. Its class is read from that
        // intent, and the result is cast to RootActivity.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        RootActivity root = (RootActivity) Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                .setup().get();
        settle();
        root.switchMenuEntry(sectionId);
        settle();
        // Clears the intents started while the section opened, so later taps find only the intents
        // they caused.
        shadowOf(root).clearNextStartedActivities();
        return root;
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 200 rounds. Each sleeps 25 ms of real time for background threads and advances the
        // main looper by 50 ms, so delayed posts run. A final check fails with "timed out".
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    private static List<PhotoListInstagramNewCell> cells(Activity root) {
        // A missing list gives an empty result. Only the laid-out children are seen, so cells
        // scrolled off screen are not returned.
        ListView list = (ListView) root.findViewById(R.id.ptr_list);
        List<PhotoListInstagramNewCell> cells = new ArrayList<PhotoListInstagramNewCell>();
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            if (list.getChildAt(i) instanceof PhotoListInstagramNewCell) cells.add((PhotoListInstagramNewCell) list.getChildAt(i));
        }
        return cells;
    }

    private static CommonToolbarItem item(View cell, CommonToolbarItem.ItemType type) {
        ViewGroup toolbar = (PhotoListInstagramNewToolbar) cell.findViewById(R.id.photo_toolbar);
        // Every toolbar child is cast to CommonToolbarItem, and the first one of the wanted type
        // is returned.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (((CommonToolbarItem) toolbar.getChildAt(i)).getType() == type) return (CommonToolbarItem) toolbar.getChildAt(i);
        }
        throw new AssertionError("no " + type);
    }

    private static View find(View view, Class<?> cls) {
        // Depth-first search that returns the first match, which can be the view itself.
        if (cls.isInstance(view)) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), cls);
            if (found != null) return found;
        }
        return null;
    }

    /** The texts of the TextViews shown in view. */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        // A view that is not VISIBLE hides its subtree, and empty TextViews are skipped.
        if (view.getVisibility() != View.VISIBLE) return texts;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) texts.add(((TextView) view).getText().toString());
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return texts;
    }

    /** The one record received after the first `before` ones. */
    private static Map<String, String> last(List<Map<String, String>> records, int before) {
        // Fails unless exactly one record was added after the first before records; that record is
        // at index before.
        assertEquals(before + 1, records.size());
        return records.get(before);
    }

    private static Field settingsRoot() throws Exception {
        // sRoot holds the parsed settings JSON; the tests read it, edit it and null it through
        // this field.
        Field root = Settings.class.getDeclaredField("sRoot");
        root.setAccessible(true);
        return root;
    }

    /** A field of the form section in the loaded settings (changes hold until the next test). */
    private static JSONObject field(String id) throws Exception {
        // Called first so that sRoot holds the loaded settings before the sections are read.
        Settings.getGbsettingsRootTargets();
        JSONArray sections = ((JSONObject) settingsRoot().get(null)).getJSONArray("sections");
        for (int i = 0; i < sections.length(); i++) {
            JSONArray fields = sections.getJSONObject(i).optJSONArray("fields");
            // Only the section whose id is form is searched. The live JSONObject is returned, so
            // put() on it changes what the app reads.
            if ("form".equals(sections.getJSONObject(i).getString("id"))) {
                for (int f = 0; f < fields.length(); f++) {
                    if (id.equals(fields.getJSONObject(f).getString("id"))) return fields.getJSONObject(f);
                }
            }
        }
        throw new AssertionError("no field " + id);
    }
}
