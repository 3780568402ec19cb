// Stand-in for MIUI's miui.process.IForegroundInfoListener (MIUI framework AIDL, served nowhere).
package miui.process;

public interface IForegroundInfoListener {
    void onForegroundInfoChanged(ForegroundInfo foregroundInfo);

    /**
     * Unlike an AIDL-generated stub it extends no Binder.
     */
    abstract class Stub implements IForegroundInfoListener {
    }
}
