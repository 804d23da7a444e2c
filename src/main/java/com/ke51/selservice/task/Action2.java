/*
 * Callback that takes two values, of types T and T2, and returns nothing.
 */
package com.ke51.selservice.task;

public interface Action2<T, T2> {
    void invoke(T a, T2 t2);
}
