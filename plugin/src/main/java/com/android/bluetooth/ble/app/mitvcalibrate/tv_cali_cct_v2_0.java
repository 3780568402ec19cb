/*
 * Runs an iterative white-balance calibration for up to three colour-temperature slots. Setters
 * load per-slot conversion matrices, reference readings, tolerances and target windows. Each
 * reading goes to AdjustWhiteBalanceAll. It converts the sensor x, y and colour temperature to
 * chromaticity, either with TransFormXYZ (matrix model) or TransFormXYZ2 (a step from the last
 * saved point). If the result lies outside the window, it asks AdjustWhiteBalance for new R, G, B
 * gains no higher than 1024. Gains, previous readings, the saved sensor/chromaticity pair and the
 * attempt counter persist in fields, so one run must use one instance in call order. CheckDelta
 * separately screens a reading against reference data.
 */
package com.android.bluetooth.ble.app.mitvcalibrate;

import android.util.Log;

import java.util.Arrays;

/**
 * Instances hold mutable calibration state. AdjGammaNum, the Current/Previous gains,
 * Previousx/Previousy and Previousxy_Senseorxy all carry over from one call to the next.
 * resetRGBGain clears only the gains; a fresh instance clears everything.
 */
public class tv_cali_cct_v2_0
{
    private static final String TAG = "tv_cali_cct_v2_0_plugin";

    /**
     * Per-slot slopes used by TransFormXYZ2: [0][0] scales the change in sensor x and [0][1] the
     * change in sensor y. Slot 1 serves flags 1 and 4, slot 3 serves flag 2, and slot 2 serves
     * flag 3. With the initial zeros, TransFormXYZ2 just returns the last saved point.
     */
    private float [][] CalibrationParameter_1 = new float[1][2];
    private float [][] CalibrationParameter_2 = new float[1][2];
    private float [][] CalibrationParameter_3 = new float[1][2];
    /**
     * Per-slot reference triples read by CheckDelta. Each is divided by its middle element before
     * use, so a zero there produces NaN, and CheckDelta then returns true.
     */
    private float [][] gloden_410_1= new float[1][3];
    private float [][] gloden_410_2= new float[1][3];
    private float [][] gloden_410_3= new float[1][3];
    /**
     * Per-slot reference sensor points stored as {1, x, y}. The leading 1 matches the 1 that
     * CheckDelta puts in front of the live reading, so that term cancels in the distance. Until
     * setGlodenSensor fills a slot, all three entries are zero.
     */
    private float [][] GoldenSensor_1 = new float[1][3];
    private float [][] GoldenSensor_2 = new float[1][3];
    private float [][] GoldenSensor_3 = new float[1][3];
    /**
     * Per-slot tolerances. CheckDelta accepts a reading only when its distance from the slot's
     * golden sensor point is below Yn + 2 * Zn of that slot.
     */
    private float GoldenTv_Yn_1;
    private float GoldenTv_Yn_2;
    private float GoldenTv_Yn_3;
    private float GoldenSensor_Zn_1;
    private float GoldenSensor_Zn_2;
    private float GoldenSensor_Zn_3;
    /**
     * Target x, y and half-width per slot, all filled by setTempTarget. A point counts as inside
     * only when both |x - Tx| and |y - Ty| are strictly below the range.
     */
    private double TxValue1;
    private double TyValue1;
    private float ColorCoordinatesRange1;
    private double TxValue2;
    private double TyValue2;
    private float ColorCoordinatesRange2;
    private double TxValue3;
    private double TyValue3;
    private float ColorCoordinatesRange3;
    /**
     * Chromaticity from the latest AdjustWhiteBalance call. It is copied into Previousx/Previousy
     * before the gains are changed.
     */
    private double Currentx=0;
    private double Currenty=0;
    /**
     * Gains being tuned; 1024 is the ceiling. When all three equal 1024, AdjustWhiteBalance treats
     * the call as a first step and uses default sensitivities instead of measured ones.
     */
    private int CurrentR=1024;
    private int CurrentG=1024;
    private int CurrentB=1024;
    /**
     * Gains that were in force when Previousx/Previousy were measured. The initial 0 values are
     * never read: they matter only once Current* has left the all-1024 state, and by then
     * AdjustWhiteBalance has overwritten them.
     */
    private int PreviousR=0;
    private int PreviousG=0;
    private int PreviousB=0;
    private double Previousx=0;
    private double Previousy=0;
    /**
     * Number of gain adjustments in the current run. AdjustWhiteBalanceAll ends the run with mFlag
     * 2 once it reaches 30, and sets it back to 0 only on success.
     */
    int AdjGammaNum;

    /**
     * Per-slot 5x4 matrices for TransFormXYZ. Rows 0-3 weight the transformed x, y, z and T, row 4
     * is a constant offset, and only columns 0 and 1 are read. Until setOffsetMatrix replaces
     * them, these zero matrices make TransFormXYZ return x = y = 0.
     */
    private float [][] M1_matrix1 =new float[5][4];
    private float [][] M1_matrix2=new float[5][4];
    private float [][] M1_matrix3=new float[5][4];
    /**
     * Saved pair for TransFormXYZ2: row 0 holds sensor x, y and row 1 the chromaticity computed
     * from it. TransFormXYZ writes it only when needsave is true; TransFormXYZ2 rewrites it on
     * every call.
     */
    private float [][] Previousxy_Senseorxy=new float[2][2];


    public tv_cali_cct_v2_0()
    {
        // Fields not set here keep their declared initial values.
        AdjGammaNum = 0;
    }


    /**
     * Stores the caller's array itself in slot 1, 2 or 3, so later edits to that array change the
     * conversion; any other index is ignored. TransFormXYZ needs at least 5 rows of at least 2
     * columns.
     */
    public  void setOffsetMatrix(float[][] value,int offset_index)
    {
        switch(offset_index)
        {
            case 1:
                M1_matrix1 = value;
                break;
            case 2:
                M1_matrix2 = value;
                break;
            case 3:
                M1_matrix3 = value;
                break;
            default:
                break;
        }
    }

    /**
     * Same slot rule as setOffsetMatrix, also keeping the caller's array. CheckDelta needs a first
     * row of at least 3 values.
     */
    public  void setGloden410Matrix(float[][] value,int offset_index)
    {
        switch(offset_index)
        {
            case 1:
                gloden_410_1 = value;
                break;
            case 2:
                gloden_410_2 = value;
                break;
            case 3:
                gloden_410_3 = value;
                break;
            default:
                break;
        }
    }

    public void setCalibrationParameter(float[][] value, int index) {
        // value[0][0] and value[0][1] are read for logging before the index is checked. value
        // therefore needs a first row of two entries even when the index is outside 1..3 and
        // nothing is stored.
        Log.d(TAG,"setCalibrationParameter X:" + value[0][0] + " Y:" + value[0][1]);
        switch (index) {
            case 1: {
                CalibrationParameter_1 = value;
                break;
            }
            case 2: {
                CalibrationParameter_2 = value;
                break;
            }
            case 3: {
                CalibrationParameter_3 = value;
                break;
            }
            default:
                break;
        }
    }
    /**
     * Copies the reading into the slot's own array as {1, x, y} instead of keeping the caller's
     * array. value[0][0] is x and value[0][1] is y; any other index is ignored.
     */
    public void setGlodenSensor(float[][] value, int index) {
        switch (index) {
            case 1:
                GoldenSensor_1[0][0] = 1;
                GoldenSensor_1[0][1] = value[0][0];
                GoldenSensor_1[0][2] = value[0][1];
                break;
            case 2:
                GoldenSensor_2[0][0] = 1;
                GoldenSensor_2[0][1] = value[0][0];
                GoldenSensor_2[0][2] = value[0][1];
                break;
            case 3:
                GoldenSensor_3[0][0] = 1;
                GoldenSensor_3[0][1] = value[0][0];
                GoldenSensor_3[0][2] = value[0][1];
                break;
            default:
                break;
        }
    }
    /**
     * values[0], [1] and [2] go to slots 1, 2 and 3. An array with fewer than three entries throws
     * ArrayIndexOutOfBoundsException after the log line.
     */
    public void setSensorYn(float[] values) {
        Log.e(TAG, "setSensorYn: " + Arrays.toString(values));
        GoldenTv_Yn_1 = values[0];
        GoldenTv_Yn_2 = values[1];
        GoldenTv_Yn_3 = values[2];
    }
    /**
     * Same layout and length rule as setSensorYn, feeding the Zn half of CheckDelta's tolerance.
     */
    public void setSensorZn(float[] values) {
        Log.e(TAG, "setSensorZn: " + Arrays.toString(values));
        GoldenSensor_Zn_1 = values[0];
        GoldenSensor_Zn_2 = values[1];
        GoldenSensor_Zn_3 = values[2];
    }
    /**
     * Reads nine values as three (x, y, range) triples: indexes 0-2 for slot 1, 3-5 for slot 2 and
     * 6-8 for slot 3. For example, {0.28, 0.29, 0.003, ...} makes slot 1 accept x in (0.277,
     * 0.283) and y in (0.287, 0.293).
     */
    public void setTempTarget(float[] values) {
        Log.e(TAG, "setTempTarget: " + Arrays.toString(values));
        TxValue1 = values[0];
        TxValue2 = values[3];
        TxValue3 = values[6];
        TyValue1 = values[1];
        TyValue2 = values[4];
        TyValue3 = values[7];
        ColorCoordinatesRange1 = values[2];
        ColorCoordinatesRange2 = values[5];
        ColorCoordinatesRange3 = values[8];
    }

