package com.huawei.rcs.common;

import java.io.Serializable;

/**
 * Stand-in for the Huawei RCS SDK's peer description: the other side's number, name and display
 * name.
 */
public class PeerInfo implements Serializable {
    private final String number;
    private final String name;
    private final String displayName;

    public PeerInfo(String number, String name, String displayName) {
        this.number = number;
        this.name = name;
        this.displayName = displayName;
    }

    public String getNumber() {
        return number;
    }

    public String getName() {
        return name;
    }
}
