/*
 * Shows the dialog_privacy layout in an AppCompat dialog theme; the user cannot dismiss it with
 * the back key or an outside tap.
 */
package com.privizo.ui.dialog;

import android.app.Dialog;
import android.content.Context;

import com.privizo.R;

public class PrivacyDialog extends Dialog {

    public PrivacyDialog(Context context) {
        super(context, R.style.Theme_AppCompat_Dialog);
        setContentView(R.layout.dialog_privacy);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }
}
