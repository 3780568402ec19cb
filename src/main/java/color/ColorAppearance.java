/*
 * Derives a fixed set of colour-appearance viewing-condition parameters from a white point, an
 * adapting luminance, a background L*, a surround value and a discounting flag, using ColorMath's
 * matrix and helpers. fromViewingConditions does all the arithmetic once and passes the results to
 * the private constructor. Each instance is fully set up at creation and afterwards only read
 * through the package-private getters. DEFAULT is built when the class initialises, from
 * ColorMath.whitePoint, a background L* of 50, a surround of 2 and no discounting.
 */
package color;

final class ColorAppearance {
    /** Default viewing conditions. */
    static final ColorAppearance DEFAULT = fromViewingConditions(
            ColorMath.whitePoint,
            (float) (ColorMath.yFromLstar(50.0f) * 63.66197723675813 / 100.0),
            50f,
            2f,
            /* isDiscounting= */ false
    );

    /**
     * Achromatic response of the white, computed last in fromViewingConditions from the compressed
     * white responses.
     */
    private final float achromaticResponse;
    /**
     * Holds c, the value interpolated from the surround; for surround 2 it is taken at amount 1.0
     * of the upper range.
     */
    private final float impactFactor;
    /**
     * Holds fl, computed from the adapting luminance; adaptationFactorRoot stores its fourth root.
     */
    private final float adaptationFactor;
    private final float adaptationFactorRoot;
    private final float surroundCoefficient;
    private final float brightnessInduction;
    private final float chromaInduction;
    /**
     * Per-channel rgbD multipliers; getDiscountFactors returns this same array, so writes through
     * it change this instance, DEFAULT included.
     */
    private final float[] discountFactors;
    private final float backgroundRatio;
    private final float nonlinearityZ;

    private ColorAppearance(
            float achromaticResponse,
            float impactFactor,
            float adaptationFactor,
            float adaptationFactorRoot,
            float surroundCoefficient,
            float brightnessInduction,
            float[] discountFactors,
            float backgroundRatio,
            float chromaInduction,
            float nonlinearityZ
    ) {
        this.achromaticResponse = achromaticResponse;
        this.impactFactor = impactFactor;
        this.adaptationFactor = adaptationFactor;
        this.adaptationFactorRoot = adaptationFactorRoot;
        this.surroundCoefficient = surroundCoefficient;
        this.brightnessInduction = brightnessInduction;
        this.discountFactors = discountFactors;
        this.backgroundRatio = backgroundRatio;
        this.chromaInduction = chromaInduction;
        this.nonlinearityZ = nonlinearityZ;
    }

    // Derives the viewing-condition parameters from the white point, adapting luminance,
    // background L* and surround.
    static ColorAppearance fromViewingConditions(float[] w, float la, float yb, float surround, boolean isDiscounting) {
        float[][] matrix = ColorMath.cat16Matrix;
        // Multiplies the white point by cat16Matrix row by row to get the white's r, g, b, which
        // every later step uses.
        float r = (matrix[0][0] * w[0]) + (matrix[0][1] * w[1]) + (matrix[0][2] * w[2]);
        float g = (matrix[1][0] * w[0]) + (matrix[1][1] * w[1]) + (matrix[1][2] * w[2]);
        float b = (matrix[2][0] * w[0]) + (matrix[2][1] * w[1]) + (matrix[2][2] * w[2]);

        // Maps surround to f: 0 gives 0.8, 1 gives 0.9, 2 gives 1.0; f is also stored as
        // surroundCoefficient.
        float f = 0.8f + (surround / 10.0f);

        float c;
        // Two linear ranges: at or above 0.9, c goes from 0.59 toward 0.69; below it, from 0.525
        // toward 0.59, with amount (f - base) * 10. For DEFAULT, f = 1.0 gives amount 1.0.
        if (f >= 0.9) {
            c = ColorMath.lerp(0.59f, 0.69f, ((f - 0.9f) * 10.0f));
        } else {
            c = ColorMath.lerp(0.525f, 0.59f, ((f - 0.8f) * 10.0f));
        }

        float d;
        // Discounting forces full adaptation; otherwise d shrinks as the adapting luminance drops
        // and is scaled by f.
        if (isDiscounting) {
            d = 1.0f;
        } else {
            d = f * (1.0f - ((1.0f / 3.6f) * (float) Math.exp((-la - 42.0f) / 92.0f)));
        }

        // The clamp keeps d in [0, 1], so each factor below blends between no and full adaptation.
        if (d > 1.0) {
            d = 1.0f;
        } else if (d < 0.0) {
            d = 0.0f;
        }

        float nc = f;

        // Each factor blends 100/channel with 1 by d: d = 0 gives 1, 1, 1 and d = 1 gives 100/r,
        // 100/g, 100/b.
        float[] rgbD = new float[]{d * (100.0f / r) + 1 - d, d * (100.0f / g) + 1
                - d, d * (100.0f / b) + 1 - d};

        // k4 weights the luminance term against the cube-root term; for la = 0, k = 1 and k4F = 0,
        // so fl = 0.
        float k = 1 / (5 * la + 1);
        float k4 = k * k * k * k;
        float k4F = 1 - k4;
        float fl = (k4 * la) + (0.1f * k4F * k4F * (float) Math.cbrt(5.0 * la));

        // n is the background's Y relative to the white's Y; z and nbb derive from it, and ncb is
        // simply set equal to nbb.
        float n = ColorMath.yFromLstar(yb) / w[1];
        float z = 1.48f + (float) Math.sqrt(n);
        float nbb = 0.725f / (float) Math.pow(n, 0.2);
        float ncb = nbb;
        // Raises each adapted white channel to the 0.42 power, then compresses it as 400x / (x +
        // 27.13).
        float[] rgbAFactors = new float[]{
                (float) Math.pow(
                        (fl * rgbD[0] * r) / 100.0,
                        0.42
                ),
                (float) Math.pow(
                        (fl * rgbD[1] * g) / 100.0,
                        0.42
                ),
                (float) Math.pow(
                        (fl * rgbD[2] * b) / 100.0,
                        0.42
                )
        };
        float[] rgbA = new float[]{
                (400.0f * rgbAFactors[0]) / (rgbAFactors[0] + 27.13f),
                (400.0f * rgbAFactors[1]) / (rgbAFactors[1] + 27.13f),
                (400.0f * rgbAFactors[2]) / (rgbAFactors[2] + 27.13f)
        };
        // Weights the compressed responses 2, 1 and 0.05 and scales them by nbb.
        float a = nbb * (2.0f * rgbA[0] + rgbA[1] + 0.05f * rgbA[2]);
        // Argument order must match the constructor, which differs from the field order:
        // discountFactors comes before backgroundRatio and chromaInduction.
        return new ColorAppearance(
                a,
                c,
                fl,
                (float) Math.pow(fl, 0.25),
                nc,
                nbb,
                rgbD,
                n,
                ncb,
                z
        );
    }

    float getAchromaticResponse() {
        return achromaticResponse;
    }

    float getImpactFactor() {
        return impactFactor;
    }

    float getAdaptationFactor() {
        return adaptationFactor;
    }

    float getAdaptationFactorRoot() {
        return adaptationFactorRoot;
    }

    float getBackgroundRatio() {
        return backgroundRatio;
    }

    float getBrightnessInduction() {
        return brightnessInduction;
    }

    float getSurroundCoefficient() {
        return surroundCoefficient;
    }

    float getChromaInduction() {
        return chromaInduction;
    }

    float[] getDiscountFactors() {
        return discountFactors;
    }

    float getNonlinearityZ() {
        return nonlinearityZ;
    }
}
