package com.umeng;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Given a generic type that the declaring class subclasses, this object can reveal
 * the actual type parameter it was bound to.
 */
public abstract class TypeToken2<T> {

    private final Type type;

    public TypeToken2() {
        // Needs a direct subclass with a concrete argument, e.g. new TypeToken2<List<String>>(){}.
        // A raw subclass fails this cast.
        this.type =
                ((ParameterizedType) getClass().getGenericSuperclass())
                        .getActualTypeArguments()[0];
    }

    public Type getType() {
        return type;
    }
}
