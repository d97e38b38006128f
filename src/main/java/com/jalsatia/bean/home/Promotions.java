package com.jalsatia.bean.home;

/**
 * The old home screen's promotion: an H5 page.
 */
public class Promotions {
    private String h5_app_link;

    public String getH5_app_link() {
        return h5_app_link;
    }
}
