/*
 * Lets request-building code write name/value pairs without knowing whether they end up in a
 * multipart body or a URL-encoded form. Each wrap returns an adapter that forwards put to the
 * given OkHttp builder.
 */
package us.evveno.android.util;

/**
 * Sink of name/value pairs, independent of the actual parameter container.
 */
public abstract class ParamSink {
    public abstract void put(String name, String value);

    public static ParamSink wrap(final com.squareup.okhttp.MultipartBuilder destination) {
        return new ParamSink() {
            private final com.squareup.okhttp.MultipartBuilder delegate = destination;

            @Override
            public void put(String name, String value) {
                // A null value is sent as an empty string, so callers can pass optional values
                // straight through.
                delegate.addFormDataPart(name, value != null ? value : "");
            }
        };
    }

    public static ParamSink wrap(final com.squareup.okhttp.FormEncodingBuilder destination) {
        return new ParamSink() {
            private final com.squareup.okhttp.FormEncodingBuilder delegate = destination;

            @Override
            public void put(String name, String value) {
                delegate.add(name, value != null ? value : "");
            }
        };
    }
}
