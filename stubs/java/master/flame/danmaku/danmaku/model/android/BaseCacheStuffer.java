// Stand-in for DanmakuFlameMaster's BaseCacheStuffer (not served by any registry): the drawing
// cache of a danmaku view, with the Proxy the app passes along (the stand-in draws nothing, so
// the proxy is never called).
package master.flame.danmaku.danmaku.model.android;

import master.flame.danmaku.danmaku.model.BaseDanmaku;

public abstract class BaseCacheStuffer {

    public abstract static class Proxy {
        public abstract void prepareDrawing(BaseDanmaku danmaku, boolean fromWorkerThread);

        public abstract void releaseResource(BaseDanmaku danmaku);
    }
}
