/*
 * Drives the launch path in a Robolectric sandbox. It resolves the package's launch intent and
 * builds and sets up that activity. It then polls the main looper for up to about two seconds for
 * the next activity started, and repeats with each started intent until none comes. The last
 * activity's decor view is walked for shown text, then drawn into a bitmap of the view's size and
 * saved as a PNG.
 */
package com.synetix.onibus.sp.metropolitanos;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The app's start on this machine, where Robolectric is the device: launches the manifest's launcher
 * activity, follows each activity it starts as a device would, then prints the visible texts of the
 * screen it ends on and writes a PNG of it to target/start.png. Run: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent next = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity activity = null;
        while (next != null) {
            // The intent's component names the class to build; asSubclass throws if that class is
            // not an Activity.
            Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(screen, next).setup().get();
            next = null;
            // The line data loads on a background thread: give the screen time to move on.
            for (int i = 0; i < 100 && next == null; i++) {
                Thread.sleep(20);
                // The real sleep lets background threads run, and idleFor advances the paused main
                // looper so that their posted results and delayed messages are handled.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                next = shadowOf(activity).getNextStartedActivity();
            }
        }
        System.out.println("== " + activity.getClass().getSimpleName());
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            // Quality 100 has no effect for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot: target/start.png");
    }

    private static void printTexts(View view) {
        // Only what is on the screen: the pager's other pages are laid out beside it.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        // Children are walked depth first, so texts print in view-tree order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
