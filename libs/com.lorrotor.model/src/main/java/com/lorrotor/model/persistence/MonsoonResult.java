package com.lorrotor.model.persistence;

/**
 * The answer to a document request: the document, if the database holds it.
 */
public class MonsoonResult<T> {

	private final T result;

	public MonsoonResult(T result) {
		this.result = result;
	}

	public boolean found() {
		return result != null;
	}

	public T getResult() {
		return result;
	}
}
