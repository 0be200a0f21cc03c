package com.lorrotor.client.common.util;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;

/**
 * A persistent id of this machine.
 */
public class UniqueIdUtil {

	/**
	 * @return the id stored in the file; a new one is generated and stored if there is none
	 */
	public static String getExistingOrGenerateId(File file) throws IOException {
		if (file.isFile()) {
			String id = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim();
			if (id.length() > 0) return id;
		}
		String id = UUID.randomUUID().toString();
		Files.write(file.toPath(), id.getBytes(StandardCharsets.UTF_8));
		return id;
	}
}