    /**
     * Setting the previous gains to 1024 as well means the next AdjustWhiteBalance call takes the
     * first-step path with default sensitivities. AdjGammaNum, Previousx/Previousy and
     * Previousxy_Senseorxy are left untouched.
     */
    public void resetRGBGain() {
        CurrentR = 1024;
        CurrentG = 1024;
        CurrentB = 1024;
        PreviousR = 1024;
        PreviousG = 1024;
        PreviousB = 1024;
    }

    /**
     * mFlag 1 means new gains are in mWhiteBalanceResult and calibration continues; 2 means stop
     * with an error; 3 means the point is inside the window. mFlag stays 0 when a coordinate sits
     * exactly on a window edge and the attempt limit has not been reached.
     */
    public static class GainResult {
        public WhiteBalance_result mWhiteBalanceResult;
        public int mFlag;
    }


    // white balance  色温某个点  flag、当前xy、当前色温
    public GainResult AdjustWhiteBalanceAll(int flag ,float sensor_x , float sensor_y, float CCT_T, boolean isAdjTarget) {
        // Decides one calibration step. Flags 1 and 4 use slot 1, flag 2 uses slot 3 and flag 3
        // uses slot 2; any other flag leaves target and range at 0 with zero slopes. With
        // isAdjTarget, the matrix model converts the reading and saves the new pair. Otherwise
        // TransFormXYZ2 extends the saved pair, which an earlier matrix call with saving, or an
        // earlier TransFormXYZ2 call, must have set.
        double Txvalue=0;
        double Tyvalue=0;
        float Coordinaterange=0;
        float[][] target_g=new float[1][2];
        GainResult gainResult = new GainResult();

        switch (flag) {
            case 1: {
                Txvalue = TxValue1;
                Tyvalue = TyValue1;
                Coordinaterange = ColorCoordinatesRange1;
                target_g = CalibrationParameter_1;
                break;
            }
            case 2: {
                Txvalue = TxValue3;
                Tyvalue = TyValue3;
                Coordinaterange = ColorCoordinatesRange3;
                target_g = CalibrationParameter_3;
                break;
            }
            case 3: {
                Txvalue = TxValue2;
                Tyvalue = TyValue2;
                Coordinaterange = ColorCoordinatesRange2;
                target_g = CalibrationParameter_2;
                break;
            }
            case 4: {
                Txvalue = TxValue1;
                Tyvalue = TyValue1;
                Coordinaterange = ColorCoordinatesRange1;
                target_g = CalibrationParameter_1;
                break;
            }
            default:
                break;

        }

        // AdjustWhiteBalance repeats this conversion with the same arguments and gets the same x
        // and y. The matrix path is deterministic, and on the TransFormXYZ2 path the pair saved
        // here makes the sensor difference zero.
        TransFormXYZData transFormXYZData;
        if (isAdjTarget) {
            transFormXYZData = TransFormXYZ(flag, sensor_x, sensor_y, CCT_T, isAdjTarget);
        } else {
            transFormXYZData = TransFormXYZ2(sensor_x, sensor_y, Previousxy_Senseorxy[0][0], Previousxy_Senseorxy[0][1], Previousxy_Senseorxy[1][0], Previousxy_Senseorxy[1][1], target_g);
        }
        float tempX = transFormXYZData.color_x;
        float tempY = transFormXYZData.color_y;
        Log.d(TAG,"转换后的X： "+  tempX + ", Y: " + tempY);

        // Outside means any coordinate strictly beyond target ± range. Example: Tx = 0.280, range
        // 0.003 and tempX = 0.2845 is above 0.283, so a gain step is requested while fewer than 30
        // have been made.
        if(  ( tempX > (Txvalue + Coordinaterange) || (tempX < (Txvalue-Coordinaterange)) || tempY < (Tyvalue - Coordinaterange) || tempY >  (Tyvalue + Coordinaterange)) && (AdjGammaNum < 30))
        {
            WhiteBalance_result result = AdjustWhiteBalance( flag , sensor_x, sensor_y, CCT_T , isAdjTarget); // white balance
            // Counted before the result is inspected, so a step that fails the range check also
            // uses up one of the 30 attempts.
            AdjGammaNum ++;
            // flag_cali 1 and 3 both lead to mFlag 1, so the caller applies the returned gains and
            // measures again. Only 2 ends the run here.
            if( result.flag_cali != 2)
            {
                gainResult.mWhiteBalanceResult = result;
                gainResult.mFlag = 1; // 更新gain值，继续校准
                Log.d(TAG,"更新gain值，继续校准");
            }
            else
            {
                Log.d(TAG,"白平衡计算出现错误 结束校准");
                gainResult.mWhiteBalanceResult = null;
                gainResult.mFlag = 2; // 出现错误 结束校准
            }
        }
        else if( tempX < (Txvalue + Coordinaterange)  && ( tempX > (Txvalue-Coordinaterange)) && tempY >(Tyvalue - Coordinaterange) && tempY <  (Tyvalue + Coordinaterange) && AdjGammaNum < 30){
            gainResult.mWhiteBalanceResult = null;
            gainResult.mFlag = 3; // 校准成功，结束校准
            Log.d(TAG,"校准成功, 结束校准");
            // Nothing else in this class lowers the counter. Because this branch also requires it
            // below 30, once it reaches 30 every later call on this instance returns mFlag 2.
            AdjGammaNum = 0;
            return gainResult;
        }
        Log.d(TAG,"校准第" + AdjGammaNum + "次");

        // Also runs after an adjustment. On the step that raises the counter from 29 to 30, the
        // freshly computed gains are dropped and mFlag 1 becomes 2, so at most 29 gain updates
        // reach the caller per run.
        if(  AdjGammaNum >= 30 ) {
            Log.d(TAG,"校准次数超过限制失败");
            gainResult.mWhiteBalanceResult = null;
            gainResult.mFlag = 2; // 出现错误 结束校准
        }

        return gainResult;

    }


    // TransFormXYZ
    public TransFormXYZData  TransFormXYZ(int flag ,float data_X , float data_Y, float data_T , boolean needsave )
    {
        // Converts a sensor reading (x, y, colour temperature T) with a slot matrix. z = 1 - x -
        // y; x, y and z each become exp(-v / 0.18) and T becomes exp(-T / 1800). Those four values
        // times matrix rows 0-3, plus row 4, give the output x and y. Here the flag maps directly
        // to the matrix index (2 to M1_matrix2, 3 to M1_matrix3), unlike the target and golden
        // lookups, where flag 2 reads slot 3.
        float[] Data_XYZ =new float[4];
        float[] Data_Input =new float[3];
        float[][] M_matrix =new float[5][4];
        float[] Data_Trans_XYZ =new float[4];
        Data_XYZ[0]=data_X;
        Data_XYZ[1]=data_Y;
        Data_XYZ[2]=1-data_X-data_Y;
        Data_XYZ[3]=data_T;
        Log.d(TAG,"sensor数据转换xzy, 输入的x: " + data_X + ", y: " + data_Y + ", T: " + data_T);
        // Example: x = 0.30 gives exp(-1.667) ≈ 0.189, and T = 6500 gives exp(-3.611) ≈ 0.027.
        Data_Trans_XYZ[0]=(float) Math.exp(Data_XYZ[0]/-0.18);
        Data_Trans_XYZ[1]=(float) Math.exp(Data_XYZ[1]/-0.18);
        Data_Trans_XYZ[2]=(float) Math.exp(Data_XYZ[2]/-0.18);
        Data_Trans_XYZ[3]=(float) Math.exp(Data_XYZ[3]/-1800.0);
        Log.d(TAG,"sensor数据指数转换后, 输入的 trans x: " + Data_Trans_XYZ[0] + ", trans y: " + Data_Trans_XYZ[1] + ", trans z: " + Data_Trans_XYZ[2] + ", trans T: " + Data_Trans_XYZ[3]);
        // Saves the raw sensor x and y as the base for later TransFormXYZ2 calls. CheckDelta
        // passes false so that its check leaves that base untouched.
        if (needsave) {
            Previousxy_Senseorxy[0][0]=Data_XYZ[0];
            Previousxy_Senseorxy[0][1]=Data_XYZ[1];
        }

        // Any flag outside 1..4 keeps the fresh zero matrix, so the result is x = y = 0 and z = 1.
        if(flag==1)
        {
            M_matrix=M1_matrix1;

        }
        else if(flag==2)
        {
            M_matrix=M1_matrix2;
        }
        else if(flag==3)
        {
            M_matrix=M1_matrix3;
        }else if(flag==4){
            M_matrix=M1_matrix1;
        }

        // Only output columns 0 and 1 are computed. z is then derived as 1 - x - y rather than
        // taken from the matrix.
        for(int i=0;i<2;i++)
        {
            Data_Input[i]=Data_Trans_XYZ[0]*M_matrix[0][i]+Data_Trans_XYZ[1]*M_matrix[1][i]+Data_Trans_XYZ[2]*M_matrix[2][i]+Data_Trans_XYZ[3]*M_matrix[3][i]+M_matrix[4][i];
        }

        TransFormXYZData transFormXYZData = new TransFormXYZData();
        transFormXYZData.color_x = Data_Input[0];
        transFormXYZData.color_y= Data_Input[1];
        transFormXYZData.color_z=(1-transFormXYZData.color_x-transFormXYZData.color_y);
        Log.d(TAG,"data.color_x : " + transFormXYZData.color_x + ", data.color_y : " + transFormXYZData.color_y + ", data.color_z : " + transFormXYZData.color_z);

        // Stores the computed point beside the sensor point saved above, completing the pair
        // TransFormXYZ2 steps from.
        if (needsave) {
            Previousxy_Senseorxy[1][0] = transFormXYZData.color_x;
            Previousxy_Senseorxy[1][1] = transFormXYZData.color_y;
        }
        Log.d(TAG,"M_matrix: " + TvUtils.printArrays(M_matrix));

        return transFormXYZData;
    }

