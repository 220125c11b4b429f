/*
 * Edits the user's full name. onCreate prefills the field from the "name" extra, caps it at 6
 * characters and blocks single punctuation marks. Save refuses an empty field and otherwise sends
 * fullName through UserService. Only after the server accepts does onSuccess copy the name into
 * the login user in AppPrefs and return it under "user_name". On failure the screen stays open.
 */
package com.caldato.ui.mine;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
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

/**
 * 设置姓名页面
 */
public class UserNameActivity extends BaseActivity implements View.OnClickListener {

    public static final String TAG = "UserNameActivity";

    private ImageView cancelButton;
    private ImageView deleteButton;
    private EditText nameEdit;
    private TextView saveText;
    /**
     * Captured on save and read again in onSuccess for both AppPrefs and the result.
     */
    private String newName;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.name_cancel_btn:
                finish();
                break;
            case R.id.save:
                // The text is not trimmed, so a name made only of spaces passes the empty check.
                newName = nameEdit.getText().toString();
                if(TextUtils.isEmpty(newName)){
                    ToastUtils.show(UserNameActivity.this, getString(R.string.user_name_toast));
                    return;
                }
                updateUserName();
                break;
            case R.id.delete_name_btn:
                nameEdit.setText("");
                break;
        }
    }

    private void updateUserName() {
        UserService updater = new UserService();
        UserInfo updateInfo = new UserInfo();
        updateInfo.fullName = newName;
        updater.updateUser(updateInfo, new ResultCallback<String>() {
            @Override
            public void onFailure(int errorCode, String msg, Throwable e) {
                LogUtil.log(UserNameActivity.class, null, "updateUserName", msg);
                Log.e(TAG, "修改用户名失败");
                // Failure shows two toasts in turn, first the server message and then the fixed
                // failure string.
                ToastUtils.show(UserNameActivity.this, "修改姓名失败." + msg);
                Toast.makeText(UserNameActivity.this, R.string.user_name_update_fail, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String response) {
                Log.d(TAG, "更新用户名成功");
                Toast.makeText(UserNameActivity.this, R.string.user_name_update_success, Toast.LENGTH_SHORT).show();
                UserInfo loginUser = AppPrefs.getLoginUser();
                loginUser.fullName = newName;
                AppPrefs.putLoginUser(loginUser);
                Intent intent = new Intent();
                intent.putExtra("user_name", newName);
                setResult(RESULT_OK, intent);
                UserNameActivity.this.finish();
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
        nameEdit = (EditText) findViewById(R.id.name);

        cancelButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        saveText.setOnClickListener(this);

        String userNickName = getIntent().getStringExtra("name");
        nameEdit.setText(userNickName);
        // Precondition: the "name" extra is non-null, since its length places the cursor at the
        // end.
        nameEdit.setSelection(userNickName.length());

        //输入框输入过滤
        InputFilter.LengthFilter lengthFilter = new InputFilter.LengthFilter(6);
        InputFilter inputFilter = new InputFilter() {

            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // matches() needs the whole trimmed insertion to be one character from the class.
                // So a single typed "@" or "，" is dropped, while a paste of several characters is
                // tested as a whole and kept.
                if (source.toString().trim().matches("[`~!@#_$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）— +|{}【】‘；：”“’。，、？]")) {
                    Toast.makeText(UserNameActivity.this, R.string.input_invalid, Toast.LENGTH_SHORT).show();
                    return "";
                }

                return null;
            }
        };
        // Filters run in array order, so the length cap applies first. With 5 characters present,
        // pasting "ab" keeps only "a".
        nameEdit.setFilters(new InputFilter[]{lengthFilter, inputFilter});

    }
}
