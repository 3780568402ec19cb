/*
 * Steers a display's red, green and blue gains, step by step, toward a target chromaticity for one
 * of several colour-temperature slots, using colour-sensor readings. calibrate is the per-reading
 * entry point: it converts a raw reading to x/y either with a per-slot exponential-plus-linear
 * model (toXyz) or by extrapolating from the previous converted reading (correctXyz), then tests
 * it against the slot's square tolerance box. When the reading is outside the box, calibrate asks
 * adjustGain for new gains. adjustGain keeps the current and previous gains and coordinates in
 * fields, so each call can estimate how far x and y move per gain unit and size its next step from
 * that. The setters load targets, tolerances, model matrices and reference rows before
 * calibration, and tempType 4 reuses slot 1's data wherever a slot is selected.
 */
package app.whitebalance;

import android.util.Log;

import java.util.Arrays;

import com.android.bluetooth.ble.app.mitvcalibrate.TvUtils;

public class WhiteBalanceCalibrator {
    /**
     * Gains are on a scale whose ceiling in adjustGain is 1024. They start at that ceiling, and
     * every adjustGain call that gets past its slot check rewrites them in place, so the caller
     * must apply the returned gains before the next reading.
     */
    private int gainR, gainG, gainB; // 当前的增益
    /**
     * Gains from the previous adjustGain call. Together with prevX/prevY they give the coordinate
     * change per gain unit. They are zero until the first adjustGain call or resetGains.
     */
    private int prevGainR, prevGainG, prevGainB; // 前一次的增益
    /**
     * Converted x/y of the reading most recently seen by adjustGain, compared against the target
     * to classify each axis.
     */
    private double lastX, lastY;
    /**
     * Converted x/y recorded by the previous adjustGain call, paired with the prevGain fields.
     */
    private double prevX, prevY;
    /**
     * Filled only by setTempTarget. Slots 1 to 3 match tempType 1 to 3, and tempType 4 also reads
     * slot 1.
     */
    private double targetX1, targetX2, targetX3; // 目标颜色坐标
    private double targetY1, targetY2, targetY3;
    /**
     * Half-width of the square acceptance box around each slot's target. A reading passes when
     * both x and y lie strictly within target ± tolerance.
     */
    private float tolerance1, tolerance2, tolerance3; // 误差
    /**
     * Floor for the x sensitivity estimate in adjustGain. The y estimate has its own literal floor
     * of 0.0004.
     */
    private static final double epsilon = 0.0002; // 阈值
    /**
     * Per-slot pair of scale factors [x, y] that correctXyz multiplies with the change in raw
     * sensor values.
     */
    private float[][] paramMatrix1, paramMatrix2, paramMatrix3;
    /**
     * Per-slot reference rows of three values. isOutOfTolerance divides each row by its middle
     * element before comparing.
     */
    private float[][] referenceMatrix1, referenceMatrix2, referenceMatrix3;
    /**
     * Per-slot rows of the form [1, x, y], written in place by setSensorMatrix and compared with
     * the current raw reading in isOutOfTolerance.
     */
    private float[][] sensorMatrix1, sensorMatrix2, sensorMatrix3;
    /**
     * Row 0 holds the last raw sensor x/y and row 1 the converted x/y derived from it. correctXyz
     * extrapolates from this pair and rewrites it on every call. toXyz rewrites it only when
     * trans_flag is true. Until one of them runs, all four values are zero.
     */
    private float[][] lastSensorState;
    /**
     * Counts the out-of-box steps since the last success. calibrate stops adjusting once the count
     * reaches 30 and resets it to zero only on success.
     */
    int calibrationCount;
    /**
     * Per-slot 5x4 model matrices for toXyz. Rows 0 to 3 weight the four exponential features and
     * row 4 is a constant term, but only columns 0 and 1 are read.
     */
    private float[][] coefficients1, coefficients2, coefficients3;
    /**
     * Per-slot limits used by isOutOfTolerance, where the distance threshold is goldenYn + 2 ×
     * goldenZn.
     */
    private float goldenYn1;
    private float goldenYn2;
    private float goldenYn3;
    private float goldenZn1;
    private float goldenZn2;
    private float goldenZn3;


    /**
     * Gains start at the 1024 ceiling, so the first adjustGain call takes the fixed initial
     * sensitivities. The sensor rows are allocated at their final shape because setSensorMatrix
     * writes into them instead of replacing them. The other per-slot arrays are placeholders that
     * their setters replace.
     */
    public WhiteBalanceCalibrator() {
        gainR = 1024;
        gainG = 1024;
        gainB = 1024;
        lastX = 0.0;
        lastY = 0.0;
        prevGainR = 0;
        prevGainG = 0;
        prevGainB = 0;
        prevX = 0.0;
        prevY = 0.0;
        coefficients1 = new float[5][4];
        coefficients2 = new float[5][4];
        coefficients3 = new float[5][4];
        lastSensorState = new float[2][2];
        calibrationCount = 0;
        paramMatrix1 = new float[1][2];
        paramMatrix2 = new float[1][2];
        paramMatrix3 = new float[1][2];

        referenceMatrix1 = new float[1][3];
        referenceMatrix2 = new float[1][3];
        referenceMatrix3 = new float[1][3];

        sensorMatrix1 = new float[1][3];
        sensorMatrix2 = new float[1][3];
        sensorMatrix3 = new float[1][3];
    }

