// Stand-in for DBFlow (com.raizlabs.android.dbflow 4.x, not served): the saver of models with an autoincrement key (models are written through SQL here).
package com.raizlabs.android.dbflow.sql.saveable;

public class AutoIncrementModelSaver<TModel> extends ModelSaver<TModel> {
}
