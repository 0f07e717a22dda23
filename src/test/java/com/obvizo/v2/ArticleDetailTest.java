/*
 * Robolectric tests that drive the app from its launcher into the article detail screens and check
 * what they show and do. Every test reaches its screen through start(), which launches the app,
 * then list() and tap() on the first subsection's list; openArticle() builds whichever detail
 * activity the tap asked for. Tests change the article section's settings in memory through
 * section() and detail() before opening an article, and reloadSettings() nulls the static settings
 * field after each test so those edits end with it. Pages, toolbar items and web views are found
 * by walking fragments and the view tree, and each web view's shadow returns the HTML it was
 * loaded with.
 */
package com.obvizo.v2;

import static com.obvizo.v2.AppUser.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.geonews.tv.R;
import com.obvizo.stubserver.StubServer;
import com.obvizo.v2.activities.ArticleDetailClassicActivity;
import com.obvizo.v2.activities.ArticleDetailToolbarUpActivity;
import com.obvizo.v2.activities.CommentListActivity;
import com.obvizo.v2.activities.DisqusCommentsActivity;
import com.obvizo.v2.activities.HomeRootActivity;
import com.obvizo.v2.activities.SharingManagerActivity;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.fragments.articles.ArticleDetailBannerFragment;
import com.obvizo.v2.fragments.articles.ArticleDetailBannerInfosFragment;
import com.obvizo.v2.fragments.articles.ArticleDetailClassicFragment;
import com.obvizo.v2.fragments.articles.ArticleListCheckerboard;
import com.obvizo.v2.models.GBItem;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.views.CommonToolbarItem;
import com.obvizo.v2.views.CommonToolbarItem.ItemType;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

/** Issue 4, jobs 2, 3, 4 and 7: the article detail pager, its toolbar, its banner pages and the comments. */
@RunWith(AppTestRunner.class)
public class ArticleDetailTest {

    /**
     * Title of article a1, the article behind list row 1; several checks match it in the HTML, the
     * share extras, the banner infos and the comment screen.
     */
    private static final String A1 = "City council approves new tramway line";

    @Before
    public void startServer() {
        // Runs before every test, so each one has the stub server answering feed and comment
        // requests.
        StubServer.start();
    }

    @After
    public void reloadSettings() throws Exception {
        // section() and detail() edit the JSON held in this static field in place, so clearing it
        // keeps one test's template or comment switches out of the next.
        settingsField().set(null, null);
    }

    // ---------------------------------------------------------------- job 2

    @Test
    public void tappedArticleOpensTheTemplatesDetailInAPagerOverTheList() throws Exception {
        Activity root = start();
        ListView list = list(root);
        // Row 0 of the list is not an article, so the pager has one page fewer than the list and
        // row 3 opens pager index 2, article a3.
        tap(list, 3);
        Intent next = shadowOf(root).getNextStartedActivity();
        assertEquals(ArticleDetailToolbarUpActivity.class.getName(), next.getComponent().getClassName());
        // Robolectric records a started activity without launching it, so the detail screen is
        // built by hand from the recorded intent.
        FragmentActivity detail = Robolectric.buildActivity(ArticleDetailToolbarUpActivity.class, next).setup().get();
        settle();
        ViewPager pager = (ViewPager) detail.findViewById(R.id.article_detail_pager);
        assertEquals(list.getCount() - 1, pager.getAdapter().getCount());
        assertEquals(2, pager.getCurrentItem());
        assertTrue(html(page(detail, "a3")).contains("<h1>Marathon draws record crowd</h1>"));
        // Moving the pager to index 3 must build the next article's page, a4, with its own HTML.
        pager.setCurrentItem(3);
        settle();
        assertTrue(html(page(detail, "a4")).contains("<h1>Museum opens modern art wing</h1>"));

        // the classic template opens the classic host
        detail().put("template", "article_detail_classic");
        // With the classic template set, the same tap opens the classic host instead, and row 1
        // lands on pager index 0.
        tap(list, 1);
        next = shadowOf(root).getNextStartedActivity();
        assertEquals(ArticleDetailClassicActivity.class.getName(), next.getComponent().getClassName());
        detail = Robolectric.buildActivity(ArticleDetailClassicActivity.class, next).setup().get();
        settle();
        assertEquals(0, ((ViewPager) detail.findViewById(R.id.article_detail_pager)).getCurrentItem());
        assertEquals(ArticleDetailClassicFragment.class, page(detail, "a1").getClass());
    }

