/*
 * Measures ping times to three hosts in the background and exposes each as an averaged value. The
 * constructor starts one java.util.Timer per host, and each task pings once per 1.5 s cycle and
 * collects successful times. After five samples a task stores their average in its host's float
 * field, which the getters read. Five failures in a row store -1 instead and drop the collected
 * samples. Until either happens the camera getters return 0. release() stops the timers, and
 * nothing in the class can start them again.
 */
package com.alratia.robot.utils.ping;

import com.alratia.robot.ConstantEnum.DevArgConstant;
import com.alratia.robot.utils.Debug;
import com.alratia.robot.utils.NumberUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class PingCamera {
    private float fPingDevice;
    /**
     * Averaged results for the pinged hosts. Each is 0 before its first result and -1 after five
     * consecutive failures.
     */
    private float fPingFcamera;
    private float fPingBcamera;
    private float fPingBcamera89;

    private List<Float> deviceList=new ArrayList<>();

    /**
     * One sample buffer per host, each filled to five entries, then averaged and cleared.
     */
    private List<Float> fcameraList=new ArrayList<>();

    private List<Float> bcameraList=new ArrayList<>();
    private List<Float> bcamera89List=new ArrayList<>();

    private Map<String,Float> listResult=new HashMap<>();

    private Timer deviceTimer;
    private TimerTask deviceTimerTask;
    private int deviceOutTimeCount;

    /**
     * Each host has its own Timer, task and consecutive-failure counter. Every Timer runs its task
     * on its own thread, so a slow ping to one host does not hold up the others.
     */
    private Timer fcameraTimer;
    private TimerTask fcameraTimerTask;
    private int fCameraOutTimeCount;

    private Timer bcameraTimer;
    private TimerTask bcameraTimerTask;
    private int bCameraOutTimeCount;

    private Timer bcamera89Timer;
    private TimerTask bcamera89TimerTask;
    private int bCameraOut89TimeCount;

    /**
     * Starting the timers here means pinging begins as soon as the object is built, with the first
     * ping of each host run at once.
     */
    public PingCamera() {
        initFCameraTimer();
        initBCameraTimer();
        initBCamera89Timer();
    }

    /**
     * Cancels each camera timer and its task. The null checks make repeated calls harmless, and
     * the result fields keep their last values.
     */
    public void release(){
        releaseBCameraTimer();
        releaseFCameraTimer();
        releaseBCamera89Timer();
    }

    //    device
    private  void initDeviceTimer(){
        deviceTimer=new Timer();
        deviceTimerTask=new TimerTask() {
            @Override
            public void run() {
            PingNetEntity deviceEntity=PingNet.ping(new PingNetEntity(DevArgConstant.host("172.169.10.1"),1,5,new StringBuffer()));
            if(null!= deviceEntity.getPingTime()){
                deviceOutTimeCount=0;
                deviceList.add(Float.valueOf(deviceEntity.getPingTime()));
            if(deviceList.size()==20){
                float result=0;
                for (int i = 0; i <deviceList.size() ; i++) {
                    result=result+deviceList.get(i);
                }
                fPingDevice=result/deviceList.size();
                fPingDevice=NumberUtil.getDecimalDit(fPingDevice,10);
                deviceList.clear();
                Debug.e("device ping time = "+ deviceEntity.getPingTime());

            }

            }else {
                deviceOutTimeCount++;
                if(deviceOutTimeCount>=5){// 5 failed pings in a row: unreachable
                    deviceOutTimeCount=0;
                    fPingDevice=-1;// -1 marks unreachable
                    deviceList.clear();
                }
            }

            }
        };
        deviceTimer.schedule(deviceTimerTask,0,1500);
    }

    //    fcamera
    private  void initFCameraTimer(){
        fcameraTimer=new Timer();
        fcameraTimerTask=new TimerTask() {
            @Override
            public void run() {
                // A null ping time marks a failed ping. Any other value is converted with
                // Float.valueOf and stored as a sample.
                PingNetEntity fcameraEntity=PingNet.ping(new PingNetEntity(DevArgConstant.host("172.169.10.65"),1,5,new StringBuffer()));
                if(null!=fcameraEntity.getPingTime()){
                    // A success resets the failure streak but keeps samples gathered before the
                    // failures. An average can therefore mix samples from before and after a short
                    // outage.
                    fCameraOutTimeCount=0;
                    fcameraList.add(Float.valueOf(fcameraEntity.getPingTime()));
                    // Worked example: samples 2, 3, 4, 5 and 6 sum to 20, giving an average of 4
                    // before getDecimalDit is applied. With the 1.5 s cycle and the first ping at
                    // start, the fifth ping runs about 6 s later at the earliest.
                    if(fcameraList.size()==5){
                        float result=0;
                        for (int i = 0; i <fcameraList.size() ; i++) {
                            // result is a float, so each partial sum keeps its fraction: five
                            // samples of 1.5 sum to 7.5 and the average becomes 1.5.
                            result+=fcameraList.get(i);
                        }
                        fPingFcamera=result/fcameraList.size();
                        fPingFcamera=NumberUtil.getDecimalDit(fPingFcamera,10);
                        fcameraList.clear();
                        // Logs only the latest single sample, not the stored average.
                        Debug.e("fcamera ping time = "+ fcameraEntity.getPingTime());

                    }

                }else {
                    // Failures leave the buffer alone until the fifth in a row, so samples are
                    // lost only on a full failure run.
                    fCameraOutTimeCount++;
                    if(fCameraOutTimeCount>=5){// 5 failed pings in a row: unreachable
                        fCameraOutTimeCount=0;
                        fPingFcamera=-1;// -1 marks unreachable
                        fcameraList.clear();
                    }
                }
            }
        };
        // Timer.schedule uses fixed delay. Each run is timed 1500 ms after the previous run
        // actually started, so a slow ping pushes later runs back.
        fcameraTimer.schedule(fcameraTimerTask,0,1500);
    }

    //    bcamera
    private  void initBCameraTimer(){
        bcameraTimer=new Timer();
        bcameraTimerTask=new TimerTask() {
            @Override
            public void run() {
                PingNetEntity bcameraEntity=PingNet.ping(new PingNetEntity(DevArgConstant.host("172.169.10.88"),1,5,new StringBuffer()));
                if(null!=bcameraEntity.getPingTime()){
                    bCameraOutTimeCount=0;
                    bcameraList.add(Float.valueOf(bcameraEntity.getPingTime()));
                    if(bcameraList.size()==5){
                        float result=0;
                        for (int i = 0; i <bcameraList.size() ; i++) {
                            result+=bcameraList.get(i);
                        }
                        fPingBcamera=result/bcameraList.size();
                        fPingBcamera=NumberUtil.getDecimalDit(fPingBcamera,10);
                        bcameraList.clear();
                        Debug.e("bcamera ping time = "+ bcameraEntity.getPingTime());

                    }

                }else {
                    bCameraOutTimeCount++;
                    if(bCameraOutTimeCount>=5){// 5 failed pings in a row: unreachable
                        bCameraOutTimeCount=0;
                        fPingBcamera=-1;// -1 marks unreachable
                        bcameraList.clear();
                    }
                }
            }
        };
        bcameraTimer.schedule(bcameraTimerTask,0,1500);
    }


    //    bcamera89
    private  void initBCamera89Timer(){
        bcamera89Timer=new Timer();
        bcamera89TimerTask=new TimerTask() {
            @Override
            public void run() {
                PingNetEntity bcameraEntity=PingNet.ping(new PingNetEntity(DevArgConstant.host("172.169.10.89"),1,5,new StringBuffer()));
                if(null!=bcameraEntity.getPingTime()){
                    bCameraOut89TimeCount=0;
                    bcamera89List.add(Float.valueOf(bcameraEntity.getPingTime()));
                    if(bcamera89List.size()==5){
                        float result=0;
                        for (int i = 0; i <bcamera89List.size() ; i++) {
                            result+=bcamera89List.get(i);
                        }
                        fPingBcamera89=result/bcamera89List.size();
                        fPingBcamera89=NumberUtil.getDecimalDit(fPingBcamera89,10);
                        bcamera89List.clear();
                        // Uses the same log text as the bcamera task, so log lines from these two
                        // hosts look alike.
                        Debug.e("bcamera ping time = "+ bcameraEntity.getPingTime());

                    }

                }else {
                    bCameraOut89TimeCount++;
                    if(bCameraOut89TimeCount>=5){// 5 failed pings in a row: unreachable
                        bCameraOut89TimeCount=0;
                        fPingBcamera89=-1;// -1 marks unreachable
                        bcamera89List.clear();
                    }
                }
            }
        };
        bcamera89Timer.schedule(bcamera89TimerTask,0,1500);
    }


    private  void releaseDeviceTimer(){
        if(deviceTimerTask!=null){
            deviceTimerTask.cancel();
            deviceTimerTask=null;
        }
        if(deviceTimer!=null){
            deviceTimer.cancel();
            deviceTimer=null;
        }
    }
    /**
     * The order of the two cancels does not matter: Timer.cancel discards every task still
     * scheduled on that timer, and TimerTask.cancel only stops further runs of that task.
     */
    private  void releaseFCameraTimer(){
        if(fcameraTimerTask!=null){
            fcameraTimerTask.cancel();
            fcameraTimerTask=null;
        }

        if (fcameraTimer!=null){
            fcameraTimer.cancel();
            fcameraTimer=null;
        }


    }

    /**
     * Cancels the timer before the task. Its thread ends either way, and the null checks keep a
     * second call from failing.
     */
    private  void releaseBCameraTimer(){
        if(bcameraTimer!=null){
            bcameraTimer.cancel();
            bcameraTimer=null;
        }
        if(bcameraTimerTask!=null){
            bcameraTimerTask.cancel();
            bcameraTimerTask=null;
        }

    }

    private  void releaseBCamera89Timer(){
        if(bcamera89Timer!=null){
            bcamera89Timer.cancel();
            bcamera89Timer=null;
        }
        if(bcamera89TimerTask!=null){
            bcamera89TimerTask.cancel();
            bcamera89TimerTask=null;
        }

    }

    public float getfPingDevice() {
        return fPingDevice;
    }

    public void setfPingDevice(float fPingDevice) {
        this.fPingDevice = fPingDevice;
    }

    /**
     * Read from the caller's thread while the timer thread writes it. Returns 0, -1 or the last
     * average.
     */
    public float getfPingFcamera() {
        return fPingFcamera;
    }

    /**
     * A value set here lasts only until the timer stores its next average or -1.
     */
    public void setfPingFcamera(float fPingFcamera) {
        this.fPingFcamera = fPingFcamera;
    }

    public float getfPingBcamera() {
        return fPingBcamera;
    }

    public void setfPingBcamera(float fPingBcamera) {
        this.fPingBcamera = fPingBcamera;
    }

    public float getfPingBcamera89() {
        return fPingBcamera89;
    }

    public void setfPingBcamera89(float fPingBcamera89) {
        this.fPingBcamera89 = fPingBcamera89;
    }
}
