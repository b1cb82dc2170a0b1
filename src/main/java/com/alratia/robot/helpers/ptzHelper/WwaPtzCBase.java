/*
 * Sends binary PTZ, time and preset commands to a camera over a long-lived TCP socket built in
 * initData. Each public command method first checks the socket, then builds a byte array and adds
 * it to comQueue. One sender thread polls the queue every 200 ms and writes each command, skipping
 * identical commands in a row after the fourth copy. Subclasses implement udpConnFirstSuccess,
 * which is called when UDP data first arrives after connecting or after a TCP send error.
 */
package com.alratia.robot.helpers.ptzHelper;

import com.alratia.robot.ConstantEnum.DevArgConstant;
import com.torvatec.socketlibrary.SocketSimpleUsage;
import com.torvatec.socketlibrary.impl.OnSocketUsageResultListener;
import com.torvatec.socketlibrary.utils.ByteUtil;
import com.alratia.robot.utils.Debug;

import java.util.Calendar;
import java.util.concurrent.ConcurrentLinkedQueue;

public abstract class WwaPtzCBase {

    protected final String TAG = "WwaPtzHelper";
    /**
     * Set by release to end the sender loop; checkTcpConnect clears it when it restarts the
     * sender.
     */
    protected volatile boolean mIsStop;

    protected final byte[] headBytes = {0, 0, 0, 0, 0, 0, 0x11, (byte) 0xa8, 0x01, (byte) 0xa4};//这是osd命令头
    protected byte[] secondHeadBytes = {1, 6, 64, 4, 1, 1, 0, 0, 0, 0, 0, 0};//字符显示第二个命令的头
    protected final byte[] commandClearOsd = {0, 0, 0, 0, 0, 0, 0x11, (byte) 0xa8, 0x01, (byte) 0xa4, 0, 0x6, 0x20, 0, 0, 0x1, 0, 0, 0, 0, 0, 0};//这是字符叠加  清除OSD 的命令

    protected final byte[] commandTimeAndTitleHead = {0, 0, 0, 0, 0, 0, 0x11, (byte) 0x90, 0, 0x60};//这是设置时间  发送osd通信系列 数组命令的头
    protected final byte[] commandGetDeviceInfo = {0, 0, 0, 0, 0, 0, 0x11, 0x01, 0};//读取设备信息  的命令
    /**
     * Every zoom and focus call changes bytes 10–12 of this one array and queues a copy of it.
     * Entries still queued therefore keep the values of their own call when they are sent.
     */
    protected final byte[] commandPtzControls = {0, 0, 0, 0, 0, 0, 0x22, 0x31, 0, 0x3, 0xc, 1, 4};//云台控制  的命令前面的13个字节
    protected SocketSimpleUsage socketSimpleUsage;
    private final String sIp = DevArgConstant.host("203.0.113.65");
    private final int sPort = 8100;
    /**
     * A concurrent queue, so command methods on any thread can add to it while the sender thread
     * polls.
     */
    protected ConcurrentLinkedQueue<byte[]> comQueue = new ConcurrentLinkedQueue<>();
    /**
     * Stays true until the first UDP packet calls udpConnFirstSuccess. A TCP send error sets it
     * back to true, so the next packet calls it again.
     */
    private boolean mIsFirstConn = true;
    /**
     * Hex text of the last command polled and how many times it has repeated in a row, used by the
     * sender to limit identical commands.
     */
    private String mLastCommandStr;
    private int mSameCommandCount;
    /**
     * The sender thread that is current; an older sender thread sees a different value here and
     * leaves its loop.
     */
    private volatile Thread mSendThread;


    public WwaPtzCBase() {
        initData();
        initSendThread();
    }

    private void initData() {
        // Builds the socket only while the field is null, that is at construction and after
        // release; the listener is attached before UDP setup and connecting.
        if (socketSimpleUsage == null) {
            socketSimpleUsage = new SocketSimpleUsage(sIp, sPort);//tcp长连接

            socketSimpleUsage.setOnSocketUsageResultListener(new OnSocketUsageResultListener() {
                @Override
                public void tcpConnectSuccess() {

                }

                @Override
                public void tcpSendDataException() {
                    mIsFirstConn = true;//发送异常后，下次收到数据时重新视为首次连接
                }

                @Override
                public void tcpGetData(byte[] bytes) {

                }

                @Override
                public void tcpGetDataOutofTime() {

                }

                @Override
                public void udpGetData(byte[] bytes) {//首次收到udp数据时视为连接成功，只回调一次
                    if (mIsFirstConn) {
                        udpConnFirstSuccess();
                        mIsFirstConn = false;
                    }
                }
            });

            socketSimpleUsage.initUdp(30, 20308);
            socketSimpleUsage.connectSocket();
            Debug.e("连接tcp");

        }
    }

    public abstract void udpConnFirstSuccess();

    protected void checkTcpConnect() {//检查tcp链接状态
        if (socketSimpleUsage == null) {
            initData();
            // The sender is restarted only when release stopped it, so a missing socket alone does
            // not start a second sender thread.
            if (mIsStop) {
                mIsStop = false;
                initSendThread();
            }
        }
    }

    /**
     * 拉远，即缩小
     *
     * @param isOnPress 是否是松手状态
     * @param speed 速度
     */
    public void zoomOut(boolean isOnPress, int speed) {
        checkTcpConnect();
        commandPtzControls[10] = 0x0b;//这里是索引
        // Speeds outside 0 to 8 leave byte 12 as the previous call set it, or at its initial 4.
        // For example, zoomOut(true, 9) sends the last valid speed used.
        if (!(speed < 0 || speed > 0x08)) {
            commandPtzControls[12] = (byte) speed;
        }
        // true writes 1 and false writes 0 into byte 11.
        if (!isOnPress) {
            commandPtzControls[11] = 0;
        } else {
            commandPtzControls[11] = 1;
        }
        comQueue.add(commandPtzControls.clone());
    }


