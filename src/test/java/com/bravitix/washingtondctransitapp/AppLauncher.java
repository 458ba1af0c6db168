/*
 * Starts MainActivity under Robolectric with native graphics and waits until its route list has
 * rows. It then prints the title and each row, draws the whole window into a 1080 by 1920 bitmap
 * and saves that as a PNG.
 */
package com.bravitix.washingtondctransitapp;

import static com.bravitix.washingtondctransitapp.AppTestSupport.rows;
import static com.bravitix.washingtondctransitapp.AppTestSupport.waitFor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bravitix.washingtondctransitapp.view.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The README's start command: opens the launcher activity against the WMATA stand-in, prints
 * the first screen's title and rows, and writes target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        AppTestSupport.useStandIn();
        MainActivity main = AppTestSupport.launchMain(null);
        RecyclerView list = main.findViewById(R.id.notification_recycle);
        // The list fills asynchronously, so printing before this would show no rows.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        System.out.println("Title: " + ((TextView) main.findViewById(R.id.tv_title)).getText());
        for (String row : rows(list)) {
            System.out.println("  " + row);
        }
        // The window is measured and laid out at an exact 1080 by 1920 so that draw paints every
        // view at a known size.
        View root = main.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        // The bitmap matches the layout size, and ARGB_8888 keeps full colour with alpha.
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target directory must already exist, because FileOutputStream does not create parent
        // folders; try-with-resources closes the file even if compress throws.
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: target/main-screen.png");
    }
}
