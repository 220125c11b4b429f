/*
 * Publishes a 50,000-byte release on the server, then checks the version comparison in
 * WebApi.getAppSoft, AppUpgrade's download into an install intent served through the file
 * provider, and DownloadFileDialog's success and 404 paths. The bytes are compared in full at the
 * end, so any truncation or corruption in a download fails the test.
 */
package com.privizo.ui.dialog;

import static com.privizo.StandIns.await;
import static com.privizo.StandIns.call;
import static com.privizo.StandIns.server;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import com.privizo.R;
import com.privizo.StandIns;
import com.privizo.model.AppSoft;
import com.privizo.service.WebApi;
import com.privizo.utils.JsonUtils;
import com.umeng.ResultCallback;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Random;

/** The app version check, the upgrade dialog's download with progress and the hand-over to the installer. */
@RunWith(RobolectricTestRunner.class)
public class AppUpgradeTest {
    private static final byte[] APK = new byte[50000];

    @BeforeClass
    public static void start() {
        StandIns.start();
        // A seeded Random, so the release content is the same on every run.
        new Random(1).nextBytes(APK);
        server.publishApp("100002", 5, "1.5.0", false, APK);
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    @Test
    public void aNewerVersionIsDownloadedAndHandedToTheInstaller() throws Exception {
        // Asking with the published version 5 itself gives 404, so only a higher version counts;
        // asking from 4 returns the 1.5.0 release.
        assertEquals("failed 404", call(cb -> WebApi.getAppSoft("100002", 5, cb)));
        AppSoft soft = JsonUtils.fromJson(call(cb -> WebApi.getAppSoft("100002", 4, cb)), AppSoft.class);
        assertEquals("1.5.0", soft.versionDisplay);

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Grants the install-request permission through the shadow package manager before the
        // dialog runs.
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
        new File(Environment.getExternalStorageDirectory(), "LifeData").mkdirs();
        AppUpgrade dialog = new AppUpgrade(activity, "LifeData", soft);
        dialog.show();
        // The blue button starts the download; once the file is complete the dialog starts the
        // installer.
        dialog.findViewById(R.id.dialog_prompt_blue_btn).performClick();

        // The started intent must be an APK install whose content URI comes from the app's file
        // provider and reads back exactly the published bytes.
        Intent install = await(() -> shadowOf(activity).getNextStartedActivity());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.privizo.heartrate.fileprovider", install.getData().getAuthority());
        assertArrayEquals(APK, IOUtils.toByteArray(activity.getContentResolver().openInputStream(install.getData())));
        // The progress text ends at "100 % ", trailing space included; it is polled because it may
        // update after the intent has started.
        assertEquals("100 % ", await(() -> {
            String shown = ((TextView) dialog.findViewById(R.id.dialog_prompt_content_msg)).getText().toString();
            return shown.equals("100 % ") ? shown : null;
        }));
    }

    @Test
    public void aFileIsDownloadedFromTheDialogAndAMissingOneReported() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File target = new File(activity.getCacheDir(), "app.bin");
        // On success the callback receives the target file's absolute path, and the file holds the
        // release bytes.
        assertEquals(target.getAbsolutePath(), download(activity, "/api/app/appsoft/100002/file/5", target));
        assertArrayEquals(APK, FileUtils.readFileToByteArray(target));
        // Version 9 was never published, so the download reports a 404 through onFailure.
        assertEquals("failed 404", download(activity, "/api/app/appsoft/100002/file/9", new File(activity.getCacheDir(), "none")));
    }

    /**
     * Shows a DownloadFileDialog for the given server path, presses its blue button and waits for
     * the callback, returning the path on success or "failed <code>".
     */
    private static String download(Activity activity, String path, File target) throws Exception {
        final String[] answer = new String[1];
        DownloadFileDialog dialog = new DownloadFileDialog(activity, "Download?", StandIns.API + path, target, new ResultCallback<String>() {
            @Override
            public void onSuccess(String data) {
                answer[0] = data;
            }

            @Override
            public void onFailure(int code, String message, Throwable throwable) {
                answer[0] = "failed " + code;
            }
        });
        dialog.show();
        dialog.findViewById(R.id.dialog_prompt_blue_btn).performClick();
        return await(() -> answer[0]);
    }
}
