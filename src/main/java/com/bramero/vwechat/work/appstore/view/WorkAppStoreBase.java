/*
 * Declares an empty abstract class with no fields or methods.
 */
package com.bramero.vwechat.work.appstore.view;

public abstract class WorkAppStoreBase {
}
