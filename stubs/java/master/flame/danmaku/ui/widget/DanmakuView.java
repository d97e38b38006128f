// Stand-in for DanmakuFlameMaster's DanmakuView (a renderer; not served by any registry). Nothing
// is drawn: the view keeps the danmakus (those the parser gave at prepare() plus those added) and
// a play state and clock (ms, advancing while started and not paused). prepare() reports back
// through the Callback's prepared(), posted on the main thread; no other callback is made.
package master.flame.danmaku.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

public class DanmakuView extends View implements IDanmakuView {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BaseDanmaku> danmakus = new ArrayList<>();
    private DrawHandler.Callback callback;
    private boolean prepared;
    private boolean started;
    private boolean paused;
    private long time;
    private long runningSince;

    private final Runnable onPrepared = new Runnable() {
        @Override
        public void run() {
            prepared = true;
            if (callback != null) {
                callback.prepared();
            }
        }
    };

    public DanmakuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The danmakus the view holds, in the order received. */
    public List<BaseDanmaku> getDanmakus() {
        return new ArrayList<>(danmakus);
    }

    public boolean isStarted() {
        return started;
    }

    @Override
    public void prepare(BaseDanmakuParser parser, DanmakuContext context) {
        danmakus.clear();
        if (parser != null) {
            danmakus.addAll(parser.getDanmakus().getItems());
        }
        handler.removeCallbacks(onPrepared);
        handler.post(onPrepared);
    }

    @Override
    public boolean isPrepared() {
        return prepared;
    }

    @Override
    public boolean isPaused() {
        return paused;
    }

    @Override
    public void start() {
        time = 0;
        runningSince = SystemClock.uptimeMillis();
        started = true;
        paused = false;
    }

    @Override
    public void pause() {
        time = getCurrentTime();
        paused = true;
    }

    @Override
    public void resume() {
        if (paused) {
            runningSince = SystemClock.uptimeMillis();
            paused = false;
        }
    }

    @Override
    public void stop() {
        started = false;
        paused = false;
        time = 0;
    }

    @Override
    public void release() {
        handler.removeCallbacks(onPrepared);
        stop();
        prepared = false;
        danmakus.clear();
    }

    @Override
    public void seekTo(long ms) {
        time = ms;
        runningSince = SystemClock.uptimeMillis();
    }

    @Override
    public long getCurrentTime() {
        if (started && !paused) {
            return time + SystemClock.uptimeMillis() - runningSince;
        }
        return time;
    }

    /**
     * The library's view queues an added danmaku for drawing at its time; this stub only appends
     * it to the list that getDanmakus() copies.
     */
    @Override
    public void addDanmaku(BaseDanmaku danmaku) {
        danmakus.add(danmaku);
    }

    @Override
    public void setCallback(DrawHandler.Callback callback) {
        this.callback = callback;
    }

    /**
     * Empty here; the library's view draws a frame-rate counter over the danmakus when this is on.
     */
    @Override
    public void showFPS(boolean show) {
    }

    /**
     * Ignored here; the library's view turns its cached drawing of danmakus on or off with this
     * flag.
     */
    @Override
    public void enableDanmakuDrawingCache(boolean enable) {
    }
}
