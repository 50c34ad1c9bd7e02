/*
 * Holds a name and a mobile number as a serializable pair. Both values come from the constructor
 * and can be replaced through the setters.
 */
package com.huawei.rcs.nab;

import java.io.Serializable;

public class Nabinfo implements Serializable {

    private String name;
    private String mobile;
    
    public Nabinfo(String name,String mobile) {
        this.name = name;
        this.mobile = mobile;
    }
    
    public String  getName() {
        return name;
    }
    
    public void setName(String name) {
        this.name  = name;
    }
    
    public String getMobile() {
        return mobile;
    }
    
    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
}
