// Stand-in for androidx.core's androidx.core.content.FileProvider (its AAR is on no reachable registry):
// getUriForFile gives the content URI under which the app shares a file: content://AUTHORITY/PATH.
package androidx.core.content;

import android.content.Context;
import android.net.Uri;

import java.io.File;

public class FileProvider {
    public static Uri getUriForFile(Context context, String authority, File file) {
        // Uses the raw absolute path unchecked; AndroidX maps it through the configured roots and
        // throws for files outside them.
        return new Uri.Builder().scheme("content").authority(authority).path(file.getAbsolutePath()).build();
    }
}
