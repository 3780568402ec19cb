// Stand-in for MIUI's miui.process.ForegroundInfo (MIUI framework, served nowhere): the app in the foreground.
package miui.process;

public class ForegroundInfo {
    public String mForegroundPackageName;
    public int mForegroundUid;
    public int mForegroundPid;

    public ForegroundInfo(String packageName, int uid, int pid) {
        mForegroundPackageName = packageName;
        mForegroundUid = uid;
        mForegroundPid = pid;
    }

    @Override
    public String toString() {
        return "ForegroundInfo{" + mForegroundPackageName + " uid=" + mForegroundUid + " pid=" + mForegroundPid + "}";
    }
}
