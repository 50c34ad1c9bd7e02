/*
 * Describes one JavaBean property backed by a getter, a setter or a field. It resolves the
 * property's class and generic type against the concrete bean class, so users see actual type
 * arguments instead of type variables. The main constructor takes the parameter type of a
 * one-argument method, or else the return type. It resolves a bare type variable through the
 * superclass chain with a(Class, TypeVariable) and any other generic type with a(Class, Type,
 * Type). The quoted name o and the accessor pair a(Object) / a(Object, Object) work through
 * whichever member is present, preferring the method, and compareTo orders instances by ordinal,
 * name and then several tie-breakers.
 */
package com.alibaba.mfastjson.util;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.util.ParameterizedTypeImpl;
import com.alibaba.fastjson.util.TypeUtils;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.GenericDeclaration;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;

/**
 * JavaBean 字段信息，实现了 Comparable，提供了基于ordinal和name的排序。
 */
public class FieldInfo implements Comparable<FieldInfo> {

    // sort order
    private int                   d             = 0;
    // field name
    public final String           a;
    // class that declares the method or field
    public final Class<?>         g;
    // resolved field class
    public final Class<?>         e;
    // resolved field type
    public final Type             f;

    // method/field
    public final Method           b;
    public final Field            c;
    // serialize features
    public final int              i;
    // whether the field class is an enum
    public final boolean          p;
    // public field, or no method present
    public final boolean          m;
    // transient field
    public final boolean          n;
    // quoted name followed by a colon
    public final char[]           o;

    // format from the annotation, or empty
    public final String           j;
    // method annotation
    private final JSONField       k;
    // field annotation
    private final JSONField       l;

    // true when the method is a getter
    public final boolean          h;

    /**
     * Field-only constructor: no method and no annotations are stored, so h is false and j is
     * empty. The given class and type are kept as passed, with no generic resolution.
     */
    public FieldInfo(String name, Class<?> declaringClass, Class<?> fieldClass, Type fieldType, Field field, int ordinal, int serialzeFeatures){
        this.a = name;
        this.g = declaringClass;
        this.e = fieldClass;
        this.f = fieldType;
        this.b = null;
        this.c = field;
        this.d = ordinal;
        this.i = serialzeFeatures;
        this.k = null;
        this.l = null;
        this.h = false;

        // fieldClass must be non-null here, or isEnum throws NullPointerException.
        this.p = fieldClass.isEnum();
        this.j = "";

        if (field != null) {
            int modifiers = field.getModifiers();

            // b was set to null just above, so m is true for any non-null field whatever its
            // modifiers.
            this.m = (modifiers & Modifier.PUBLIC) != 0 || b == null;
            this.n = Modifier.isTransient(modifiers);
        } else {
            this.m = false;
            this.n = false;
        }

        // Must run after a is assigned, because a() reads the name.
        this.o = a();

        if (field != null) {
            // Lets c.get and c.set in the accessors reach non-public fields.
            field.setAccessible(true);
        }
    }

    // builds the name wrapped in quotes and followed by a colon
    protected char[] a() {

        int nameLen = this.a.length();
        // Two extra slots for the quotes and one for the colon, so the name "id" of length 2 gives
        // the 5 characters "id" in quotes followed by ':'.
        char[] result = new char[nameLen + 3];
        this.a.getChars(0, this.a.length(), result, 1);
        result[0] = '\"';
        result[nameLen + 1] = '\"';
        result[nameLen + 2] = ':';

        return result;
    }

    /**
     * The method annotation wins over the field annotation; the result is null when neither was
     * given.
     */
    public JSONField b() {
        if (k != null) {
            return k;
        }
        return l;
    }

    /**
     * compareTo uses this to break ties between same-named members declared at different levels of
     * a class hierarchy.
     */
    protected Class<?> c() {
        if (b != null) {
            return b.getDeclaringClass();
        }

        if (c != null) {
            return c.getDeclaringClass();
        }

        return null;
    }

