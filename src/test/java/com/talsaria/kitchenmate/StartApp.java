package com.talsaria.kitchenmate;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.talsaria.kitchenmate.ui.main.MainActivity;

import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import app.AppComponent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import recipeapi.RecipeApiStandIn;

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

    @Test
    public void start() throws Exception {
        RecipeApiStandIn api = new RecipeApiStandIn();
        api.start();
        System.setProperty(AppComponent.BASE_URL_PROPERTY, api.baseUrl());
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            // The first category loads from the API on a background thread.
            for (int i = 0; i < 30; i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
            View root = activity.getWindow().getDecorView().getRootView();
            System.out.println("Screen texts:");
            printTexts(root);
            shot(root, "target/main-screen.png");
            DrawerLayout drawerLayout = find(root, DrawerLayout.class);
            drawerLayout.openDrawer(GravityCompat.START, false);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            System.out.println("Drawer texts:");
            printTexts(drawerLayout.getChildAt(1));
            shot(root, "target/main-screen-drawer.png");
            System.out.println("Screenshots: target/main-screen.png, target/main-screen-drawer.png");
        } finally {
            api.stop();
        }
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void shot(View root, String file) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