    /**
     * Extrapolates linearly from the saved pair: new x = last_x + param[0][0] * (data_X -
     * previous_sensor_x), and likewise for y with param[0][1]. Example: last_x 0.280, slope 0.9
     * and sensor x moving from 0.300 to 0.310 give 0.289. While the pair is still all zeros, the
     * result is just slope times sensor value. param needs a first row of two entries.
     */
    public TransFormXYZData  TransFormXYZ2( float data_X , float data_Y, float previous_sensor_x ,float previous_sensor_y,float last_x,float last_y,float[][] param)
    {

        float Data_Input=0;

        float Data_Input2=0;

        Log.d(TAG,"sensor数据转换xzy, 输入的x: " + data_X + ", y: " + data_Y + ",输入的前一个sensor x: " + previous_sensor_x + ", y: " + previous_sensor_y + ",输入的前一个 x: " + last_x + ", y: " + last_y + ",paramX:" + param[0][0] + ", paramY:" + param[0][1]);

        Data_Input=last_x +param[0][0]*(data_X - previous_sensor_x );

        Data_Input2=last_y +param[0][1]*(data_Y - previous_sensor_y);
        TransFormXYZData transFormXYZData = new TransFormXYZData();
        transFormXYZData.color_x = Data_Input;
        transFormXYZData.color_y = Data_Input2;
        transFormXYZData.color_z=(1-transFormXYZData.color_x-transFormXYZData.color_y);
        Log.d(TAG,"data.color_x : " + transFormXYZData.color_x + ", data.color_y : " + transFormXYZData.color_y + ", data.color_z : " + transFormXYZData.color_z);
        // Saved unconditionally, so consecutive calls chain from each other. A second call with
        // the same sensor values returns the same point, because the difference term becomes zero.
        Previousxy_Senseorxy[0][0]=data_X;
        Previousxy_Senseorxy[0][1]=data_Y;
        Previousxy_Senseorxy[1][0]=transFormXYZData.color_x;
        Previousxy_Senseorxy[1][1]=transFormXYZData.color_y;
        return transFormXYZData ;
    }

    // check_delta: returns false when the sample meets the criteria
    public boolean  CheckDelta( int flag ,float sensor_x , float sensor_y, float CCT_T )
    {
        // Two tests must hold together. First, the distance between the matrix-converted (x, y, z)
        // and the normalized reference triple must be below 0.2. Second, the distance between {1,
        // sensor x, sensor y} and the golden sensor point must be below Yn + 2 * Zn. Slot
        // selection matches AdjustWhiteBalanceAll. Any other flag leaves zero references, whose
        // normalization yields NaN, so the method returns true.
        float GoldenTv_Yn = 0, GoldenSensor_Zn = 0;
        float[][] Normalized_GoldenCA410=new float[1][3]; //normalized
        float[][] gloden_410=new float[1][3];
        float[][] GoldenSensor = new float[1][3];
        float[][] Random_Sensor =new float[1][3];
        double Delta_DE=0;
        float strModelParaRatio=0;
        TransFormXYZData transFormXYZData = new TransFormXYZData();

        if(flag == 1)
        {
            GoldenTv_Yn = GoldenTv_Yn_1;
            gloden_410 = gloden_410_1;
            GoldenSensor = GoldenSensor_1;
            GoldenSensor_Zn = GoldenSensor_Zn_1;
        }
        else if(flag == 2)
        {
            GoldenTv_Yn = GoldenTv_Yn_3;
            gloden_410 = gloden_410_3;
            GoldenSensor = GoldenSensor_3;
            GoldenSensor_Zn = GoldenSensor_Zn_3;
        }
        else if(flag == 3)
        {
            GoldenTv_Yn = GoldenTv_Yn_2;
            gloden_410 = gloden_410_2;
            GoldenSensor = GoldenSensor_2;
            GoldenSensor_Zn = GoldenSensor_Zn_2;
        } else if (flag == 4) {
            GoldenTv_Yn = GoldenTv_Yn_1;
            gloden_410 = gloden_410_1;
            GoldenSensor = GoldenSensor_1;
            GoldenSensor_Zn = GoldenSensor_Zn_1;
        }


        // The leading 1 mirrors the layout setGlodenSensor uses for the golden point.
        Random_Sensor[0][0] = 1;
        Random_Sensor[0][1] = sensor_x;
        Random_Sensor[0][2] = sensor_y;


        // The outer loop runs once for the single row. Every entry is divided by the middle one,
        // for example {19.0, 20.0, 21.8} becomes {0.95, 1.0, 1.09}. f is read inside the loop, so
        // the middle entry is 1.0 after its own turn, but the entries divided before it already
        // used the original value.
        for(int i =0; i<1; i++)
            for(int j1 = 0; j1<3; j1++)
            {
                float f = gloden_410[i][1];
                Normalized_GoldenCA410[i][j1] = gloden_410[i][j1] / f;
            }

        // needsave is false, so this check leaves unchanged the pair that TransFormXYZ2 continues
        // from.
        transFormXYZData = TransFormXYZ( flag , sensor_x, sensor_y , CCT_T , false) ;
        Log.d(TAG,"CheckDelta, 检查是否满足标准, 输入的x: " + sensor_x + ", y: " + sensor_y );
        Log.d(TAG,"CheckDelta, Random_Sensor: " + TvUtils.printArrays(Random_Sensor));
        Log.d(TAG,"GoldenTv_Yn: " + GoldenTv_Yn);
        Log.d(TAG,"GoldenSensor_Zn: " + GoldenSensor_Zn);
        Log.d(TAG,"GoldenSensor: " + TvUtils.printArrays(GoldenSensor));
        Log.d(TAG,"gloden_410: " + TvUtils.printArrays(gloden_410));
        Log.d(TAG,"Normalized_GoldenCA410: " + TvUtils.printArrays(Normalized_GoldenCA410));

        // Euclidean distance in three components between the converted point and the normalized
        // reference; z on both sides comes from the same triple layout.
        Delta_DE=Math.sqrt(Math.pow((transFormXYZData.color_x - Normalized_GoldenCA410[0][0]),2)+Math.pow((transFormXYZData.color_y - Normalized_GoldenCA410[0][1]),2)+Math.pow((transFormXYZData.color_z - Normalized_GoldenCA410[0][2]),2)); //color difference
        // Once setGlodenSensor has filled the slot, the first term is 0 because both points start
        // with 1. What remains is the plain (x, y) distance between the live and golden sensor
        // readings.
        strModelParaRatio= (float) Math.sqrt(Math.pow((Random_Sensor[0][0] - GoldenSensor[0][0]),2)+Math.pow((Random_Sensor[0][1] - GoldenSensor[0][1]),2)+Math.pow((Random_Sensor[0][2]-GoldenSensor[0][2]),2)); //model ratio

        Log.d(TAG,"CheckDelta, Delta_DE: " + Delta_DE);
        Log.d(TAG,"CheckDelta, strModelParaRatio: " + strModelParaRatio);
        Log.d(TAG,"CheckDelta, GoldenSensor_Zn: " + GoldenSensor_Zn);
        Log.d(TAG,"CheckDelta, GoldenTv_Yn: " + GoldenTv_Yn);

        // Example: Yn = 0.01 and Zn = 0.005 give a limit of 0.02. A sensor point 0.015 from the
        // golden one passes this half, and the method returns false only if Delta_DE is also under
        // 0.2.
        if( (Math.abs(strModelParaRatio) < (GoldenTv_Yn + 2 * GoldenSensor_Zn)) && Delta_DE<0.2  )
        {
            return false;
        }
        return true;
    }


