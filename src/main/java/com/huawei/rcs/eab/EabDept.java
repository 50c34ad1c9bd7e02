package com.huawei.rcs.eab;

import android.content.ContentValues;

import com.huawei.rcs.log.LogApi;

import java.io.Serializable;

public class EabDept implements Serializable {
    /**
     * The value of a department's name.<br>
     */
    private String deptName;
    /**
     * The value of a department's code.<br>
     */
    private String deptCode;

    /**
     * Returns null for a null department. Unlike EabContact, null names and codes are put as
     * explicit nulls, so an update with these values clears those columns.
     */
    protected static ContentValues getContentValues(EabDept dept) {
        if (dept == null) {
            LogApi.d("EAB_ EabDept", "getContentValues department is null.");
            return null;
        }
        ContentValues values = new ContentValues();
        values.put("DeptName", dept.getDeptName());
        values.put("DeptCode", dept.getDeptCode());
        return values;
    }

    /**
     * Sets the deptName of the department.<br>
     * 
     * @param deptName
     *            The deptName of the department which to set.
     */
    protected void setDeptName(String deptName) {
        this.deptName = deptName;
    }

    /**
     * Gets the deptName of the department.<br>
     * 
     * @return The deptName of the department.
     */
    public String getDeptName() {
        return this.deptName;
    }

    /**
     * Sets the deptCode of the department.<br>
     * 
     * @param deptCode
     *            The deptCode of the department which to set.
     */
    protected void setDeptCode(String deptCode) {
        this.deptCode = deptCode;
    }

    /**
     * Gets the deptCode of the department.<br>
     * 
     * @return The deptCode of the department.
     */
    public String getDeptCode() {
        return this.deptCode;
    }
}
