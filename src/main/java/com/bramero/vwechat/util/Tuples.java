/*
 * Static factories that pick a Tuple1 to Tuple5 class by the number of arguments given. Only the
 * one-element form passes its argument through Nulls.requireNonNull. The wider forms hand their
 * arguments straight to the tuple constructors, and @NonNull marks them without checking them.
 */
package com.bramero.vwechat.util;

import androidx.annotation.NonNull;

import com.bramero.vwechat.NotProguard;
import com.rennodor.utils.Tuple1;
import com.rennodor.utils.Tuple2;
import com.rennodor.utils.Tuple3;
import com.rennodor.utils.Tuple4;
import com.rennodor.utils.Tuple5;

@NotProguard
public class Tuples {

    @NonNull
    public static <T> Tuple1<T> of(@NonNull T a) {
        // The single value is checked by Nulls.requireNonNull before it is wrapped.
        return new Tuple1<T>(Nulls.requireNonNull(a));
    }

    @NonNull
    public static <T1, T2> Tuple2<T1, T2> of(@NonNull T1 a, @NonNull T2 b) {
        return new Tuple2<T1, T2>(a, b);
    }

    @NonNull
    public static <T1, T2, T3> Tuple3<T1, T2, T3> of(@NonNull T1 a, @NonNull T2 b, @NonNull T3 c) {
        return new Tuple3<T1, T2, T3>(a, b, c);
    }

    @NonNull
    public static <T1, T2, T3, T4> Tuple4<T1, T2, T3, T4> of(@NonNull T1 a, @NonNull T2 b, @NonNull T3 c,
                                                             @NonNull T4 d) {
        return new Tuple4<T1, T2, T3, T4>(a, b, c, d);
    }

    @NonNull
    public static <T1, T2, T3, T4, T5> Tuple5<T1, T2, T3, T4, T5> of(@NonNull T1 a, @NonNull T2 b, @NonNull T3 c,
                                                                     @NonNull T4 d, @NonNull T5 e) {
        return new Tuple5<T1, T2, T3, T4, T5>(a, b, c, d, e);
    }

}
