/*
 * Builds one AppHost, opens the named activity and waits for its first bound row, optionally taps
 * a row, then prints AppHost.describe's lines and draws the window into an ARGB_8888 bitmap that
 * is saved as a PNG.
 */
package com.ixlerel.dev145147.app654778;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The start command: opens the screen named by -Dscreen (a class name such as Audioplayer_1587428030_9f73b5edfd)
 * through its launcher entry under Robolectric, with the stand-in server running, prints what it shows, and saves
 * a picture of it to target/&lt;screen&gt;.png. With -Dplay=N it first taps row N. The README gives the command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartScreen {

    @Test
    public void show() throws Exception {
        String name = System.getProperty("screen", "Audioplayer_1587428030_9f73b5edfd");
        AppHost host = new AppHost();
        // The class name is the app prefix plus the -Dscreen value, and asSubclass fails at once
        // if the class is not an Activity.
        Activity screen = host.open(Class.forName(AppHost.APP + name).asSubclass(Activity.class)).get();
        host.await(() -> ((android.support.v7.widget.RecyclerView) screen.findViewById(R.id.recycler)).getChildCount() > 0);
        // This is -1 when -Dplay is absent or not a number, which skips the tap; a row past the
        // bound ones makes getChildAt return null and the click throw.
        int row = Integer.getInteger("play", -1);
        if (row >= 0) {
            ((android.support.v7.widget.RecyclerView) screen.findViewById(R.id.recycler)).getChildAt(row).performClick();
            host.settle();
        }
        for (String line : AppHost.describe(screen)) {
            System.out.println(line);
        }
        View window = screen.getWindow().getDecorView();
        // The bitmap takes the window's laid-out size, and createBitmap throws if either side is
        // zero.
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new android.graphics.Canvas(picture));
        // The path is relative to the working directory, and the target directory must already
        // exist or FileOutputStream throws.
        try (OutputStream out = new FileOutputStream("target/" + name + ".png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: target/" + name + ".png");
        host.shutDown();
    }
}
