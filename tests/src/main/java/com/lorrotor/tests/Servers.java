package com.lorrotor.tests;

import java.net.URI;

import com.lorrotor.model.persistence.Monsoon;

/**
 * The Monsoon stand-in that tests/run starts for the tests (-DLORROTOR_MONSOON_SERVER).
 */
public class Servers {

	public static URI monsoon() {
		URI result = Monsoon.getMonsoonURIFromSystemProperty();
		if (result == null) throw new IllegalStateException("No Monsoon stand-in: start the tests with tests/run");
		return result;
	}

	/**
	 * @return a client of the stand-in, logged out
	 */
	public static Monsoon newMonsoon() {
		return new Monsoon(monsoon(), null, "tests");
	}
}
