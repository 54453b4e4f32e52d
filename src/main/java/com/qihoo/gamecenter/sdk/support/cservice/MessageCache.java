package com.qihoo.gamecenter.sdk.support.cservice;

import java.util.LinkedList;
import java.util.List;

/** The posts loaded so far, in list order, at most max of them (the far end's are dropped). */
public class MessageCache {
	private final int max;
	private final LinkedList items = new LinkedList();

	public MessageCache(int max) {
		this.max = max;
	}

	/**
	 * Adds the list at the front, keeping its own order; past max, items are dropped from the
	 * back.
	 */
	public synchronized void addFirst(List list) {
		if (list != null) {
			items.addAll(0, list);
			while (items.size() > max) {
				items.removeLast();
			}
		}
	}

	/**
	 * Adds at the back and drops from the front past max. For example, max 3 holding a, b, c plus
	 * d gives b, c, d.
	 */
	public synchronized void addLast(List list) {
		if (list != null) {
			items.addAll(list);
			while (items.size() > max) {
				items.removeFirst();
			}
		}
	}

	/**
	 * Returns a new array, so readers can iterate while loads keep adding.
	 */
	public synchronized Object[] toArray() {
		return items.toArray();
	}

	public synchronized void clear() {
		items.clear();
	}

	public synchronized Object getFirst() {
		return items.isEmpty() ? null : items.getFirst();
	}

	public synchronized Object getLast() {
		return items.isEmpty() ? null : items.getLast();
	}
}
