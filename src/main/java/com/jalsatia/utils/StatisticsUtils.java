/*
 * Reports usage events as fire-and-forget GET requests to the statistics endpoint. The public
 * helpers map a tab switch, a detail view, a share or a play duration to fixed page and operation
 * types. count builds the query string and sends it, ignoring both success and failure.
 */
package com.jalsatia.utils;

import com.jalsatia.helper.ApiManageHelper;
import com.jalsatia.helper.UserPreferenceHelper;
import com.jalsatia.network.HttpRequest;

import java.util.Locale;

public class StatisticsUtils {

    /**
     * 记录tab切换
     * @param tabName
     */
    public static void countListView(String tabName){
        count("listPage","view",0,tabName,null,null);
    }


    /**
     * 记录详情界面
     * @param type
     */
    public static void countDetailView(String type, String dataId){
        count("detailPage","view",0,type,null,dataId);
    }

    /**
     * 记录分享
     * @param type
     */
    public static void countShare(String type, String dataId){
        count("detailPage","share",0,type,null,dataId);
    }

    public static void countTvPlay(long duration, String dataId){
        // Zero or negative durations are not reported.
        if(duration>0){
            count("detailPage","timeOnPlay",duration,null,null,dataId);
        }
    }

    /**
     * Builds a URL such as STATISTICS_URL?u=42&t=detailPage&o=view&v=video&id=7. The u part is
     * left out when there is no user id, and each value is appended as given.
     */
    private static void count(String pageType, String operationType, long duration,String value, String label,String dataId){
        // 无网络时不统计
        if (AndroidUtils.getNetworkType() == 0) {
            return;
        }
        // Events without a page or operation type are dropped.
        if(TextUtils.isEmpty(pageType) || TextUtils.isEmpty(operationType)){
            return;
        }
        StringBuilder statisticsBuilder = new StringBuilder(ApiManageHelper.STATISTICS_URL);
        statisticsBuilder.append("?");
        String user_id = UserPreferenceHelper.getUserId();
        if(!TextUtils.isEmpty(user_id)){
            statisticsBuilder.append("u="+ user_id);
            statisticsBuilder.append("&");
        }
        //页面类型
        statisticsBuilder.append("t="+ pageType);
        //操作类型
        statisticsBuilder.append("&o="+ operationType);
        if(duration > 0){
            // The duration is taken as milliseconds and sent as seconds with two decimals.
            // Locale.US keeps a dot as the decimal mark, so 1234 becomes &d=1.23.
            statisticsBuilder.append(String.format(Locale.US, "&d=%.2f", (double)duration/1000) );
        }
        if(!TextUtils.isEmpty(value)){
            statisticsBuilder.append("&v="+ value);
        }
        if(!TextUtils.isEmpty(label)){
            statisticsBuilder.append("&l="+ label);
        }
        if(!TextUtils.isEmpty(dataId)){
            statisticsBuilder.append("&id="+ dataId);
        }

        // Both listeners are empty, so a failed report is dropped silently.
        new HttpRequest<>(statisticsBuilder.toString(), "GET", Object.class, new HttpRequest.ErrorListener() {
            @Override
            public void onErrorRequest(Exception e) {

            }
        }, new HttpRequest.ResponseListener() {
            @Override
            public void onResponse(Object response, int pagerCount) {

            }
        }).executeRequest();

    }

}
