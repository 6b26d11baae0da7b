package com.dorritor.de.catalogue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.dorritor.de.catalogue.modules.user_registration.LocalUserRegistrationFragment;
import com.dorritor.global.GlobalConfig;
import com.galnotra.ja.push.PushManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * The README's start command (not a test): starts the stand-in server on port 8080, then lets
 * Robolectric create UniqloApplication and MainActivity as a device would. Each screen the app
 * reaches is written to target/app-start as its view tree (.txt) and a picture (.png): the
 * registration form of a first launch, the home cube once the form is sent like a user would, and
 * the page of the URL given as -Durl=..., if any.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    private static final File OUT = new File("target/app-start");

    @Test
    public void start() throws Exception {
        StandInServer server = StandInServer.start(8080);
        try {
            GlobalConfig.API_URL_BASE = server.apiUrl();
            PushManager.initialize(RuntimeEnvironment.getApplication(), server.base().substring("http://".length()),
                    RuntimeEnvironment.getApplication().getPackageName(), false);
            OUT.mkdirs();
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
            String url = System.getProperty("url");
            if (url != null && url.length() > 0) {
                intent.setData(Uri.parse(url));
            }
            final MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();

            settle(() -> AppStartTest.shown(activity) instanceof LocalUserRegistrationFragment);
            write(activity, "1-registration-form");
            AppStartTest.register(activity);

            if (url != null && url.length() > 0) {
                // The URL opens over the home cube as soon as the cube is up; Back closes it.
                settle(() -> AppStartTest.shown(activity) != null && AppStartTest.homePage(activity) == null
                        && !(AppStartTest.shown(activity) instanceof LocalUserRegistrationFragment));
                write(activity, "3-url");
                activity.onBackPressed();
            }
            settle(() -> AppStartTest.homePage(activity) != null
                    && ((ViewGroup) AppStartTest.homePage(activity).getView().findViewById(R.id.main_flow)).getChildCount() > 0);
            write(activity, "2-home");
            System.out.println("Screens written to " + OUT.getAbsolutePath());
        } finally {
            server.stop();
        }
    }

    /**
     * Runs the app, its clock and animations included, until the condition holds and a moment
     * more, so its images can come.
     */
    private static void settle(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("the app did not reach the screen");
        }
    }

    private static void write(MainActivity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        endTransitions(root);
        try (PrintWriter out = new PrintWriter(new File(OUT, name + ".txt"), "UTF-8")) {
            tree(root, "", out);
        }
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File(OUT, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * A view that a transition takes away (a closed or hidden window, a screen pushed aside) is
     * kept by its parent and drawn until a frame is drawn after its animation has ended. Robolectric
     * runs and clears the animations by its clock but draws no frames, so its parents would keep
     * such views forever; they are let go here, as a device's next frame would.
     */
    private static void endTransitions(View v) {
        if (v instanceof ViewGroup) {
            ((ViewGroup) v).clearDisappearingChildren();
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                endTransitions(((ViewGroup) v).getChildAt(i));
            }
        }
    }

    private static void tree(View v, String indent, PrintWriter out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        StringBuilder line = new StringBuilder(indent).append(v.getClass().getSimpleName());
        if (v.getId() > 0) {
            try {
                line.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
            } catch (RuntimeException e) {
                line.append(" #").append(v.getId());
            }
        }
        line.append(" [").append(v.getLeft()).append(',').append(v.getTop()).append(' ')
                .append(v.getWidth()).append('x').append(v.getHeight()).append(']');
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            line.append(" \"").append(((TextView) v).getText()).append('"');
        }
        if (v instanceof WebView) {
            line.append(" at ").append(((WebView) v).getUrl());
        }
        out.println(line);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                tree(((ViewGroup) v).getChildAt(i), indent + "  ", out);
            }
        }
    }
}
