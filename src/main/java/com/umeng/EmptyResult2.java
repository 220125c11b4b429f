package com.umeng;

/**
 * Declares no members of its own. Everything comes from BaseModel.
 */
public class EmptyResult2 extends BaseModel {
}
