/*
 * Plain holder of two public string fields that carry no Gson annotations.
 */
package com.jalsatia.bean.tv;

public class Danmu {
    public String c;
    public String m;
}
