/*
 * Mutable int holder, so one object can carry a status code from the code that sets it to the code
 * that reads it.
 */
package com.pelmevo.yiqidu.FrameGroup;

/**
 * Result flag of a background load as the screens set it: -1 no network, -2 no answer from the
 * server; 0 until set.
 */
public class Datanet {
	private int data;
	public int getData() {
		return data;
	}
	public void setData(int data) {
		this.data = data;
	}
}
