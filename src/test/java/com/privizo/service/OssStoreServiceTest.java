/*
 * Runs OssStoreService and DataCacheService against the backend, which issues STS tokens through
 * the configured token path. The upload loop uploads files under an "ecg/" prefix, marks each
 * uploaded file with a ".s" companion, and deletes old ones. Files that were just written are left
 * alone. Direct put, append, read and download calls are checked for their return values. When
 * tokens are refused or an object is missing, the calls fail: false, null, 0 or failure code 101.
 */
package com.privizo.service;

import static com.privizo.StandIns.await;
import static com.privizo.StandIns.server;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.privizo.BaseApplication;
import com.privizo.StandIns;
import com.umeng.ResultCallback;

import org.apache.commons.io.FileUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** OSS through the real SDK against the stand-in (endpoint from -Doss.endpoint, STS from the backend). */
@RunWith(RobolectricTestRunner.class)
public class OssStoreServiceTest {
    /**
     * Milliseconds in one day.
     */
    private static final long DAY = 24 * 3600 * 1000L;

    @BeforeClass
    public static void start() {
        StandIns.start();
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    private static String tokenPath() {
        return BaseApplication.instance().getAppConfig().getTokenPath();
    }

    @Test
    public void theUploadLoopUploadsSettledEcgFilesMarksThemAndDropsOldOnes() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "DocData");
        // Ages via last-modified: two minutes, 40 days, and just written.
        File fresh = write(dir, "20240601120000_ecg_7.dat", new byte[]{1, 2, 3}, 2 * 60 * 1000L);
        File old = write(dir, "20240101120000_ecg_6.dat", new byte[]{4, 5}, 40 * DAY);
        File writing = write(dir, "20240601130000_ecg_8.dat", new byte[]{6}, 0);

        new DataCacheService(tokenPath(), "DocData", "ecg").startUploadLoop();
        // Waits for the fresh file's ".s" marker and for the old file to be deleted.
        await(() -> new File(dir, fresh.getName() + ".s").exists() && !old.exists());
        assertArrayEquals(new byte[]{1, 2, 3}, server.object(OssStoreService.bucketName, "ecg/" + fresh.getName()));
        // The old file is uploaded before it is deleted.
        assertArrayEquals(new byte[]{4, 5}, server.object(OssStoreService.bucketName, "ecg/" + old.getName()));
        // An uploaded file that is not old is kept, with only the marker added.
        assertTrue(fresh.exists());
        // The file just written is not marked.
        assertFalse(new File(dir, writing.getName() + ".s").exists());
    }

    @Test
    public void bytesArePutAppendedReadAndDownloaded() throws Exception {
        OssStoreService oss = new OssStoreService(tokenPath());
        assertTrue(oss.putBytes("privizo", "t/a.bin", new byte[]{1, 2, 3}));
        // Appends give the next position, 0 then 2, making a 4-byte object.
        assertTrue(oss.appendBytes("privizo", "t/log.bin", 0, new byte[]{1, 2}));
        assertTrue(oss.appendBytes("privizo", "t/log.bin", 2, new byte[]{3, 4}));
        // Appending at the stale position 2, once the object is 4 bytes long, returns false.
        assertFalse(oss.appendBytes("privizo", "t/log.bin", 2, new byte[]{9}));
        // Reading from position 1 with a value of 2 returns {2, 3}.
        assertArrayEquals(new byte[]{2, 3}, oss.getBytes("privizo", "t/log.bin", 1, 2));
        File to = new File(BaseApplication.instance().getCacheDir(), "a.bin");
        // downloadFile returns the byte count written, here 3.
        assertEquals(3, oss.downloadFile("privizo", "t/a.bin", to));
        assertArrayEquals(new byte[]{1, 2, 3}, FileUtils.readFileToByteArray(to));
        // A target path under a regular file cannot be written, so the download returns 0.
        assertEquals(0, oss.downloadFile("privizo", "t/a.bin", new File(to, "a.bin")));
    }

    @Test
    public void aRefusedTokenFailsTheUploadAndAMissingObjectTheDownload() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "Refused");
        write(dir, "x.dat", new byte[]{1}, 2 * 60 * 1000L);
        // Refusal is undone in finally, so a failed assertion does not leave later tests without
        // tokens.
        server.refuseStsTokens(true);
        try {
            assertFalse(new DataCacheService(tokenPath(), "Refused", "ecg").uploadFileSync("x.dat"));
            assertFalse(new OssStoreService(tokenPath()).putBytes("privizo", "t/b.bin", new byte[]{1}));
        } finally {
            server.refuseStsTokens(false);
        }
        // Neither refused upload stored anything.
        assertEquals(null, server.object("privizo", "ecg/x.dat"));

        // A missing object gives 0 from downloadFile and null from getBytes.
        assertEquals(0, new OssStoreService(tokenPath()).downloadFile("privizo", "t/none.bin", new File(dir, "none")));
        assertEquals(null, new OssStoreService(tokenPath()).getBytes("privizo", "t/none.bin", 0, 1));
        final int[] failed = new int[1];
        new DataCacheService(tokenPath(), "Refused", "ecg").downloadFile("none.dat", new ResultCallback<byte[]>() {
            @Override
            public void onSuccess(byte[] data) {
            }

            @Override
            public void onFailure(int code, String message, Throwable throwable) {
                failed[0] = code;
            }
        });
        // await treats 0 as not yet answered by mapping it to null, then waits for the failure
        // code 101.
        assertEquals(101, (int) await(() -> failed[0] != 0 ? failed[0] : null));
    }

    /**
     * Writes the file, creating parent folders, then backdates its modification time by age
     * milliseconds so the upload loop sees it as that old.
     */
    private static File write(File dir, String name, byte[] data, long age) throws Exception {
        File f = new File(dir, name);
        FileUtils.writeByteArrayToFile(f, data);
        f.setLastModified(System.currentTimeMillis() - age);
        return f;
    }
}
