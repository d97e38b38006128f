// Stand-in for DanmakuFlameMaster's SpannedCacheStuffer (not served by any registry): the drawing
// cache for spanned text; nothing is drawn by the stand-in view.
package master.flame.danmaku.danmaku.model.android;

public class SpannedCacheStuffer extends BaseCacheStuffer {
}
