/*
 * A first-in first-out linked list built on a sentinel head node that carries no data. rear points
 * to the last node, or back to head when the list is empty, which is what isEmpty tests. offer
 * appends after rear and poll unlinks the node after head. peek, delete and size walk the chain
 * from head, and each removal resets rear when it takes off the last node.
 */
package com.jaltazo.yofotovr.download;

import java.util.Iterator;

public class DynamicQueue<E> implements Iterable<E> {
	private DQ_Node<E> head;
	private DQ_Node<E> rear;

	public DQ_Node<E> getHead() {
		return head;
	}

	public DynamicQueue() {
		super();
		this.head = new DQ_Node<E>();
		this.head.setNext(null);
		this.rear = this.head;
	}

	public boolean isEmpty() {
		return this.head == this.rear;
	}// isEmpty

	public void offer(E data) {
		// Null is never stored, so a null from poll or peek always means no element.
		if (data != null) {
			DQ_Node<E> temp = new DQ_Node<E>();
			temp.setData(data);
			temp.setNext(null);
			this.rear.setNext(temp);
			this.rear = temp;
		}
	}// offer

	/**
	 * Zero-based: for [a,b,c], peek(1) moves one node to a and returns the next, b; a position
	 * past the end or below zero gives null.
	 */
	public E peek(int position) {
		DQ_Node<E> temp = this.head;
		int count = 0;
		while ((temp.getNext() != null) && (count < position)) {
			temp = temp.getNext();
			count++;
		} // while

		// 查找到超出最后一个元素了，此时temp指向就最后一个元素rear
		if ((temp.getNext() == null) || (count > position))
			return null;

		E data = temp.getNext().getData();
		return data;
	}// peek

	public E poll() {
		E result = null;
		DQ_Node<E> node = this.head.getNext();
		if (node != null) {
			this.head.setNext(node.getNext());
			node.setNext(null);
			if (this.head.getNext() == null) {
				// Resetting rear keeps isEmpty and offer correct once the last node is gone.
				this.rear = this.head;
			}
			result = node.getData();
		}
		return result;
	}// poll

	public int size() {
		DQ_Node<E> temp = this.head;
		int size = 0;
		while (temp.getNext() != null) {
			size++;
			temp = temp.getNext();
		}
		return size;
	}// size

	/**
	 * Uses the same walk as peek, then unlinks the node after temp, moving rear back to temp if
	 * that node was last.
	 */
	public boolean delete(int position) {
		boolean result = false;
		DQ_Node<E> temp = this.head;
		int count = 0;
		while ((temp.getNext() != null) && (count < position)) {
			temp = temp.getNext();
			count++;
		} // while

		// 查找到超出最后一个元素了，此时temp指向就最后一个元素rear
		if ((temp.getNext() == null) || (count > position))
			result = false;
		else {
			result = true;
			DQ_Node<E> node = temp.getNext().getNext();

			if (node == null) {
				this.rear = temp;
			}

			temp.setNext(node);

		}
		return result;
	}// delete

	public boolean delete(E data) {
		DQ_Node<E> temp = this.head;

		while ((temp.getNext() != null)) {
			E tempData = temp.getNext().getData();
			// equals is called on the stored element, which is never null, so a null argument just
			// finds nothing.
			if (!tempData.equals(data)) {
				temp = temp.getNext();
			} else {
				DQ_Node<E> node = temp.getNext().getNext();

				if (node == null) {
					this.rear = temp;
				}
				temp.setNext(node);
				return true;
			}// else
		}// while
		return false;
	}

	public void clear() {
		this.head.setNext(null);
		this.rear = this.head;

	}// clear

	public Iterator<E> iterator() {
		// Handed the sentinel, not the first element.
		return new DQ_Iterator<E>(this.head);
	}// iterator
}// DynamicQueue
