/*
 * Declares an empty class with no fields, methods or state.
 */
package app.misc;

public class Marker {
}
