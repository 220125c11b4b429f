/*
 * Runs phone-number sign-up. The user requests an SMS verification code, enters the code and a
 * password, and accepts the user agreement; the account is then registered, logged in, and its
 * profile fetched. Three text watchers keep one empty flag per input field, and
 * updateRegisterButton uses those flags to enable or disable the register button. onClick sends
 * the code button to checkPhoneFormat, then getVerifyCode, then a 60-second TimeCount. It sends
 * the register button to checkInfo, then registerAccount, then loginWithAccount, then getUserInfo,
 * and the last step opens the profile editor when required profile fields are missing.
 */
package com.caldato.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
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
import com.caldato.ui.mine.UserAgreementActivity;
import com.caldato.ui.mine.UserInfoActivity;
import com.caldato.utils.LogUtil;
import com.privizo.BaseApplication;
import com.privizo.R;
import com.privizo.model.LoginModel;
import com.privizo.model.UserInfo;
import com.privizo.model.VORegisterModel;
import com.privizo.ui.control.BaseActivity;
import com.privizo.utils.JsonUtils;
import com.privizo.utils.AppPrefs;
import com.privizo.utils.ToastUtils;
import com.umeng.StringUtil;
import com.umeng.AccountApi;
import com.umeng.ResultCallback;
import com.umeng.yg;
import com.umeng.UserService;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

