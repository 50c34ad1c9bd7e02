/*
 * Declares an interface whose single method answers a yes-or-no stop query.
 */
package com.bramero.vwechat.mail.utils;

public interface IThreadListener {
	
	/**
	 * The meaning of true is left to whoever calls it.
	 */
	public boolean shouldStop();
}
