/*
 * Robolectric tests of the app's data layer without any screen: typed reads from Settings, feed
 * requests through the DataManager singleton against the stub server, favorites that outlive a
 * DataManager instance, and the link of a click-to section. Feed requests answer asynchronously
 * through an IDataManager callback; Answer records that answer, and its await() waits for it while
 * running the main looper's posted tasks. Each test starts the stub server and clears
 * stub.data.dir, so feeds come from the default data unless a test sets the property to its own
 * directory.
 */
package com.obvizo.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.obvizo.stubserver.StubServer;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.GBLinksManager;
import com.obvizo.v2.data.IDataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants.ModuleType;
import com.obvizo.v2.data.SettingsConstants.SeparatorType;
import com.obvizo.v2.models.GBItem;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.io.File;
import java.lang.reflect.Constructor;
import java.nio.file.Files;

/** The data core: settings, feeds from the stand-in backend, favorites, click-to links. */
@RunWith(AppTestRunner.class)
public class DataCoreTest {

    /** Collects the one answer of a feed request. */
    static class Answer implements IDataManager {
        /**
         * Set on success; stays null on failure and while no answer has come.
         */
        IDataManager.ItemsContainer container;
        boolean failed;

        @Override
        public void itemsRetrieved(IDataManager.ItemsContainer c) { container = c; }

        @Override
        public void itemsNotRetrieved() { failed = true; }

        /**
         * Polls at most 200 times at 25 ms, about 5 seconds, idling the main looper each time so a
         * callback posted there can run; if time runs out both fields are unset and the caller's
         * assertion fails.
         */
        Answer await() throws InterruptedException {
            for (int i = 0; i < 200 && container == null && !failed; i++) {
                Thread.sleep(25);
                shadowOf(Looper.getMainLooper()).idle();
            }
            return this;
        }
    }

    @Before
    public void startServer() {
        StubServer.start();
        System.clearProperty("stub.data.dir");
    }

    @Test
    public void settingsGiveTypedValuesAndDefaults() {
        String[] targets = Settings.getGbsettingsRootTargets();
        assertEquals("articles", targets[0]);
        assertEquals(ModuleType.CLICKTO, Settings.getGbsettingsSectionsType("contact"));
        // The menu color comes back as an ARGB int.
        assertEquals(0xFF1E2A38, Settings.getGbsettingsRootMenuBackgroundcolor());
        assertEquals(SeparatorType.PLAIN, Settings.getGbsettingsRootMenuSeparatortype());
        // absent keys: -1 for a size callers test, null for a URL; section styles fall back
        // to the shared defaults, also for ids that are no section
        assertEquals(-1, Settings.getGbsettingsRootMenuWidth());
        assertNull(Settings.getGbsettingsRootMenuBackgroundimageImageUrl());
        // An id that is no section gets the same shared default background as the articles
        // section.
        assertEquals(Settings.getGbsettingsSectionsBackgroundcolor("articles"),
                Settings.getGbsettingsSectionsBackgroundcolor("none"));
        assertEquals(2, Settings.getGbsettingsSectionsSubsectionsCount("articles"));
        assertEquals("Culture", Settings.getGbsettingsSectionsSubsectionsTitle("articles", 1));
    }

    @Test
    public void feedIsFetchedParsedAndPaged() throws Exception {
        Answer first = new Answer();
        // Requests the first page of the articles feed by section id.
        DataManager.instance().getItems(first, "articles", -1, true);
        first.await();
        assertNotNull(first.container);
        assertEquals(10, first.container.items.size());
        GBItem item = first.container.items.get(0);
        assertEquals("article", item.getType());
        assertNotNull(item.getTitle());
        // A non-null nextPage means a further page exists.
        assertNotNull(first.container.nextPage);

        Answer second = new Answer();
        // The following page is requested through the URL the first answer gave.
        DataManager.instance().getItems(second, first.container.nextPage, "articles", -1, false, true, true, false);
        second.await();
        assertEquals(2, second.container.items.size());
        assertTrue(second.container.isRTLM);
        // Two items and no nextPage make this the last page.
        assertNull(second.container.nextPage);
        assertFalse(first.container.items.contains(second.container.items.get(0)));
    }

    @Test
    public void failuresAndTheDeactivatedAnswer() throws Exception {
        Answer missing = new Answer();
        // A feed path the stub server doesn't have must fail without marking the app as
        // deactivated.
        DataManager.instance().getItems(missing, "http://backend.example/feeds/nothing.json", "articles", -1, true, false, true, false);
        assertTrue(missing.await().failed);
        assertFalse(DataManager.instance().isAppDeactivate());

        File dir = Files.createTempDirectory("stubdata").toFile();
        Files.write(new File(dir, "app.json").toPath(), "{\"deactivated\": true}".getBytes("UTF-8"));
        // From here the stub server reads app.json from this directory, whose answer is
        // deactivated.
        System.setProperty("stub.data.dir", dir.getPath());
        try {
            Answer off = new Answer();
            DataManager.instance().getItems(off, "articles", -1, true);
            assertTrue(off.await().failed);
            assertTrue(DataManager.instance().isAppDeactivate());
        } finally {
            // Cleared in finally so a failed assertion can't leave later requests on the
            // deactivated data.
            System.clearProperty("stub.data.dir");
        }
        Answer back = new Answer();
        DataManager.instance().getItems(back, "articles", -1, true);
        assertNotNull(back.await().container);
        // A successful request must clear the deactivated flag again.
        assertFalse(DataManager.instance().isAppDeactivate());
    }

    @Test
    public void favoritesAreKeptForANewDataManager() throws Exception {
        GBItem item = new GBItem(new JSONObject("{\"type\":\"article\",\"id\":\"fav1\",\"title\":\"Kept\"}"));
        GBItem other = new GBItem(new JSONObject("{\"type\":\"article\",\"id\":\"fav2\",\"title\":\"Other\"}"));
        DataManager.instance().addFavorite(item, "articles");

        // The private constructor builds a new DataManager apart from the singleton, so the
        // favorite it sees must come from what the singleton stored, not from the singleton's
        // memory.
        Constructor<DataManager> c = DataManager.class.getDeclaredConstructor();
        c.setAccessible(true);
        DataManager fresh = c.newInstance();
        assertTrue(fresh.isFavorite(item));
        assertFalse(fresh.isFavorite(other));
        fresh.deleteFavorite(item);
        // A third instance must see the deletion made through the second.
        assertFalse(c.newInstance().isFavorite(item));
    }

    @Test
    public void clickToLinkStartsItsIntent() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // contact is a click-to section; its link opens its page with ACTION_VIEW.
        GBLinksManager.instance().manageClickToCallLink(activity, "contact");
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.parse("http://backend.example/pages/contact.html"), started.getData());
    }
}
