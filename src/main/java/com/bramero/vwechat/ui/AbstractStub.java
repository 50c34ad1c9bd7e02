/*
 * Empty abstract base type with no members or behavior.
 */
package com.bramero.vwechat.ui;

public abstract class AbstractStub {
}
