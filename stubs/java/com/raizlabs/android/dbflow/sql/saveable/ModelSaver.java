// Stand-in for DBFlow (com.raizlabs.android.dbflow 4.x, not served): the saver a ModelAdapter names (models are written through SQL here).
package com.raizlabs.android.dbflow.sql.saveable;

public class ModelSaver<TModel> {
}
