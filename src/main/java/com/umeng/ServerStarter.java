package com.umeng;

import android.content.Context;

import androidx.annotation.WorkerThread;

/**
 * 服务器启动回调接口
 */
public interface ServerStarter {

  /**
   * 启动服务
   * 
   * @param context  上下文
   * @param callback 启动完成回调
   */
  @WorkerThread
  void start(Context context, ServerCallback callback);

  /**
   * 服务器启动完成回调接口
   */
  interface ServerCallback {
    /**
     * 配置就绪回调
     * 
     * @param config 应用配置
     */
    void onConfigReady(com.yanzhenjie.andserver.framework.config.Multipart config);

    /**
     * 网站就绪回调
     * 
     * @param website 网站配置
     */
    void onWebsiteReady(com.yanzhenjie.andserver.framework.website.Website website);
  }

}
