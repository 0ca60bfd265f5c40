package com.solvoria.android.sdk.common;

/**
 * Thrown by Solvoria.create when the solvoria settings have no CLIENT_ID or SCOPE.
 */
public class InvalidClientConfigException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    /**
     * One message covers both settings, since either one missing throws.
     */
    public InvalidClientConfigException() {
        super("CLIENT_ID and SCOPE must be set in the solvoria settings.");
    }
}
