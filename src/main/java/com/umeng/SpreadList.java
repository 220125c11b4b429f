/*
 * Accumulates objects into one ArrayList. add keeps its argument as a single element, while addAll
 * spreads an array, Collection, Iterable or Iterator into its elements. size and toArray read the
 * accumulated list, and toArray returns elements in insertion order.
 */
package com.umeng;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

/**
 * Collects items into one list, spreading arrays, collections, iterables
 * and iterators into their elements.
 */
public class SpreadList {
    private final ArrayList<Object> items;

    /**
     * Sets only the initial capacity; the list still grows past it.
     */
    public SpreadList(int capacity) {
        items = new ArrayList<Object>(capacity);
    }

    /**
     * Add the parameter to the list.
     */
    public void add(Object item) {
        items.add(item);
    }

    /**
     * Adds all items in the iterable to the list.
     */
    public void addAll(Object iterable) {
        if (iterable == null) {
            // do nothing
        } else if (iterable instanceof Object[]) {
            Object[] elements = (Object[]) iterable;
            if (elements.length > 0) {
                items.ensureCapacity(items.size() + elements.length);
                Collections.addAll(items, elements);
            }
        } else if (iterable instanceof Collection) {
            @SuppressWarnings("unchecked")
            Collection<Object> collection = (Collection<Object>) iterable;
            items.addAll(collection);
        } else if (iterable instanceof Iterable) {
            for (Object element : (Iterable<?>) iterable) {
                items.add(element);
            }
        } else if (iterable instanceof Iterator) {
            // Consumes the iterator, which is exhausted afterwards.
            for (Iterator<?> iterator = (Iterator<?>) iterable; iterator.hasNext();) {
                items.add(iterator.next());
            }
        } else {
            throw new UnsupportedOperationException("Don't know how to spread " +
                    iterable.getClass());
        }
    }

    public int size() {
        return items.size();
    }

    public Object[] toArray(Object[] a) {
        return items.toArray(a);
    }
}
