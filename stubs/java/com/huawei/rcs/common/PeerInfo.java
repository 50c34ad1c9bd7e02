package com.huawei.rcs.common;

import java.io.Serializable;

/**
 * Stand-in for the Huawei RCS SDK's peer description (number and display name of the other side).
 */
public class PeerInfo implements Serializable {
    private final String number;
    private final String name;

    public PeerInfo(String number, String name) {
        this.number = number;
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public String getName() {
        return name;
    }
}
