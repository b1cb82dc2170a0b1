/*
 * Decodes one received packet into the shared cable state. It finds the first 0x7A 0xA7 main-frame
 * header and walks the sub-frames inside the frame's declared length. Each sub-frame is dispatched
 * by its command byte (201 to 207) to a parser that writes fields into the CableT1Info held by
 * GatorCablelInfoLiveData. That object is changed in place and then posted back, so one packet
 * yields one update. Parsers receive the index of the sub-frame's length byte, so payload byte n
 * is at startPosition + n.
 */
package com.alratia.T100.control.protocolForGatorCable;

import com.alratia.robot.ConstantEnum.DevArgConstant;
import android.text.TextUtils;
import android.util.Log;

import com.torvatec.socketlibrary.utils.ByteUtil;
import com.alratia.T100.control.helper.ControlByteUtil;
import com.alratia.T100.datas.CableT1Info;
import com.alratia.T100.datas.GatorCablelInfoLiveData;
import com.alratia.robot.common.Constants;
import com.alratia.robot.ui.dialogs.JimiOffsetSetDialog;
import com.alratia.robot.utils.AppUtils;
import com.alratia.robot.utils.NumberUtil;

import java.util.ArrayList;
import java.util.List;

public class GatorParseHelper {

    private final String TAG = "BaseParse";

    private final String mCableIp = DevArgConstant.host("203.0.113.1");
    /**
     * The header pair that getFrameHeadPosition searches for, the same two bytes
     * GatorCableParseUtil waits for when framing the stream.
     */
    public static final int HEAD_FIRST = 0x7a;
    public static final int HEAD_SECOND = 0xa7;

    /**
     * Stores the raw packet as hex and the pad IP before parsing; ip is only used in a log line
     * when no header is found.
     */
    public void parseResultBytes(byte[] bytes, String ip) {
        if (bytes == null || bytes.length == 0) {
            Log.e(TAG, "Control parse control result data fail! error: data is null or zero!!!");
            return;
        } else {
            // Works on the object the live data already holds, so fields that this packet does not
            // carry keep their earlier values.
            CableT1Info data = GatorCablelInfoLiveData.Companion.getInstance().getValue();
            data.setResultCommand(ByteUtil.bytes2HexString(bytes, bytes.length));
            //本机IP为空时重新获取
            if(TextUtils.isEmpty(Constants.PadIp)){
                AppUtils.getPadIp();
            }
            data.setLocalIp(Constants.PadIp);
            int frameHead = getFrameHeadPosition(bytes, ip);
            // Returning here, or at the null check below, skips postValue, yet resultCommand and
            // localIp have already been written into the held object.
            if (frameHead == -1) {
                return;
            }
            List<Integer> subFrameHead = getSubFrameHeadList(bytes, frameHead);
            if (null == subFrameHead || subFrameHead.size() == 0) {
                Log.e(TAG,"Control parseData head is null----");
                return;
            }
            for (int i = 0; i < subFrameHead.size(); i++) {
                int position = subFrameHead.get(i);
                // A sub-frame is laid out as a lead byte, a command byte and a length byte, then
                // the payload; passing position + 2 lets each parser address payload byte n as
                // startPosition + n.
                int subFrameLength = bytes[position + 2] & 0xff;
                int subFrameOrder = bytes[position + 1] & 0xff;
                parseSubFrame(position + 2, subFrameLength, subFrameOrder, bytes, data);

            }

            // postValue hands the updated object to observers on the main thread, once for all
            // sub-frames of this packet.
            GatorCablelInfoLiveData.Companion.getInstance().postValue(data);
        }
    }

    private void parseSubFrame(int startPosition, int subFrameLength, int subFrameOrder,byte[] bytes,CableT1Info info){
        // Commands outside 201 to 207 are ignored, and a later sub-frame with the same command
        // overwrites values set by an earlier one.
        switch (subFrameOrder){
            case 201://获取缆车数据
                parseCableRobot(startPosition,subFrameLength,bytes,info);
                break;
            case 202://获取控制板的版本号、IP
                parseCableDevice(startPosition,subFrameLength,bytes,info);
                break;
            case 203://获取自动收线单元数据
                parseCableAutoWireTake(startPosition,subFrameLength,bytes,info);
                break;
            case 204://获取角度传感器信息
                parseCableAngleSensorInfo(startPosition,subFrameLength,bytes,info);
                break;
            case 205://获取绞盘或履带电机电控信息
                parseCableMotorDriverInfo(startPosition,subFrameLength,bytes,info);
                break;
            case 206: //获取计米器信息
                parseCableMeterCounterInfo(startPosition,subFrameLength,bytes,info);
                break;
            case 207://获取爬行电源供电单元信息
                parseCrawlerPowerSuplyInfo(startPosition,subFrameLength,bytes,info);
                break;
            default:
                break;
        }
    }