    /**
     * Reads the annotation directly, unlike j, which holds the format passed to the constructor. A
     * blank or whitespace-only format becomes null rather than empty.
     */
    public String d() {
        JSONField annotation = b();
        String format = null;
        if (annotation != null) {
            format = annotation.format();
            if (format.trim().length() == 0) {
                format = null;
            }
        }
        return format;
    }

    /**
     * The method is preferred, and the field is returned only when no method exists.
     */
    public Member e() {
        if (b != null) {
            return b;
        }

        return c;
    }

    /**
     * Only the method is made accessible when both exist. With neither, c is null.
     */
    public void f() {

        if (b != null) {
            b.setAccessible(true);
            return;
        }

        c.setAccessible(true);
    }

    @Override
    public String toString() {
        return this.a;
    }

    /**
     * Substitutes type variables in fieldType using the type arguments carried by clazzType. It
     * returns the same fieldType object when nothing changes, so callers detect a resolution by
     * reference inequality.
     */
    public static Type a(Class<?> clazz, Type clazzType, Type fieldType) {
        if (clazz == null || clazzType == null) {
            return fieldType;
        }

        // For a generic array the component is resolved first, then a raw array class is made from
        // a zero-length array. For example, T[] with T bound to String becomes String[].class,
        // dropping any generic form of the component.
        if (fieldType instanceof GenericArrayType) {
            GenericArrayType genericArrayType = (GenericArrayType) fieldType;
            Type itemType = genericArrayType.getGenericComponentType();

            Type newItemType = a(clazz, clazzType, itemType);
            if (itemType != newItemType) {
                Type newFieldType = Array.newInstance(TypeUtils.getClass(newItemType), 0).getClass();
                return newFieldType;
            }

            return fieldType;
        }

        // Stops here unless TypeUtils reports clazzType as carrying generic parameters.
        if (!TypeUtils.isGenericParamType(clazzType)) {
            return fieldType;
        }

        // A bare variable is matched by name against the type parameters of the parameterized
        // form's raw class, and that index picks the actual argument. For example, Box<T> seen as
        // Box<Integer> maps T to Integer; with no match, control falls through.
        if (fieldType instanceof TypeVariable) {
            ParameterizedType clazzParamType = (ParameterizedType) TypeUtils.getGenericParamType(clazzType);

            Class<?> clazzTypeClass= TypeUtils.getClass(clazzParamType);
            TypeVariable<?> typeVariable = (TypeVariable<?>) fieldType;

            TypeVariable<?>[] typeVariables = clazzTypeClass.getTypeParameters();
            for (int i = 0; i < typeVariables.length; ++i) {
                if (typeVariables[i].getName().equals(typeVariable.getName())) {
                    Type actualType = clazzParamType.getActualTypeArguments()[i];
                    return actualType;
                }
            }
        }

        // Only direct type arguments that are variables are replaced. A nested one such as the K
        // inside List<Map<K,V>> is left as it is.
        if (fieldType instanceof ParameterizedType) {
            ParameterizedType paramType = (ParameterizedType) fieldType;

            Type[] types = paramType.getActualTypeArguments();

            boolean changed = false;
            TypeVariable<?>[] typeVariables = null;
            Type[] actualTypes = null;
            for (int i = 0; i < types.length; ++i) {
                Type argType = types[i];
                if (argType instanceof TypeVariable) {
                    TypeVariable<?> typeVariable = (TypeVariable<?>) argType;

                    // Substitution happens only when clazzType itself is a ParameterizedType.
                    // Otherwise the arguments stay unchanged and fieldType is returned.
                    if (clazzType instanceof ParameterizedType) {
                        if (typeVariables == null) {
                            typeVariables = clazz.getTypeParameters();
                        }
                        for (int j = 0; j < typeVariables.length; ++j) {
                            if (typeVariables[j].getName().equals(typeVariable.getName())) {
                                if (actualTypes == null) {
                                    actualTypes = ((ParameterizedType) clazzType).getActualTypeArguments();
                                }
                                types[i] = actualTypes[j];
                                changed = true;
                            }
                        }
                    }
                }
            }

            if (changed) {
                // Builds a new type with the same owner and raw type but substituted arguments,
                // for example List<T> in Box<String> becomes List<String>.
                Type newFieldType = new ParameterizedTypeImpl(types, paramType.getOwnerType(), paramType.getRawType());
                return newFieldType;
            }
        }

        return fieldType;
    }

