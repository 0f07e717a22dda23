/*
 * Starts the app's launcher activity under Robolectric with StubServer running, then builds by
 * hand the first activity that launcher started, treating it as the root screen. The main looper
 * is run against real time so that replies from other threads can be handled. A screenshot is
 * saved and every visible non-blank text is printed. If the root has a public no-argument
 * toggleMenu method, it is called by reflection, and the wait, screenshot and text dump are
 * repeated under a "_menu" name. activityClass resolves both activity names, and idle and
 * printTexts serve both passes.
 */
package com.obvizo.v2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvizo.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.List;

/**
 * "Start the app" in the Robolectric host, against the stand-in server:
 *   mvn -q test -Dtest=StartApp
 * runs the MAIN/LAUNCHER activity, follows it into the root screen it opens, lets the feeds
 * arrive, writes target/screenshots/app.png (and app_menu.png with the root's menu open, when it
 * has one) and prints the texts on screen.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        // The server is started before any activity is built, so requests made during onCreate
        // already find it.
        StubServer.start();
        Intent main = new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // setPackage limits the query to this app; when several activities match, only the first
        // one is used.
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(main, 0);
        if (found.isEmpty()) throw new AssertionError("no launcher activity in the manifest");
        String name = found.get(0).activityInfo.name;
        System.out.println("launcher activity: " + name);
        // Naming the component makes the intent explicit, so the built activity receives an intent
        // that points at itself.
        main.setClassName(RuntimeEnvironment.getApplication(), name);
        // The controller is dropped: the launcher only matters for the activity it starts during
        // setup.
        Robolectric.buildActivity(activityClass(name), main).setup();

        // the root screen the launcher opened
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // getNextStartedActivity removes and returns the earliest recorded start, and null means
        // setup started nothing.
        if (next == null) throw new AssertionError("the launcher opened no screen");
        String rootName = next.getComponent().getClassName();
        System.out.println("root screen: " + rootName);
        // Robolectric only records started activities, so the root is built from the recorded
        // intent, keeping its extras.
        Activity root = Robolectric.buildActivity(activityClass(rootName), next).setup().get();
        // -Dapp.waitMs overrides the 3000 ms default, for example 6000 gives at least twice as
        // many looper steps.
        idle(Long.getLong("app.waitMs", 3000L));

        File png = Screenshots.save(root, System.getProperty("app.screenshot", "app"));
        System.out.println("screenshot: " + png.getAbsolutePath());
        System.out.println("texts on screen:");
        printTexts(root.getWindow().getDecorView());

        // the root's menu, open
        try {
            // getMethod finds only public methods, inherited ones included; without one the test
            // ends after the first pass, and an exception thrown inside toggleMenu fails the test
            // wrapped in InvocationTargetException.
            root.getClass().getMethod("toggleMenu").invoke(root);
        } catch (NoSuchMethodException e) {
            return;
        }
        // Gives the main looper a second to run what toggleMenu posted before the second capture.
        idle(1000L);
        png = Screenshots.save(root, System.getProperty("app.screenshot", "app") + "_menu");
        System.out.println("screenshot with the menu open: " + png.getAbsolutePath());
        System.out.println("texts on screen with the menu open:");
        printTexts(root.getWindow().getDecorView());
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(String name) throws ClassNotFoundException {
        // The cast is not checked here, so a name that is not an Activity fails only where the
        // class is used.
        return (Class<? extends Activity>) Class.forName(name);
    }

    /** Runs the main looper for ms (real time too, so that background fetches can answer). */
    private static void idle(long ms) throws InterruptedException {
        // Each pass advances the looper clock by 50 ms and runs what is due, then sleeps 50 ms so
        // other threads can post results; ms of 0 or less runs no pass.
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    private static void printTexts(View view) {
        // isShown is false when the view or any ancestor is not visible, so a hidden subtree is
        // skipped whole.
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Blank texts are dropped and line breaks flattened, so each text prints on one
            // indented line, parent before children.
            if (text != null && text.toString().trim().length() > 0) {
                System.out.println("  " + text.toString().trim().replace('\n', ' '));
            }
        }
        // Buttons and edit fields are TextView subclasses and print too, and only groups are
        // descended.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }
}
