/*
 * Runs as a standalone program: main hands this class to JUnitCore so the Robolectric runner
 * builds the Android environment, and launch then starts the app through Host, prints every
 * visible text and draws the window into a PNG. Each failure's message and trace go to stderr, and
 * the exit code is 0 only when the run succeeded.
 */
package com;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app in its host, Robolectric, as Android would: the Application, the launcher
 * (SplashActivity) and the MainActivity that it opens, with the VPN service bound. Prints the
 * texts on screen and writes a PNG of it. Not a test (Surefire skips the name): run with
 * {@code mvn -q test-compile exec:exec@launch}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    public static void main(String[] args) {
        // Running through JUnitCore applies RobolectricTestRunner, which is what gives this plain
        // main an Android environment.
        Result result = new JUnitCore().run(AppLauncher.class);
        for (Failure f : result.getFailures()) {
            System.err.println("LAUNCH FAILED: " + f.getMessage());
            System.err.println(f.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() throws Exception {
        MainActivity main = Host.launch().get();
        System.out.println("Launched " + main.getClass().getName() + " (application "
                + main.getApplication().getClass().getName() + ")");
        View root = main.getWindow().getDecorView();
        printVisibleTexts(root);
        // The bitmap takes the laid-out size of the decor view; with NATIVE graphics mode, draw
        // paints real pixels into it.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path comes from the launch.screenshot system property, otherwise target/launch.png;
        // its parent folders are created first.
        File out = new File(System.getProperty("launch.screenshot", "target/launch.png"));
        out.getAbsoluteFile().getParentFile().mkdirs();
        try (OutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("Screenshot " + out.getAbsolutePath() + " (" + bitmap.getWidth() + "x"
                + bitmap.getHeight() + ")");
    }

    private static void printVisibleTexts(View v) {
        // isShown is false for any view under a hidden parent, so a hidden view's whole subtree is
        // skipped; the walk is depth-first in child order.
        if (!v.isShown()) return;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.length() > 0) System.out.println("  text: " + t);
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) printVisibleTexts(g.getChildAt(i));
        }
    }
}
