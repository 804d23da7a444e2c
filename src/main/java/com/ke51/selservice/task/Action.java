/*
 * Callback that takes one value of type T and returns nothing.
 */
package com.ke51.selservice.task;

public interface Action<T> {
    void invoke(T a);
}
