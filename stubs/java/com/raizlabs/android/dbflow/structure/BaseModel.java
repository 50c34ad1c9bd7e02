// Stand-in for DBFlow (com.raizlabs.android.dbflow 4.x, not served): the base class of the models (no members are called on it here).
package com.raizlabs.android.dbflow.structure;

public class BaseModel {
}
