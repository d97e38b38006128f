/*
 * Builds the flat, typed item list behind the home feed. getList walks each HomeList group and
 * adds a date header for it. It then adds one entry per selection, whose integer type picks the
 * layout, and finally splices stream ads into their indexed positions. Readers switch on getType
 * and cast getContent. The static personNum keeps the person layout alternating across calls.
 */
package com.jalsatia.bean2.home;

import android.net.Uri;

import com.jalsatia.R;
import com.jalsatia.bean2.IDareXADBean;
import com.jalsatia.helper.SettingPreferenceHelper;
import com.jalsatia.ui2.activity.main.MainActivity;
import com.jalsatia.utils.ImageUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HomeAdapterBean implements Serializable {

    /**
     * Count of person articles (cid 10) laid out so far. It is static, so every call shares it,
     * and getList resets it only when it receives an empty list.
     */
    public static int personNum = 0x00;

    /**
     * Fresco URI of the bundled banner drawable, attached only to the first header in a list.
     */
    public static Uri getLocalUri() {
        return ImageUtils.getResFrescoUri(R.drawable.selecet_banner);
    }

    private int type = -1;
    private Object content = null;

    HomeAdapterBean(int type,Object obj){
        this.type = type;
        content = obj;
    }

    public Object getContent(){
        return content;
    }

    public int getType(){
        return type;
    }


    /**
     * Appends to dList and returns it. A null sList returns dList as given, even if it is null,
     * and a null dList is replaced by a new list.
     */
    public static List<HomeAdapterBean> getList(List<HomeAdapterBean> dList, List<HomeList> sList){
        if(sList==null){
            return dList;
        }
        if(dList==null){
            dList = new ArrayList<>();
        }
        // An empty list means a fresh feed, so the person layout alternation restarts with type 7.
        if(dList.isEmpty()){
            personNum = 0;
        }

        //Select推流广告
        List<IDareXADBean.ContentBean> select_stream_adList = MainActivity.initIDearXAD("Select_stream");
        // Sorting by ascending index lets the insert loop below place ads from front to back.
        if(select_stream_adList!=null){
            Collections.sort(select_stream_adList);
        }

        for(int i = 0;i<sList.size();i++){
            // Groups that are null or have no selections add neither a header nor items.
            if(sList.get(i)!=null&&sList.get(i).selects!=null&&sList.get(i).selects.size()>0) {

                if (dList.size() > 0&&sList.get(i).selects.size()>0) {
                    // When there are no stream ads and getXunFeiADFlow is true, an entry of type
                    // -1 with no content goes before every header except the first.
                    if((select_stream_adList==null||select_stream_adList.isEmpty())&&SettingPreferenceHelper.getXunFeiADFlow()) {
                        dList.add(new HomeAdapterBean(-0x01, null));
                    }
                    dList.add(new HomeAdapterBean(1, new SelectDateNum(null,sList.get(i).selects.size(),sList.get(i).select_at)));
                }else if(dList.size()==0&&sList.get(i).selects.size() > 0){
                    // The first header in the list is type 0 and carries the local banner URI;
                    // later headers are type 1 without it.
                    dList.add(new HomeAdapterBean(0, new SelectDateNum(getLocalUri(),sList.get(i).selects.size(),sList.get(i).select_at)));
                }

                for (int y = 0; y < sList.get(i).selects.size(); y++) {
                    // Each selection is checked as an article, then a video, then an activity.
                    // Only the first non-null model is added, and a selection with none adds
                    // nothing.
                    if (sList.get(i).selects.get(y).articleModels != null) {
                        int type ;
                            if(sList.get(i).selects.get(y).articleModels.categoryContent==null){
                                type = 6;
                            }else {
                                switch (Integer.valueOf(sList.get(i).selects.get(y).articleModels.categoryContent.cid)) {
                                    case 10:
                                        // alternate left/right layout for consecutive person items
                                        if (personNum++ % 0x02 == 0) {
                                            type = 7;
                                        } else {
                                            type = 11;
                                        }
                                        break;
                                    case 30:
                                        type = 5;
                                        break;
                                    // 0x14 is cid 20: list style 20 gives type 10, and any other
                                    // style gives type 6.
                                    case 0x14:
                                        if (sList.get(i).selects.get(y).articleModels.listStyle == 20) {
                                            type = 10;
                                        } else {
                                            type = 6;
                                        }
                                        break;
                                    case 0x00:
                                    default:
                                        type = 6;
                                        break;
                                }
                            }
                        dList.add(new HomeAdapterBean(type, sList.get(i).selects.get(y).articleModels));
                    } else if (sList.get(i).selects.get(y).videoModels != null) {
                        int type;
                        // Videos without a category get type 4, the same as cid 10, while unknown
                        // cids fall to type 2.
                        if(sList.get(i).selects.get(y).videoModels.categoryContent==null) {
                            type = 0x04;
                        }else {
                            switch (Integer.valueOf(sList.get(i).selects.get(y).videoModels.categoryContent.cid)) {
                                case 10:
                                    type = 0x04;
                                    break;
                                case 20:
                                    type = 0x03;
                                    break;
                                case 30:
                                    type = 0x02;
                                    break;
                                case 0x00:
                                default:
                                    type = 0x02;
                                    break;
                            }
                        }
                        dList.add(new HomeAdapterBean(type, sList.get(i).selects.get(y).videoModels));
                    } else if (sList.get(i).selects.get(y).activityModels != null) {
                        int type ;
                        if(sList.get(i).selects.get(y).activityModels.type==0x0A){
                            type = 0x08;
                        }else {
                            type = 0x09;
                        }
                        dList.add(new HomeAdapterBean(type, sList.get(i).selects.get(y).activityModels));
                    }
                }

            }
        }
        //推流广告位
        if(select_stream_adList!=null&&!select_stream_adList.isEmpty()){
            for(IDareXADBean.ContentBean cb:select_stream_adList){
                // Each insert shifts later items, so each later index counts positions after the
                // earlier ads. Example: a 10-item list with ads at 2 and 5 grows to 11 items, then
                // 12. An index of 10 or more is skipped, and a second ad at the same index finds a
                // type 12 entry there and is dropped.
                if(cb.getIndex()>=0&&cb.getIndex()<dList.size()&&dList.get(cb.getIndex()).getType()!=0x0C) {
                    dList.add(cb.getIndex(), new HomeAdapterBean(0x0C, cb));
                }
            }
        }
        return dList;
    }
}
