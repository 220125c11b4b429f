package com.caldato.ui.activity;

import static com.privizo.StandIns.await;
import static com.privizo.StandIns.call;
import static com.privizo.StandIns.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.caldato.ui.mine.UserAgreementActivity;
import com.caldato.ui.mine.UserHeightActivity;
import com.caldato.ui.mine.UserInfoActivity;
import com.caldato.ui.mine.UserNameActivity;
import com.privizo.BaseApplication;
import com.privizo.StandIns;
import com.privizo.model.LoginModel;
import com.privizo.model.UserInfo;
import com.privizo.utils.AppPrefs;
import com.privizo.utils.JsonUtils;
import com.raldabex.afibcheck.R;
import com.umeng.UserService;
import com.umeng.yg;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Log in, register, forgot password and profile edits, from their screens against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

    @BeforeClass
    public static void backend() {
        StandIns.start();
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** The next screen the activity opens (permission requests aside). */
    private static Intent nextScreen(Activity screen) throws Exception {
        // The supplier returns null while nothing usable has started. An intent without a
        // component, such as a permission request, is popped and dropped, so only a launch of a
        // named screen ends the wait.
        return await(() -> {
            Intent next = shadowOf(screen).getNextStartedActivity();
            return next == null || next.getComponent() != null ? next : null;
        });
    }

    /** Clicks and waits for the toast that answers it. */
    private static String clickForToast(Activity screen, int id) throws Exception {
        // Clearing the toasts first means an older toast from a previous step cannot be taken for
        // the answer to this click; the wait ends on the first non-null toast text.
        ShadowToast.reset();
        screen.findViewById(id).performClick();
        return await(ShadowToast::getTextOfLatestToast);
    }

    /** The SMS code the stand-in sends after the one given (null: after none). */
    private static String nextSmsCode(String phone, String previous) throws Exception {
        return await(() -> {
            String code = server.lastSmsCode(phone);
            return code == null || code.equals(previous) ? null : code;
        });
    }

    /**
     * Logs in directly through the web client, bypassing any screen. The result is the raw answer:
     * a body containing "token" when accepted, "failed 400" when the password is rejected.
     */
    private static String logIn(String phone, String password) throws Exception {
        LoginModel login = new LoginModel();
        login.nameOrEmailOrPhone = phone;
        login.password = password;
        return call(cb -> BaseApplication.instance().getWebClient().login(login, cb));
    }

    @Test
    public void logInOpensTheProfileEditorForAnIncompleteProfile() throws Exception {
        // The account is created with the password pass1234, which the second attempt below uses.
        StandIns.signUpAndLogIn("13800000001");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_login_user, "13800000001");
        type(login, R.id.et_login_pwd, "wrong1");
        // A wrong password keeps the user on the login screen, and the server's rejection comes
        // back as a toast.
        assertEquals("密码错误", clickForToast(login, R.id.bt_login));

        type(login, R.id.et_login_pwd, "pass1234");
        login.findViewById(R.id.bt_login).performClick();
        Intent next = nextScreen(login);
        assertEquals(UserInfoActivity.class.getName(), next.getComponent().getClassName());
        // After a successful login the profile editor opens with userFlag "2", while the Mine tab
        // opens it with "1".
        assertEquals("2", next.getStringExtra("userFlag"));
        assertEquals("13800000001", yg.getLastUser());
        assertEquals("13800000001", AppPrefs.getLoginUser().phone);
    }

    @Test
    public void registerWithTheSmsCodeAfterTheAgreementLogsIn() throws Exception {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(register, R.id.et_login_user, "13800000002");
        register.findViewById(R.id.tv_getcode).performClick();
        String code = nextSmsCode("13800000002", null);
        type(register, R.id.et_login_pwd, "abc123");
        // With no verification code typed, the click only asks for one and does not reach the
        // server.
        assertEquals(getString(R.string.please_input_verificode), clickForToast(register, R.id.bt_register));

        type(register, R.id.et_verification_code, "000000".equals(code) ? "111111" : "000000");
        register.findViewById(R.id.bt_register).performClick();
        // The first complete submission opens the agreement screen instead of registering.
        Intent agreement = nextScreen(register);
        assertEquals(UserAgreementActivity.class.getName(), agreement.getComponent().getClassName());
        // Accepting the agreement (RESULT_OK) lets the next click submit, where the wrong code is
        // rejected by the server.
        shadowOf(register).receiveResult(agreement, Activity.RESULT_OK, null);
        assertEquals("验证码无效.", clickForToast(register, R.id.bt_register));

        register.findViewById(R.id.tv_getcode).performClick();
        // The previous code is passed so the wait ends only when the resend has produced a
        // different code.
        String second = nextSmsCode("13800000002", code);
        type(register, R.id.et_verification_code, second);
        register.findViewById(R.id.bt_register).performClick();
        Intent next = nextScreen(register);
        assertEquals(UserInfoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("13800000002", AppPrefs.getLoginUser().phone);
    }

    @Test
    public void forgotPasswordSetsANewPasswordWithTheSmsCode() throws Exception {
        StandIns.signUpAndLogIn("13800000003");
        // Sign-up already sent a code to this phone; it is kept so the wait below skips it.
        String signUpCode = server.lastSmsCode("13800000003");
        ForgetPasswordActivity forget = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
        // With the phone field empty, asking for a code only shows the phone-number hint.
        assertEquals(getString(R.string.phonenumber_hint), clickForToast(forget, R.id.tv_getcode));

        type(forget, R.id.et_login_user, "13800000003");
        forget.findViewById(R.id.tv_getcode).performClick();
        String code = nextSmsCode("13800000003", signUpCode);
        type(forget, R.id.et_login_pwd, "newpass9");
        type(forget, R.id.et_verification_code, "000000".equals(code) ? "111111" : "000000");
        assertEquals("验证码错误", clickForToast(forget, R.id.tv_sure_change));

        type(forget, R.id.et_verification_code, code);
        // The right code changes the password, shows the success toast and closes the screen.
        assertEquals(getString(R.string.change_success), clickForToast(forget, R.id.tv_sure_change));
        assertTrue(forget.isFinishing());
        assertTrue(logIn("13800000003", "newpass9").contains("token"));
        // The old password now gets the rejection body, so the change really reached the server.
        assertEquals("failed 400", logIn("13800000003", "pass1234"));
    }

    @Test
    public void profileEditsAreSavedOnTheServerAndOnThePhone() throws Exception {
        StandIns.signUpAndLogIn("13800000004");
        // The screen starts from an empty name, so the first save has nothing to store and only
        // shows a toast.
        Intent rename = new Intent(BaseApplication.instance(), UserNameActivity.class).putExtra("name", "");
        UserNameActivity name = Robolectric.buildActivity(UserNameActivity.class, rename).setup().get();
        assertEquals(getString(R.string.user_name_toast), clickForToast(name, R.id.save));
        type(name, R.id.name, "Li Lei");
        name.findViewById(R.id.save).performClick();
        // Saving goes to the server first, so the test waits for the screen to close before
        // reading the stored user.
        await(name::isFinishing);
        assertEquals("Li Lei", AppPrefs.getLoginUser().fullName);

        Intent edit = new Intent(BaseApplication.instance(), UserInfoActivity.class).putExtra("userFlag", "2");
        UserInfoActivity profile = Robolectric.buildActivity(UserInfoActivity.class, edit).setup().get();
        profile.findViewById(R.id.user_msg_cancel_btn).performClick();
        assertEquals(MainActivity.class.getName(), nextScreen(profile).getComponent().getClassName());
        // Reads the user back from the server through UserService and parses the JSON, so the
        // check covers the server copy and not only prefs.
        UserInfo saved = JsonUtils.fromJson(call(cb -> new UserService().getUserInfo(cb)), UserInfo.class);
        assertEquals("Li Lei", saved.fullName);
        assertEquals(Integer.valueOf(1), saved.gender);
    }

    @Test
    public void leavingTheProfileKeepsTheAddressAndACancelledPacemakerChoice() throws Exception {
        UserInfo user = StandIns.signUpAndLogIn("13800000005");
        // Province and city are set only in local prefs; leaving the screen must not wipe them.
        user.province = "Zhejiang";
        user.city = "Hangzhou";
        AppPrefs.putLoginUser(user);
        Intent edit = new Intent(BaseApplication.instance(), UserInfoActivity.class).putExtra("userFlag", "2");
        UserInfoActivity profile = Robolectric.buildActivity(UserInfoActivity.class, edit).setup().get();
        profile.findViewById(R.id.user_pace_maker_layout).performClick();
        Dialog pace = ShadowDialog.getLatestDialog();
        pace.findViewById(R.id.select_true_layout).performClick();
        // Choosing "worn" and then cancelling must leave the label on not_worn and store false
        // below.
        pace.findViewById(R.id.bt_cancel).performClick();
        assertEquals(getString(R.string.not_worn), ((TextView) profile.findViewById(R.id.user_pace_maker_msg)).getText().toString());

        profile.onBackPressed();
        assertEquals(MainActivity.class.getName(), nextScreen(profile).getComponent().getClassName());
        assertEquals("Zhejiang", AppPrefs.getLoginUser().province);
        assertEquals("Hangzhou", AppPrefs.getLoginUser().city);
        assertEquals(Boolean.FALSE, AppPrefs.getLoginUser().BPace);
    }

    @Test
    public void heightIsCheckedWhereTheDigitGoesAndTheDayPickerFitsTheMonth() {
        Intent height = new Intent(BaseApplication.instance(), UserHeightActivity.class).putExtra("height", "25");
        EditText input = Robolectric.buildActivity(UserHeightActivity.class, height).setup().get().findViewById(R.id.name);
        // Inserting 1 at the front of 25 gives 125, which is accepted.
        input.getText().insert(0, "1");
        assertEquals("125", input.getText().toString());
        input.getText().delete(2, 3);
        // 12 is left after deleting the last digit; inserting 9 at the front would give 912, which
        // is refused, so the text stays 12.
        input.getText().insert(0, "9");
        assertEquals("12", input.getText().toString());

        UserInfo user = new UserInfo();
        // A February birth date in a year that is not a leap year should limit the day picker to
        // 28.
        user.dateOfBirth = "1990-02-10";
        AppPrefs.putLoginUser(user);
        UserInfoActivity profile = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        profile.findViewById(R.id.user_birthday_layout).performClick();
        PopupWindow picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals(28, ((NumberPicker) picker.getContentView().findViewById(R.id.day_num)).getMaxValue());
    }

    /**
     * Expected texts are resolved from the app's own resources, so they match whatever locale the
     * test runs in.
     */
    private static String getString(int id) {
        return BaseApplication.instance().getString(id);
    }
}
