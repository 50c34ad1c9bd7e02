package cn.edu.gartadex.cm.common.util;

/**
 * Declares no members, so it holds no state and no behavior.
 */
public class Joiner {}
