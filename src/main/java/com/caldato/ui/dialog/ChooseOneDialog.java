package com.caldato.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.raldabex.afibcheck.R;

/**
 * A dialog that shows the view it is given, e.g. the pacemaker choice.
 */
public class ChooseOneDialog extends Dialog {

    public ChooseOneDialog(Context context, View view) {
        super(context, R.style.SetHeadPortraitDialog);
        setContentView(view);
    }
}
