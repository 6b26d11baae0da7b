/*
 * Fills a store detail screen with one store's data by finding existing detail rows inside the
 * parent by tag and setting their bodies. Each row's tag is its localized title string, so
 * setContents looks the row up with the same string resource. It hides the row when the value is
 * empty and otherwise shows the trimmed text. Opening hours and announcements are composed first.
 * The recruit row gets a click handler that asks for confirmation before opening the recruit URL
 * outside the app. Rows not found under the parent are skipped.
 */
package com.dorritor.global.modules.store_locator.store_detail;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorritor.global.GlobalConfig;
import com.dorritor.global.R;
import com.dorritor.global.common.dialog.alert_dialog.UQAlertDialogFragment;
import com.dorritor.global.fragments.FragmentFactory;
import com.dorritor.global.models.gen.StoreMasterItem;
import com.dorritor.global.modules.store_locator.StoreLocatorUtils;
import com.dorritor.global.story.StoryManager;

public class StoreLocatorDetailItemViewBuilderImpl implements StoreLocatorDetailTileContainer.StoreLocatorDetailItemViewBuilder {

    @Override
    public void builder(LayoutInflater inflater, ViewGroup parent, final StoreMasterItem item) {
        
        final Context context = inflater.getContext();
        
        // 営業時間（サブ要素がある場合に\n区切りで表示）
        String service_time = context.getString(R.string.store_locator_service_time);
        // Opening hours combine the formatted service time with the optional extra hours, joined
        // by a newline so they show as separate lines.
        StringBuilder builder = new StringBuilder (StoreLocatorUtils.getServiceTime (service_time, item));
        if(!TextUtils.isEmpty(item.getOpenHours())){
        	builder.append ('\n').append(item.getOpenHours());
        }
        
        setContents (context, parent, R.string.store_locator_detail_title_service_time, builder.toString());
        
        // 休業日
        setContents (context, parent, R.string.store_locator_detail_title_holiday, item.getShopHoliday());
        
        // 電車でお越しの場合
        setContents (context, parent, R.string.store_locator_detail_title_train_access, item.getTrainAccess());
        
        // バスでお越しの場合
        setContents (context, parent, R.string.store_locator_detail_title_bus_access, item.getBusAccess());
        
        // お車でお越しの場合
        setContents (context, parent, R.string.store_locator_detail_title_car_access, item.getCarAccess());
        
        // 駐車場
        setContents (context, parent, R.string.store_locator_detail_title_parking, item.getParkingComment());

        // 店舗からのお知らせ
        StringBuilder announcementBuilder;
        // With no announcement, the fallback message is passed instead, so this row is not hidden
        // the way the others are when their value is empty.
        if (!TextUtils.isEmpty (item.getAnnouncement())) {
            
            announcementBuilder = new StringBuilder (item.getAnnouncement());
        } 
        else {
            
            announcementBuilder = new StringBuilder (context.getString (R.string.store_locator_detail_title_store_message_empty));
        }
        setContents (context, parent, R.string.store_locator_detail_title_store_message, announcementBuilder.toString());
        
        // 求人情報
        StoreLocatorDetailItemView recruitView = (StoreLocatorDetailItemView) parent.findViewWithTag(context.getString(R.string.store_locator_detail_title_recruit));        
        // The recruit row shows fixed body text rather than the URL, and it is hidden when the
        // store has no recruit URL.
        if (recruitView != null) {
            if(!TextUtils.isEmpty(item.getRecruitUrl())){
                recruitView.setBody(context.getString(R.string.store_locator_detail_title_recruit_body));
                recruitView.setRightArrowVisible(true);
                recruitView.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        // The URL is read from item again at click time, which is why item is
                        // declared final.
                        openRecruit(context, item.getRecruitUrl());
                    }
                });
            } else {
                 // 求人情報なしの場合は非表示
                recruitView.setVisibility(View.GONE);
            }
        }
    }

    protected void openRecruit(Context context, final String recruitUrl){
        final Uri uri = Uri.parse(recruitUrl);
        if(uri != null){
            final String message = context.getString(R.string.store_locator_detail_title_recruit_confirm_open_external_browser);
            // The dialog has no title, only the confirmation message.
            final UQAlertDialogFragment f = UQAlertDialogFragment.newInstance(FragmentFactory.getInstance(), null, message);
            f.setPositiveButtonClickListener(GlobalConfig.getStringOK(context), new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    // Any failure to open the external app is only printed; the finally block
                    // dismisses the dialog either way.
                    try{
                        final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        StoryManager.getInstance().openExternalApp(intent);
                    }catch(Exception ex){
                        ex.printStackTrace();
                    } finally {
                        f.dismiss();
                    }
                }
            });
            f.setNegativeButtonClickListener(GlobalConfig.getStringCancel(context), new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    // Cancel just closes the dialog without opening anything.
                    f.dismiss();
                }
            });
            StoryManager.getInstance().openDialogFragment(f);
        }
    }
    
    protected void setContents (Context ctx, ViewGroup parent, int tagId, String body) {
  
        StoreLocatorDetailItemView detailView = (StoreLocatorDetailItemView) parent.findViewWithTag(ctx.getString(tagId));        
        if (detailView != null) {
        
            // A null or empty body hides the row. Otherwise the body is trimmed, so a
            // whitespace-only value shows an empty row instead of hiding it.
            if(TextUtils.isEmpty(body)){
                detailView.setVisibility(View.GONE);
            } else {
                detailView.setBody(body.trim());
            }
        }
    }
}
