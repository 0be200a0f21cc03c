package com.lorrotor.model.persistence;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import com.lorrotor.lib.Crypt;

/**
 * The login stored for the next start, encrypted, in the user's home: it is shared by the
 * launcher and the installations it starts.
 */
public class LorrotorCredentialsPersistence {

	private final File file = new File(System.getProperty("user.home"), ".lorrotor/credentials"); //$NON-NLS-1$ //$NON-NLS-2$

	public boolean exists() {
		return file.isFile();
	}

	/**
	 * @return the stored login, or null if there is none or it can not be read
	 */
	public LorrotorCredentials getCredentials() {
		try {
			String[] values = Crypt.decrypt(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim());
			return values.length == 2 ? new LorrotorCredentials(values[0], values[1]) : null;
		} catch (IOException e) {
			return null;
		}
	}

	public void save(LorrotorCredentials credentials) throws IOException {
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), Crypt.encrypt(new String[] { credentials.getUserId(), credentials.getPassword() }).getBytes(StandardCharsets.UTF_8));
	}

	public void delete() {
		file.delete();
	}
}
