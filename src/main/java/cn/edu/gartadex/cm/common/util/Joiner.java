package cn.edu.gartadex.cm.common.util;

import java.util.AbstractList;
import java.util.List;

/**
 * Holds no state; iterable lists two values and an array as one list.
 */
public class Joiner {

	static List<Object> iterable(final Object first, final Object second, final Object[] rest) {
		return new AbstractList<Object>() {
			@Override
			public Object get(int index) {
				switch (index) {
				case 0:
					return first;
				case 1:
					return second;
				default:
					return rest[index - 2];
				}
			}

			@Override
			public int size() {
				// Throws NullPointerException if rest is null; three rest items give size 5.
				return rest.length + 2;
			}
		};
	}
}
