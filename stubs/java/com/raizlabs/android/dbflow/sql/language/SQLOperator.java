// Stand-in for DBFlow (com.raizlabs.android.dbflow 4.x, not served): a condition that writes itself into a WHERE clause,
// its values as bound arguments.
package com.raizlabs.android.dbflow.sql.language;

import java.util.List;

public interface SQLOperator {
    void appendConditionToQuery(StringBuilder query, List<Object> args);
}
