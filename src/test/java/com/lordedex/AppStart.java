/*
 * Runs one full launch of the main activity against the backend that AppRun starts, then captures
 * what the user would see. The test grants location, launches, idles, reports a position and idles
 * again. It then renders the window's decor view into a bitmap and walks the view tree for its
 * texts. The backend is stopped in a finally block, so a failure anywhere after it starts still
 * releases it for the next run.
 */
package com.lordedex;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lordedex.activity.CarSharingActivity_;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The host's start of the app (README: "Start"): the backend stand-in, then the app as Android
 * starts it — Robolectric creates MyApplication_ from the manifest, then the launcher activity
 * goes through create, start and resume — with the main looper idled while the first answers
 * and the vehicle feed arrive; the device, which lets the app use its location, then has a fix
 * in the centre of the city, between two vehicles. Writes target/start/screen.png and screen.txt (the visible texts).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        AppRun.startBackend();
        try {
            AppRun.grantLocation();
            CarSharingActivity_ activity = AppRun.launch(CarSharingActivity_.class);
            // The one-second idle comes before the position is reported, so startup requests can
            // finish first. The longer idle after the fix gives position-dependent answers and
            // drawing time to complete before the capture.
            AppRun.idle(1000);
            AppRun.locate(52.2302, 21.0095);
            AppRun.idle(4000);
            View root = activity.getWindow().getDecorView();
            File dir = new File("target/start");
            dir.mkdirs();
            // The bitmap takes the decor view's laid-out size. A zero width or height would make
            // createBitmap throw before anything is written.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(new File(dir, "screen.png"))) {
                // PNG is lossless, so the quality argument of 100 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            try (PrintWriter out = new PrintWriter(new File(dir, "screen.txt"), "UTF-8")) {
                writeTexts(root, out);
            }
            System.out.println("Screen written to " + dir.getAbsolutePath() + "/screen.png and screen.txt");
        } finally {
            AppRun.stopBackend();
        }
    }

    /**
     * Depth-first and in child order, this writes one line per shown, non-transparent TextView
     * with a non-empty text. Buttons and edit fields count too, since they are TextViews. A hidden
     * or fully transparent view ends the walk for its whole subtree, and isShown is already false
     * for a view under a hidden ancestor.
     */
    private static void writeTexts(View view, PrintWriter out) {
        if (!view.isShown() || view.getAlpha() == 0f) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                writeTexts(group.getChildAt(i), out);
            }
        }
    }
}
