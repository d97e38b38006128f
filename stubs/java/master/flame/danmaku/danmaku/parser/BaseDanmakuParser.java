// Stand-in for DanmakuFlameMaster's BaseDanmakuParser (not served by any registry): turns a data
// source into danmakus (parse(), once, through getDanmakus() for the view) and gives the display
// density.
package master.flame.danmaku.danmaku.parser;

import android.content.res.Resources;

import master.flame.danmaku.danmaku.model.IDisplayer;
import master.flame.danmaku.danmaku.model.android.Danmakus;

public abstract class BaseDanmakuParser {

    protected IDataSource<?> mDataSource;
    private Danmakus danmakus;

    public void load(IDataSource<?> source) {
        mDataSource = source;
    }

    protected abstract Danmakus parse();

    public Danmakus getDanmakus() {
        if (danmakus == null) {
            danmakus = parse();
        }
        return danmakus;
    }

    public IDisplayer getDisplayer() {
        return new IDisplayer() {
            @Override
            public float getDensity() {
                return Resources.getSystem().getDisplayMetrics().density;
            }
        };
    }
}