    private void parseCrawlerPowerSuplyInfo(int startPosition, int subFrameLength, byte[] bytes, CableT1Info info){
        // Payload is a state byte at +1, then three byte pairs: voltage (+2,+3), current (+4,+5)
        // and power (+6,+7), each passed high then low to ControlByteUtil.
        if (subFrameLength < 7) {
            Log.e(TAG, "Control parse cable parseCrawlerPowerSuplyInfo failed! error: subFrame length is " + subFrameLength + " != 8");
            return;
        }
        int powerState = bytes[startPosition + 1] & 0xff;
        int outVoltage = ControlByteUtil.Companion.getHexFromHighAndLow(bytes[startPosition + 2] & 0xff, bytes[startPosition + 3] & 0xff);
        int outElectricCurrent = ControlByteUtil.Companion.getHexFromHighAndLow(bytes[startPosition + 4] & 0xff, bytes[startPosition + 5] & 0xff);
        int outPower = ControlByteUtil.Companion.getHexFromHighAndLow(bytes[startPosition + 6] & 0xff, bytes[startPosition + 7] & 0xff);

        // Reuses the sub-object already on info when there is one, else creates it, and in both
        // cases sets it back so a new object gets attached.
        CableT1Info.CrawlerPowerSuplyInfo cableSubCommand = info.getCrawlerPowerSuplyInfo();
        if(cableSubCommand == null){
            cableSubCommand = new CableT1Info.CrawlerPowerSuplyInfo();
        }
        cableSubCommand.setPowerState(powerState);
        cableSubCommand.setOutElectricCurrent(outElectricCurrent);
        cableSubCommand.setOutVoltage(outVoltage);
        cableSubCommand.setOutPower(outPower);

        info.setCrawlerPowerSuplyInfo(cableSubCommand);
    }


    private void parseCableMeterCounterInfo(int startPosition, int subFrameLength, byte[] bytes, CableT1Info info){
        if (subFrameLength < 9) {
            Log.e(TAG, "Control parse cable parseCableMeterCounterInfo failed! error: subFrame length is " + subFrameLength + " != 8");
            return;
        }
        int connectState = bytes[startPosition + 1] & 0xff;
        // The counter value is little-endian across +2..+5, so bytes 10 27 00 00 give 0x00002710 =
        // 10000.
        int curValue = bytes[startPosition + 2] & 0xff | (bytes[startPosition + 3] & 0xff) << 8 | (bytes[startPosition + 4] & 0xff) << 16 | (bytes[startPosition + 5] & 0xff) << 24;
        // Speed is assembled big-endian from +6..+9, the opposite order to the counter: 00 00 01
        // F4 gives 500.
        int speed = (bytes[startPosition + 6] & 0xff) << 24 | (bytes[startPosition + 7] & 0xff) << 16 | (bytes[startPosition + 8] & 0xff) << 8 | bytes[startPosition + 9] & 0xff;

        CableT1Info.MeterCounterInfo cableSubCommand = info.getMeterCounterInfo();
        if(cableSubCommand == null){
            cableSubCommand = new CableT1Info.MeterCounterInfo();
        }

        cableSubCommand.setConnectState(connectState);
        cableSubCommand.setCurValue(curValue);
        cableSubCommand.setSpeed(speed);

        info.setMeterCounterInfo(cableSubCommand);
    }

