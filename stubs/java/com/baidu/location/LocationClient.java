// Stand-in for the Baidu location SDK's LocationClient (a location device; not served by any
// registry). Each start() delivers ONE fix to the registered listeners, posted on the main thread
// (not delivered if stop() comes first). The fix is a setting of the app: the string resources
// stub_location_city, stub_location_latitude and stub_location_longitude.
package com.baidu.location;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    private final Context context;
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable deliver = new Runnable() {
        @Override
        public void run() {
            BDLocation location = new BDLocation(setting("stub_location_city"),
                    Double.parseDouble(setting("stub_location_latitude")),
                    Double.parseDouble(setting("stub_location_longitude")));
            for (BDLocationListener l : new ArrayList<>(listeners)) {
                l.onReceiveLocation(location);
            }
        }
    };

    public LocationClient(Context context) {
        this.context = context;
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
    }

    public void start() {
        handler.removeCallbacks(deliver);
        handler.post(deliver);
    }

    public void stop() {
        handler.removeCallbacks(deliver);
    }

    private String setting(String name) {
        Resources res = context.getResources();
        return res.getString(res.getIdentifier(name, "string", context.getPackageName()));
    }
}
