/*
 * A checked exception meaning no usable slice could be determined; it carries only a message.
 */
package com.lorrotor.yim.core.model;

public class UnresolvableSliceException extends Exception {

	private static final long serialVersionUID = 1653210806979157119L;

	public UnresolvableSliceException(String msg) {
		super(msg);
	}

}
