// Stand-in for the Sentry Android client's Sentry (not served by any registry): error reports are
// not sent anywhere; each captured exception or event is written to the log.
package com.joshdholtz.sentry;

import android.util.Log;

import java.util.Map;

public class Sentry {

    private static final String TAG = "Sentry";

    public static void captureException(Throwable t) {
        Log.e(TAG, "captured exception", t);
    }

    public static void captureEvent(SentryEventBuilder builder) {
        Log.e(TAG, "captured event: message=" + builder.message + ", culprit=" + builder.culprit
                + ", timestamp=" + builder.timestamp + ", extra=" + builder.extra, builder.exception);
    }

    public static class SentryEventBuilder {
        private Map<String, String> extra;
        private Throwable exception;
        private String message;
        private String culprit;
        private long timestamp;

        public SentryEventBuilder setExtra(Map<String, String> extra) {
            this.extra = extra;
            return this;
        }

        public SentryEventBuilder setException(Throwable exception) {
            this.exception = exception;
            return this;
        }

        public SentryEventBuilder setMessage(String message) {
            this.message = message;
            return this;
        }

        public SentryEventBuilder setCulprit(String culprit) {
            this.culprit = culprit;
            return this;
        }

        public SentryEventBuilder setTimestamp(long timestamp) {
            this.timestamp = timestamp;
            return this;
        }
    }
}
