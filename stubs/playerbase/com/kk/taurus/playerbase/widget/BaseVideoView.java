// Stand-in for com.kk.taurus.playerbase.widget.BaseVideoView (playerbase, not served by the registry): plays
// the DataSource with Android's MediaPlayer on a SurfaceView, lays the covers of its ReceiverGroup over the
// video (by level) and sends them the player's events, a timer update each second while playing, and the
// errors; covers may ask it to seek or stop.
package com.kk.taurus.playerbase.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import com.kk.taurus.playerbase.entity.DataSource;
import com.kk.taurus.playerbase.player.OnTimerUpdateListener;
import com.kk.taurus.playerbase.receiver.BaseCover;
import com.kk.taurus.playerbase.receiver.BaseReceiver;
import com.kk.taurus.playerbase.receiver.PlayerStateGetter;
import com.kk.taurus.playerbase.receiver.ReceiverGroup;

public class BaseVideoView extends FrameLayout implements PlayerStateGetter, BaseReceiver.Host {
    public static final int STATE_ERROR = -1, STATE_IDLE = 0, STATE_INITIALIZED = 1, STATE_PREPARED = 2,
            STATE_STARTED = 3, STATE_PAUSED = 4, STATE_STOPPED = 5, STATE_PLAYBACK_COMPLETE = 6;
    public static final int EVENT_DATA_SOURCE_SET = -99001, EVENT_START = -99004, EVENT_PAUSE = -99005,
            EVENT_RESUME = -99006, EVENT_STOP = -99007, EVENT_SEEK_COMPLETE = -99014,
            EVENT_PLAY_COMPLETE = -99016, EVENT_VIDEO_SIZE = -99017, EVENT_TIMER_UPDATE = -99019,
            ERROR_EVENT_COMMON = -88011;

    private final SurfaceView surfaceView;
    private final FrameLayout coverContainer;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer player;
    private ReceiverGroup receiverGroup;
    private DataSource dataSource;
    private int state = STATE_IDLE;
    private int startPosition;
    private float speed = 1f;
    private final Runnable timer = new Runnable() {
        @Override
        public void run() {
            if (player == null || state != STATE_STARTED) return;
            int curr = getCurrentPosition(), duration = getDuration();
            Bundle b = new Bundle();
            b.putInt("int_arg1", curr);
            b.putInt("int_arg2", duration);
            dispatchPlayerEvent(EVENT_TIMER_UPDATE, b);
            if (receiverGroup != null) {
                for (BaseReceiver r : receiverGroup.getReceivers()) {
                    // The buffer percentage is always 100 here, unlike playerbase, which passes
                    // the player's buffering progress.
                    if (r instanceof OnTimerUpdateListener) ((OnTimerUpdateListener) r).onTimerUpdate(curr, duration, 100);
                }
            }
            handler.postDelayed(this, 1000);
        }
    };
    private final ReceiverGroup.OnReceiverGroupChangeListener groupListener =
            new ReceiverGroup.OnReceiverGroupChangeListener() {
                @Override
                public void onReceiverAdd(String key, BaseReceiver receiver) {
                    attach(receiver);
                }

                @Override
                public void onReceiverRemove(String key, BaseReceiver receiver) {
                    detach(receiver);
                }
            };

    public BaseVideoView(Context context) {
        this(context, null);
    }

