/*
 * Keeps one TCP client connection alive and reconnects it until stopped. socketConnect starts a
 * single guard thread. While the socket is alive, the guard checks once a second that a reader
 * thread is running; otherwise it tries to connect and waits two seconds after each failure. The
 * reader thread delivers received bytes to the listener. Sends run either on the caller's thread
 * or on a single-thread executor. The socket, its streams and the timeout counter are swapped
 * under the object lock. Every thread snapshots the socket and checks that it is still current
 * before acting, so a failure on an old socket cannot tear down a newer one.
 */
package com.torvatec.socketlibrary.base;

import android.os.SystemClock;
import android.util.Log;

import com.torvatec.socketlibrary.impl.OnTcpResultListener;
import com.torvatec.socketlibrary.utils.ByteUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

public class Tcp {
    /**
     * TCP 客户端：
     *   1. socketConnect 启动守护线程，连接断开后自动重连；
     *   2. 连接成功后启动读取线程接收数据；
     *   3. 异步发送通过线程池执行，两次发送之间至少间隔 MIN_SEND_INTERVAL_MS；
     *   4. 只有 stopConnect(true) 会把 mIsFinish 置为 true，表示主动停止。
     */


    private static final String TAG ="TcpClient";

    //socket 连接，用于数据的读取、写入
    private volatile Socket mSocket;
    /**
     * These are read by the guard, reader and sender threads. A change through initConnect takes
     * effect at the next connection attempt.
     */
    private volatile String mIp;
    private volatile int mPort;
    //为 true 表示已主动停止连接
    private volatile boolean mIsFinish = false;
    /**
     * Guarantees at most one guard thread. It is cleared in the guard's finally block, so
     * socketConnect can start a new guard after the old one has exited.
     */
    private final AtomicBoolean connectGuardRunning = new AtomicBoolean(false);
    /**
     * Same single-instance guarantee for the reader thread.
     */
    private final AtomicBoolean readerRunning = new AtomicBoolean(false);
    private volatile InputStream socketReader;
    private volatile OutputStream socketWriter;

    //写入数据的线程池
    private ExecutorService sendExecutor;
    //上一次发送数据的时间，用于控制两条命令的发送间隔
    private volatile long lastSendTime;
    private OnTcpResultListener listener;
    private final int buffCount;

    /**读取连续超时次数，连续超时三次后断开连接，由守护线程重新连接*/
    private int readTimeoutCount;
    /**
     * A read blocks for at most 3 s, so with timeouts at 3, 6 and 9 s the connection is dropped at
     * about 9 s. The guard notices within 1 s, then a connect attempt can take up to 3 s.
     */
    private static final int SO_TIMEOUT_MS = 3_000;
    private static final int CONNECT_TIMEOUT_MS = 3_000;
    /**
     * Applies only to executor sends. Direct sendData is not delayed, but it does update
     * lastSendTime.
     */
    private static final long MIN_SEND_INTERVAL_MS = 50L;
    private static final long RECONNECT_INTERVAL_MS = 2_000L;


    /**
     * buffCount caps the bytes delivered per callback. Because TCP is a byte stream, one message
     * may arrive split across callbacks, or several messages may arrive in one.
     */
    public Tcp(String ip, int port, int buffCount) {
        this.mIp = ip;
        this.mPort = port;
        this.buffCount = buffCount;
        sendExecutor = Executors.newSingleThreadExecutor();
    }

    /**
     * The listener is read from background threads. The first success callback is skipped if the
     * listener is still null when it fires.
     */
    public void setOnTcpResultListener(OnTcpResultListener listener){
        this.listener = listener;
    }

    //初始化连接信息
    public void initConnect(String ip, int port){
        // Does not touch the current socket. The new endpoint is used only after the present
        // connection is lost.
        mIp = ip;
        mPort = port;
    }

