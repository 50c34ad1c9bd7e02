/*
 * Holds a private map from a class to a linked list of objects, with no methods.
 */
package cn.edu.gartadex.cm.common.util;

import java.util.HashMap;
import java.util.LinkedList;

public class ObjectPool {
	private final HashMap<Class<?>, LinkedList<Object>> pools = new HashMap<Class<?>, LinkedList<Object>>();
}