    // ---------------------------------------------------------------- job 3

    @Test
    public void articleDetailShowsStyledHtmlAndItsToolbarActsOnTheArticle() throws Exception {
        // Opens a1 with the template of the default settings.
        FragmentActivity detail = openArticle(1);
        Fragment page = page(detail, "a1");
        String html = html(page);
        assertTrue(html.contains("<h1>" + A1 + "</h1>"));
        // Expected colors go through UiUtils.colorForCss, the same conversion the page uses, so
        // the check doesn't depend on its CSS color format.
        assertTrue(html.contains("font-family: 'RobotoBold'; font-size: 22px; color: " + UiUtils.colorForCss(0xFF1B1F24)));
        assertTrue(html.contains("a { color: " + UiUtils.colorForCss(0xFF1976D2)));
        assertTrue(html.contains("font-size: 16px"));

        // font + and - step by 3 between 12 and 25, reach the page and are kept
        WebView web = (WebView) page.getView().findViewById(R.id.article_webview);
        // The page starts at 16, so one tap sends 19 to the page through a javascript: URL; two
        // more taps reach 25, the upper bound, which disables the plus item.
        click(item(detail, ItemType.FONT_PLUS));
        assertEquals("javascript:setFontSize(19);", shadowOf(web).getLastLoadedUrl());
        click(item(detail, ItemType.FONT_PLUS));
        click(item(detail, ItemType.FONT_PLUS));
        assertEquals("javascript:setFontSize(25);", shadowOf(web).getLastLoadedUrl());
        assertFalse(item(detail, ItemType.FONT_PLUS).isEnabled());
        // Five taps from 25 pass 22, 19, 16 and 13; the fifth stops at the lower bound 12 rather
        // than 10, which disables minus and enables plus again.
        for (int i = 0; i < 5; i++) click(item(detail, ItemType.FONT_MINUS));
        assertEquals("javascript:setFontSize(12);", shadowOf(web).getLastLoadedUrl());
        assertFalse(item(detail, ItemType.FONT_MINUS).isEnabled());
        assertTrue(item(detail, ItemType.FONT_PLUS).isEnabled());
        // The chosen size is stored in the GB_TEXT_FONT_SIZE preferences under textSize; the -1
        // default makes a missing key fail the check.
        assertEquals(12, detail.getSharedPreferences("GB_TEXT_FONT_SIZE", Context.MODE_PRIVATE).getInt("textSize", -1));
        // A second article opened afterwards must read the stored 12 into its CSS and start with
        // minus already disabled.
        FragmentActivity again = openArticle(2);
        assertTrue(html(page(again, "a2")).contains("font-size: 12px"));
        assertFalse(item(again, ItemType.FONT_MINUS).isEnabled());

        // favorite adds, then removes
        GBItem article = (GBItem) page.getArguments().getParcelable("article");
        // Each tap flips both the DataManager favorite state of the page's article and the item's
        // selected state.
        click(item(detail, ItemType.FAVORITE));
        assertTrue(DataManager.instance().isFavorite(article));
        assertTrue(item(detail, ItemType.FAVORITE).isSelected());
        click(item(detail, ItemType.FAVORITE));
        assertFalse(DataManager.instance().isFavorite(article));
        assertFalse(item(detail, ItemType.FAVORITE).isSelected());

        // share opens the share screen on the title and URL
        click(item(detail, ItemType.SHARE));
        // The share item starts SharingManagerActivity with the article's title and web URL as
        // extras.
        Intent share = shadowOf(detail).getNextStartedActivity();
        assertEquals(SharingManagerActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(A1, share.getStringExtra("articleTitle"));
        assertEquals("http://backend.example/articles/a1.html", share.getStringExtra("articleURL"));

        // an internal link opens its section
        link(web, "obvizo://gotosection?id=videos");
        // link() has already asserted that the WebViewClient consumed the internal section link;
        // the app must instead start the home screen with the section id as an extra.
        Intent section = shadowOf(detail).getNextStartedActivity();
        assertEquals(HomeRootActivity.class.getName(), section.getComponent().getClassName());
        assertEquals("videos", section.getStringExtra("sectionId"));

        // a YouTube link starts the player; when it fails, the URL opens instead
        String youtube = "http://www.youtube.com/watch?goodbarberyoutube=tram2026";
        // The intent the app would build for the standalone player is made with the same library
        // call, and a resolver is registered for it so the package manager reports the player as
        // present and the player path is taken.
        Intent player = com.google.android.youtube.player.YouTubeStandalonePlayer.createVideoIntent(detail, "key", "tram2026");
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new android.content.pm.ActivityInfo();
        info.activityInfo.packageName = player.getPackage();
        info.activityInfo.name = "StandalonePlayerActivity";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(player, info);
        link(web, youtube);
        // The player is started for a result with request code 101 and the video id taken from the
        // link's query.
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(101, started.requestCode);
        assertEquals("tram2026", started.intent.getStringExtra("video_id"));
        // Handing back a cancelled result stands for a failed playback; the app must then open the
        // original link with ACTION_VIEW.
        shadowOf(detail).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        Intent fallback = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, fallback.getAction());
        assertEquals(youtube, fallback.getDataString());
    }

