// Stand-in for MIUI's miui.io.IOUtils (the ROM's stream helpers): closes without throwing.
package miui.io;

import java.io.Closeable;
import java.io.IOException;

public class IOUtils {
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
                // nothing to do on close
            }
        }
    }
}
