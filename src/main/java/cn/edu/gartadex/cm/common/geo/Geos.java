/*
 * Declares a public class that has no fields or methods.
 */
package cn.edu.gartadex.cm.common.geo;

public class Geos {}