    // ---------------------------------------------------------------- job 4

    @Test
    public void bannerTemplatesShowTheHeaderImageAndCollapseItOnScroll() throws Exception {
        // The banner template is still hosted by the classic activity, but its page class changes
        // and the featured image moves out of the HTML into the header.
        detail().put("template", "article_detail_banner");
        FragmentActivity detail = openArticle(1);
        assertEquals(ArticleDetailClassicActivity.class, detail.getClass());
        Fragment page = page(detail, "a1");
        assertEquals(ArticleDetailBannerFragment.class, page.getClass());
        assertFalse(html(page).contains("id=\"p1\"")); // the featured image is the header, not in the page
        collapsesOnScroll(page);

        // With banner infos, the header carries the title followed by a newline and the other
        // infos, so the HTML has no h1 of its own.
        detail().put("template", "article_detail_banner_infos");
        detail = openArticle(1);
        page = page(detail, "a1");
        assertEquals(ArticleDetailBannerInfosFragment.class, page.getClass());
        TextView infos = (TextView) page.getView().findViewById(R.id.image_header_infos);
        assertTrue(infos.isShown());
        assertTrue(infos.getText().toString().startsWith(A1 + "\n"));
        assertFalse(html(page).contains("<h1>"));
        collapsesOnScroll(page);
        // an article without images gets its infos above the content
        Fragment plain = page(openArticle(3), "a3");
        // Article a3 has no images, so the header is gone and the title falls back to an h1 inside
        // the HTML.
        assertEquals(View.GONE, plain.getView().findViewById(R.id.image_header_container).getVisibility());
        assertTrue(html(plain).contains("<h1>Marathon draws record crowd</h1>"));
    }

    /**
     * Checks the header's collapse rule: with a header height H, a scroll of 100 leaves H - 100, a
     * scroll past H hides it, and scrolling back to the top restores H and shows it.
     */
    private static void collapsesOnScroll(Fragment page) throws Exception {
        View header = page.getView().findViewById(R.id.image_header_container);
        ImageView image = (ImageView) page.getView().findViewById(R.id.image_header);
        // Heights are checked only after the header image is loaded.
        await(() -> image.getDrawable() != null);
        // The expected full height is the dimension resource the layout is sized with, so the
        // check follows the resource.
        int height = page.getResources().getDimensionPixelSize(R.dimen.article_content_detail_banner_image_header_height);
        assertTrue(header.isShown());
        assertEquals(height, header.getLayoutParams().height);
        WebView web = (WebView) page.getView().findViewById(R.id.article_webview);
        web.scrollTo(0, 100);
        assertEquals(height - 100, header.getLayoutParams().height);
        web.scrollTo(0, height + 10);
        assertEquals(View.INVISIBLE, header.getVisibility());
        web.scrollTo(0, 0);
        assertEquals(height, header.getLayoutParams().height);
        assertTrue(header.isShown());
    }

    // ---------------------------------------------------------------- job 7

