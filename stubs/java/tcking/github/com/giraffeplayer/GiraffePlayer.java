// Stand-in for GiraffePlayer (tcking.github.com.giraffeplayer, a video player; not served by any
// registry). No video is decoded or shown: it keeps the URL and the play/pause state, shows them
// in the box of layout giraffe_player (which the activity includes, or the given root view: a
// page of a pager that holds several such boxes), and calls the app's
// listeners: onStartPlay/onPausePlay when playback starts or pauses, onError (posted on the main
// thread) for an empty URL, onShow/onHide when the box is tapped. It never completes by itself.
package tcking.github.com.giraffeplayer;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.jalsatia.R;

public class GiraffePlayer {

    public interface OnInfoListener {
        void onInfo(int what, int extra);
    }

    public interface OnErrorListener {
        void onError(int what, int extra);
    }

    public interface PlayPauseListener {
        void onStartPlay();

        void onPausePlay();
    }

    public interface OnShowHideListener {
        void onShow(long d);

        void onHide(long d);
    }

    private final Activity activity;
    private final TextView statusView;
    private Runnable onComplete;
    private OnInfoListener onInfo;
    private OnErrorListener onError;
    private PlayPauseListener playPause;
    private OnShowHideListener showHide;
    private String url;
    private String scaleType;
    private boolean playing;
    private boolean controlsShown;

    public GiraffePlayer(Activity activity) {
        this(activity, activity.getWindow().getDecorView());
    }

    public GiraffePlayer(Activity activity, View root) {
        this.activity = activity;
        statusView = (TextView) root.findViewById(R.id.app_video_status);
        View box = root.findViewById(R.id.app_video_box);
        if (box != null) {
            box.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    controlsShown = !controlsShown;
                    if (showHide != null) {
                        if (controlsShown) {
                            showHide.onShow(0);
                        } else {
                            showHide.onHide(0);
                        }
                    }
                }
            });
        }
        showStatus();
    }

    public GiraffePlayer onComplete(Runnable callback) {
        onComplete = callback;
        return this;
    }

    /**
     * Only stored here: this stub never calls the info listener, while the library's player passes
     * the media player's info events to it.
     */
    public GiraffePlayer onInfo(OnInfoListener listener) {
        onInfo = listener;
        return this;
    }

    public GiraffePlayer onError(OnErrorListener listener) {
        onError = listener;
        return this;
    }

    public GiraffePlayer setOnPlayPause(PlayPauseListener listener) {
        playPause = listener;
        return this;
    }

    public GiraffePlayer setOnShowHideListener(OnShowHideListener listener) {
        showHide = listener;
        return this;
    }

    /**
     * The flag is ignored here; the library's player shows or hides its top bar with it.
     */
    public GiraffePlayer setIsShowTop(boolean show) {
        return this;
    }

    /**
     * Here the scale type only shows in the status text; the library's player uses it to fit the
     * video into its box.
     */
    public GiraffePlayer setScaleType(String scaleType) {
        this.scaleType = scaleType;
        showStatus();
        return this;
    }

    /**
     * Always true here; the library's player answers false when its native player libraries cannot
     * be loaded.
     */
    public boolean isPlayerSupport() {
        return true;
    }

    public boolean isPlaying() {
        return playing;
    }

    /** The URL last given to play(), or null. */
    public String getUrl() {
        return url;
    }

    public void play(String url) {
        this.url = url;
        if (TextUtils.isEmpty(url)) {
            setPlaying(false);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (onError != null) {
                        onError.onError(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
                    }
                }
            });
            return;
        }
        setPlaying(true);
    }

    public void start() {
        if (url != null) {
            setPlaying(true);
        }
    }

    public void onResume() {
        start();
    }

    public void onPause() {
        setPlaying(false);
    }

    public void onDestroy() {
        playing = false;
        showStatus();
    }

    public void toggleFullScreen() {
        boolean landscape = activity.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE;
        activity.setRequestedOrientation(landscape ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    private void setPlaying(boolean play) {
        boolean changed = playing != play;
        playing = play;
        showStatus();
        if (changed && playPause != null) {
            if (play) {
                playPause.onStartPlay();
            } else {
                playPause.onPausePlay();
            }
        }
    }

    private void showStatus() {
        if (statusView != null) {
            statusView.setText((playing ? "playing" : "paused") + (url == null ? "" : ": " + url)
                    + (scaleType == null ? "" : " (" + scaleType + ")"));
        }
    }
}
