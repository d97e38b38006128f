/*
 * Gson holder for the message field of an error response.
 */
package com.jalsatia.network;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class HttpErrorBean {

    @SerializedName("message")
    @Expose
    public String message;
}