    @Test
    public void commentsOpenFromTheDetailAndDisqusWhenEnabled() throws Exception {
        // Comments are switched on in the detail settings so the toolbar offers the comment item.
        detail().put("commentsenabled", true);
        FragmentActivity detail = openArticle(1);
        click(item(detail, ItemType.COMMENT));
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(CommentListActivity.class.getName(), next.getComponent().getClassName());
        Activity comments = Robolectric.buildActivity(CommentListActivity.class, next).setup().get();
        ListView list = (ListView) comments.findViewById(R.id.comment_list);
        // The adapter is set only when the comments have arrived, so the title and rows are read
        // after that.
        await(() -> list.getAdapter() != null);
        settle();
        assertEquals(A1, ((TextView) comments.findViewById(R.id.comment_list_title)).getText().toString());
        // The stub server returns two comments for a1; row 0 must show the first one's author and
        // text.
        assertEquals(2, list.getCount());
        assertEquals("Marie", ((TextView) list.getChildAt(0).findViewById(R.id.comment_author)).getText().toString());
        assertEquals("Finally! The old town needed this line.",
                ((TextView) list.getChildAt(0).findViewById(R.id.comment_content)).getText().toString());

        // the user posts a comment
        StubServer.clearReceived();
        ((EditText) comments.findViewById(R.id.comment_post_text)).setText("Great news");
        // clearReceived() just before means the stub server's record holds only this post.
        comments.findViewById(R.id.comment_post_send).performClick();
        await(() -> !StubServer.received("/comments/a1.json").isEmpty());
        // The first request recorded for a1's comment path carries the form fields: the method,
        // the typed text and the article id.
        Map<String, String> posted = StubServer.received("/comments/a1.json").get(0);
        assertEquals("POST", posted.get("_method"));
        assertEquals("Great news", posted.get("content"));
        assertEquals("a1", posted.get("item_id"));
        // The text field is cleared only once the post has gone through, so waiting for it to
        // empty keeps the post done before the test goes on.
        await(() -> ((EditText) comments.findViewById(R.id.comment_post_text)).getText().length() == 0);

        // with Disqus on, its thread of the article opens
        section().put("disqusenabled", true).put("disqusshortname", "obvizonews");
        // Disqus switched on in the section settings must take precedence over the native comment
        // list for the same item.
        detail = openArticle(1);
        click(item(detail, ItemType.COMMENT));
        next = shadowOf(detail).getNextStartedActivity();
        assertEquals(DisqusCommentsActivity.class.getName(), next.getComponent().getClassName());
        Activity disqus = Robolectric.buildActivity(DisqusCommentsActivity.class, next).setup().get();
        WebView web = find(disqus.getWindow().getDecorView(), WebView.class);
        // The Disqus page embeds its values with escaped slashes, so they are unescaped before the
        // URL is matched.
        String page = shadowOf(web).getLastLoadDataWithBaseURL().data.replace("\\/", "/");
        assertTrue(page.contains("var disqus_shortname = \"obvizonews\";"));
        assertTrue(page.contains("var disqus_url = \"http://backend.example/articles/a1.html\";"));
    }

    // ------------------------------------------------------------------------------------ helpers

    /** Starts the app as the launcher does (its first entry is the article section); the root screen. */
    private static Activity start() throws Exception {
        // Restricted to the app's package, the launcher query returns only the app's own entry
        // activity.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        String launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0).activityInfo.name;
        main.setClassName(RuntimeEnvironment.getApplication(), launcher);
        Robolectric.buildActivity(Class.forName(launcher).asSubclass(Activity.class), main).setup();
        // The launcher activity starts the root screen; that start is read back from the
        // application's shadow and built by hand.
        Intent root = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity activity = Robolectric.buildActivity(Class.forName(root.getComponent().getClassName()).asSubclass(Activity.class), root)
                .setup().get();
        settle();
        return activity;
    }

