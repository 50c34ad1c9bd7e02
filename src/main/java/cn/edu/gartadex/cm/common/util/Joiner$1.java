package cn.edu.gartadex.cm.common.util;

import java.util.AbstractList;

final class Joiner$1 extends AbstractList<Object> {
	Object first;
	Object second;
	Object[] rest;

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
}
