package org.mirizo.phone.exception;

/**
 * Thrown where an action needs a connected Wi-Fi network and there is none.
 */
public class NetworkException extends Exception {

    public NetworkException(String message) {
        super(message);
    }
}
