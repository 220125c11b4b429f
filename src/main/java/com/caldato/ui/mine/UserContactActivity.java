/*
 * Edits a contact's name and number. onCreate prefills both fields from the launching intent and
 * wires back and save, and saveContact validates the input before sending it or returning it
 * directly. setResultAndFinish is the shared exit for both paths. It rereads the trimmed field
 * text when it runs, so on the UserService path the returned values are whatever the fields hold
 * when the success callback arrives.
 */
package com.caldato.ui.mine;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.umeng.StringUtil;
import com.umeng.ResultCallback;
import com.umeng.UserService;

/**
 * Edits an emergency contact name and number. With userFlag "1" the change goes through UserService before
 * the screen closes. Otherwise the values just go back to the caller.
 */
public class UserContactActivity extends BaseActivity {
    private EditText nameEdit;
    private EditText numberEdit;
    private ImageView backImage;
    private TextView saveText;
    /**
     * Incoming values from the "Name" and "Number" extras, used only to prefill the fields.
     */
    private String originalName;
    private String originalNumber;
    String userFlag;

    private void setResultAndFinish() {
        Intent intent = new Intent();
        // The keys match the extras onCreate reads, so a caller can pass the result straight back
        // in on the next launch.
        intent.putExtra("Name", nameEdit.getText().toString().trim());
        intent.putExtra("Number", numberEdit.getText().toString().trim());
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Checks run in order: empty name, empty number, then StringUtil.isPhoneNumber on the number. The first failure
     * shows its toast and stops the save.
     */
    private void saveContact() {
        // Both values are trimmed before the checks, so a name of three spaces becomes "" and hits
        // the empty-name toast.
        final String userName = nameEdit.getText().toString().trim();
        String phoneNumber = numberEdit.getText().toString().trim();
        if (TextUtils.isEmpty(userName)) {
            Toast.makeText(this, R.string.emergency_name_empty_toast, Toast.LENGTH_SHORT).show();
            return;
        }

        if (TextUtils.isEmpty(phoneNumber)) {
            Toast.makeText(this, R.string.emergency_number_empty_toast, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!StringUtil.isPhoneNumber(phoneNumber)){
            ToastUtils.show(this, getString(R.string.input_right_phonenumber));
            return;
        }
        if("1".equals(userFlag)){
            // A fresh UserInfo carries only contacts and contactsPhone. Unlike the name and gender
            // screens, this one does not write the login user in AppPrefs.
            final UserInfo updatedUserInfo = new UserInfo();
            updatedUserInfo.contacts = userName;
            updatedUserInfo.contactsPhone = phoneNumber;
            UserService updater = new UserService();
            updater.updateUser(updatedUserInfo, new ResultCallback<String>() {
                @Override
                public void onFailure(int errorCode, final String msg, Throwable e) {
                    // On failure the screen stays open with the entered values, so the user can
                    // save again.
                    ToastUtils.show(UserContactActivity.this, msg + ",修改失败");
                    LogUtil.log(UserContactActivity.class, null, "updateEmergencyContacts", "fail because of:" + msg);
                }

                @Override
                public void onSuccess(String result) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(UserContactActivity.this, R.string.update_success, Toast.LENGTH_SHORT).show();
                        }
                    });
                    // The toast is posted to the UI thread, then the result is set and the
                    // activity finishes from the callback itself.
                    setResultAndFinish();
                }
            });
        }else {
            // Without userFlag "1" nothing is sent, and the caller receives the validated values
            // as the result.
            setResultAndFinish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emergency_contact);

        originalName = getIntent().getStringExtra("Name");
        originalNumber = getIntent().getStringExtra("Number");
        userFlag = getIntent().getStringExtra("userFlag");
        nameEdit = (EditText) findViewById(R.id.et_emergency_name);
        numberEdit = (EditText) findViewById(R.id.et_emergency_number);
        backImage = (ImageView) findViewById(R.id.iv_back);
        saveText = (TextView) findViewById(R.id.tv_save);

        nameEdit.setText(originalName);
        numberEdit.setText(originalNumber);
        // Places the cursor at the end of each prefilled text. Only the name is null-checked, so a
        // caller that passes "Name" must pass "Number" too.
        if (originalName != null) {
            nameEdit.setSelection(originalName.length());
            numberEdit.setSelection(originalNumber.length());
        }

        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        saveText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveContact();
            }
        });
    }
}
