/*
 * Starts the app the way a launcher tap does and checks three things: the manifest's LAUNCHER
 * entry resolves to MainActivity, both tab labels are visible, and a consent dialog is open. It
 * then draws the screen into target/screenshots/start.png. NATIVE graphics mode makes the drawing
 * produce real pixels, and the w360dp-h640dp qualifier fixes the screen size. collectTexts is the
 * visible-text walker that AdPlacementsTest also uses to find ads.
 */
package com.caldato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caldato.ui.MyApplication;
import com.caldato.ui.activity.MainActivity;
import com.privizo.StandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's start as Android does it: the backend stand-in first, the manifest's Application, then the LAUNCHER activity. Prints the texts
 * on the screen and writes target/screenshots/start.png (the README's start command runs this class).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppStartTest {

    @Test
    public void launcherOpensMainActivityWithTabsAndPrivacyConsent() throws Exception {
        // Runs before the activity is built so that app startup can reach the backend server.
        StandIns.start();
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MyApplication);
        assertEquals(app, MyApplication.instance());

        // Resolving through the package manager reads the manifest's MAIN/LAUNCHER filter, so a
        // changed manifest entry fails here instead of passing on a hardcoded class.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo launcher = app.getPackageManager().resolveActivity(launch, 0);
        assertNotNull(launcher);
        // asSubclass throws ClassCastException if the resolved class is not an Activity.
        Class<? extends Activity> launcherClass = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
        assertEquals(MainActivity.class, launcherClass);

        Activity activity = Robolectric.buildActivity(launcherClass, launch).setup().get();
        List<String> texts = new ArrayList<>();
        View root = activity.getWindow().getDecorView();
        collectTexts(root, texts);
        // The dialog has its own window outside the activity's decor view, so its texts are
        // collected separately and added to the same list.
        Dialog consent = ShadowDialog.getLatestDialog();
        assertTrue(consent != null && consent.isShowing());
        collectTexts(consent.getWindow().getDecorView(), texts);
        System.out.println("Screen texts: " + texts);
        assertTrue(texts.contains(activity.getString(com.raldabex.afibcheck.R.string.tab_measure)));
        assertTrue(texts.contains(activity.getString(com.raldabex.afibcheck.R.string.tab_mine)));

        // The bitmap takes the laid-out root's size, which the screen qualifier sets.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screenshots/start.png");
        // The result of mkdirs is ignored; if the folder cannot be made, the FileOutputStream
        // constructor throws instead.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect; compress returns
            // false if writing fails.
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    static void collectTexts(View view, List<String> texts) {
        // A view that is INVISIBLE or GONE is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out, and texts are added depth-first with parents before their
        // children.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
