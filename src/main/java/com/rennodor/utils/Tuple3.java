/*
 * Holds three values of independent types in public final fields, each set once by the
 * constructor.
 */
package com.rennodor.utils;

public class Tuple3<T1, T2, T3> {

    public final T1 data1;

    public final T2 data2;

    public final T3 data3;

    public Tuple3(T1 data1, T2 data2, T3 data3) {
        this.data1 = data1;
        this.data2 = data2;
        this.data3 = data3;
    }
}
