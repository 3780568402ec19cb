/*
 * Starts analytics setup once per process: the first init call keeps a singleton and hands startup
 * work to a background thread through InitTask.
 */
package app.analytics;

import android.content.Context;

import util.BackgroundExecutor;

public class AnalyticsInitializer {

    private static AnalyticsInitializer instance;

    public static void init(Context context) {
        if (instance == null) {
            instance = new AnalyticsInitializer(context);
        }
    }

    private AnalyticsInitializer(Context context) {
        Context nonNull = context.getApplicationContext();
        BackgroundExecutor.execute(new InitTask(this, nonNull));
    }
}
