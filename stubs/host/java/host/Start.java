// The README's start command (mvn -q test -Dtest=Start), the host's part only: starts the stand-in
// server from stubs/, launches the app's launcher activity under Robolectric as Android would, lets
// the splash run its course to the main screen and prints what that screen shows.
package host;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalsatia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        System.out.println("Stand-in server on " + StubServer.startDefault().base);
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.jalsatia");
        // each screen is started from the intent the one before asked for, until one stays
        Activity screen = launch(intent);
        for (Intent next; screen.isFinishing() && (next = shadowOf(screen).getNextStartedActivity()) != null; ) {
            System.out.println(screen.getClass().getSimpleName() + " opens " + next.getComponent().getShortClassName());
            screen = launch(next);
        }
        if (!(screen instanceof FragmentActivity)) {
            View shown = ShadowDialog.getLatestDialog() != null ? ShadowDialog.getLatestDialog().getWindow().getDecorView() : screen.getWindow().getDecorView();
            System.out.println(screen.getClass().getSimpleName() + " stays: " + texts(shown).trim());
            return;
        }
        FragmentActivity main = (FragmentActivity) screen;
        for (int i = 0; i < 100 && (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                || list(main, 0) == null || list(main, 0).getAdapter().getItemCount() == 0); i++) step();
        ViewGroup tabs = main.findViewById(R.id.v_indicator);
        System.out.println(main.getClass().getSimpleName() + ": " + tabs.getChildCount() + " tabs");
        for (int i = 0; i < tabs.getChildCount(); i++) {
            Fragment page = tab(main, i);
            Object list = page.getArguments() == null ? null : page.getArguments().get("class_name");
            System.out.println("  tab " + i + ": " + page.getClass().getSimpleName() + (list == null ? "" : " of " + ((Class<?>) list).getSimpleName()));
        }
        RecyclerView home = list(main, 0);
        System.out.println("Home list (" + home.getAdapter().getItemCount() + " rows so far), first rows:");
        for (int i = 0; i < Math.min(6, home.getAdapter().getItemCount()); i++) {
            home.scrollToPosition(i);
            for (int k = 0; k < 20 && home.findViewHolderForAdapterPosition(i) == null; k++) step();
            System.out.println("  " + texts(home.findViewHolderForAdapterPosition(i).itemView).trim());
        }
    }

    /** Starts the screen as Android would and runs it until it closes, or for 10 s. */
    private static Activity launch(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) step();
        return activity;
    }

    private static void step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The main screen's tab page i (also read by StartTest). */
    public static Fragment tab(FragmentActivity main, int i) {
        return main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_page + ":" + i);
    }

    private static RecyclerView list(FragmentActivity main, int i) {
        Fragment page = tab(main, i);
        return page == null || page.getView() == null ? null : (RecyclerView) page.getView().findViewById(R.id.recycler_view);
    }

    /** The visible texts of a view tree, each followed by a space (also read by StartTest). */
    public static String texts(View v) {
        if (v instanceof TextView) return ((TextView) v).getText() + " ";
        StringBuilder s = new StringBuilder();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
            if (((ViewGroup) v).getChildAt(i).getVisibility() == View.VISIBLE) s.append(texts(((ViewGroup) v).getChildAt(i)));
        return s.toString();
    }
}
