/*
 * Maps a payment response through Gson. The order id, the charge and the URL for checking order
 * status sit at the top level. The charge field is a String, so Gson accepts only a JSON string
 * there. The nested classes lay out a charge's own fields, its refunds and its per-channel
 * credentials.
 */
package com.jalsatia.bean.activities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class PayCharge implements Serializable {

    @SerializedName("order_id")
    @Expose
    public String orderId;
    @SerializedName("charge")
    @Expose
    public String charge;
    @SerializedName("getOrderStatusUrl")
    @Expose
    public String getOrderStatusUrl;

    /**
     * Package-private inner class, so code outside com.jalsatia.bean.activities cannot name it.
     */
    class Charge implements Serializable {
        @SerializedName("id")
        @Expose
        public String id;
        @SerializedName("object")
        @Expose
        public String object;
        /**
         * created and time_expire are longs while time_paid and time_settle are strings, so the
         * JSON must give the first two as numbers.
         */
        @SerializedName("created")
        @Expose
        public long created;
        @SerializedName("livemode")
        @Expose
        public boolean livemode;
        @SerializedName("paid")
        @Expose
        public boolean paid;
        @SerializedName("refunded")
        @Expose
        public boolean refunded;
        @SerializedName("app")
        @Expose
        public String app;
        @SerializedName("channel")
        @Expose
        public String channel;
        @SerializedName("order_no")
        @Expose
        public String orderNo;
        @SerializedName("client_ip")
        @Expose
        public String clientIp;
        /**
         * amount and amount_refunded arrive as strings and must be parsed before any arithmetic.
         */
        @SerializedName("amount")
        @Expose
        public String amount;
        @SerializedName("currency")
        @Expose
        public String currency;
        @SerializedName("subject")
        @Expose
        public String subject;
        @SerializedName("body")
        @Expose
        public String body;
        @SerializedName("time_paid")
        @Expose
        public String timePaid;
        @SerializedName("time_expire")
        @Expose
        public long timeExpire;
        @SerializedName("time_settle")
        @Expose
        public String timeSettle;
        @SerializedName("transaction_no")
        @Expose
        public String transactionNo;
        @SerializedName("refunds")
        @Expose
        public Refunds refunds;
        @SerializedName("amount_refunded")
        @Expose
        public String amountRefunded;
        @SerializedName("failure_code")
        @Expose
        public String failureCode;
        @SerializedName("failure_msg")
        @Expose
        public String failureMsg;
        /**
         * Credential holds one object per payment channel, wx and alipay, plus a plain credential
         * string. Which of these are filled depends on the JSON received.
         */
        @SerializedName("credential")
        @Expose
        public Credential credential;
        @SerializedName("description")
        @Expose
        public String description;
        /**
         * Raw List with no element type, so Gson fills it with its default objects: maps for JSON
         * objects, doubles for numbers, and strings or booleans for those values.
         */
        @SerializedName("extra")
        @Expose
        public List extra;
        @SerializedName("metadata")
        @Expose
        public List metadata;

    }

    class Refunds {

        @SerializedName("object")
        @Expose
        public String object;
        @SerializedName("url")
        @Expose
        public String url;
        /**
         * has_more is held as a string here, not as a boolean.
         */
        @SerializedName("has_more")
        @Expose
        public String hasMore;
        @SerializedName("data")
        @Expose
        public List data;
    }

    class Credential {

        @SerializedName("wx")
        @Expose
        public WXPay wx;
        @SerializedName("alipay")
        @Expose
        public AliPay alipay;
        @SerializedName("credential")
        @Expose
        public String credential;


    }

    class WXPay implements Serializable {

        @SerializedName("appId")
        @Expose
        public String appId;
        @SerializedName("partnerId")
        @Expose
        public String partnerId;
        @SerializedName("nonceStr")
        @Expose
        public String nonceStr;
        @SerializedName("prepayId")
        @Expose
        public String prepayId;
        /**
         * The Java name differs from the JSON key: the "packageValue" value is read into
         * apppackageValueId.
         */
        @SerializedName("packageValue")
        @Expose
        public String apppackageValueId;
        /**
         * timeStamp is a long, so the JSON must give it as a number; Gson also parses a quoted
         * numeric string.
         */
        @SerializedName("timeStamp")
        @Expose
        public long timeStamp;
        @SerializedName("sign")
        @Expose
        public String sign;
    }

    class AliPay implements Serializable {

        @SerializedName("orderInfo")
        @Expose
        public String orderInfo;
    }
}
