/*
 * Rebuilds frames from a byte stream fed one byte at a time. It waits for the 0x7A 0xA7 header and
 * reads a big-endian length from the next two bytes. Each completed frame is handed to the
 * registered listener as a fresh array. backList and frameLength carry the partial frame between
 * calls, so bytes must be passed in stream order.
 */
package com.alratia.T100.control.protocolForGatorCable;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class GatorCableParseUtil {

    private final String TAG = "CableParseUtil";
    private List<Integer> backList = new ArrayList();;
    private int frameLength = -1;


    public interface OnCableParseResultListener {
void result(byte[] bytes);
}

private OnCableParseResultListener onCableParseResultListener;

public void setOnCableParseResultListener(OnCableParseResultListener onCableParseResultListener){
        this.onCableParseResultListener = onCableParseResultListener;
        }

public void parseCableData(byte b){
        int bInt = b & 0xff;
    if (backList.size() == 0) {
        if (bInt == 0x7a) {
            backList.add(bInt);
        }
    } else if (backList.size() == 1) {
        if (bInt == 0xa7) {
            backList.add(bInt);
        } else {
            // A first byte not followed by 0xA7 is dropped along with the current byte, and the
            // search restarts at the next call.
            backList.clear();
            Log.e(TAG, "Control 缆车头解析错误！");
        }
    } else {
        backList.add(bInt);
    }
    if (backList.size() >= 4) {
        if (backList.size() == 4) {
            // The length field counts the bytes after the two header bytes, so 7A A7 00 06 gives
            // 0x0006 + 2 = 8 bytes in the whole frame.
            frameLength = getHexFromHighAndLow(backList.get(2), backList.get(3)) + 2;
        }
        // A length field below 2 would make the frame shorter than its own header, so the buffer
        // is discarded and the header search starts over.
        if ((backList.size() > 4 && frameLength == -1) || frameLength < 4) {
            backList.clear();
            frameLength = -1;
            return;
        }
        if (backList.size() == frameLength) {
            byte[] bytes = new byte[frameLength];
            for (int i = 0; i < frameLength; i++) {
                int k = 0;
                try {
                    k = backList.get(i);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                bytes[i] = (byte) k;
            }

            if(onCableParseResultListener != null){
                onCableParseResultListener.result(bytes);
            }

            // Resetting both fields makes the next byte begin a new header search, even when no
            // listener was set and the frame was dropped.
            frameLength = -1;
            backList.clear();
        }
    }

}


    private int getHexFromHighAndLow(int height, int low) {
        return height << 8 | low;
    }
}
