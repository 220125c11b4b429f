package com.umeng;

import com.privizo.model.LoginModel;
import com.privizo.model.LoginModel2;

/**
 * api类
 */
public interface ApiClient {


  /**
   * 获取userid
   */
  String getUserId();

  /**
   * 获取token
   */
  String getToken();

  /**
   * 注册
   */
  void register(String phone, String pass,
          ResultCallback<String> callback);

  /**
   * 登录
   */
  void login(String phone, String code,
          ResultCallback<String> callback);

  /**
   * 修改密码
   */
  void changePassword(String oldPass, String newPass,
          ResultCallback<String> callback);

  /**
   * 重置密码
   */
  void resetPassword(String phone, String password,
          ResultCallback<String> callback);

  /**
   * 获取验证码
   */
  void requestCode(String phone, ResultCallback<String> callback);

  /**
   * 更新个人信息
   */
  void updateProfile(String nickname, String headIcon,
          ResultCallback<String> callback);

  /**
   * 上传头像
   */
  void uploadAvatar(String fileName, byte[] bytes, ResultCallback<String> callback);

  /**
   * 上传文件
   */
  void uploadFile(String fileName, byte[] bytes, ResultCallback<String> callback);

  /**
   * 退出登录
   */
  void logout(String userId, ResultCallback<String> callback);

  /**
   * 使用 LoginModel 登录
   */
  void loginWithModel(LoginModel loginModel, ResultCallback<String> callback);

  /**
   * 使用 LoginModel2 二级登录
   */
  void loginWithSecondaryModel(LoginModel2 loginModel2, ResultCallback<String> callback);

  /**
   * 绑定设备
   */
  void bindDevice(String oldDeviceSerial, String token, ResultCallback<String> callback);
}
