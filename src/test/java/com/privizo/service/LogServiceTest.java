/*
 * Checks that LogService writes a line to a file in its log folder, and that its started upload
 * timer sends the file to the backend under the signed-in user and then deletes it. The backend is
 * started once for the class and stopped after it. The user must be signed in before logging,
 * because the uploaded line carries the user's id.
 */
package com.privizo.service;

import static com.privizo.StandIns.await;
import static com.privizo.StandIns.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.privizo.StandIns;
import com.privizo.model.UserInfo;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** Log lines go to a file per hour; the upload timer sends the files to /api/logfile and removes them. */
@RunWith(RobolectricTestRunner.class)
public class LogServiceTest {

    /**
     * One backend serves every test in the class.
     */
    @BeforeClass
    public static void start() {
        StandIns.start();
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    @Test
    public void logLinesAreWrittenThenUploadedAndRemoved() throws Exception {
        UserInfo user = StandIns.signUpAndLogIn("13500000001");
        // The folder name has to be set before writing, since the file lands under "Logs/log" on
        // external storage.
        LogService.getInstance().setDirName("Logs");
        LogService.writeLog(LogServiceTest.class, "42", "measure", "started");
        File folder = new File(Environment.getExternalStorageDirectory(), "Logs/log");
        // One line produces exactly one file.
        assertEquals(1, folder.listFiles().length);

        // Starting the service starts the upload timer.
        LogService.getInstance().start();
        // Waits until the backend has a log file for the user's phone, then takes the first one.
        String uploaded = await(() -> server.logFiles(user.phone).isEmpty() ? null : server.logFiles(user.phone).get(0));
        // The uploaded line ends with the user id, the tag, and the message built from the id,
        // class and text.
        assertTrue(uploaded, uploaded.endsWith("," + user.id + ",measure,Android:ecg_id-42:Class-LogServiceTest:msg-started\n"));
        // Files are deleted after the upload.
        await(() -> folder.listFiles().length == 0);
    }
}