    /**
     * One calibration step for slot tempType. The status is 1 when new gains should be applied and
     * another reading taken, 2 when calibration must stop with failure, and 3 on success. Example:
     * target x 0.313 with tolerance 0.003 gives a box of 0.310 to 0.316; a reading that converts
     * to x 0.318 falls outside it. adjustGain then runs, the count goes to 1 and the status is 1.
     * A reading exactly on a box edge meets neither strict test, so unless the count has reached
     * 30, this method assigns no status.
     */
    public CalibrationResult calibrate(int tempType, float rawX, float rawY, float y, boolean flag) {

        CalibrationResult result = new CalibrationResult();
        // If tempType is outside 1 to 4, these defaults remain: a zero target, zero tolerance and
        // an all-zero scale pair.
        float[][] paramMatrix = new float[1][2];
        double targetTx = 0;
        double targetTy = 0;
        float tolerance = 0;
        if (tempType == 1) {
            targetTx = targetX1;
            targetTy = targetY1;
            tolerance = tolerance1;
            paramMatrix = paramMatrix1;
        } else if (tempType == 2) {
            targetTx = targetX2;
            targetTy = targetY2;
            tolerance = tolerance2;
            paramMatrix = paramMatrix2;
        } else if (tempType == 3) {
            targetTx = targetX3;
            targetTy = targetY3;
            tolerance = tolerance3;
            paramMatrix = paramMatrix3;
        } else if (tempType == 4) {
            targetTx = targetX1;
            targetTy = targetY1;
            tolerance = tolerance1;
            paramMatrix = paramMatrix1;
        }

        // 判断是否使用传感器获取值
        if (flag) {
            // trans_flag is true here, so toXyz also stores this raw reading and its converted
            // values in lastSensorState. That seeds the extrapolation used by later steps with
            // flag false.
            SensorSample sample = toXyz(tempType, rawX, rawY, y, true);

            float sensorX = SensorSample.getSensorX(sample);
            float sensorY = SensorSample.getSensorY(sample);

            Log.d("tv_cali_cct_v2_0", "转换后的X： " + sensorX + ", Y: " + sensorY);
            float ratioSensorTx = sensorX;
            float ratioSensorTy = sensorY;
            // The count guard matters after 30 failed steps: neither branch runs, and the check
            // below sets status 2.
            if ((ratioSensorTx > targetTx + tolerance || ratioSensorTx < targetTx - tolerance || ratioSensorTy < targetTy - tolerance || ratioSensorTy > targetTy + tolerance) && calibrationCount < 30) {
                // 需要更新增益
                RgbGain gain = adjustGain(tempType, rawX, rawY, y, flag);
                calibrationCount++;
                // adjustGain reports colorType 2 for an unsupported slot or when a stepped gain
                // falls outside its allowed range.
                if (gain.colorType != 2) {
                    result.gain = gain;
                    result.status = 1;
                    Log.d("tv_cali_cct_v2_0", "更新gain值，继续校准");

                } else {
                    Log.d("tv_cali_cct_v2_0", "白平衡计算出现错误 结束校准");
                    result.gain = null;
                    result.status = 2;
                }
            } else if (ratioSensorTx < targetTx + tolerance && ratioSensorTx > targetTx - tolerance &&
                    ratioSensorTy > targetTy - tolerance && ratioSensorTy < targetTy + tolerance && calibrationCount < 30) {
                result.gain = null;
                result.status = 3;
                Log.d("tv_cali_cct_v2_0", "校准成功, 结束校准");
                // Success resets the attempt counter so the next run starts from zero. The gains
                // themselves are left as they are; only resetGains restores them.
                calibrationCount = 0;
                return result;
            }

        } else {
            // Extrapolates from the previous raw/converted pair with this slot's scale factors,
            // then overwrites lastSensorState with the current pair.
            SensorSample sample = correctXyz(rawX, rawY, lastSensorState[0][0], lastSensorState[0][1], lastSensorState[1][0], lastSensorState[1][1], paramMatrix);
            float sensorX = SensorSample.getSensorX(sample);
            float sensorY = SensorSample.getSensorY(sample);
            Log.d("tv_cali_cct_v2_0", "转换后的X： " + sensorX + ", Y: " + sensorY);
            float ratioSensorTx = sensorX;
            float ratioSensorTy = sensorY;
            if ((ratioSensorTx > targetTx + tolerance || ratioSensorTx < targetTx - tolerance || ratioSensorTy < targetTy - tolerance || ratioSensorTy > targetTy + tolerance) && calibrationCount < 30) {
                // 需要更新增益
                RgbGain gain = adjustGain(tempType, rawX, rawY, y, false);
                calibrationCount++;
                if (gain.colorType != 2) {
                    result.gain = gain;
                    result.status = 1;
                    Log.d("tv_cali_cct_v2_0", "更新gain值，继续校准");

                } else {
                    Log.d("tv_cali_cct_v2_0", "白平衡计算出现错误 结束校准");
                    result.gain = null;
                    result.status = 2;
                }
            } else if (ratioSensorTx < targetTx + tolerance && ratioSensorTx > targetTx - tolerance &&
                    ratioSensorTy > targetTy - tolerance && ratioSensorTy < targetTy + tolerance && calibrationCount < 30) {
                result.gain = null;
                result.status = 3;
                Log.d("tv_cali_cct_v2_0", "校准成功, 结束校准");
                calibrationCount = 0;
                return result;
            }

        }
        Log.d("tv_cali_cct_v2_0", "校准第" + calibrationCount + "次");
        // This check also runs after a successful adjustGain call. If that call raised the count
        // from 29 to 30, it replaces status 1 with status 2.
        if (calibrationCount >= 30) {
            Log.d("tv_cali_cct_v2_0", "校准次数超过限制失败");
            result.gain = null;
            result.status = 2;
        }

        return result;
    }

    /**
     * Returns false only when the reading is close both to the slot's reference colour and to the
     * slot's sensor row. Delta_DE is the distance from the converted xyz to the reference row
     * after dividing that row by its middle element. strModelParaRatio is the distance between [1,
     * rawX, rawY] and the sensor row, where the leading 1s cancel. Example: sensor row [1, 0.300,
     * 0.320] and raw (0.310, 0.320) give 0.010. That passes when goldenYn is 0.005 and goldenZn is
     * 0.003, because the limit is then 0.011.
     */
    public boolean isOutOfTolerance(int type, float rawX, float rawY, float y) {
        float[][] test_data = new float[1][3];
        float[][] gold_as7_data = new float[1][3];
        float GoldenTv_Yn = 0;
        float GoldenSensor_Zn = 0;
        float[][] GoldenSensor = new float[1][3];
        float[][] Random_Sensor = new float[1][3];

        SensorSample data = new SensorSample();
        if (type == 1) {
            GoldenTv_Yn = goldenYn1;
            gold_as7_data = referenceMatrix1;
            GoldenSensor = sensorMatrix1;
            GoldenSensor_Zn = goldenZn1;

        } else if (type == 2) {
            GoldenTv_Yn = goldenYn2;
            gold_as7_data = referenceMatrix2;
            GoldenSensor = sensorMatrix2;
            GoldenSensor_Zn = goldenZn2;

        } else if (type == 3) {
            GoldenTv_Yn = goldenYn3;
            gold_as7_data = referenceMatrix3;
            GoldenSensor = sensorMatrix3;
            GoldenSensor_Zn = goldenZn3;

        } else if (type == 4) {
            GoldenTv_Yn = goldenYn1;
            gold_as7_data = referenceMatrix1;
            GoldenSensor = sensorMatrix1;
            GoldenSensor_Zn = goldenZn1;

        }
        Random_Sensor[0][0] = 1;
        Random_Sensor[0][1] = rawX;
        // Laid out as [1, x, y] to match the golden sensor row.
        Random_Sensor[0][2] = rawY;

        // Dividing by element 1 makes the middle value exactly 1. If element 1 is zero, the
        // division yields infinities or NaN, Delta_DE is not below 0.2, and the method returns
        // true.
        for (int i = 0; i < 3; i++) {
            test_data[0][i] = gold_as7_data[0][i] / gold_as7_data[0][1];
        }

        // trans_flag is false, so this check leaves lastSensorState untouched and does not disturb
        // the extrapolation chain used by calibrate.
        SensorSample sample = toXyz(type, rawX, rawY, y, false);
        Log.d("tv_cali_cct_v2_0", "CheckDelta, 检查是否满足标准, 输入的x: " + rawX + ", y: " + rawY);

        Log.d("tv_cali_cct_v2_0", "CheckDelta, Random_Sensor: " + TvUtils.printArrays(Random_Sensor));
        Log.d("tv_cali_cct_v2_0", "GoldenTv_Yn: " + GoldenTv_Yn);
        Log.d("tv_cali_cct_v2_0", "GoldenSensor_Zn: " + GoldenSensor_Zn);
        Log.d("tv_cali_cct_v2_0", "GoldenSensor: " + TvUtils.printArrays(GoldenSensor));
        Log.d("tv_cali_cct_v2_0", "gloden_410: " + TvUtils.printArrays(gold_as7_data));
        Log.d("tv_cali_cct_v2_0", "Normalized_GoldenCA410: " + TvUtils.printArrays(test_data));

        // The z term of the sample is 1 − x − y, as set in toXyz, and it is compared against the
        // third normalised reference value.
        double Delta_DE = Math.sqrt(
                Math.pow(SensorSample.getSensorX(sample) - test_data[0][0], 2) +
                        Math.pow(SensorSample.getSensorY(sample) - test_data[0][1], 2) +
                        Math.pow(SensorSample.getSensorZ(sample) - test_data[0][2], 2));

        float strModelParaRatio = (float) Math.sqrt(
                Math.pow(Random_Sensor[0][0] - GoldenSensor[0][0], 2) +
                        Math.pow(Random_Sensor[0][1] - GoldenSensor[0][1], 2) +
                        Math.pow(Random_Sensor[0][2] - GoldenSensor[0][2], 2));
        Log.d("tv_cali_cct_v2_0", "CheckDelta, Delta_DE: " + Delta_DE);
        Log.d("tv_cali_cct_v2_0", "CheckDelta, strModelParaRatio: " + strModelParaRatio);
        Log.d("tv_cali_cct_v2_0", "CheckDelta, GoldenSensor_Zn: " + GoldenSensor_Zn);
        Log.d("tv_cali_cct_v2_0", "CheckDelta, GoldenTv_Yn: " + GoldenTv_Yn);

        // Both limits must hold for a pass. Math.abs changes nothing here because sqrt is never
        // negative. An unset slot has a zero limit, and no distance is below zero, so that slot
        // always reports out of tolerance.
        if (Math.abs(strModelParaRatio) < GoldenTv_Yn + GoldenSensor_Zn * 2 && Delta_DE < 0.2) {
            return false;
        }
        return true;
    }

