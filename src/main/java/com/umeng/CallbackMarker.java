package com.umeng;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * Marks a callback type or method (PurchasesUpdateListener).
 */
@Target({ElementType.TYPE, ElementType.METHOD})
public @interface CallbackMarker {
}
