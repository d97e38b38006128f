/*
 * Serializable wrapper holding one NewsModel read from the JSON key model.
 */
package com.jalsatia.bean2.news;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PersonNews implements Serializable {

    @Expose
    @SerializedName("model")
    public NewsModel model;


}
