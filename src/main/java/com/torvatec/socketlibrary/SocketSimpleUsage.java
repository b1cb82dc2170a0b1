/*
 * Wraps exactly one TCP or UDP client behind a single object. initTcp or initUdp picks the
 * transport once, and connectSocket, sendData and stopConnect then dispatch to whichever client
 * was built. The selector m_chooseTcpOrUdp is the state every public method checks. Events from
 * the client's listener are forwarded first to the external OnSocketUsageResultListener, if one is
 * set, and then to the protected hook methods. The calls must come in this order: init, then
 * connect, then send, then stop. A second init on the same instance is refused.
 */
package com.torvatec.socketlibrary;

import android.util.Log;

import com.torvatec.socketlibrary.base.Tcp;
import com.torvatec.socketlibrary.base.Udp;
import com.torvatec.socketlibrary.impl.OnSocketUsageResultListener;
import com.torvatec.socketlibrary.impl.OnTcpResultListener;
import com.torvatec.socketlibrary.impl.OnUdpResultListener;

/**
 * Socket 通用使用类，对 TCP/UDP 进行整理
 *
 * 需要TCP的可以调用里面的TCP的方法
 * 需要UDP的可以调用里面的UDP的方法
 *
 * tcp/udp中使用的监听器的回调结果，经过这个类转换传递到外部
 *
 * 方法可以使用这几个方法完成功能
 * ----------- 1.需要初始化好一个SocketSimpleUsage的对象
 * ----------- 2.设置监听器，监听消息
 * ----------- 3.初始化tcp或者udp
 * ----------- 4.使用connectSocket连接
 * ----------- 5.当需要发送数据的时候，调用sendData函数
 * ----------- 6.当需要停止连接的时候，调用stopConnect
 *
 */
public class SocketSimpleUsage {
    private static final String TAG = SocketSimpleUsage.class.getSimpleName();
    private OnSocketUsageResultListener listener;
    private Tcp m_tcp;
    private Udp m_udp;
    private String m_ip;
    private int m_port;

    /**
     * 用于判断，选择的是哪条线路，
     * -1：未选择
     * 0：tcp线路
     * 1：udp线路
     */
    private int m_chooseTcpOrUdp = -1;
    /**
     * Reset to zero each time the TCP client reports a successful connection.
     */
    private int m_tcpOutTimeCount;

    /**
     * Each callback reads this field when the event arrives, so a null listener only stops
     * external forwarding. The protected hooks still run.
     */
    public void setOnSocketUsageResultListener(OnSocketUsageResultListener listener){
        this.listener = listener;
    }

    public OnSocketUsageResultListener getOnSocketUsageResultListener(){
        return listener;
    }

    /**
     * Only stores the endpoint. No client exists until initTcp or initUdp passes ip and port to
     * it.
     */
    public SocketSimpleUsage(String ip, int port) {
        m_ip = ip;
        m_port = port;
    }

    public int getM_chooseTcpOrUdp() {
        return m_chooseTcpOrUdp;
    }

    /**
     * Setting the selector skips the init guards. If it names a transport whose client was never
     * built, the private helpers find a null client and return without doing anything.
     */
    public void setM_chooseTcpOrUdp(int m_chooseTcpOrUdp) {
        this.m_chooseTcpOrUdp = m_chooseTcpOrUdp;
    }


    /**
     * buffCount becomes the Tcp read buffer size. The selector is set to 0 before the client is
     * built, so any later initTcp or initUdp call is rejected.
     */
    public void initTcp(int buffCount){

        if(m_chooseTcpOrUdp != -1){
            Log.e(TAG, "initTcp: failed, already init socket! choose = " + m_chooseTcpOrUdp);
            return;
        }

        m_chooseTcpOrUdp = 0;

        m_tcp = new Tcp(m_ip, m_port, buffCount);
        // These callbacks run on Tcp's background threads, not on the thread that called initTcp.
        m_tcp.setOnTcpResultListener(new OnTcpResultListener() {
            @Override
            public void connectSocketSuccess() {
                if(listener != null){
                    listener.tcpConnectSuccess();
                }
                //链接后另启一条线程，用于接受数据
                m_tcp.getData();
                // 重置 超时 标志位
                m_tcpOutTimeCount = 0;
                onTcpConnectSuccess();

            }

            @Override
            public void sendDataException() {
                if(listener != null){
                    listener.tcpSendDataException();
                }
                onTcpSendDataException();
            }

            // The listener and the hook receive the same array, sized exactly to the bytes read,
            // so a change made by the listener is visible to the hook.
            @Override
            public void getDataResult(byte[] result) {
                if(listener != null){
                    listener.tcpGetData(result);
                }
                onTcpGetData(result);
            }

            @Override
            public void getDataOutOfTime() {
                if(listener != null){
                    listener.tcpGetDataOutofTime();
                }
                onTcpGetDataOutOfTime();
            }
        });
    }

