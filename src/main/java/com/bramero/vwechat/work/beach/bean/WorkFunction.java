/*
 * Empty interface with no members, so it adds no behaviour.
 */
package com.bramero.vwechat.work.beach.bean;

public interface WorkFunction {
}
