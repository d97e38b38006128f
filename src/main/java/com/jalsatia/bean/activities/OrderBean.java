/*
 * Order request fields that Gson writes under the JSON keys shown, with every scalar value held as
 * a string.
 */
package com.jalsatia.bean.activities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Map;

public class OrderBean implements Serializable {

    @SerializedName("ticket_id")
    @Expose
    public String ticketId;
    @SerializedName("name")
    @Expose
    public String name;
    @SerializedName("user_id")
    @Expose
    public String user_id;
    @SerializedName("telephone")
    @Expose
    public String telephone;
    @SerializedName("num")
    @Expose
    public String num;
    @SerializedName("note")
    @Expose
    public String note;
    @SerializedName("payment_type_id")
    @Expose
    public String paymentTypeId;
    /**
     * Extra form answers go in as a string-to-string map, which Gson writes as a nested JSON
     * object under custom_field.
     */
    @SerializedName("custom_field")
    @Expose
    public Map<String,String> custom_field;
}
