/*
 * On RK3588 devices, keeps the app process bound to a network that can reach the device test
 * address, and tells listeners when such a network becomes ready or is lost. bindEthernetForRk3588
 * saves the ConnectivityManager and starts a request. With Ethernet binding enabled, it requests
 * an Ethernet network and binds once the link has a usable IPv4 address and a route to the test
 * address. With binding disabled, it watches the default and Wi-Fi networks and picks a fallback.
 * All state is static and guarded by the class lock, and callbacks and retries run on the main
 * looper; on other models readiness is reported at once and binding calls do nothing.
 */
package com.alratia.robot.utils;

import com.alratia.robot.ConstantEnum.DevArgConstant;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.RouteInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torvatec.socketlibrary.utils.UdpSocketUtil;
import com.alratia.robot.common.Constants;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class EthernetPreferUtil {
    private static final String TAG = "EthernetPreferUtil";
    /**
     * Network callbacks, bind retries and listener dispatch are all posted to this main-looper
     * handler, so they run one at a time on the main thread.
     */
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());
    /**
     * A network only counts as usable when one of its routes matches this address; both
     * hasUsableDeviceRoute and hasDeviceSubnetRoute resolve it on each call.
     */
    private static final String DEVICE_NETWORK_TEST_IP = DevArgConstant.host("172.169.10.1");
    /**
     * Shared cap for Ethernet bind retries and fallback retries: at most 10 attempts, 1000 ms
     * apart, counted from the last reset of sBindRetryCount.
     */
    private static final int MAX_BIND_RETRY_COUNT = 10;
    private static final long BIND_RETRY_DELAY_MS = 1000;

    private static ConnectivityManager sConnectivityManager;
    private static ConnectivityManager.NetworkCallback sNetworkCallback;
    /**
     * The network this class itself bound the process to. It is compared with
     * getBoundNetworkForProcess so a binding made by other code is never cleared or replaced. In
     * fallback mode it is null when the selection is the active default network.
     */
    private static Network sBoundNetwork;
    /**
     * The latest Ethernet network reported by the request callback; tryBindPreferredNetwork, the
     * retry runnable and scheduleBindRetry act only on this network.
     */
    private static Network sCandidateNetwork;
    private static boolean sEthernetBindingEnabled = true;
    private static boolean sHasRequest = false;
    private static boolean sPreferredNetworkReady = false;
    /**
     * Incremented on each transition to ready, starting from 0, so 0 means never ready. Queued
     * ready notifications carry the value they were posted with and are dropped if it has changed
     * since.
     */
    private static int sPreferredNetworkGeneration = 0;
    /**
     * Bumped by both startNetworkRequest and stopNetworkRequest. Each callback captures the value
     * it was created with, so events from an unregistered request fail isCurrentNetworkCallback
     * and are ignored.
     */
    private static int sNetworkRequestGeneration = 0;
    private static int sBindRetryCount = 0;
    private static Network sDefaultNetwork;
    private static LinkProperties sDefaultLinkProperties;
    /**
     * The network last reported ready in fallback mode; it can differ from sBoundNetwork, which is
     * null when routing goes through the default network.
     */
    private static Network sSelectedFallbackNetwork;
    private static ConnectivityManager.NetworkCallback sWifiNetworkCallback;
    /**
     * Known Wi-Fi networks in insertion order, with null link properties until they are reported.
     * The order decides which entry updateFallbackNetwork picks.
     */
    private static final Map<Network, LinkProperties> sWifiNetworks = new LinkedHashMap<>();
    /**
     * Ready listeners are one-shot: postReadyListener removes each one as it is delivered.
     */
    private static final Set<OnPreferredNetworkReadyListener> sReadyListeners =
            new LinkedHashSet<>();
    private static final Set<OnPreferredNetworkStateListener> sStateListeners =
            new LinkedHashSet<>();
    /**
     * Reads the manager and candidate under the lock, then retries the bind. A null result from
     * getLinkProperties makes tryBindPreferredNetwork return early, through hasUsableDeviceRoute.
     */
    private static final Runnable sBindRetryRunnable = new Runnable() {
        @Override
        public void run() {
            final ConnectivityManager connectivityManager;
            final Network network;
            synchronized (EthernetPreferUtil.class) {
                connectivityManager = sConnectivityManager;
                network = sCandidateNetwork;
            }
            if (connectivityManager != null && network != null) {
                tryBindPreferredNetwork(connectivityManager, network,
                        connectivityManager.getLinkProperties(network));
            }
        }
    };
    /**
     * A fallback retry simply runs the whole selection again, so it picks up any network changes
     * made since the failure.
     */
    private static final Runnable sFallbackRetryRunnable = EthernetPreferUtil::updateFallbackNetwork;

    private EthernetPreferUtil() {
    }

    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    public static synchronized boolean isPreferredNetworkReady() {
        // Non-RK3588 devices always report ready, so callers that wait on this flag are never
        // blocked there.
        return !isRk3588Device() || sPreferredNetworkReady;
    }

    public static boolean isManagedEthernetDevice() {
        return isRk3588Device();
    }

    public static synchronized int getPreferredNetworkGeneration() {
        return sPreferredNetworkGeneration;
    }

    public interface OnPreferredNetworkReadyListener {
        void onPreferredNetworkReady();
    }

    /**
     * Unlike the ready listener, a state listener stays registered. It gets every ready transition
     * with its generation, and it gets every loss.
     */
    public interface OnPreferredNetworkStateListener {
        void onPreferredNetworkReady(int generation);

        void onPreferredNetworkLost();

        /**
         * A policy switch from setEthernetBindingEnabled is reported as a loss unless the
         * implementation overrides this.
         */
        default void onPreferredNetworkPolicyChanging() {
            onPreferredNetworkLost();
        }
    }

    /**
     * If the network is already ready (or the device is not RK3588), delivery is posted at once;
     * otherwise the listener waits for the next notifyPreferredNetworkReady. Either way it fires
     * at most once per registration. Adding the same listener twice queues two posts, but only the
     * first sReadyListeners.remove succeeds.
     */
    public static void addOnPreferredNetworkReadyListener(
            OnPreferredNetworkReadyListener listener) {
        if (listener == null) {
            return;
        }
        final int readyGeneration;
        final boolean shouldNotifyImmediately;
        synchronized (EthernetPreferUtil.class) {
            // The check, the add and the generation snapshot happen under one lock. A ready
            // transition that comes right after this either finds the listener in the set or makes
            // this post stale by changing the generation, so the listener is never notified twice.
            shouldNotifyImmediately = !isRk3588Device() || sPreferredNetworkReady;
            sReadyListeners.add(listener);
            readyGeneration = sPreferredNetworkGeneration;
        }
        if (shouldNotifyImmediately) {
            postReadyListener(listener, readyGeneration);
        }
    }

    public static synchronized void removeOnPreferredNetworkReadyListener(
            OnPreferredNetworkReadyListener listener) {
        if (listener != null) {
            sReadyListeners.remove(listener);
        }
    }

    public static void addOnPreferredNetworkStateListener(OnPreferredNetworkStateListener listener) {
        // State listeners are not stored on other models, so they get no callbacks there.
        if (listener == null || !isRk3588Device()) {
            return;
        }
        final int readyGeneration;
        synchronized (EthernetPreferUtil.class) {
            sStateListeners.add(listener);
            // Generation 0 stands for "not ready", since real generations start at 1; a listener
            // added while not ready waits for the next transition.
            readyGeneration = sPreferredNetworkReady ? sPreferredNetworkGeneration : 0;
        }
        if (readyGeneration > 0) {
            postStateReadyListener(listener, readyGeneration);
        }
    }

    public static synchronized void removeOnPreferredNetworkStateListener(
            OnPreferredNetworkStateListener listener) {
        if (listener != null) {
            sStateListeners.remove(listener);
        }
    }

    /**
     * 优先使用 RK 以太网， 默认RK3588以太网ip
     */
    public static synchronized void bindEthernetForRk3588(Context mContext) {
        // Runs once per active request: while sHasRequest is set, repeated calls from startup code
        // return here without registering a second callback.
        if (mContext == null || sHasRequest || !isRk3588Device()) {
            return;
        }
        Log.d(TAG, "bindEthernetForRk3588: ++++");
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            Log.w(TAG, "bindEthernetForRk3588: ConnectivityManager is null");
            return;
        }
        sConnectivityManager = connectivityManager;
        // Resets the UdpSocketUtil preferred interface before any network is ready;
        // notifyPreferredNetworkReady later sets it to the chosen interface name.
        UdpSocketUtil.setPreferredNetworkInterface("");
        sEthernetBindingEnabled = true;
        // Persists the enabled mode, so the stored preference matches the request started below.
        SharePreferenceUtils.setEthernetBindingEnabled(true);
        startNetworkRequest();
    }

    /**
     * Switches between Ethernet binding and the Wi-Fi/default fallback. It returns true when the
     * requested mode is already active with a live request. Otherwise it tears down the current
     * request, reports a policy change, releases the process binding if this class owns it, and
     * starts the new mode, rolling back to the old mode if any step fails.
     */
    public static synchronized boolean setEthernetBindingEnabled(Context context, boolean enabled) {
        // Requiring the main looper means the policy-changing notification below runs listeners
        // inline, before the new request is started.
        if (context == null || !isRk3588Device() || Looper.myLooper() != Looper.getMainLooper()) {
            return false;
        }
        if (!enabled) {
            return false;
        }
        if (sConnectivityManager == null) {
            // Lazily sets up the manager. Because bindEthernetForRk3588 starts an enabled request,
            // the shortcut below then returns true for enabled=true.
            bindEthernetForRk3588(context);
        }
        if (sConnectivityManager == null) {
            return false;
        }
        if (sHasRequest && sEthernetBindingEnabled == enabled) {
            return true;
        }
        final boolean previousEnabled = sEthernetBindingEnabled;
        // Stopping first bumps the request generation, so callbacks from the old request ignore
        // themselves while the state below is reset.
        stopNetworkRequest();
        sPreferredNetworkReady = false;
        sCandidateNetwork = null;
        sDefaultNetwork = null;
        sDefaultLinkProperties = null;
        sSelectedFallbackNetwork = null;
        sBindRetryCount = 0;
        notifyPreferredNetworkLost(true);
        // If another module owns the process binding, the old mode is restarted unchanged, so the
        // class is not left without a request.
        if (!clearOwnedProcessBinding()) {
            startNetworkRequest();
            return false;
        }
        sEthernetBindingEnabled = enabled;
        if (!startNetworkRequest()) {
            // The new mode could not register, so the previous flag is restored and its request
            // restarted; the stored preference is only written on success.
            sEthernetBindingEnabled = previousEnabled;
            startNetworkRequest();
            return false;
        }
        SharePreferenceUtils.setEthernetBindingEnabled(enabled);
        return true;
    }

    /**
     * Returns true when the process is unbound, or bound to sBoundNetwork and then successfully
     * unbound. A binding to any other network is left in place and reported as false; for example,
     * sBoundNetwork null and the process bound to X gives false.
     */
    private static boolean clearOwnedProcessBinding() {
        try {
            final Network current = sConnectivityManager.getBoundNetworkForProcess();
            if (current != null && !current.equals(sBoundNetwork)) {
                Log.w(TAG, "skip clearing network binding owned by another module: " +
                        current);
                return false;
            }
            if (current != null && !sConnectivityManager.bindProcessToNetwork(null)) {
                return false;
            }
            sBoundNetwork = null;
            return true;
        } catch (Exception e) {
            Log.e(TAG, "clear process network binding failed", e);
            return false;
        }
    }

    /**
     * Invalidates the current callbacks by bumping the generation, and cancels both retry
     * runnables. It copies the callbacks to a local array and nulls the fields before
     * unregistering, and each unregister has its own try. It does not touch the ready flag,
     * sBoundNetwork or the process binding; callers handle those.
     */
    private static void stopNetworkRequest() {
        sNetworkRequestGeneration++;
        MAIN_HANDLER.removeCallbacks(sBindRetryRunnable);
        MAIN_HANDLER.removeCallbacks(sFallbackRetryRunnable);
        final ConnectivityManager.NetworkCallback[] callbacks = {
                sNetworkCallback,
                sWifiNetworkCallback
        };
        sNetworkCallback = null;
        sWifiNetworkCallback = null;
        sHasRequest = false;
        sWifiNetworks.clear();
        sDefaultNetwork = null;
        sDefaultLinkProperties = null;
        for (ConnectivityManager.NetworkCallback callback : callbacks) {
            if (callback != null) {
                try {
                    sConnectivityManager.unregisterNetworkCallback(callback);
                } catch (Exception e) {
                    Log.w(TAG, "unregister preferred network callback failed", e);
                }
            }
        }
    }

    /**
     * Matches by identity and generation; once stopNetworkRequest nulls the field or bumps the
     * counter, a callback that is still in flight fails this test.
     */
    private static synchronized boolean isCurrentNetworkCallback(ConnectivityManager.NetworkCallback callback,
                                                                 int generation) {
        return sNetworkCallback == callback && sNetworkRequestGeneration == generation;
    }

    /**
     * Requires sConnectivityManager to be set and is called with the class lock held. The
     * pre-incremented generation is captured by every callback created here, and disabled mode
     * delegates to registerDefaultNetwork with the same generation.
     */
    private static boolean startNetworkRequest() {
        final ConnectivityManager connectivityManager = sConnectivityManager;
        final int requestGeneration = ++sNetworkRequestGeneration;
        if (!sEthernetBindingEnabled) {
            return registerDefaultNetwork(connectivityManager, requestGeneration);
        }
        NetworkRequest request = new NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_ETHERNET)
                .build();
        sNetworkCallback =
                new ConnectivityManager.NetworkCallback() {
                    @Override
                    public void onAvailable(@NonNull Network network) {
                        super.onAvailable(network);
                        if (network == null ||
                                !isCurrentNetworkCallback(this, requestGeneration)) {
                            return;
                        }
                        synchronized (EthernetPreferUtil.class) {
                            // A newly available Ethernet network gets a fresh retry budget of
                            // MAX_BIND_RETRY_COUNT attempts.
                            sCandidateNetwork = network;
                            sBindRetryCount = 0;
                        }
                        // The bind is attempted directly below, so any pending delayed retry for
                        // an older candidate is dropped.
                        MAIN_HANDLER.removeCallbacks(sBindRetryRunnable);
                        tryBindPreferredNetwork(connectivityManager,
                                network, connectivityManager.getLinkProperties(network));
                    }

                    @Override
                    public void onLinkPropertiesChanged(@NonNull Network network,
                                                        @NonNull LinkProperties linkProperties) {
                        super.onLinkPropertiesChanged(network, linkProperties);
                        if (network == null ||
                                !isCurrentNetworkCallback(this, requestGeneration)) {
                            return;
                        }
                        synchronized (EthernetPreferUtil.class) {
                            // The candidate is updated even when the route is not ready yet, so a
                            // later retry or properties change targets this network.
                            sCandidateNetwork = network;
                        }
                        if (!hasUsableDeviceRoute(linkProperties)) {
                            // Route loss only unbinds when this network is the ready, bound one;
                            // for a network that never bound, this does nothing.
                            handlePreferredNetworkRouteLost(connectivityManager, network);
                        } else {
                            tryBindPreferredNetwork(connectivityManager, network, linkProperties);
                        }
                    }

                    @Override
                    public void onLost(@NonNull Network network) {
                        super.onLost(network);
                        if (!isCurrentNetworkCallback(this, requestGeneration)) {
                            return;
                        }
                        final boolean affectsCurrentBinding;
                        synchronized (EthernetPreferUtil.class) {
                            // Only the bound network or the candidate matters; losing any other
                            // Ethernet network leaves the binding alone.
                            affectsCurrentBinding = network != null
                                    && (network.equals(sBoundNetwork)
                                    || network.equals(sCandidateNetwork));
                        }
                        if (!affectsCurrentBinding) {
                            return;
                        }
                        MAIN_HANDLER.removeCallbacks(sBindRetryRunnable);
                        // 清除指定网络绑定
                        try {
                            final Network currentBinding = connectivityManager
                                    .getBoundNetworkForProcess();
                            // The process is unbound only when it is still bound to the lost
                            // network, so a binding set elsewhere survives.
                            if (network.equals(currentBinding)) {
                                connectivityManager.bindProcessToNetwork(null);
                            } else {
                                Log.w(TAG, "skip clear ethernet bind, current bound network: " +
                                        currentBinding);
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "clear ethernet bind error: " + e.toString());
                        }
                        final boolean lostActiveBinding;
                        synchronized (EthernetPreferUtil.class) {
                            // Listeners only hear about a loss if a ready notification went out,
                            // so losing a candidate that never bound stays silent.
                            lostActiveBinding = sPreferredNetworkReady;
                            sBoundNetwork = null;
                            sCandidateNetwork = null;
                            sPreferredNetworkReady = false;
                            sBindRetryCount = 0;
                        }
                        Log.w(TAG, "bound ethernet network lost: " + network);
                        if (lostActiveBinding) {
                            notifyPreferredNetworkLost();
                        }
                    }

                    @Override
                    public void onUnavailable() {
                        super.onUnavailable();
                        if (!isCurrentNetworkCallback(this, requestGeneration)) {
                            return;
                        }
                        Log.w(TAG, "ethernet network unavailable");
                    }
                };

        try {
            // On failure, stopNetworkRequest discards the callback that was just built, and false
            // lets setEthernetBindingEnabled roll back.
            connectivityManager.requestNetwork(request, sNetworkCallback, MAIN_HANDLER);
            sHasRequest = true;
            Log.i(TAG, "request ethernet network for rk3588");
            return true;
        } catch (Exception e) {
            stopNetworkRequest();
            Log.e(TAG, "request ethernet network failed: " + e.toString());
            return false;
        }
    }

    /**
     * Fallback mode uses two callbacks, one tracking the system default network and one tracking
     * Wi-Fi networks, and both rerun updateFallbackNetwork. Current state is seeded right after
     * registration, because the first callbacks only arrive later on the main handler.
     */
    private static boolean registerDefaultNetwork(ConnectivityManager connectivityManager,
                                                  int requestGeneration) {
        sNetworkCallback =
                new ConnectivityManager.NetworkCallback() {
                    @Override
                    public void onAvailable(@NonNull Network network) {
                        if (!isCurrentNetworkCallback(this, requestGeneration)) {
                            return;
                        }
                        synchronized (EthernetPreferUtil.class) {
                            sDefaultNetwork = network;
                            // Link properties are unknown until onLinkPropertiesChanged, and
                            // hasUsableDeviceRoute treats null as unusable.
                            sDefaultLinkProperties = null;
                        }
                    }

                    @Override
                    public void onLinkPropertiesChanged(@NonNull Network network,
                                                        @NonNull LinkProperties linkProperties) {
                        if (!isCurrentNetworkCallback(this, requestGeneration) ||
                                !network.equals(sDefaultNetwork)) {
                            return;
                        }
                        sDefaultLinkProperties = linkProperties;
                        // New link information restores the full retry budget before selection
                        // runs again.
                        sBindRetryCount = 0;
                        updateFallbackNetwork();
                    }

                    @Override
                    public void onLost(@NonNull Network network) {
                        if (!isCurrentNetworkCallback(this, requestGeneration) ||
                                !network.equals(sDefaultNetwork)) {
                            return;
                        }
                        synchronized (EthernetPreferUtil.class) {
                            sDefaultNetwork = null;
                            sDefaultLinkProperties = null;
                        }
                        updateFallbackNetwork();
                    }
                };
        sWifiNetworkCallback = new ConnectivityManager.NetworkCallback() {
            private boolean isCurrent() {
                synchronized (EthernetPreferUtil.class) {
                    return sWifiNetworkCallback == this &&
                            sNetworkRequestGeneration == requestGeneration;
                }
            }

            @Override
            public void onAvailable(@NonNull Network network) {
                if (!isCurrent()) {
                    return;
                }
                // Keeps link properties already known, for example those seeded at registration,
                // instead of overwriting them with null.
                if (!sWifiNetworks.containsKey(network)) {
                    sWifiNetworks.put(network, null);
                }
            }

            @Override
            public void onLinkPropertiesChanged(@NonNull Network network,
                                                @NonNull LinkProperties linkProperties) {
                if (!isCurrent()) {
                    return;
                }
                sWifiNetworks.put(network, linkProperties);
                sBindRetryCount = 0;
                updateFallbackNetwork();
            }

            @Override
            public void onLost(@NonNull Network network) {
                if (!isCurrent()) {
                    return;
                }
                sWifiNetworks.remove(network);
                // A Wi-Fi network that was also the default is cleared from the default slot, so
                // it cannot be chosen through the default path.
                if (network.equals(sDefaultNetwork)) {
                    sDefaultNetwork = null;
                    sDefaultLinkProperties = null;
                }
                updateFallbackNetwork();
            }
        };
        try {
            connectivityManager.registerDefaultNetworkCallback(sNetworkCallback, MAIN_HANDLER);
            connectivityManager.registerNetworkCallback(new NetworkRequest.Builder()
                            .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                            .build(),
                    sWifiNetworkCallback,
                    MAIN_HANDLER);
            sHasRequest = true;
            sDefaultNetwork = connectivityManager.getActiveNetwork();
            sDefaultLinkProperties = sDefaultNetwork == null
                    ? null
                    : connectivityManager.getLinkProperties(sDefaultNetwork);
            // Seeds Wi-Fi networks that already exist; networks with a VPN transport are skipped
            // here.
            for (Network network : connectivityManager.getAllNetworks()) {
                NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(network);
                if (capabilities != null &&
                        capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) &&
                        !capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                    sWifiNetworks.put(network, connectivityManager.getLinkProperties(network));
                }
            }
            updateFallbackNetwork();
            Log.i(TAG, "ethernet binding disabled, observe default and device WiFi networks");
            return true;
        } catch (Exception e) {
            stopNetworkRequest();
            Log.e(TAG, "register default network callback failed", e);
            return false;
        }
    }

    /**
     * Chooses the fallback in three passes. First, Wi-Fi networks with a usable route and a
     * non-default subnet route: the current selection is kept if it still qualifies, otherwise the
     * last such entry wins. Next, the active default network if its route is usable. Last, the
     * first Wi-Fi network with a usable route. Example: A and B both qualify and nothing is
     * selected, so B is picked; if B was already selected and only A qualifies, A is picked.
     */
    private static synchronized void updateFallbackNetwork() {
        if (sEthernetBindingEnabled || !sHasRequest) {
            return;
        }
        Network selected = null;
        LinkProperties selectedProperties = null;
        for (Map.Entry<Network, LinkProperties> entry : sWifiNetworks.entrySet()) {
            if (!hasUsableDeviceRoute(entry.getValue()) || !hasDeviceSubnetRoute(entry.getValue())) {
                continue;
            }
            selected = entry.getKey();
            selectedProperties = entry.getValue();
            if (selected.equals(sSelectedFallbackNetwork)) {
                break;
            }
        }
        final Network activeNetwork = sConnectivityManager.getActiveNetwork();
        // The default network is considered only while it is still the system's active network.
        if (selected == null && activeNetwork != null && activeNetwork.equals(sDefaultNetwork) &&
                hasUsableDeviceRoute(sDefaultLinkProperties)) {
            selected = activeNetwork;
            selectedProperties = sDefaultLinkProperties;
        }
        if (selected == null) {
            for (Map.Entry<Network, LinkProperties> entry : sWifiNetworks.entrySet()) {
                if (hasUsableDeviceRoute(entry.getValue())) {
                    selected = entry.getKey();
                    selectedProperties = entry.getValue();
                    break;
                }
            }
        }
        if (selected == null) {
            // With nothing usable, listeners are told of the loss and a binding this class owns is
            // released.
            markFallbackNetworkUnavailable();
            clearOwnedProcessBinding();
            return;
        }
        // Moving from one ready network to another sends a loss first, so state listeners see lost
        // followed by ready.
        if (sPreferredNetworkReady && !selected.equals(sSelectedFallbackNetwork)) {
            markFallbackNetworkUnavailable();
        }
        try {
            final Network currentBinding = sConnectivityManager.getBoundNetworkForProcess();
            if (currentBinding != null && !currentBinding.equals(sBoundNetwork)) {
                Log.w(TAG, "skip replacing network binding owned by another module: " +
                        currentBinding);
                markFallbackNetworkUnavailable();
                return;
            }
            // When the choice is the active network, the target is null: the process is unbound
            // and default routing is used.
            final Network bindingTarget = selected.equals(activeNetwork) ? null : selected;
            // Example: the target is null and the process is unbound, so no call is made; the
            // target is W and the process is bound to W, so no call is made either.
            final boolean alreadyBound = bindingTarget == null
                    ? currentBinding == null
                    : bindingTarget.equals(currentBinding);
            if (!alreadyBound && !sConnectivityManager.bindProcessToNetwork(bindingTarget)) {
                Log.w(TAG, "bind device WiFi/default network failed: selected=" + selected +
                        ", target binding=" + bindingTarget);
                markFallbackNetworkUnavailable();
                scheduleFallbackRetry();
                return;
            }
            sBoundNetwork = bindingTarget;
            if (!sPreferredNetworkReady) {
                Log.i(TAG, "device network ready: " + selected + ", process binding=" +
                        bindingTarget);
            }
            // If the same network is already the ready fallback, this returns early without
            // bumping the generation.
            notifyPreferredNetworkReady(selected, selectedProperties);
        } catch (Exception e) {
            markFallbackNetworkUnavailable();
            Log.e(TAG, "select device WiFi/default network failed", e);
            scheduleFallbackRetry();
        }
    }

    /**
     * Clears readiness and the selection, and notifies only on a real ready-to-lost transition.
     */
    private static void markFallbackNetworkUnavailable() {
        final boolean lostActiveNetwork = sPreferredNetworkReady;
        sPreferredNetworkReady = false;
        sSelectedFallbackNetwork = null;
        if (lostActiveNetwork) {
            notifyPreferredNetworkLost();
        }
    }

    private static void scheduleFallbackRetry() {
        // The fallback retry shares sBindRetryCount with Ethernet retries, and link changes reset
        // it.
        if (sEthernetBindingEnabled || sBindRetryCount >= MAX_BIND_RETRY_COUNT) {
            return;
        }
        sBindRetryCount++;
        MAIN_HANDLER.removeCallbacks(sFallbackRetryRunnable);
        MAIN_HANDLER.postDelayed(sFallbackRetryRunnable, BIND_RETRY_DELAY_MS);
    }

    private static boolean hasDeviceSubnetRoute(@NonNull LinkProperties linkProperties) {
        try {
            InetAddress deviceAddress = InetAddress.getByName(DEVICE_NETWORK_TEST_IP);
            for (RouteInfo route : linkProperties.getRoutes()) {
                if (!route.isDefaultRoute() && route.matches(deviceAddress)) {
                    return true;
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "check device WiFi subnet route failed", e);
        }
        return false;
    }

    private static synchronized void tryBindPreferredNetwork(@NonNull ConnectivityManager cm,
                                                             @NonNull Network network,
                                                             @NonNull LinkProperties linkProperties) {
        // Events from before a mode switch, or for a network that is no longer the candidate, are
        // ignored.
        if (!sEthernetBindingEnabled || !network.equals(sCandidateNetwork)) {
            return;
        }
        if (!hasUsableDeviceRoute(linkProperties)) {
            Log.d(TAG, "ethernet is available but IPv4/device route is not ready: " + network);
            return;
        }
        // Already bound and ready on this network, so re-binding and re-notifying are skipped.
        if (sPreferredNetworkReady && network.equals(sBoundNetwork)) {
            return;
        }
        try {
            // A false result or an exception leads to scheduleBindRetry, which stops once the
            // network is ready, has changed, or has used its 10 attempts.
            boolean bindSuccess = cm.bindProcessToNetwork(network);
            if (bindSuccess) {
                notifyPreferredNetworkReady(network, linkProperties);
                Log.i(TAG, "bind ethernet network success and ready: " + network);
            } else {
                Log.w(TAG, "bind ethernet network failed: " + network);
                scheduleBindRetry(network);
            }
        } catch (Exception e) {
            Log.e(TAG, "bind ethernet network error: " + e.toString());
            scheduleBindRetry(network);
        }
    }

    private static boolean hasUsableDeviceRoute(@Nullable LinkProperties linkProperties) {
        if (linkProperties == null
                || TextUtils.isEmpty(linkProperties.getInterfaceName())) {
            return false;
        }
        boolean hasIpv4 = false;
        for (LinkAddress linkAddress : linkProperties.getLinkAddresses()) {
            InetAddress address = linkAddress.getAddress();
            if (address instanceof Inet4Address && !address.isAnyLocalAddress()
                    && !address.isLinkLocalAddress()) {
                hasIpv4 = true;
                break;
            }
        }
        if (!hasIpv4) {
            return false;
        }
        // A usable network also needs a route that reaches the device test address.
        try {
            InetAddress deviceAddress = InetAddress.getByName(DEVICE_NETWORK_TEST_IP);
            for (RouteInfo route : linkProperties.getRoutes()) {
                if (route.matches(deviceAddress)) {
                    return true;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "check ethernet device route error: " + e.toString());
        }
        return false;
    }

    private static void handlePreferredNetworkRouteLost(@NonNull ConnectivityManager cm,
                                                        @NonNull Network network) {
        synchronized (EthernetPreferUtil.class) {
            // Only the currently ready, bound Ethernet network is torn down; the state is reset
            // under the lock before unbinding.
            if (!sPreferredNetworkReady || !network.equals(sBoundNetwork)) {
                return;
            }
            sBoundNetwork = null;
            sPreferredNetworkReady = false;
            sBindRetryCount = 0;
        }
        try {
            // Unbinds only if the process is still bound to this network.
            if (network.equals(cm.getBoundNetworkForProcess())) {
                cm.bindProcessToNetwork(null);
            }
        } catch (Exception e) {
            Log.e(TAG, "clear ethernet bind after route lost error: " + e.toString());
        }
        Log.w(TAG, "ethernet IPv4/device route lost: " + network);
        notifyPreferredNetworkLost();
    }

    /**
     * Publishes a ready network. The UDP interface and Constants.PadIp (the first routable IPv4
     * address) are refreshed on every call, even when nothing changes. It returns early if this
     * network is already the ready one for the current mode. Otherwise it records the network,
     * bumps the generation and snapshots the listeners under the lock, then posts notifications
     * outside it.
     */
    private static void notifyPreferredNetworkReady(@NonNull Network network,
                                                    @NonNull LinkProperties linkProperties) {
        final int readyGeneration;
        final List<OnPreferredNetworkReadyListener> readyListeners;
        final List<OnPreferredNetworkStateListener> stateListeners;
        synchronized (EthernetPreferUtil.class) {
            UdpSocketUtil.setPreferredNetworkInterface(linkProperties.getInterfaceName());
            for (LinkAddress linkAddress : linkProperties.getLinkAddresses()) {
                InetAddress address = linkAddress.getAddress();
                if (address instanceof Inet4Address && !address.isAnyLocalAddress() &&
                        !address.isLinkLocalAddress()) {
                    Constants.PadIp = address.getHostAddress();
                    break;
                }
            }
            final Network currentNetwork = sEthernetBindingEnabled
                    ? sBoundNetwork
                    : sSelectedFallbackNetwork;
            if (sPreferredNetworkReady && network.equals(currentNetwork)) {
                return;
            }
            // Ethernet mode records the network as both bound and candidate; fallback mode records
            // only the selection, because updateFallbackNetwork already set sBoundNetwork.
            if (sEthernetBindingEnabled) {
                sBoundNetwork = network;
                sCandidateNetwork = network;
            } else {
                sSelectedFallbackNetwork = network;
            }
            sPreferredNetworkReady = true;
            sBindRetryCount = 0;
            readyGeneration = ++sPreferredNetworkGeneration;
            readyListeners = new ArrayList<>(sReadyListeners);
            stateListeners = new ArrayList<>(sStateListeners);
        }
        // Readiness ends both retry loops.
        MAIN_HANDLER.removeCallbacks(sBindRetryRunnable);
        MAIN_HANDLER.removeCallbacks(sFallbackRetryRunnable);
        for (OnPreferredNetworkReadyListener readyListener : readyListeners) {
            postReadyListener(readyListener, readyGeneration);
        }
        for (OnPreferredNetworkStateListener stateListener : stateListeners) {
            postStateReadyListener(stateListener, readyGeneration);
        }
    }

    /**
     * Delivery is checked on the main thread: the network must still be ready, the generation
     * unchanged, and the listener still registered. Removing it makes the callback one-shot. On
     * non-RK devices the generation stays 0 and readiness is always true, so the check passes.
     */
    private static void postReadyListener(OnPreferredNetworkReadyListener listener,
                                          int readyGeneration) {
        MAIN_HANDLER.post(() -> {
            synchronized (EthernetPreferUtil.class) {
                if (!isPreferredNetworkReady() || readyGeneration != sPreferredNetworkGeneration || !sReadyListeners.remove(listener)) {
                    return;
                }
            }
            listener.onPreferredNetworkReady();
        });
    }

    /**
     * Uses contains instead of remove, so the listener stays registered for later transitions.
     */
    private static void postStateReadyListener(OnPreferredNetworkStateListener listener,
                                               int readyGeneration) {
        MAIN_HANDLER.post(() -> {
            synchronized (EthernetPreferUtil.class) {
                if (!sPreferredNetworkReady ||
                        readyGeneration != sPreferredNetworkGeneration ||
                        !sStateListeners.contains(listener)) {
                    return;
                }
            }
            listener.onPreferredNetworkReady(readyGeneration);
        });
    }

    private static void notifyPreferredNetworkLost() {
        notifyPreferredNetworkLost(false);
    }

    /**
     * Clears the UDP interface and PadIp, then notifies each state listener. Listeners run inline
     * when on the main thread and are posted otherwise; loss events are not filtered by
     * generation.
     */
    private static void notifyPreferredNetworkLost(boolean policyChanging) {
        final List<OnPreferredNetworkStateListener> stateListeners;
        synchronized (EthernetPreferUtil.class) {
            UdpSocketUtil.setPreferredNetworkInterface("");
            Constants.PadIp = "";
            stateListeners = new ArrayList<>(sStateListeners);
        }
        for (OnPreferredNetworkStateListener stateListener : stateListeners) {
            final Runnable notifyRunnable = policyChanging
                    ? stateListener::onPreferredNetworkPolicyChanging
                    : stateListener::onPreferredNetworkLost;
            if (Looper.myLooper() == Looper.getMainLooper()) {
                notifyRunnable.run();
            } else {
                MAIN_HANDLER.post(notifyRunnable);
            }
        }
    }

    /**
     * Retries only while the network is still the candidate, not yet ready, and under the cap; for
     * example, after 10 failed attempts this returns until onAvailable resets the count.
     */
    private static void scheduleBindRetry(@NonNull Network network) {
        synchronized (EthernetPreferUtil.class) {
            if (!sEthernetBindingEnabled || !network.equals(sCandidateNetwork) ||
                    sPreferredNetworkReady || sBindRetryCount >= MAX_BIND_RETRY_COUNT) {
                return;
            }
            sBindRetryCount++;
        }
        MAIN_HANDLER.removeCallbacks(sBindRetryRunnable);
        MAIN_HANDLER.postDelayed(sBindRetryRunnable, BIND_RETRY_DELAY_MS);
    }

    private static boolean isRk3588Device() {
        String model = Build.MODEL;
        // Case-insensitive substring test, so any model name containing "RK3588" in any case
        // counts as a managed device.
        return model != null && model.toLowerCase(Locale.US).contains("rk3588");
    }

}
