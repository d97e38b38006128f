// Stand-in for ShareSDK's OnekeyShare (not served by any registry). No share service is rebuilt:
// the content is kept and show() only logs it; the app sets no share callback, so nothing is called
// back.
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.util.Log;

public class OnekeyShare {

    private String title;
    private String text;
    private String imageUrl;
    private String url;
    private String titleUrl;

    public void disableSSOWhenAuthorize() {
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setTitleUrl(String titleUrl) {
        this.titleUrl = titleUrl;
    }

    public void show(Context context) {
        Log.i("OnekeyShare", "share not sent (no share service): title=" + title + ", text=" + text
                + ", imageUrl=" + imageUrl + ", url=" + url + ", titleUrl=" + titleUrl);
    }
}
