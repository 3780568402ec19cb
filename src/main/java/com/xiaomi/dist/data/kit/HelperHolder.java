package com.xiaomi.dist.data.kit;

// Lazy holder for the DBServiceHelper singleton.
final class HelperHolder {
    /**
     * Class initialization runs once, so getInstance always returns this same object.
     */
    static final DBServiceHelper helper = new DBServiceHelper();
}