    /** The first subsection's list of the article section, loaded. */
    private static ListView list(Activity root) throws Exception {
        // The section fragment sits in the menu's background container; its child fragments are
        // the subsection pages.
        Fragment section = ((FragmentActivity) root).getSupportFragmentManager().findFragmentById(R.id.swipe_menu_activity_background);
        // mSubsectionIndex is private, so it is read by reflection to find the page of subsection
        // 0.
        Field index = com.obvizo.v2.fragments.SimpleMulticatListFragment.class.getDeclaredField("mSubsectionIndex");
        index.setAccessible(true);
        for (Fragment page : section.getChildFragmentManager().getFragments()) {
            if (page instanceof ArticleListCheckerboard && index.getInt(page) == 0) {
                ListView list = (ListView) page.getView().findViewById(R.id.ptr_list);
                // More than one row means the articles have loaded beyond row 0.
                await(() -> list.getCount() > 1);
                return list;
            }
        }
        throw new AssertionError("no article list");
    }

    private static void tap(ListView list, int position) {
        // ListView children are only the visible rows, so the adapter position is turned into a
        // child index by subtracting the first visible position.
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, list.getItemIdAtPosition(position));
    }

    /** Taps the list row and opens the detail screen it asks for. */
    private static FragmentActivity openArticle(int row) throws Exception {
        Activity root = start();
        tap(list(root), row);
        Intent next = shadowOf(root).getNextStartedActivity();
        // The activity class is taken from the intent, so the same helper serves the toolbar-up
        // and classic hosts.
        FragmentActivity detail = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                .asSubclass(FragmentActivity.class), next).setup().get();
        settle();
        return detail;
    }

    /** The live page showing the article. */
    private static Fragment page(FragmentActivity detail, String articleId) {
        // The pager keeps neighbouring pages alive, so the page is picked by the article id in its
        // arguments, not by the current item; null entries and pages without a view are skipped.
        for (Fragment f : detail.getSupportFragmentManager().getFragments()) {
            if (f != null && f.getView() != null && articleId.equals(((GBItem) f.getArguments().getParcelable("article")).getId())) return f;
        }
        throw new AssertionError("no page for " + articleId);
    }

    private static String html(Fragment page) {
        // The HTML is the data of the last loadDataWithBaseURL call on the page's web view.
        return shadowOf((WebView) page.getView().findViewById(R.id.article_webview)).getLastLoadDataWithBaseURL().data;
    }

    private static void link(WebView web, String url) {
        // A true return means the app handles the URL itself and the web view doesn't load it.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url));
    }

    private static CommonToolbarItem item(Activity detail, ItemType type) {
        List<View> items = new java.util.ArrayList<View>();
        // Toolbar items are searched across the whole window, wherever the host activity places
        // its toolbar.
        collect(detail.getWindow().getDecorView(), CommonToolbarItem.class, items);
        for (View v : items) {
            if (((CommonToolbarItem) v).getType() == type) return (CommonToolbarItem) v;
        }
        throw new AssertionError("no toolbar item " + type);
    }

    /** A tap on the item's button. */
    private static void click(CommonToolbarItem item) {
        ((ViewGroup) item).getChildAt(0).performClick();
        // The click lands on the item's first child, its button, not on the item itself.
        settle();
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View root, Class<T> cls) {
        List<View> found = new java.util.ArrayList<View>();
        collect(root, cls, found);
        // Returns the first match in a depth-first walk and fails if there is none.
        assertFalse(found.isEmpty());
        return (T) found.get(0);
    }

    private static void collect(View root, Class<?> cls, List<View> found) {
        // Pre-order walk: the root is checked before its children, which are visited in index
        // order.
        if (cls.isInstance(root)) found.add(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) collect(((ViewGroup) root).getChildAt(i), cls, found);
        }
    }

    /** The article section's settings (changes hold until the test ends). */
    private static JSONObject section() throws Exception {
        // The result is dropped; the call only makes sure the settings are loaded before the
        // static field is read.
        Settings.getGbsettingsRootTargets();
        JSONArray sections = ((JSONObject) settingsField().get(null)).getJSONArray("sections");
        for (int i = 0; i < sections.length(); i++) {
            if ("articles".equals(sections.getJSONObject(i).getString("id"))) return sections.getJSONObject(i);
        }
        throw new AssertionError("no article section");
    }

    private static JSONObject detail() throws Exception {
        // The detail settings of the article section, the same object section() returns, so edits
        // change the live settings.
        return section().getJSONObject("detail");
    }
}
