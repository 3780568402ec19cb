/*
 * A mutable holder with public fields and no logic; because flags is a bit set, one check can ask
 * for both plugins at once.
 */
package app.bluetooth.plugin;

/**
 * What a version check found: flags bit 0 a Bluetooth plugin to fetch (at path), bit 1 a settings
 * plugin (at settingsPath); the new version's name and the download size in bytes (timestamp).
 */
public class PluginInfo {
    public int flags;
    public String name;
    public String path;
    public String settingsPath;
    public long timestamp;
}
