package com.huawei.rcs.stg;

/**
 * Stand-in for the Huawei RCS SDK's NAT traversal (STG) helper; the tunnel itself is part of the
 * SDK's native core, which can't be had here.
 */
public class NatStgHelper {
}
