/*
 * Declares an empty abstract base type that has no members.
 */
package com.bramero.vwechat.util.newVersion.upnewversion;

public abstract class UpdateBase {

}