    /**
     * Clearing mIsFinish lets a client stopped with stopConnect(true) start again. If a guard is
     * already running, the call only refreshes that flag and the executor, then returns at the
     * compare-and-set.
     */
    public void socketConnect(){
        Log.d(TAG, "socketConnect: ip=" + mIp + ", port=" + mPort);

        if (mIp == null || mIp.trim().isEmpty() || mPort <= 0) {
            Log.e(TAG, "socketConnect: ip or port invalid");
            return;
        }

        mIsFinish = false;
        ensureSendExecutor();

        if (!connectGuardRunning.compareAndSet(false, true)) {
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "connect guard thread started");
                try {
                    // The success callback fires on the guard thread before the guard itself
                    // starts the reader.
                    while (!mIsFinish) {
                        if (isSocketAlive()) {
                            startReaderThreadIfNeeded();
                            sleep(1_000);
                            continue;
                        }

                        tryConnectOnce();
                        if (isSocketAlive()) {
                            Log.d(TAG, "tcp socket connect success! " + mIp);
                            if (listener != null && !mIsFinish) {
                                listener.connectSocketSuccess();
                            }
                            startReaderThreadIfNeeded();
                        } else {
                            sleep(RECONNECT_INTERVAL_MS);
                        }
                    }
                } finally {
                    connectGuardRunning.set(false);
                    Log.d(TAG, "connect guard thread finished");
                }
            }
        }, "Tcp-Connect-Guard-" + mIp + ":" + mPort).start();
    }

    /**
     * Connecting happens outside the lock because it can block up to CONNECT_TIMEOUT_MS. Only the
     * install step is locked. There mIsFinish is checked again, so a stopConnect(true) that
     * happens during the connect discards the new socket.
     */
    private void tryConnectOnce() {
        if (mIsFinish) {
            return;
        }

        Log.d(TAG, "tryConnectOnce: connecting to " + mIp + ":" + mPort);
        Socket connected = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            connected = new Socket();
            connected.connect(new InetSocketAddress(mIp, mPort), CONNECT_TIMEOUT_MS);
            connected.setSoTimeout(SO_TIMEOUT_MS);
            connected.setKeepAlive(true);
            connected.setTcpNoDelay(true);
            in = connected.getInputStream();
            out = connected.getOutputStream();

            synchronized (this) {
                if (mIsFinish) {
                    safeClose(connected);
                    return;
                }
                //关闭旧连接后保存新连接及其 reader/writer
                closeSocketOnlyLocked();
                mSocket = connected;
                socketReader = in;
                socketWriter = out;
            }
            Log.d(TAG, "tryConnectOnce: connected -> " + mIp + ":" + mPort);
        } catch (IOException e) {
            Log.i(TAG, mIp + " initSocket: tcp socket init failed! " + e);
            safeClose(in);
            safeClose(out);
            safeClose(connected);
            synchronized (this) {
                mSocket = null;
                socketReader = null;
                socketWriter = null;
            }
        }
    }




    /**同步发送数据*/
    public void sendData(byte[] data) {
        // Blocks the caller until the bytes are flushed, with no interval wait. It still records
        // lastSendTime, so the next queued send waits after it.
        if (!isSendDataReady(data)) {
            return;
        }
        sendDataWork(data);
    }


    /**在线程池中异步发送数据*/
    public synchronized void sendDataOnThread(final byte[] data){
        if (!isSendDataReady(data)) {
            return;
        }
        ensureSendExecutor();
        if (sendExecutor.isShutdown()) {
            return;
        }
        sendExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (mIsFinish) {
                    return;
                }
                // Example: the last send was at 1000 ms and the task starts at 1020 ms. It sleeps
                // in 10 ms steps until at least 1050 ms. lastSendTime advances only on a
                // successful write.
                while (!mIsFinish && SystemClock.elapsedRealtime() - lastSendTime < MIN_SEND_INTERVAL_MS) {
                    sleep(10);
                }
                //指定设备时打印发送的数据
                if ("203.0.113.65".equals(mIp)) {
                    // Extra hex logging of each queued payload for one hard-coded host only.
                    Log.d(TAG, "setAutoFocuse*******************run: " + ByteUtil.bytes2HexString(data, data.length));
                }

                sendDataWork(data);
            }
        });
    }


    private boolean isSendDataReady(byte[] data) {
        if (data == null) {
            Log.e(TAG, "sendData: data is null");
            return false;
        }
        if (!isSocketAlive()) {
            return false;
        }
        return true;
    }


    /**--------发送数据的实际部分-------*/
    private void sendDataWork(byte[] data){
        // Takes the socket and writer together under the lock so a write error is blamed on the
        // socket that was actually used. If that socket has already been replaced, no exception
        // callback fires.
        Socket snapshotSocket;
        OutputStream writer;
        synchronized (this) {
            snapshotSocket = mSocket;
            writer = socketWriter;
        }

        if (writer == null || !isSocketAlive()) {
            Log.e(TAG, "sendDataWork: socketWriter is null or socket not alive");
            return;
        }

        try {
            writer.write(data);
            writer.flush();
            lastSendTime = SystemClock.elapsedRealtime();
        } catch (IOException e) {
            Log.e(TAG, "sendDataWork: error: " + e);
            if (handleConnectionBroken(snapshotSocket, "sendDataWork IOException", e) && listener != null) {
                listener.sendDataException();
            }
        }
    }




    //接受数据
    public void getData(){
        // Does nothing when not connected or when a reader thread is already running.
        startReaderThreadIfNeeded();
    }

    /**
     * The reader exits as soon as the socket dies or the client is stopped. Its flag resets in
     * finally, so after a reconnect the guard's next one-second check starts a fresh reader.
     */
    private void startReaderThreadIfNeeded() {
        if (!isSocketAlive()) {
            return;
        }
        if (!readerRunning.compareAndSet(false, true)) {
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "reader thread started: " + mIp);
                try {
                    while (!mIsFinish && isSocketAlive()) {
                        getDataWork();
                    }
                } finally {
                    readerRunning.set(false);
                    Log.d(TAG, "reader thread finished: " + mIp);
                }
            }
        }, "Tcp-Reader-" + mIp + ":" + mPort).start();
    }

    //在读取线程中循环调用，每次读取一次数据
    private void getDataWork(){
        byte[] byteData = new byte[buffCount];
        Socket readSocket;
        InputStream reader;
        synchronized (this) {
            readSocket = mSocket;
            reader = socketReader;
        }
        // The connection was cleared between the loop check and the snapshot. The pause keeps the
        // loop from spinning before it notices.
        if (reader == null) {
            sleep(100);
            return;
        }
        try {
            int result = reader.read(byteData);
            // A result of -1 means the peer closed the stream. This is reported through
            // sendDataException, not getDataOutOfTime.
            if (result < 0) {
                IOException eofError = new IOException("socket stream closed, result = " + result);
                Log.e(TAG, "getDataWork: stream closed " + mIp);
                if (handleConnectionBroken(readSocket, "getDataWork result < 0", eofError) && listener != null) {
                    listener.sendDataException();
                }
                return;
            }
            if (result == 0) {
                return;
            }

            // Data from a socket that was replaced or stopped during the read is discarded. Any
            // accepted data resets the timeout run.
            synchronized (this) {
                if (mIsFinish || mSocket != readSocket) {
                    return;
                }
                readTimeoutCount = 0;
            }

            if (listener != null && !mIsFinish && mSocket == readSocket) {
                // Copies exactly the bytes read: with buffCount 1024 and a 17-byte read, the
                // listener gets a 17-byte array.
                byte[] data = new byte[result];
                System.arraycopy(byteData, 0, data, 0, result);
                listener.getDataResult(data);
            }
        } catch (SocketTimeoutException e) {
            Log.e(TAG, "SocketTimeoutException getDataWork: tcp out of time! " + mIp + " " + e);
            // The count counts consecutive timeouts. The third one drops the connection, and the
            // listener is still told about that third timeout.
            synchronized (this) {
                if (mIsFinish || mSocket != readSocket) {
                    return;
                }
                readTimeoutCount += 1;
                if (readTimeoutCount >= 3) {
                    handleConnectionBroken(readSocket, "read timeout", e);
                }
            }
            if (listener != null) {
                listener.getDataOutOfTime();
            }
        } catch (IOException e) {
            Log.e(TAG, "IOException getDataWork: " + mIp + "  " + e);
            // The callback and the 200 ms pause happen only if this call broke the current
            // connection. The loop then ends because the socket is no longer alive.
            if (handleConnectionBroken(readSocket, "getDataWork IOException", e)) {
                if (listener != null) {
                    listener.getDataOutOfTime();
                }
                sleep(200);
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception getDataWork: " + mIp + "  " + e);
            if (handleConnectionBroken(readSocket, "getDataWork Exception", e)) {
                if (listener != null) {
                    listener.getDataOutOfTime();
                }
                sleep(200);
            }
        }
    }


    //停止连接；isFinish 为 false 时断开后重新连接
    public synchronized void stopConnect(boolean isFinish){
        // With false, the still-running guard sees the dead socket and reconnects, and
        // socketConnect returns at its compare-and-set. Closing the socket makes a blocked read
        // fail, but that failure is ignored because mSocket is now null.
        mIsFinish = isFinish;
        clearConnection();
        if (isFinish) {
            shutdownSendExecutor();
        } else {
            //断开当前连接并在后台重新连接
            ensureSendExecutor();
            socketConnect();
        }
    }

    /**
     * Returns true only for the first report about the current socket. Callers fire listener
     * callbacks only on true, so one break gives one callback even if the reader and a sender both
     * fail.
     */
    private synchronized boolean handleConnectionBroken(Socket brokenSocket, String reason, Exception cause) {
        if (mIsFinish || brokenSocket == null || mSocket != brokenSocket) {
            return false;
        }
        Log.e(TAG, "handleConnectionBroken: " + reason + ", ip=" + mIp + ", ex=" + cause);
        clearConnection();
        return true;
    }

    //判断 socket 是否还是正常可用状态。
    private boolean isSocketAlive() {
        // Reads the volatile field once so every check applies to the same object. These are local
        // flags only: a vanished peer shows up only when a read or write fails.
        Socket socketSnapshot = mSocket;
        return socketSnapshot != null
                && socketSnapshot.isConnected()
                && !socketSnapshot.isClosed()
                && !socketSnapshot.isInputShutdown()
                && !socketSnapshot.isOutputShutdown();
    }

    private synchronized void clearConnection() {
        closeSocketOnlyLocked();
    }

    /**
     * The caller must hold the object lock. Resetting the counter here means a new socket always
     * starts with no prior timeouts.
     */
    private void closeSocketOnlyLocked() {
        readTimeoutCount = 0;
        safeClose(socketReader);
        safeClose(socketWriter);
        safeClose(mSocket);
        socketReader = null;
        socketWriter = null;
        mSocket = null;
    }

    /**
     * Recreating a shut-down executor is what lets queued sends work again after a restart that
     * follows stopConnect(true).
     */
    private void ensureSendExecutor() {
        if (sendExecutor == null || sendExecutor.isShutdown()) {
            sendExecutor = Executors.newSingleThreadExecutor();
        }
    }

    private void shutdownSendExecutor() {
        try {
            if (sendExecutor != null && !sendExecutor.isShutdown()) {
                // shutdownNow discards queued tasks and interrupts a running one. The field is set
                // to null even if shutdown throws.
                sendExecutor.shutdownNow();
            }
        } catch (Exception e) {
            Log.e(TAG, "shutdownSendExecutor error: " + e);
        } finally {
            sendExecutor = null;
        }
    }

    /**
     * Arguments of other types are ignored. Close errors are only logged, so cleanup continues
     * past a failing stream.
     */
    private void safeClose(Object closable) {
        if (closable == null) {
            return;
        }
        try {
            if (closable instanceof InputStream) {
                ((InputStream) closable).close();
            } else if (closable instanceof OutputStream) {
                ((OutputStream) closable).close();
            } else if (closable instanceof Socket) {
                ((Socket) closable).close();
            }
        } catch (Exception e) {
            Log.e(TAG, "safeClose error: " + e);
        }
    }

    private void sleep(long ms) {
        try {
            // The interrupt flag is set again so the interruption is not lost, though the loops
            // here stop only on mIsFinish or a dead socket.
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