    /**
     * Turns raw sensor x, y and a third input T into four features: R = e^(−x/0.18), G =
     * e^(−y/0.18), B = e^(−(1−x−y)/0.18) and TRANS = e^(−T/1800). Column 0 of the slot matrix
     * weights them into X and column 1 into Y, and Z = 1 − X − Y. Example: x = 0.18 gives R = e^−1
     * ≈ 0.368, and T = 0 gives TRANS = 1. An unsupported color_type keeps the zero matrix
     * allocated here, which yields X = Y = 0 and Z = 1.
     */
    public SensorSample toXyz(int color_type, float x, float y, float T, boolean trans_flag) {
        SensorSample data;
        float[] result = new float[3];
        float M_matrix[][] = new float[5][4];
        float R, G, B, TRANS;

        Log.d("tv_cali_cct_v2_0", "sensor数据转换xzy, 输入的x: " + x + ", y: " + y + ", T: " + T);

        // B uses the implied third chromaticity coordinate 1 − x − y, so the three features
        // together depend only on x and y.
        R = (float) Math.exp(x / -0.18);
        G = (float) Math.exp((y) / -0.18);
        B = (float) Math.exp((1 - x - y) / -0.18);
        TRANS = (float) Math.exp(T / -1800.0);
        Log.d("tv_cali_cct_v2_0", "sensor数据指数转换后, 输入的 trans x: " + R + ", trans y: " + G + ", trans z: " + B + ", trans T: " + TRANS);

        // With trans_flag set, the raw pair is saved before conversion and the converted pair
        // after it. Together they form the base point that later correctXyz calls extrapolate
        // from.
        if (trans_flag) {
            lastSensorState[0][0] = x;
            lastSensorState[0][1] = y;
        }

        if (color_type == 1) {
            M_matrix = coefficients1;
        } else if (color_type == 2) {
            M_matrix = coefficients2;
        } else if (color_type == 3) {
            M_matrix = coefficients3;
        } else if (color_type == 4) {
            M_matrix = coefficients1;
        }
        // Only two output columns are computed. The supplied matrix needs at least five rows of at
        // least two entries, or an index exception is thrown.
        for (int i = 0; i < 2; i++) {
            result[i] = R * M_matrix[0][i] + G * M_matrix[1][i] + B * M_matrix[2][i] + TRANS * M_matrix[3][i] + M_matrix[4][i];
        }
        data = new SensorSample();
        SensorSample.setSensorX(data, result[0]);
        SensorSample.setSensorY(data, result[1]);
        SensorSample.setSensorZ(data, 1 - SensorSample.getSensorX(data) - SensorSample.getSensorY(data));
        Log.d("tv_cali_cct_v2_0", "data.color_x : " + SensorSample.getSensorX(data) + ", data.color_y : " + SensorSample.getSensorY(data) + ", data.color_z : " + SensorSample.getSensorZ(data));

        if (trans_flag) {
            lastSensorState[1][0] = SensorSample.getSensorX(data);
            lastSensorState[1][1] = SensorSample.getSensorY(data);

        }

        Log.d("tv_cali_cct_v2_0", "M_matrix: " + TvUtils.printArrays(M_matrix));

        return data;
    }

    /**
     * Linear extrapolation from the last known point: X = lastValueX + scale_x × (rawX −
     * lastRawX), and likewise for Y, with Z = 1 − X − Y. Example: last raw x 0.300 converted to
     * 0.310; with new raw x 0.302 and scale 1.5, the result is 0.310 + 1.5 × 0.002 = 0.313. matrix
     * must have a [0][1] element, because the log line already reads it.
     */
    public SensorSample correctXyz(float rawX, float rawY, float lastRawX, float lastRawY, float lastValueX, float lastValueY, float[][] matrix) {
        Log.d("tv_cali_cct_v2_0", "sensor数据转换xzy, 输入的x: " + rawX + ", y: " + rawY + ",输入的前一个sensor x: " + lastRawX + ", y: " + lastRawY + ",输入的前一个 x: " + lastValueX + ", y: " + lastValueY + ",paramX:" + matrix[0][0] + ", paramY:" + matrix[0][1]);

        SensorSample data = new SensorSample();
        float scale_x, scale_y;

        scale_x = matrix[0][0];
        scale_y = matrix[0][1];

        SensorSample.setSensorX(data, lastValueX + scale_x * (rawX - lastRawX));
        SensorSample.setSensorY(data, lastValueY + scale_y * (rawY - lastRawY));
        SensorSample.setSensorZ(data, 1 - SensorSample.getSensorX(data) - SensorSample.getSensorY(data));
        Log.d("tv_cali_cct_v2_0", "data.color_x : " + SensorSample.getSensorX(data) + ", data.color_y : " + SensorSample.getSensorY(data) + ", data.color_z : " + SensorSample.getSensorZ(data));

        // Unlike toXyz, this always stores the new pair, so consecutive calls chain. A second call
        // with the same raw values then returns the same result.
        lastSensorState[0][0] = rawX;
        lastSensorState[0][1] = rawY;
        lastSensorState[1][0] = SensorSample.getSensorX(data);
        lastSensorState[1][1] = SensorSample.getSensorY(data);
        return data;
    }


