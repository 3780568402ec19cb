/* Stand-in for MIUI's miuix.app.Application (UI library base application, not served by any registry). */
package miuix.app;

public class Application extends android.app.Application {
}
