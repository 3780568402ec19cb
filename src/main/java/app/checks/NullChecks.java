package app.checks;

import java.util.Arrays;

/**
 * Contains functions to check for null parameters, fields and results -- similar to the basic checks
 * performed by auto-generated code.<br>
 * Modeled after Kotlin's preconditions.
 */
@SuppressWarnings("UnnecessaryInterface")
public class NullChecks {

  /**
   * Static helpers only, so the private constructor keeps anyone from creating instances.
   */
  private NullChecks() {}

  /**
   * Null safe equals.
   */
  public static boolean areEqual(final Object a, final Object b) {
    // Two nulls count as equal; otherwise a.equals(b) decides, so only a's equals is ever called.
    return (a == null) ? (b == null) : a.equals(b);
  }

  public static void checkNotNull(final Object reference, final String errorMessage) {
    if (reference == null) {
      // An errorMessage of "name" gives "name must not be null".
      NullPointerException npe = new NullPointerException(String.format("%1$s must not be null", errorMessage));
      // The cast holds because filterStackTrace returns the same exception it was given.
      throw (NullPointerException) filterStackTrace(npe);
    }
  }

  /**
   * Throws a NullPointerException naming the calling method and the given parameter when value is null.
   */
  public static void checkParameterNotNull(final Object value, String parameterName) {
    if (value == null) {
      throwParameterNotNull(parameterName);
    }
  }

  /**
   * Builds a message in the form of Kotlin's null parameter messages, e.g.<br>
   * <code>Parameter specified as non-null is null: method getter(), parameter optionMap</code>
   **/
  private static String nullParameterMessage(String name) {
    // Index 4 skips getStackTrace, nullParameterMessage, throwParameterNotNull and
    // checkParameterNotNull; adding a call level shifts this.
    StackTraceElement caller = Thread.currentThread().getStackTrace()[4];
    return new StringBuilder()
            .append("Parameter specified as non-null is null: method ")
            .append(caller.getClassName())
            .append(".")
            .append(caller.getMethodName())
            .append(", parameter ")
            .append(name)
            .toString();
  }

  // Removes the frames of this class from the trace.
  private static Throwable filterStackTrace(Throwable throwable) {
    return trimStackTrace(throwable, NullChecks.class.getName());
  }

  // Drops every element up to and including the last one of packageAndClassName.
  static Throwable trimStackTrace(Throwable throwable, String packageAndClassName) {
    StackTraceElement[] stackTrace = throwable.getStackTrace();
    int size = stackTrace.length;
    // Stays -1 when no frame matches, so the copy then keeps the whole trace.
    int lastIntrinsic = -1;
    for (int i = 0; i < size; i++) {
      if (packageAndClassName.equals(stackTrace[i].getClassName())) {
        lastIntrinsic = i;
      }
    }
    // With 6 frames and the last match at index 2, frames 3 to 5 remain.
    stackTrace = Arrays.copyOfRange(stackTrace, lastIntrinsic + 1, size);
    throwable.setStackTrace(stackTrace);
    return throwable;
  }

  private static void throwParameterNotNull(String parameterName) {
    String message = nullParameterMessage(parameterName);
    throw (NullPointerException) filterStackTrace(new NullPointerException(message));
  }

}