    /**
     * Computes the next gains for slot tempType. First it classifies each axis as above (1), below
     * (2) or inside (3) the tolerance box. Next it estimates the coordinate change per gain unit
     * from the change since the previous call, and turns each axis distance into a whole-unit
     * step. A case table then moves the channels that shift x and y. Many branches also add an
     * offset so that one channel lands exactly at 1024. colorType is 1 when an axis is out of the
     * box, 3 when no case applies, and 2 for an unsupported slot or out-of-range gains.
     */
    public RgbGain adjustGain(int tempType, float rawX, float rawY, float y, boolean trans_flag) {
        int iRValueL, iGValueL, iBValueL;
        SensorSample data = new SensorSample();
        RgbGain result = new RgbGain();
        double calcxError, calcyError;
        double TxValue, TyValue;
        float tolerance;

        // Upper limit for every channel. The lower limits depend on the slot and are set just
        // below.
        int rValueU = 1024, gValueU = 1024, bValueU = 1024;

        float[][] paramMatrix;

        // Each supported slot sets its target, tolerance, scale pair and per-channel lower gain
        // limits. Slot 3 has higher floors (800/860/800) than the others (680/740/680).
        if (tempType == 1) {
            TxValue = targetX1;
            TyValue = targetY1;
            tolerance = tolerance1;
            paramMatrix = paramMatrix1;
            iRValueL = 680;
            iGValueL = 740;
            iBValueL = 680;
        } else if (tempType == 2) {
            TxValue = targetX2;
            TyValue = targetY2;
            tolerance = tolerance2;
            paramMatrix = paramMatrix2;
            iRValueL = 680;
            iGValueL = 740;
            iBValueL = 680;
        } else if (tempType == 3) {
            TxValue = targetX3;
            TyValue = targetY3;
            tolerance = tolerance3;
            paramMatrix = paramMatrix3;
            iRValueL = 800;
            iGValueL = 860;
            iBValueL = 800;
        } else if (tempType == 4) {
            TxValue = targetX1;
            TyValue = targetY1;
            tolerance = tolerance1;
            paramMatrix = paramMatrix1;
            iRValueL = 680;
            iGValueL = 740;
            iBValueL = 680;
        } else {
            Log.d("tv_cali_cct_v2_0", "报错，不支持的色温 ");
            result.colorType = 2;
            return result;
        }

        Log.d("tv_cali_cct_v2_0", "调整白平衡，输出RGBGain值, iRValueL: " + iRValueL + ", iGValueL:" + iGValueL + ", iBValueL:" + iRValueL);
        Log.d("tv_cali_cct_v2_0", "调整白平衡，输出RGBGain值, TxValue: " + TxValue + ", TyValue:" + TyValue + ", ColorCoordinatesRange:" + tolerance);
        // 获取CA410的值, 这里获取到的是xyz标准值
        if (trans_flag) {
            data = toXyz(tempType, rawX, rawY, y, trans_flag);
        } else {
            data = correctXyz(rawX, rawY, lastSensorState[0][0], lastSensorState[0][1], lastSensorState[1][0], lastSensorState[1][1], paramMatrix);
        }
        lastX = SensorSample.getSensorX(data);
        lastY = SensorSample.getSensorY(data);
        // 判断1、偏大, 2、偏小, 3、刚好
        int yTestValueState = 0;
        int xTestValueState = 0;

        // 先判断y是不是太大
        if (lastY > TyValue + tolerance) {
            yTestValueState = 1;
            result.colorType = 1;

        } else if (lastY < TyValue - tolerance) {
            yTestValueState = 2;
            result.colorType = 1;

        } else if (lastY < TyValue + tolerance && lastY > TyValue - tolerance) {
            yTestValueState = 3;
        }

        if (lastX > TxValue + tolerance) {
            xTestValueState = 1;
            result.colorType = 1;

        } else if (lastX < TxValue - tolerance) {
            xTestValueState = 2;
            result.colorType = 1;

        } else if (lastX < TxValue + tolerance && lastX > TxValue - tolerance) {
            xTestValueState = 3;
        }

        //calcyError 为y轴的变化， calcxError为x轴的变化
        if ((gainR == 1024) && (gainG == 1024) && (gainB == 1024)) {
            calcxError = 0.0002;
            calcyError = 0.0004;
        } else {
            // Sensitivity is |Δcoordinate| divided by the effective gain change. For x, the blue
            // move is combined with the red move, and for y with the green move. When both moved
            // the same way, the difference of their moves is used; when they moved in opposite
            // directions, the sum. Example: B fell by 20 and R fell by 5, giving a denominator of
            // |20 − 5| = 15, so Δx = 0.003 yields 0.0002 per unit. Equal moves would give zero, so
            // the default is used instead.
            if (prevGainB > gainB) {
                if (prevGainR > gainR) {
                    if ((prevGainB - gainB - (prevGainR - gainR)) == 0) {
                        calcxError = 0.0002;

                    } else {
                        calcxError = Math.abs(prevX - lastX) / Math.abs(prevGainB - gainB - (prevGainR - gainR));

                    }
                } else if (prevGainR < gainR) {
                    calcxError = Math.abs(prevX - lastX) / (prevGainB - gainB + (gainR - prevGainR));
                } else {
                    calcxError = Math.abs(prevX - lastX) / (prevGainB - gainB);
                }
                if (prevGainG > gainG) {
                    if ((prevGainB - gainB - (prevGainG - gainG)) == 0) {
                        calcyError = 0.0004;
                    } else {
                        calcyError = Math.abs(prevY - lastY) / Math.abs(prevGainB - gainB - (prevGainG - gainG));
                    }
                } else if (prevGainG < gainG) {
                    calcyError = Math.abs(prevY - lastY) / (prevGainB - gainB + (gainG - prevGainG));
                } else {
                    calcyError = Math.abs(prevY - lastY) / (prevGainB - gainB);
                }

                Log.d("tv_cali_cct_v2_0", "调整白平衡，输出RGBGain值, 计算RGB值变化，PreviousB > CurrentB, 推算出Calcx" +
                        "Error: " + calcxError + ", CalcyError:" + calcyError);

            } else if (prevGainB < gainB) {
                if (prevGainR > gainR) {
                    calcxError = Math.abs(prevX - lastX) / (gainB - prevGainB + (prevGainR - gainR));
                } else if (prevGainR < gainR) {
                    if ((gainB - prevGainB - (gainR - prevGainR)) == 0) {
                        calcxError = 0.0002;
                    } else {
                        calcxError = Math.abs(prevX - lastX) / Math.abs(gainB - prevGainB - (gainR - prevGainR));
                    }
                } else {
                    calcxError = Math.abs(prevX - lastX) / (gainB - prevGainB);
                }
                if (prevGainG > gainG) {
                    calcyError = Math.abs(prevY - lastY) / (gainB - prevGainB + (prevGainG - gainG));
                } else if (prevGainG < gainG) {
                    if ((gainB - prevGainB - (gainG - prevGainG)) == 0) {
                        calcyError = 0.0004;
                    } else {
                        calcyError = Math.abs(prevY - lastY) / Math.abs(gainB - prevGainB - (gainG - prevGainG));
                    }
                } else {
                    calcyError = Math.abs(prevY - lastY) / (gainB - prevGainB);
                }
                Log.d("tv_cali_cct_v2_0", "调整白平衡，输出RGBGain值, 计算RGB值变化，PreviousB < CurrentB, 推算出Calcx" +
                        "Error: " + calcxError + ", CalcyError:" + calcyError);

            } else {
                // Blue did not change, so the red (for x) or green (for y) change is used alone.
                // If that channel also did not change, the raw coordinate difference is divided by
                // 1.
                if (prevGainR > gainR) {
                    calcxError = Math.abs(prevX - lastX) / (prevGainR - gainR);
                } else if (prevGainR < gainR) {
                    calcxError = Math.abs(prevX - lastX) / (gainR - prevGainR);
                } else {
                    calcxError = Math.abs(prevX - lastX) / 1;
                }
                if (prevGainG > gainG) {
                    calcyError = Math.abs(prevY - lastY) / (prevGainG - gainG);
                } else if (prevGainG < gainG) {
                    calcyError = Math.abs(prevY - lastY) / (gainG - prevGainG);
                } else {
                    calcyError = Math.abs(prevY - lastY) / 1;
                }
                Log.d("tv_cali_cct_v2_0", "调整白平衡，输出RGBGain值, 计算RGB值变化，PreviousB = CurrentB, 推算出Calcx" +
                        "Error: " + calcxError + ", CalcyError:" + calcyError);

            }
        }

        // History is saved before the gains move. The next call therefore compares its reading
        // with the gains that produced this one.
        prevGainR = gainR;
        prevGainG = gainG;
        prevGainB = gainB;
        prevX = lastX;
        prevY = lastY;

        // 设置最小值，防止分母为0
        if (calcxError < epsilon) {
            calcxError = 0.0002;
        }
        if (calcyError < 0.0004) {
            calcyError = 0.0004;
        }

        // 计算步长
        int yr = 1;
        int xr = 1;
        // Step = |target − measured| / sensitivity, truncated to an int and raised to at least 1.
        // Example: target y 0.329, measured 0.3352 and sensitivity 0.0004 give about 15.5, which
        // truncates to 15 gain units.
        double Gainvaluey = yr * Math.abs(TyValue - lastY) / calcyError;
        Gainvaluey = Gainvaluey * 1;
        int intt_Gainvaluey = (int) Gainvaluey;
        if (intt_Gainvaluey <= 0) {
            intt_Gainvaluey = 1;
        }
        Log.d("tv_cali_cct_v2_0", "调整白平衡，输出RGBGain值, 计算GB值变化，计算xy步长: " + intt_Gainvaluey);


        double Gainvaluex = xr * Math.abs(TxValue - lastX) / calcxError;
        Gainvaluex = Gainvaluex * 1;
        int intt_Gainvaluex = (int) Gainvaluex;
        if (intt_Gainvaluex <= 0) {
            intt_Gainvaluex = 1;
        }
        Log.d("tv_cali_cct_v2_0", "调整白平衡，输出RGBGain值, 计算RB值变化，计算xy步长: " + intt_Gainvaluex);


        // 调整增益, 判断当前的y是偏大、偏小，还是刚好
        if (yTestValueState == 1 && xTestValueState == 1) {
            // y偏大，x偏大
            if (gainB < 1024) {
                if (gainG < 1024) {
                    if (gainR < 1024) {
                        if (1024 - gainG + intt_Gainvaluey >= 1024 - gainR + intt_Gainvaluex) {
                            if (1024 - gainB >= 1024 - gainR + intt_Gainvaluex) {
                                gainG = gainG - intt_Gainvaluey + (1024 - gainR + intt_Gainvaluex);
                                gainB = gainB + (1024 - gainR + intt_Gainvaluex);
                                gainR = 1024;
                            } else if (1024 - gainB < 1024 - gainR + intt_Gainvaluex) {
                                gainR = gainR - intt_Gainvaluex + (1024 - gainB);
                                gainG = gainG - intt_Gainvaluey + (1024 - gainB);
                                gainB = 1024;
                            }
                        } else if (1024 - gainB >= 1024 - gainG + intt_Gainvaluey) {
                            gainR = gainR - intt_Gainvaluex + (1024 - gainG + intt_Gainvaluey);
                            gainB = gainB + (1024 - gainG + intt_Gainvaluey);
                            gainG = 1024;
                        } else if (1024 - gainB < 1024 - gainG + intt_Gainvaluey) {
                            gainR = gainR - intt_Gainvaluex + (1024 - gainB);
                            gainG = gainG - intt_Gainvaluey + (1024 - gainB);
                            gainB = 1024;
                        }
                    } else if (1024 - gainB >= intt_Gainvaluex) {
                        if (1024 - gainG - intt_Gainvaluey >= intt_Gainvaluex) {
                            gainR = 1024;
                            gainG = gainG - intt_Gainvaluey + intt_Gainvaluex;
                            gainB = gainB + intt_Gainvaluex;
                        } else {
                            gainR = gainR - intt_Gainvaluex + (1024 - gainG) - intt_Gainvaluey;
                            gainB = gainB + (1024 - gainG) - intt_Gainvaluey;
                            gainG = 1024;
                        }
                    } else if (1024 - gainG >= 1024 - gainB) {
                        gainR = gainR - intt_Gainvaluex + 1024 - gainB;
                        gainG = gainG - intt_Gainvaluey + 1024 - gainB;
                        gainB = 1024;
                    } else {
                        gainR = gainR - intt_Gainvaluex + (1024 - gainG);
                        gainB = gainB + (1024 - gainG);
                        gainG = 1024;
                    }
                } else if (intt_Gainvaluey > intt_Gainvaluex) {
                    if (1024 - gainB >= intt_Gainvaluey) {
                        if (gainR < 1024) {
                            int stepDiff = intt_Gainvaluey - intt_Gainvaluex;
                            if (1024 - gainR > stepDiff) {
                                gainR = gainR + stepDiff;
                                gainG = 1024;
                                gainB = gainB + intt_Gainvaluey;
                            } else {
                                gainG = gainG - intt_Gainvaluey + (1024 - gainR + intt_Gainvaluex);
                                gainB = gainB + (1024 - gainR + intt_Gainvaluex);
                                gainR = 1024;
                            }
                        } else {
                            gainR = 1024;
                            gainG = gainG - intt_Gainvaluey + intt_Gainvaluex;
                            gainB = gainB + intt_Gainvaluex;
                        }
                    } else if (1024 - gainB < intt_Gainvaluey && 1024 - gainB > intt_Gainvaluex) {
                        if (gainR < 1024) {
                            if (1024 - gainR >= 1024 - gainB - intt_Gainvaluex) {
                                gainR = gainR + 1024 - gainB - intt_Gainvaluex;
                                gainG = gainG - intt_Gainvaluey + 1024 - gainB;
                                gainB = 1024;
                            } else {
                                gainG = gainG - intt_Gainvaluey + intt_Gainvaluex + 1024 - gainR;
                                gainB = gainB + intt_Gainvaluex + 1024 - gainR;
                                gainR = 1024;
                            }
                        } else {
                            gainR = 1024;
                            gainG = gainG - intt_Gainvaluey + intt_Gainvaluex;
                            gainB = gainB + intt_Gainvaluex;
                        }
                    } else if (1024 - gainB <= intt_Gainvaluex) {
                        gainR = gainR - intt_Gainvaluex + 1024 - gainB;
                        gainG = gainG - intt_Gainvaluey + 1024 - gainB;
                        gainB = 1024;
                    }
                } else if (1024 - gainB >= intt_Gainvaluey) {
                    gainR = gainR - intt_Gainvaluex + intt_Gainvaluey;
                    gainG = 1024;
                    gainB = gainB + intt_Gainvaluey;
                } else if (1024 - gainB < intt_Gainvaluey) {
                    gainR = gainR - intt_Gainvaluex + 1024 - gainB;
                    gainG = gainG - intt_Gainvaluey + 1024 - gainB;
                    gainB = 1024;
                }
            } else {
                // B is already at the ceiling and there is no headroom to share, so R and G are
                // simply cut by their steps.
                gainR -= intt_Gainvaluex;
                gainG -= intt_Gainvaluey;
            }
        } else if ((yTestValueState == 1) && (xTestValueState == 2)) {
            // y偏大，x偏小
            if (gainB < 1024) {
                // y is high and x is low, so R should rise by the x step and G drop by the y step.
                // The branches shift all channels by a common amount so the channel nearest the
                // ceiling ends at 1024 without exceeding it.
                if (gainR < 1024) {
                    if (1024 - gainR >= intt_Gainvaluex) {
                        if (1024 - gainB >= 1024 - gainR - intt_Gainvaluex) {
                            if (gainG < 1024) {
                                if (intt_Gainvaluey >= 1024 - gainR - intt_Gainvaluex) {
                                    gainG = gainG - intt_Gainvaluey + (1024 - gainR) - intt_Gainvaluex;
                                    gainB = gainB + (1024 - gainR) - intt_Gainvaluex;
                                    gainR = 1024;
                                } else if (1024 - gainG >= 1024 - gainR - intt_Gainvaluex - intt_Gainvaluey) {
                                    gainG = gainG - intt_Gainvaluey + (1024 - gainR) - intt_Gainvaluex;
                                    gainB = gainB + (1024 - gainR) - intt_Gainvaluex;
                                    gainR = 1024;
                                } else {
                                    gainR = gainR + intt_Gainvaluex + intt_Gainvaluey + 1024 - gainG;
                                    gainB = gainB + intt_Gainvaluey + 1024 - gainG;
                                    gainG = 1024;
                                }
                            } else if (intt_Gainvaluey >= 1024 - gainR - intt_Gainvaluex) {
                                gainG = gainG - intt_Gainvaluey + (1024 - gainR) - intt_Gainvaluex;
                                gainB = gainB + (1024 - gainR) - intt_Gainvaluex;
                                gainR = 1024;
                            } else {
                                gainR = gainR + intt_Gainvaluex + intt_Gainvaluey;
                                gainG = 1024;
                                gainB = gainB + intt_Gainvaluey;
                            }
                        } else {
                            if (gainG < 1024) {
                                if (intt_Gainvaluey >= 1024 - gainB) {
                                    gainR = gainR + intt_Gainvaluex + (1024 - gainB);
                                    gainG = gainG + (1024 - gainB) - intt_Gainvaluey;
                                    gainB = 1024;
                                } else if (1024 - gainG + intt_Gainvaluey >= 1024 - gainB) {
                                    gainR = gainR + intt_Gainvaluex + (1024 - gainB);
                                    gainG = gainG + (1024 - gainB) - intt_Gainvaluey;
                                    gainB = 1024;
                                } else {
                                    gainR = gainR + intt_Gainvaluex + intt_Gainvaluey + 1024 - gainG;
                                    gainB = gainB + intt_Gainvaluey + 1024 - gainG;
                                    gainG = 1024;
                                }
                            } else if (intt_Gainvaluey >= 1024 - gainB) {
                                gainR = gainR + intt_Gainvaluex + (1024 - gainB);
                                gainG = gainG + (1024 - gainB) - intt_Gainvaluey;
                                gainB = 1024;
                            } else {
                                gainR = gainR + intt_Gainvaluex + intt_Gainvaluey;
                                gainG = 1024;
                                gainB = gainB + intt_Gainvaluey;
                            }
                        }
                    } else {
                        gainG = gainG - intt_Gainvaluey - intt_Gainvaluex + (1024 - gainR);
                        gainB = gainB - intt_Gainvaluex + 1024 - gainR;
                        gainR = 1024;
                    }
                } else {
                    gainR = 1024;
                    gainG = gainG - intt_Gainvaluey - intt_Gainvaluex;
                    gainB = gainB - intt_Gainvaluex;
                }
            } else {
                // B is at the ceiling. If R can absorb the whole x step it rises; otherwise R is
                // pinned at 1024 and the excess is taken from G and B instead.
                if (gainR < 1024) {
                    if (1024 - gainR >= intt_Gainvaluex) {
                        gainR = gainR + intt_Gainvaluex;
                        gainG -= intt_Gainvaluey;
                        gainB = 1024;
                    } else {
                        gainR = 1024;
                        gainG = gainG - intt_Gainvaluey - intt_Gainvaluex;
                        gainB = gainB - intt_Gainvaluex;
                    }
                } else {
                    gainR = 1024;
                    gainG = gainG - intt_Gainvaluey - intt_Gainvaluex;
                    gainB = gainB - intt_Gainvaluex;
                }
            }

        } else if (yTestValueState == 1 && xTestValueState == 3) {
            // y偏大，x刚好
            if (gainB < 1024) {
                // y is high and x is inside the box, so only G needs to drop by the y step. The
                // other branches rebalance R and B so that one channel reaches 1024.
                if (gainR < 1024) {
                    if (intt_Gainvaluey >= 1024 - gainR) {
                        if (1024 - gainB >= 1024 - gainR) {
                            gainG = gainG - intt_Gainvaluey + (1024 - gainR);
                            gainB = gainB + 1024 - gainR;
                            gainR = 1024;
                        } else {
                            gainR = gainR + 1024 - gainB;
                            gainG = gainG - intt_Gainvaluey + 1024 - gainB;
                            gainB = 1024;
                        }
                    } else {
                        if (gainG < 1024) {
                            if (1024 - gainG + intt_Gainvaluey >= 1024 - gainR) {
                                if (1024 - gainB >= 1024 - gainR) {
                                    gainG = gainG - intt_Gainvaluey + 1024 - gainR;
                                    gainB = gainB + 1024 - gainR;
                                    gainR = 1024;
                                } else {
                                    gainR = gainR + 1024 - gainB;
                                    gainG = gainG - intt_Gainvaluey + 1024 - gainB;
                                    gainB = 1024;
                                }
                            } else if (1024 - gainB >= 1024 - gainG + intt_Gainvaluey) {
                                gainR = gainR + (1024 - gainG + intt_Gainvaluey);
                                gainB = gainB + (1024 - gainG + intt_Gainvaluey);
                                gainG = 1024;
                            } else {
                                gainR = gainR + 1024 - gainB;
                                gainG = gainG - intt_Gainvaluey + (1024 - gainB);
                                gainB = 1024;
                            }
                        } else if (1024 - gainB >= intt_Gainvaluey) {
                            gainR = gainR + intt_Gainvaluey;
                            gainG = 1024;
                            gainB = gainB + intt_Gainvaluey;
                        } else {
                            gainR = gainR + 1024 - gainB;
                            gainG = gainG - intt_Gainvaluey + 1024 - gainB;
                            gainB = 1024;
                        }
                    }
                } else {
                    // R is already at the ceiling. When x lies above target, the remaining x
                    // distance divided by the x sensitivity (truncated) is added to G and B
                    // instead of lowering R.
                    double CurrentX = lastX;
                    if (CurrentX > TxValue) {
                        gainR = 1024;
                        gainG = gainG - intt_Gainvaluey + (int) ((CurrentX - TxValue) / calcxError);
                        gainB = gainB + (int) ((CurrentX - TxValue) / calcxError);
                    } else {
                        gainG -= intt_Gainvaluey;
                    }
                }
            } else {
                gainG -= intt_Gainvaluey;
            }
        } else if ((yTestValueState == 2) && (xTestValueState == 1)) {
            // y偏小，x偏大
            if (gainB < 1024) {
                // y is low and x is high, so G should rise and R drop. When G lacks headroom for
                // the whole y step, the surplus is removed from R and B instead, and G is pinned
                // at 1024.
                if (gainG < 1024) {
                    if (1024 - gainG >= intt_Gainvaluey) {
                        if (1024 - gainB >= 1024 - gainG - intt_Gainvaluey) {
                            gainR = gainR - intt_Gainvaluex + (1024 - gainG - intt_Gainvaluey);
                            gainB = gainB + 1024 - gainG - intt_Gainvaluey;
                            gainG = 1024;
                        } else {
                            gainR = gainR - intt_Gainvaluex + (1024 - gainB);
                            gainG = gainG + intt_Gainvaluey + 1024 - gainB;
                            gainB = 1024;
                        }
                    } else {
                        gainR = gainR - intt_Gainvaluex - intt_Gainvaluey + 1024 - gainG;
                        gainB = gainB - intt_Gainvaluey + 1024 - gainG;
                        gainG = 1024;
                    }
                } else {
                    gainR = gainR - intt_Gainvaluex - intt_Gainvaluey;
                    gainG = 1024;
                    gainB = gainB - intt_Gainvaluey;
                }
            } else {
                if (gainG < 1024) {
                    if (1024 - gainG >= intt_Gainvaluey) {
                        gainR -= intt_Gainvaluex;
                        gainG = gainG + intt_Gainvaluey;
                        gainB = 1024;
                    } else {
                        gainR = gainR - intt_Gainvaluex + (1024 - gainG - intt_Gainvaluey);
                        gainB = gainB - intt_Gainvaluey + 1024 - gainG;
                        gainG = 1024;
                    }
                } else {
                    gainR = gainR - intt_Gainvaluex - intt_Gainvaluey;
                    gainG = 1024;
                    gainB = gainB - intt_Gainvaluey;
                }
            }
        } else if ((yTestValueState == 2) && (xTestValueState == 2)) {
            // y偏小，x偏小
            if (gainG < 1024) {
                // y and x are both low, so R and G should both rise. Whatever part of a step
                // exceeds a channel's headroom is subtracted from the other channels, and that
                // channel is pinned at 1024.
                if (1024 - gainG >= intt_Gainvaluey) {
                    if (gainR < 1024) {
                        if (gainB < 1024) {
                            if (1024 - gainR >= intt_Gainvaluex) {
                                if (1024 - gainG - intt_Gainvaluey >= 1024 - gainR - intt_Gainvaluex) {
                                    if (1024 - gainB >= 1024 - gainR - intt_Gainvaluex) {
                                        gainG = gainG + intt_Gainvaluey + (1024 - gainR - intt_Gainvaluex);
                                        gainB = gainB + (1024 - gainR - intt_Gainvaluex);
                                        gainR = 1024;
                                    } else {
                                        gainR = gainR + intt_Gainvaluex + (1024 - gainB);
                                        gainG = gainG + intt_Gainvaluey + (1024 - gainB);
                                        gainB = 1024;
                                    }
                                } else if (1024 - gainB >= 1024 - gainG - intt_Gainvaluey) {
                                    gainR = gainR + intt_Gainvaluex + (1024 - gainG - intt_Gainvaluey);
                                    gainB = gainB + (1024 - gainG - intt_Gainvaluey);
                                    gainG = 1024;
                                } else {
                                    gainR = gainR + intt_Gainvaluex + (1024 - gainB);
                                    gainG = gainG + intt_Gainvaluey + (1024 - gainB);
                                    gainB = 1024;
                                }
                            } else {
                                gainG = gainG + intt_Gainvaluey - (intt_Gainvaluex - (1024 - gainR));
                                gainB = gainB - (intt_Gainvaluex - (1024 - gainR));
                                gainR = 1024;
                            }
                        } else if (1024 - gainR >= intt_Gainvaluex) {
                            gainR = gainR + intt_Gainvaluex;
                            gainG = gainG + intt_Gainvaluey;
                            gainB = 1024;
                        } else {
                            gainG = gainG + intt_Gainvaluey - (intt_Gainvaluex - (1024 - gainR));
                            gainB = gainB - (intt_Gainvaluex - (1024 - gainR));
                            gainR = 1024;
                        }
                    } else if (intt_Gainvaluey >= intt_Gainvaluex) {
                        if (1024 - gainG - intt_Gainvaluey >= intt_Gainvaluex) {
                            gainR = 1024;
                            gainG = gainG + intt_Gainvaluey + intt_Gainvaluex;
                            gainB -= intt_Gainvaluex;
                        } else {
                            gainR = 1024;
                            gainG = gainG + intt_Gainvaluey;
                            gainB -= intt_Gainvaluex;
                        }
                    } else {
                        gainR = 1024;
                        gainG = gainG + intt_Gainvaluey - intt_Gainvaluex;
                        gainB -= intt_Gainvaluex;
                    }
                } else {
                    if (gainR < 1024) {
                        if (intt_Gainvaluex >= intt_Gainvaluey - (1024 - gainG)) {
                            if (1024 - gainR >= intt_Gainvaluex - (intt_Gainvaluey - (1024 - gainG))) {
                                gainR = gainR + intt_Gainvaluex - (intt_Gainvaluey - (1024 - gainG));
                                gainB -= intt_Gainvaluey - (1024 - gainG);
                                gainG = 1024;
                            } else {
                                // G is recomputed first, and the new value is then used to work
                                // out how much B must give up.
                                int newGainG = 1024 - (intt_Gainvaluex - (intt_Gainvaluey - (1024 - gainG)) - (1024 - gainR));
                                gainG = newGainG;
                                gainB = gainB - (intt_Gainvaluey - (1024 - newGainG)) - (intt_Gainvaluex - (intt_Gainvaluey - (1024 - newGainG))) + (1024 - gainR);
                                gainR = 1024;
                            }
                        } else {
                            gainR = gainR - (intt_Gainvaluey - (1024 - gainG) - intt_Gainvaluex);
                            gainB -= intt_Gainvaluey - (1024 - gainG);
                            gainG = 1024;
                        }
                    } else if (intt_Gainvaluex >= intt_Gainvaluey - (1024 - gainG)) {
                        gainG = 1024 - (intt_Gainvaluex - (intt_Gainvaluey - (1024 - gainG)));
                        gainB -= intt_Gainvaluex;
                        gainR = 1024;
                    } else {
                        gainR = gainR - (intt_Gainvaluey - (1024 - gainG) - intt_Gainvaluex);
                        gainB -= intt_Gainvaluey - (1024 - gainG);
                        gainG = 1024;
                    }
                }
            } else if (intt_Gainvaluey >= intt_Gainvaluex) {
                if (gainR < 1024) {
                    int stepDiff = intt_Gainvaluey - intt_Gainvaluex;
                    if (1024 - gainR >= stepDiff) {
                        gainR = gainR + intt_Gainvaluey - intt_Gainvaluex;
                        gainG = 1024;
                        gainB -= intt_Gainvaluey;
                    } else {
                        gainR = 1024 - stepDiff;
                        gainG = 1024;
                        gainB -= intt_Gainvaluey;
                    }
                } else {
                    gainR = gainR - intt_Gainvaluey + intt_Gainvaluex;
                    gainG = 1024;
                    gainB -= intt_Gainvaluey;
                }
            } else {
                if (gainR < 1024) {
                    int stepDiff = intt_Gainvaluex - intt_Gainvaluey;
                    if (1024 - gainR >= stepDiff) {
                        gainR = gainR + stepDiff;
                        gainG = 1024;
                        gainB -= intt_Gainvaluey;
                    } else {
                        gainG = 1024 - (stepDiff - (1024 - gainR));
                        gainB = gainB - intt_Gainvaluex + 1024 - gainR;
                        gainR = 1024;
                    }
                } else {
                    gainR = 1024;
                    gainG = 1024 - (intt_Gainvaluex - intt_Gainvaluey);
                    gainB -= intt_Gainvaluex;
                }
            }

        } else if ((yTestValueState == 2) && (xTestValueState == 3)) {
            // y偏小，x刚好
            if (gainG < 1024) {
                // y is low and x is inside the box, so only G needs to rise by the y step. When G
                // lacks headroom, the excess is taken from R and B.
                if (1024 - gainG >= intt_Gainvaluey) {
                    if (gainB < 1024) {
                        if (gainR < 1024) {
                            if (1024 - gainB >= 1024 - gainG - intt_Gainvaluey) {
                                if (1024 - gainR >= 1024 - gainG - intt_Gainvaluey) {
                                    gainR = gainR + (1024 - gainG) - intt_Gainvaluey;
                                    gainB = gainB + (1024 - gainG) - intt_Gainvaluey;
                                    gainG = 1024;
                                } else {
                                    gainG = gainG + intt_Gainvaluey + (1024 - gainR);
                                    gainB = gainB + (1024 - gainR);
                                    gainR = 1024;
                                }
                            } else if (1024 - gainR >= 1024 - gainB) {
                                gainR = gainR + (1024 - gainB);
                                gainG = gainG + intt_Gainvaluey + (1024 - gainB);
                                gainB = 1024;
                            } else {
                                gainG = gainG + intt_Gainvaluey + (1024 - gainR);
                                gainB = gainB + (1024 - gainR);
                                gainR = 1024;
                            }
                        } else {
                            gainG = gainG + intt_Gainvaluey;
                        }
                    } else {
                        gainG = gainG + intt_Gainvaluey;
                    }
                } else {
                    gainR -= intt_Gainvaluey - (1024 - gainG);
                    gainB -= intt_Gainvaluey - (1024 - gainG);
                    gainG = 1024;
                }
            } else {
                gainR -= intt_Gainvaluey;
                gainG = 1024;
                gainB -= intt_Gainvaluey;
            }
        } else if ((yTestValueState == 3) && (xTestValueState == 1)) {
            // y刚好，x偏大
            if (gainG < 1024) {
                // y is inside the box and x is high, so R should drop by the x step. The branches
                // raise G and B by the smallest headroom so one of them reaches 1024.
                if (gainB < 1024) {
                    if (gainR < 1024) {
                        if (1024 - gainG >= 1024 - gainR + intt_Gainvaluex) {
                            if (1024 - gainB >= 1024 - gainR + intt_Gainvaluex) {
                                gainG = gainG + intt_Gainvaluex + (1024 - gainR);
                                gainB = gainB + intt_Gainvaluex + (1024 - gainR);
                                gainR = 1024;
                            } else {
                                gainR = gainR - intt_Gainvaluex + (1024 - gainB);
                                gainG = gainG + 1024 - gainB;
                                gainB = 1024;
                            }
                        } else if (1024 - gainB >= 1024 - gainG) {
                            gainR = gainR - intt_Gainvaluex + (1024 - gainG);
                            gainB = gainB + (1024 - gainG);
                            gainG = 1024;
                        } else {
                            gainR = gainR - intt_Gainvaluex + (1024 - gainB);
                            gainG = gainG + 1024 - gainB;
                            gainB = 1024;
                        }
                    } else if (1024 - gainB >= intt_Gainvaluex) {
                        if (1024 - gainG >= intt_Gainvaluex) {
                            gainR = 1024;
                            gainG = gainG + intt_Gainvaluex;
                            gainB = gainB + intt_Gainvaluex;
                        } else {
                            gainR = gainR - intt_Gainvaluex + (1024 - gainG);
                            gainB = gainB + (1024 - gainG);
                            gainG = 1024;
                        }
                    } else if (1024 - gainG >= 1024 - gainB) {
                        gainR = gainR - intt_Gainvaluex + (1024 - gainB);
                        gainG = gainG + (1024 - gainB);
                        gainB = 1024;
                    } else {
                        gainR = gainR - intt_Gainvaluex + (1024 - gainG);
                        gainB = gainB + (1024 - gainG);
                        gainG = 1024;
                    }
                } else {
                    gainR -= intt_Gainvaluex;
                }
            } else {
                gainR -= intt_Gainvaluex;
            }

        } else if ((yTestValueState == 3) && (xTestValueState == 2)) {
            // y刚好，x偏小
            if (gainG < 1024) {
                // y is inside the box and x is low, so R should rise by the x step. If R's
                // headroom is smaller than the step, R is pinned at 1024 and the excess is taken
                // from G and B.
                if (gainB < 1024) {
                    if (gainR < 1024) {
                        if (1024 - gainR >= intt_Gainvaluex) {
                            if (1024 - gainB >= 1024 - gainR - intt_Gainvaluex) {
                                if (1024 - gainG >= 1024 - gainR - intt_Gainvaluex) {
                                    gainG = gainG + (1024 - gainR - intt_Gainvaluex);
                                    gainB = gainB + (1024 - gainR - intt_Gainvaluex);
                                    gainR = 1024;
                                } else {
                                    gainR = gainR + intt_Gainvaluex + (1024 - gainG);
                                    gainB = gainB + 1024 - gainG;
                                    gainG = 1024;
                                }
                            } else if (1024 - gainG >= 1024 - gainB) {
                                gainR = gainR + intt_Gainvaluex + (1024 - gainB);
                                gainG = gainG + (1024 - gainB);
                                gainB = 1024;
                            } else {
                                gainR = gainR + intt_Gainvaluex + (1024 - gainG);
                                gainB = gainB + 1024 - gainG;
                                gainG = 1024;
                            }
                        } else {
                            gainG = gainG - intt_Gainvaluex + (1024 - gainR);
                            gainB = gainB - intt_Gainvaluex + (1024 - gainR);
                            gainR = 1024;
                        }
                    } else {
                        gainR = 1024;
                        gainG = gainG - intt_Gainvaluex;
                        gainB = gainB - intt_Gainvaluex;
                    }
                } else {
                    if (gainR < 1024) {
                        if (1024 - gainR >= intt_Gainvaluex) {
                            gainR = gainR + intt_Gainvaluex;
                            gainB = 1024;
                        } else {
                            gainG = gainG - intt_Gainvaluex + 1024 - gainR;
                            gainB = gainB - intt_Gainvaluex + 1024 - gainR;
                            gainR = 1024;
                        }
                    } else {
                        gainR = 1024;
                        gainG = gainG - intt_Gainvaluex;
                        gainB = gainB - intt_Gainvaluex;
                    }
                }
            } else {
                if (gainR < 1024) {
                    if (1024 - gainR >= intt_Gainvaluex) {
                        gainG = 1024;
                        gainR = gainR + intt_Gainvaluex;
                    } else {
                        gainG = gainG - intt_Gainvaluex + 1024 - gainR;
                        gainB = gainB - intt_Gainvaluex + 1024 - gainR;
                        gainR = 1024;
                    }
                } else {
                    gainR = 1024;
                    gainG = gainG - intt_Gainvaluex;
                    gainB -= intt_Gainvaluex;
                }
            }
        } else {
            // Reached when both axes are inside the box, or when an axis sat exactly on an edge.
            // It replaces the 1 set during classification, and the gains keep their values.
            result.colorType = 3;

        }

        // The range check comes after stepping, so even on failure the fields keep the
        // out-of-range gains. The next call continues from them unless resetGains is called.
        if ((gainR > rValueU) || (gainG > gValueU) || (gainB > bValueU) || (gainR < iRValueL) || (gainG < iGValueL) || (gainB < iBValueL)) {
            result.colorType = 2;
            Log.d("tv_cali_cct_v2_0", "报错，超过允许范围 ");

        }


        // 赋值
        result.redGain = gainR;
        result.greenGain = gainG;
        result.blueGain = gainB;
        Log.d("tv_cali_cct_v2_0", "更新gain, result.r_gain: " + result.redGain + "result.g_gain " +
                result.greenGain + "result.b_gain " + result.blueGain);
        Log.d("tv_cali_cct_v2_0", "更新gain是否成功： " + result.colorType);
        return result;
    }

