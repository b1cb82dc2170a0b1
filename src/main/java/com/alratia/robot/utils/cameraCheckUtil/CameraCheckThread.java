/*
 * Detects which front and back camera is attached by running several probes in parallel background
 * threads until one of them identifies the camera or release is called. Probe results arrive
 * through the CameraKindWriter callbacks given to CameraCheckHttpUtil or, for the front camera,
 * from a model-string match, and cameraResultLock keeps only the first result per camera. The
 * front kind is held in frontCameraKind and the back kind in the shared CameraInfoLiveData
 * singleton. One watcher thread per camera polls that value once a second and reports it once to
 * OnCameraCheckListener, and release sets isDestroy, which ends every loop at its next check.
 */
package com.alratia.robot.utils.cameraCheckUtil;

import com.alratia.robot.ConstantEnum.DevArgConstant;
import android.util.Log;

import com.alratia.robot.model.CameraInfoLiveData;
import com.alratia.robot.model.Ptz3zInfoLiveData;
import com.alratia.robot.presenters.crawlerControl.Ptz3zConnHelperForBackCamera;
import com.alratia.robot.utils.LogThreadUtil;
import com.alratia.robot.utils.ThreadUtil;
import com.licheedev.myutils.LogPlus;

//前后相机检测类
public class CameraCheckThread {

    private final String TAG = "CameraCheckHelper";
    /**
     * May be null; both watcher threads check for null before reporting.
     */
    private OnCameraCheckListener onCameraCheckListener;



    /**
     * One instance is shared by every probe thread of both cameras; each watcher thread releases
     * it when it ends, and release() does too.
     */
    private CameraCheckHttpUtil cameraCheckHttpUtil;
    public CameraCheckThread(OnCameraCheckListener onCameraCheckListener) {
        CameraInfoLiveData.Companion.getInstance().getValue();
        Ptz3zInfoLiveData.Companion.getInstance().getValue();
        this.onCameraCheckListener = onCameraCheckListener;
        // Probes report identified kinds through these callbacks, possibly from several threads at
        // once, so each write is made under cameraResultLock.
        cameraCheckHttpUtil = new CameraCheckHttpUtil(new CameraCheckHttpUtil.CameraKindWriter() {

            @Override
            public void setFrontCameraKind(int kind) {

                synchronized (cameraResultLock){
                    // Only the first front result is kept; later probe results and any result
                    // arriving after release are ignored, so a kind the watcher may already have
                    // read is never overwritten.
                    if(!isDestroy&&!hasFrontCameraResult){
                        hasFrontCameraResult=true;
                        frontCameraKind =kind;
                    }
                }
            }

            @Override
            public void setBackCameraKind(int kind) {

                synchronized (cameraResultLock){
                    if(!isDestroy&&!hasBackCameraResult){
                        hasBackCameraResult=true;
                        // The back result goes into CameraInfoLiveData rather than a field, and
                        // the back probe loop and back watcher both read it from there.
                        CameraInfoLiveData.Companion.getInstance().setBackCameraTypeNum(kind);
                    }
                }
            }
        });
        LogPlus.e("","我来创建===>");
    }

    /**
     * Guards the two has-result flags and the isDestroy write, so a result is recorded at most
     * once and never after release has begun.
     */
    private final Object cameraResultLock=new Object();
    private volatile boolean isDestroy;
    private boolean hasFrontCameraResult;
    private boolean hasBackCameraResult;
    /**
     * -1 means not yet identified. It is volatile because it is written under the lock but read
     * without it by the polling loops.
     */
    private volatile int frontCameraKind=-1;

    public void loginDevice(boolean isCheckFrontCam,boolean isCheckBackCamera) {
        //检测前相机
        if(isCheckFrontCam){
            checkFrontCamera();
        }
        //检测后相机
        if (isCheckBackCamera) {
            checkBackCamera();
        }
    }

    //检测后相机
    private void checkBackCamera() {
        Thread thread = new Thread(() -> {
            // Each pass tries three probes against one host. It stops when any probe returns true,
            // when the back type leaves -1 or on release, and it waits 1 s between passes.
            Thread finalThread = new Thread(() -> {
                //轮询检测后相机类型，直到识别成功或已释放
                boolean rs = false;
                boolean hxsx = false;
                boolean hh=false;
                while (!isDestroy&&!rs&&!hxsx && !hh&&CameraInfoLiveData.Companion.getInstance().getValue().getBackCameraTypeNum() == -1) {
                    hh = cameraCheckHttpUtil.checkHHCamera(DevArgConstant.host("172.169.10.88"),false);
                    rs = cameraCheckHttpUtil.checkRsCamera(DevArgConstant.host("172.169.10.88"), false);
                    hxsx = cameraCheckHttpUtil.checkHxsxCamera(false);
                    ThreadUtil.sleep(1000);
                }
            });
            finalThread.setName("CheckBackCameraSubThread");
            finalThread.start();
            // Polls the back type once a second and reports it once, then breaks. On release it
            // exits without reporting.
            while (!isDestroy) {
                int backCameraTypeNum = CameraInfoLiveData.Companion.getInstance().getValue().getBackCameraTypeNum();
                if (backCameraTypeNum == -1) {
                    ThreadUtil.sleep(1000);
                } else {
                    if (onCameraCheckListener != null) {
                        onCameraCheckListener.backCameraCheck(backCameraTypeNum);
                    }
                    break;
                }
            }
            LogPlus.e(TAG, "loginDevice BackCamera Checking: ending----------------." + CameraInfoLiveData.Companion.getInstance().getValue().getBackCameraTypeNum()+" obj="+this);
            //后相机已识别且类型不为8时，释放后相机的PTZ3Z连接
            if (CameraInfoLiveData.Companion.getInstance().getValue().getBackCameraTypeNum() != 8
                    && CameraInfoLiveData.Companion.getInstance().getValue().getBackCameraTypeNum() != -1
            ) {
                Ptz3zConnHelperForBackCamera.Companion.getInstance().release();
            }
            cameraCheckHttpUtil.release();
        });
        thread.setName("CheckBackCameraThread");
        thread.start();
    }

