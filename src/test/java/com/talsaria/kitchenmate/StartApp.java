/*
 * Runs MainActivity through its lifecycle under the rule's setup and gives background loading
 * three seconds. It then prints the shown texts and saves PNG renderings of the window before and
 * after the drawer opens.
 */
package com.talsaria.kitchenmate;

import static com.talsaria.kitchenmate.AppRule.*;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.talsaria.kitchenmate.ui.main.MainActivity;

import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command: starts the recipe API stand-in, points the app at it, and starts the
 * app under Robolectric as Android would (application, then the launcher MainActivity). It prints
 * the texts the screen shows and writes screenshots of the main screen and of its open drawer to
 * target/. Not a test (its name matches none of surefire's test patterns): run it with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class StartApp {
    @Rule public final AppRule rule = new AppRule();

    @Test
    public void start() throws Exception {
        // setup takes the activity through create, start, resume and visible.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The condition never holds, so this always waits the full 3,000 ms while moving the
        // looper in 50 ms steps.
        waitUntil(3000, () -> false);  // the first category loads from the API on a background thread
        View root = activity.getWindow().getDecorView().getRootView();
        System.out.println("Screen texts:");
        texts(root).forEach(t -> System.out.println("  " + t));
        shot(root, "target/main-screen.png");
        View drawer = drawer(activity);
        // Gives the opened drawer 100 ms of looper time to settle before it is captured.
        idle(100);
        System.out.println("Drawer texts:");
        texts(drawer).forEach(t -> System.out.println("  " + t));
        shot(root, "target/main-screen-drawer.png");
        System.out.println("Screenshots: target/main-screen.png, target/main-screen-drawer.png");
    }

    private static void shot(View root, String file) throws IOException {
        // Sized to the laid-out window. A zero width or height would make createBitmap throw
        // IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so target/ must already exist there.
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
