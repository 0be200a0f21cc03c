package com.lorrotor.client.common.singlesignon;

import java.net.URI;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.lorrotor.model.User;
import com.lorrotor.model.persistence.IMonsoon;

/**
 * Signs the logged in user on to the server's web pages: a token document in the server's
 * <code>sso</code> database, handed to the browser as a cookie.
 */
public class SingleSignOnProducer {

	private static final Pattern REVISION = Pattern.compile("\"rev\"\\s*:\\s*\"([^\"]+)\""); //$NON-NLS-1$

	private final IMonsoon monsoon;
	private String token;
	private String revision;

	public SingleSignOnProducer(IMonsoon monsoon) {
		this.monsoon = monsoon;
	}

	private URI database() {
		return monsoon.getMonsoonURI().resolve("/sso/"); //$NON-NLS-1$
	}

	public void writeTokenToDatabase() {
		removeTokenFromDatabase();
		User current = monsoon.getUser();
		String user = current == null ? "" : current.getUserId(); //$NON-NLS-1$
		token = UUID.randomUUID().toString();
		String answer = monsoon.doPost(database(), "{\"_id\":\"" + token + "\",\"user\":\"" + user + "\"}"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		Matcher matcher = REVISION.matcher(answer);
		revision = matcher.find() ? matcher.group(1) : null;
	}

	public String getCookieContent() {
		return CookieData.buildCookieData(token == null ? "" : token); //$NON-NLS-1$
	}

	public void removeTokenFromDatabase() {
		if (token != null && revision != null) {
			monsoon.doPost(database().resolve("_bulk_docs"), "{\"docs\":[{\"_id\":\"" + token + "\",\"_rev\":\"" + revision + "\",\"_deleted\":true}]}"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		}
		token = null;
		revision = null;
	}
}
