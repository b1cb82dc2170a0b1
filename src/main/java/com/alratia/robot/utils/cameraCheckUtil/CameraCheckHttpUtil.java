/*
 * Detects which kind of network camera is attached by probing its web endpoints over HTTP, and in
 * some cases by querying a serial pan-tilt link. It records the result as an integer kind code,
 * plus model, password or video settings where a probe finds them. Each public check method tries
 * one camera family and returns true on a match, writing the code through setFrontCameraKind or
 * setBackCameraKind. hkLoginCheck and queryFrontCameraKind chain several probes in a fixed order.
 * The volatile released flag, set by release(), stops later kind writes and makes the front-camera
 * queries give up.
 */
package com.alratia.robot.utils.cameraCheckUtil;

import com.alratia.robot.ConstantEnum.DevArgConstant;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.alratia.cjy.JyCgiHelper;
import com.alratia.robot.helpers.HttpHelper;
import com.alratia.robot.model.CameraInfoLiveData;
import com.alratia.robot.model.Ptz3zInfoLiveData;
import com.alratia.robot.presenters.crawlerControl.Ptz3zConnHelper;
import com.alratia.robot.presenters.crawlerControl.Ptz3zConnHelperForBackCamera;
import com.alratia.robot.utils.AppUtils;
import com.alratia.robot.utils.EthernetPreferUtil;
import com.alratia.robot.utils.SharePreferenceUtils;
import com.alratia.robot.utils.ThreadUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Credentials;

public class CameraCheckHttpUtil {
    /**
     * Log tag shared by every log call in this class.
     */
    private final String TAG = "CameraCheckHttpUtil";
    /**
     * Obtained from HttpHelper.getInstance() in the constructor; every probe below sends its
     * requests through it.
     */
    private HttpHelper httpHelper ;
    /**
     * Built once when the object is created and read only by checkJYCamera, which fetches this
     * configuration script.
     */
    private String jyUrl = "http://" + DevArgConstant.host("172.169.10.65") + "/js/shared/Config.js";
    /**
     * Optional sink for detected kinds; when null, results go to the shared CameraInfoLiveData
     * singleton.
     */
    private final CameraKindWriter cameraKindWriter;
    /**
     * Volatile so that release() on one thread is seen by a probe loop running on another thread.
     */
    private volatile boolean released;

    /**
     * Lets a caller receive front and back kind codes instead of having them written into
     * CameraInfoLiveData.
     */
    public interface CameraKindWriter {
        void setFrontCameraKind(int cameraKind);

        void setBackCameraKind(int cameraKind);
    }

    /**
     * Passes null, so detected kinds go straight into CameraInfoLiveData.
     */
    public CameraCheckHttpUtil() {
        this(null);
    }

    public CameraCheckHttpUtil(CameraKindWriter cameraKindWriter) {
        this.cameraKindWriter = cameraKindWriter;
        httpHelper = HttpHelper.getInstance();
    }

    /**
     * Does nothing after release(); otherwise it routes the code to the writer if one was
     * supplied, or to CameraInfoLiveData's front type number.
     */
    private void setFrontCameraKind(int cameraKind) {
        if (released) {
            return;
        }
        if (cameraKindWriter != null) {
            cameraKindWriter.setFrontCameraKind(cameraKind);
        } else {
            CameraInfoLiveData.Companion.getInstance().setTypeNum(cameraKind);
        }
    }

    /**
     * Same routing as setFrontCameraKind, but it targets the back type number or
     * writeBackCameraKind.
     */
    private void setBackCameraKind(int cameraKind) {
        if (released) {
            return;
        }
        if (cameraKindWriter != null) {
            cameraKindWriter.setBackCameraKind(cameraKind);
        } else {
            CameraInfoLiveData.Companion.getInstance().setBackCameraTypeNum(cameraKind);
        }
    }

