package com.lorrotor.model.persistence;

/**
 * A database of the Monsoon server.
 */
public class MonsoonDatabase {

	private final String name;

	public MonsoonDatabase(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return name;
	}
}
