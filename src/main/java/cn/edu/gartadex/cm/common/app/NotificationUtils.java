/*
 * Declares a public class that has no fields or methods.
 */
package cn.edu.gartadex.cm.common.app;

public class NotificationUtils {}
