/*
 * Runs FirmwareUpgradeDialog twice against a connected FitPatch: once for an unpublished version,
 * where the download fails, and once for the published one, whose bytes must end up in the patch's
 * image. Each run is judged by the dialog's text plus the toast shown when the dialog closes.
 */
package com.privizo.ui.dialog;

import static com.privizo.StandIns.await;
import static com.privizo.StandIns.server;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.Environment;
import android.widget.TextView;

import com.privizo.R;
import com.privizo.StandIns;
import com.privizo.ble.BleManager;
import com.privizo.ble.FitPatch;
import com.privizo.model.AppSoft;
import com.privizo.utils.AppPrefs;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

/** Upgrading the connected FitPatch's firmware from a release on the server. */
@RunWith(RobolectricTestRunner.class)
public class FirmwareUpgradeDialogTest {
    @After
    public void stop() {
        server.stop();
    }

    /**
     * Builds the release description for FitFirmware at the given version, presses the blue button
     * and waits for the dialog to close with a toast; toasts are reset first so that an earlier
     * one cannot satisfy the wait.
     */
    private static String upgrade(Activity activity, int version) throws Exception {
        AppSoft soft = new AppSoft();
        soft.appCode = "FitFirmware";
        soft.appVersion = version;
        soft.versionDisplay = "3.0." + version;
        FirmwareUpgradeDialog dialog = new FirmwareUpgradeDialog(activity, "Firmware", soft);
        dialog.show();
        ShadowToast.reset();
        dialog.findViewById(R.id.dialog_prompt_blue_btn).performClick();
        await(() -> dialog.isShowing() ? null : ShadowToast.getTextOfLatestToast());
        return ((TextView) dialog.findViewById(R.id.dialog_prompt_content_msg)).getText() + " " + ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void theReleaseIsDownloadedAndSentToThePatchBlockByBlock() throws Exception {
        StandIns.start();
        byte[] firmware = new byte[40];
        for (int i = 0; i < firmware.length; i++) firmware[i] = (byte) (i * 7 + 3);
        // Forty bytes of i × 7 + 3, published in the hex text form that FitPatch.hex produces.
        server.publishApp("FitFirmware", 3, "3.0.3", false, FitPatch.hex(firmware));
        FitPatch patch = new FitPatch("C0:11:22:33:44:51", "FP2024000018", 70);
        patch.storeAsBound();
        // Marked as the current Fit device so that the dialog has a patch to send to.
        AppPrefs.putCurrentDevice("Fit", patch.mac);
        BleManager.getInstance().connectDevice(patch.mac);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new File(Environment.getExternalStorageDirectory(), "Firmware").mkdirs();

        // Version 2 is not on the server: the prompt text stays as it was and the toast reports
        // the failed download.
        assertEquals("升级固件到 Version 3.0.2 Firmware download failed", upgrade(activity, 2));
        assertEquals("100 %  Firmware upgraded", upgrade(activity, 3));
        // Only the first 40 bytes of the patch image are compared, the length of the release.
        assertArrayEquals(firmware, Arrays.copyOf(patch.image, 40));
    }
}
