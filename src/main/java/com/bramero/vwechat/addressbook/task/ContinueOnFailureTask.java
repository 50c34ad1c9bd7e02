/*
 * Empty abstract class; it has no members and no behaviour.
 */
package com.bramero.vwechat.addressbook.task;

public abstract class ContinueOnFailureTask {

}
