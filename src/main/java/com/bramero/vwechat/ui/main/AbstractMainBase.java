/*
 * Abstract base type that declares no fields or methods.
 */
package com.bramero.vwechat.ui.main;

public abstract class AbstractMainBase {
}
