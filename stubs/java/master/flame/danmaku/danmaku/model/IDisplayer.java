// Stand-in for DanmakuFlameMaster's IDisplayer (not served by any registry): the display the
// danmakus are drawn for; the app reads its density and names the stroke style (2, as
// TVPlayerActivity passes it).
package master.flame.danmaku.danmaku.model;

public interface IDisplayer {
    int DANMAKU_STYLE_STROKEN = 2;

    float getDensity();
}