    /**
     * A negative request size is logged and clamped to 0. respBuffSize is passed on as given.
     */
    public void initUdp(int reqBuffSize, int respBuffSize){
        if(m_chooseTcpOrUdp != -1){
            Log.e(TAG, "initTcp: failed, already init socket! choose = " + m_chooseTcpOrUdp);
            return;
        }

        if(reqBuffSize < 0){
            Log.e(TAG, "initUdp: packetSize is failed: " + reqBuffSize);
            reqBuffSize = 0;
        }

        m_chooseTcpOrUdp = 1;

        m_udp = new Udp(m_ip, m_port, reqBuffSize, respBuffSize);
        m_udp.setOnUdpResultListener(new OnUdpResultListener() {
            @Override
            public void dataResult(byte[] result) {
                if(listener != null){
                    listener.udpGetData(result);
                }
                onUdpGetData(result);
            }

            @Override
            public void sendDataException(Exception e) {
                if(listener != null){
                    listener.tcpSendDataException();
                }
            }
        });

    }

    /**
     * Any selector value other than 0 and -1 is routed to UDP. For TCP this returns at once,
     * because connecting happens on Tcp's guard thread.
     */
    public void connectSocket(){

        if(m_chooseTcpOrUdp == -1){
            Log.e(TAG, "connectSocket failed , miss init socket!");
            return;
        }

        if(m_chooseTcpOrUdp == 0){
            connectTcp();
        }else{
            connectUdp();
        }
    }

    private void connectUdp() {

        if(m_udp == null){
            return;
        }

        m_udp.socketConnect();
    }

    private void connectTcp() {

        if(m_tcp == null){
            return;
        }

        m_tcp.socketConnect();

    }


    /**
     * With isLoop true, data is queued on the client's background sender; for TCP, that sender
     * spaces writes at least 50 ms apart. With isLoop false, the write blocks the caller. TCP
     * drops the data silently while disconnected.
     */
    public void sendData(byte[] data, boolean isLoop){

        if(m_chooseTcpOrUdp == -1){
            Log.e(TAG, "sendData: miss init socket!");
            return;
        }

        if(m_chooseTcpOrUdp == 0){
            sendDataOnTcp(data, isLoop);
        }else{
            sendDataOnUdp(data, isLoop);

        }

    }

    private void sendDataOnUdp(byte[] data, boolean isLoop) {

        if(m_udp == null){
            return;
        }

        if(isLoop){
            m_udp.sendDataOnThread(data);
        }else {
            m_udp.sendData(data);
        }
    }

    private void sendDataOnTcp(byte[] data, boolean isLoop) {

        if(m_tcp == null){
            return;
        }

        if(isLoop){
            m_tcp.sendDataOnThread(data);
        }else {
            m_tcp.sendData(data);
        }
    }


    /**
     * For TCP this is a permanent stop: reconnecting ends and queued sends are discarded. The
     * selector keeps its value, so init cannot be repeated, but connectSocket can restart TCP.
     */
    public void stopConnect(){

        if(m_chooseTcpOrUdp == -1){
            Log.e(TAG, "stopConnect: miss socket init!");
            return;
        }

        if(m_chooseTcpOrUdp == 0){
            stopTcp();
        }else {
            stopUdp();
        }
    }

    private void stopUdp() {

        if(m_udp == null){
            return;
        }

        m_udp.stopConnect();
    }

    private void stopTcp() {
        if(m_tcp == null){
            return;
        }

        m_tcp.stopConnect(true);
    }


    /**-------------- 子类可重写的回调 ---------------*/
    protected void onTcpConnectSuccess(){}
    /**
     * These default no-op hooks run after the external listener, on the thread that delivered the
     * event.
     */
    protected void onTcpGetDataOutOfTime(){}
    protected void onTcpSendDataException(){}
    protected void onTcpGetData(byte[] result){}
    protected void onUdpGetData(byte[] result){}
}
