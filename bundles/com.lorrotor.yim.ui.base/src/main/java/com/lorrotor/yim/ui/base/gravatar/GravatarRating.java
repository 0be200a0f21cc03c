package com.lorrotor.yim.ui.base.gravatar;

/**
 * The highest rating of the pictures Gravatar may return.
 */
public enum GravatarRating {
	GENERAL_AUDIENCES("g"), PARENTAL_GUIDANCE_SUGGESTED("pg"), RESTRICTED("r"), XPLICIT("x"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

	private final String code;

	GravatarRating(String code) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}
}
