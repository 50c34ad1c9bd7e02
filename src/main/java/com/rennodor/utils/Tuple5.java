/*
 * Holds five values of independent types in public final fields, each assigned once by the
 * constructor in argument order, with no null checks.
 */
package com.rennodor.utils;

public class Tuple5<T1, T2, T3, T4, T5> {

    public final T1 data1;

    public final T2 data2;

    public final T3 data3;

    public final T4 data4;

    public final T5 data5;

    public Tuple5(T1 data1, T2 data2, T3 data3, T4 data4, T5 data5) {
        this.data1 = data1;
        this.data2 = data2;
        this.data3 = data3;
        this.data4 = data4;
        this.data5 = data5;
    }
}
