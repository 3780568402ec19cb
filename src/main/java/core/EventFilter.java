/*
 * A predicate implemented by callers: true when the named event may carry the plain id.
 */
package core;

/** Which events may carry the plain device id in limited-id mode. */
public interface EventFilter {
    boolean accepts(String eventName);
}
