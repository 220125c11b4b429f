/*
 * Lets the user edit their weight as a whole number from 0 to 200 and save it to the server.
 * onCreate fills the input from the "weight" intent extra and installs a digit filter. The save
 * click copies the text into the weight field, which updateWeight parses and sends. On success the
 * cached login user is updated, and the new value goes back to the caller as the "user_weight"
 * extra before the screen closes. On failure a toast is shown and the screen stays open.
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
import com.privizo.utils.AppPrefs;
import com.privizo.utils.ToastUtils;
import com.raldabex.afibcheck.R;
import com.umeng.ResultCallback;
import com.umeng.UserService;

public class UserWeightActivity extends BaseActivity implements View.OnClickListener {

    public static final String TAG = "UserWeightActivity";
    private ImageView cancelBtn;
    private ImageView deleteBtn;
    private TextView saveBtn;
    private EditText weightInput;
    private TextView titleText;
    private TextView hintText;

    /**
     * Text captured on save; updateWeight and its success callback both read it, so it must be set
     * before updateWeight runs.
     */
    private String weight;

    private void updateWeight() {
        UserService userService = new UserService();
        // Only weight is assigned on this fresh UserInfo; its other fields keep their defaults.
        final UserInfo userInfo = new UserInfo();
        // Parsing relies on the save handler having rejected empty text and on the filter having
        // admitted only digits.
        userInfo.weight = Integer.valueOf(weight);
        userService.updateUser(userInfo, new ResultCallback<String>() {

            @Override
            public void onSuccess(String msg) {

                Log.d(TAG, "更新体重成功");
                // The locally stored login user is patched and written back, keeping the cached
                // profile in step with the server.
                UserInfo loginUser = AppPrefs.getLoginUser();
                loginUser.weight = userInfo.weight;
                AppPrefs.putLoginUser(loginUser);
                Toast.makeText(UserWeightActivity.this, R.string.user_weight_update_success, Toast.LENGTH_SHORT).show();

                Intent data = new Intent();
                data.putExtra("user_weight", weight);
                // The caller receives the weight as the entered string, not the parsed int.
                setResult(RESULT_OK, data);
                finish();

            }

            @Override
            public void onFailure(int errorCode, String errorMsg, Throwable e) {
                LogUtil.log(UserWeightActivity.class, null, "updateHeight", "fail because of:" + errorMsg);
                Log.d(TAG, "更新体重失败");
                // No result is set here, so the activity stays open for another try.
                ToastUtils.showToast(UserWeightActivity.this, errorMsg + ",修改失败");

            }
        });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The name-editing layout is reused, and its title and hint are replaced below for weight.
        setContentView(R.layout.user_name_layout);
        cancelBtn = (ImageView) findViewById(R.id.name_cancel_btn);
        deleteBtn = (ImageView) findViewById(R.id.delete_name_btn);
        saveBtn = (TextView) findViewById(R.id.save);
        weightInput = (EditText) findViewById(R.id.name);
        titleText = (TextView) findViewById(R.id.report_title);
        hintText = (TextView) findViewById(R.id.hint_text);


        cancelBtn.setOnClickListener(this);
        deleteBtn.setOnClickListener(this);
        saveBtn.setOnClickListener(this);

        titleText.setText(R.string.user_weight_tip);
        hintText.setText(R.string.user_weight_unit);

        String currentWeight = this.getIntent().getStringExtra("weight");
        weightInput.setHint(R.string.user_weight_hint);
        weightInput.setText(currentWeight);
        // Requires the caller to pass a non-null "weight" extra; the cursor is placed after the
        // existing text.
        weightInput.setSelection(currentWeight.length());
        weightInput.setInputType(InputType.TYPE_CLASS_NUMBER);

        // Accepts single digits only and rejects values above 200
        InputFilter inputFilter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

                String editStr = source.toString().trim();
                // Any inserted chunk other than a single digit is refused, so pasting "75" in one
                // go is rejected.
                if (!TextUtils.isEmpty(editStr) && !editStr.matches("[0-9]")) {
                    Toast.makeText(UserWeightActivity.this, R.string.user_height_input_type_toast, Toast.LENGTH_SHORT).show();
                    return "";
                }

                // The candidate value appends the new digit to the current text. With "20"
                // present, typing "1" gives 201, which exceeds 200 and is dropped, while "0" gives
                // 200 and is kept. A deletion has an empty source and yields the existing text.
                String newInputStr = dest.toString().trim() + source.toString().trim();
                if (!TextUtils.isEmpty(newInputStr) && Integer.valueOf(newInputStr) > 200) {
                    Toast.makeText(UserWeightActivity.this, R.string.user_weight_max_toast, Toast.LENGTH_SHORT).show();
                    return "";
                }

                // Returning null accepts the edit unchanged, while the empty string returned above
                // discards it.
                return null;
            }
        };

        // The filter is installed after setText, so the prefilled value is not checked by it.
        weightInput.setFilters(new InputFilter[]{inputFilter});

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.name_cancel_btn:
                finish();
                break;
            case R.id.delete_name_btn:

                weightInput.setText("");
                break;
            case R.id.save:

                // The delete button only clears the text, so pressing save afterwards hits the
                // empty check below.
                weight = weightInput.getText().toString();
                if (TextUtils.isEmpty(weight)) {
                    ToastUtils.showToast(UserWeightActivity.this, getString(R.string.user_weight_enter_toast));
                    return;
                }
                updateWeight();
                break;
        }
    }
}
