/*
 * A final class with no members, so it declares nothing to construct or call.
 */
package com.android.bluetooth.ble.app;

public final class EmptyPlaceholder {
}
