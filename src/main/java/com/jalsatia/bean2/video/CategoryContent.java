package com.jalsatia.bean2.video;

import java.io.Serializable;

/**
 * The category of a home pick: cid 10 person, 20 news, 30 toy.
 */
public class CategoryContent implements Serializable {
    public String cid;
}
