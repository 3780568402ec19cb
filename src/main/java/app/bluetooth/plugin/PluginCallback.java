/*
 * Each method names the package by srcPath; success also gives the count and names of the
 * extracted resources.
 */
package app.bluetooth.plugin;

/** Hears how a plugin package is unpacked. */
public interface PluginCallback {
    void onExtractStart(String srcPath);

    void onExtractSuccess(String srcPath, int resourceCount, String[] resourceNames);

    void onExtractFailed(String srcPath, int errorCode);
}