    /**
     * Sets current and previous gains alike to 1024, so the next adjustGain call uses the starting
     * sensitivities. prevX, prevY, lastSensorState and calibrationCount are left as they are.
     */
    public void resetGains() {
        gainR = 1024;
        gainG = 1024;
        gainB = 1024;
        prevGainR = 1024;
        prevGainG = 1024;
        prevGainB = 1024;

    }

    // 初始化参数
    public void setCalibrationParameter(float[][] parameter, int index) {
        // index 1 fills slot 1, index 2 fills slot 3 and index 3 fills slot 2; any other index
        // stores nothing. The array reference is kept, not copied, and it needs a [0][1] element
        // because the log line reads it.
        Log.d("tv_cali_cct_v2_0", "setCalibrationParameter X:" + parameter[0][0] + " Y:" + parameter[0][1]);

        if (index == 1) {
            paramMatrix1 = parameter;
        } else if (index == 2) {
            paramMatrix3 = parameter;
        } else if (index == 3) {
            paramMatrix2 = parameter;
        }
    }

    // 初始化参数
    public void setReferenceMatrix(float[][] referenceMatrix, int index) {
        // Same index-to-slot mapping as setCalibrationParameter. The caller's array is kept by
        // reference.
        if (index == 1) {
            referenceMatrix1 = referenceMatrix;
        } else if (index == 2) {
            referenceMatrix3 = referenceMatrix;
        } else if (index == 3) {
            referenceMatrix2 = referenceMatrix;
        }
    }

