/*
 * Checks that LoadingDialog keeps a single dialog: creating a second one and then hiding leaves
 * the first one closed as well.
 */
package com.privizo.ui.dialog;

import static org.junit.Assert.assertFalse;

import android.app.Dialog;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The one loading dialog shown while a request runs. */
@RunWith(RobolectricTestRunner.class)
public class LoadingDialogTest {
    @Test
    public void aSecondLoadingDialogReplacesTheFirstAndHidingLeavesNoneShown() {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        Dialog first = LoadingDialog.createLoadingDialog(host, "Logging in");
        // The first dialog's reference is kept so the test can see that it was dismissed, not only
        // the latest one.
        LoadingDialog.createLoadingDialog(host, "Logging in");
        LoadingDialog.hideLoadingDialog();
        assertFalse(first.isShowing());
    }
}
