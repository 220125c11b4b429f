/*
 * Turns server JSON replies for account operations into toast messages for the user. Each handler
 * parses the reply into an EntryStore and branches on its priority field, mostly on the codes 999
 * and 1000. It then picks a message from a field lookup or from the reply's title text. The only
 * state is the Context used for toasts, and no handler returns a value, so the handlers can be
 * called in any order.
 */
package com.privizo.service;

import android.content.Context;

import com.privizo.http.EntryStore;
import com.privizo.ui.dialog.LoadingDialog;
import com.privizo.utils.JsonUtils;
import com.privizo.utils.ToastUtils;

public class AccountService {
    /**
     * Used only as the target Context of every toast.
     */
    Context context;

    public AccountService(Context context) {
        this.context = context;
    }

    /**
     * 添加用户，如果该手机已存在，则添加失败。
     * @param json 服务器返回的 JSON
     */
    public void addUser(String json) {
        EntryStore result = JsonUtils.fromJson(json, EntryStore.class);

        int ret = result.priority;

        // Code 999 shows the duplicate-phone message only when the reply carries a "phone" entry.
        // Without that entry, nothing is shown.
        if (ret == 999) {

            if (result.get("phone") != null) {
                ToastUtils.show( this.context, "该手机号不可重复添加");
            }

        } else if (ret == 1000) {

            String err = result.title;
            // This is a substring match on the title, so a 1000 reply whose title lacks that text
            // produces no toast at all.
            if (err.contains("服务机构")) {
                ToastUtils.show( this.context, "服务机构代码不存在！");
            }
        } else {
            // Every code other than 999 and 1000 gets the generic add-failure toast.
            ToastUtils.show( this.context, "添加用户失败！");
        }
    }

    /**
     * On 999, only a reply that carries a "verificationcode" entry gets a message. On 1000, the
     * cannot-register message is always shown. Any other code shows the raw JSON followed by the
     * verification-code error text.
     */
    public void handleRegister(String json) {
        EntryStore result = JsonUtils.fromJson(json, EntryStore.class);

        int ret = result.priority;

        if (ret == 999) {

            if (result.get("verificationcode") != null) {
                ToastUtils.show( this.context, "验证码错误");
            }

        } else if (ret == 1000) {
            ToastUtils.show( this.context, "号码不能注册");

        } else {
            ToastUtils.show( this.context, json + ",验证码错误");
        }
    }

    public void login(String json) {
        // The loading dialog is hidden before parsing, so it closes whatever reply arrives.
        LoadingDialog.hideLoadingDialog();

        EntryStore result = JsonUtils.fromJson(json, EntryStore.class);

        int r = result.priority;
        String err = result.title;

        // Only code 1000 is inspected. The not-registered text is checked before the password
        // text, and a title with neither shows nothing. Any other code shows the login-failed
        // toast.
        if (r == 1000) {
            if (err.contains("未注册")) {
                ToastUtils.show(this.context, "该账号未注册，请先注册");
            } else if (err.contains("密码")) {
                ToastUtils.show(this.context, "密码错误");
            }
        } else {
            ToastUtils.show(this.context, "登录失败");
        }
    }

    public void showResult(String json) {
        EntryStore ret = JsonUtils.fromJson(json, EntryStore.class);
        // Shows the server's title as given, whatever the priority code is.
        ToastUtils.show(this.context, ret.title);
    }

    /**
     * Uses the same branching as addUser and differs only in the fallback message.
     */
    public void updateUserInfo(String json) {
        EntryStore result = JsonUtils.fromJson(json, EntryStore.class);

        int ret = result.priority;

        if (ret == 999) {
            if (result.get("phone") != null) {
                ToastUtils.show( this.context, "该手机号不可重复添加");
            }
        } else if (ret == 1000) {

            String err = result.title;
            if (err.contains("服务机构")) {
                ToastUtils.show( this.context, "服务机构代码不存在！");
            }
        } else {
            ToastUtils.show( this.context, "修改用户信息失败！");
        }
    }

    public void handleVerifyCode(String json) {
        EntryStore result = JsonUtils.fromJson(json, EntryStore.class);

        int ret = result.priority;

        // Both codes show the same message, and only when a "verificationcode" entry exists. Any
        // other code shows nothing.
        if (ret == 1000) {
            if (result.get("verificationcode") != null) {
                ToastUtils.show(this.context, "验证码错误");
            }

        } else if (ret == 999) {
            if (result.get("verificationcode") != null) {
                ToastUtils.show(this.context, "验证码错误");
            }
        }
    }
}