public class RegisterActivity extends BaseActivity implements View.OnClickListener  {
    private final String TAG6 = "RegisterActivity";
    private TextView getCode;//获取验证码
    private TextView protocol;//用户协议
    private TextView login;//登陆
    private EditText phonenumber;//手机号
    private EditText checkcode;//验证码
    private EditText password;//密码
    private Button register;//注册
    private ImageView showhidepwd;//显示或隐藏密码
    private ImageView clear;//清除文本框内容
    /**
     * Set only in onActivityResult. While it is false, checkInfo opens the agreement screen
     * instead of registering.
     */
    private boolean isProtocol = false;//记录用户是否已查看并同意协议
    /**
     * The three empty flags start true to match the empty fields, so the button starts disabled.
     * Only the afterTextChanged watchers update them.
     */
    private boolean phoneEmpty = true;//记录手机号输入框最新的内容是否为空
    private boolean codeEmpty = true;//记录验证码输入框最新的内容是否为空
    private boolean pwdEmpty = true;//记录密码输入框最新的内容是否为空
    private boolean isSeePwd = false;//密码是否可见
    public static final int AGREEMENT_REQUEST_CODE = 101;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.raldabex.afibcheck.R.layout.activty_register);
        init();
    }

    /**
     * 根据手机号、验证码、密码输入框的内容是否为空来中改变注册按键的颜色以及是否可点击
     */
    private void updateRegisterButton() {
        // Any empty field disables the button. For example, a filled phone and password with an
        // empty code field gives codeEmpty true, so the button stays unclickable and uses the
        // disabled background.
        if (phoneEmpty || codeEmpty || pwdEmpty) {
            register.setClickable(false);
            register.setBackgroundResource(R.drawable.btn_blue_bg_disabled);
        } else {
            register.setClickable(true);
            register.setBackgroundResource(R.drawable.btn_blue_selector);
        }
    }

    private void init() {
        getCode = (TextView) findViewById(com.raldabex.afibcheck.R.id.tv_getcode);
        protocol = (TextView) findViewById(com.raldabex.afibcheck.R.id.tv_protocol);
        login = (TextView) findViewById(com.raldabex.afibcheck.R.id.tv_login);
        phonenumber = (EditText) findViewById(com.raldabex.afibcheck.R.id.et_login_user);
        checkcode = (EditText) findViewById(com.raldabex.afibcheck.R.id.et_verification_code);
        password = (EditText) findViewById(com.raldabex.afibcheck.R.id.et_login_pwd);
        register = (Button) findViewById(com.raldabex.afibcheck.R.id.bt_register);
        showhidepwd = (ImageView) findViewById(com.raldabex.afibcheck.R.id.iv_pwd_show_hide);
        clear = (ImageView) findViewById(com.raldabex.afibcheck.R.id.iv_del);
        // This activity is the single listener for all six clickable views, and onClick branches
        // on the view id.
        getCode.setOnClickListener(this);
        register.setOnClickListener(this);
        protocol.setOnClickListener(this);
        login.setOnClickListener(this);
        showhidepwd.setOnClickListener(this);
        clear.setOnClickListener(this);
        // Called before the watchers are attached because watchers fire only on later changes;
        // this sets the initial disabled state.
        updateRegisterButton();
        phonenumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // More than 40 characters only shows a warning. The text is kept, and the empty
                // flag and button state are still updated below.
                if (s.length() > 40) {
                    Toast.makeText(RegisterActivity.this, getString(com.raldabex.afibcheck.R.string.input_too_much),
                            Toast.LENGTH_SHORT).show();
                }
                // The clear icon is visible only while the phone field has text.
                if (TextUtils.isEmpty(s)) {
                    phoneEmpty = true;
                    clear.setVisibility(View.GONE);
                } else {
                    phoneEmpty = false;
                    clear.setVisibility(View.VISIBLE);
                }
                updateRegisterButton();
            }
        });
        // 为验证码输入框添加文本变化监听器
        checkcode.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s)) {
                    codeEmpty = true;
                } else {
                    codeEmpty = false;
                }
                updateRegisterButton();
            }

        });
        // 为密码输入框添加文本变化监听器
        password.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 40) {
                    Toast.makeText(RegisterActivity.this, getString(com.raldabex.afibcheck.R.string.input_too_much),
                            Toast.LENGTH_SHORT).show();
                }
                if (TextUtils.isEmpty(s)) {
                    pwdEmpty = true;
                } else {
                    pwdEmpty = false;
                }
                updateRegisterButton();
            }

        });
    }

    /**
     * Started only after a code is sent successfully. It owns the getCode label while it runs and
     * gives control back in onFinish.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {//计时完毕时触发
            getCode.setText(getString(com.raldabex.afibcheck.R.string.getverficode_again));
            getCode.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {//计时过程显示
            // The button is made unclickable on every tick, so extra taps during the countdown do
            // nothing until onFinish re-enables it.
            getCode.setClickable(false);
            // Seconds come from integer division. With 60000 ms total and a 1000 ms interval, a
            // tick at 59000 ms shows "59" followed by the suffix string; 59500 would also show 59.
            getCode.setText((millisUntilFinished / 1000) + getString(com.raldabex.afibcheck.R.string.getverficode_again_time));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * 校验输入的手机号码
     */
    private void checkPhoneFormat() {
        String phonenum = phonenumber.getText().toString();
        if (TextUtils.isEmpty(phonenum)) {
            ToastUtils.show(this, getString(com.raldabex.afibcheck.R.string.phonenumber_hint));
            return;
        }
        // A request is sent only after the number is non-empty and passes StringUtil.isPhoneNumber; otherwise a toast
        // is shown and nothing is sent.
        boolean phoneNumberValid = StringUtil.isPhoneNumber(phonenum);
        if (!phoneNumberValid) {
            ToastUtils.show(this, getString(com.raldabex.afibcheck.R.string.input_right_phonenumber));
            return;
        }
        getVerifyCode();
    }

    /**
     * 获取新用户信息
     */
    private void getUserInfo(){
        // Runs only after a successful login. The response JSON becomes a UserInfo, which is saved
        // before any further checks.
        new UserService().getUserInfo(new ResultCallback<String>() {

            @Override
            public void onFailure(int errorCode, String msg, Throwable e) {
                LogUtil.log(LoginActivity.class, null,
                        "getUser", "fail because of:");

                Log.d(TAG6,"getuser失败");
            }

            @Override
            public void onSuccess(String data) {
                Log.d(TAG6,"获取用户信息成功");
                UserInfo mUser = JsonUtils.fromJson(data, UserInfo.class);
                // 保存用户信息
                AppPrefs.putLoginUser(mUser);
                //判断用户是否为VIP
                boolean isVip=false;
                if( !TextUtils.isEmpty(mUser.expirationTime)){
                    try {
                        // expirationTime is parsed with the pattern yyyy-MM-dd HH:mm:ss in the
                        // default time zone. The user counts as VIP only if that moment is
                        // strictly later than now; an unparseable value leaves isVip false.
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        Date curDate = new Date(System.currentTimeMillis());
                        Date expDate=sdf.parse(mUser.expirationTime);
                        if(expDate.getTime()>curDate.getTime()){
                            isVip=true;
                            Log.d(TAG6,"该用户为VIP，到期日为"+mUser.expirationTime);
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                //保存用户VIP状态
                yg.w(BaseApplication.instance(), isVip);
                //如果用户信息不完善，则跳转到用户信息修改界面
                boolean isIntactUserInfo=true;
                // If any one of the nine required profile fields is null or empty, the profile
                // editor opens with the user object and userFlag "2", and this screen closes. With
                // a complete profile, nothing navigates from here.
                if (TextUtils.isEmpty(mUser.fullName)  ||mUser.gender==null|| TextUtils.isEmpty(mUser.dateOfBirth)
                        ||TextUtils.isEmpty(mUser.contacts)||TextUtils.isEmpty(mUser.province)||mUser.height==null||mUser.weight==null
                        ||TextUtils.isEmpty(mUser.allergy)
                        ||mUser.BPace==null) {
                    isIntactUserInfo=false;
                }
                if(!isIntactUserInfo){
                    Intent intent=new Intent(RegisterActivity.this,UserInfoActivity.class);
                    intent.putExtra("userModel", mUser);
                    intent.putExtra("userFlag","2");
                    RegisterActivity.this.startActivity(intent);
                    RegisterActivity.this.finish();
                }
            }
        });

    }

    /**
     * AFibtest后台获取验证码
     */
    private void getVerifyCode() {
        final String phonenum = phonenumber.getText().toString();
        // On failure the server message is shown and the button is reset to its retry text and
        // made clickable. The countdown starts only on success.
        new AccountApi().sendRegisterCode(phonenum, new ResultCallback<String>() {

            @Override
            public void onFailure(int errorCode, String msg, Throwable e) {
                LogUtil.log(RegisterActivity.class, null,
                        "getVerifyCode", "fail because of:" + msg);
                ToastUtils.show(RegisterActivity.this, msg);
                getCode.setText(com.raldabex.afibcheck.R.string.getverficode_again);
                getCode.setClickable(true);
            }

            @Override
            public void onSuccess(String data) {
                Log.d(TAG6,"验证码获取成功");
                new TimeCount(60000, 1000).start();// 设置时长为一分钟，每秒触发一次
            }
        });
    }

    /**
     * 登陆AFibTest后台
     * @param nameOrEmailOrPhone 用户名，邮箱或手机号
     * @param password
     */
    private void loginWithAccount(String nameOrEmailOrPhone, String password) {
        // The credentials are sent exactly as typed, without trimming.
        LoginModel login = new LoginModel();
        login.nameOrEmailOrPhone = nameOrEmailOrPhone;
        login.password = password;

        // The login request goes through the application's web client, and success chains straight
        // into getUserInfo.
        MyApplication.instance().getWebClient().login(login,
                new ResultCallback<String>() {

                    @Override
                    public void onFailure(int errorCode, String msg, Throwable e) {

                        LogUtil.log(RegisterActivity.class, null,
                                "login", msg);
                        Log.e(TAG6,"登录失败");
                        ToastUtils.show(RegisterActivity.this,"登录失败"+msg);
                    }

                    @Override
                    public void onSuccess(String data) {

                        //获取用户信息及权限
                        getUserInfo();
                    }
                });

    }
    /**
     * 完成信息输入，注册账号
     */
    private void checkInfo() {
        // 验证输手机号
        String phonenum = phonenumber.getText().toString();
        // Checks run in a fixed order: phone empty, phone format, code empty, password empty,
        // password length, password characters. The first failure shows its toast and returns, so
        // only one message appears per tap.
        String pwd = password.getText().toString();
        String verifyCode=checkcode.getText().toString();
        if (TextUtils.isEmpty(phonenum)) {
            ToastUtils.show(this, getString(com.raldabex.afibcheck.R.string.phonenumber_hint));
            return;
        }
        // 验证手机号格式
        boolean phoneNumberValid = StringUtil.isPhoneNumber(phonenum);
        if (!phoneNumberValid) {
            ToastUtils.show(this, getString(com.raldabex.afibcheck.R.string.input_right_phonenumber));
            return;
        }
        if (TextUtils.isEmpty(verifyCode)){
            ToastUtils.show(this,getString(com.raldabex.afibcheck.R.string.please_input_verificode));
            return;
        }
        if (TextUtils.isEmpty(pwd)){
            ToastUtils.show(this,getString(com.raldabex.afibcheck.R.string.please_input_pwd));
            return;
        }
        //验证密码格式
        if(pwd.length()<4||pwd.length()>12){
            ToastUtils.show(this,getString(com.raldabex.afibcheck.R.string.please_ensure_4_12_pwd));
            return;
        }else {
            final String rule="^[a-zA-Z0-9]{4,12}$";
            if(!Pattern.matches(rule,pwd)){
                ToastUtils.show(this,getString(com.raldabex.afibcheck.R.string.password_numbers_letters));
                return;
            }
        }
        // A successful return from the agreement screen only sets isProtocol; registration does
        // not continue on its own, and the user must tap register again.
        if(!isProtocol){//若未查看并同意协议，则弹出协议内容提供查看
            startActivityForResult(new Intent(this, UserAgreementActivity.class), AGREEMENT_REQUEST_CODE);
        }else{
            yg.setLastUser(phonenumber.getText().toString().trim());
            // onClick already runs on the UI thread, so runOnUiThread executes registerAccount
            // immediately.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    registerAccount();
                }
            });

        }
    }

    /**
     * 注册AFibTest账号
     */
    private void registerAccount() {
        // The fields are read again at request time. The fixed code value is sent with every
        // registration.
        String phonenum = phonenumber.getText().toString();
        String verifyCode=checkcode.getText().toString();
        VORegisterModel register = new VORegisterModel();
        register.phone=phonenum;
        register.verifyCode=verifyCode;
        register.password=password.getText().toString();
        register.code="100002";

        new AccountApi().register(register, new ResultCallback<String>() {

            @Override
            public void onFailure(int errorCode, String msg, Throwable e) {

                LogUtil.log(RegisterActivity.class, null,
                        "registerAccount", "error:" + msg);
                Log.e(TAG6,"注册失败."+ msg);
                // A message containing "10004" (found at an index greater than zero) is replaced
                // by an invalid-code toast. Any other message is shown as received.
                if(msg.indexOf("10004")>0){
                    ToastUtils.show(RegisterActivity.this,"验证码无效.");
                }else{
                    ToastUtils.show(RegisterActivity.this,msg);
                }
            }

            @Override
            public void onSuccess(String data) {

                // On success, the same phone and password fields are used to log in at once, which
                // leads on to getUserInfo.
                Toast.makeText(RegisterActivity.this, getString(com.raldabex.afibcheck.R.string.regidther_success),
                        Toast.LENGTH_SHORT).show();
                // 登陆
                loginWithAccount(phonenumber.getText().toString(), password.getText().toString());
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 点击事件响应
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case com.raldabex.afibcheck.R.id.tv_getcode://获取验证码
                checkPhoneFormat();// 校验手机号格式
                break;
            case com.raldabex.afibcheck.R.id.tv_protocol://用户协议
                startActivityForResult(new Intent(this, UserAgreementActivity.class), AGREEMENT_REQUEST_CODE);
                break;
            case com.raldabex.afibcheck.R.id.bt_register://注册
                checkInfo();
                break;
            case com.raldabex.afibcheck.R.id.tv_login://登陆
                this.startActivity(new Intent(RegisterActivity.this,
                        LoginActivity.class));
                break;
            case com.raldabex.afibcheck.R.id.iv_pwd_show_hide://显示隐藏密码
                // Switches between masked and plain text and swaps the icon to match. isSeePwd
                // records the state currently shown.
                if (isSeePwd) {
                    password
                            .setTransformationMethod(PasswordTransformationMethod
                                    .getInstance());
                    showhidepwd.setImageResource(com.raldabex.afibcheck.R.drawable.pwd_hide);
                    isSeePwd = false;
                } else {// 显示密码
                    password
                            .setTransformationMethod(HideReturnsTransformationMethod
                                    .getInstance());
                    showhidepwd.setImageResource(com.raldabex.afibcheck.R.drawable.pwd_visible);
                    isSeePwd = true;
                }
                // Changing the transformation method can move the cursor, so it is put back at the
                // end of the text.
                password.setSelection(password.getText().length());
                break;
            case com.raldabex.afibcheck.R.id.iv_del://清除手机号输入框内容
                // Clearing the field triggers the phone watcher, which sets phoneEmpty, hides the
                // clear icon and disables the register button.
                phonenumber.setText("");
                break;
            default:break;
        }
    }

    /**
     * 处理startActivityForResult的返回结果，根据resultCode记录用户是否同意协议
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only resultCode is checked, not requestCode. RESULT_OK marks the agreement as accepted,
        // and any other result, including cancel, marks it as not accepted.
        switch (resultCode) {
            case RESULT_OK:
                this.isProtocol = true;
                break;
            default:
                this.isProtocol = false;
                break;
        }
    }
}
