package com.selnedor.rc;

/**
 * Default flag val
 */

public final class DefaultFlags {
    /**
     * Boxed Boolean, so callers comparing with == get the cached Boolean.FALSE instance.
     */
    public static final Boolean DISABLED = false;
}