    /**
     * Tries the checkHHCamera family on the front camera first, then checkHyType; the first match
     * has already written its kind code before true is returned.
     */
    public boolean hkLoginCheck() {
        if (checkHHCamera(DevArgConstant.host("172.169.10.65"), true)) {
            return true;
        }
        if (checkHyType()) {
            return true;
        }
        return false;
    }

    /**
     * Returns true as soon as getAjCamPassword finds a working credential, so kind 5 and the
     * password are stored even if the later uid and encoder requests fail or throw.
     */
    public boolean checkAjBaseCamera() {
        Log.i(TAG, "checkAjBaseCamera: --start");
        String password = getAjCamPassword();
        if (password != null) {
            setFrontCameraKind(5);
            CameraInfoLiveData.Companion.getInstance().setPassword(password);
            try {
                // The uid query reuses the login password read back from CameraInfoLiveData, the
                // value just stored above.
                String res = httpHelper.Get("http://" + DevArgConstant.host("172.169.10.65") + "/cgi-bin/getuid?username=admin&password="+ CameraInfoLiveData.Companion.getInstance().getValue().getLoginPassword(), null);
                if(res!= null && res.contains("<uid>")){
                    //获取uid
                    String msg7 = res.substring(res.indexOf("<uid>") + 5, res.lastIndexOf("</uid>"));

                    // Sets the stream1 encoder's govlength to 25; the call needs both the uid and
                    // basic auth.
                    String url7 = "http://" + DevArgConstant.host("172.169.10.65") + "/cgi-bin/videoencoder/" + "stream1?govlength=25&uid="+msg7;
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Authorization", Credentials.basic("admin",  CameraInfoLiveData.Companion.getInstance().getValue().getLoginPassword()));
                    httpHelper.Get(url7, headers);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return true;
        }
        return false;
    }

    /**
     * Tries two admin credentials in order and returns the first one whose getuid reply contains
     * "<uid>". It returns null if neither matches or if a request throws IOException.
     */
    private String getAjCamPassword(){
        String result = null;

        try {
            result = httpHelper.Get("http://" + DevArgConstant.host("172.169.10.65") + "/cgi-bin/getuid?username=admin&password=123456", null);
            Log.i(TAG, "checkAjBaseCamera: 123rsult = " + result);
            if(result!=null && result.contains("<uid>")){
                return "123456";
            }
            String bmwrsult = httpHelper.Get("http://" + DevArgConstant.host("172.169.10.65") + "/cgi-bin/getuid?username=admin&password=CAMERA_PASSWORD", null);
            Log.i(TAG, "checkAjBaseCamera: bmwrsult = " + bmwrsult);
            if(bmwrsult!=null && bmwrsult.contains("<uid>")){
                return "CAMERA_PASSWORD";
            }

            Log.i(TAG, "checkAjBaseCamera: rsult = " + bmwrsult);
        } catch (IOException e) {
            e.printStackTrace();
            Log.i(TAG, "checkAjBaseCamera: " + e.toString());
        }
        return null;
    }

    /**
     * 获取摄像头信息
     */
    private String getCameraInfo(int mstate) {
        String caminfo = "";
        // Only mstate 1 sends a request; any other value, such as the 3 used by checkJYCamera,
        // returns the empty string.
        switch (mstate){
            case 1:
                {
                try {

                    String result = httpHelper.Get("http://" + DevArgConstant.host("172.169.10.65") + "/cgi/sys_get?Group=DeviceInfo", null);
                    // Each field is cut from between its opening and closing tag pair; if the
                    // reply is empty or lacks the tag, the field becomes "".
                    String SerialNum = !TextUtils.isEmpty(result) && result.contains("<SerialNum>") ? result.substring(result.indexOf("<SerialNum><string>") + "<SerialNum><string>".length(),result.indexOf("</string></SerialNum>")):"";
                    String DeviceID = !TextUtils.isEmpty(result) && result.contains("<DeviceID>") ? result.substring(result.indexOf("<DeviceID><string>") + "<DeviceID><string>".length(),result.indexOf("</string></DeviceID>")):"";
                    String Firmware = !TextUtils.isEmpty(result) && result.contains("<Firmware>") ? result.substring(result.indexOf("<Firmware><string>") + "<Firmware><string>".length(),result.indexOf("</string></Firmware>")):"";
                    String Model = !TextUtils.isEmpty(result) && result.contains("<Model>") ? result.substring(result.indexOf("<Model><string>") + "<Model><string>".length(),result.indexOf("</string></Model>")):"";
                    // Joined as Model_DeviceID_Firmware_SerialNum; with Model "M", DeviceID "D",
                    // no Firmware and SerialNum "S" the result is "M_D__S".
                    caminfo =  Model + "_"  + DeviceID + "_"+ Firmware + "_" + SerialNum ;

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }


                    break;
        }
        return caminfo;
    }

    /**
     * 华海威
     */
    public boolean checkHHCamera(String IP, boolean isFrontCamera) {
        // checkHhCType must succeed first. For a front camera it has also already sent the
        // frame-rate command and stored the model. checkChjzType then decides between kind 9 and
        // kind 1.
        if (checkHhCType(IP, isFrontCamera)) {
            if(checkChjzType(IP, isFrontCamera)){
                if (isFrontCamera) {
                    setFrontCameraKind(9);
                } else {
                    setBackCameraKind(9);
                }
            }else {
                if (isFrontCamera) {
                    // The returned info string is not kept here; only kind 1 is written
                    // afterwards.
                    getCameraInfo(1);
                    setFrontCameraKind(1);
                } else {
                    setBackCameraKind(1);
                }

            }
            // True whenever checkHhCType matched, whichever of the two kinds was chosen.
            return true;
        }
        return false;
    }

    /**
     * 传杰智前摄
     */
    private boolean checkChjzType(String IP, boolean isFrontCamera){
        // Uses basic auth for the TempInfo query and for the front camera's follow-up PTZ and
        // stream commands.
        String authHeader = Credentials.basic("admin","CAMERA_PASSWORD");
        Map<String, String> loginUrlParams = new HashMap<>();
        loginUrlParams.put("Authorization", authHeader);
        String url = "http://" + IP + "/cgi/sys_get?Channel=1&Group=TempInfo";
        String result = null;
        try {
            result = httpHelper.Get(url, loginUrlParams);
            // With no reply, this makes at most three more attempts (four requests in all),
            // sleeping 100 ms after the first and second retries and breaking after the third.
            int time = 0;
            while (result == null){
                result = httpHelper.Get(url, loginUrlParams);
                time++;
                if(time>=3){
                    break;
                }
                ThreadUtil.sleep(100);
            }
            if(result == null) {
                return false;
            }
            // A reply containing "Successfully" identifies this family directly; only the front
            // camera is then also sent PTZ speed settings and a 25 fps stream rate.
            if(result.contains("Successfully")){
                if(isFrontCamera) {
                    String ptzUrl = "http://" + DevArgConstant.host("172.169.10.65") + "/form/setPTZCfg?_=1716363326286";
                    Map<String, String> ptzhead = new HashMap<>();
                    ptzhead.put("command", "55");
                    ptzhead.put("ZFSpeed", "0");
                    ptzhead.put("PTSpeed", "0");
                    ptzhead.put("panSpeed", "6");
                    ptzhead.put("tiltSpeed", "6");
                    ptzhead.put("focusSpeed", "2");
                    ptzhead.put("FocusMode", "3");
                    ptzhead.put("zoomSpeed", "0");
                    // ptzhead is passed as the second argument of post, alongside the same auth
                    // headers used for the query.
                    httpHelper.post(ptzUrl, ptzhead, loginUrlParams);
                    String frameRateCommand = "http://" + DevArgConstant.host("172.169.10.65") + "/cgi/major_stream_set?Channel=1&Group=StreamInfo&IPRate=25";
                    httpHelper.Get(frameRateCommand, loginUrlParams);
                }

                return true;
            }
            // Fallback identification: the unauthenticated DeviceInfo reply is matched against one
            // exact model tag.
            String deviceInfoUrl = "http://" + IP + "/cgi/sys_get?Group=DeviceInfo";
            String tyres = httpHelper.Get(deviceInfoUrl, null);
            if(tyres != null && tyres.contains("<Model><string>IPD-GK75S07Y10</string></Model>")){
                if(isFrontCamera) {
                    String frameRateCommand = "http://" + DevArgConstant.host("172.169.10.65") + "/cgi/major_stream_set?Channel=1&Group=StreamInfo&IPRate=25";
                    httpHelper.Get(frameRateCommand, loginUrlParams);
                }

                return true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    //获取华海威camera类型
    private boolean checkHhCType(String IP, boolean isFrontCamera) {
        String authHeader = Credentials.basic("admin","CAMERA_PASSWORD");
        Map<String, String> loginUrlParams = new HashMap<>();
        loginUrlParams.put("Authorization", authHeader);
        String url = "http://" + IP + "/cgi/sys_get?Group=DeviceInfo";
        String result = null;
        try {
            result = httpHelper.Get(url, loginUrlParams);
            int time = 0;
            while (result == null){
                result = httpHelper.Get(url, loginUrlParams);
                time++;
                if(time>=3){
                    break;
                }
                ThreadUtil.sleep(100);
            }
            // Only a null reply after all retries counts as no camera; IOException from any
            // attempt jumps to the catch instead.
            if(result == null) {
                return false;
            }
            if(isFrontCamera) {
                // A failure of the frame-rate command is caught on its own so it cannot turn a
                // detected camera into a miss.
                try {
                    String frameRateCommand = "http://" + DevArgConstant.host("172.169.10.65") + "/cgi/major_stream_set?Channel=1&Group=StreamInfo&IPRate=25";
                    httpHelper.Get(frameRateCommand, loginUrlParams);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Only these four exact model tags update CamModel; any other model leaves the
                // stored value unchanged but can still match below.
                if(result != null && result.contains("<Model><string>IPD-D53Y00</string></Model>")){
                    CameraInfoLiveData.Companion.getInstance().setCamModel("IPD-D53Y00");
                }else if(result != null && result.contains("<Model><string>IPD-C34Y00</string></Model>")){
                    CameraInfoLiveData.Companion.getInstance().setCamModel("IPD-C34Y00");
                }else if(result != null && result.contains("<Model><string>IPD-E2A5Y10</string></Model>")){
                    CameraInfoLiveData.Companion.getInstance().setCamModel("IPD-E2A5Y10");
                }else if(result != null && result.contains("<Model><string>IPC-E2A5Y10</string></Model>")){
                    CameraInfoLiveData.Companion.getInstance().setCamModel("IPC-E2A5Y10");
                }
            }
            // Either a Model element or a result code 200 element counts as this family.
            return result.contains("<Model>") || result.contains("<result code=\"200\"");
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, "checkHhCType error: "+e.toString());
        }
        return false;
    }

    /**
     * 华视屋协
     */
    public boolean checkHxsxCamera(boolean isFrontCamera) {
        // The front path probes through the pan-tilt link helper with a time limit. The back path
        // uses the back-camera helper and reads the reply it stores.
        if(isFrontCamera) {
            /**
             * 华屋协前
             */
            try {
                if (queryHxsxFrontCamera()) {
                    setFrontCameraKind(8);
                    return true;
                }
            } catch (InterruptedException e) {
                // Restores the interrupt flag so callers further up can still see the
                // interruption; the method then returns false.
                Thread.currentThread().interrupt();
            }
            return false;
        } else {
            /**
             *华屋协后摄
             */
            Ptz3zConnHelperForBackCamera.Companion.getInstance().connect();
            Ptz3zConnHelperForBackCamera.Companion.getInstance().getVersion();
            // Reads the back-camera command stored at this moment, right after requesting the
            // version.
            String result = Ptz3zInfoLiveData.Companion.getInstance().getValue().getBackCamCommand();
            Log.i(TAG, "ptzControl checkHxsxCamera: "+result);
            // Accepts only a reply that is non-blank once spaces are removed and that starts with
            // "55"; the family is then recorded as kind 8.
            if(result != null && !TextUtils.isEmpty(result.replaceAll(" ", "")) && result.startsWith("55")) {
                setBackCameraKind(8);
                return true;
            }
        }
        return false;
    }

    /**
     * 睿扬安
     */
    public boolean checkRsCamera(String IP, boolean isFrontCamera) {
        // The blank password is tried first, then the second credential; either match records kind
        // 7 on the chosen side.
        boolean hasPass = checkRsType("admin","", IP);//查看是否有密码
        if(hasPass){
            if (isFrontCamera) {
                setFrontCameraKind(7);
            } else {
                setBackCameraKind(7);
            }
            return true;
        }
        boolean hasBminjingweiPass = checkRsType("admin","CAMERA_PASSWORD", IP);
        if(hasBminjingweiPass){
            if (isFrontCamera) {
                setFrontCameraKind(7);
            } else {
                setBackCameraKind(7);
            }
            return true;
        }
        return false;
    }

    //获取类型
    private boolean checkRsType(String account, String password, String IP) {
        // Basic auth built from the given account and password; a DeviceInfo reply containing
        // "DeviceName" means the credential and family match.
        String authHeader = Credentials.basic(account,password);
        Map<String, String> loginUrlParams = new HashMap<>();
        loginUrlParams.put("Authorization", authHeader);
        String url = "http://" + IP +"/System/DeviceInfo";
        try {
            String result = httpHelper.Get(url, loginUrlParams);
            if(result != null && result.contains("DeviceName")){
                return true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    //交源
    public boolean checkJYCamera() {
        Log.i(TAG, "checkJYCamera: --start");
        String result = null;
        try {
            result = httpHelper.Get(jyUrl, null);
            Log.i(TAG, "checkJYCamera: rsult = " + result);
        } catch (IOException e) {
            e.printStackTrace();
            Log.i(TAG, "checkJYCamera: " + e.toString());
        }
        // A configuration script containing "new Object()" identifies this family as kind 3.
        if( result != null && result.contains("new Object()")){
            //获取高拍交源条件
            boolean state = AppUtils.isSupport400wPixel();
            boolean dvv = SharePreferenceUtils.getDnHardwareDecodingState();
            if(!state && dvv){
                JyCgiHelper.Companion.getInstance().resetVideoParams();
            }
            // Mode 3 sends no request and returns "".
            getCameraInfo(3);
            setFrontCameraKind(3);
            return true;
        }
        return false;
    }

    /**
     * 欢喜一拱
     */
    public boolean checkHsykCamera() {
        String result = null;
        try {
            // Fetches the camera's root page; the title text below identifies this family as kind
            // 6.
            result = httpHelper.Get("http://" + DevArgConstant.host("172.169.10.65") + "/", null);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if( result != null && result.contains("Infrared Thermal Network Camera")){
            setFrontCameraKind(6);
            return true;
        }
        return false;
    }

    /**
     * Kind 5 is written only when checkAjType matches.
     */
    public boolean checkAjCamera() {
        if(checkAjType()){
            setFrontCameraKind(5);
            return true;
        }
        return false;
    }

    //爱济摄像头判断
    private boolean checkAjType() {
        // Queries getinfo with the admin account and a blank password.
        String authHeader = Credentials.basic("admin","");
        Map<String, String> loginUrlParams = new HashMap<>();
        loginUrlParams.put("Authorization", authHeader);
        try {
            String url = "http://" + DevArgConstant.host("172.169.10.65") + "/cgi-bin/getinfo?";
            String result = httpHelper.Get(url, loginUrlParams);
            Log.e(TAG, "checkAjType: " + result);
            // The "<info model=" marker alone decides the result. The uid-based steps after it are
            // best effort, and true is returned even if they fail or find no uid.
            if(result != null && result.contains("<info model=")) {
                // The uid comes from the login password already stored in CameraInfoLiveData, not
                // from the blank credential above.
                String uidResult = httpHelper.Get("http://" + DevArgConstant.host("172.169.10.65") + "/cgi-bin/getuid?username=admin&password=" + CameraInfoLiveData.Companion.getInstance().getValue().getLoginPassword(), null);
                if (uidResult != null && uidResult.contains("<uid>")) {
                    String uid = uidResult.substring(uidResult.indexOf("<uid>") + 5, uidResult.lastIndexOf("</uid>"));
                    // Sets the stream1 GOP length to 25, then the uid's valid time to 10, both
                    // authenticated with the blank-password header.
                    String url7 = "http://" + DevArgConstant.host("172.169.10.65") + "/cgi-bin/videoencoder/" + "stream1?govlength=25&uid=" + uid;
                    String ipc_rtn22 = httpHelper.Get(url7, loginUrlParams);
                    Log.e(TAG, "00checkAjType: " + ipc_rtn22);
                    String url8 = "http://" + DevArgConstant.host("172.169.10.65") + "/cgi-bin/setUidValidTime?validTime=10&uid=" + uid;
                    ipc_rtn22 = httpHelper.Get(url8, loginUrlParams);
                    Log.e(TAG, "11checkAjType: " + ipc_rtn22);
                }
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 寰禹
     */
    public boolean checkHyType() {
        String result = null;
        try {
            result = httpHelper.Get("http://" + DevArgConstant.host("172.169.10.65") + "/cgi-bin/magicBox.cgi?action=getSystemInfo", null);
            Log.d(TAG, "checkHyType: "+result);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Retries while the reply is missing or lacks "softPlatform" and time is at most 3. That
        // allows up to four retries after the first request, each followed by a 1 s sleep, so
        // about 4 s at most before giving up.
        int time = 0;
        while ((result == null || !result.contains("softPlatform")) && time <= 3){
            try {
                result = httpHelper.Get("http://" + DevArgConstant.host("172.169.10.65") + "/cgi-bin/magicBox.cgi?action=getSystemInfo", null);
                Log.d(TAG, "checkHyType: "+result);
            } catch (IOException e) {
                e.printStackTrace();
            }
            time++;
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                // An interrupt during the pause is rethrown unchecked, ending detection with an
                // exception rather than a false result.
                throw new RuntimeException(e);
            }
        }
        if(result != null && result.contains("softPlatform")){
            try {
                String hdparams = httpHelper.Get("http://" + DevArgConstant.host("172.169.10.65") + "/cgi-bin/encode.cgi?action=getConfigCaps&channel=1", null);
                Log.d(TAG, "11checkHyType: "+hdparams);
                // When the encoder capabilities mention "1440" and the device lacks 400w-pixel
                // support, hardware decoding is switched off in preferences before kind 10 is
                // recorded.
                if(hdparams != null && hdparams.contains("1440") && !AppUtils.isSupport400wPixel()) {
                    SharePreferenceUtils.setDnHardwareDecodingState(false);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            setFrontCameraKind(10);
            Log.d(TAG, "checkHyType: is huanyu");
            return true;
        }
        return false;
    }

    /**
     * Sends version queries over the pan-tilt link for up to 1.5 s and returns true only if a
     * response arrives after the query began. It returns false early once released, if the
     * preferred network stops being ready, or if its generation changes.
     */
    private boolean queryHxsxFrontCamera() throws InterruptedException {
        final int preferredNetworkGeneration;
        final Ptz3zConnHelper ptzConnHelper;
        // The readiness check, the generation read and connect() run as one step under the
        // EthernetPreferUtil class lock, so other code holding that lock cannot change state in
        // between.
        synchronized (EthernetPreferUtil.class) {
            if (released || !EthernetPreferUtil.isPreferredNetworkReady()) {
                return false;
            }
            preferredNetworkGeneration = EthernetPreferUtil.getPreferredNetworkGeneration();
            ptzConnHelper = Ptz3zConnHelper.Companion.getInstance();
            ptzConnHelper.connect();
        }

        // elapsedRealtimeNanos is monotonic, so both the 1.5 s window and the resend spacing are
        // unaffected by wall-clock changes.
        final long queryStartNanos = SystemClock.elapsedRealtimeNanos();
        long lastQueryNanos = queryStartNanos;
        ptzConnHelper.getVersion();

        // Each pass sleeps 50 ms, giving roughly 30 passes within the window.
        while (SystemClock.elapsedRealtimeNanos() - queryStartNanos < 1_500_000_000L) {
            if (Thread.currentThread().isInterrupted()) {
                throw new InterruptedException();
            }
            // A generation differing from the one captured under the lock means the network
            // changed mid-query, so any reply can no longer be trusted.
            if (released || !EthernetPreferUtil.isPreferredNetworkReady()
                    || preferredNetworkGeneration != EthernetPreferUtil.getPreferredNetworkGeneration()) {
                return false;
            }
            // Only responses newer than queryStartNanos count, so a reply left over from before
            // this query is ignored.
            if (ptzConnHelper.hasResponseAfter(queryStartNanos)) {
                return true;
            }

            final long now = SystemClock.elapsedRealtimeNanos();
            // Resends the version query at most every 250 ms; with 50 ms sleeps that is about
            // every fifth pass, so about six queries in the window.
            if (now - lastQueryNanos >= 250_000_000L) {
                ptzConnHelper.getVersion();
                lastQueryNanos = now;
            }
            Thread.sleep(50);
        }

        return false;
    }

    /**
     * Returns a kind code without writing it anywhere. The order is: link probe (8), DeviceInfo
     * page (9 or 1), system-info page (10), then CameraDetector (12), with -1 when nothing
     * matches. InterruptedException is thrown if the thread is interrupted after any blocking
     * step.
     */
    public int queryFrontCameraKind() throws InterruptedException {
        if (queryHxsxFrontCamera()) {
            return 8;
        }
        // Reached after the link probe failed; a released object or an unready network ends the
        // search with -1 without sending HTTP requests.
        if (released || !EthernetPreferUtil.isPreferredNetworkReady()) {
            return -1;
        }

        try {
            String result = httpHelper.Get("http://" + DevArgConstant.host("172.169.10.65") + "/cgi/sys_get?Group=DeviceInfo", null);
            // Turns an interrupt that arrived during the blocking request into an exception, so a
            // cancelled query stops before the next probe.
            if (Thread.currentThread().isInterrupted()) {
                throw new InterruptedException();
            }
            if (result != null && (result.contains("<Model>") || result.contains("<result code=\"200\""))) {
                // Passing false for isFrontCamera keeps checkChjzType from sending PTZ or
                // frame-rate commands; here it only identifies the family.
                boolean isChjz = checkChjzType(DevArgConstant.host("172.169.10.65"), false);
                if (Thread.currentThread().isInterrupted()) {
                    throw new InterruptedException();
                }
                return isChjz ? 9 : 1;
            }

            result = httpHelper.Get("http://" + DevArgConstant.host("172.169.10.65") + "/cgi-bin/magicBox.cgi?action=getSystemInfo", null);
            if (Thread.currentThread().isInterrupted()) {
                throw new InterruptedException();
            }
            if (result != null && result.contains("softPlatform")) {
                return 10;
            }
        } catch (IOException ignored) {
            Log.w(TAG, "Page camera kind query failed");
        }

        String platform = CameraDetector.INSTANCE.detectCameraModel(DevArgConstant.host("172.169.10.65"));
        if (Thread.currentThread().isInterrupted()) {
            throw new InterruptedException();
        }
        // Only this exact platform string maps to kind 12; any other result, including null, gives
        // -1.
        if ("imx8mmharrier".equals(platform)) {
            return 12;
        }
        return -1;
    }

    /**
     * One-way: once set, the flag is never cleared. Later kind writes are dropped and the
     * front-camera queries return false or -1.
     */
    public void release() {
        released = true;
    }
}
