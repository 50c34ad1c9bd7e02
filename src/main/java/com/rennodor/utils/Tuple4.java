/*
 * Holds four values of independent types in public final fields, each set once by the constructor
 * with no null checks.
 */
package com.rennodor.utils;

public class Tuple4<T1, T2, T3, T4> {

    public final T1 data1;

    public final T2 data2;

    public final T3 data3;

    public final T4 data4;

    public Tuple4(T1 data1, T2 data2, T3 data3, T4 data4) {
        this.data1 = data1;
        this.data2 = data2;
        this.data3 = data3;
        this.data4 = data4;
    }
}
