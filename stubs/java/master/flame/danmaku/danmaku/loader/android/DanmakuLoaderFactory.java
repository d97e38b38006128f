// Stand-in for DanmakuFlameMaster's DanmakuLoaderFactory (not served by any registry): the AcFun
// loader reads the stream as a UTF-8 JSON array (the app builds [{"c":"...","m":"..."}, ...]).
package master.flame.danmaku.danmaku.loader.android;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import master.flame.danmaku.danmaku.loader.ILoader;
import master.flame.danmaku.danmaku.loader.IllegalDataException;
import master.flame.danmaku.danmaku.parser.IDataSource;

public class DanmakuLoaderFactory {

    public static final String TAG_ACFUN = "acfun";

    /**
     * The tag is ignored here: every call builds a new JSON-array loader, while the library picks
     * the loader by tag (a Bilibili XML one for "bili") and returns null for an unknown tag.
     */
    public static ILoader create(String tag) {
        return new ILoader() {
            private JSONArray data;

            @Override
            public void load(InputStream in) throws IllegalDataException {
                try {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buf = new byte[4096];
                    for (int n; (n = in.read(buf)) != -1; ) {
                        out.write(buf, 0, n);
                    }
                    data = new JSONArray(out.toString("UTF-8"));
                } catch (IOException | JSONException e) {
                    throw new IllegalDataException("cannot read danmaku data", e);
                }
            }

            @Override
            public IDataSource<JSONArray> getDataSource() {
                return new IDataSource<JSONArray>() {
                    @Override
                    public JSONArray data() {
                        return data;
                    }
                };
            }
        };
    }
}
