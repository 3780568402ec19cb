/*
 * Static constants and helpers only; the private constructor keeps the class from being
 * instantiated.
 */
package color;

/**
 * CIE colour-science constants and conversions for the colour appearance model.
 */
final class ColorMath {
    /** D65 white point in XYZ, Y = 100. */
    static final float[] whitePoint = {95.047f, 100.0f, 108.883f};

    /** CAT16 chromatic adaptation matrix (XYZ to sharpened cone responses). */
    static final float[][] cat16Matrix = {
            {0.401288f, 0.650173f, -0.051461f},
            {-0.250268f, 1.204414f, 0.045854f},
            {-0.002079f, 0.048952f, 0.953127f},
    };

    private ColorMath() {
    }

    /** Relative luminance Y (0..100) of a CIE L* lightness. */
    static float yFromLstar(float lstar) {
        float fy = (lstar + 16.0f) / 116.0f;
        float kappa = 24389.0f / 27.0f;
        float epsilon = 216.0f / 24389.0f;
        float cube = fy * fy * fy;
        return 100.0f * (cube > epsilon ? cube : lstar / kappa);
    }

    static float lerp(float start, float stop, float amount) {
        // An amount of 0 gives start and 1 gives stop, so lerp(10, 20, 0.25) = 12.5; amounts
        // outside 0..1 extrapolate.
        return start + (stop - start) * amount;
    }
}
