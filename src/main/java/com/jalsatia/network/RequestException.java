/*
 * Checked exception whose message BaseErrorListener always shows as a toast.
 */
package com.jalsatia.network;

public class RequestException extends Exception {
    public RequestException() {
        super();
    }

    public RequestException(String mes) {
        super(mes);
    }
}
