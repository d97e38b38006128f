/*
 * Opens the app asset at "shop/<brand>/<fileName>", with surrounding whitespace trimmed from the
 * path, and returns its stream, or null when opening throws an IOException.
 */
package com.jalsatia.browser;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

public class BrowserUtils {

  public static InputStream getShopFileInputStream(Context context, String brand, String fileName) {
    InputStream is = null;
    try {
      StringBuilder sb = new StringBuilder(32);
      sb.append("shop/")
          .append(brand)
          .append('/')
          .append(fileName);
      String filePath = sb.toString().trim();
      is = context.getAssets().open(filePath);
    } catch (IOException ex) {}
    return is;
  }
}
