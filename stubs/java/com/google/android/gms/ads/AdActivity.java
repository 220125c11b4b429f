// Stand-in for the Google Mobile Ads SDK's full-screen ad screen (com.google.android.gms.ads.AdActivity), showing a
// placeholder "Ad" with a close button; no network. The Pangle stand-in shows its full-screen ads here too.
package com.google.android.gms.ads;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AdActivity extends Activity {

    private static Runnable pendingOnClose;
    private Runnable onClose;

    /** Opens the placeholder over host; onClose (may be null) runs once the user has closed it. No host, no ad. */
    public static void show(Activity host, Runnable onClose) {
        if (host == null) {
            return;
        }
        pendingOnClose = onClose;
        host.startActivity(new Intent(host, AdActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onClose = pendingOnClose;
        pendingOnClose = null;
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        TextView text = new TextView(this);
        text.setText("Ad");
        Button close = new Button(this);
        close.setText("Close");
        close.setOnClickListener(v -> finish());
        layout.addView(text);
        layout.addView(close);
        setContentView(layout);
    }

    /** Close and back both end here. */
    @Override
    public void finish() {
        super.finish();
        if (onClose != null) {
            onClose.run();
            onClose = null;
        }
    }
}
