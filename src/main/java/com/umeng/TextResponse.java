/*
 * A BaseModel response carrying a single text field.
 */
package com.umeng;

public class TextResponse extends BaseModel {

  private String text;

  public String getText() {
    return text;
  }

  public void setText(String text) {
    this.text = text;
  }
}
