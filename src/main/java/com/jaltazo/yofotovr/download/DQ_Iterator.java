package com.jaltazo.yofotovr.download;

import java.util.Iterator;

/**
 * Walks a DynamicQueue from the node after its dummy head. The element last returned may be
 * deleted from the queue while iterating, since a deleted node keeps its link to the next one.
 */
public class DQ_Iterator<E> implements Iterator<E> {
	private DQ_Node<E> current;

	public DQ_Iterator(DQ_Node<E> head) {
		this.current = head;
	}

	public boolean hasNext() {
		// The walk starts at the dummy head, so an empty queue has no next from the start.
		return current.getNext() != null;
	}

	/**
	 * There is no check here. Calling next when hasNext is false throws NullPointerException on
	 * the null link.
	 */
	public E next() {
		current = current.getNext();
		return current.getData();
	}
}// DQ_Iterator
