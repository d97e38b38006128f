package com.jalsatia.browser;

/**
 * What a BrowserView adds to its requests.
 */
public interface BrowserConfig {
    /**
     * Appended to the web view's user agent.
     */
    String getUserAgent();

    /**
     * Sent as Referer with each page loaded, or null for none.
     */
    String getRefer();
}