    public FieldInfo(String name,
                     Method method,
                     Field field,
                     Class<?> clazz,
                     Type type,
                     int ordinal,
                     int serialzeFeatures,
                     JSONField methodAnnotation,
                     JSONField fieldAnnotation,
                     String format){
        if (field != null) {
            String fieldName = field.getName();
            if (fieldName.equals(name)) {
                name = fieldName;
            }
        }

        this.a = name;
        this.b = method;
        this.c = field;
        this.d = ordinal;
        this.i = serialzeFeatures;
        this.k = methodAnnotation;
        this.l = fieldAnnotation;

        // m is true for a public field or when no method is given.
        if (field != null) {
            int modifiers = field.getModifiers();

            this.m = (modifiers & Modifier.PUBLIC) != 0 || method == null;
            this.n = Modifier.isTransient(modifiers);
        } else {
            this.m = false;
            this.n = false;
        }

        // A null or empty format is normalised to "", so j is never null.
        if (format != null && format.length() > 0) {
            this.j = format;
        } else {
            this.j = "";
        }

        this.o = a();

        // Both members are made accessible, so invoke, get and set work on non-public members.
        if (method != null) {
            method.setAccessible(true);
        }

        if (field != null) {
            field.setAccessible(true);
        }

        Class<?> fieldClass = null;
        Type fieldType = null;
        Class<?> declaringClass = null;
        boolean isGetter = false;

        if (method != null) {
            Class<?>[] types = method.getParameterTypes();

            // One parameter marks a setter, and its parameter type is used. Any other count is
            // treated as a getter, using the return type and setting h.
            if (types.length == 1) {
                fieldClass = types[0];
                fieldType = method.getGenericParameterTypes()[0];
            } else {
                fieldClass = method.getReturnType();
                fieldType = method.getGenericReturnType();
                isGetter = true;
            }

            declaringClass = method.getDeclaringClass();

        } else {
            // With no method, field must be non-null here, or this throws NullPointerException.
            fieldClass = field.getType();
            fieldType = field.getGenericType();
            declaringClass = field.getDeclaringClass();
        }

        this.h = isGetter;

        // A bare type variable erased to Object is looked up through clazz's superclass chain. For
        // example, class Base<T> { T value; } seen from class Sub extends Base<String> gives e =
        // String.class.
        if (clazz != null && fieldClass == Object.class && fieldType instanceof TypeVariable) {
            TypeVariable<?> tv = (TypeVariable<?>) fieldType;

            Type genericFieldType = FieldInfo.a(clazz, tv);

            if (genericFieldType != null) {
                this.e = TypeUtils.getClass(genericFieldType);
                this.f = genericFieldType;
                this.g = declaringClass;
                // p is taken from the unresolved fieldClass, which is Object on this path, so p is
                // false here.
                this.p = fieldClass.isEnum();
                return;
            }
        }

        // Any other non-Class type is resolved against type. fieldClass changes only when the
        // result is a ParameterizedType or a Class; a resolved type variable keeps the old class.
        if (!(fieldType instanceof Class)) {
            Type resolvedFieldType = FieldInfo.a(clazz, type, fieldType);
            if (resolvedFieldType != fieldType) {
                if (resolvedFieldType instanceof ParameterizedType) {
                    fieldClass = TypeUtils.getClass(resolvedFieldType);
                } else if (resolvedFieldType instanceof Class) {
                    fieldClass = TypeUtils.getClass(resolvedFieldType);
                }

                fieldType = resolvedFieldType;
            }
        }

        this.f = fieldType;
        this.e = fieldClass;
        this.g = declaringClass;
        this.p = fieldClass.isEnum();
    }

