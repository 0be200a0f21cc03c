package com.lorrotor.yim.ui.base.gravatar;

/**
 * Exception that occurs during download of a Gravatar.
 */
public class GravatarDownloadException extends RuntimeException{

    private static final long serialVersionUID = 1L;

    /**
     * Creates a new instance.
     * @param cause the root cause of this exception. Must not be <code>null</code>.
     */
    public GravatarDownloadException(final Throwable cause) {
        // The cause's message goes into the text, so a null cause throws NullPointerException
        // here.
        super("Gravatar could not be downloaded: " + cause.getMessage(), cause);
    }
}
