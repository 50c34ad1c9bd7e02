/*
 * Declares an abstract class that has no fields or methods.
 */
package cn.edu.gartadex.cm.common.app;

public abstract class AppContext {}
