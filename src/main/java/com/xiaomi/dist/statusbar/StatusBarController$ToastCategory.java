package com.xiaomi.dist.statusbar;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a String that holds one of StatusBarController's CATEGORY_ constants.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface StatusBarController$ToastCategory {
}
