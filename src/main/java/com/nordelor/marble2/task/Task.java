/*
 * Base type for runnable work carrying an integer priority.
 */
package com.nordelor.marble2.task;

public abstract class Task {
	public int priority;

	public abstract void run();
}