    // 初始化参数
    public void setSensorMatrix(float[][] sensorMatrix, int index) {
        // Copies x and y into the preallocated row as [1, x, y], so the caller's array is not
        // kept. The index-to-slot mapping is the same as in the other setters.
        if (index == 1) {
            sensorMatrix1[0][0] = 1;
            sensorMatrix1[0][1] = sensorMatrix[0][0];
            sensorMatrix1[0][2] = sensorMatrix[0][1];
        } else if (index == 2) {
            sensorMatrix3[0][0] = 1;
            sensorMatrix3[0][1] = sensorMatrix[0][0];
            sensorMatrix3[0][2] = sensorMatrix[0][1];
        } else if (index == 3) {
            sensorMatrix2[0][0] = 1;
            sensorMatrix2[0][1] = sensorMatrix[0][0];
            sensorMatrix2[0][2] = sensorMatrix[0][1];
        }
    }

    /**
     * Unlike the other per-slot setters, index n fills slot n directly here. Each matrix needs at
     * least five rows of two entries for toXyz.
     */
    public void setCoefficients(float[][] coefficients, int index) {
        if (index == 1) {
            this.coefficients1 = coefficients;
        } else if (index == 2) {
            this.coefficients2 = coefficients;
        } else if (index == 3) {
            this.coefficients3 = coefficients;
        }
    }
    /**
     * Element 0 goes to slot 1, element 1 to slot 3 and element 2 to slot 2. The array must hold
     * at least three values.
     */
    public void setSensorYn(float[] goldenYn) {
        Log.e("tv_cali_cct_v2_0", "setSensorYn: " + Arrays.toString(goldenYn));

        this.goldenYn1 = goldenYn[0];
        this.goldenYn3 = goldenYn[1];
        this.goldenYn2 = goldenYn[2];
    }

    /**
     * Uses the same element-to-slot order as setSensorYn, and needs at least three values.
     */
    public void setSensorZn(float[] goldenZn) {
        Log.e("tv_cali_cct_v2_0", "setSensorZn: " + Arrays.toString(goldenZn));

        this.goldenZn1 = goldenZn[0];
        this.goldenZn3 = goldenZn[1];
        this.goldenZn2 = goldenZn[2];
    }

    /**
     * Reads three groups of (x, y, tolerance): elements 0 to 2 fill slot 1, 3 to 5 fill slot 3,
     * and 6 to 8 fill slot 2. The array needs at least nine values, and the x/y targets are
     * widened to double.
     */
    public void setTempTarget(float[] tempTarget) {
        Log.e("tv_cali_cct_v2_0", "setTempTarget: " + Arrays.toString(tempTarget));

        this.targetX1 = tempTarget[0];
        this.targetX3 = tempTarget[3];
        this.targetX2 = tempTarget[6];
        this.targetY1 = tempTarget[1];
        this.targetY3 = tempTarget[4];
        this.targetY2 = tempTarget[7];
        this.tolerance1 = tempTarget[2];
        this.tolerance3 = tempTarget[5];
        this.tolerance2 = tempTarget[8];
    }

}
