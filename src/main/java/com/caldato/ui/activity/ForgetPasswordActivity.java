/*
 * Password-reset screen where the user enters a phone number, asks for a verification code, then
 * types the code and a new password and submits them. onCreate inflates forget_password_layout,
 * and init wires the click listeners and text watchers. Each action first copies the three inputs
 * into phone, verifyCode and password through getValue. A code request goes out only for a
 * non-empty phone number that StringUtil accepts, and when it succeeds a 60-second TimeCount keeps
 * the code button disabled while it shows a countdown. Submission passes validateAndSubmit's
 * checks before calling AccountApi.changePassword, and page and session analytics are reported in
 * onResume and onPause.
 */
package com.caldato.ui.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.caldato.utils.LogUtil;
import com.privizo.service.AccountService;
import com.privizo.ui.control.BaseActivity;
import com.privizo.utils.ToastUtils;
import com.raldabex.afibcheck.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.StringUtil;
import com.umeng.AccountApi;
import com.umeng.ResultCallback;

import java.util.regex.Pattern;

/**
 * 忘记密码
 */
public class ForgetPasswordActivity extends BaseActivity implements View.OnClickListener {
    private final String tag = "ForgetPasswordActivity";
    private EditText phoneEdit, codeEdit, passwordEdit;
    private TextView submitButton, getCodeButton;
    private ImageView cancelButton, pwdToggleButton, clearButton;
    /**
     * All three "empty" flags start true, and updateSubmitButton keeps the submit button
     * unclickable while any of them is true. passwordVisible tracks the show/hide toggle.
     */
    private boolean phoneEmpty = true,
            codeEmpty = true,
            passwordEmpty = true,
            passwordVisible = false;
    private String phone = "", verifyCode = "", password = "";
    /**
     * Counts down 60000 ms in total and ticks every 100 ms.
     */
    private TimeCount timer = new TimeCount(60000, 100);

    private void init() {
        submitButton = (TextView) this.findViewById(R.id.tv_sure_change);
        getCodeButton = (TextView) this.findViewById(R.id.tv_getcode);
        phoneEdit = (EditText) this.findViewById(R.id.et_login_user);
        codeEdit = (EditText) this.findViewById(R.id.et_verification_code);
        passwordEdit = (EditText) this.findViewById(R.id.et_login_pwd);
        cancelButton = (ImageView) this.findViewById(R.id.forget_password_cancel_btn);
        pwdToggleButton = (ImageView) this.findViewById(R.id.iv_pwd_show_hide);
        clearButton = (ImageView) this.findViewById(R.id.iv_del);
        getCodeButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        pwdToggleButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        phoneEdit.addTextChangedListener(new PhoneEditChangedListener());
        passwordEdit.addTextChangedListener(new PWDEditChangedListener());
    }

