/*
 * Supplies images for HTML shown in a TextView, trying three sources in turn. It first checks soft
 * references in the application's mTitleBitmaps map, keyed by URL, then a file in
 * Constants.TEAM_CACHE_IMAGE named after the URL's last path segment, then a download. A download
 * starts with a URLDrawable placeholder that is returned at once. LoadImageAsync saves and decodes
 * the file, records it in the map, swaps it into the placeholder and resets the TextView's text so
 * it redraws. getDefaultBitmapRounds gives every image its size.
 */
package com.jalsatia.ui.customview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.Html;
import android.widget.TextView;

import com.jalsatia.JalsaTiaApplication;
import com.jalsatia.R;
import com.jalsatia.utils.Constants;
import com.jalsatia.utils.UiUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.net.MalformedURLException;
import java.net.URL;

public class HtmlImageGetter implements Html.ImageGetter {
    Activity context;
    TextView textView;
    public HtmlImageGetter(Activity context, TextView tv){
        this.context = context;
        this.textView = tv;
    }

    @Override
    public Drawable getDrawable(String source) {
        Drawable fileDrawable = null;
        if(JalsaTiaApplication.getInstance().mTitleBitmaps.containsKey(source)) {
            SoftReference<Bitmap> cacheBitmap = JalsaTiaApplication.getInstance().mTitleBitmaps.get(source);
            if(cacheBitmap != null){
                Bitmap softBitmap = cacheBitmap.get();
                // the soft reference may have been cleared; fall back to the file cache then
                if (softBitmap != null) {
                    fileDrawable = new BitmapDrawable(softBitmap);
                    fileDrawable.setBounds(getDefaultBitmapRounds(context,fileDrawable));
                    return  fileDrawable;
                }
            }
        }

        // Sources ending in the same name share one cache file; one ending in "/a/pic.png" uses
        // "pic.png".
        String fileName = source.substring(source.lastIndexOf("/")+1);
        boolean fileExist = new File(Constants.TEAM_CACHE_IMAGE + fileName).exists();
        if(fileExist){
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = false;
            // Cached files decode at half width and height, but bounds follow the aspect ratio, so
            // the shown size is unchanged.
            opts.inSampleSize = 2;
            Bitmap fileBitmap = BitmapFactory.decodeFile(Constants.TEAM_CACHE_IMAGE + fileName, opts);
            fileDrawable = new BitmapDrawable(fileBitmap);
            fileDrawable.setBounds(getDefaultBitmapRounds(context,fileDrawable));
        } else {
            // execute passes the URL and then the file name, the order in which doInBackground
            // reads them.
            URLDrawable  uRLDrawable = new URLDrawable(context);
            LoadImageAsync loadBitmap = new LoadImageAsync(uRLDrawable);
            loadBitmap.execute(source, fileName);
            fileDrawable = uRLDrawable;
        }

        return fileDrawable;
    }

    /**
     * Has no bitmap of its own and draws its inner drawable: first the R.drawable.load image at
     * default bounds, later the downloaded image.
     */
    public class URLDrawable extends BitmapDrawable {
        protected Drawable drawable;

        @SuppressWarnings("deprecation")
        public URLDrawable(Context context) {
            // set default bounds first
            this.setBounds(getDefaultBitmapRounds(context,null));
            drawable = context.getResources().getDrawable(
                    R.drawable.load);
            drawable.setBounds(getDefaultBitmapRounds(context,null));
        }

        @Override
        public void draw(Canvas canvas) {
            super.draw(canvas);
            if (drawable != null) drawable.draw(canvas);
        }
    }

    public class LoadImageAsync extends AsyncTask<String, Void, Drawable> {
        URLDrawable mUrlDrawable;
        public LoadImageAsync(URLDrawable mUrlDrawable) {
            this.mUrlDrawable = mUrlDrawable;
        }

        @Override
        protected Drawable doInBackground(String... params) {
            // Runs off the UI thread and decodes the saved file at full size, unlike the halved
            // decode in getDrawable. A bad URL, a failed stream or an unwritten file yields null,
            // and the placeholder stays.
            String url = params[0];
            String fileName = params[1];

            Drawable drawable = null;
            try {
                URL Url = new URL(url);
                InputStream is = Url.openStream();
                try {
                    saveBitmap2File(is, Constants.TEAM_CACHE_IMAGE, fileName);
                } finally {
                    is.close();
                }
                boolean fileExist = new File(Constants.TEAM_CACHE_IMAGE + fileName).exists();
                if(fileExist){
                    Bitmap bitmap = BitmapFactory.decodeFile(Constants.TEAM_CACHE_IMAGE + fileName);
                    // An existing key is left alone, even if its soft reference has been cleared.
                    if(!JalsaTiaApplication.getInstance().mTitleBitmaps.containsKey(url)){
                        JalsaTiaApplication.getInstance().mTitleBitmaps.put(url, new SoftReference<Bitmap>(bitmap));
                    }
                    drawable = new BitmapDrawable(bitmap);
                    drawable.setBounds(getDefaultBitmapRounds(context, drawable));
                }

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return drawable;
        }

        @SuppressWarnings("deprecation")
        @Override
        protected void onPostExecute(Drawable result) {
            // Setting the same text again makes the TextView lay out and draw again with the new
            // bounds.
            if (result != null) {
                mUrlDrawable.drawable = result;
                mUrlDrawable.setBounds(result.getBounds());
                textView.setText(textView.getText());
                textView.requestLayout();
            }
        }
    }

    /**
     * Copies the stream to storeDir + fileName in 1 KB chunks; because the path is joined by plain
     * concatenation, storeDir must end with a separator. If external storage is not mounted or an
     * argument is null or empty, nothing is written and the caller finds no file.
     */
    public void saveBitmap2File(InputStream is, String storeDir, String fileName)throws IOException {
        if ((is != null) && (storeDir != null) && !(storeDir.equals("")) &&
                (fileName != null) && !(fileName.equals("")) &&
                (Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED))) {
            File sd = new File(storeDir);

            if (!(sd.exists())) {
                sd.mkdirs();
            }

            File file = new File(storeDir + fileName);

            if (!(file.exists())) {
                file.createNewFile();
            }

            OutputStream fos = new FileOutputStream(file);
            boolean done = false;
            try {
                byte[] bb = new byte[1024];
                int len = 0;

                while ((len = is.read(bb)) != -1) {
                    fos.write(bb, 0, len);
                }

                fos.flush();
                done = true;
            } finally {
                fos.close();
                // Deleting a partly written file keeps the existence check in getDrawable from
                // later loading a truncated image.
                if (!done) {
                    file.delete();
                }
            }
        }
    }

    /**
     * Width is 9/10 of the screen width. Height keeps the drawable's aspect ratio, or is a third
     * of the screen height when there is no drawable. On a 1080-pixel-wide screen, a 400×300 image
     * gets 972 × 729.
     */
    public Rect getDefaultBitmapRounds(Context context, Drawable drawable){
        final int width = 9 * UiUtils.SCREEN_WIDTH_PIXELS / 10;
        int height =  UiUtils.SCREEN_HEIGHT_PIXELS / 3 ;
        if (drawable != null) {
            height = (int) ((float) width * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth());
        }
        return new Rect(0, 0, width, height);
    }
}
