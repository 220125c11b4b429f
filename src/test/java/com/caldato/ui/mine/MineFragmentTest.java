/*
 * Tests the Mine tab with MineFragment hosted in a plain AppCompatActivity, reading the user from
 * AppPrefs. It checks the user line and the subscription line, and that the avatar loads
 * asynchronously as a rounded drawable. It also checks which screen each row starts, that two rows
 * start none, and the About page. The activity controller is kept in a field so the subscription
 * test can pause and resume the host after changing the stored expiry.
 */
package com.caldato.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.caldato.billing.wxbilling.WXPayActivity;
import com.caldato.ui.activity.AboutUsActivity;
import com.caldato.ui.activity.HelpWebViewActivity;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.privizo.model.UserInfo;
import com.privizo.ui.activity.ScanDeviceActivity;
import com.privizo.ui.activity.SetWifiActivity;
import com.privizo.utils.AppPrefs;
import com.raldabex.afibcheck.R;
import com.umeng.DateFormatUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class MineFragmentTest {
    /**
     * One day in milliseconds, as a long product so the expiry arithmetic below does not overflow
     * int.
     */
    private static final long DAY = 24 * 3600 * 1000L;
    /**
     * Set by openMineTab and used by lineFor to pause and resume the same host.
     */
    private ActivityController<AppCompatActivity> host;

    private View openMineTab() {
        host = Robolectric.buildActivity(AppCompatActivity.class).setup();
        MineFragment mine = MineFragment.newInstance();
        // commitNow attaches the fragment at once, so its view exists when this method returns.
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, mine).commitNow();
        return mine.getView();
    }

    @Test
    public void mineTabShowsTheUserAndOpensItsRows() throws Exception {
        File avatar = new File(RuntimeEnvironment.getApplication().getFilesDir(), "head.png");
        try (FileOutputStream out = new FileOutputStream(avatar)) {
            // Writes a real 40×40 PNG so the image loader has a file to decode for the avatar.
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        UserInfo user = new UserInfo();
        user.phone = "13800000001";
        user.imagepath = "file://" + avatar.getAbsolutePath();
        AppPrefs.putLoginUser(user);

        View root = openMineTab();
        assertEquals("13800000001", ((TextView) root.findViewById(R.id.username_msg)).getText().toString());
        // Without a stored expiry the subscription line shows the expired text.
        assertEquals("高级版订阅已过期", ((TextView) root.findViewById(R.id.tv_expiration)).getText().toString());
        ImageView head = root.findViewById(R.id.iv_head);
        // The avatar loads off the main thread, so the test idles the looper and sleeps for up to
        // 200 × 25 ms until the rounded drawable appears.
        for (int i = 0; i < 200 && !(head.getDrawable() instanceof RoundedBitmapDisplayer.RoundedDrawable); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(head.getDrawable() instanceof RoundedBitmapDisplayer.RoundedDrawable);

        // Each pair holds a row's view id and the activity that clicking it is expected to start.
        Object[][] rows = {
                {R.id.logout_btn, WXPayActivity.class}, {R.id.ll_about_us, AboutUsActivity.class},
                {R.id.ll_wifi_setting, SetWifiActivity.class}, {R.id.ll_tutorial, HelpWebViewActivity.class},
                {R.id.ll_device_bind, ScanDeviceActivity.class}, {R.id.iv_head, UserInfoActivity.class},
                {R.id.user_msg_layout, UserInfoActivity.class}};
        Intent about = null;
        for (Object[] row : rows) {
            root.findViewById((Integer) row[0]).performClick();
            Intent next = shadowOf(host.get()).getNextStartedActivity();
            assertEquals(((Class<?>) row[1]).getName(), next.getComponent().getClassName());
            if (row[1] == AboutUsActivity.class) {
                about = next;
            } else if (row[1] == UserInfoActivity.class) {
                // Both avatar and user rows open the profile editor with userFlag "1".
                assertEquals("1", next.getStringExtra("userFlag"));
            }
        }
        root.findViewById(R.id.ll_set_warning).performClick();
        root.findViewById(R.id.ll_go_shop).performClick();
        // The warning and shop rows start no activity from this tab.
        assertNull(shadowOf(host.get()).getNextStartedActivity());

        AboutUsActivity aboutPage = Robolectric.buildActivity(AboutUsActivity.class, about).setup().get();
        assertEquals(aboutPage.getString(R.string.app_name), ((TextView) aboutPage.findViewById(R.id.tv_app_name)).getText().toString());
        String version = aboutPage.getPackageManager().getPackageInfo(aboutPage.getPackageName(), 0).versionName;
        // The version line is "V" followed by the versionName that the package manager reports.
        assertEquals("V" + version, ((TextView) aboutPage.findViewById(R.id.tv_version)).getText().toString());
        aboutPage.findViewById(R.id.btn_back).performClick();
        assertTrue(aboutPage.isFinishing());
    }

    @Test
    public void subscriptionLineFollowsTheStoredExpiry() {
        TextView line = openMineTab().findViewById(R.id.tv_expiration);
        long now = System.currentTimeMillis();
        // An expiry one day in the past reads as expired.
        assertEquals("高级版订阅已过期", lineFor(line, now - DAY));
        long fourWeeks = now + 31 * DAY;
        // An expiry 31 days ahead shows that date, formatted by DateFormatUtil.
        assertEquals("高级版有效期到: " + DateFormatUtil.formatDotDate(fourWeeks), lineFor(line, fourWeeks));
        // About 100 years ahead (36600 days) is shown as free for good.
        assertEquals("高级版永久免费", lineFor(line, now + 36600 * DAY));
    }

    private String lineFor(TextView line, long expiry) {
        AppPrefs.putDate("afibcheck", expiry);
        // The line is expected to change only after a pause and resume, so the fragment reads the
        // stored expiry when it resumes.
        host.pause().resume();
        return line.getText().toString();
    }
}
