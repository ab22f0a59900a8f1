/*
 * Seeds the stub server with one member, three ladies and enabled configuration flags, then
 * resolves the app's launcher activity through the package manager. When the system property
 * start.loggedIn is true, it logs the member in first. It sets up the launcher activity, then each
 * activity the newest one starts, idling in between, until none is pending. The last activity's
 * decor view is walked for visible texts and drawn into a PNG.
 */
package com.elmelin.anastasiadate;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elmelin.anastasiadate.dispatch.server.AuthManager;
import com.elmelin.anastasiadate.stubs.StubApiServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start command (README): starts the stand-in server, opens the manifest's launcher activity as
 * a user opening the app would, prints the screen's visible texts and writes a screenshot. Not a
 * test: the normal test run doesn't pick up this name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        final StubApiServer server = new StubApiServer().start();
        server.addMember("anna@example.com", "secret", "Anna");
        server.ladies.add("Olga", 27, "Kyiv", true, 9);
        server.ladies.add("Irina", 31, "Odesa", true, 7);
        final long maria = server.ladies.add("Maria", 24, "Lviv", false, 8).id;
        // Only the third lady's profile details carry the direct-call flag.
        server.profiles.details(maria).addProperty("available-for-direct-call", true);
        server.configuration().addProperty("direct-call-enabled", true);
        server.configuration().addProperty("photo-sharing-available", true);

        final Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Takes the first activity that answers MAIN with the LAUNCHER category in the app's
        // package; get(0) throws if there is none.
        final ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launch, 0).get(0);
        if (Boolean.getBoolean("start.loggedIn")) {
            // The login callback is ignored; the loop below polls loggedIn() instead.
            AuthManager.instance().login("anna@example.com", "secret", (code, data, errors) -> { });
            for (int i = 0; i < 10 && !AuthManager.instance().loggedIn(); i++) {
                // Each idle() is 50 looper passes with 20 ms sleeps, about one second, so the
                // login wait lasts about ten seconds at most.
                idle();
            }
        }
        // setup() drives create, start, postCreate, resume and visible, so the screen is laid out
        // before it is read.
        Activity activity = Robolectric.buildActivity(
                Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), launch).setup().get();
        idle();
        // Follows the screens the app opens by itself, as the user would see them.
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; idle()) {
            // Only starts made by the newest activity are followed. Idling after each build lets
            // that activity record its own starts.
            activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get();
        }

        final View screen = activity.getWindow().getDecorView();
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        printTexts(screen);

        // The bitmap matches the decor view's laid-out size; NATIVE graphics mode makes draw
        // render real pixels.
        final Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        // The path is relative to the working directory; FileOutputStream throws if the target
        // directory does not exist.
        final File file = new File("target/start-screen.png");
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
        server.stop();
    }

    private static void idle() throws InterruptedException {
        // Fifty rounds of running due main-looper tasks, with 20 ms pauses, give background work
        // such as calls to the stub server time to post results.
        for (int i = 0; i < 50; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    private static void printTexts(View view) {
        // isShown requires every ancestor to be visible, and a hidden view's whole subtree is
        // skipped.
        if (!view.isShown()) {
            return;
        }
        // Empty texts are skipped; subclasses of TextView such as buttons are printed too.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