    /**
     * Walks up from clazz through generic superclasses until one's raw type is the class that
     * declares tv, then returns the actual argument at tv's position. It returns null when the
     * chain runs out or no parameter matches.
     */
    public static Type a(Class<?> clazz, TypeVariable<?> tv) {
        GenericDeclaration gd = tv.getGenericDeclaration();
        Type type;
        for (;;) {
            type = clazz.getGenericSuperclass();

            if (type == null) {
                return null;
            }

            if (type instanceof ParameterizedType) {
                ParameterizedType ptype = (ParameterizedType) type;
                // Compares the raw type to the generic declaration by identity, so a variable
                // declared by a method never matches, and the walk ends at a null superclass.
                if (ptype.getRawType() == gd) {
                    break;
                }
            }

            clazz = TypeUtils.getClass(type);
            if (type == null) {
                return null;
            }
        }

        ParameterizedType pType = (ParameterizedType) type;
        TypeVariable<?>[] typeValiables = gd.getTypeParameters();
        Type[] actualTypes = pType.getActualTypeArguments();
        for (int i = 0; i < typeValiables.length; ++i) {
            // Matches the type variable by identity, unlike the name match used in a(Class, Type,
            // Type).
            if (typeValiables[i] == tv) {
                return actualTypes[i];
            }
        }
        return null;
    }

    @Override
    public int compareTo(FieldInfo o) {
        // Lower ordinal first; with equal ordinals the names decide, so "age" sorts before "name".
        if (d < o.d) {
            return -1;
        }

        if (d > o.d) {
            return 1;
        }

        int result = this.a.compareTo(o.a);

        if (result != 0) {
            return result;
        }

        // Same name: the member declared in a superclass sorts before one from a subclass.
        Class<?> left = this.c();
        Class<?> right = o.c();
        if (left != null && right != null && left != right) {
            if (left.isAssignableFrom(right)) {
                return -1;
            }

            if (right.isAssignableFrom(left)) {
                return 1;
            }
        }

        // A property whose field type equals its resolved class sorts after one where they differ
        // or no field exists.
        boolean leftGetSet = c != null && c.getType() == e;
        boolean rightGetSet = o.c != null && o.c.getType() == o.e;
        if (leftGetSet && !rightGetSet) {
            return 1;
        }

        if (rightGetSet && !leftGetSet) {
            return -1;
        }

        // Then primitive classes come before non-primitive ones, and java.* classes before others.
        if (o.e.isPrimitive() && !e.isPrimitive()) {
            return 1;
        }

        if (e.isPrimitive() && !o.e.isPrimitive()) {
            return -1;
        }

        if (o.e.getName().startsWith("java.") && !e.getName().startsWith("java.")) {
            return 1;
        }

        if (e.getName().startsWith("java.") && !o.e.getName().startsWith("java.")) {
            return -1;
        }

        // The final fallback is the class name, so 0 results only when all the earlier checks tie.
        return e.getName().compareTo(o.e.getName());
    }

    /**
     * b must be a no-argument method here, because invoke passes no arguments. Without a method
     * the field is read directly.
     */
    public Object a(Object javaObject) throws IllegalAccessException, InvocationTargetException {
        if (b != null) {
            return b.invoke(javaObject);
        } else {
            return c.get(javaObject);
        }
    }

    /**
     * b must take exactly one argument that accepts value. Without a method the field is assigned
     * directly.
     */
    public void a(Object javaObject, Object value) throws IllegalAccessException, InvocationTargetException {
        if (b != null) {
            b.invoke(javaObject, value);
        } else {
            c.set(javaObject, value);
        }
    }

}
