/*
 * Single-method predicate over an arbitrary object, implemented by BranchMatcher.
 */
package app.core;

public interface ObjectMatcher {
    boolean matches(Object obj);
}
