/*
 * Model subclass adding no fields; it only calls the base constructor.
 */
package com.umeng;

public class EmptyRecord extends BaseModel {

	public EmptyRecord() {
		super();
	}
}
