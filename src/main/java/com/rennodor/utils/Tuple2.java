package com.rennodor.utils;

/**
 * Immutable pair compared field by field, null-safe, and only against exactly the same class.
 */
public class Tuple2<T1, T2> {

    public final T1 data1;

    public final T2 data2;

    public Tuple2(T1 data1, T2 data2) {
        this.data1 = data1;
        this.data2 = data2;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        Tuple2 tuple2 = (Tuple2) obj;
        if (data1 != null ? !data1.equals(tuple2.data1) : tuple2.data1 != null) {
            return false;
        }
        return data2 != null ? data2.equals(tuple2.data2) : tuple2.data2 == null;
    }

    @Override
    public int hashCode() {
        // Combines the hashes as 31 * h1 + h2, with null counting as 0. Example: (null, "a") gives
        // 31 * 0 + 97 = 97.
        int result = data1 != null ? data1.hashCode() : 0;
        result = 31 * result + (data2 != null ? data2.hashCode() : 0);
        return result;
    }

}
