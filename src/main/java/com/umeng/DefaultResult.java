package com.umeng;

/**
 * 默认Result类，继承自BaseModel。
 */
public class DefaultResult extends BaseModel {
}
