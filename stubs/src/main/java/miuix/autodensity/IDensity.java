/* Stand-in for miuix auto-density: an application or activity that says whether it adapts. */
package miuix.autodensity;

public interface IDensity {
    boolean shouldAdaptAutoDensity();
}