    private void parseCableMotorDriverInfo(int startPosition, int subFrameLength, byte[] bytes, CableT1Info info){
        if (subFrameLength < 12) {
            Log.e(TAG, "Control parse cable parseCableMotorDriverInfo failed! error: subFrame length is " + subFrameLength + " != 8");
            return;
        }
        // Four single-byte states fill +1..+4, then four byte pairs follow; only the voltage pair
        // masks its high byte, while torque, speed and temperature pass the high byte as a signed
        // value.
        int powerState = bytes[startPosition + 1] & 0xff;
        int connectState = bytes[startPosition + 2] & 0xff;
        int initState = bytes[startPosition + 3] & 0xff;
        int motorState = bytes[startPosition + 4] & 0xff;
        int motorVoltage = ControlByteUtil.Companion.getHexFromHighAndLow(bytes[startPosition + 5] & 0xff, bytes[startPosition + 6] & 0xff);
        int motorTorque = ControlByteUtil.Companion.getHexFromHighAndLow((bytes[startPosition + 7]), bytes[startPosition + 8] & 0xff);
        int motorRotationalSpeed = ControlByteUtil.Companion.getHexFromHighAndLow((bytes[startPosition + 9]), bytes[startPosition + 10] & 0xff);
        int motorTemperature = ControlByteUtil.Companion.getHexFromHighAndLow((bytes[startPosition + 11]), bytes[startPosition + 12] & 0xff);

        CableT1Info.MotorDriverInfo cableSubCommand = info.getMotorDriverInfo();
        if(cableSubCommand == null){
            cableSubCommand = new CableT1Info.MotorDriverInfo();
        }

        cableSubCommand.setPowerState(powerState);
        cableSubCommand.setConnectState(connectState);
        cableSubCommand.setInitState(initState);
        cableSubCommand.setMotorState(motorState);
        cableSubCommand.setMotorVoltage(motorVoltage);
        cableSubCommand.setMotorTorque(motorTorque);
        cableSubCommand.setMotorRotationalSpeed(motorRotationalSpeed);
        cableSubCommand.setMotorTemperature(motorTemperature);

        info.setMotorDriverInfo(cableSubCommand);
    }

    private void parseCableAngleSensorInfo(int startPosition, int subFrameLength, byte[] bytes, CableT1Info info){
        if (subFrameLength < 7) {
            Log.e(TAG, "Control parse cable parseCableAngleSensorInfo failed! error: subFrame length is " + subFrameLength + " != 8");
            return;
        }
        int connectState = bytes[startPosition + 1] & 0xff;
        // Each reading is a byte pair with an unmasked high byte, divided by 10f from tenths
        // before NumberUtil.getDecimalDit is applied with 10, so a combined raw 123 becomes 12.3f
        // first.
        float curValue = NumberUtil.getDecimalDit(ControlByteUtil.Companion.getHexFromHighAndLow((bytes[startPosition + 2]),
            bytes[startPosition + 3] & 0xff) / 10f, 10);
        float zeroValue = NumberUtil.getDecimalDit(ControlByteUtil.Companion.getHexFromHighAndLow((bytes[startPosition + 4]),
            bytes[startPosition + 5] & 0xff) / 10f, 10);
        float changeValue = NumberUtil.getDecimalDit(ControlByteUtil.Companion.getHexFromHighAndLow((bytes[startPosition + 6]),
            bytes[startPosition + 7] & 0xff) / 10f, 10);

        CableT1Info.AngleSensorInfo cableSubCommand = info.getAngleSensorInfo();
        if(cableSubCommand == null){
            cableSubCommand = new CableT1Info.AngleSensorInfo();
        }

        cableSubCommand.setConnectState(connectState);
        cableSubCommand.setCurValue(curValue);
        cableSubCommand.setZeroValue(zeroValue);
        cableSubCommand.setChangeValue(changeValue);

        info.setAngleSensorInfo(cableSubCommand);
    }

