package com.lorrotor.yim.ui.base.gravatar;

import java.security.NoSuchAlgorithmException;

import com.lorrotor.lib.Crypt;

/**
 * Builds the URL of a user's Gravatar picture: the MD5 hash of the e-mail address, with size,
 * rating and default image.
 */
public class Gravatar {

	private static final String URL = "https://www.gravatar.com/avatar/"; //$NON-NLS-1$

	private int size = 80;
	private GravatarRating rating = GravatarRating.GENERAL_AUDIENCES;
	private GravatarDefaultImage defaultImage = GravatarDefaultImage.IDENTICON;

	public void setSize(int size) {
		this.size = size;
	}

	public void setRating(GravatarRating rating) {
		this.rating = rating;
	}

	public void setDefaultImage(GravatarDefaultImage defaultImage) {
		this.defaultImage = defaultImage;
	}

	public String getUrl(String email) {
		try {
			return URL + Crypt.md5encrypt(email.trim().toLowerCase()) + "?s=" + size + "&r=" + rating.getCode() + "&d=" + defaultImage.getCode(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
