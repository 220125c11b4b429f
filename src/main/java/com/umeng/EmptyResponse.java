/*
 * A BaseModel subclass adding no fields, for responses needing nothing more.
 */
package com.umeng;

public class EmptyResponse extends BaseModel {
}
