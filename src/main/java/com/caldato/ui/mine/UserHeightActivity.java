/*
 * Edits the user's height on the shared user_name_layout, relabelled with a height title, unit and
 * hint and set to numeric input. An InputFilter lets an insertion through only as one digit that
 * keeps the whole value at 250 or below. Save sends the value through UserService.updateUser. On
 * success it returns the text under "user_height" and finishes, and on failure it shows a toast
 * and stays open. The "height" extra must be non-null, since its length places the cursor.
 */
package com.caldato.ui.mine;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.caldato.utils.LogUtil;
import com.privizo.model.UserInfo;
import com.privizo.ui.control.BaseActivity;
import com.privizo.utils.ToastUtils;
import com.raldabex.afibcheck.R;
import com.umeng.ResultCallback;
import com.umeng.UserService;

/**
 * 设置身高页面
 */
public class UserHeightActivity extends BaseActivity implements View.OnClickListener {

    public static final String TAG = "UserHeightActivity";

    private ImageView cancelButton;
    private ImageView deleteButton;
    private EditText heightEdit;
    private TextView titleText;
    private TextView hintText;
    private TextView saveText;
    /**
     * Set from the field on save and read again in onSuccess, so the returned extra is the text
     * that was sent.
     */
    private String heightValue;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.name_cancel_btn:
                finish();
                break;
            case R.id.save:
                // Only emptiness is checked here, because the filter has already limited typed
                // text to digits with a value up to 250.
                heightValue = heightEdit.getText().toString();
                if(TextUtils.isEmpty(heightValue)){
                    ToastUtils.show(UserHeightActivity.this, getString(R.string.user_height_enter_toast));
                    return;
                }
                updateHeight();
                break;
            case R.id.delete_name_btn:
                // Clearing passes the filter: the resulting text is empty, so no range check runs.
                heightEdit.setText("");
                break;
        }
    }

    private void updateHeight() {
        LogUtil.log(UserHeightActivity.class, null, "updateHeight", "begin");
        UserService updater = new UserService();
        UserInfo updateInfo = new UserInfo();
        // Parses the saved text, so "175" gives 175. No other UserInfo field is set.
        updateInfo.height = Integer.valueOf(heightValue);
        updater.updateUser(updateInfo, new ResultCallback<String>() {
            @Override
            public void onFailure(int errorCode, String msg, Throwable e) {
                LogUtil.log(UserHeightActivity.class, null, "updateHeight", "fail because of:" + msg);
                Log.e(TAG, "修改身高失败");
                ToastUtils.show(UserHeightActivity.this, "修改身高失败" + msg);
            }

            @Override
            public void onSuccess(String response) {
                LogUtil.log(UserHeightActivity.class, null, "updateHeight", "success");
                Log.d(TAG, "更新身高成功");
                Toast.makeText(UserHeightActivity.this, R.string.user_height_update_success, Toast.LENGTH_SHORT).show();
                Intent intent = new Intent();
                intent.putExtra("user_height", heightValue);
                setResult(RESULT_OK, intent);
                // Unlike the name and gender screens, this one does not update the login user in
                // AppPrefs.
                UserHeightActivity.this.finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_name_layout);

        cancelButton = (ImageView) findViewById(R.id.name_cancel_btn);
        deleteButton = (ImageView) findViewById(R.id.delete_name_btn);
        saveText = (TextView) findViewById(R.id.save);
        heightEdit = (EditText) findViewById(R.id.name);
        titleText = (TextView) findViewById(R.id.report_title);
        hintText = (TextView) findViewById(R.id.hint_text);

        cancelButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        saveText.setOnClickListener(this);
        titleText.setText(R.string.user_height_tip);
        hintText.setText(R.string.user_height_unit);
        // This local shadows the field of the same name, which stays null until save.
        String heightValue = getIntent().getStringExtra("height");
        heightEdit.setHint(R.string.user_height_hint);
        heightEdit.setText(heightValue);
        heightEdit.setSelection(heightValue.length());
        heightEdit.setInputType(InputType.TYPE_CLASS_NUMBER);

        //输入框输入过滤
        InputFilter inputFilter = new InputFilter() {

            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Each insertion must be exactly one digit: "a" is dropped with a toast, and so is
                // a pasted "18", which is two characters.
                String typedText = source.toString().trim();
                String allText;
                if (!TextUtils.isEmpty(typedText) && !typedText.matches("[0-9]")) {
                    Toast.makeText(UserHeightActivity.this, R.string.user_height_input_type_toast, Toast.LENGTH_SHORT).show();
                    return "";
                }
                // The text as it would be after the change, with source put at the cursor. For
                // example, "17" plus "5" gives 175, which is accepted, while "5" typed before "26"
                // gives 526, which is over 250 and rejected. On a deletion source is empty, so the
                // check sees the text that is left.
                allText = (dest.subSequence(0, dstart) + typedText + dest.subSequence(dend, dest.length())).trim();
                if (!TextUtils.isEmpty(allText)) {
                   int userHeightNum = Integer.valueOf(allText);
                   if(userHeightNum > 250) {
                       Toast.makeText(UserHeightActivity.this, R.string.user_height_max_toast, Toast.LENGTH_SHORT).show();
                       return "";
                   }
                }
                // Returning null keeps the insertion as given, while returning "" discards it.
                return null;
            }
        };
        // Installed after setText, so the prefilled height is not run through the filter. Only
        // later edits are.
        heightEdit.setFilters(new InputFilter[]{inputFilter});
    }
}