    /**
     * 解析自动收线单元
     */
    private void parseCableAutoWireTake(int startPosition, int subFrameLength, byte[] bytes, CableT1Info info) {
        if (subFrameLength < 8 || bytes.length <= startPosition + 5) {
            Log.e(TAG, "Control parse cable autowiretake failed! error: subFrame length is " + subFrameLength + " < 8");
            return;
        }
        int crawlerSpeed = bytes[startPosition + 1] & 0xff;
        int crawlerAction = bytes[startPosition + 2] & 0xff;
        int autoWireTakeSwitch = bytes[startPosition + 3] & 0xff;
        int cableLijuCur = ControlByteUtil.Companion.getHexFromHighAndLow(bytes[startPosition + 4] & 0xff, bytes[startPosition + 5] & 0xff);
        // Starts from the stored calibration so that a short sub-frame without bytes +8 and +9
        // leaves it unchanged.
        int drumTorqueCalibrationNum = info.getDrumTorqueCalibrationNum();
        if(subFrameLength >= 9 && bytes.length > startPosition + 9){
            drumTorqueCalibrationNum = ControlByteUtil.Companion.getHexFromHighAndLow(bytes[startPosition + 8] & 0xff, bytes[startPosition + 9] & 0xff);
        }

        // Unlike the calibration, the speed coefficient falls back to -1 whenever byte +11 is
        // absent, replacing any earlier value.
        int wireTakeSpeedCoefficient=-1;
        if(subFrameLength >= 11 && bytes.length > startPosition + 11){
            wireTakeSpeedCoefficient = bytes[startPosition + 11] & 0xff;
        }
        Log.d("BaseParse", "parseCableAutoWireTake: "+wireTakeSpeedCoefficient);
        // Any 203 sub-frame that passes the length check sets this flag true; nothing in this
        // class sets it false.
        info.setHasLijuModel(true);
        info.setCrawlerSpeed(crawlerSpeed);
        info.setCrawlerAction(crawlerAction);
        info.setAutoWireTakeSwitch(autoWireTakeSwitch);
        info.setCableLijuCur(cableLijuCur);
        info.setDrumTorqueCalibrationNum(drumTorqueCalibrationNum);
        info.setWireTakeSpeedCoefficient(wireTakeSpeedCoefficient);
    }

    private void parseCableDevice(int startPosition, int subFrameLength, byte[] bytes, CableT1Info info) {
        if (subFrameLength < 10) {
            Log.e(TAG, "Control parse cable device data failed! error: subFrame length is " + subFrameLength + " != 10");
            return;
        }
        // Byte +1 is skipped; the three version bytes print as unsigned decimals, so 02 00 05
        // yields V2.0.5.
        String version = "V" + (bytes[startPosition + 2] & 0xff) + "."
                + (bytes[startPosition + 3] & 0xff) + "."
                + (bytes[startPosition + 4] & 0xff);
        // The control board address is four bytes, each masked to 0..255 and joined with dots.
        String ip = (bytes[startPosition + 5] & 0xff) + "."
                + (bytes[startPosition + 6] & 0xff) + "."
                + (bytes[startPosition + 7] & 0xff) + "."
                + (bytes[startPosition + 8] & 0xff);
        // A 202 sub-frame marks the cable online, as a valid 201 sub-frame also does.
        info.setCableOnline(true);
        info.setCableKind((bytes[startPosition + 10] & 0xff));
        info.setVersion(version);
        info.setControlIp(ip);
        //长度保护
        if (subFrameLength >= 12 && bytes.length > startPosition + 12) {
            //收线马达速度
            int wireTakeMotorSpeed = getHexFromHighAndLow((bytes[startPosition + 11]) & 0xff,
                    bytes[startPosition + 12] & 0xff);
            info.setMMotorSpeed(wireTakeMotorSpeed);
        }
        // Support readings arrive in tenths; casting to float before dividing keeps the fraction,
        // so a raw 245 becomes 24.5f instead of 24.
        if(subFrameLength>=20){
//电机最大通信电流
            int maxControlCurrentOfMotor = getHexFromHighAndLow((bytes[startPosition + 13]) & 0xff,
                    bytes[startPosition + 14] & 0xff);
            info.setMaxControlCurrentOfMotor(maxControlCurrentOfMotor);
//支架供电电压
            float supportVoltage = (float)getHexFromHighAndLow((bytes[startPosition + 15]) & 0xff,
                    bytes[startPosition + 16] & 0xff)/10;
            info.setSupportVoltage(supportVoltage);
            float supportCurrent =  (float)getHexFromHighAndLow((bytes[startPosition + 17]) & 0xff,
                    bytes[startPosition + 18] & 0xff)/10;
            info.setSupportCurrent(supportCurrent);
            float supportPower =  (float)getHexFromHighAndLow((bytes[startPosition + 19]) & 0xff,
                    bytes[startPosition + 20] & 0xff)/10;
            info.setSupportPower(supportPower);
        }
    }

