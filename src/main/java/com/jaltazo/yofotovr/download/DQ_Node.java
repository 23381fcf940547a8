package com.jaltazo.yofotovr.download;

/**
 * A node of DynamicQueue: the stored element and the link to the next node.
 */
public class DQ_Node<E> {
	private E data;
	/**
	 * null on the last node, which is where DQ_Iterator stops.
	 */
	private DQ_Node<E> next;

	public E getData() {
		return data;
	}

	public void setData(E data) {
		this.data = data;
	}

	public DQ_Node<E> getNext() {
		return next;
	}

	public void setNext(DQ_Node<E> next) {
		this.next = next;
	}
}// DQ_Node