    /**
     * Computes the next R, G, B gains for one slot and reading, keeping them in Current* for the
     * next call. It converts the reading, classifies x and y against the window and estimates the
     * coordinate change per gain unit from the previous step. The remaining distance becomes
     * integer steps, which then move the gains. flag_cali ends as 1 (continue), 3 (nothing to
     * change) or 2 (unsupported slot or gains out of range); it is never left at 0.
     */
    public  WhiteBalance_result AdjustWhiteBalance(int color_temp, float sensor_x, float sensor_y, float CCT_T, boolean target)
    {
        double Txvalue=0;
        double Tyvalue=0;
        float Coordinaterange=0;
        float[][] target_g=new float[1][2];
        WhiteBalance_result result=new WhiteBalance_result();
        TransFormXYZData temp_a = new TransFormXYZData();
        // Lower gain limits checked at the end; a gain below these or above 1024 gives flag_cali
        // 2. Values 1, 2 and 4 of color_temp allow R/G/B down to 680/740/680; value 3 allows down
        // to 800/860/800.
        int result_up_b=800;
        int result_up_r=800;
        int result_up_g=860;




        // Target lookup matches AdjustWhiteBalanceAll. The default case returns flag_cali 2 with
        // zero gains before any field is changed.
        switch (color_temp) {
            case 1: {
                Txvalue = TxValue1;
                Tyvalue = TyValue1;
                Coordinaterange = ColorCoordinatesRange1;
                target_g = CalibrationParameter_1;
                result_up_b=680;
                result_up_r=680;
                result_up_g=740;
                break;
            }
            case 2: {
                Txvalue = TxValue3;
                Tyvalue = TyValue3;
                Coordinaterange = ColorCoordinatesRange3;
                target_g = CalibrationParameter_3;
                result_up_b=680;
                result_up_r=680;
                result_up_g=740;
                break;
            }
            case 3: {
                Txvalue = TxValue2;
                Tyvalue = TyValue2;
                Coordinaterange = ColorCoordinatesRange2;
                target_g = CalibrationParameter_2;
                result_up_b=800;
                result_up_r=800;
                result_up_g=860;
                break;
            }
            case 4: {
                Txvalue = TxValue1;
                Tyvalue = TyValue1;
                Coordinaterange = ColorCoordinatesRange1;
                target_g = CalibrationParameter_1;
                result_up_b=680;
                result_up_r=680;
                result_up_g=740;
                break;
            }
            default:
                Log.d(TAG,"报错，不支持的色温 ");
                result.flag_cali = 2; // 报错，结束校准
                return result;
        }

        Log.d(TAG,"调整白平衡，输出RGBGain值, iRValueL: " +result_up_r + ", iGValueL:" + result_up_g+ ", iBValueL:" + result_up_b);
        Log.d(TAG,"调整白平衡，输出RGBGain值, TxValue: " +Txvalue + ", TyValue:" + Tyvalue+ ", ColorCoordinatesRange:" + Coordinaterange);


        // 转换 XYZ color
        TransFormXYZData data;

        // true takes the matrix path and saves the pair. false extends the pair that
        // AdjustWhiteBalanceAll has just saved for this same reading, so the result equals its
        // tempX and tempY.
        if (target) {
            data  = TransFormXYZ( color_temp,sensor_x,sensor_y, CCT_T , target);
        }else {
            data   = TransFormXYZ2(sensor_x, sensor_y, Previousxy_Senseorxy[0][0], Previousxy_Senseorxy[0][1], Previousxy_Senseorxy[1][0], Previousxy_Senseorxy[1][1] , target_g);
        }
        Currentx = data.color_x;
        Currenty = data.color_y;

        //进行x y 上下限检查 (1: 超上限, 2: 超下限, 3: 在范围内, 0: 落在边界上)
        int yState;
        // Only the out-of-range states set flag_cali. A value exactly on a limit gets state 0,
        // which no adjustment branch below handles, so it reaches the final else.
        if(Currenty > (Tyvalue + Coordinaterange))
        {
            result.flag_cali = 1; // 继续校准
            yState = 1;
        }else if(Currenty < (Tyvalue - Coordinaterange))
        {
            result.flag_cali = 1; // 继续校准
            yState = 2;
        }else if(Currenty < (Tyvalue + Coordinaterange) && Currenty > (Tyvalue - Coordinaterange))
        {
            yState = 3;
        }else
        {
            yState = 0;
        }

        int xState;
        if(Currentx > (Txvalue + Coordinaterange))
        {
            result.flag_cali = 1; // 继续校准
            xState = 1;
        }else if(Currentx < (Txvalue - Coordinaterange))
        {
            result.flag_cali = 1; // 继续校准
            xState = 2;
        }else if(Currentx < (Txvalue + Coordinaterange) && Currentx > (Txvalue - Coordinaterange))
        {
            xState = 3;
        }else
        {
            xState = 0;
        }


        //### 首次计算，判断现有的RGB为初值
        double CalcxError=0;
        double CalcyError=0;
        // All gains at 1024 counts as a first step, since no earlier gain change exists to measure
        // from; 0.0002 per unit for x and 0.0004 for y are used. The same happens whenever a later
        // step brings all three back to 1024.
        if( (CurrentR  == 1024) && (CurrentG  == 1024) && (CurrentB == 1024) )
        {
            // 修改为 默认值
            CalcxError = 0.0002;
            CalcyError = 0.0004;
        }
        else
        {
            // Sensitivity is the measured |Δx| (or |Δy|) divided by a gain change built from the B
            // and R (or B and G) changes between previous and current gains. Opposite-direction
            // moves add their magnitudes. Same-direction moves use the absolute difference,
            // falling back to the default when it is zero. Every divisor reached is positive.
            if( PreviousB > CurrentB  ) // B 减小
            {
                if( PreviousR > CurrentR ) //R 减小
                {
                    // Equal drops in B and R leave a zero divisor, so the default is used instead
                    // of dividing.
                    if( (PreviousB - CurrentB - (PreviousR - CurrentR) )  == 0)
                    {
                        CalcxError = 0.0002;
                    }
                    else
                    {
                        CalcxError = Math.abs( Previousx - Currentx ) / Math.abs( PreviousB - CurrentB - (PreviousR - CurrentR) );
                    }

                } // 结束   if( PreviousR > CurrentR ) //R 减小
                else if(PreviousR < CurrentR)  // R 增加
                {
                    // Example: B down 10 and R up 5 give a divisor of 15; an x shift of 0.0045
                    // then yields 0.0003 per gain unit.
                    CalcxError = Math.abs( Previousx - Currentx ) / (PreviousB - CurrentB + (CurrentR - PreviousR) );
                }
                else // R 持平
                {
                    CalcxError = Math.abs( Previousx - Currentx ) / (PreviousB - CurrentB  );
                }

                // CalcyError值的计算
                if( PreviousG > CurrentG ) // G 减小
                {
                    if( (PreviousB - CurrentB - (PreviousG - CurrentG)) == 0)
                    {
                        CalcyError = 0.0004;
                    }
                    else
                    {
                        CalcyError = Math.abs( Previousy - Currenty ) / Math.abs( PreviousB - CurrentB - (PreviousG - CurrentG ) );
                    }

                } // 结束   if( PreviousG > CurrentG ) //G 减小
                else if(PreviousG < CurrentG)  // G 增加
                {
                    CalcyError = Math.abs( Previousy - Currenty ) / ( PreviousB - CurrentB +( CurrentG - PreviousG ) );
                }
                else // G 持平
                {
                    CalcyError = Math.abs( Previousy - Currenty ) / ( PreviousB - CurrentB );
                }
                Log.d(TAG,"调整白平衡，输出RGBGain值, 计算RGB值变化，PreviousB > CurrentB, 推算出CalcxError: " + CalcxError + ", CalcyError:" + CalcyError);
            }
            else if( PreviousB < CurrentB  ) // B 增大
            {
                if( PreviousR > CurrentR ) //R 减小
                {
                    CalcxError = Math.abs( Previousx - Currentx ) / (CurrentB - PreviousB + (PreviousR - CurrentR) );
                }
                else if( PreviousR < CurrentR )
                {
                    if( (CurrentB - PreviousB - (CurrentR - PreviousR)) == 0)
                    {
                        CalcxError = 0.0002;
                    }
                    else
                    {
                        CalcxError = Math.abs( Previousx - Currentx ) / Math.abs(CurrentB - PreviousB - (CurrentR - PreviousR) );
                    }
                } // 结束   if( PreviousR > CurrentR ) //R 减小
                else // R 持平
                {
                    CalcxError = Math.abs( Previousx - Currentx ) / (CurrentB - PreviousB );
                }
                // CalcyError值的计算
                if( PreviousG > CurrentG ) // G 减小
                {
                    CalcyError = Math.abs( Previousy - Currenty ) / (CurrentB - PreviousB + (PreviousG - CurrentG ) );
                }
                else if( PreviousG < CurrentG  ) // G 增大
                {
                    if( (CurrentB - PreviousB -  (CurrentG - PreviousG)) == 0)
                    {
                        CalcyError = 0.0004;
                    }
                    else
                    {
                        CalcyError = Math.abs( Previousy - Currenty ) /  Math.abs(CurrentB - PreviousB - ( CurrentG - PreviousG ) );
                    }
                } // 结束   if( PreviousG > CurrentG ) //G 减小
                else // G 持平
                {
                    CalcyError = Math.abs( Previousy - Currenty ) / (CurrentB - PreviousB );
                }
                Log.d(TAG,"调整白平衡，输出RGBGain值, 计算RGB值变化，PreviousB < CurrentB, 推算出CalcxError: " + CalcxError + ", CalcyError:" + CalcyError);
            } // 结束 B 增大
            else // B 持平
            {
                // CalcxError值的计算
                if( PreviousR > CurrentR ) // R 减小
                {
                    CalcxError = Math.abs( Previousx - Currentx ) / (PreviousR - CurrentR);
                }
                else if( PreviousR < CurrentR  ) // R占空比 增大
                {
                    CalcxError = Math.abs( Previousx - Currentx ) / (CurrentR - PreviousR);
                }
                else    // R 持平
                {
                    // Neither B nor R changed, so the raw |Δx| is taken as the sensitivity, as if
                    // the divisor were one; the floor below still applies.
                    CalcxError = Math.abs( Previousx - Currentx );
                }
                // CalcyError值的计算
                if( PreviousG > CurrentG ) // G 减小
                {
                    CalcyError = Math.abs( Previousy - Currenty ) / (PreviousG - CurrentG);
                }
                else if( PreviousG < CurrentG  ) // G 增大
                {
                    CalcyError = Math.abs( Previousy - Currenty ) / (CurrentG - PreviousG);
                }
                else // G 持平
                {
                    CalcyError = Math.abs( Previousy - Currenty );
                }
                Log.d(TAG,"调整白平衡，输出RGBGain值, 计算RGB值变化，PreviousB = CurrentB, 推算出CalcxError: " + CalcxError + ", CalcyError:" + CalcyError);
            } // 结束   if( PreviousB > CurrentB  )
        }

        //##更新之前的RGBXY
        PreviousR = CurrentR;
        PreviousG = CurrentG;
        PreviousB = CurrentB;
        Previousx = Currentx;
        Previousy = Currenty;


        // 误差下限
        if(CalcxError < 0.0002)
        {
            CalcxError = 0.0002;
        }
        if(CalcyError < 0.0004)
        {
            CalcyError = 0.0004;
        }

        //计算步长，需要根据当前和目标值的距离的差值 计算步长
        int iGBStep = 0;
        // Step = distance to the target centre (not the window edge) divided by the sensitivity,
        // truncated, with a minimum of 1. Example: Ty = 0.290, Currenty = 0.3001 and CalcyError =
        // 0.0004 give 25.25, so iGBStep = 25. This step drives G relative to the other channels.
        int iYdistance = (int)( 1.0 * Math.abs( Tyvalue - Currenty ) / CalcyError  );
        if(iYdistance > 0)
        {
            iGBStep = iYdistance;
        }
        else
        {
            iGBStep = 1;
        }

        Log.d(TAG,"调整白平衡，输出RGBGain值, 计算GB值变化，计算xy步长: " + iGBStep );


        int iRBStep = 0;

        // Same rule for x, driving R relative to the others. Example: Tx = 0.280, Currentx =
        // 0.2813 and CalcxError = 0.0002 give 6.5, so iRBStep = 6.
        int iXdistance = (int)( 1.0 * Math.abs( Txvalue - Currentx ) / CalcxError  );
        if(iXdistance > 0)
        {
            iRBStep = iXdistance;
        }
        else
        {
            iRBStep = 1;
        }
        Log.d(TAG,"调整白平衡，输出RGBGain值, 计算RB值变化，计算xy步长: " + iRBStep );

        // 开始调整xy值
        if( yState == 1 && xState == 1 ) // y > uplimit, x > uplimit
        {
            // Both coordinates are too high, so R must drop by iRBStep and G by iGBStep relative
            // to B. With B at 1024 this is done directly. With B below 1024, the branches raise
            // channels instead, so that one of them lands at 1024 while the same relative drops
            // hold.
            int blue = CurrentB;
            if( blue < 1024 )
            {
                int green = CurrentG;
                if( green < 1024 )
                {
                    int red = CurrentR;
                    if( red < 1024 )
                    {
                        // All three are below 1024. Each side of the comparison is how far a
                        // channel must rise to reach 1024 after its step, and the channel needing
                        // the larger rise is capped at 1024 only if B has that much headroom.
                        if( 1024 - green + iGBStep >= 1024 - red + iRBStep )
                        {
                            if( 1024 - blue >= 1024 - red + iRBStep )
                            {
                                CurrentG = green - iGBStep + (1024 - red + iRBStep);
                                CurrentB = blue + (1024 - red + iRBStep);
                                CurrentR = 1024;
                            }
                            else if( 1024 - blue < 1024 - red + iRBStep )
                            {
                                CurrentR = red - iRBStep + (1024 - blue);
                                CurrentG = green - iGBStep + (1024 - blue);
                                CurrentB = 1024;
                            }
                        }
                        else if( 1024 - blue >= 1024 - green + iGBStep )
                        {
                            // Example: red 1000, green 1010, blue 990, iRBStep 4, iGBStep 6. 1024
                            // - green + 6 = 20 is below 28, and B has 34 ≥ 20 headroom, so R
                            // becomes 1016, B 1010 and G 1024. Relative to B, R fell by 4 and G by
                            // 6.
                            CurrentR = red - iRBStep + (1024 - green + iGBStep);
                            CurrentB = blue + (1024 - green + iGBStep);
                            CurrentG = 1024;
                        }
                        else if( 1024 - blue < 1024 - green + iGBStep )
                        {
                            CurrentR = red - iRBStep + (1024 - blue);
                            CurrentG = green - iGBStep + (1024 - blue);
                            CurrentB = 1024;
                        }
                    }
                    else if( 1024 - blue >= iRBStep )
                    {
                        if( 1024 - green - iGBStep >= iRBStep )
                        {
                            CurrentR = 1024;
                            CurrentG = green - iGBStep + iRBStep;
                            CurrentB = blue + iRBStep;
                        }
                        else
                        {
                            CurrentR = red - iRBStep + (1024 - green) - iGBStep;
                            CurrentB = blue + (1024 - green) - iGBStep;
                            CurrentG = 1024;
                        }
                    }
                    else if( 1024 - green >= 1024 - blue )
                    {
                        CurrentR = red - iRBStep + 1024 - blue;
                        CurrentG = green - iGBStep + 1024 - blue;
                        CurrentB = 1024;
                    }
                    else
                    {
                        CurrentR = red - iRBStep + (1024 - green);
                        CurrentB = blue + (1024 - green);
                        CurrentG = 1024;
                    }
                }
                else if( iGBStep > iRBStep )
                {
                    if( 1024 - blue >= iGBStep )
                    {
                        int red = CurrentR;
                        if( red < 1024 )
                        {
                            int stepDiff = iGBStep - iRBStep;
                            if( 1024 - red > stepDiff )
                            {
                                // G is at 1024, so B rises by iGBStep and R by the step
                                // difference; relative to B, G falls by iGBStep and R by iRBStep.
                                CurrentR = red + stepDiff;
                                CurrentG = 1024;
                                CurrentB = blue + iGBStep;
                            }
                            else
                            {
                                CurrentG = green - iGBStep + (1024 - red + iRBStep);
                                CurrentB = blue + (1024 - red + iRBStep);
                                CurrentR = 1024;
                            }
                        }
                        else
                        {
                            CurrentR = 1024;
                            CurrentG = green - iGBStep + iRBStep;
                            CurrentB = blue + iRBStep;
                        }
                    }
                    else if( 1024 - blue < iGBStep && 1024 - blue > iRBStep )
                    {
                        int red = CurrentR;
                        if( red < 1024 )
                        {
                            if( 1024 - red >= 1024 - blue - iRBStep )
                            {
                                CurrentR = red + 1024 - blue - iRBStep;
                                CurrentG = green - iGBStep + 1024 - blue;
                                CurrentB = 1024;
                            }
                            else
                            {
                                CurrentG = green - iGBStep + iRBStep + 1024 - red;
                                CurrentB = blue + iRBStep + 1024 - red;
                                CurrentR = 1024;
                            }
                        }
                        else
                        {
                            CurrentR = 1024;
                            CurrentG = green - iGBStep + iRBStep;
                            CurrentB = blue + iRBStep;
                        }
                    }
                    else
                    {
                        if( 1024 - blue <= iRBStep )
                        {
                            CurrentR = CurrentR - iRBStep + 1024 - blue;
                            CurrentG = CurrentG - iGBStep + 1024 - blue;
                            CurrentB = 1024;
                        }
                    }
                }
                else if( 1024 - blue >= iGBStep )
                {
                    // Same scheme with iGBStep not above iRBStep: B and G gain iGBStep over R's
                    // net change, giving relative drops of iGBStep for G and iRBStep for R.
                    CurrentR = CurrentR - iRBStep + iGBStep;
                    CurrentG = 1024;
                    CurrentB = blue + iGBStep;
                }
                else if( 1024 - blue < iGBStep )
                {
                    CurrentR = CurrentR - iRBStep + 1024 - blue;
                    CurrentG = green - iGBStep + 1024 - blue;
                    CurrentB = 1024;
                }
            }
            else
            {
                // B already at 1024, so R and G are lowered directly. The range check at the end
                // catches them going below the limits.
                CurrentR -= iRBStep;
                CurrentG -= iGBStep;
            }
        }
        else if( yState == 1 && xState == 2 ) // y > uplimit, x < lowerlimit
        {
            // y is too high and x too low, so R must rise relative to B by iRBStep while G also
            // falls. When R has room it is raised directly, or the channels are shifted so one
            // sits at 1024. Without room, R is set to 1024 and the remainder comes out of G and B.
            int blue = CurrentB;
            if( blue < 1024 )
            {
                int red = CurrentR;
                if( red < 1024 )
                {
                    if( 1024 - red >= iRBStep )
                    {
                        if( 1024 - blue >= 1024 - red - iRBStep )
                        {
                            int green = CurrentG;
                            if( green < 1024 )
                            {
                                if( iGBStep >= 1024 - red - iRBStep )
                                {
                                    CurrentG = green - iGBStep + (1024 - red) - iRBStep;
                                    CurrentB = blue + (1024 - red) - iRBStep;
                                    CurrentR = 1024;
                                }
                                else if( 1024 - green >= 1024 - red - iRBStep - iGBStep )
                                {
                                    CurrentG = green - iGBStep + (1024 - red) - iRBStep;
                                    CurrentB = blue + (1024 - red) - iRBStep;
                                    CurrentR = 1024;
                                }
                                else
                                {
                                    CurrentR = red + iRBStep + iGBStep + 1024 - green;
                                    CurrentB = blue + iGBStep + 1024 - green;
                                    CurrentG = 1024;
                                }
                            }
                            else if( iGBStep >= 1024 - red - iRBStep )
                            {
                                CurrentG = green - iGBStep + (1024 - red) - iRBStep;
                                CurrentB = blue + (1024 - red) - iRBStep;
                                CurrentR = 1024;
                            }
                            else
                            {
                                CurrentR = red + iRBStep + iGBStep;
                                CurrentG = 1024;
                                CurrentB = blue + iGBStep;
                            }
                        }
                        else
                        {
                            int green = CurrentG;
                            if( green < 1024 )
                            {
                                if( iGBStep >= 1024 - blue )
                                {
                                    CurrentR = red + iRBStep + (1024 - blue);
                                    CurrentG = green + (1024 - blue) - iGBStep;
                                    CurrentB = 1024;
                                }
                                else if( 1024 - green + iGBStep >= 1024 - blue )
                                {
                                    CurrentR = red + iRBStep + (1024 - blue);
                                    CurrentG = green + (1024 - blue) - iGBStep;
                                    CurrentB = 1024;
                                }
                                else
                                {
                                    CurrentR = red + iRBStep + iGBStep + 1024 - green;
                                    CurrentB = blue + iGBStep + 1024 - green;
                                    CurrentG = 1024;
                                }
                            }
                            else if( iGBStep >= 1024 - blue )
                            {
                                CurrentR = red + iRBStep + (1024 - blue);
                                CurrentG = green + (1024 - blue) - iGBStep;
                                CurrentB = 1024;
                            }
                            else
                            {
                                CurrentR = red + iRBStep + iGBStep;
                                CurrentG = 1024;
                                CurrentB = blue + iGBStep;
                            }
                        }
                    }
                    else
                    {
                        // R cannot take the full step. R goes to 1024, B rises by only (1024 -
                        // red) - iRBStep, and G also loses iGBStep, keeping R's rise over B at
                        // iRBStep.
                        CurrentG = CurrentG - iGBStep - iRBStep + (1024 - red);
                        CurrentB = blue - iRBStep + 1024 - red;
                        CurrentR = 1024;
                    }
                }
                else
                {
                    CurrentR = 1024;
                    CurrentG = CurrentG - iGBStep - iRBStep;
                    CurrentB = blue - iRBStep;
                }
            }
            else //不需要调节B
            {
                int red = CurrentR;
                if( red < 1024 )
                {
                    if( 1024 - red >= iRBStep ) // 需要R增大
                    {
                        // R can absorb the whole step, so only G is lowered and B stays at 1024.
                        CurrentR = red + iRBStep;
                        CurrentG -= iGBStep;
                        CurrentB = 1024;
                    }
                    else
                    {
                        CurrentR = 1024;
                        // The + 1024 - 1024 terms cancel, so this matches the red-at-1024 case
                        // below: G drops by both steps and B by iRBStep.
                        CurrentG = CurrentG - iGBStep - iRBStep + 1024 - 1024;
                        CurrentB = blue - iRBStep + 1024 - 1024;
                    }
                }
                else //不需要增大R
                {
                    CurrentR = 1024;
                    CurrentG = CurrentG - iGBStep - iRBStep;
                    CurrentB = blue - iRBStep;
                }
            }
        }
        else if( yState == 1 && xState == 3 ) // y > uplimit, x 在范围内
        {
            // y is too high and x in range, so only G must fall relative to R and B. With B at
            // 1024 G is simply lowered. Otherwise R and B are raised by the same amount, with
            // whichever reaches 1024 first capped there, and G follows minus its step.
            int blue = CurrentB;
            if( blue < 1024 )
            {
                int red = CurrentR;
                if( red < 1024 )
                {
                    if( iGBStep >= 1024 - red )
                    {
                        if( 1024 - blue >= 1024 - red )
                        {
                            CurrentG = CurrentG - iGBStep + (1024 - red);
                            CurrentB = blue + 1024 - red;
                            CurrentR = 1024;
                        }
                        else
                        {
                            CurrentR = red + 1024 - blue;
                            CurrentG = CurrentG - iGBStep + 1024 - blue;
                            CurrentB = 1024;
                        }
                    }
                    else
                    {
                        int green = CurrentG;
                        if( green < 1024 )
                        {
                            if( 1024 - green + iGBStep >= 1024 - red )
                            {
                                if( 1024 - blue >= 1024 - red )
                                {
                                    CurrentG = green - iGBStep + 1024 - red;
                                    CurrentB = blue + 1024 - red;
                                    CurrentR = 1024;
                                }
                                else
                                {
                                    CurrentR = red + 1024 - blue;
                                    CurrentG = green - iGBStep + 1024 - blue;
                                    CurrentB = 1024;
                                }
                            }
                            else if( 1024 - blue >= 1024 - green + iGBStep )
                            {
                                CurrentR = red + (1024 - green + iGBStep);
                                CurrentB = blue + (1024 - green + iGBStep);
                                CurrentG = 1024;
                            }
                            else
                            {
                                CurrentR = red + 1024 - blue;
                                CurrentG = green - iGBStep + (1024 - blue);
                                CurrentB = 1024;
                            }
                        }
                        else if( 1024 - blue >= iGBStep )
                        {
                            CurrentR = red + iGBStep;
                            CurrentG = 1024;
                            CurrentB = blue + iGBStep;
                        }
                        else
                        {
                            CurrentR = red + 1024 - blue;
                            CurrentG = green - iGBStep + 1024 - blue;
                            CurrentB = 1024;
                        }
                    }
                }
                else
                {
                    // R is at 1024 but B is not. When x is above the target centre, B and G are
                    // raised by (Currentx - Txvalue) / CalcxError truncated, lowering R relative
                    // to them, and G also loses iGBStep. Example: x 0.0007 above centre with
                    // CalcxError 0.0002 raises B by 3.
                    if( Currentx > Txvalue )
                    {
                        CurrentR = 1024;
                        CurrentG = CurrentG - iGBStep + (int) ((Currentx - Txvalue) / CalcxError);
                        CurrentB = blue + (int) ((Currentx - Txvalue) / CalcxError);
                    }
                    else
                    {
                        CurrentG -= iGBStep;
                    }
                }
            }
            else
            {
                CurrentG -= iGBStep;
            }
        }
        else if( yState == 2 && xState == 1 ) // y < lowerlimit, x > uplimit
        {
            // y is too low and x too high, so G must rise and R fall relative to B. If G has room
            // for iGBStep it is raised, or the channels are shifted so one sits at 1024. Otherwise
            // G goes to 1024 and R and B are lowered by the part G could not take.
            int blue = CurrentB;
            if( blue < 1024 )
            {
                int green = CurrentG;
                if( green < 1024 )
                {
                    if( 1024 - green >= iGBStep )
                    {
                        if( 1024 - blue >= 1024 - green - iGBStep )
                        {
                            CurrentR = CurrentR - iRBStep + (1024 - green - iGBStep);
                            CurrentB = blue + 1024 - green - iGBStep;
                            CurrentG = 1024;
                        }
                        else
                        {
                            CurrentR = CurrentR - iRBStep + (1024 - blue);
                            CurrentG = green + iGBStep + 1024 - blue;
                            CurrentB = 1024;
                        }
                    }
                    else
                    {
                        CurrentR = CurrentR - iRBStep - iGBStep + 1024 - green;
                        CurrentB = blue - iGBStep + 1024 - green;
                        CurrentG = 1024;
                    }
                }
                else
                {
                    // G is at 1024, so its rise is expressed by lowering B by iGBStep and R by
                    // iGBStep plus iRBStep.
                    CurrentR = CurrentR - iRBStep - iGBStep;
                    CurrentG = 1024;
                    CurrentB = blue - iGBStep;
                }
            }
            else
            {
                int green = CurrentG;
                if( green < 1024 )
                {
                    if( 1024 - green >= iGBStep )
                    {
                        CurrentR -= iRBStep;
                        CurrentG = green + iGBStep;
                        CurrentB = 1024;
                    }
                    else
                    {
                        CurrentR = CurrentR - iRBStep + (1024 - green - iGBStep);
                        CurrentB = blue - iGBStep + 1024 - green;
                        CurrentG = 1024;
                    }
                }
                else
                {
                    CurrentR = CurrentR - iRBStep - iGBStep;
                    CurrentG = 1024;
                    CurrentB = blue - iGBStep;
                }
            }
        }
        else if( yState == 2 && xState == 2 ) // y < lowerlimit, x < lowerlimit
        {
            // Both coordinates are too low, so G and R must both rise relative to B. When all have
            // room, the channel closest to 1024 after its step is lifted to 1024 and the others
            // follow by the same shift. When G lacks room it is capped at 1024 and the excess
            // comes out of B, and out of R where that is also short.
            int green = CurrentG;
            if( green < 1024 )
            {
                if( 1024 - green >= iGBStep )
                {
                    int red = CurrentR;
                    if( red < 1024 )
                    {
                        int blue = CurrentB;
                        if( blue < 1024 )
                        {
                            if( 1024 - red >= iRBStep )
                            {
                                if( 1024 - green - iGBStep >= 1024 - red - iRBStep )
                                {
                                    if( 1024 - blue >= 1024 - red - iRBStep )
                                    {
                                        CurrentG = green + iGBStep + (1024 - red - iRBStep);
                                        CurrentB = blue + (1024 - red - iRBStep);
                                        CurrentR = 1024;
                                    }
                                    else
                                    {
                                        CurrentR = red + iRBStep + (1024 - blue);
                                        CurrentG = green + iGBStep + (1024 - blue);
                                        CurrentB = 1024;
                                    }
                                }
                                else if( 1024 - blue >= 1024 - green - iGBStep )
                                {
                                    CurrentR = red + iRBStep + (1024 - green - iGBStep);
                                    CurrentB = blue + (1024 - green - iGBStep);
                                    CurrentG = 1024;
                                }
                                else
                                {
                                    CurrentR = red + iRBStep + (1024 - blue);
                                    CurrentG = green + iGBStep + (1024 - blue);
                                    CurrentB = 1024;
                                }
                            }
                            else
                            {
                                CurrentG = green + iGBStep - (iRBStep - (1024 - red));
                                CurrentB = blue - (iRBStep - (1024 - red));
                                CurrentR = 1024;
                            }
                        }
                        else if( 1024 - red >= iRBStep )
                        {
                            CurrentR = red + iRBStep;
                            CurrentG = green + iGBStep;
                            CurrentB = 1024;
                        }
                        else
                        {
                            CurrentG = green + iGBStep - (iRBStep - (1024 - red));
                            CurrentB = blue - (iRBStep - (1024 - red));
                            CurrentR = 1024;
                        }
                    }
                    else if( iGBStep >= iRBStep )
                    {
                        if( 1024 - green - iGBStep >= iRBStep )
                        {
                            CurrentR = 1024;
                            CurrentG = green + iGBStep + iRBStep;
                            CurrentB -= iRBStep;
                        }
                        else
                        {
                            CurrentR = 1024;
                            CurrentG = green + iGBStep;
                            CurrentB -= iRBStep;
                        }
                    }
                    else
                    {
                        CurrentR = 1024;
                        CurrentG = green + iGBStep - iRBStep;
                        CurrentB -= iRBStep;
                    }
                }
                else
                {
                    int red = CurrentR;
                    if( red < 1024 )
                    {
                        if( iRBStep >= iGBStep - (1024 - green) )
                        {
                            if( 1024 - red >= iRBStep - (iGBStep - (1024 - green)) )
                            {
                                CurrentR = red + iRBStep - (iGBStep - (1024 - green));
                                CurrentB -= iGBStep - (1024 - green);
                                CurrentG = 1024;
                            }
                            else
                            {
                                // R lacks room as well, so G ends below 1024 by the part of the R
                                // step that neither R nor G could absorb. The newGreen terms in
                                // the B update cancel, leaving B - iRBStep + (1024 - red).
                                int newGreen = 1024 - (iRBStep - (iGBStep - (1024 - green)) - (1024 - red));
                                CurrentG = newGreen;
                                CurrentB = CurrentB - (iGBStep - (1024 - newGreen)) - (iRBStep - (iGBStep - (1024 - newGreen))) + (1024 - red);
                                CurrentR = 1024;
                            }
                        }
                        else
                        {
                            CurrentR = red - (iGBStep - (1024 - green) - iRBStep);
                            CurrentB -= iGBStep - (1024 - green);
                            CurrentG = 1024;
                        }
                    }
                    else if( iRBStep >= iGBStep - (1024 - green) )
                    {
                        CurrentG = 1024 - (iRBStep - (iGBStep - (1024 - green)));
                        CurrentB -= iRBStep;
                        CurrentR = 1024;
                    }
                    else
                    {
                        CurrentR = red - (iGBStep - (1024 - green) - iRBStep);
                        CurrentB -= iGBStep - (1024 - green);
                        CurrentG = 1024;
                    }
                }
            }
            else if( iGBStep >= iRBStep )
            {
                int red = CurrentR;
                if( red < 1024 )
                {
                    int stepDiff = iGBStep - iRBStep;
                    if( 1024 - red >= stepDiff )
                    {
                        CurrentR = red + iGBStep - iRBStep;
                        CurrentG = 1024;
                        CurrentB -= iGBStep;
                    }
                    else
                    {
                        // R lacks room for stepDiff, so R is set to 1024 - stepDiff whatever its
                        // current value, with G at 1024 and B lowered by iGBStep.
                        CurrentR = 1024 - stepDiff;
                        CurrentG = 1024;
                        CurrentB -= iGBStep;
                    }
                }
                else
                {
                    CurrentR = red - iGBStep + iRBStep;
                    CurrentG = 1024;
                    CurrentB -= iGBStep;
                }
            }
            else
            {
                int red = CurrentR;
                if( red < 1024 )
                {
                    int stepDiff = iRBStep - iGBStep;
                    if( 1024 - red >= stepDiff )
                    {
                        CurrentR = red + stepDiff;
                        CurrentG = 1024;
                        CurrentB -= iGBStep;
                    }
                    else
                    {
                        CurrentG = 1024 - (stepDiff - (1024 - red));
                        CurrentB = CurrentB - iRBStep + 1024 - red;
                        CurrentR = 1024;
                    }
                }
                else
                {
                    CurrentR = 1024;
                    CurrentG = 1024 - (iRBStep - iGBStep);
                    CurrentB -= iRBStep;
                }
            }
        }
        else if( yState == 2 && xState == 3 ) // y < lowerlimit, x 在范围内
        {
            // y is too low and x in range, so G must rise relative to R and B by iGBStep. With
            // room, G is raised, or all three are shifted so one reaches 1024 when R and B are
            // below it. Without room, G is set to 1024 and R and B are lowered together by the
            // excess.
            int green = CurrentG;
            if( green < 1024 )
            {
                if( 1024 - green >= iGBStep )
                {
                    int blue = CurrentB;
                    if( blue < 1024 )
                    {
                        int red = CurrentR;
                        if( red < 1024 )
                        {
                            if( 1024 - blue >= 1024 - green - iGBStep )
                            {
                                if( 1024 - red >= 1024 - green - iGBStep )
                                {
                                    CurrentR = red + (1024 - green) - iGBStep;
                                    CurrentB = blue + (1024 - green) - iGBStep;
                                    CurrentG = 1024;
                                }
                                else
                                {
                                    CurrentG = green + iGBStep + (1024 - red);
                                    CurrentB = blue + (1024 - red);
                                    CurrentR = 1024;
                                }
                            }
                            else if( 1024 - red >= 1024 - blue )
                            {
                                CurrentR = red + (1024 - blue);
                                CurrentG = green + iGBStep + (1024 - blue);
                                CurrentB = 1024;
                            }
                            else
                            {
                                CurrentG = green + iGBStep + (1024 - red);
                                CurrentB = blue + (1024 - red);
                                CurrentR = 1024;
                            }
                        }
                        else
                        {
                            // R is at 1024 (and B is not), so G takes its full step directly.
                            CurrentG = green + iGBStep;
                        }
                    }
                    else
                    {
                        CurrentG = green + iGBStep;
                    }
                }
                else
                {
                    CurrentR -= iGBStep - (1024 - green);
                    CurrentB -= iGBStep - (1024 - green);
                    CurrentG = 1024;
                }
            }
            else
            {
                CurrentR -= iGBStep;
                CurrentG = 1024;
                CurrentB -= iGBStep;
            }
        }
        else if( yState == 3 && xState == 1 ) // y 在范围内, x > uplimit
        {
            // y is in range and x too high, so R must fall by iRBStep relative to G and B. When G
            // is at 1024, or B is, R is simply lowered. Otherwise the branches raise G and B, or
            // lower R, so that one channel sits at 1024.
            int green = CurrentG;
            if( green < 1024 )
            {
                int blue = CurrentB;
                if( blue < 1024 )
                {
                    int red = CurrentR;
                    if( red < 1024 )
                    {
                        // Example: red 1010, green 1000, blue 990, iRBStep 5. 1024 - green = 24 ≥
                        // 19 and 1024 - blue = 34 ≥ 19, so G becomes 1019, B 1009 and R 1024,
                        // cutting R's lead over G from 10 to 5.
                        if( 1024 - green >= 1024 - red + iRBStep )
                        {
                            if( 1024 - blue >= 1024 - red + iRBStep )
                            {
                                CurrentG = green + iRBStep + (1024 - red);
                                CurrentB = blue + iRBStep + (1024 - red);
                                CurrentR = 1024;
                            }
                            else
                            {
                                CurrentR = red - iRBStep + (1024 - blue);
                                CurrentG = green + 1024 - blue;
                                CurrentB = 1024;
                            }
                        }
                        else if( 1024 - blue >= 1024 - green )
                        {
                            CurrentR = red - iRBStep + (1024 - green);
                            CurrentB = blue + (1024 - green);
                            CurrentG = 1024;
                        }
                        else
                        {
                            CurrentR = red - iRBStep + (1024 - blue);
                            CurrentG = green + 1024 - blue;
                            CurrentB = 1024;
                        }
                    }
                    else if( 1024 - blue >= iRBStep )
                    {
                        if( 1024 - green >= iRBStep )
                        {
                            CurrentR = 1024;
                            CurrentG = green + iRBStep;
                            CurrentB = blue + iRBStep;
                        }
                        else
                        {
                            CurrentR = red - iRBStep + (1024 - green);
                            CurrentB = blue + (1024 - green);
                            CurrentG = 1024;
                        }
                    }
                    else if( 1024 - green >= 1024 - blue )
                    {
                        CurrentR = red - iRBStep + (1024 - blue);
                        CurrentG = green + (1024 - blue);
                        CurrentB = 1024;
                    }
                    else
                    {
                        CurrentR = red - iRBStep + (1024 - green);
                        CurrentB = blue + (1024 - green);
                        CurrentG = 1024;
                    }
                }
                else
                {
                    CurrentR -= iRBStep;
                }
            }
            else
            {
                CurrentR -= iRBStep;
            }
        }
        else if( yState == 3 && xState == 2 ) // y 在范围内, x < lowerlimit
        {
            // y is in range and x too low, so R must rise relative to G and B by iRBStep. With
            // room, R is raised, or the channels are shifted so one sits at 1024. Without room, R
            // goes to 1024 and G and B drop by the part of the step R could not take.
            int green = CurrentG;
            if( green < 1024 )
            {
                int blue = CurrentB;
                if( blue < 1024 )
                {
                    int red = CurrentR;
                    if( red < 1024 )
                    {
                        if( 1024 - red >= iRBStep )
                        {
                            if( 1024 - blue >= 1024 - red - iRBStep )
                            {
                                if( 1024 - green >= 1024 - red - iRBStep )
                                {
                                    CurrentG = green + (1024 - red - iRBStep);
                                    CurrentB = blue + (1024 - red - iRBStep);
                                    CurrentR = 1024;
                                }
                                else
                                {
                                    CurrentR = red + iRBStep + (1024 - green);
                                    CurrentB = blue + 1024 - green;
                                    CurrentG = 1024;
                                }
                            }
                            else if( 1024 - green >= 1024 - blue )
                            {
                                CurrentR = red + iRBStep + (1024 - blue);
                                CurrentG = green + (1024 - blue);
                                CurrentB = 1024;
                            }
                            else
                            {
                                CurrentR = red + iRBStep + (1024 - green);
                                CurrentB = blue + 1024 - green;
                                CurrentG = 1024;
                            }
                        }
                        else
                        {
                            CurrentG = green - iRBStep + (1024 - red);
                            CurrentB = blue - iRBStep + (1024 - red);
                            CurrentR = 1024;
                        }
                    }
                    else
                    {
                        CurrentR = 1024;
                        CurrentG = green - iRBStep;
                        CurrentB = blue - iRBStep;
                    }
                }
                else
                {
                    int red = CurrentR;
                    if( red < 1024 )
                    {
                        if( 1024 - red >= iRBStep )
                        {
                            // B is at 1024 and R has room, so R alone takes the step.
                            CurrentR = red + iRBStep;
                            CurrentB = 1024;
                        }
                        else
                        {
                            CurrentG = green - iRBStep + 1024 - red;
                            CurrentB = blue - iRBStep + 1024 - red;
                            CurrentR = 1024;
                        }
                    }
                    else
                    {
                        CurrentR = 1024;
                        CurrentG = green - iRBStep;
                        CurrentB = blue - iRBStep;
                    }
                }
            }
            else
            {
                int red = CurrentR;
                if( red < 1024 )
                {
                    if( 1024 - red >= iRBStep )
                    {
                        // G is at 1024 and R has room, so R alone takes the step; B is left as it
                        // was.
                        CurrentG = 1024;
                        CurrentR = red + iRBStep;
                    }
                    else
                    {
                        CurrentG = green - iRBStep + 1024 - red;
                        CurrentB = CurrentB - iRBStep + 1024 - red;
                        CurrentR = 1024;
                    }
                }
                else
                {
                    CurrentR = 1024;
                    CurrentG = green - iRBStep;
                    CurrentB -= iRBStep;
                }
            }
        }
        else // 输出结果不需要调
        {
            // Reached when both coordinates are strictly inside, or when either sits exactly on a
            // limit. flag_cali becomes 3 even if the other axis had set it to 1, and the gains
            // keep their values.
            result.flag_cali = 3; //无需校准，结束
        }

        // Checked after the fields are updated, so a failing step leaves its out-of-range gains in
        // Current* and in the result until resetRGBGain. Example: for a limit of 680, CurrentR =
        // 675 gives flag_cali 2.
        if( CurrentR > 1024 || CurrentG > 1024 || CurrentB > 1024 || CurrentR < result_up_r || CurrentG < result_up_g || CurrentB < result_up_b )
        {
            result.flag_cali = 2; // 接口错误，结束校准
            Log.d(TAG,"报错，超过允许范围 ");
        }


        // Integer gains are widened to float for the caller, while the int fields keep the same
        // values for the next call.
        result.r_gain = CurrentR;
        result.g_gain = CurrentG;
        result.b_gain = CurrentB;
        Log.d(TAG,"更新gain, result.r_gain: " + result.r_gain + "result.g_gain " + result.g_gain + "result.b_gain " + result.b_gain);

        Log.d(TAG,"更新gain是否成功： " + result.flag_cali);
        return result;
    }

    /**
     * Result of one AdjustWhiteBalance call. The gains hold whole numbers, and flag_cali is 1 to
     * continue, 2 for an error, or 3 when no change was needed.
     */
    public static class WhiteBalance_result {
        public float r_gain;
        public float g_gain;
        public float b_gain;
        public int flag_cali;
    }

    /**
     * The fields are private, but the enclosing class reads them directly, as
     * AdjustWhiteBalanceAll and CheckDelta do. Every method here that fills them sets color_z to 1
     * - color_x - color_y.
     */
    public static class TransFormXYZData {
        private float color_x;
        private float color_y;
        private float color_z;
    }

}
