/*
 * Builds one HTTP call on a shared OkHttp client, runs it asynchronously, and hands the
 * Gson-parsed result to a response listener on the main thread, with failures going to an error
 * listener and a completion callback after either. Callers chain setters for params, headers,
 * object body, caching and progress, then call executeRequest, which may answer from a per-URL
 * JSON file cache instead of the network. Successful responses rewrite that file cache and store
 * the server's X-Cache-Hash and page count in preferences under MD5-hashed keys. The static
 * downloadFile variants stream a URL into a file and report progress through a Handler or finish
 * through a listener.
 */
package com.jalsatia.network;

import android.app.Activity;
import android.os.Handler;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalsatia.JalsaTiaApplication;
import com.jalsatia.R;
import com.jalsatia.common.url.Executable;
import com.jalsatia.helper.ApiManageHelper;
import com.jalsatia.helper.CachePageCountPreferenceHelper;
import com.jalsatia.helper.CachePreferenceHelper;
import com.jalsatia.ui.dialog.NetProgressDialog;
import com.jalsatia.utils.AndroidUtils;
import com.jalsatia.utils.Constants;
import com.jalsatia.utils.FileUtils;
import com.jalsatia.utils.TextUtils;
import com.jalsatia.utils.ThreadUtils;
import com.jalsatia.utils.UnitUtils;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class HttpRequest<T> {
    /**
     * One Gson and one client serve every instance and every download, so client settings are
     * global.
     */
    private static Gson gson = new Gson();
    private static OkHttpClient client = new OkHttpClient();
  private String mMethod = "GET";
  private String mUrl;
  private Type mType;
  private int mAPIVersion;
  private ErrorListener mErrListener = new BaseErrorListener();
  private ResponseListener mRespListener;
  private boolean isShowProgress = true; //请求中是否显示进度条
  /**
   * Only turned into the JSON body when setObjectBody has not set jsonStr.
   */
  private Map<String, String> parames;
  private Map<String, String> headers;
  private String jsonStr;
  private NetProgressDialog dialog;
  private Activity mContext;
  private RequestCompleteListener mCompleteListener;

  static {
    // Because the client is static, these timeouts (10 s to connect and write, 30 s to read) hold
    // for all calls.
    int timeout = 10;
    client.setConnectTimeout(timeout, TimeUnit.SECONDS);
    client.setWriteTimeout(timeout, TimeUnit.SECONDS);
    client.setReadTimeout(30, TimeUnit.SECONDS);
  }

  /**
   * Stays null for methods other than POST and PUT; executeRequest builds it just before execute.
   */
  private RequestBody body = null;

  private boolean isCache = false;
  /**
   * Holds the MD5 of the caller's key, so several URLs can share a stored hash and page count.
   */
  private String mUrlCacheKey = null;

  public interface ErrorListener {
    public void onErrorRequest(Exception exception);
  }

  public interface ResponseListener<T> {
    public void onResponse(T data, int pagerCount);
  }

  /**
   * Called on the main thread once the response or the error has been delivered.
   */
  public interface RequestCompleteListener {
    public void onComplete();
  }

  public HttpRequest(String url, String method, Type type, ErrorListener eListener, ResponseListener respListener) {
    // With no Activity passed, no progress dialog is created for this request.
    this(null, url, method, type, eListener, respListener);
  }

  public HttpRequest<T> setOnRequestCompleteListener(RequestCompleteListener listener) {
    mCompleteListener = listener;
    return this;
  }

  private void complete() {
    if (mCompleteListener != null)
      mCompleteListener.onComplete();
  }

  // Error listeners are called on the main thread, like the response listener.
  private void deliverError(final Exception exception) {
    // complete() runs in the same main-thread task, after the error listener returns.
    ThreadUtils.runInMainThread(new Executable() {
      @Override
      protected void execute() {
        mErrListener.onErrorRequest(exception);
        complete();
      }
    });
  }

  public HttpRequest(Activity mContext, String url, String method, Type type, ErrorListener eListener, ResponseListener respListener) {
    // this.mContext is still null at this point, so the dialog is created exactly when a non-null
    // Activity is passed.
    if (this.mContext != mContext) {
      this.mContext = mContext;
      if (this.mContext != null && dialog == null) {
        dialog = new NetProgressDialog(this.mContext);
      }
    }
    this.mUrl = url;
    this.mMethod = method;
    this.mType = type;
    this.mErrListener = eListener;
    this.mRespListener = respListener;
    // Requests get the global default version until setAPIVersion overrides it.
    mAPIVersion = ApiManageHelper.API_VERSION;
  }

  public HttpRequest<T> setUrlCacheKey(String mUrlCacheKey) {
    // An empty or null key leaves any earlier key in place; a non-empty one is stored as its MD5
    // string.
    if (!TextUtils.isEmpty(mUrlCacheKey)) {
      this.mUrlCacheKey = UnitUtils.getMD5String(mUrlCacheKey);
    }
    return this;
  }

  //是否需要缓存 无网时，数据就从本地取,默认是没有
  public HttpRequest<T> setCache() {
    isCache = true;
    return this;
  }

  //是否要显示进度条(注意,全局慎用)
  public HttpRequest<T> setShowProgress(boolean flag) {
    isShowProgress = flag;
    return this;
  }

  public void executeRequest(){
    // The cache is read when caching is requested or the device is offline; on a hit the network
    // is never contacted, even when online.
    if(isCache || !AndroidUtils.isNetworkConnected()){
      if(mUrlCacheKey == null){
        String result = JsonFileCache.getJson(mUrl);
        if(!TextUtils.isEmpty(result)){
          deliverData(result, -1);
          return;
        }
      } else {
        // The cached file is only trusted when the hash stored under the caller's key matches the
        // hash stored under this URL's MD5, i.e. both came from the same server response.
        if (!TextUtils.isEmpty(CachePreferenceHelper.getString(mUrlCacheKey)) && CachePreferenceHelper.getString(mUrlCacheKey).equals(CachePreferenceHelper.getString(UnitUtils.getMD5String(mUrl)))) {
          String result = JsonFileCache.getJson(mUrl);
          if(!TextUtils.isEmpty(result)){
            deliverData(result, CachePageCountPreferenceHelper.getInt(mUrlCacheKey));
            return;
          }
        }
      }
    }
    // Offline with no usable cache, the listener is called on the current thread with null data,
    // since Gson returns null for null input, and page count -1.
    if(!AndroidUtils.isNetworkConnected()){
      deliverData(null, -1);
    }else{
      // Params and object body must be set before executeRequest, because the body is fixed here.
      if ("POST".equals(mMethod) || "PUT".equals(mMethod))
        body = RequestBody.create(MediaType.parse("application/json"), getBodyContent());
      execute();
    }
  }

  public HttpRequest<T> setAPIVersion(int version){
    this.mAPIVersion = version;
    return this;
  }

  public int getAPIVersion(){
    return mAPIVersion;
  }

  public HttpRequest<T> setObjectBody(Object o){
    this.jsonStr = gson.toJson(o);
    return this;
  }

  private String getBodyContent() {
    String sJson;
    // An object body from setObjectBody takes precedence over any params.
    if (jsonStr != null){
      sJson  = jsonStr;
    }else{
      if (parames == null) {
        sJson = "{}";
      } else {
        StringBuffer sb = new StringBuffer();
        sb.append('{');
        Iterator<Map.Entry<String, String>> iter = parames.entrySet().iterator();
        while (iter.hasNext()) {
          Map.Entry<String, String> entry = iter.next();
          String key = entry.getKey();
          String val = entry.getValue();
          // keys and values are JSON-escaped so quotes in user input keep the body valid
          sb.append(gson.toJson(key) + ":" + gson.toJson(val) + ",");
        }
        // Drops the trailing comma; parames is only created by addParams, so it holds at least one
        // entry here. E.g. one param content=hi gives {"content":"hi"}.
        sb.deleteCharAt(sb.length() - 1);
        sb.append('}');
        sJson = sb.toString();
      }
    }
    return  sJson;
  }

  public HttpRequest<T> addParams(String key, String val) {
    if (parames == null)
      parames = new HashMap<>();
    parames.put(key, val);
    return this;
  }

  public HttpRequest<T> addHeader(String key, String val) {
    if (headers == null)
      headers = new HashMap<>();
    headers.put(key, val);
    return this;
  }

  public static void downloadFile(String url, final File file) {
    downloadFile(url, file, null, null);
  }

  /**
   * The handler gets what = 0 at the start, 1 to 99 as the percentage read, 100 when the file is
   * written, -1 on a failure.
   */
  public static void downloadFile(String url, final File file, Handler handler) {
    downloadFile(url, file, handler, null);
  }

  /**
   * The listener gets the file, on the main thread, once it is written.
   */
  public static void downloadFile(String url, final File file, ResponseListener<File> listener) {
    downloadFile(url, file, null, listener);
  }

  private static void downloadFile(String url, final File file, final Handler handler, final ResponseListener<File> listener) {
    Request request = new Request.Builder()
            .url(url)
            .method("GET", null)
            .build();

    client.newCall(request).enqueue(new Callback() {

      @Override
      public void onFailure(Request request, IOException exception) {
        if (handler != null)
          handler.sendEmptyMessage(-1);
      }

      @Override
      public void onResponse(Response response) throws IOException {
        // Any 2xx or 3xx status counts as success; otherwise the body is closed and the failure
        // path runs, so a listener is never called.
        if (response.code() < 200 || response.code() >= 400) {
          response.body().close();
          onFailure(response.request(), null);
          return;
        }

        InputStream is = response.body().byteStream();
        if (is != null) {
          if (!file.exists()) {
            FileUtils.createFile(file);
          }
          if (handler != null)
            handler.sendEmptyMessage(0);
          // Unknown length comes back as -1, which suppresses percentage messages in the loop
          // below.
          long total = response.body().contentLength();
          long read = 0;
          int percent = 0;

          FileOutputStream fos = null;
          try {
            fos = new FileOutputStream(file);
            byte[] buff = new byte[1024 * 4];
            int len;
            while ((len = is.read(buff)) != -1) {
              fos.write(buff, 0, len);
              read += len;
              // Sends only rising values below completion: for total 10000 with 4 KB reads, 40
              // after 4096 bytes, 81 after 8192, and nothing when read reaches 10000; 100 is sent
              // after the loop.
              if (handler != null && total > 0 && read * 100 / total > percent && read < total) {
                percent = (int) (read * 100 / total);
                handler.sendEmptyMessage(percent);
              }
            }
          } catch (IOException e) {
            onFailure(response.request(), e);
            return;
          } finally {
            // Both streams are closed whether or not a write failed; after a failure onFailure has
            // sent -1 and 100 is not sent.
            is.close();
            if (fos != null)
              fos.close();
          }
          if (handler != null)
            handler.sendEmptyMessage(100);
          if (listener != null)
            ThreadUtils.runInMainThread(new Executable() {
              @Override
              protected void execute() {
                listener.onResponse(file, -1);
              }
            });
        }
      }
    });
  }

  private Request getRequest(){
    Request.Builder builder = new Request.Builder()
            .url(mUrl)
            .method(mMethod, body)
            .addHeader("User-Agent", Constants.getWebViewUserAgent());
    // E.g. version 2 yields "application/json; version=v2"; zero or negative versions send no
    // Accept header.
    if(mAPIVersion > 0)
      builder.addHeader("Accept", String.format("application/json; version=v%d", mAPIVersion));
    // Sends the last known hash only for cached requests that have a stored value under their key.
    if (isCache && !TextUtils.isEmpty(mUrlCacheKey) && !TextUtils.isEmpty(CachePreferenceHelper.getString(mUrlCacheKey))) {
      builder.addHeader("X-Cache-Hash", CachePreferenceHelper.getString(mUrlCacheKey));
    }
    if (headers != null) {
      Iterator<Map.Entry<String, String>> iter = headers.entrySet().iterator();
      while (iter.hasNext()) {
        Map.Entry<String, String> entry = iter.next();
        String key = entry.getKey();
        String val = entry.getValue();
        // Custom headers are added after the defaults; addHeader appends, so reusing a name like
        // User-Agent sends two values.
        builder = builder.addHeader(key, val);
      }
    }
    return builder.build();
  }

  private void execute() {
    Request request = getRequest();
    // The dialog is shown on the calling thread before the call is enqueued, and dismissed in
    // whichever callback follows.
    if (dialog != null && isShowProgress && !dialog.isShowing()) {
      dialog.show();
    }
    client.newCall(request).enqueue(new Callback() {

      @Override
      public void onFailure(Request request, final IOException exception) {
        if (dialog != null)
          dialog.dismiss();
        deliverError(exception);
      }

      @Override
      public void onResponse(Response response) throws IOException {
        // The body is read in full first; string() consumes it, so it cannot be read again below.
        final String result = response.body().string();
        if (dialog != null)
          dialog.dismiss();
        int pagerCount = -1;
        if (response.code() >= 200 && response.code() < 400) {
          Headers headerList = response.headers();
          String count = headerList.get("X-Pagination-Page-Count");
          String cacheHash = headerList.get("X-Cache-Hash");
          // Every successful response overwrites the file cache for this URL, whether or not
          // setCache was called.
          JsonFileCache.saveJson(mUrl, result);
          if (!TextUtils.isEmpty(cacheHash)) {
            CachePreferenceHelper.setString(UnitUtils.getMD5String(mUrl), cacheHash);
            // Storing the hash under both keys makes the equality check in executeRequest pass on
            // the next cached read.
            if (!TextUtils.isEmpty(mUrlCacheKey) && !mUrlCacheKey.equals(UnitUtils.getMD5String(mUrl))) {
              CachePreferenceHelper.setString(mUrlCacheKey, cacheHash);
            }
          }
          // A missing page-count header becomes -1, and -1 is never stored for the cache key.
          if(count == null)
            count = "-1";
          pagerCount = Integer.parseInt(count);
          if(pagerCount != -1 && !TextUtils.isEmpty(mUrlCacheKey))
            CachePageCountPreferenceHelper.setInt(mUrlCacheKey, pagerCount);
          final int finalPagerCount = pagerCount;
          ThreadUtils.runInMainThread(new Executable() {
            @Override
            protected void execute() {
              deliverData(result, finalPagerCount);
            }
          });
        } else {
          try {
            // Error bodies are first read as a JSON array and the first element's message is used;
            // an empty array or null falls back to the generic network_error string.
            Type type = new TypeToken<ArrayList<HttpErrorBean>>() {
            }.getType();
            List<HttpErrorBean> err = gson.fromJson(result, type);
            if (err != null && err.size() > 0)
              deliverError(new RequestException(err.get(0).message));
            else
              deliverError(new RequestException(JalsaTiaApplication.getInstance().getResources().getString(R.string.network_error)));
          } catch (Exception e) {
            // If the array parse throws, the body is tried as a single error object.
            try {
              HttpErrorBean err = gson.fromJson(result, HttpErrorBean.class);
              if (err != null)
                deliverError(new RequestException(err.message));
            } catch (Exception e1) {
              deliverError(new RequestException(JalsaTiaApplication.getInstance().getResources().getString(R.string.network_error)));
            }
          }
        }
      }
    });
  }

  private void deliverData(String result, int pagerCount){
    try {
      // Tries the configured type first; if parsing or the listener throws, the listener is called
      // again with the raw string, then with null, and complete() runs once in each path.
      T t = gson.fromJson(result, mType);
      mRespListener.onResponse(t, pagerCount);
      complete();
      return;
    } catch (Exception e) {
    }
    try {
      mRespListener.onResponse(result, pagerCount);
    } catch (Exception e) {
      mRespListener.onResponse(null, pagerCount);
    }
    complete();
  }

}
