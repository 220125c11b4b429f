/*
 * Shows the agreement and reports the choice to the caller through the activity result. Agree sets
 * RESULT_OK and disagree sets RESULT_CANCELED, and each then finishes. The close icon finishes
 * without setResult, so the caller sees the default RESULT_CANCELED with no data, the same code as
 * disagree.
 */
package com.caldato.ui.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.privizo.ui.control.BaseActivity;
import com.privizo.utils.LayoutPaddingAdjuster;
import com.raldabex.afibcheck.R;

public class UserAgreementActivity extends BaseActivity {
    private ImageView cancelButton;
    private Button disagreeButton;
    private Button agreeButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreement);

        cancelButton = (ImageView) findViewById(R.id.agreement_cancel_btn);
        disagreeButton = (Button) findViewById(R.id.bt_disagree);
        agreeButton = (Button) findViewById(R.id.bt_agree);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        disagreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });

        // Runs after setContentView, so the content view it adjusts already holds the inflated
        // agreement layout.
        LayoutPaddingAdjuster.attach(findViewById(android.R.id.content), this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
