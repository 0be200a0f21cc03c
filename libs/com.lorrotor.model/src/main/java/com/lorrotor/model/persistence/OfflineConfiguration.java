package com.lorrotor.model.persistence;

import java.util.Collections;

/**
 * The configuration used while the server can not be reached: every switch off, no URIs.
 */
public class OfflineConfiguration extends MonsoonConfiguration {

	public OfflineConfiguration() {
		super(Collections.emptyMap(), null);
	}
}
