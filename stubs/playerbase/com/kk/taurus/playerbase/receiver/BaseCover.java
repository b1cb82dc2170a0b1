// Stand-in for com.kk.taurus.playerbase.receiver.BaseCover (playerbase, not served by the registry): a receiver with a view
// laid over the video, ordered by its level.
package com.kk.taurus.playerbase.receiver;

import android.content.Context;
import android.view.View;

public abstract class BaseCover extends BaseReceiver {
    private final View coverView;

    public BaseCover(Context context) {
        super(context);
        coverView = onCreateCoverView(context);
        coverView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                onCoverAttachedToWindow();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                onCoverDetachedToWindow();
            }
        });
    }

    protected abstract View onCreateCoverView(Context context);

    public final View getView() {
        return coverView;
    }

    public void onCoverAttachedToWindow() {
    }

    public void onCoverDetachedToWindow() {
    }

    public final void setCoverVisibility(int visibility) {
        coverView.setVisibility(visibility);
    }

    public int getCoverLevel() {
        return levelLow(0);
    }

    protected final int levelLow(int priority) {
        return priority;
    }

    protected final int levelMedium(int priority) {
        return 32 + priority;
    }

    protected final int levelHigh(int priority) {
        return 64 + priority;
    }
}
