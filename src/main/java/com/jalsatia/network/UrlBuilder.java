/*
 * Appends query parameters to a base URL in the order they were added. Each value is encoded as
 * UTF-8 form data, and keys are used as given.
 */
package com.jalsatia.network;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A URL with query parameters, kept in the order they were added, values URL-encoded.
 */
public class UrlBuilder {
    private final String mUrl;
    /**
     * A LinkedHashMap keeps insertion order. Adding an existing key again replaces its value but
     * keeps its first position.
     */
    private final Map<String, String> mParams = new LinkedHashMap<>();

    public UrlBuilder(String url) {
        mUrl = url;
    }

    public UrlBuilder addParams(String key, String value) {
        mParams.put(key, value);
        return this;
    }

    public String builder() {
        StringBuilder sb = new StringBuilder(mUrl);
        // The separator depends on whether the base URL already has a query. "/a?x=1" with b=c
        // gives "/a?x=1&b=c", and "/a" with b=c then d=e gives "/a?b=c&d=e".
        char separator = mUrl.contains("?") ? '&' : '?';
        for (Map.Entry<String, String> entry : mParams.entrySet()) {
            sb.append(separator).append(entry.getKey()).append('=').append(encode(entry.getValue()));
            separator = '&';
        }
        return sb.toString();
    }

    private static String encode(String value) {
        try {
            // A null value gives an empty value, as in "k=". URLEncoder turns each space into "+".
            return value == null ? "" : URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this exception is not expected.
            throw new IllegalStateException(e);
        }
    }
}