    /**
     * 拉近，即放大
     *
     * @param isOnPress 是否是松手状态
     * @param speed 速度
     */
    public void zoomIn(boolean isOnPress ,int speed) {
        checkTcpConnect();
        // Same steps as zoomOut with its own code in byte 10; because the array is shared, the
        // speed byte carries over from whichever of the four methods ran last.
        commandPtzControls[10] = 0x0c;//这里是索引
        if (!(speed < 0 || speed > 0x08)) {
            commandPtzControls[12] = (byte) speed;
        }
        if (!isOnPress) {
            commandPtzControls[11] = 0;
        } else {
            commandPtzControls[11] = 1;
        }
        comQueue.add(commandPtzControls.clone());
    }


    /**
     * 对焦
     *
     * @param isOnPress 是否是松手状态
     * @param speed 速度
     */
    public void focuseOut(boolean isOnPress,int speed) {
        checkTcpConnect();
        commandPtzControls[10] = 0x0d;//这里是索引
        if (!(speed < 0 || speed > 0x08)) {
            commandPtzControls[12] = (byte) speed;
        }
        if (!isOnPress) {
            commandPtzControls[11] = 0;
        } else {
            commandPtzControls[11] = 1;
        }
        comQueue.add(commandPtzControls.clone());
    }


    /**
     * 对焦
     *
     * @param isOnPress 是否是松手状态
     * @param speed 速度
     */
    public void focuseIn(boolean isOnPress, int speed) {
        checkTcpConnect();
        commandPtzControls[10] = 0x0e;//这里是索引
        if (!(speed < 0 || speed > 0x08)) {
            commandPtzControls[12] = (byte) speed;
        }
        if (!isOnPress) {
            commandPtzControls[11] = 0;
        } else {
            commandPtzControls[11] = 1;
        }
        comQueue.add(commandPtzControls.clone());
    }

    public void setTime(long time) {
        checkTcpConnect();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        int year = calendar.get(Calendar.YEAR);
        // Calendar months start at 0, hence the + 1. The year goes out as its offset from 1900 so
        // that it fits in one byte, and all fields use the device's default time zone.
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);
        calendar.get(Calendar.MILLISECOND);

        // After the ten-byte head, the fields are sent in the order second, minute, hour, day,
        // month, year.
        byte[] comdKWPDelay = {0, 0, 0, 0, 0, 0, 0x11, (byte) 0x89, 0, 0x6,
                (byte) second, (byte) minute, (byte) hour,
                (byte) day, (byte) month, (byte) (year - 1900)};
        comQueue.add(comdKWPDelay);
    }

    public void setPresetNum(int prestNum) {
        checkTcpConnect();
        // The preset number is sent as given, with no offset, and cast to one byte, so values
        // above 127 keep their low eight bits; for example, 200 becomes 0xC8.
        byte[] comd = {0, 0, 0, 0, 0, 0, 0x22, 0x32, 0, 0x2, 8, (byte) prestNum};
        comQueue.add(comd);
    }

    public void deletePresetNum(int prestNum) {
        checkTcpConnect();
        byte[] comd = {0, 0, 0, 0, 0, 0, 0x22, 0x32, 0, 0x2, 9, (byte) prestNum};
        comQueue.add(comd);
    }

    public void callPresetNum(int prestNum, boolean isOnThread) {
        checkTcpConnect();
        byte[] comd = {0, 0, 0, 0, 0, 0, 0x22, 0x32, 0, 0x2, (byte) 0x27, (byte) prestNum};
        comQueue.add(comd);
    }


    private void initSendThread() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Each pass takes at most one command and then sleeps 200 ms, so commands go out
                // at no more than five per second and wait behind each other in the queue.
                while (!mIsStop && mSendThread == Thread.currentThread()) {

                    byte[] com = null;
                    if (comQueue.size() > 0) {
                        com = comQueue.poll();
                    }

                    if (com != null && com.length > 0) {
                        // 相同命令连续最多发送4次
                        String commandStr = ByteUtil.bytes2HexString(com, com.length);
                        // Only the previous command's text is compared, with no time limit. So
                        // five identical zoomIn(true, 4) calls send four commands and drop the
                        // fifth, and further repeats stay dropped until a different command is
                        // polled.
                        if (commandStr.equals(mLastCommandStr)) {
                            mSameCommandCount++;
                        } else {
                            mSameCommandCount = 0;
                            mLastCommandStr = commandStr;
                        }
                        // Reads the field once, so a release that nulls it during this pass is
                        // seen here as null rather than failing inside sendData.
                        SocketSimpleUsage usage = socketSimpleUsage;
                        if (mSameCommandCount <=3 && usage != null){
                            usage.sendData(com, false);
                        }
                        // Caps the count so a long run of repeats cannot overflow it; any value
                        // above 3 already means the command is dropped.
                        if (mSameCommandCount > 100){
                            mSameCommandCount = 100;
                        }


                    }

                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        mSendThread = thread;
        thread.start();
    }

    /**
     * The send thread ends. A later command calls checkTcpConnect, which opens a new socket and
     * starts a new send thread.
     */
    public void release() {
        // Commands still in comQueue are kept, so a sender started later sends them first.
        mIsStop = true;
        if (socketSimpleUsage != null) {
            socketSimpleUsage.stopConnect();
            socketSimpleUsage = null;
        }
    }
}
