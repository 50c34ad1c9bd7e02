package com.huawei.rcs.caasomp;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the Huawei RCS SDK's OMP module (its native core can't be had here): it records that
 * the module was started and which plugins were added.
 */
public class CaasOmp {
    private static boolean initialized;
    private static final Set<Integer> plugins = new HashSet<Integer>();

    public static void init() {
        initialized = true;
    }

    public static void addPlugin(int plugin) {
        plugins.add(plugin);
    }
}
