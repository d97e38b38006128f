// Stand-in for DanmakuFlameMaster's Danmakus (not served by any registry): the danmakus a parser
// produced, in order.
package master.flame.danmaku.danmaku.model.android;

import java.util.ArrayList;
import java.util.List;

import master.flame.danmaku.danmaku.model.BaseDanmaku;

public class Danmakus {

    private final List<BaseDanmaku> items = new ArrayList<>();

    public void addItem(BaseDanmaku danmaku) {
        items.add(danmaku);
    }

    public List<BaseDanmaku> getItems() {
        return items;
    }
}
