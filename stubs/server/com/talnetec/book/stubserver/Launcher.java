/*
 * The start command's host part (not a test): starts the stand-in server, launches the app's LAUNCHER activity
 * under Robolectric until HomeActivity shows, waits until its images have loaded, prints the texts on the home
 * screen and writes target/home.png.
 * Run with: mvn -B -ntp test-compile exec:exec
 */
package com.talnetec.book.stubserver;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnetec.book.activity.HomeActivity;
import com.talnetec.book.tool.BookPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void start() throws Exception {
        Device.setUp();
        HomeActivity home = Device.launch(HomeActivity.class);
        View root = home.getWindow().getDecorView();
        // the play bar's track, and every image shown (banners, play bar cover) loaded by Glide
        Device.idleUntil(() -> BookPlayer.getInstance().getAudio() != null && loaded(root));
        System.out.println("HomeActivity shows:");
        print(root);
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        new java.io.File("target").mkdirs();
        try (OutputStream out = new FileOutputStream("target/home.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/home.png");
    }

    private static boolean loaded(View view) {
        if (view.getVisibility() != View.VISIBLE) return true;
        if (view instanceof ImageView && ((ImageView) view).getDrawable() == null) return false;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) if (!loaded(((ViewGroup) view).getChildAt(i))) return false;
        }
        return true;
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
