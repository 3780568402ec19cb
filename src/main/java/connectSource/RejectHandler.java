/*
 * Holds one session's context, user id and token. The package-private constructor keeps creation
 * inside this package, and downloadFile reads the fields directly.
 */
package connectSource;

import android.content.Context;

import com.xiaomi.micloudsdk.data.ExtendedAuthToken;

/** The session of one user with the file storage service: who asks and with which token. */
public class RejectHandler {
    final Context context;
    final String userId;
    final ExtendedAuthToken authToken;

    RejectHandler(Context context, String userId, ExtendedAuthToken authToken) {
        this.context = context;
        this.userId = userId;
        this.authToken = authToken;
    }
}
