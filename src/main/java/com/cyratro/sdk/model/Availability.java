/*
 * A single query for whether something is currently available.
 */
package com.cyratro.sdk.model;

public interface Availability {
    boolean isAvailable();
}
