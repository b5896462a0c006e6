/*
 * Stores what runWithResult returns each time run is called, so getResult gives null until run has
 * finished at least once.
 */
package com.bravetor.kf.util;

/**
 * A Runnable that keeps what it computes, so code run under another context can hand a value back.
 */
public abstract class RunnableWithResult<T> implements Runnable {
	private T result;

	@Override
	public void run() {
		result = runWithResult();
	}

	protected abstract T runWithResult();

	public T getResult() {
		return result;
	}
}
