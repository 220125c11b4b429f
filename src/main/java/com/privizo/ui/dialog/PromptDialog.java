/*
 * Provides a bottom-anchored, full-width prompt dialog with a message and two buttons; the gray
 * button is hidden when its text is empty. The constructor stores the texts, but the views are
 * inflated only in onCreate, so messageText, the buttons and the divider stay null until the
 * dialog is first created. Both button clicks go through one listener that dispatches by view id
 * to the ClickCallback. The dialog never dismisses itself and leaves that to the callback.
 */
package com.privizo.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privizo.R;

/**
 * 一个提示对话框，默认包含两个不同颜色的按钮
 * **/
public class PromptDialog extends Dialog{

  private String message;
  private String grayText;
  private String blueText;

  private LinearLayout bodyLayout;

  /**
   * Package-private so subclasses in this package, such as the firmware dialog, can change text
   * and visibility after onCreate.
   */
  TextView messageText;
  TextView grayButton;
  TextView blueButton;

  View divider;

  private ClickCallback clickCallback;

  public interface ClickCallback{
    void doGrayBtn();
    void doBlueBtn();
  }

  public PromptDialog(Context context,String message,String grayText,String blueText){
    super(context, R.style.PromptPortraitDialog);
    this.message=message;
    this.grayText=grayText;
    this.blueText=blueText;
  }

  private void initViews(){
    View view= LayoutInflater.from(getContext()).inflate(R.layout.dialog_prompt_layout,null);
    setContentView(view);
    bodyLayout=findViewById(R.id.common_dialog_layout);
    messageText=bodyLayout.findViewById(R.id.dialog_prompt_content_msg);
    grayButton=bodyLayout.findViewById(R.id.dialog_prompt_btn_gray_btn);
    blueButton=bodyLayout.findViewById(R.id.dialog_prompt_blue_btn);
    divider=bodyLayout.findViewById(R.id.line);
    messageText.setText(message);
    // An empty or null gray text removes the button from layout entirely with GONE, so only the
    // blue button remains.
    if(TextUtils.isEmpty(grayText)){
      grayButton.setText("");
      grayButton.setVisibility(View.GONE);
    }else{
      grayButton.setText(grayText);
    }
    blueButton.setText(blueText);

    // Gravity at the bottom, full width and zero decor padding make the dialog span the screen
    // edge to edge.
    WindowManager.LayoutParams params=getWindow().getAttributes();
    params.gravity= Gravity.BOTTOM;
    params.width= ViewGroup.LayoutParams.MATCH_PARENT;
    params.height=WindowManager.LayoutParams.WRAP_CONTENT;

    getWindow().getDecorView().setPadding(0,0,0,0);
    getWindow().setAttributes(params);

    grayButton.setOnClickListener(new clickListener());
    blueButton.setOnClickListener(new clickListener());
  }

  public LinearLayout getBodyLayout(){
    return bodyLayout;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    initViews();
  }

  /**
   * May be called before show, because the listener reads the field at click time; with no
   * callback set, a click does nothing.
   */
  public void setClickCallback(ClickCallback callback){
    clickCallback=callback;
  }

  /**
   * Must be called after the dialog has been created, since the views are null until initViews
   * runs.
   */
  public void setValue(String title,String message,String grayText,String blueText){
    this.messageText.setText(message);
    this.grayButton.setText(grayText);
    this.blueButton.setText(blueText);
  }

  private class clickListener implements View.OnClickListener{
    @Override
    public void onClick(View v) {
      int id=v.getId();
      if(clickCallback!=null){
        if(id==R.id.dialog_prompt_btn_gray_btn) {
          clickCallback.doGrayBtn();
        }else if(id==R.id.dialog_prompt_blue_btn){
          clickCallback.doBlueBtn();
        }
      }
    }
  }
}
