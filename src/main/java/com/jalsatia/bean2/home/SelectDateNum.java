/*
 * Header data for one home group. The constructor sets only uri, num and time, leaving title, desc
 * and type at their defaults.
 */
package com.jalsatia.bean2.home;

import android.net.Uri;

import java.io.Serializable;

public class SelectDateNum implements Serializable{

    public Uri uri;
    public int num;
    public long time;
    public String title;
    public String desc;
    public int type;

    public SelectDateNum(Uri uri,int num,long time){
        this.uri = uri;
        this.num = num;
        this.time = time;
    }
}