    private void parseCableRobot(int startPosition, int subFrameLength, byte[] bytes, CableT1Info info) {
        // Twenty is the minimum length for the fixed fields; the distance at +1..+4 is
        // little-endian, so E8 03 00 00 gives 1000.
        if (subFrameLength < 20) {
            Log.e(TAG, "Control parse cable robot data failed! error: subFrame length is " + subFrameLength + " != 20");
            return;
        }
        //光纤绕线长度
        int distance = (bytes[startPosition + 1] & 0xff) | (bytes[startPosition + 2] & 0xff) << 8 | (bytes[startPosition + 3] & 0xff) << 16 | (bytes[startPosition + 4] & 0xff) << 24;
        //电池剩余电量
        int batteryNum = bytes[startPosition + 5] & 0xff;
        //电池使用时间
        int batteryUseTime = getHexFromHighAndLow(bytes[startPosition + 6] & 0xff, bytes[startPosition + 7] & 0xff);
        //发电机电流-- 10倍数
        int dynamoElect = getHexFromHighAndLow((bytes[startPosition + 8]),
                bytes[startPosition + 9] & 0xff);
        //发电机转速
        int dynomoSpeed = getHexFromHighAndLow((bytes[startPosition + 10]) & 0xff,
                bytes[startPosition + 11] & 0xff);
        //保留
        byte reserved = bytes[startPosition + 12];
        //保留尾
        byte reserved_tail = bytes[startPosition + 20];
        //无人机电源及脐带
        int M300VPowerState =  bytes[startPosition + 15] & 0xff;
        //急停开关
        int emergencyStopBtnState =  bytes[startPosition + 16] & 0xff;
        //放线角度
        int wireLayingDeviceAngle =  getHexFromHighAndLow((bytes[startPosition + 17]),
                bytes[startPosition + 18] & 0xff);
        //电源控制
        int hmxPowerPreeStatus = bytes[startPosition + 19] & 0xff;

        //放线速度最大值，存在时取后面的数据
        boolean hasWirePutSpeedMaxFeedback = false;
        // The max put speed at +21 is used only when the length reaches 21 and the array holds
        // that byte; the flag is stored either way, so false tells readers the value was not
        // updated.
        if(subFrameLength>=21&&bytes.length>startPosition + 21){
            hasWirePutSpeedMaxFeedback = true;
        }
        info.setHasWirePutSpeedMaxFeedback(hasWirePutSpeedMaxFeedback);
        if(hasWirePutSpeedMaxFeedback){
            int wirePutSpeedMax = bytes[startPosition + 21] & 0xff;
            info.setWirePutSpeedMax(wirePutSpeedMax);
        }


        // Scales the raw distance by (2 - offset) with the dialog's offset; the compound
        // assignment truncates the float sum back to int, e.g. offset 0.9 and 1000 give 1000 +
        // 100.0 = 1100, and offset 1.0 leaves it unchanged.
        float distanceIncrement =  (1.0f - JimiOffsetSetDialog.getDistanceOffset()) * distance;
        distance += (distanceIncrement);
        // distanceSource keeps the scaled count, while distanceNum is measured from the anchor in
        // the live data's current value, e.g. 1100 with anchor 100 gives 1000.
        long anchorDistance = GatorCablelInfoLiveData.Companion.getInstance().getValue().getDistanceAnchor();
        info.setBatteryNum(batteryNum);
        info.setDistanceSource(distance);
        info.setDistanceNum(distance - anchorDistance);
        info.setDynomoSpeed(dynomoSpeed);
        // The dynamo current's high byte is unmasked, so it decodes as signed: FF 38 gives -200,
        // stored unscaled.
        info.setDynamoElect(dynamoElect);
        info.setCableOnline(true);
        info.setM300VPowerState(M300VPowerState);
        info.setEmergencyStopBtnState(emergencyStopBtnState);
        // The angle pair is signed the same way: FF 9C gives -100, stored as -10.0f after dividing
        // by ten.
        info.setWireLayingDeviceAngle(wireLayingDeviceAngle/10.0f);
        info.setHmxPowerPreeStatus(hmxPowerPreeStatus);
    }

