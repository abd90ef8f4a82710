// Stand-in for Android's removed com.android.internal.http.multipart.StringPart (hands on to httpmime).
package com.android.internal.http.multipart;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;

public class StringPart extends Part {
    private final String name;
    private final String value;

    public StringPart(String name, String value) {
        this.name = name;
        // A null value becomes empty text here, whereas Android's StringPart throws
        // IllegalArgumentException.
        this.value = value == null ? "" : value;
    }

    @Override
    void addTo(MultipartEntityBuilder builder) {
        builder.addTextBody(name, value, ContentType.TEXT_PLAIN.withCharset("UTF-8"));
    }
}
