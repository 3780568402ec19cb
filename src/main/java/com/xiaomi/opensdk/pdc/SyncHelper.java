/*
 * An empty class that declares no fields, constructors or methods.
 */
package com.xiaomi.opensdk.pdc;

public class SyncHelper {
}
