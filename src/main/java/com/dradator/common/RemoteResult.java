/*
 * Mutable holder filled by the remote layer. hasError is true only once an error was set, and the
 * result stays null until it is set.
 */
package com.dradator.common;

/**
 * The outcome of a remote call: a result, or the error that stopped it.
 */
public class RemoteResult<T> {
	private T result;
	private Exception error;

	public T getResult() {
		return result;
	}

	public void setResult(T result) {
		this.result = result;
	}

	public Exception getError() {
		return error;
	}

	public void setError(Exception error) {
		this.error = error;
	}

	public boolean hasError() {
		return error != null;
	}
}
