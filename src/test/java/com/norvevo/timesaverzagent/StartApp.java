/*
 * Between the launch and the final printout, the loop gives each screen up to three seconds to
 * start the next one and stops after ten hops. The last activity reached is the one whose texts
 * are printed and whose view tree is drawn.
 */
package com.norvevo.timesaverzagent;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.config.ConfigurationRegistry;

import java.io.FileOutputStream;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command: with the backend stand-in running, launches the manifest's
 * MAIN/LAUNCHER activity, follows the screens the app opens by itself, and shows where it landed
 * as the screen's texts and target/screen.png (drawn where Robolectric has native graphics:
 * x86-64 Linux). Not part of the test run.
 */
public class StartApp extends AppTestCase {

    @Test
    public void start() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0);
        // Setting the class name makes the intent explicit for launch. An empty match list throws
        // here.
        launcher.setClassName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name);
        Activity activity = launch(launcher);
        for (int i = 0; i < 10; i++) {
            Intent next = null;
            long deadline = System.currentTimeMillis() + 3000;
            // Polls every 10 ms, calling idle between checks, until the screen starts another
            // activity or 3000 ms pass. This also follows screens that start their successor after
            // a delay.
            while (next == null && System.currentTimeMillis() < deadline) {
                idle();
                next = shadowOf(activity).getNextStartedActivity();
                Thread.sleep(10);
            }
            // An intent without a component, such as an implicit view intent, is not followed, so
            // the run ends on the screen that sent it.
            if (next == null || next.getComponent() == null) {
                break;
            }
            activity = launch(next);
        }
        idle();
        View root = activity.getWindow().getDecorView().getRootView();
        System.out.println("Landed on " + activity.getClass().getSimpleName() + ":");
        printTexts(root);
        if (ConfigurationRegistry.get(GraphicsMode.Mode.class) != GraphicsMode.Mode.NATIVE) {
            System.out.println("No picture: Robolectric has no native graphics on this machine");
            return;
        }
        // Measured and laid out at exactly 480 by 800, so the tree fills the bitmap drawn below.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory; if target does not exist there, the
        // stream throws FileNotFoundException.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved as target/screen.png");
    }

    private static void printTexts(View view) {
        // A view that is not VISIBLE hides its whole subtree, so the recursion stops there.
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
}
