// Stand-in for com.kk.taurus.playerbase.receiver.BaseReceiver (playerbase, not served by the registry): a part of the player
// that gets its events and may ask it to seek or stop.
package com.kk.taurus.playerbase.receiver;

import android.content.Context;
import android.os.Bundle;

public abstract class BaseReceiver {
    /** What a receiver may ask of the player it is bound to. */
    public interface Host {
        void onRequestSeek(Bundle bundle);

        void onRequestStop(Bundle bundle);

        void onReceiverEvent(BaseReceiver from, int eventCode, Bundle bundle);
    }

    private final Context context;
    private GroupValue groupValue = new GroupValue();
    private PlayerStateGetter playerStateGetter;
    private Host host;
    private Object tag;

    public BaseReceiver(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public Object getTag() {
        return tag != null ? tag : getClass().getSimpleName();
    }

    void bindGroup(Object key, GroupValue value) {
        tag = key;
        groupValue = value;
    }

    public void bindHost(Host host, PlayerStateGetter getter) {
        this.host = host;
        this.playerStateGetter = getter;
    }

    public GroupValue getGroupValue() {
        return groupValue;
    }

    public PlayerStateGetter getPlayerStateGetter() {
        return playerStateGetter;
    }

    public void onReceiverBind() {
    }

    public void onReceiverUnBind() {
    }

    public abstract void onPlayerEvent(int eventCode, Bundle bundle);

    public abstract void onErrorEvent(int eventCode, Bundle bundle);

    public abstract void onReceiverEvent(int eventCode, Bundle bundle);

    public Bundle onPrivateEvent(int eventCode, Bundle bundle) {
        return null;
    }

    protected final void notifyReceiverEvent(int eventCode, Bundle bundle) {
        if (host != null) host.onReceiverEvent(this, eventCode, bundle);
    }

    protected final void requestSeek(Bundle bundle) {
        if (host != null) host.onRequestSeek(bundle);
    }

    protected final void requestStop(Bundle bundle) {
        if (host != null) host.onRequestStop(bundle);
    }
}
