/*
 * Declares a final class with no members of its own.
 */
package com.android.bluetooth.ble.app;

public final class EmptyMarker
{
}
