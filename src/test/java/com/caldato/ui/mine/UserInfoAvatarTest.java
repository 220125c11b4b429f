package com.caldato.ui.mine;

import static com.privizo.StandIns.await;
import static com.privizo.StandIns.server;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.privizo.StandIns;
import com.privizo.model.UserInfo;
import com.raldabex.afibcheck.R;

import org.apache.commons.io.FileUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/** A new profile picture: picked from the gallery, cropped, uploaded to OSS (the stand-in) and shown. */
@RunWith(RobolectricTestRunner.class)
public class UserInfoAvatarTest {

    @BeforeClass
    public static void start() {
        StandIns.start();
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    @Test
    public void aPickedAndCroppedPictureIsUploadedAndShown() throws Exception {
        UserInfo user = StandIns.signUpAndLogIn("13300000001");
        // The camera permission and mounted storage are set first so the photo dialog and the crop
        // output path are available.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        UserInfoActivity screen = Robolectric.buildActivity(UserInfoActivity.class).setup().get();

        screen.findViewById(R.id.user_head_layout).performClick();
        // The dialog's gallery choice sends an ACTION_PICK intent, captured here without being
        // performed.
        ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.from_gallery_txt).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File picked = picture(new File(screen.getFilesDir(), "gallery.jpg"));
        // The authority must match the FileProvider the app declares, or the URI cannot be built.
        Uri pickedUri = FileProvider.getUriForFile(screen, "com.privizo.heartrate.fileprovider", picked);
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(pickedUri));

        // The crop app writes the cropped picture where it was told.
        Intent crop = shadowOf(screen).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The picture is written to the file the crop intent names in EXTRA_OUTPUT, before the
        // crop result is delivered.
        File cropped = picture(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, null);

        // The upload key is built from the logged-in user's uKey under privizo/headicon, in the
        // nextlibpub bucket.
        String key = "privizo/headicon/" + user.uKey + ".jpg";
        await(() -> server.object("nextlibpub", key));
        // The stored bytes must equal the cropped file exactly, so the upload sends the crop
        // output as it was written.
        assertArrayEquals(FileUtils.readFileToByteArray(cropped), server.object("nextlibpub", key));
        ImageView head = screen.findViewById(R.id.user_head_img);
        assertTrue(await(() -> head.getDrawable() instanceof RoundedBitmapDisplayer.RoundedDrawable));
    }

    private static File picture(File file) throws Exception {
        // Parent folders are created because the crop output path may point into a folder that
        // does not exist yet.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }
}
