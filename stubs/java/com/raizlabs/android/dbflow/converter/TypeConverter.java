// Stand-in for DBFlow (com.raizlabs.android.dbflow 4.x, not served): a converter between a model field and its column value.
package com.raizlabs.android.dbflow.converter;

public abstract class TypeConverter<DataClass, ModelClass> {
    public abstract DataClass getDBValue(ModelClass model);

    public abstract ModelClass getModelValue(DataClass data);
}
