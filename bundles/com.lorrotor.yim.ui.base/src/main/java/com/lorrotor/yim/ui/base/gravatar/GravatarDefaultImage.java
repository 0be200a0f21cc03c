package com.lorrotor.yim.ui.base.gravatar;

/**
 * What Gravatar shows for an address without a picture.
 */
public enum GravatarDefaultImage {
	IDENTICON("identicon"), MONSTERID("monsterid"), WAVATAR("wavatar"), HTTP_404("404"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

	private final String code;

	GravatarDefaultImage(String code) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}
}
