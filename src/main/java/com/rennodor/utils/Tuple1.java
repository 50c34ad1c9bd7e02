package com.rennodor.utils;

/**
 * Immutable one-value holder with value equality: equal to another instance only of exactly the
 * same class whose data is equal or also null; the hash is data's, or 0 for null.
 */
public class Tuple1<T> {

    public final T data;

    public Tuple1(T data) {
        this.data = data;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        Tuple1 tuple1 = (Tuple1) obj;
        return data != null ? data.equals(tuple1.data) : tuple1.data == null;
    }

    @Override
    public int hashCode() {
        return data != null ? data.hashCode() : 0;
    }

}
