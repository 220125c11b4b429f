/*
 * Handles login with a name, email or phone plus a password, then uses the user's profile to pick
 * the next screen. Two TextWatchers keep phoneEmpty and pwdEmpty current and call
 * updateLoginButton after every edit, so login is clickable only when both fields hold text.
 * doLogin sends the credentials through the application's web client, and its success callback
 * chains into fetchUserInfo. fetchUserInfo stores the profile and checks whether the expiration
 * time lies in the future. It opens UserInfoActivity when any required profile field is missing,
 * and MainActivity otherwise.
 */
package com.caldato.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.caldato.ui.MyApplication;
import com.caldato.ui.mine.UserInfoActivity;
import com.caldato.utils.LogUtil;
import com.privizo.BaseApplication;
import com.privizo.model.LoginModel;
import com.privizo.model.UserInfo;
import com.privizo.ui.control.BaseActivity;
import com.privizo.ui.dialog.LoadingDialog;
import com.privizo.utils.JsonUtils;
import com.privizo.service.AccountService;
import com.privizo.utils.AppPrefs;
import com.raldabex.afibcheck.R;
import com.umeng.ResultCallback;
import com.umeng.LengthInputFilter;
import com.umeng.yg;
import com.umeng.UserService;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * One onClick handles login, forgot password, register, the password visibility toggle and the
 * phone clear icon.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private EditText phoneInput, pwdInput;
    private Button loginButton;
    private TextView forgetPwdText, registerText;
    int initState;
    private UserInfo userInfo;
    private final String logTag = "LoginActivity";
    private ImageView showPwdToggle, clearPhoneButton;
    private boolean pwdVisible = false;
    /**
     * Both start true because both fields start empty; the watchers flip them after each edit.
     */
    private boolean phoneEmpty = true, pwdEmpty = true;

    /**
     * 初始化
     */
    private void init() {
        phoneInput = (EditText) findViewById(R.id.et_login_user);
        pwdInput = (EditText) findViewById(R.id.et_login_pwd);
        loginButton = (Button) findViewById(R.id.bt_login);
        forgetPwdText = (TextView) findViewById(R.id.forget_password_txt);
        registerText = (TextView) findViewById(R.id.register_account_txt);
        showPwdToggle = (ImageView) findViewById(R.id.iv_pwd_show_hide);
        clearPhoneButton = (ImageView)findViewById(R.id.iv_del);
        phoneInput.setHighlightColor(getResources().getColor(com.privizo.R.color.gray_6));
        pwdInput.setHighlightColor(getResources().getColor(com.privizo.R.color.gray_6));
        LengthInputFilter lengthInputFilterPhone = new LengthInputFilter(phoneInput, getResources().getColor(com.privizo.R.color.gray_6), 16);
        LengthInputFilter lengthInputFilterPwd = new LengthInputFilter(pwdInput, getResources().getColor(com.privizo.R.color.gray_6), 16);
        lengthInputFilterPhone.apply();
        lengthInputFilterPwd.apply();
        loginButton.setOnClickListener(this);
        forgetPwdText.setOnClickListener(this);
        registerText.setOnClickListener(this);
        showPwdToggle.setOnClickListener(this);
        clearPhoneButton.setOnClickListener(this);
        yg.setLoggedIn(this, false);


        // The watchers are attached before the last user is filled in below, so that setText runs
        // the phone watcher, which shows the clear icon and updates the button.
        phoneInput.addTextChangedListener(new PhoneEditChangedListener());
        pwdInput.addTextChangedListener(new PWDEditChangedListener());
        String lastUserValue = yg.getLastUser();

        if (!TextUtils.isEmpty(lastUserValue)) {
            phoneInput.setText(lastUserValue);
            phoneInput.setSelection(lastUserValue.length());
        }
    }

    /**
     * Runs only after a successful login. It parses and stores the profile, works out whether the
     * expiration time has passed, and replaces this screen with the next one.
     */
    private void fetchUserInfo() {
        UserService znInterface = new UserService();
        znInterface.getUserInfo(new ResultCallback<String>() {

            @Override
            public void onSuccess(String result){
                Log.d(logTag, "获取用户信息成功");
                userInfo = JsonUtils.fromJson(result, UserInfo.class);
                // 保存用户信息
                AppPrefs.putLoginUser(userInfo);

                // Starts as expired, so an empty or unparsable expiration time counts as expired;
                // only a parsed time later than now clears it.
                boolean isExpired = true;

                if (!TextUtils.isEmpty(userInfo.expirationTime)) {
                    // The expiration time must match "yyyy-MM-dd HH:mm:ss" and is read in the
                    // device's default time zone.
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date date = new Date(System.currentTimeMillis());
                    try {
                        long expiredTimes = dateFormat.parse(userInfo.expirationTime).getTime();
                        long currentTimes = date.getTime();

                        if (expiredTimes > currentTimes)
                            isExpired = false;
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }

                // The flag passed is true only when the expiration time parsed and lies in the
                // future.
                yg.w(BaseApplication.instance(), !isExpired);

                // A missing name, gender, birth date, contacts, height or weight sends the user to
                // UserInfoActivity with the profile and a userFlag of "2". Either branch finishes
                // this screen.
                if (TextUtils.isEmpty(userInfo.fullName)
                        || userInfo.gender == null
                        || TextUtils.isEmpty(userInfo.dateOfBirth)
                        || TextUtils.isEmpty(userInfo.contacts)
                        || userInfo.height == null
                        || userInfo.weight == null) {

                    Intent intent = new Intent(LoginActivity.this, UserInfoActivity.class);
                    intent.putExtra("userModel", userInfo);
                    intent.putExtra("userFlag", "2");
                    startActivity(intent);
                    finish();
                } else {
                    Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                }
            }

            @Override
            public void onFailure(int statusCode, String errorMsg, Throwable t) {
                // A profile failure is only logged; the user stays on this screen.
                LogUtil.log(LoginActivity.class, null, "getMeInfo", errorMsg);
            }
        });
    }

    private void doLogin() {
        // yg.setLastUser receives the trimmed input, while loginModel below takes the raw text.
        yg.setLastUser(phoneInput.getText().toString().trim());
        // The loading dialog is hidden in both callbacks and again in onDestroy, so it does not
        // outlive the request or the screen.
        LoadingDialog.createLoadingDialog(LoginActivity.this, getString(R.string.login_loading));
        LoginModel loginModel = new LoginModel();
        loginModel.nameOrEmailOrPhone = phoneInput.getText().toString();
        loginModel.password = pwdInput.getText().toString();

        MyApplication.instance().getWebClient().login(loginModel, new ResultCallback<String>() {

            @Override
            public void onSuccess(String result){
                Log.d(logTag, "登录成功");
                LoadingDialog.hideLoadingDialog();
                yg.setLoggedIn(true, LoginActivity.this);
                fetchUserInfo();
            }

            @Override
            public void onFailure(int statusCode, String errorMsg, Throwable t) {
                LogUtil.log(LoginActivity.class, null, "login", "fail because of:" + errorMsg);
                t.printStackTrace();
                // On a failed login, the error message is passed to AccountService's login for
                // handling.
                new AccountService(LoginActivity.this).login(errorMsg);
                LoadingDialog.hideLoadingDialog();
            }
        });
    }

    /**
     * Disabled means not clickable with the plain blue background; enabled restores the blue
     * selector.
     */
    private void updateLoginButton() {
        if (phoneEmpty || pwdEmpty) {
            loginButton.setClickable(false);
            loginButton.setBackgroundResource(com.privizo.R.drawable.btn_blue_bg);
        } else {
            loginButton.setClickable(true);
            loginButton.setBackgroundResource(com.privizo.R.drawable.btn_blue_selector);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_login:
                doLogin();
                break;
            case R.id.forget_password_txt:
                Intent forgetIntent = new Intent(LoginActivity.this, ForgetPasswordActivity.class);
                startActivity(forgetIntent);
                break;
            case R.id.register_account_txt:
                Intent registerIntent = new Intent(LoginActivity.this, RegisterActivity.class);
                startActivity(registerIntent);
                // Register finishes this screen, while forgot password leaves it on the back stack
                // to return to.
                finish();
                break;
            case R.id.iv_pwd_show_hide:
                if (pwdVisible) {
                    pwdInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    showPwdToggle.setImageResource(R.drawable.pwd_hide);
                    pwdVisible = false;
                } else {
                    pwdInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    showPwdToggle.setImageResource(R.drawable.pwd_visible);
                    pwdVisible = true;
                }
                // Puts the cursor back at the end of the password after the display mode changes.
                pwdInput.setSelection(pwdInput.getText().length());
                break;
            case R.id.iv_del:
                // Clearing the text runs the phone watcher, which hides this icon and disables
                // login.
                phoneInput.setText("");
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        init();

        initState = 4;

        // Asks BaseActivity for coarse location and storage read permission under request code 2.
        requestPermission(new String[]{
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE},
                2);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LoadingDialog.hideLoadingDialog();
    }

    /**
     * Tracks the phone field: shows the clear icon and sets phoneEmpty after each edit.
     */
    class PhoneEditChangedListener implements TextWatcher {
        private CharSequence lastText;
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Keeps the sequence passed before the edit; afterTextChanged warns when it is longer
            // than 40, so 41 characters shows the toast.
            lastText = s;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (lastText.length() > 40) {
                Toast.makeText(LoginActivity.this, getString(R.string.input_too_much), Toast.LENGTH_SHORT).show();
            }
            if (!TextUtils.isEmpty(phoneInput.getText().toString())) {
                phoneEmpty = false;
                clearPhoneButton.setVisibility(View.VISIBLE);
            } else {
                phoneEmpty = true;
                clearPhoneButton.setVisibility(View.GONE);
            }
            updateLoginButton();
        }
    }

    /**
     * Same checks as the phone watcher, for the password field, but there is no clear icon to
     * toggle.
     */
    class PWDEditChangedListener implements TextWatcher {
        private CharSequence lastText;
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            lastText = s;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (lastText.length() > 40) {
                Toast.makeText(LoginActivity.this, getString(R.string.input_too_much), Toast.LENGTH_SHORT).show();
            }
            if (!TextUtils.isEmpty(pwdInput.getText().toString())) {
                pwdEmpty = false;
            } else {
                pwdEmpty = true;
            }
            updateLoginButton();
        }
    }
}
