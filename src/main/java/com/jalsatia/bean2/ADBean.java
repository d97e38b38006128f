/*
 * Serializable set of three boolean flags read from the JSON keys banner, launch and
 * message_stream.
 */
package com.jalsatia.bean2;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ADBean implements Serializable{
    @Expose
    @SerializedName("banner")
    public boolean banner;
    /**
     * The JSON key launch is stored in the field named splash.
     */
    @Expose
    @SerializedName("launch")
    public boolean splash;
    @Expose
    @SerializedName("message_stream")
    public boolean stream;
}
