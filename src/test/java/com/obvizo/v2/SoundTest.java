/*
 * Exercises the sound screens against StubServer: the podcast pager and its player, favorites with
 * downloads, the podcast toolbar, the SoundCloud pager, live radio and the downloads list. Each
 * test starts from reset state. setUp nulls the sInstance fields of SoundManager and
 * GBDownloadManager by reflection, clears the Pocket token, the Facebook session and its cached
 * token, and registers every served media URL with Robolectric's ShadowMediaPlayer so playback can
 * start. Screens are opened with the Intents the app builds. Helpers reach into views and
 * fragments, partly by reflection, to check text, selection and visibility.
 */
package com.obvizo.v2;

import static com.obvizo.v2.AppUser.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.Session;
import com.geonews.tv.R;
import com.obvizo.stubserver.StubServer;
import com.obvizo.v2.activities.CommentListActivity;
import com.obvizo.v2.activities.LoginPocketActivity;
import com.obvizo.v2.activities.RootActivity;
import com.obvizo.v2.activities.SharingManagerActivity;
import com.obvizo.v2.activities.SoundCloudNewDetailActivity;
import com.obvizo.v2.activities.SoundPodcastDetailToolbarSwipeActivity;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.IDataManager;
import com.obvizo.v2.data.Languages;
import com.obvizo.v2.data.downloads.GBDownloadManager;
import com.obvizo.v2.data.sharing.PocketSharer;
import com.obvizo.v2.fragments.sound.SoundPodcastNewDetailFragment;
import com.obvizo.v2.models.GBItem;
import com.obvizo.v2.models.GBSound;
import com.obvizo.v2.utils.media.SoundManager;
import com.obvizo.v2.views.CommonToolbarItem;
import com.obvizo.v2.views.CommonToolbarItem.ItemType;
import com.obvizo.v2.views.SCProgressCircle;
import com.obvizo.v2.views.SoundPodcastMiniPlayer;
import com.obvizo.v2.views.cells.DownloadsListClassicCell;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

/** Issue 5: podcasts (pager, favorite and download, toolbar), SoundCloud, live radio, downloads. */
@RunWith(AppTestRunner.class)
public class SoundTest {

