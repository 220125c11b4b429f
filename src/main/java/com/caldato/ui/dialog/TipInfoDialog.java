/*
 * Shows a one-button message dialog whose title, message and button text are passed to the
 * constructor and applied when onCreate builds the view through init. Back and outside touches
 * cannot cancel it, and the button does not dismiss it: a tap only calls doConfirm on the listener
 * from setClickListener, which must be set before the button is tapped.
 */
package com.caldato.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.raldabex.afibcheck.R;

public class TipInfoDialog extends Dialog {

	private TextView confirmButton;
	private ClickListenerInterface clickListenerInterface;
	private TextView titleText;
	private TextView contentText;
	private Context context;
	private String title;
	private String content;
	private String confirmText;

	public TipInfoDialog(Context context,String title,String content,String confirmText) {
        super(context, R.style.SetHeadPortraitDialog);
		this.context = context;

		this.title = title;
		this.content = content;
		this.confirmText = confirmText;
    }

    /**
     * Reads only the strings stored by the constructor; onCreate calls it once when the dialog is
     * first created.
     */
    public void init() {
		View inflate = LayoutInflater.from(context).inflate(R.layout.dialog_onebtn_layout, null);
		setContentView(inflate);

		titleText = (TextView) inflate.findViewById(R.id.report_title);
		contentText = (TextView) inflate.findViewById(R.id.remind_content_msg);
		confirmButton = (TextView) inflate.findViewById(R.id.dialog_confirm_btn);

		titleText.setText(title);
		contentText.setText(content);
		confirmButton.setText(confirmText);

		confirmButton.setOnClickListener(new clickListener());
		// With cancel off, the dialog stays open until code calls dismiss.
		setCancelable(false);
		Window window = getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		Resources resources = context.getResources();
		DisplayMetrics displayMetrics = resources.getDisplayMetrics();
		// The width is 80 percent of the screen width, e.g. 1080 pixels gives 864.
		wl.width = (int) (displayMetrics.widthPixels * 0.8);
		window.setAttributes(wl);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();

	}


	public interface ClickListenerInterface {
		
		public void doConfirm();

	}

	private class clickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			// The view id is checked, so only the confirm button triggers doConfirm.
			if (id == R.id.dialog_confirm_btn) {
				clickListenerInterface.doConfirm();
			}
		}

	}


	public void setClickListener(ClickListenerInterface mClickListenerInterface){

		clickListenerInterface =mClickListenerInterface;
	}

}