    /**
     * 返回子帧索引
     */
    private List<Integer> getSubFrameHeadList(byte[] bytes, int frameHead) {
        // frameLength counts the bytes after the two header bytes, so the frame ends before
        // frameHead + frameLength + 2; with the head at 0 and length 0x0010 the packet must hold
        // at least 18 bytes.
        int frameLength = getHexFromHighAndLow(bytes[frameHead + 2] & 0xff,
                bytes[frameHead + 3] & 0xff);
        if (bytes.length < frameHead + frameLength + 2) {
            Log.e(TAG, "Control parse control result data fail! error: data length is not enough2!!! frameHeadPosition = " + frameHead
                    + " frameLength = " + frameLength + " endPosition = " + (frameHead + frameLength + 2) + " byteSize = " + bytes.length);
            Log.e(TAG, "getSubFrameHeadList: " + ByteUtil.bytes2HexString(bytes, bytes.length));
            return null;
        }
        List<Integer> subFrameHeadIndex = null;
        //帧实际结束的位置，由于帧头没数据，所以需要减掉
        int mainFrameEnd = frameHead + 4 + frameLength - 2;
        // Sub-frames are walked from just past the length field, e.g. one at index 4 with length 5
        // spans 4..11, so the next one starts at 12.
        for (int i = frameHead + 4; i < mainFrameEnd; ) {

            // Stops when the sub-frame's length byte would lie past the end of the array.
            if (i + 2 >= bytes.length) {
                break;
            }
            int subFrameLength = bytes[i + 2] & 0xff;
            // A length byte at or beyond the frame end, or a zero length, ends the scan and keeps
            // the walk inside the declared frame.
            if(i + 2 >= mainFrameEnd||subFrameLength==0){
                break;
            }
            // The last payload byte, at i + 2 + length, must exist in the array; otherwise the
            // scan stops and the sub-frames found so far are still returned.
            if (i + 2 + subFrameLength >= bytes.length) {
                Log.e(TAG, "Control parse control result data fail! error: subframe length exceeds data! subFramePosition = " + i
                        + " subFrameLength = " + subFrameLength + " byteSize = " + bytes.length);
                break;
            }
            if (subFrameHeadIndex == null) {
                subFrameHeadIndex = new ArrayList<>();
            }
            subFrameHeadIndex.add(i);

            //一帧的数据关联 帧头(1) 帧ID（1）帧长度(1)
            i = subFrameLength + i + 3;
        }
        // Null means no sub-frame was found, and it makes the caller log the error and skip the
        // post.
        if (subFrameHeadIndex == null) {
            return subFrameHeadIndex;
        }
        if (subFrameHeadIndex.size() == 0) {
            Log.e(TAG, "Control parse control result data interrupt! error: subframe is zero! ");
            return null;
        }
        return subFrameHeadIndex;
    }


    /**
     * 返回主帧帧头索引
     */
    private int getFrameHeadPosition(byte[] bytes, String ip) {
        // Linear scan for the first 7A immediately followed by A7; any later header in the same
        // packet is ignored.
        int position = -1;
        for (int i = 0; i < bytes.length; i++) {
            int h = bytes[i] & 0xff;
            if (h == HEAD_FIRST) {
                if (i + 1 < bytes.length) {
                    int h1 = bytes[i + 1] & 0xff;
                    if (h1 == HEAD_SECOND) {
                        position = i;
                        break;
                    }
                }
            }
        }
        if (position == -1) {
            Log.e(TAG, "Control parse control result data fail! error:can't found frameHead!!!");
            Log.e(TAG, ip + "  " + ByteUtil.bytes2HexString(bytes, bytes.length));
            return -1;
        }
        // Index position + 5 must exist before the length field and the first sub-frame bytes are
        // read, so a head at 0 in a 5-byte packet is rejected.
        if (bytes.length <= position + 2 + 3) {
            Log.e(TAG, "Control parse control result data fail! error: data length is not enough!!! framePosition = " + position
                    + " bytesSize = " + bytes.length);
            return -1;
        }
        return position;
    }

    /**
     * Joins two values as high << 8 | low; callers mask low with 0xff, and an unmasked negative
     * high byte gives a negative result, which is how the signed fields above are decoded.
     */
    private int getHexFromHighAndLow(int height, int low) {
        return height << 8 | low;
    }
}
