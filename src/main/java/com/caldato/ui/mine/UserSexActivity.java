/*
 * Picks a gender from two tappable rows and saves it. The gender field is the shared state: 0
 * means none chosen, 1 the boy row and 2 the girl row. Each tap sets it and shows only the
 * matching check image. onCreate preselects from the "user_sex" extra. Save refuses 0; otherwise
 * it sends gender through UserService and, on success, stores it in the AppPrefs login user and
 * returns it.
 */
package com.caldato.ui.mine;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.caldato.utils.LogUtil;
import com.privizo.model.UserInfo;
import com.privizo.ui.control.BaseActivity;
import com.privizo.utils.AppPrefs;
import com.privizo.utils.ToastUtils;
import com.raldabex.afibcheck.R;
import com.umeng.ResultCallback;
import com.umeng.UserService;

/**
 * 设置性别页面
 */
public class UserSexActivity extends BaseActivity implements View.OnClickListener {
    public static final String TAG = "UserSexActivity";

    private ImageView boyCheckedImage;
    private ImageView girlCheckedImage;
    private ImageView cancelButton;
    private TextView saveText;
    private FrameLayout boyLayout;
    private FrameLayout girlLayout;
    /**
     * Starts at the int default 0 and keeps it until a row is tapped or the extra matches.
     */
    private int gender;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sex_cancel_btn:
                finish();
                break;
            case R.id.sex_save_btn:
                if (gender == 0) {
                    ToastUtils.show(this, getString(R.string.select_gender_toast));
                    return;
                }
                updateGender();
                break;
            case R.id.boy_layout:
                gender = 1;
                boyCheckedImage.setVisibility(View.VISIBLE);
                girlCheckedImage.setVisibility(View.GONE);
                break;
            case R.id.girl_layout:
                gender = 2;
                girlCheckedImage.setVisibility(View.VISIBLE);
                boyCheckedImage.setVisibility(View.GONE);
                break;
        }
    }

    private void updateGender() {
        UserService updater = new UserService();
        UserInfo updateInfo = new UserInfo();
        // Only gender is set on the fresh UserInfo sent to the server.
        updateInfo.gender = gender;
        updater.updateUser(updateInfo, new ResultCallback<String>() {
            @Override
            public void onFailure(int errorCode, String msg, Throwable e) {
                LogUtil.log(UserSexActivity.class, null, "updateGender", msg);
                Log.e(TAG, "更新性别失败");
                ToastUtils.show(UserSexActivity.this, "修改性别失败" + msg);
            }

            @Override
            public void onSuccess(String response) {
                Log.d(TAG, "更新性别成功");
                UserInfo loginUser = AppPrefs.getLoginUser();
                // AppPrefs is written only after the server accepts, so the stored user matches
                // what was sent.
                loginUser.gender = gender;
                AppPrefs.putLoginUser(loginUser);
                Toast.makeText(UserSexActivity.this, R.string.update_gender_success, Toast.LENGTH_SHORT).show();
                Intent intent = new Intent();
                // Returned as an int under "sex", while the incoming value was a localized string
                // under "user_sex".
                intent.putExtra("sex", gender);
                setResult(RESULT_OK, intent);
                UserSexActivity.this.finish();
            }
        });
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_sex_layout);

        boyCheckedImage = (ImageView) findViewById(R.id.boy_checked_img);
        girlCheckedImage = (ImageView) findViewById(R.id.girl_checked_img);
        cancelButton = (ImageView) findViewById(R.id.sex_cancel_btn);
        saveText = (TextView) findViewById(R.id.sex_save_btn);
        boyLayout = (FrameLayout) findViewById(R.id.boy_layout);
        girlLayout = (FrameLayout) findViewById(R.id.girl_layout);

        cancelButton.setOnClickListener(this);
        saveText.setOnClickListener(this);
        boyLayout.setOnClickListener(this);
        girlLayout.setOnClickListener(this);

        String sex = getIntent().getStringExtra("user_sex");
        // The extra is compared with the localized male and female strings, so the caller must
        // pass text in the current locale. A null or any other value leaves gender at 0 and both
        // check images as the layout sets them.
        if (getString(R.string.male).equals(sex)) {
            gender = 1;
            boyCheckedImage.setVisibility(View.VISIBLE);
            girlCheckedImage.setVisibility(View.GONE);
        } else if (getString(R.string.female).equals(sex)) {
            gender = 2;
            girlCheckedImage.setVisibility(View.VISIBLE);
            boyCheckedImage.setVisibility(View.GONE);
        }
    }
}
