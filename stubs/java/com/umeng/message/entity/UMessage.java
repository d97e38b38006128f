// Stand-in for the Umeng push SDK's UMessage (not served by any registry): a pushed message's
// custom content and its extra key/value pairs.
package com.umeng.message.entity;

import java.util.Map;

public class UMessage {
    public String custom;
    public Map<String, String> extra;
}
