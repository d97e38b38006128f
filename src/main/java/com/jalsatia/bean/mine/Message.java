/*
 * Plain message holder with public fields; READ (0) and UNREAD (1) are int constants that sit
 * beside the int status field.
 */
package com.jalsatia.bean.mine;

public class Message {

    public static final int READ = 0;
    public static final int UNREAD = 1;

    public String id;

    public String name;

    public String avatar;

    public String content;

    public boolean isJalsaTia;

    public int upDateTime;

    public int status;
}