    /**
     * After each edit, warns when the text captured in beforeTextChanged is longer than 40
     * characters. It also shows the clear button only while the phone field holds text.
     */
    class PhoneEditChangedListener implements TextWatcher {
        private CharSequence previousText;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            previousText = s;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // For example, a 41-character input shows the input_too_much toast, but the text is
            // left as it is, so this only warns.
            if (previousText.length() > 40) {
                Toast.makeText(ForgetPasswordActivity.this, getString(R.string.input_too_much), Toast.LENGTH_SHORT).show();
            }
            if (TextUtils.isEmpty(phoneEdit.getText().toString())) {
                clearButton.setVisibility(View.GONE);
            } else {
                clearButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Gives the same 40-character warning for the password field, but has no clear button to
     * toggle.
     */
    class PWDEditChangedListener implements TextWatcher {
        private CharSequence previousText;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            previousText = s;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (previousText.length() > 40) {
                Toast.makeText(ForgetPasswordActivity.this, getString(R.string.input_too_much), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Sends the values last copied by getValue, so getValue must run first, as validateAndSubmit
     * does.
     */
    private void submitChangePassword() {
        AccountApi api = new AccountApi();
        api.changePassword(phone, verifyCode, password, new ResultCallback<String>() {
            @Override
            public void onFailure(int errorCode, String msg, Throwable err) {
                LogUtil.log(ForgetPasswordActivity.class, null, "changePassword", "fail because of:" + msg);
                // The server message goes to AccountService.handleRegister, and the screen stays
                // open so the user can retry.
                new AccountService(ForgetPasswordActivity.this).handleRegister(msg);
            }

            @Override
            public void onSuccess(String result) {
                Toast.makeText(ForgetPasswordActivity.this, getString(R.string.change_success), Toast.LENGTH_SHORT).show();
                // Finishes only after a successful change, which returns the user to the previous
                // screen.
                ForgetPasswordActivity.this.finish();
            }
        });
    }

    /**
     * Checks run in a fixed order: phone present, phone accepted by StringUtil.isPhoneNumber, length 4–12, letters and
     * digits only, code present. The first failing check shows its toast and returns, and nothing
     * is sent.
     */
    private void validateAndSubmit() {
        getValue();
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(ForgetPasswordActivity.this, getString(R.string.phonenumber_hint),
                    Toast.LENGTH_SHORT).show();
            return;
        } else if (!StringUtil.isPhoneNumber(phone)) {
            Toast.makeText(ForgetPasswordActivity.this, getString(R.string.input_right_phonenumber),
                    Toast.LENGTH_SHORT).show();
            return;
        } else if (password.length() < 4 || password.length() > 12) {
            Toast.makeText(ForgetPasswordActivity.this, getString(R.string.input_4_12_phonenumber),
                    Toast.LENGTH_SHORT).show();
            return;
        }

        // The regex repeats the 4–12 bounds already checked, so in practice only the character set
        // can fail here. For example, "abc!12" is rejected.
        if (!Pattern.matches("^[a-zA-Z0-9]{4,12}$", password)) {
            Toast.makeText(ForgetPasswordActivity.this, getString(R.string.password_numbers_letters),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(verifyCode)) {
            Toast.makeText(ForgetPasswordActivity.this, getString(R.string.register_verification_code),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        submitChangePassword();

    }


    /**
     * Runs the same first two phone checks as validateAndSubmit before asking for a code.
     */
    private void requestVerifyCode() {
        getValue();
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(ForgetPasswordActivity.this, getString(R.string.phonenumber_hint),
                    Toast.LENGTH_SHORT).show();
            return;
        } else if (!StringUtil.isPhoneNumber(phone)) {
            Toast.makeText(ForgetPasswordActivity.this, getString(R.string.input_right_phonenumber),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        sendVerifyCode();
    }

    private void sendVerifyCode() {
        // Reads the phone number straight from the field again instead of using the phone field
        // set by getValue.
        String phone = phoneEdit.getText().toString();

        AccountApi api = new AccountApi();
        api.sendChangePasswordCode(phone, new ResultCallback<String>() {
            @Override
            public void onFailure(int errorCode, String msg, Throwable err) {
                LogUtil.log(ForgetPasswordActivity.class, null, "getVerifyCode", "fail because of:" + msg);
                // Shows the server message and makes the code button clickable again with the "get
                // again" label.
                ToastUtils.show(ForgetPasswordActivity.this, msg);
                getCodeButton.setText(R.string.getverficode_again);
                getCodeButton.setClickable(true);
            }

            @Override
            public void onSuccess(String result) {
                Log.d(tag, "验证码获取成功");
                // Starts a fresh 60-second countdown on the code button after the server has
                // accepted the request.
                new TimeCount(60000, 100).start();
            }
        });
    }

    /**
     * The button is clickable only when the phone, code and password flags are all false.
     */
    private void updateSubmitButton() {
        if (phoneEmpty || codeEmpty || passwordEmpty) {
            submitButton.setClickable(false);
        } else {
            submitButton.setClickable(true);
        }
    }

    /**
     * Drives the countdown on the code button, and onFinish restores the "get again" label and
     * makes the button clickable.
     */
    class TimeCount extends CountDownTimer {

        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            getCodeButton.setText(R.string.getverficode_again);
            getCodeButton.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            getCodeButton.setClickable(false);
            // Integer division gives whole seconds, so 45300 ms remaining displays "45" followed
            // by the getverficode_again_time text.
            getCodeButton.setText(millisUntilFinished / 1000 + getString(R.string.getverficode_again_time));
        }
    }

    /**
     * Updates codeEmpty and the button's enabled state from the code field, then recomputes
     * clickability through updateSubmitButton.
     */
    class VerifyCodeEditTextChange implements TextWatcher {
        CharSequence previousText;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            previousText = s;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (TextUtils.isEmpty(codeEdit.getText().toString())) {
                codeEmpty = true;
                submitButton.setEnabled(false);
            } else {
                codeEmpty = false;
                submitButton.setEnabled(true);
            }
            updateSubmitButton();
        }
    }

    /**
     * Copies the current text of the three inputs into fields that the validation and submit
     * methods read.
     */
    public void getValue() {
        phone = phoneEdit.getText().toString();
        verifyCode = codeEdit.getText().toString();
        password = passwordEdit.getText().toString();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.forget_password_cancel_btn:
                finish();
                break;
            case R.id.tv_sure_change:
                validateAndSubmit();
                break;
            case R.id.tv_getcode:
                requestVerifyCode();
                break;

            case R.id.iv_del:
                phoneEdit.setText("");
                break;

            // Switches between masked and plain text, and swaps the icon to match the new state.
            case R.id.iv_pwd_show_hide:   //显示或者隐藏密码，按钮
                if (passwordVisible) {
                    passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    pwdToggleButton.setImageResource(R.drawable.pwd_hide);
                    passwordVisible = false;
                } else {
                    passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    pwdToggleButton.setImageResource(R.drawable.pwd_visible);
                    passwordVisible = true;
                }
                // Puts the cursor back at the end of the text after the transformation method
                // changes.
                passwordEdit.setSelection(passwordEdit.getText().length());
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forget_password_layout);
        init();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Ends the page record (named by the class name) before pausing the session, which mirrors
        // the start order in onResume.
        MobclickAgent.onPageEnd(getClass().getName());
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getClass().getName());
        MobclickAgent.onResume(this);
    }
}
