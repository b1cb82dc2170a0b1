// Stand-in for com.kk.taurus.playerbase.receiver.ReceiverGroup (playerbase, not served by the registry): receivers by key,
// sharing one GroupValue.
package com.kk.taurus.playerbase.receiver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ReceiverGroup {
    /** Told when a receiver joins or leaves. */
    public interface OnReceiverGroupChangeListener {
        void onReceiverAdd(String key, BaseReceiver receiver);

        void onReceiverRemove(String key, BaseReceiver receiver);
    }

    private final Map<String, BaseReceiver> receivers = new LinkedHashMap<>();
    private final GroupValue groupValue = new GroupValue();
    private final List<OnReceiverGroupChangeListener> listeners = new ArrayList<>();

    public void addReceiver(String key, BaseReceiver receiver) {
        removeReceiver(key);
        // onReceiverBind is not called here but by the BaseVideoView the group is set on, unlike
        // playerbase, whose group calls it when a receiver is added.
        receiver.bindGroup(key, groupValue);
        receivers.put(key, receiver);
        for (OnReceiverGroupChangeListener l : new ArrayList<>(listeners)) l.onReceiverAdd(key, receiver);
    }

    public void removeReceiver(String key) {
        BaseReceiver receiver = receivers.remove(key);
        if (receiver == null) return;
        for (OnReceiverGroupChangeListener l : new ArrayList<>(listeners)) l.onReceiverRemove(key, receiver);
    }

    public List<BaseReceiver> getReceivers() {
        return new ArrayList<>(receivers.values());
    }

    public Map<String, BaseReceiver> getReceiverMap() {
        return new LinkedHashMap<>(receivers);
    }

    public GroupValue getGroupValue() {
        return groupValue;
    }

    public void addOnReceiverGroupChangeListener(OnReceiverGroupChangeListener l) {
        listeners.add(l);
    }

    public void removeOnReceiverGroupChangeListener(OnReceiverGroupChangeListener l) {
        listeners.remove(l);
    }
}
