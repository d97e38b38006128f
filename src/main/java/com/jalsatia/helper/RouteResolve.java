/*
 * Turns a jalsatia_android_app scheme link into an Intent that opens a page, in two ways.
 * getPageRoute always targets MainActivity and, for a recognised link, attaches the page name, id
 * and position as extras. getPageIntent instead opens ConsultationListActivity or
 * ArticleCommentsActivity directly, and falls back to a bare MainActivity intent. Both parse the
 * link the same way: the host picks the page, the path segments give the id, and the text after
 * the first '#' gives the position.
 */
package com.jalsatia.helper;

import android.content.Intent;
import android.net.Uri;

import com.jalsatia.JalsaTiaApplication;
import com.jalsatia.ui.activity.ConsultationListActivity;
import com.jalsatia.ui2.activity.ArticleCommentsActivity;
import com.jalsatia.ui2.activity.main.MainActivity;
import com.jalsatia.utils.TextUtils;

public class RouteResolve {

    /**
     * Returns a MainActivity intent in every case. An empty link, a foreign scheme, a missing
     * host, an unknown host or missing segments leave it with no extras.
     */
    public static Intent getPageRoute(String rout) {
        Intent intent = new Intent(JalsaTiaApplication.getInstance(), MainActivity.class);
        if (!TextUtils.isEmpty(rout)) {
            Uri uri = Uri.parse(rout);
            if ("jalsatia_android_app".equals(uri.getScheme())) {
                String host = uri.getHost();
                if (!TextUtils.isEmpty(host)) {
                    // Because the path starts with '/', the split yields an empty first element,
                    // so the first segment sits at index 1 and the second at index 2: "/list/42"
                    // gives ["", "list", "42"].
                    String[] paths = uri.getPath().split("/");
                    // Splits the raw string instead of using the parsed fragment, so position is
                    // the text between the first and second '#': "...42#3" gives "3".
                    String[] location = rout.split("#");
                    String position = "0";
                    if (location.length>1) {
                        position = location[1];
                    }
                    switch (host) {
                        case "questions":
                            if (paths.length > 2 && !TextUtils.isEmpty(paths[2]) && location.length>1) {
                                intent.putExtra("show_s",false);
                                intent.putExtra("page",host);
                                intent.putExtra("id",paths[2]);
                                // If MainActivity is already in the task, the activities above it
                                // are cleared and it receives this intent.
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.putExtra("position",position);
                            }
                            break;
                        case "article_comments":
                            // An article_comments link takes its id from the first segment and may
                            // lack '#', in which case position stays "0".
                            if (paths.length > 1 && !TextUtils.isEmpty(paths[1])) {

                                String id = paths[1];
                                intent.putExtra("show_s",false);
                                intent.putExtra("page",host);
                                intent.putExtra("id",id);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.putExtra("position",position);
                            }
                            break;
                    }
                }
            }
        }
        return intent;
    }

    /**
     * @example jalsatia_android_app://host/id#position
     */
    public static Intent getPageIntent(String rout) {
        // Stays null until a case matches; a null here is what triggers the MainActivity fallback
        // at the end.
        Intent intent = null;
        if (!TextUtils.isEmpty(rout)) {
            Uri uri = Uri.parse(rout);
            if ("jalsatia_android_app".equals(uri.getScheme())) {
                String host = uri.getHost();
                if (!TextUtils.isEmpty(host)) {
                    String[] paths = uri.getPath().split("/");
                    String[] location = rout.split("#");
                    // Unlike getPageRoute, a link without '#' leaves position null, so
                    // ArticleCommentsActivity can receive a null position extra. Questions links
                    // always carry one, because they require the '#' part.
                    String position = null;
                    if (location.length>1) {
                        position = location[1];
                    }
                    switch (host) {
                        case "questions":
                            if (paths.length > 2 && !TextUtils.isEmpty(paths[2]) && location.length>1) {
                                String id = paths[2];
                                intent = new Intent(JalsaTiaApplication.getInstance(),ConsultationListActivity.class);
                                intent.putExtra("id",id);
                                intent.putExtra("position",position);
                            }
                            break;
                        case "article_comments":
                            if (paths.length > 1 && !TextUtils.isEmpty(paths[1])) {
                                String id = paths[1];
                                intent = new Intent(JalsaTiaApplication.getInstance(),ArticleCommentsActivity.class);
                                intent.putExtra("id",id);
                                intent.putExtra("position",position);
                            }
                            break;
                    }
                }
            }
        }
        if (intent==null) {
            intent = new Intent(JalsaTiaApplication.getInstance(), MainActivity.class);
        }
        return intent;
    }
}
