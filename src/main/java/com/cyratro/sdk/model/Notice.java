/*
 * Holds a numeric code, a title and a body as public mutable fields; the only constructor is
 * private.
 */
package com.cyratro.sdk.model;

@SuppressWarnings({"WeakerAccess", "unused"})
public final class Notice {
    public int code;
    public String title;
    public String body;
    
    private Notice(int code, String title, String body) {
        this.code = code;
        this.title = title;
        this.body = body;
    }
}
