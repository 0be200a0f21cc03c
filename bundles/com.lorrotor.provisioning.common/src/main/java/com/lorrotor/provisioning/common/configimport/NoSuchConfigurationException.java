/*
 * Checked exception raised when a configuration extension cannot be found or its controls class
 * cannot be created.
 */
package com.lorrotor.provisioning.common.configimport;

public class NoSuchConfigurationException extends Exception {

    private static final long serialVersionUID = -1092907787721134016L;

    public NoSuchConfigurationException(String message) {
        super(message);
    }
    
    public NoSuchConfigurationException(Exception cause) {
        super(cause);
    }

}
