/*
 * Abstract uncaught-exception handler holding one private static instance field, initially null.
 */
package cn.edu.gartadex.cm.common.util;

public abstract class ExceptionHandler implements
		Thread.UncaughtExceptionHandler {
	private static ExceptionHandler instance = null;
}
