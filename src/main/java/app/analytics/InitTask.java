/*
 * Runnable started by AnalyticsInitializer: it runs startup tasks, prepares and then starts
 * components, and only after that initialises ReportManager with the application context.
 */
package app.analytics;

import android.content.Context;

import component.ComponentManager;

import report.ReportManager;
import report.StartupTasks;

class InitTask implements Runnable {

    final AnalyticsInitializer owner;
    final Context appContext;

    InitTask(AnalyticsInitializer owner, Context appContext) {
        this.owner = owner;
        this.appContext = appContext;
    }

    @Override
    public void run() {
        StartupTasks.runAll();
        ComponentManager.getInstance().prepare();
        ComponentManager.getInstance().start();
        ReportManager.init(appContext);
    }
}
