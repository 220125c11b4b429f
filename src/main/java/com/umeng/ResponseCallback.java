package com.umeng;

import com.alibaba.sdk.android.oss.ServiceException;

/**
 * 操作成功和失败的回调接口
 */
public interface ResponseCallback<T1 extends com.alibaba.sdk.android.oss.model.OSSRequest, T2 extends BaseModel> {

    /**
     * 请求成功的回调
     *
     * @param request 成功请求的对象
     * @param result  请求结果
     */
    void onSuccess(T1 request, T2 result);

    /**
     * 请求失败的回调
     *
     * @param request   失败请求的对象
     * @param clientExcepion 请求异常
     * @param serviceException  服务异常
     */
    void onFailure(T1 request, ApplicationErrorException clientExcepion, ServiceException serviceException);

}
