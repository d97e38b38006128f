// Stand-in for the iFlytek voiceads SDK's AdError (not served by any registry): why an ad load
// failed.
package com.iflytek.voiceads;

public class AdError {

    private final String description;

    public AdError(String description) {
        this.description = description;
    }

    @Override
    public String toString() {
        return "AdError: " + description;
    }
}
