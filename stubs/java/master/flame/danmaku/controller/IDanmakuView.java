// Stand-in for DanmakuFlameMaster's IDanmakuView (not served by any registry): what the app asks
// of a danmaku view; implemented by master.flame.danmaku.ui.widget.DanmakuView.
package master.flame.danmaku.controller;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

public interface IDanmakuView {
    void prepare(BaseDanmakuParser parser, DanmakuContext context);

    boolean isPrepared();

    boolean isPaused();

    void start();

    void pause();

    void resume();

    void stop();

    void release();

    void seekTo(long ms);

    long getCurrentTime();

    void addDanmaku(BaseDanmaku danmaku);

    void setCallback(DrawHandler.Callback callback);

    void showFPS(boolean show);

    void enableDanmakuDrawingCache(boolean enable);
}
