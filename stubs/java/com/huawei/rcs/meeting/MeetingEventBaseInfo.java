package com.huawei.rcs.meeting;

import java.io.Serializable;

/**
 * Stand-in for the result part of a Huawei RCS SDK data-conference event.
 */
public class MeetingEventBaseInfo implements Serializable {
    private final int cmdResult;
    private final int cmdRstCode;

    public MeetingEventBaseInfo(int cmdResult, int cmdRstCode) {
        this.cmdResult = cmdResult;
        this.cmdRstCode = cmdRstCode;
    }

    public int getCmdResult() {
        return cmdResult;
    }

    public int getCmdRstCode() {
        return cmdRstCode;
    }
}
