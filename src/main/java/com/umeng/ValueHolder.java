/*
 * Contract exposing a nullable value and whether one is present.
 */
package com.umeng;

import androidx.annotation.Nullable;

public interface ValueHolder {

    /**
     * 返回当前值是否非空
     */
    boolean hasValue();

    /**
     * 获取当前值
     */
    @Nullable
    Object getValue();
}
