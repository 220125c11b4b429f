package com.umeng;

import com.privizo.model.LoginModel;

/**
 * api类: paths are relative to the server's base URL.
 */
public interface ApiClient {

  /**
   * 服务器地址
   */
  String getBaseUrl();

  /**
   * GET
   */
  void get(String path, ResultCallback<String> callback);

  /**
   * POST JSON
   */
  void post(String path, String json, ResultCallback<String> callback);

  /**
   * PUT JSON
   */
  void put(String path, String json, ResultCallback<String> callback);

  /**
   * DELETE
   */
  void delete(String path, String json, ResultCallback<String> callback);

  /**
   * 上传文件
   */
  void uploadBytes(String path, byte[] bytes, ResultCallback<String> callback);

  /**
   * 使用 LoginModel 登录
   */
  void login(LoginModel loginModel, ResultCallback<String> callback);
}
