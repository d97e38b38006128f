// Stand-in for DanmakuFlameMaster's AcFunDanmakuParser (not served by any registry): reads the JSON
// array the app builds, one object per danmaku: "m" the text, "c" = "time in s,colour (RGB),type,
// text size,..." (e.g. "5,16777215,1,25,325344,1376043241"). Malformed entries are skipped.
package master.flame.danmaku.danmaku.parser.android;

import org.json.JSONArray;
import org.json.JSONObject;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

public class AcFunDanmakuParser extends BaseDanmakuParser {

    @Override
    protected Danmakus parse() {
        Danmakus result = new Danmakus();
        Object data = mDataSource == null ? null : mDataSource.data();
        if (!(data instanceof JSONArray)) {
            return result;
        }
        JSONArray array = (JSONArray) data;
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            String[] c = item == null ? new String[0] : item.optString("c").split(",");
            if (c.length < 4) {
                continue;
            }
            try {
                BaseDanmaku d = new BaseDanmaku(Integer.parseInt(c[2].trim()));
                d.time = (long) (Double.parseDouble(c[0].trim()) * 1000);
                d.textColor = (int) Long.parseLong(c[1].trim()) | 0xFF000000;
                d.textSize = Float.parseFloat(c[3].trim());
                d.text = item.optString("m");
                result.addItem(d);
            } catch (NumberFormatException e) {
                // skipped
            }
        }
        return result;
    }
}