    public BaseVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Video is drawn on a SurfaceView, unlike playerbase, which renders on a TextureView by
        // default.
        surfaceView = new SurfaceView(context);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        coverContainer = new FrameLayout(context);
        addView(coverContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                if (player != null) player.setDisplay(holder);
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                if (player != null) player.setDisplay(null);
            }
        });
    }

    public void setReceiverGroup(ReceiverGroup group) {
        if (receiverGroup != null) {
            receiverGroup.removeOnReceiverGroupChangeListener(groupListener);
            for (BaseReceiver r : receiverGroup.getReceivers()) detach(r);
        }
        receiverGroup = group;
        if (group == null) return;
        for (BaseReceiver r : group.getReceivers()) attach(r);
        group.addOnReceiverGroupChangeListener(groupListener);
    }

    private void attach(BaseReceiver r) {
        r.bindHost(this, this);
        r.onReceiverBind();
        if (r instanceof BaseCover) {
            BaseCover cover = (BaseCover) r;
            int index = 0;
            for (int i = 0; i < coverContainer.getChildCount(); i++) {
                Object level = coverContainer.getChildAt(i).getTag(android.R.id.custom);
                if (level instanceof Integer && (Integer) level <= cover.getCoverLevel()) index = i + 1;
            }
            cover.getView().setTag(android.R.id.custom, cover.getCoverLevel());
            coverContainer.addView(cover.getView(), index,
                    new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    private void detach(BaseReceiver r) {
        if (r instanceof BaseCover) coverContainer.removeView(((BaseCover) r).getView());
        r.onReceiverUnBind();
        r.bindHost(null, null);
    }

    private void dispatchPlayerEvent(int code, Bundle bundle) {
        if (receiverGroup == null) return;
        for (BaseReceiver r : receiverGroup.getReceivers()) r.onPlayerEvent(code, bundle);
    }

    private void dispatchError(int code) {
        state = STATE_ERROR;
        if (receiverGroup == null) return;
        for (BaseReceiver r : receiverGroup.getReceivers()) r.onErrorEvent(code, null);
    }

    public void setDataSource(DataSource source) {
        releasePlayer();
        dataSource = source;
        Bundle b = new Bundle();
        b.putSerializable("serializable_data", source);
        dispatchPlayerEvent(EVENT_DATA_SOURCE_SET, b);
        // Playback starts at once, unlike playerbase, whose setDataSource only sets the source and
        // waits for start().
        start(0);
    }

    public void start(int position) {
        if (player != null && (state == STATE_PAUSED || state == STATE_PREPARED || state == STATE_STARTED)) {
            player.seekTo(position);
            resume();
            return;
        }
        if (dataSource == null || dataSource.getData() == null) return;
        startPosition = position;
        player = new MediaPlayer();
        try {
            player.setDataSource(dataSource.getData());
        } catch (Exception e) {
            dispatchError(ERROR_EVENT_COMMON);
            return;
        }
        state = STATE_INITIALIZED;
        if (surfaceView.getHolder().getSurface() != null && surfaceView.getHolder().getSurface().isValid()) {
            player.setDisplay(surfaceView.getHolder());
        }
        player.setOnPreparedListener(mp -> {
            state = STATE_PREPARED;
            Bundle size = new Bundle();
            size.putInt("int_arg1", mp.getVideoWidth());
            size.putInt("int_arg2", mp.getVideoHeight());
            // No prepared event is sent, unlike playerbase; receivers learn of preparation only
            // from the size and start events.
            dispatchPlayerEvent(EVENT_VIDEO_SIZE, size);
            if (startPosition > 0) mp.seekTo(startPosition);
            mp.start();
            state = STATE_STARTED;
            dispatchPlayerEvent(EVENT_START, null);
            handler.removeCallbacks(timer);
            handler.post(timer);
        });
        // Only seek, completion and error listeners are set, so receivers get no buffering events,
        // unlike playerbase.
        player.setOnSeekCompleteListener(mp -> dispatchPlayerEvent(EVENT_SEEK_COMPLETE, null));
        player.setOnCompletionListener(mp -> {
            state = STATE_PLAYBACK_COMPLETE;
            dispatchPlayerEvent(EVENT_PLAY_COMPLETE, null);
        });
        player.setOnErrorListener((mp, what, extra) -> {
            dispatchError(ERROR_EVENT_COMMON);
            return true;
        });
        player.prepareAsync();
    }

    public void start() {
        start(0);
    }

    public void rePlay(int position) {
        if (player != null && state != STATE_ERROR && state != STATE_IDLE && state != STATE_STOPPED) {
            player.seekTo(position);
            resume();
        } else {
            releasePlayer();
            start(position);
        }
    }

    public void resume() {
        if (player == null || state == STATE_STARTED) return;
        player.start();
        state = STATE_STARTED;
        dispatchPlayerEvent(EVENT_RESUME, null);
        handler.removeCallbacks(timer);
        handler.post(timer);
    }

    public void pause() {
        if (player == null || state != STATE_STARTED) return;
        player.pause();
        state = STATE_PAUSED;
        handler.removeCallbacks(timer);
        dispatchPlayerEvent(EVENT_PAUSE, null);
    }

    public void seekTo(int position) {
        if (player != null && state != STATE_IDLE && state != STATE_INITIALIZED) player.seekTo(position);
    }

    public void stop() {
        if (player == null) return;
        handler.removeCallbacks(timer);
        try {
            player.stop();
        } catch (IllegalStateException ignored) {
        }
        state = STATE_STOPPED;
        dispatchPlayerEvent(EVENT_STOP, null);
    }

    public void stopPlayback() {
        releasePlayer();
    }

    private void releasePlayer() {
        handler.removeCallbacks(timer);
        if (player != null) {
            player.release();
            player = null;
        }
        state = STATE_IDLE;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
        if (player != null && state == STATE_STARTED) {
            player.setPlaybackParams(new PlaybackParams().setSpeed(speed));
        }
    }

    public boolean isPlaying() {
        return player != null && state == STATE_STARTED;
    }

    public int getCurrentPosition() {
        return player != null && state >= STATE_PREPARED ? player.getCurrentPosition() : 0;
    }

    public int getDuration() {
        return player != null && state >= STATE_PREPARED ? player.getDuration() : 0;
    }

    @Override
    public int getState() {
        return state;
    }

    @Override
    public void onRequestSeek(Bundle bundle) {
        if (bundle != null) seekTo(bundle.getInt("int_data"));
    }

    @Override
    public void onRequestStop(Bundle bundle) {
        stop();
    }

    @Override
    public void onReceiverEvent(BaseReceiver from, int eventCode, Bundle bundle) {
        if (receiverGroup == null) return;
        for (BaseReceiver r : receiverGroup.getReceivers()) {
            if (r != from) r.onReceiverEvent(eventCode, bundle);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        handler.removeCallbacks(timer);
    }

    /** The view the video is drawn on. */
    public View getRenderView() {
        return surfaceView;
    }
}
