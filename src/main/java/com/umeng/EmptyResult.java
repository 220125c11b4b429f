package com.umeng;

/**
 * 空Result类，继承自BaseModel。
 */
public class EmptyResult extends BaseModel {
}
