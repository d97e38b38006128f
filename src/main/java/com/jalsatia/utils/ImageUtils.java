/*
 * Builds image-host URLs for resized or blurred copies, wraps Fresco requests into view
 * controllers, and derives a single colour from an image. A colour lookup resizes the image on the
 * host and decodes it through the Fresco pipeline. Its pixels are averaged on the thread that
 * delivers the result, and then the colour is posted to the main thread. A local two-pass box blur
 * works on a copy of a bitmap's pixels without the host.
 */
package com.jalsatia.utils;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.jalsatia.JalsaTiaApplication;
import com.jalsatia.common.url.Executable;

/**
 * Images through Fresco, and the image-processing queries of the Qiniu image host.
 */
public class ImageUtils {

    public interface GetColorListener {
        void onGetColor(int color);
    }

    /**
     * The image scaled to the given width, e.g. "a.png" gives "a.png?imageView2/2/w/270".
     */
    public static String getQiniuResizeUrl(String url, int width) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        // A URL that already has a query gets the operation joined with "|", e.g. "a.png?x" gives
        // "a.png?x|imageView2/2/w/270"; empty or null input comes back as it is.
        return url + (url.contains("?") ? "|" : "?") + "imageView2/2/w/" + width;
    }

    public static Uri getQiniuResizeUri(String url, int width) {
        // Empty or null input gives a null Uri instead of parsing an empty string.
        return TextUtils.isEmpty(url) ? null : Uri.parse(getQiniuResizeUrl(url, width));
    }

    /**
     * A blurred copy of the image with the given radius and sigma.
     */
    public static String getQiniuBlurUrl(String url, int radius, int sigma) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        // Same joining rule as the resize URL, e.g. radius 10 and sigma 5 append
        // "imageMogr2/blur/10x5" after "?" or "|".
        return url + (url.contains("?") ? "|" : "?") + "imageMogr2/blur/" + radius + "x" + sigma;
    }

    public static Uri getResFrescoUri(int resId) {
        // The Fresco resource URI names the drawable by its numeric id under this app's package.
        return Uri.parse("res://" + JalsaTiaApplication.getInstance().getPackageName() + "/" + resId);
    }

    public static DraweeController getDraweeController(Uri uri, int width, int height, SimpleDraweeView view) {
        // ResizeOptions lets the pipeline decode near the given size rather than at full size.
        // Passing the view's current controller lets Fresco reuse it.
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri)
                .setResizeOptions(new ResizeOptions(width, height))
                .build();
        return Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .setOldController(view.getController())
                .build();
    }

    /**
     * The average colour of the image; mode 101 (channel and topic headers) darkens it, so that
     * white text stays readable on it.
     */
    public static void getImageColor(final int mode, String url, int width, int height, final GetColorListener listener) {
        // Any mode other than 101 keeps full brightness.
        fetchColor(url, width, height, mode == 101 ? 0.6f : 1f, listener);
    }

    public static void getDarkMutedColor(String url, int width, int height, GetColorListener listener) {
        // Scales each channel of the average to 40 percent, e.g. an average of (200, 150, 100)
        // becomes (80, 60, 40).
        fetchColor(url, width, height, 0.4f, listener);
    }

    private static void fetchColor(String url, int width, int height, final float brightness, final GetColorListener listener) {
        // With no URL the listener is never called.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // The host is asked for a copy that is width pixels wide, and the pipeline decodes it to
        // about width x height, so the averaging loop sees few pixels.
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(getQiniuResizeUri(url, width))
                .setResizeOptions(new ResizeOptions(width, height))
                .build();
        DataSource<CloseableReference<CloseableImage>> dataSource = Fresco.getImagePipeline().fetchDecodedImage(request, null);
        // CallerThreadExecutor runs the callback on the pipeline thread that delivers the result,
        // so averaging stays off the main thread and only the listener call is posted. The bitmap
        // is only valid inside this callback, which is why the colour is computed before
        // returning.
        dataSource.subscribe(new BaseBitmapDataSubscriber() {
            @Override
            protected void onNewResultImpl(Bitmap bitmap) {
                if (bitmap == null) {
                    return;
                }
                final int color = averageColor(bitmap, brightness);
                ThreadUtils.runInMainThread(new Executable() {
                    @Override
                    protected void execute() {
                        listener.onGetColor(color);
                    }
                });
            }

            // A failed fetch is dropped, and the listener is never called.
            @Override
            protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
            }
        }, CallerThreadExecutor.getInstance());
    }

    /**
     * Sums each channel in longs, divides by the pixel count and then scales by brightness. The
     * integer division comes first, e.g. a red sum of 1000 over 3 pixels gives 333, and times 0.6
     * that gives 199. Alpha is ignored.
     */
    private static int averageColor(Bitmap bitmap, float brightness) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        long r = 0, g = 0, b = 0;
        for (int p : pixels) {
            r += Color.red(p);
            g += Color.green(p);
            b += Color.blue(p);
        }
        // Guards a zero-size bitmap against division by zero; every channel is then 0, giving
        // black.
        int n = Math.max(pixels.length, 1);
        return Color.rgb((int) (r / n * brightness), (int) (g / n * brightness), (int) (b / n * brightness));
    }

    /**
     * A box blur (radius 8, two passes) of a copy of the bitmap.
     */
    public static Bitmap BoxBlurFilter(Bitmap bitmap) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        int[] buffer = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        // Each blur call blurs rows and transposes, so the second call blurs the original columns
        // and transposes back. After each pair, pixels is in row order again, and the two pairs
        // give two passes in each direction.
        for (int pass = 0; pass < 2; pass++) {
            blur(pixels, buffer, w, h, 8);
            blur(buffer, pixels, h, w, 8);
        }
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, w, 0, 0, w, h);
        return result;
    }

    /**
     * Blurs each row of in (width x height) and writes it transposed into out.
     */
    private static void blur(int[] in, int[] out, int width, int height, int radius) {
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int a = 0, r = 0, g = 0, b = 0, count = 0;
                // The window is clipped at the edges, so count runs from radius+1 to 2*radius+1,
                // e.g. with radius 8 the first pixel of a wide row averages 9 pixels and inner
                // ones average 17.
                for (int i = Math.max(0, x - radius); i <= Math.min(width - 1, x + radius); i++) {
                    int p = in[y * width + i];
                    // Alpha is taken with >>> so a high alpha byte does not turn negative; the
                    // other channels are masked to 8 bits.
                    a += p >>> 24;
                    r += (p >> 16) & 0xff;
                    g += (p >> 8) & 0xff;
                    b += p & 0xff;
                    count++;
                }
                // Writing at x*height+y transposes: row y, column x of the input lands at row x,
                // column y of out, whose rows are height long.
                out[x * height + y] = ((a / count) << 24) | ((r / count) << 16) | ((g / count) << 8) | (b / count);
            }
        }
    }
}
