/*
 * Turns any number of values into one Android log line: each argument's toString is appended with
 * no separator, a null becomes the text "null", and the result is written under one fixed tag with
 * a fixed prefix. The fixed-arity overloads only pack their strings into an array. They hand it to
 * the debug, error or verbose varargs writer, which picks the priority. Throwables skip that path
 * and are written as full stack traces at error priority under the tag "error". No state is kept,
 * so calls need no order.
 */
package com.cyratro.sdk.log;

import android.util.Log;

/**
 * SDK logger
 */
public final class Logger {
    public static void logDebug(String message) {
        // The cast makes the array itself the varargs list, so each element is appended as its own
        // value.
        logDebug((Object[]) new String[]{message});
    }

    /**
     * Key and data are joined with no space: ("user", "42") logs "[prod] user42", so any separator
     * must be inside the strings.
     */
    public static void logDebug(String key, String data) {
        logDebug((Object[]) new String[]{key, data});
    }

    /**
     * No cast is needed here, because a String[] is an Object[] and is still taken as the whole
     * varargs list.
     */
    private static void logVerbose(String key, String key2, String data) {
        logVerbose(new String[]{key, key2, data});
    }

    private static void logDebug(String key, String key2, String data) {
        logDebug((Object[]) new String[]{key, key2, data});
    }

    public static void logDebug(String key, String key2, String data, String object) {
        logDebug((Object[]) new String[]{key, key2, data, object});
    }

    private static void logDebug(String key, String key2, String data, String key3, String object) {
        logDebug((Object[]) new String[]{key, key2, data, key3, object});
    }

    private static void logDebug(String key, String key2, String data, String key3, String key4, String object2) {
        logDebug((Object[]) new String[]{key, key2, data, key3, key4, object2});
    }

    private static void logDebug(String key, String key2, String data, String key3, String key4, String key5, String object) {
        logDebug((Object[]) new String[]{key, key2, data, key3, key4, key5, object});
    }

    private static void logDebug(String key, String key2, String data, String key3, String key4, String key5, String key6, String object) {
        logDebug((Object[]) new String[]{key, key2, data, key3, key4, key5, key6, object});
    }

    private static void logDebug(String key, String key2, String data, String key3, String key4, String key5, String key6, String key7, String key8, String object2) {
        logDebug((Object[]) new String[]{key, key2, data, key3, key4, key5, key6, key7, key8, object2});
    }

    /**
     * Shared writer for every debug-priority call: ("count=", 3, null) logs "[prod] count=3null",
     * and an empty list logs the prefix alone.
     */
    private static void logDebug(Object... values) {
        StringBuilder builder = new StringBuilder();
        for (Object value : values) {
            // Replacing null before the append avoids calling toString on a null reference.
            if (value == null) {
                value = "null";
            }

            builder.append(value.toString());
        }

        // The tag is the same for all three writers, so filtering by it collects debug, error and
        // verbose lines together.
        Log.d("Omelet SDK", "[prod] " + builder.toString());
    }

    public static void logError(String key) {
        logError((Object[]) new String[]{key});
    }

    public static void logError(String key, String key2) {
        logError((Object[]) new String[]{key, key2});
    }

    private static void logError(String key, String key2, String message) {
        logError((Object[]) new String[]{key, key2, message});
    }

    private static void logError(String key, String key2, String key3, String message) {
        logError((Object[]) new String[]{key, key2, key3, message});
    }

    private static void logError(String key, String key2, String key3, String key4, String key5, String key6) {
        logError((Object[]) new String[]{key, key2, key3, key4, key5, key6});
    }

    private static void logError(String key, String key2, String key3, String key4, String key5, String key6, String key7, String message) {
        logError((Object[]) new String[]{key, key2, key3, key4, key5, key6, key7, message});
    }

    /**
     * Same concatenation as the debug writer, but written at error priority.
     */
    private static void logError(Object... values) {
        StringBuilder builder = new StringBuilder();
        for (Object value : values) {
            if (value == null) {
                value = "null";
            }

            builder.append(value.toString());
        }

        Log.e("Omelet SDK", "[prod] " + builder.toString());
    }

    /**
     * Same concatenation again, at verbose priority, the lowest Android log level.
     */
    private static void logVerbose(Object... values) {
        StringBuilder builder = new StringBuilder();
        for (Object value : values) {
            if (value == null) {
                value = "null";
            }

            builder.append(value.toString());
        }

        Log.v("Omelet SDK", "[prod] " + builder.toString());
    }

    private static void logVerbose(String key) {
        logVerbose((Object[]) new String[]{key});
    }

    private static void logVerbose(String key, String message) {
        logVerbose((Object[]) new String[]{key, message});
    }

    private static void logVerbose(String key, String key2, String message, String object) {
        logVerbose((Object[]) new String[]{key, key2, message, object});
    }

    private static void logVerbose(String key, String key2, String message, String key3, String key4, String object2) {
        logVerbose((Object[]) new String[]{key, key2, message, key3, key4, object2});
    }

    private static void logVerbose(String key, String key2, String message, String key3, String key4, String key5, String key6, String object) {
        logVerbose((Object[]) new String[]{key, key2, message, key3, key4, key5, key6, object});
    }

    private static void logVerbose(String key, String key2, String message, String key3, String key4, String key5, String key6, String key7, String key8, String object2) {
        logVerbose((Object[]) new String[]{key, key2, message, key3, key4, key5, key6, key7, key8, object2});
    }

    /**
     * Returns the formatted trace with its cause chain, without writing it anywhere.
     */
    private static String getStackTrace(Throwable throwable) {
        return Log.getStackTraceString(throwable);
    }

    private static void logErrorWithTag(String tag, Throwable throwable) {
        Log.e(tag, Log.getStackTraceString(throwable));
    }

    /**
     * Every Throwable entry point below ends here, so traces land under the tag "error" and a
     * filter on the SDK tag alone misses them.
     */
    public static void logException(Throwable throwable) {
        Log.e("error", Log.getStackTraceString(throwable));
    }

    /**
     * The names the SDK calls, handed on to the entries above: debug and info at Debug priority, log
     * at Verbose, error at Error, and every Throwable as a stack trace.
     */
    public static void debug(Object... values) {
        logDebug(values);
    }

    public static void info(Object... values) {
        logDebug(values);
    }

    public static void log(Object... values) {
        logVerbose(values);
    }

    /**
     * With exactly one Throwable argument this overload beats the varargs one, so log(e) prints a
     * trace while log("x", e) appends only e's toString.
     */
    public static void log(Throwable throwable) {
        logException(throwable);
    }

    public static void error(Object... values) {
        logError(values);
    }

    /**
     * Same overload rule as log: error("failed: ", e) logs e's toString at error priority without
     * the trace.
     */
    public static void error(Throwable throwable) {
        logException(throwable);
    }

    public static void exception(Throwable throwable) {
        logException(throwable);
    }

    public static void logThrowable(Throwable throwable) {
        logException(throwable);
    }
}