    /**
     * Base URL of every sound the tests play; the query picks the episode, track or live stream.
     * Podcast page index i plays episode=i+1, so page 1 plays episode=2.
     */
    private static final String MEDIA = "http://backend.example/media/episode.wav";

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        // process-wide singletons: a fresh player and download manager, logged out of Pocket and Facebook
        for (Class<?> c : new Class<?>[] { SoundManager.class, GBDownloadManager.class }) {
            // A null static field makes the next instance() call build a new object, so no
            // playback or download queue carries over from an earlier test.
            Field f = c.getDeclaredField("sInstance");
            f.setAccessible(true);
            f.set(null, null);
        }
        PocketSharer.getInstance().setAccessToken(null);
        Session.setActiveSession(null);
        // Clears the preferences file where the Facebook SDK caches its token, so the like test
        // starts logged out.
        RuntimeEnvironment.getApplication().getSharedPreferences("com.facebook.SharedPreferencesTokenCachingStrategy.DEFAULT_KEY",
                Context.MODE_PRIVATE).edit().clear().commit();
        // every sound the stand-in serves plays ten minutes in Robolectric's MediaPlayer
        for (String query : new String[] { "episode=1", "episode=2", "episode=3", "track=1", "track=2", "live=1" }) {
            media(MEDIA + "?" + query);
        }
    }

    @After
    public void reloadSettings() throws Exception {
        // Resets the static field returned by AppUser.settingsField() after every test. Job 3
        // edits the podcasts section's settings in place through section().
        settingsField().set(null, null);
    }

    // ---------------------------------------------------------------- job 1

    @Test
    public void podcastPagerShowsTheEpisodePlaysPausesMovesAndShowsTheMiniPlayer() throws Exception {
        // Opened on index 1, so both forward and rewind have a page to move to.
        FragmentActivity detail = openPodcast(1);
        ViewPager pager = (ViewPager) detail.findViewById(R.id.sound_podcast_pager);
        assertEquals(1, pager.getCurrentItem());
        View page = page(detail, 1).getView();
        assertEquals("Behind the bread award", text(page, R.id.sound_title));
        assertEquals("11 December 2026", text(page, R.id.sound_date));
        // The thumbnail loads asynchronously, so it is awaited.
        await(() -> ((android.widget.ImageView) page.findViewById(R.id.sound_thumb)).getDrawable() != null);
        assertTrue(shadowOf((WebView) page.findViewById(R.id.sound_webview)).getLastLoadDataWithBaseURL().data
                .contains("A talk with the family bakery"));

        // Play toggles: the first tap starts episode 2 and selects the button, and the second tap
        // pauses.
        page.findViewById(R.id.player_play_btn).performClick();
        await(() -> SoundManager.instance().isPlaying(MEDIA + "?episode=2"));
        assertTrue(page.findViewById(R.id.player_play_btn).isSelected());
        page.findViewById(R.id.player_play_btn).performClick();
        assertFalse(SoundManager.instance().isPlaying());

        // next and previous move the pager and play the new page's episode
        page.findViewById(R.id.player_forward_btn).performClick();
        assertEquals(2, pager.getCurrentItem());
        await(() -> SoundManager.instance().isPlaying(MEDIA + "?episode=3"));
        page(detail, 2).getView().findViewById(R.id.player_rewind_btn).performClick();
        assertEquals(1, pager.getCurrentItem());
        await(() -> SoundManager.instance().isPlaying(MEDIA + "?episode=2"));

        // the big player scrolls away: the mini player shows the episode, and goes when it is back
        SoundPodcastNewDetailFragment current = page(detail, 1);
        SoundPodcastMiniPlayer mini = (SoundPodcastMiniPlayer) detail.findViewById(R.id.sound_podcast_miniplayer);
        // Scrolling from 0 to the player's bottom edge shows the mini player, and scrolling back
        // from there hides it.
        current.onScroll(0, current.getPodcastPlayerBottom());
        assertEquals(View.VISIBLE, mini.getVisibility());
        assertTrue(texts(mini).contains("Behind the bread award"));
        // The mini player drives the same SoundManager, so its button pauses the episode.
        mini.findViewById(R.id.miniplayer_play_btn).performClick();
        assertFalse(SoundManager.instance().isPlaying());
        current.onScroll(current.getPodcastPlayerBottom(), 0);
        assertEquals(View.INVISIBLE, mini.getVisibility());
    }

    // ---------------------------------------------------------------- job 2

    @Test
    public void podcastFavoriteOffersTheDownloadThenPlaysTheLocalFileAndRemoves() throws Exception {
        FragmentActivity detail = openPodcast(0);
        // The episode shown on page 0, taken from the fragment's "sound" argument.
        GBSound sound = (GBSound) page(detail, 0).getArguments().getParcelable("sound");
        CommonToolbarItem favorite = item(detail, ItemType.FAVORITE);
        String local = favoriteAndDownload(favorite, sound);
        assertTrue(DataManager.instance().isFavorite(sound));
        assertTrue(new File(local).isFile());
        assertTrue(local.startsWith(RuntimeEnvironment.getApplication().getFilesDir().getPath()));
        // The download fetched episode=1, page 0's episode; _query is the request's query string
        // as the stub recorded it.
        assertEquals("episode=1", StubServer.received("/media/episode.wav").get(StubServer.received("/media/episode.wav").size() - 1).get("_query"));

        // the player now plays the downloaded file
        media(local);
        page(detail, 0).getView().findViewById(R.id.player_play_btn).performClick();
        // Once downloaded, the player plays the local file rather than MEDIA.
        await(() -> SoundManager.instance().isPlaying(local));

        // removing offers the favorite (and file) or the file only: the file only
        AlertDialog remove = click(favorite);
        assertEquals(Languages.getRemoveFileOrFavorite(), shadowOf(remove).getMessage().toString());
        assertEquals(Languages.getFavorites(), remove.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        assertEquals(Languages.getFileInCache(), remove.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        // Positive is the cached-file choice: the file goes, getDataSource falls back to the
        // remote URL, and the favorite stays selected.
        remove.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertFalse(new File(local).exists());
        assertEquals(MEDIA + "?episode=1", GBDownloadManager.instance().getDataSource(sound));
        assertTrue(DataManager.instance().isFavorite(sound) && favorite.isSelected());

        // without a file the favorite goes at once; added and downloaded again, the favorite and its file go together
        click(favorite);
        assertFalse(DataManager.instance().isFavorite(sound) || favorite.isSelected());
        String again = favoriteAndDownload(favorite, sound);
        // Negative is the favorites choice, which removes the favorite together with its file.
        click(favorite).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        settle();
        assertFalse(DataManager.instance().isFavorite(sound) || favorite.isSelected());
        assertFalse(new File(again).exists() || GBDownloadManager.instance().isItemDownloadedOrDownloading(sound));
    }

    // ---------------------------------------------------------------- job 3

    @Test
    public void podcastToolbarFontShareCommentsPocketAndLike() throws Exception {
        // Enables comments in the podcasts section's detail settings before the screen opens.
        section("podcasts").getJSONObject("detail").put("commentsenabled", true);
        FragmentActivity detail = openPodcast(0);
        WebView notes = (WebView) page(detail, 0).getView().findViewById(R.id.sound_webview);
        CommonToolbarItem minus = item(detail, ItemType.FONT_MINUS), plus = item(detail, ItemType.FONT_PLUS);

        // font: steps of 3 from the section's 16, down to 12 where minus turns off; the size is kept
        click(plus);
        assertEquals("javascript:setFontSize(19);", shadowOf(notes).getLastLoadedUrl());
        click(minus);
        click(minus);
        click(minus);
        assertEquals("javascript:setFontSize(12);", shadowOf(notes).getLastLoadedUrl());
        assertFalse(minus.isEnabled());
        // The size is stored in the GB_TEXT_FONT_SIZE preferences under textSize.
        assertEquals(12, detail.getSharedPreferences("GB_TEXT_FONT_SIZE", Context.MODE_PRIVATE).getInt("textSize", -1));
        click(plus);
        assertTrue(minus.isEnabled());

        // share and comments open their screens on the episode
        click(item(detail, ItemType.SHARE));
        Intent share = shadowOf(detail).getNextStartedActivity();
        assertEquals(SharingManagerActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("Morning briefing: the tramway vote", share.getStringExtra("articleTitle"));
        assertEquals("http://backend.example/pages/pod1.html", share.getStringExtra("articleURL"));
        // Comments are enabled by the setting above, and their Intent carries the episode's
        // comments URL.
        click(item(detail, ItemType.COMMENT));
        Intent comments = shadowOf(detail).getNextStartedActivity();
        assertEquals(CommentListActivity.class.getName(), comments.getComponent().getClassName());
        assertEquals("http://backend.example/comments/pod1.json", comments.getStringExtra("commentsUrl"));

        // logged out, Pocket and like ask to log in first
        click(item(detail, ItemType.POCKET));
        assertEquals(LoginPocketActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        CommonToolbarItem like = item(detail, ItemType.LIKE);
        // With no Facebook session, the first like tap opens a session, after which the like state
        // is queried at /fql.
        click(like);
        await(() -> Session.getActiveSession() != null && Session.getActiveSession().isOpened());
        await(() -> !StubServer.received("/fql").isEmpty());
        // logged in, like posts the episode's URL
        int likes = StubServer.received("/me/og.likes").size();
        click(like);
        await(() -> StubServer.received("/me/og.likes").size() > likes);
        assertEquals("http://backend.example/pages/pod1.html", StubServer.received("/me/og.likes").get(likes).get("object"));
        // The success alert is awaited because the like request completes asynchronously.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && Languages.getLikeSuccess().equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        assertTrue(like.isSelected());
    }

    // ---------------------------------------------------------------- job 4

    @Test
    public void soundCloudPagerPlaysTheSelectedTrackAndFollowsPages() throws Exception {
        RootActivity root = openSection("soundcloud");
        // AppUser.await returns the root's ListView once it has its three rows.
        ListView list = await(root, ListView.class, l -> l.getCount() == 3);
        // Row 2 becomes selectedItem 1, so the detail's item index is one below the row position.
        list.performItemClick(list.getChildAt(2), 2, 2);
        Intent next = shadowOf(root).getNextStartedActivity();
        assertEquals(SoundCloudNewDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("selectedItem", -1));
        SoundCloudNewDetailActivity detail = Robolectric.buildActivity(SoundCloudNewDetailActivity.class, next).setup().get();
        settle();
        ViewPager pager = (ViewPager) detail.findViewById(R.id.souncloud_viewpager);
        View player = detail.findViewById(R.id.souncloud_player);
        assertEquals(1, pager.getCurrentItem());
        assertTrue(texts(pager).contains("City sounds: the old market"));
        // Before playback, the right label shows the track's listed length. Once playing, it shows
        // the player's 600000 ms as 10:00.
        assertEquals("04:01", text(player, R.id.player_right_duration));
        // Forward is disabled on the last page.
        assertFalse(player.findViewById(R.id.player_forward_btn).isEnabled());

        player.findViewById(R.id.player_play_btn).performClick();
        await(() -> SoundManager.instance().isPlaying(MEDIA + "?track=2"));
        assertEquals("10:00", text(player, R.id.player_right_duration));

        // a swipe only shows the other track; it keeps playing
        pager.setCurrentItem(0, false);
        settle();
        assertEquals("03:04", text(player, R.id.player_right_duration));
        assertEquals("00:00", text(player, R.id.player_left_duration));
        assertTrue(SoundManager.instance().isPlaying(MEDIA + "?track=2"));

        // paused, next plays the next track
        pager.setCurrentItem(1, false);
        player.findViewById(R.id.player_play_btn).performClick();
        assertFalse(SoundManager.instance().isPlaying());
        pager.setCurrentItem(0, false);
        // On page 0 while paused, forward moves to page 1 and starts its track.
        player.findViewById(R.id.player_forward_btn).performClick();
        assertEquals(1, pager.getCurrentItem());
        await(() -> SoundManager.instance().isPlaying(MEDIA + "?track=2"));
    }

    // ---------------------------------------------------------------- job 5

    @Test
    public void liveRadioShowsTheSongOnAirItsHistoryAndPlaysTheStream() throws Exception {
        RootActivity root = openSection("radio");
        // The radio pager is awaited until it has three pages. It opens on the last one, index 2.
        ViewPager pager = await(root, ViewPager.class, p -> p.getAdapter().getCount() == 3);
        assertEquals(2, pager.getCurrentItem());
        // containsAll checks that the on-air title and artist appear anywhere in the window, on
        // any created page.
        assertTrue(texts(root.getWindow().getDecorView()).containsAll(List.of("Night Tram", "Orchestra Nova")));
        pager.setCurrentItem(1, false);
        settle();
        assertTrue(texts(root.getWindow().getDecorView()).containsAll(List.of("Market Day", "Lena Park", "03:07")));
        pager.setCurrentItem(2, false);
        settle();

        // The on-air page's view is found by its firstView tag.
        View onAir = pager.findViewWithTag("firstView");
        View play = onAir.findViewById(R.id.live_player_play_button);
        play.performClick();
        await(() -> SoundManager.instance().isPlaying(MEDIA + "?live=1"));
        assertTrue(play.isSelected());
        // While the stream plays, the progress circle spins.
        assertTrue(((SCProgressCircle) onAir.findViewById(R.id.live_progress_circle)).isSpinning());
        play.performClick();
        assertFalse(SoundManager.instance().isPlaying());
        assertFalse(play.isSelected());
    }

    // ---------------------------------------------------------------- job 6

    @Test
    public void downloadsListOpensEachItemInItsSectionsDetailAndCancelsAQueuedOne() throws Exception {
        List<GBItem> pods = feed("podcasts");
        GBDownloadManager downloads = GBDownloadManager.instance();
        // Item 1 is the pod2 episode. Its data source stops starting with http once the file is
        // local.
        assertTrue(downloads.beginDownload(pods.get(1), "podcasts"));
        await(() -> !downloads.getDataSource((GBSound) pods.get(1)).startsWith("http"));
        // a download that hangs (a host that never answers) stays queued
        RootActivity root = openSection(null);
        ListView list;
        // Port 0 binds any free port. Nothing reads from or writes to the socket, and it is closed
        // when the block ends.
        try (ServerSocket silent = new ServerSocket(0)) {
            JSONObject json = new JSONObject().put("type", "sound").put("id", "pod3").put("title", "Marathon special")
                    .put("download_url", "http://127.0.0.1:" + silent.getLocalPort() + "/episode.wav");
            GBItem hanging = GBItem.fromJson(json);
            assertTrue(downloads.beginDownload(hanging, "podcasts"));

            root.switchMenuEntry("downloads");
            settle();
            list = (ListView) root.findViewById(R.id.downloads_list);
            // Two rows: the finished pod2 download first, then the queued one.
            assertEquals(2, list.getCount());
            DownloadsListClassicCell queued = (DownloadsListClassicCell) list.getChildAt(1);
            assertTrue(texts(queued).contains("Marathon special"));
            assertEquals(View.VISIBLE, queued.findViewById(R.id.download_progress_container).getVisibility());

            // the queued one offers to cancel
            list.performItemClick(queued, 1, 1);
            AlertDialog cancel = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("Cancel downloading?", shadowOf(cancel).getMessage().toString());
            cancel.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            settle();
            assertFalse(downloads.isItemDownloadedOrDownloading(hanging));
            // The cancelled row is hidden asynchronously, and then the list shrinks to one row.
            await(() -> queued.getVisibility() == View.GONE);
            assertEquals(1, list.getCount());
        }
        assertEquals(1, downloads.getMediasDownloaded().size());

        // a downloaded episode opens in its section's detail template, alone
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent open = shadowOf(root).getNextStartedActivity();
        assertEquals(SoundPodcastDetailToolbarSwipeActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("podcasts", open.getStringExtra("sectionIndex"));
        assertEquals(0, open.getIntExtra("selectedItem", -1));
        ArrayList<GBItem> items = open.getParcelableArrayListExtra("items");
        assertEquals(1, items.size());
        assertEquals("pod2", items.get(0).getId());
        FragmentActivity detail = Robolectric.buildActivity(SoundPodcastDetailToolbarSwipeActivity.class, open).setup().get();
        settle();
        assertEquals("Behind the bread award", text(page(detail, 0).getView(), R.id.sound_title));
    }

    @Test
    public void downloadsListRowReusedFromTheQueuedOneShowsNoProgress() throws Exception {
        GBDownloadManager downloads = GBDownloadManager.instance();
        // Ten finished downloads first, then a queued one at the end of the list.
        for (int i = 0; i < 10; i++) {
            GBItem done = GBItem.fromJson(new JSONObject().put("type", "sound").put("id", "d" + i).put("title", "Episode " + i)
                    .put("download_url", MEDIA + "?episode=1"));
            assertTrue(downloads.beginDownload(done, "podcasts"));
            // -1 means the item is no longer in the download queue.
            await(() -> downloads.getReferenceOfItemIfInQueue(done) == -1);
            Thread.sleep(2);
        }
        try (ServerSocket silent = new ServerSocket(0)) {
            GBItem hanging = GBItem.fromJson(new JSONObject().put("type", "sound").put("id", "pod3").put("title", "Marathon special")
                    .put("download_url", "http://127.0.0.1:" + silent.getLocalPort() + "/episode.wav"));
            assertTrue(downloads.beginDownload(hanging, "podcasts"));
            RootActivity root = openSection("downloads");
            ListView list = (ListView) root.findViewById(R.id.downloads_list);
            // Scrolls to the last row, the queued download, which shows its progress container.
            list.setSelection(list.getCount() - 1);
            settle();
            View last = list.getChildAt(list.getChildCount() - 1);
            assertTrue(texts(last).contains("Marathon special"));
            assertEquals(View.VISIBLE, last.findViewById(R.id.download_progress_container).getVisibility());
            // scrolled back up, the rows reused for the finished downloads show no progress
            while (list.getFirstVisiblePosition() > 0) {
                list.scrollListBy(-last.getHeight() / 2);
                for (int i = 0; i < list.getChildCount(); i++) {
                    View row = list.getChildAt(i);
                    // The message is the row's texts, shown when the check fails.
                    assertEquals(texts(row).toString(), texts(row).contains("Marathon special") ? View.VISIBLE : View.GONE,
                            row.findViewById(R.id.download_progress_container).getVisibility());
                }
            }
            // Removes the queued download before the socket closes.
            downloads.deleteItemFromDownloadsDirectory(hanging);
        }
    }

    // ------------------------------------------------------------------------------------ helpers

    /** Robolectric's MediaPlayer plays src (ten minutes long, prepared at once). */
    private static void media(String src) {
        // The MediaInfo arguments are the duration in milliseconds and a preparation delay of 0.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(src), new ShadowMediaPlayer.MediaInfo(600000, 0));
    }

    /** The podcast feed's episodes as the search results hand them over, opened on one as the results list does. */
    private static FragmentActivity openPodcast(int selected) throws Exception {
        // Same extras as the results list: the feed's items, the index to open and the section id.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), SoundPodcastDetailToolbarSwipeActivity.class);
        i.putParcelableArrayListExtra("items", new ArrayList<GBItem>(feed("podcasts")));
        i.putExtra("selectedItem", selected);
        i.putExtra("sectionIndex", "podcasts");
        FragmentActivity detail = Robolectric.buildActivity(SoundPodcastDetailToolbarSwipeActivity.class, i).setup().get();
        settle();
        return detail;
    }

    private static List<GBItem> feed(String sectionId) throws Exception {
        List<GBItem> items = new ArrayList<GBItem>();
        // Items arrive through itemsRetrieved and are copied into the list. On itemsNotRetrieved
        // nothing is added and the list stays empty.
        DataManager.instance().getItems(new IDataManager() {
            @Override
            public void itemsRetrieved(ItemsContainer container) {
                items.addAll(container.items);
            }

            @Override
            public void itemsNotRetrieved() {
            }
        }, sectionId, -1, true);
        // Waits for the callback, which may run after getItems returns.
        await(() -> !items.isEmpty());
        return items;
    }

    /** Adds the favorite, accepts the download, waits for the file; its path. */
    private static String favoriteAndDownload(CommonToolbarItem favorite, GBSound sound) throws Exception {
        // The favorite tap selects the item and offers the download.
        AlertDialog offer = click(favorite);
        assertTrue(favorite.isSelected());
        assertEquals(Languages.getDoYouWantToDownloadFile(), shadowOf(offer).getMessage().toString());
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(GBDownloadManager.instance().isItemDownloadedOrDownloading(sound));
        // The download is done once the data source is a local path.
        await(() -> !GBDownloadManager.instance().getDataSource(sound).startsWith("http"));
        return GBDownloadManager.instance().getDataSource(sound);
    }

    /** The live page at position in the pager. */
    private static SoundPodcastNewDetailFragment page(FragmentActivity detail, int position) throws Exception {
        // Reads DetailSwipeActivity's private mFragList by reflection: weak references to the
        // created page fragments, keyed by position. A position with no entry gives a
        // NullPointerException.
        Field list = com.obvizo.v2.activities.DetailSwipeActivity.class.getDeclaredField("mFragList");
        list.setAccessible(true);
        Fragment f = ((android.util.SparseArray<java.lang.ref.WeakReference<Fragment>>) list.get(detail)).get(position).get();
        // The fragment must have its view, since callers read views from it.
        assertNotNull(f.getView());
        return (SoundPodcastNewDetailFragment) f;
    }

    private static CommonToolbarItem item(Activity detail, ItemType type) {
        for (View v : views(detail.getWindow().getDecorView(), CommonToolbarItem.class)) {
            // Only a shown item of the type counts, so hidden items of the same type are skipped.
            if (((CommonToolbarItem) v).getType() == type && v.isShown()) return (CommonToolbarItem) v;
        }
        throw new AssertionError("no toolbar item " + type);
    }

    /** A tap on the item's button; the dialog it opened, if any. */
    private static AlertDialog click(CommonToolbarItem item) {
        // Clearing the latest dialog first means a dialog from an earlier tap is never returned,
        // and the result is null when this tap opened none. The item's child 0 is the button that
        // is tapped.
        ShadowAlertDialog.reset();
        ((ViewGroup) item).getChildAt(0).performClick();
        settle();
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    private static List<String> texts(View root) {
        List<String> texts = new ArrayList<String>();
        // AppUser.views finds every TextView under root, and each one's text is collected.
        for (View v : views(root, TextView.class)) texts.add(((TextView) v).getText().toString());
        return texts;
    }
}