    //检测前相机
    private void checkFrontCamera() {
        Thread thread = new Thread(() -> {
            Log.e(TAG, "loginDevice: start----------------." + CameraInfoLiveData.Companion.getInstance().getValue().getTypeNum()+" obj="+this);
            LogThreadUtil.writeRunLog("start check camera.******************." + CameraInfoLiveData.Companion.getInstance().getValue().getTypeNum()+" obj="+this);
            // One synchronous hxsx probe runs before the polling threads start. It is skipped if
            // release already happened.
            if (!isDestroy) {
                cameraCheckHttpUtil.checkHxsxCamera(true);
            }
            //hkLoginCheck轮询检测
            Thread subThread = new Thread(() -> {
                boolean flag = false;
                while (!isDestroy&&!flag && frontCameraKind == -1) {
                    flag = cameraCheckHttpUtil.hkLoginCheck();
                    ThreadUtil.sleep(1000);
                }
            });
            subThread.start();
            Thread jyThread = new Thread(() -> {
                boolean jy = false;
                boolean hh=false;
                while (!isDestroy&&!jy && !hh&&frontCameraKind == -1) {
                    hh = cameraCheckHttpUtil.checkHHCamera(DevArgConstant.host("172.169.10.65"), true);
                    jy = cameraCheckHttpUtil.checkJYCamera();
                    ThreadUtil.sleep(1000);
                }
            });
            jyThread.start();
            //按相机型号识别前相机
            new Thread(()->{
                boolean hsyk = false;
                boolean rs = false;
                boolean aj = false;
                while (!isDestroy&&!hsyk&&!rs&&!aj && frontCameraKind == -1) {
                    hsyk = cameraCheckHttpUtil.checkHsykCamera();
                    rs = cameraCheckHttpUtil.checkRsCamera(DevArgConstant.host("172.169.10.65"), true);
                    aj = cameraCheckHttpUtil.checkAjBaseCamera();

                    // The model string is queried each pass. A match on either of the two known
                    // strings records kind 11 or 12 and stores the model in CameraInfoLiveData.
                    // The thread then returns even if another probe had already claimed the
                    // result.
                    String camModel = CameraDetector.INSTANCE.detectCameraModel(DevArgConstant.host("172.169.10.65"));
                    Log.e("CameraCheckHelper", "CameraDetector---sscheckFrontCamera: " + camModel);
                    if (camModel != null && camModel.equals("IPC_GK7205V300_G6S")) {
                        synchronized (cameraResultLock){
                            if(!isDestroy&&!hasFrontCameraResult){
                                hasFrontCameraResult=true;
                                frontCameraKind = 11;
                                CameraInfoLiveData.Companion.getInstance().setCamModel("IPC_GK7205V300_G6S");
                            }
                        }
                        return;
                    }
                    if (camModel != null && camModel.equals("imx8mmharrier")) {
                        synchronized (cameraResultLock){
                            if(!isDestroy&&!hasFrontCameraResult){
                                hasFrontCameraResult=true;
                                frontCameraKind = 12;
                                CameraInfoLiveData.Companion.getInstance().setCamModel("imx8mmharrier");
                            }
                        }
                        return;
                    }
                    ThreadUtil.sleep(1000);
                }
            }).start();
            //hxsx相机轮询检测
            new Thread(()->{
                boolean flag = false;
                while (!isDestroy&&!flag&&frontCameraKind == -1) {
                    flag = cameraCheckHttpUtil.checkHxsxCamera(true);
                    ThreadUtil.sleep(1000);
                }
            }).start();
            while (!isDestroy) {
                // Copies the volatile field once so the value tested is the same value reported.
                int frontCameraKind = this.frontCameraKind;
                if (frontCameraKind == -1) {
                    ThreadUtil.sleep(1000);
                } else {
                    if (onCameraCheckListener != null) {
                        onCameraCheckListener.cameraCheck(frontCameraKind);
                    }
                    break;
                }
            }
            // Outside the loop the name refers to the field again, so this logs -1 when the loop
            // ended through release.
            Log.e(TAG, "loginDevice: ending----------------." + frontCameraKind+" obj="+this);
            LogThreadUtil.writeRunLog(""+isDestroy+"  "+"end check camera------------------------------** " + frontCameraKind+" obj="+this);
            cameraCheckHttpUtil.release();
        });
        thread.start();
    }

    //资源释放
    public void release() {
        // The flag is set under the lock because the writers test it inside the same lock; once
        // this block exits, no further result can be recorded.
        synchronized (cameraResultLock){
            isDestroy=true;
        }
        if(cameraCheckHttpUtil!=null){
            cameraCheckHttpUtil.release();
        }
    }

    /**
     * Each callback is made at most once per camera check, from a background watcher thread rather
     * than the caller's thread.
     */
    public interface OnCameraCheckListener {
        //前相机检测结果回调
        void cameraCheck(int frontCamera);

        //后相机检测结果回调
        void backCameraCheck(int backCamera);
    }
}
