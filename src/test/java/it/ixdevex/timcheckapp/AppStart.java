/*
 * Starts the app from its launcher in Robolectric with native graphics, prints the visible text of
 * Home, and saves a PNG of the screen with every showing dialog drawn over it.
 * TracerTests.collector runs first. A WhitelistStandIn answering OK with an empty list is then
 * opened, and its baseUrl is put in the timcheckapp.whitelist.url system property before the
 * launch. The try-with-resources closes it when the test ends.
 */
package it.ixdevex.timcheckapp;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Collections;

import it.ixdevex.ttracer.TracerTests;
import whitelist.WhitelistStandIn;

/**
 * The start command (README): runs the app in Robolectric, its host, with the stand-ins of
 * stubs/ running and the settings pointing at them; starts it from its launcher, prints the text
 * on the screen and saves a screenshot as target/start.png. Run only on request (-Dtest=AppStart).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp")
public class AppStart {

    @Test
    public void start() throws Exception {
        TracerTests.collector();
        try (WhitelistStandIn whitelist = new WhitelistStandIn("OK", Collections.<String>emptyList())) {
            System.setProperty("timcheckapp.whitelist.url", whitelist.baseUrl());
            HomeActivity home = AppHost.launch().get();
            System.out.println("---- screen ----");
            for (String line : AppHost.visibleText(home)) {
                System.out.println(line);
            }
            System.out.println("----------------");
            View screen = home.getWindow().getDecorView();
            // NATIVE graphics mode is what makes drawing the decor view into this ARGB_8888 bitmap
            // yield real pixels.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            screen.draw(canvas);
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing()) {
                    View window = dialog.getWindow().getDecorView();
                    canvas.save();
                    // Dialogs have their own windows, so each one is centred by half the size
                    // difference: a 300 px wide dialog on a 400 px screen starts 50 px from the
                    // left.
                    canvas.translate((screen.getWidth() - window.getWidth()) / 2f, (screen.getHeight() - window.getHeight()) / 2f);
                    window.draw(canvas);
                    canvas.restore();
                }
            }
            // A relative path under the working directory; FileOutputStream fails if target does
            // not exist.
            File png = new File("target/start.png");
            try (OutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screenshot: " + png.getAbsolutePath());
        }
    }
}
