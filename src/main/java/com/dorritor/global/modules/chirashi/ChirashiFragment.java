/*
 * Shows a zoomable, tiled flyer image for the selected flyer type (normal or large store) and side
 * (front or back), and drives the navigation bar, the menu bar, the full-screen window flag and
 * screen orientation around it. Data comes from the shared ChirashiModel: onStart asks it to load,
 * its observer calls initContents, and resetContents then gives ChirashiSurfaceView an ImagePolicy
 * that builds a crop URL and a cache file for each tile. The selection, side, zoom, bar visibility
 * and measured bar sizes are static fields shared by every instance. Menu taps, link taps, zoom
 * messages, orientation changes and model updates all lead back to resetContents.
 */
package com.dorritor.global.modules.chirashi;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;

import com.dorritor.global.R;
import com.dorritor.global.analytics.AnalyticsManager;
import com.dorritor.global.analytics.AnalyticsParams;
import com.dorritor.global.common.DebugLogger;
import com.dorritor.global.common.DigestUtil;
import com.dorritor.global.common.DisplayAttributes;
import com.dorritor.global.common.dialog.alert_dialog.UQAlertDialogFragment;
import com.dorritor.global.common.dialog.alert_dialog.UQAlertDialogFragment;
import com.dorritor.global.fragments.DisableMultiTouchPreventation;
import com.dorritor.global.fragments.FragmentFactory;
import com.dorritor.global.fragments.UQFragment;
import com.dorritor.global.fragments.UQNavigationFragment;
import com.dorritor.global.models.ModelKey;
import com.dorritor.global.models.ModelManager;
import com.dorritor.global.models.gen.ChirashiItem;
import com.dorritor.global.models.global.ImageManager;
import com.dorritor.global.models.global.ImageManager.ImageDescriptor;
import com.dorritor.global.models.global.UserSettingsModel;
import com.dorritor.global.modules.chirashi.ChirashiMenuBarView.ButtonType;
import com.dorritor.global.modules.chirashi.ChirashiMenuBarView.ChirashiMenuButtonOnClickListener;
import com.dorritor.global.modules.chirashi.ChirashiModel.ChirashiType;
import com.dorritor.global.modules.chirashi.ChirashiModel.ImagePolicy;
import com.dorritor.global.modules.chirashi.ChirashiSurfaceView.ChirashiOnClickListener;
import com.dorritor.global.story.StoryManager;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

@DisableMultiTouchPreventation
public class ChirashiFragment extends UQFragment {
    /** 表、裏の表 */
    public static final boolean SIDE_FRONT = true;
    /** 表、裏の裏 */
    public static final boolean SIDE_BACK = false;

    /** 最前面に表示したメニューのタイプ */
    private static ChirashiType nowShowingStoresType_ = ChirashiModel.ChirashiType.NORMAL;
    /** 最前面に表示したチラシの表裏タイプ */
    private static boolean isFrontSide_ = SIDE_FRONT;
    /** チラシの周辺情報通常店舗フラグ */
    private static boolean isNormalStoresNoticeShowed_ = false;
    /** チラシの周辺情報大型店舗フラグ */
    private static boolean isLargeStoreNoticeShowed_ = false;
    /** 画面遷移・タップなどでメニューを非表示にした場合のフラグ */
    private static boolean isBarVisible_ = true;

    /**
     * Filled in on the first onStart that finds portraitRect_ null: the window's visible display
     * frame and the full display size, which getSurfaceViewWidth/Height read. Nothing shown sets
     * them back to null, so later instances reuse the first measurement.
     */
    private static Rect portraitRect_ = null;
    private static Point portraitScreenSize_ = null;
    /**
     * Bar heights in pixels, -1 until the global layout listeners record them; onResume checks
     * navigationBarHeight_ != -1 to tell whether the height is already known.
     */
    private static int navigationBarHeight_ = -1;
    private static int menuBarHeight_ = -1;

    private ChirashiSurfaceView tileViewer_;
    private ChirashiMenuBarView menuBar_;
    /**
     * Shared zoom level, kept between getMaxZoom() (1) and getMinZoom() (4), so a larger number is
     * the more zoomed-out level; it is reset to 4 in onCreate, onStart and on every orientation
     * change.
     */
    private static int zoom_;
    private DebugLogger logger_ = new DebugLogger(this.getClass(), "ChirashiFragment");
    /**
     * Fetched once at field initialization; resetContents, showNotice and setAnalyticsAction look
     * the same key up again from ModelManager instead of using this field.
     */
    private ChirashiModel chirashiModel_ = (ChirashiModel) ModelManager.getInstance().get(ModelKey.CHIRASHI);
    /**
     * True while the window carries SCREEN_FULL in portrait; it decides whether the portrait
     * surface size is the full display size or the captured visible frame.
     */
    private boolean fullScreenMode_ =false;
    private View contentLayout_ = null;
    /**
     * Window flag value passed to addFlags/clearFlags to enter and leave full-screen display.
     */
    private static final int SCREEN_FULL = 1024;

    /**
     * ChirashiModelの通知イベントObserver
     */
    private final Observer chirashiObserver_ = new Observer() {
        @Override
        public void update(Observable observable, Object data) {
            // The model always notifies with a Message. On msg_item any dialog held in
            // dialogFragment_ is dismissed; dismissAllowingStateLoss does not fail when fragment
            // state is already saved. The observer is registered only from onResume to onPause, so
            // initContents runs only in that window.
            Message msg = (Message) data;
            if(msg.what == R.id.msg_item && dialogFragment_ != null) {
                dialogFragment_.dismissAllowingStateLoss();
                dialogFragment_ = null;
            }
            // 常にinitContentsを呼ぶ
            initContents();
        }
    };
    /**
     * Dismissed and cleared on a msg_item notification and in onPause.
     */
    private UQAlertDialogFragment dialogFragment_ = null;
    private ChirashiFragmentHandler handler_ = new ChirashiFragmentHandler(this);
    /**
     * Alert currently opened by showAlertDialog; while it is non-null further alerts are dropped,
     * until its OK button clears it.
     */
    private UQAlertDialogFragment adf_ = null;

    /**
     * Handler given to the surface view in onResume and also used to post link taps and the
     * delayed orientation unlock. The weak reference lets the fragment be collected while messages
     * are still queued; messages that arrive after that are ignored.
     */
    private static class ChirashiFragmentHandler extends Handler {
        private final WeakReference<ChirashiFragment> fragment;
        
        ChirashiFragmentHandler(ChirashiFragment fragment) {
            this.fragment = new WeakReference<ChirashiFragment>(fragment);
        }
        
        @Override
        public void handleMessage(Message msg) {
            ChirashiFragment fragment = this.fragment.get();
            if(fragment != null){

                switch(msg.what){
                    // what 1 carries a relative zoom step under "zoom_level"; changeLevel adds it
                    // to zoom_, clamps it and redraws.
                    case 1: // ズーム変更
                        fragment.changeLevel(msg.getData().getInt("zoom_level"));
                        break;
                }
            }
        }
    }

    /**
     * Creates the fragment through the factory with an empty argument bundle; all display state
     * comes from the static fields and the model.
     */
    public static ChirashiFragment newInstance(FragmentFactory factory) {
        Class<ChirashiFragment> c = ChirashiFragment.class;
        Bundle bundle = new Bundle();
        return factory.createFragment(c, bundle);
    }

    @Override
    protected void writeActionLog(){
        // After the base logging, sends the flyer view event with a null schema;
        // setAnalyticsAction sends nothing when no item is loaded for the current type.
        super.writeActionLog();
        setAnalyticsAction(null);
    };

    @Override
    public View onCustomCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        logger_.log("onCustomCreateView");
        contentLayout_ = inflater.inflate(ChirashiModule.ResourceConfig.view_chirashi, container, false);
        tileViewer_ = (ChirashiSurfaceView) contentLayout_.findViewById(R.id.imageView);
        menuBar_ = (ChirashiMenuBarView) contentLayout_.findViewById(R.id.chirashi_menu_bar);
        // The title is the layout root's tag; resetContents later appends the flyer start date on
        // a second line.
        setNavigationTitle((String) contentLayout_.getTag());

        menuBar_.setChirashiMenuButtonOnClickListener(new ChirashiMenuButtonOnClickListener() {
            @Override
            public void onClick(ChirashiMenuBarView v, ButtonType buttonType) {
                // BACK_OR_FRONT flips the side and LARGE_STORE toggles between NORMAL and LARGE;
                // setSide and setStoresType do nothing if the value is unchanged.
                switch(buttonType){
                case BACK_OR_FRONT:
                    setSide(!isFrontSide_);
                    break;
                case LARGE_STORE:
                    ChirashiType type = nowShowingStoresType_;
                    if(type == ChirashiModel.ChirashiType.NORMAL) {
                        type = ChirashiModel.ChirashiType.LARGE;
                    } else if(type == ChirashiModel.ChirashiType.LARGE) {
                        type = ChirashiModel.ChirashiType.NORMAL;
                    } else { // 未定義のtypeがきた場合は処理しない
                        break;
                    }
                    setStoresType(type);
                    break;
                }
            }
        });

        tileViewer_.setChirashiOnClickListener(new ChirashiOnClickListener() {
            @Override
            public void onClickLink(View v, final String url) {
                // queryUrl turns the tapped link into a fragment, using the viewer's tag as title;
                // a null result means the tap is ignored. Otherwise full screen is cleared and
                // portrait forced, and doClickLink is posted to the handler so it runs after the
                // current touch handling returns.
                String onlineStoreTitle = (String)tileViewer_.getTag();
                final UQFragment f = StoryManager.getInstance().queryUrl(onlineStoreTitle, url);
                if(f != null){
                    ChirashiFragment.this.getActivity().getWindow().clearFlags(SCREEN_FULL);
                    ChirashiFragment.this.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    
			    	handler_.post(
			       		new Runnable(){
			       			@Override
			       			public void run() {
			       				doClickLink(f, url);
			       			}
			       		});
                }
            }
            @Override
            public void onClickBlank(View v) {
                // A tap outside any link toggles both bars through switchMenuAreaVisible.
                switchMenuAreaVisible();
            }
        });
        return contentLayout_;    
    }
    
    /**
     * Logs the link tap with flyer id, type, side and url, then opens the target fragment in a
     * push window. Logging is skipped when no item exists, its id is 0 or the type maps to an
     * empty info string, but the window still opens.
     */
    private void doClickLink(UQFragment f, String url){
        ChirashiItem item = chirashiModel_.getChirashiItemWithType(nowShowingStoresType_);
        if(item != null){
            String infoType = getAnalyticalInfoType();
            String cType = getAnalyticalCType();
            if(infoType.length() > 0 && cType.length() > 0 && item.getChirashiId() > 0) {
                AnalyticsParams params = AnalyticsParams.create()
                    .add("info", infoType)
                    .add("id", item.getChirashiId())
                    .add("type", cType)
                    .add("url", url);
                AnalyticsManager.ALOG("/chirashi/url/", params);
                AnalyticsManager.ATSN("chirashi");
            }
        }
        StoryManager.getInstance().openPushWindow(f);
    }
    
    private String getAnalyticalCType(){
        String cType;
        if (isFrontSide_) {
            cType = "front";
        } else {
            cType = "back";
        }                
        return cType;
    }
    
    /**
     * Maps NORMAL to "normal" and LARGE to "big"; any other type yields an empty string, which
     * makes doClickLink skip its log call.
     */
    private String getAnalyticalInfoType(){
        String infoType = "";
        switch(nowShowingStoresType_) {
        case NORMAL:
            infoType = "normal";
            break;
        case LARGE:
            infoType = "big";
            break;
        }
        return infoType;
    }
    
    /**
     * These setters write the static selection without calling resetContents, so the change shows
     * on the next content reset; values written before onCreate are overwritten there.
     */
    public void setIsFrontSide(boolean side){
        isFrontSide_ = side;
    }
    public void setNowShowingStoreType(ChirashiType type){
        nowShowingStoresType_ = type;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        logger_.log("onCreate");
        // 端末回転時に値を保持するためにstatic。生成時にはリセットする
        nowShowingStoresType_ = ChirashiModel.ChirashiType.NORMAL;
        isFrontSide_ = SIDE_FRONT;
        isBarVisible_ = true;

        // Starts at the most zoomed-out level, 4.
        zoom_ = getMinZoom();
        super.onCreate(savedInstanceState);
    }
    
    @Override
    public void onStart() {
        logger_.log("onStart");
        super.onStart();
        // Reset again on every start, so coming back from another screen always shows the most
        // zoomed-out level.
        zoom_ = getMinZoom();
        
        // Runs only while portraitRect_ is null; since it is static, the frame, display size and
        // layout listeners are set up by the first instance only. getWindowVisibleDisplayFrame
        // gives the window area not covered by system decorations.
        if(portraitRect_ == null){
            // 縦向きの時のRectを取得しとく
            portraitRect_ = new Rect();
            View topView = getActivity().getWindow().getDecorView();
            topView.getWindowVisibleDisplayFrame(portraitRect_);
            DisplayAttributes dAttrs = DisplayAttributes.getInstance();
            portraitScreenSize_ = new Point(dAttrs.getDisplayWidth(), dAttrs.getDisplayHeight());
            
            // ナビゲーションバー、と、メニューバーの高さを調べるリスナーを仕掛ける
            addOnGlobalLayoutListeners();
        }
        
        // データの準備ができるとObserver経由でinitContentsが呼ばれる
        chirashiModel_.startRequest();
    }

    @Override
    public void onResume() {
        logger_.log("onResume");
        super.onResume();
        // Handed to the surface view on every resume so its messages reach this instance.
        tileViewer_.setActivityHandler(handler_);
        
        tileViewer_.setVisibility(View.VISIBLE);
        // Only the normal flyer's notice is checked on resume; the large flyer's notice is checked
        // when the user switches to it in setStoresType.
        if(ChirashiType.NORMAL == nowShowingStoresType_) {
            showNotice(nowShowingStoresType_);
        }
        chirashiModel_.addObserver(chirashiObserver_);
        UserSettingsModel pref = ModelManager.getInstance().getUserPreferences();
        UserSettingsModel.Editor editor = pref.edit();

        // Writes false through setChirashiNew and commits the editor on every resume.
        pref.setChirashiNew(false, editor);
        editor.commit();
        
        // Once the navigation bar height is known the spacer is turned off here, as
        // globalLayoutListener1 does right after measuring.
        if(navigationBarHeight_ != -1){
            getParentNavigationFragment().setNavigationBarSpacerEnabled(false);
        }

        // Re-applies the stored bar visibility, which also sets the full-screen flag and the
        // viewer's minimum scale.
        setMenuAreaVisible(isBarVisible_);
        // 2秒後に画面向きの固定を解除する
        handler_.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(isResumed()) {
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                }
            }
        }, 2000);
    }

    @Override
    public void onPause() {
        logger_.log("onPause");
        // Without the observer, model updates while paused do not call initContents; onResume adds
        // it back.
        chirashiModel_.deleteObserver(chirashiObserver_);
        if(dialogFragment_ != null){
            dialogFragment_.dismissAllowingStateLoss();
            dialogFragment_ = null;
        }
        super.onPause();
    }

    @Override
    public void onStop() {
        logger_.log("onStop");
        
        // Removes the listeners and then restores the navigation bar, its spacer, portrait
        // orientation and a non-full-screen window before the screen goes away; the listeners are
        // removed again in onDestroy.
        removeOnGlobalLayoutListeners();
        
        getParentNavigationFragment().setNavigationBarHidden(false, false); // tongariでも必ず表示
        getParentNavigationFragment().setNavigationBarSpacerEnabled(true);
        
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getActivity().getWindow().clearFlags(SCREEN_FULL);
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        logger_.log("onDestroyView");
        // Hides the surface view, detaches it from its parent, destroys it and drops the
        // reference, so later null checks see it gone; the menu bar loses its listener and
        // reference too.
        if(tileViewer_ != null){
            tileViewer_.setVisibility(View.GONE);
            tileViewer_.setClickable(false);
            tileViewer_.setFocusable(false);
            ((ViewGroup)tileViewer_.getParent()).removeView(tileViewer_);
            tileViewer_.setOnClickListener(null);
            tileViewer_.setVisibility(View.INVISIBLE);
            tileViewer_.destroy();
            tileViewer_ = null;
        }
        if(menuBar_ != null){
            menuBar_.setChirashiMenuButtonOnClickListener(null);
            menuBar_ = null;
        }
        contentLayout_ = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        logger_.log("onDestroy");
        // Listeners are removed once more and both fields nulled; the viewer branch runs only if
        // onDestroyView did not already clear tileViewer_.
        removeOnGlobalLayoutListeners();
        globalLayoutListener1 = null;
        globalLayoutListener2 = null;
        if(tileViewer_ != null){
            tileViewer_.clearCanvas();
            tileViewer_.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void finalize() throws Throwable {
        logger_.log("finalize");
        super.finalize();
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        logger_.log("onConfigurationChanged newConfig.orientation="+ newConfig.orientation);
        // The surface view hears of the change first; then a new layout is requested and the bars
        // are rearranged only for a landscape or portrait value, any other orientation value
        // skipping that step.
        if (tileViewer_!= null) {
            tileViewer_.onConfigurationChanged(newConfig);
        }
        super.onConfigurationChanged(newConfig);
        if (contentLayout_ != null ) {
            contentLayout_.requestLayout();
        }
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ||
                newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            setOrientationView(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);
        }
    }
    private void setOrientationView(final boolean isLandscape){
        // When not resumed, only the full-screen flag is cleared and the navigation bar shown,
        // without touching the viewer.
        if(!isResumed()){
            getActivity().getWindow().clearFlags(SCREEN_FULL);
            getParentNavigationFragment().setNavigationBarHidden(false, false);
            return;
        }

        logger_.log("setOrientationView isLandscape=" + isLandscape);
        // Drawing stays blocked until the surface has changed size and the one-shot action below
        // has re-laid out the tiles.
        tileViewer_.setDrawReady(false); // 鍵を閉じる
        
        UQNavigationFragment navigation = getParentNavigationFragment();
    	if(isLandscape){
            // ランドスケープに変更されたときに表示領域を広げるための処理
            getActivity().getWindow().addFlags(SCREEN_FULL);
            navigation.popChildFragmentView();
            navigation.getNavigationBarView().setTongari(false);
            if(!navigation.isNavigationBarHidden()){
            	navigation.setNavigationBarHidden(true, true);
            }
    	}
    	else{
             // Portrait restores the navigation bar and leaves full screen only when the menu bar
             // is visible; with the bars hidden the window stays full screen.
             if(menuBar_.isMenuBarVisible() && navigation.isNavigationBarHidden()){
                 navigation.setNavigationBarHidden(false, true);
                 getActivity().getWindow().clearFlags(SCREEN_FULL);
                 fullScreenMode_ = false;
             }
    	}
    	
    	// Computed now, after the bar changes above, and captured for the action, which runs later
    	// when the surface changes.
    	final Rect bounceArea = getBounceArea(isLandscape);
    	
        zoom_ = getMinZoom();        
        tileViewer_.setSurfaceChangedAction(new ChirashiSurfaceView.SurfaceChangedAction(){
            @Override
            public void oneShotAction() {
                // Does nothing if the fragment was paused in the meantime, which leaves drawing
                // blocked.
                if(isResumed()) {
                    resetContents();
                    tileViewer_.resetPosition(bounceArea);
                    tileViewer_.setDrawReady(true); // 並び替え完了後に鍵を空ける
                }
            }
        });
    }

    /** メニューのアクティブ非アクティブ切り替え */
    protected void switchMenuAreaVisible(){
        boolean b = menuBar_.isMenuBarVisible();
        setMenuAreaVisible(!b);
    }
    /**
     * メニューの表示非表示の制御。上と下バー両方について行う。
     * @param visible visibleにする場合はtrue、non visibleにする場合はfalse。
     */
    protected void setMenuAreaVisible(final boolean visible){
        // Stored statically so onResume can re-apply it.
        isBarVisible_ = visible;
        UQNavigationFragment navigation = getParentNavigationFragment();
        
    	boolean isLand;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
        	isLand = true;
        } else {
        	isLand = false;
        }
        
        // ランドスケープのときはナビゲーションバーを常に非表示にする
        menuBar_.setMenuBarVisible(visible);
        
        if(isLand){
            navigation.setNavigationBarHidden(true, true);
        }
        else{
            // In portrait the navigation bar follows the menu bar and is hidden when visible is
            // false.
            navigation.setNavigationBarHidden(!visible, true);
        }
        
        // fullScreenMode_ must be updated before getBounceArea below, because
        // getSurfaceViewWidth/Height read it. The flag is cleared only for visible bars in
        // portrait; landscape always sets it.
        if (visible && !isLand) {
            getActivity().getWindow().clearFlags(SCREEN_FULL);
            fullScreenMode_ = false;
        } else {
            getActivity().getWindow().addFlags(SCREEN_FULL);
            fullScreenMode_ = true;
        }
        // The viewer's minimum scale is recomputed from a bounce area that depends on both bar
        // states and fullScreenMode_.
        tileViewer_.resetDeviceMinScale(getBounceArea(isLand));
    }
    
    /**
     * 表示内容を初期化して描画スレッドを開始する。<br>
     * すでにスレッドが開始されている場合は何もしない。
     */
    private void initContents(){
        // After the view thread has started, further model notifications do nothing here.
        // resetContents supplies the image info before the thread starts, drawing is enabled last,
        // and the first position uses the portrait bounce area.
        if(!tileViewer_.isStartViewThread()){
            logger_.log("initContents");
            resetContents();
            tileViewer_.startViewThread();
            tileViewer_.resetPosition(getBounceArea(false));
            tileViewer_.setDrawReady(true);
        }
    }
    /**
     * 選択中のチラシ種別・表裏に応じて表示内容とメニューボタンの状態を設定し直す。<br>
     * 画像情報がない場合はエラーメッセージを表示する。
     */
    private synchronized void resetContents(){
        // Acts only while resumed; synchronized, so calls from the observer, the handler and the
        // surface-change action run one at a time.
        if(isResumed()){
            logger_.log("resetContents");
            // ボタンは一旦無効にしておく
            menuBar_.setButtonState(ButtonType.BACK_OR_FRONT, false);            
            menuBar_.setButtonState(ButtonType.LARGE_STORE, false);
            
            final ChirashiModel model = (ChirashiModel)ModelManager.getInstance().get(ModelKey.CHIRASHI);
            // 選択中メニュータイプに応じた画像情報を取得
            final ChirashiModel.Item item = model.getItem(nowShowingStoresType_);
            
            // An image id of 0 counts as no image: the canvas is cleared and the model's message
            // is shown, or the generic error string if it has none.
            if(item == null || item.get_img_id() == 0){
                tileViewer_.clearCanvas();
                
                if(model.getMessage() != null){
                    showAlertDialog(model.getMessage());
                }
                else{
                    showAlertDialog(getString(ChirashiModule.ResourceConfig.chirashi_error_message));
                }
                return;
            }
            
            final ChirashiModel.ImagePolicy ip = new ImagePolicy(){
                private ImageManager getImageManager() {
                    return (ImageManager) ModelManager.getInstance().get(
                            ModelKey.IMAGE_MANAGER);
                }
                
                private File getCacheFile(int indexX, int indexY, long imageId, boolean side, int zoom, ChirashiType type, String url) {
                    // Example: image id 42, front side, zoom 2 gives directory "42_f_2" under the
                    // type's flyer directory, and tile (3,1) gives file "3_1_" plus the SHA-1 of
                    // its URL, so a different crop or base URL lands in a new file. Returns null
                    // when the directory cannot be created.
                    String dirStr = String.format(Locale.getDefault(), "%s_%s_%d", imageId, side ? "f" : "b", zoom);
                    String nameStr = String.format(Locale.getDefault(), "%d_%d_%s", indexX, indexY, DigestUtil.sha1(url));
                    File dir = getOrMakeDir(model.getChirashiDir(type), dirStr);
                    if(dir == null)
                        return null;
                    return new File(dir, nameStr);
                }

                private String getUrl(String chirashiBaseUrl, int zoom, long imageId, boolean side, int indexX, int indexY){
                    int unit_size = 0;

                    int org_width = 0;
                    int org_height = 0;
                    // Only entries for the requested side count. The entry at the requested zoom
                    // gives unit_size = split_img × zoom, the tile edge in the same pixels as the
                    // zoom-1 entry's width and height, which give the original size. When no entry
                    // matches, the values stay 0.
                    for(ChirashiModel.Item.ZoomData zd : item.getZoomData(nowShowingStoresType_)){
                        if(zd.get_is_front() != side){
                            continue;
                        }
                        if(zd.get_zoom() == zoom){
                            // 分割サイズを決める
                            unit_size = zd.get_split_img() * zd.get_zoom();
                        }
                        if(zd.get_zoom() == getMaxZoom()){
                            // 元画像のサイズを取得
                            org_width = zd.get_width();
                            org_height = zd.get_height();
                        }
                    }

                    // 幅
                    int trimMargin_width;
                    // The last tile is trimmed to the image edge. Example: width 1000, split_img
                    // 256, zoom 2 gives unit 512; indexX 0 gives 512, indexX 1 gives 1000 - 512 =
                    // 488 because 1000 - 1024 < 0, and a 300-wide image gives 300. The height
                    // follows the same rules with indexY.
                    if (org_width < unit_size) { // オリジナル画像が分割サイズより小さい
                        trimMargin_width = org_width;
                    }else if ((org_width - (unit_size * indexX + unit_size)) < 0) { // 元画像より大きく分割された。
                        trimMargin_width = org_width - (unit_size * indexX);
                    }else {
                        trimMargin_width = unit_size;
                    }
                    int trimMargin_height;
                    if (org_height < unit_size) {
                        trimMargin_height = org_height;
                    }else if ((org_height - (unit_size * indexY + unit_size)) < 0) { // 元画像より大きく分割された。
                        trimMargin_height = org_height - (unit_size * indexY);
                    }else {
                        trimMargin_height = unit_size;
                    }
                    
                    // Example result: base?crop=512,0,488,<height>&scl=2, that is the x and y
                    // offset, the trimmed width and height, then the zoom.
                    StringBuilder sb = new StringBuilder(chirashiBaseUrl);
                    sb.append("?");
                    sb.append("crop=").append(String.format("%d,%d,%d,%d",
                            (unit_size * indexX), (unit_size * indexY),
                            trimMargin_width, trimMargin_height));
                    sb.append("&");
                    sb.append("scl=").append(zoom);
                    return sb.toString();
                }
                
                @Override
                public ImageDescriptor getImage(String chirashiBaseUrl, int zoom, long imageId, boolean side, int indexX, int indexY, ChirashiType type) {
                    ImageDescriptor imageDesc;

                    String url = getUrl(chirashiBaseUrl, zoom, imageId, side, indexX, indexY);
                    // An entry that ImageManager already holds for this URL is reused; otherwise
                    // one is created for the cache file and its download started, and the
                    // descriptor is returned right after startDownload.
                    imageDesc = getImageManager().tryGet(url);
                    if (imageDesc != null)
                        return imageDesc; // 取得済みの画像があればそれを使う

                    File path_f = getCacheFile(indexX, indexY, imageId, side, zoom,type, url);
                    if(url == null || url.isEmpty() || path_f == null)
                        return null;

                    imageDesc = getImageManager().getOrCreate(url, path_f, R.id.image_chirashi, 0);
                    imageDesc.startDownload();
                    return imageDesc;
                }
                
                @Override
                public void destroyAll() {
                    getImageManager().discard(999);
                }
            };

            // The ChirashiItem for the same type supplies page URLs, id, start and update times,
            // while the Item above supplies image id and zoom data.
            ChirashiModel m = (ChirashiModel)ModelManager.getInstance().get(ModelKey.CHIRASHI);
            ChirashiItem chirashiItem = m.getChirashiItemWithType(nowShowingStoresType_);
            if(chirashiItem == null) {
                return;
            }
            int pageIndex;
            // Front uses URL 0 and back URL 1. With one URL and back selected, 1 < 2, so it
            // returns with both buttons disabled and the viewer not updated.
            if (isFrontSide_ == SIDE_FRONT) {
                pageIndex = 0;
            } else {
                pageIndex = 1;
            }
            if(chirashiItem.getUrls().length < pageIndex + 1) {
                return;
            }
            String chirashiPath = chirashiItem.getUrls()[pageIndex];
            // Base URL is the model's domain, its path and the page path joined with "/"; getUrl
            // appends crop and scale to it for each tile.
            String chirashiBaseUrl = m.getScene7Domain() + "/" + m.getScene7Path() + "/" + chirashiPath;
            tileViewer_.setMaxZoom(getMaxZoom());
            tileViewer_.setMinZoom(getMinZoom());
            tileViewer_.setImageInfo(item.get_img_id(), ip, isFrontSide_, 
                    item.getZoomData(nowShowingStoresType_), zoom_, chirashiBaseUrl, nowShowingStoresType_);
            tileViewer_.prefetchImages();
            tileViewer_.setUseModel(model);
            // チラシ発表日
            try{   
                // The start time is in seconds; multiplying by 1000L gives Date's milliseconds in
                // long arithmetic. Any failure is printed and leaves the title unchanged.
                Date d = new Date(chirashiItem.getStartDatetime() * 1000L);
                SimpleDateFormat sdf = new SimpleDateFormat(getString(
                        ChirashiModule.ResourceConfig.chirashi_date_format), Locale.getDefault());
                setNavigationTitle((String)contentLayout_.getTag() + "\n" + sdf.format(d));
            }
            catch(Exception e){
                e.printStackTrace();
            }
            // ButtonControl
            if(chirashiItem.getUrls().length == 2) {
                menuBar_.setButtonState(ButtonType.BACK_OR_FRONT, true);
            } else {
                menuBar_.setButtonState(ButtonType.BACK_OR_FRONT, false);
            }
            
            // The other type's item decides LARGE_STORE: enabled only if it exists with a nonzero
            // update time. The text names that other flyer, the large-flyer label while NORMAL is
            // shown and the this-week label while LARGE is shown.
            ChirashiItem reverceChirashiItem = null;
            if(nowShowingStoresType_ == ChirashiModel.ChirashiType.NORMAL){
                reverceChirashiItem = m.getChirashiItemWithType(ChirashiModel.ChirashiType.LARGE);
                menuBar_.setButtonText(ButtonType.LARGE_STORE, ChirashiModule.ResourceConfig.chirashi_large_chirashi_button);
            }
            else if(nowShowingStoresType_ == ChirashiModel.ChirashiType.LARGE){
                reverceChirashiItem = m.getChirashiItemWithType(ChirashiModel.ChirashiType.NORMAL);
                menuBar_.setButtonText(ButtonType.LARGE_STORE, ChirashiModule.ResourceConfig.chirashi_this_week_chirashi);
            }
            
            if(reverceChirashiItem != null) {
                if(reverceChirashiItem.getUpdatetime() != 0) {
                    menuBar_.setButtonState(ButtonType.LARGE_STORE, true);
                } else {
                    // 対象がない場合
                    menuBar_.setButtonState(ButtonType.LARGE_STORE, false);
                }
            } else {
                menuBar_.setButtonState(ButtonType.LARGE_STORE, false);
            }
        } 
    }

    /**
     * 周辺情報がある場合、アラートダイアログを表示します<br>
     * 通常店舗・大型店舗とも、同じチラシIDについては1回だけ表示する。
     * @param storesType
     */
    private void showNotice(ChirashiModel.ChirashiType storesType){
        ChirashiModel manager = (ChirashiModel) ModelManager.getInstance().get(ModelKey.CHIRASHI);
        ChirashiModel.Item item = manager.getItem(nowShowingStoresType_);

        // メッセージがある(処理が失敗している)場合はダイアログ表示してNoticeの処理を飛ばす
        if(manager.getMessage() != null) {
            showAlertDialog(manager.getMessage());
        } else if(item != null) {
            if(item.get_notice() != null && item.get_notice().length() > 0) {
                long id = manager.getItem(nowShowingStoresType_).get_img_id();
                long lastChirashiId = getLastChirashiId(storesType);

                if(storesType == ChirashiModel.ChirashiType.NORMAL) {
                    // Both clauses reduce to: skip when the flag is set and the image id equals
                    // the stored, nonzero id. The flags start false and are only set to true, so
                    // the first check per type after class load always shows. Example: id 57
                    // stored as 57 with flag false shows; next time it is skipped; a new id 58
                    // shows and stores 58.
                    if((isNormalStoresNoticeShowed_ && id != 0 && id == lastChirashiId)
                            || (isNormalStoresNoticeShowed_ && id == lastChirashiId && lastChirashiId != 0)){
                        // 表示済みのため表示しない
                    } else {
                        isNormalStoresNoticeShowed_ = true;
                        showAlertDialog(item.get_notice());
                        setLastChirashiId(storesType, id);
                    }
                } else if(storesType == ChirashiModel.ChirashiType.LARGE) {
                        if((isLargeStoreNoticeShowed_ && id != 0 && id == lastChirashiId)
                                || (isLargeStoreNoticeShowed_ && id == lastChirashiId && lastChirashiId != 0)){
                            // 表示済みのため表示しない
                        } else {
                            isLargeStoreNoticeShowed_ = true;
                            showAlertDialog(item.get_notice());
                            setLastChirashiId(storesType, id);
                        }
                } else {
                    // このコードには入らないはずだけど一応のケア
                    if(id == 0) {
                        showAlertDialog(item.get_notice());
                    } else {
                        showAlertDialog(item.get_notice());
                    }
                }

            }
        }
    }
    
    /** 最後に処理したチラシIDをローカルから取得 */
    private long getLastChirashiId(ChirashiType storesType) {
        UserSettingsModel pref = ModelManager.getInstance().getUserPreferences();
        return pref.getLastChirashiId(storesType);
    }
    
    /** 最後に処理したチラシIDをローカルに保存 */
    private void setLastChirashiId(ChirashiType storesType, Long id) {
        UserSettingsModel pref = ModelManager.getInstance().getUserPreferences();
        UserSettingsModel.Editor editor = pref.edit();
        pref.setChirashiLastId(storesType, id, editor);
        editor.commit();
    }
    
    /** 表裏切替。対象画像が変わるので {@link #resetContents()} を呼ぶ */
    private void setSide(boolean isFrontSide) {
        // Reloads tiles for the new side and logs the new view; no-op if the side is unchanged.
        if(isFrontSide_ != isFrontSide) {
            isFrontSide_ = isFrontSide;
            resetContents();
            setAnalyticsAction(null);
        }
    }
    
    /** 表示チラシ切替(表裏はリセットする)。対象画像が変わるので {@link #resetContents()} を呼ぶ */
    private void setStoresType(ChirashiModel.ChirashiType storesType){
        // Switching type always returns to the front side. nowShowingStoresType_ must be set
        // before showNotice, because showNotice reads the item for that field.
        if(nowShowingStoresType_ != storesType){
            isFrontSide_ = SIDE_FRONT;
            nowShowingStoresType_ = storesType;

            showNotice(storesType);
            
            resetContents();
            
            setAnalyticsAction(null);
        }
    }
    
    /**
     * ズームレベルを変更し、範囲内に収めて表示し直す
     * @param changeLevel
     */
    protected void changeLevel(int changeLevel){
        // Clamps into [1, 4]: zoom_ 4 with step +1 gives 5 and back to 4; zoom_ 1 with step -1
        // gives 0 and back to 1.
        zoom_ += changeLevel;
        if(zoom_ < getMaxZoom()){
            zoom_ = getMaxZoom();
        } else if(zoom_ > getMinZoom()){
            zoom_ = getMinZoom();
        }
        resetContents();
    }
    
    /**
     * Fixed bounds; 4 is also the start level everywhere zoom_ is reset.
     */
    public int getMinZoom(){
        return 4;
    }
    public int getMaxZoom(){
        // 最大の倍率
        return 1;
    }
    
    /**
     * バウンス対象の領域(画面Rect - メニューの大きさ)<br>
     */
    private Rect getBounceArea(boolean isLand){
        // Example: portrait frame 1080×1731, nav bar 168 shown and menu bar 144 shown gives
        // (0,168,1080,1587). While a height is still -1 the edge moves one pixel outward instead.
        Rect bounceArea = new Rect(0, 0, getSurfaceViewWidth(isLand), getSurfaceViewHeight(isLand));

        if(!getParentNavigationFragment().isNavigationBarHidden()){
            bounceArea.top += navigationBarHeight_;
        }
        if(menuBar_.isMenuBarVisible()){
            bounceArea.bottom -= menuBarHeight_;
        }
        
        logger_.log("getBounceArea", bounceArea.toShortString());
        return bounceArea;
    }
    
    /**
     * SurfaceViewの領域サイズの取得
     */
    private int getSurfaceViewWidth(boolean isLand){
    	// Landscape swaps the portrait display sizes; full-screen portrait uses the display size
    	// and normal portrait the captured visible frame. onStart must have filled these fields
    	// first.
    	return isLand                          // Landscape
    		? portraitScreenSize_.y 
    		: fullScreenMode_                  // Full.Portrait
    				? portraitScreenSize_.x
    				: portraitRect_.width();   // Portrait
    }
    private int getSurfaceViewHeight(boolean isLand){
    	return isLand                          // Landscape
				? portraitScreenSize_.x
				: fullScreenMode_                  // Full.Portrait
						? portraitScreenSize_.y
						: portraitRect_.height();   // Portrait
    }
    
    private void showAlertDialog(String message){
        // Only one alert is open at a time; the OK button dismisses it and allows the next one.
        if(adf_ == null) {
            final UQAlertDialogFragment dialogFragment = UQAlertDialogFragment.newInstance(FragmentFactory.getInstance(), null, message);
            dialogFragment.setPositiveButtonClickListener("OK", new View.OnClickListener() {
                
                @Override
                public void onClick(View view) {
                    dialogFragment.dismiss();
                    adf_ = null;
                }
            });
            adf_ = dialogFragment;
            StoryManager.getInstance().openDialogFragment(dialogFragment);
        }
    }

    private void setAnalyticsAction(String schema){
        ChirashiModel manager = (ChirashiModel)ModelManager.getInstance().get(ModelKey.CHIRASHI);
        ChirashiItem item = manager.getChirashiItemWithType(nowShowingStoresType_);
        // Same type and side mapping as the analytics helpers; nothing is sent for a missing item
        // or a flyer id of 0. The schema is passed through to ALOGS.
        if(item != null) {
            String infoType = "";
            switch(nowShowingStoresType_) {
            case NORMAL:
                infoType = "normal";
                break;
            case LARGE:
                infoType = "big";
                break;
            }
            
            String cType;
            if (isFrontSide_ == ChirashiFragment.SIDE_FRONT) {
                cType = "front";
            } else {
                cType = "back";
            }                

            if(infoType.length() == 0 || cType.length() == 0 || item.getChirashiId() == 0){
                return;
            }

            AnalyticsParams params = AnalyticsParams.create()
                        .add("info", infoType)
                        .add("id", item.getChirashiId())
                        .add("type", cType);
                    
            AnalyticsManager.ALOGS("/chirashi/", params, schema);
            AnalyticsManager.ATSN("chirashi");
        }
    }
    
    /**
     * キャッシュ用Dirが存在しなければ作る。作れなかった場合はnullを返す。
     */
    private synchronized File getOrMakeDir(File current, String dirName) {
        // Synchronized so concurrent tile requests create directories one at a time. Returns null
        // only when mkdirs fails; if an exception is thrown it is logged and the File is returned
        // anyway.
        File dir = new File(current, dirName);
        try {
            if (!dir.exists()) {
                if (!dir.mkdirs()) {
                    dir = null;
                }
            }
        } catch (Exception e) {
            logger_.log("getOrMakeDir", e.getMessage());
        }
        return dir;
    }

    private OnGlobalLayoutListener globalLayoutListener1 = new OnGlobalLayoutListener() {
        // 表示されていない状態ではBarの高さ取得も為されていない状態なので
        // レイアウトリスナーを仕掛けることにする
        @Override
        public void onGlobalLayout() {
            // Fires on every layout pass of the navigation bar view until removed, each time
            // re-reading its height and turning the spacer off.
            logger_.log("onGlobalLayout1");
            UQNavigationFragment navi = getParentNavigationFragment();
            navigationBarHeight_ = navi.getNavigationBarHeight();
            navi.setNavigationBarSpacerEnabled(false);
        }
    };

    private OnGlobalLayoutListener globalLayoutListener2 = new OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            logger_.log("onGlobalLayout2");
            // The check covers layout passes after onDestroyView has cleared menuBar_.
            if(menuBar_ != null){
                menuBarHeight_ = menuBar_.getMeasuredHeight();
            }
        }
    };
    
    /**
     * ナビゲーションバーとメニューバーの高さを取得するためのリスナーを登録。<br>
     * onStopとonDestroyで解除する。
     */
    private void addOnGlobalLayoutListeners(){
        // Called only from onStart's first-time branch; the menu bar listener is added only if the
        // menu bar exists.
        getParentNavigationFragment().getNavigationBarView().getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener1);
        if(menuBar_ != null){
            menuBar_.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener2);
        }
    }
    
    @SuppressWarnings("deprecation")
    private void removeOnGlobalLayoutListeners(){
        ViewTreeObserver obs1 = getParentNavigationFragment().getNavigationBarView().getViewTreeObserver();
        removeOnGlobalLayoutListener(obs1, globalLayoutListener1);
        if(menuBar_ != null){
            ViewTreeObserver obs2 = menuBar_.getViewTreeObserver();
            removeOnGlobalLayoutListener(obs2, globalLayoutListener2);
        }
    }
    
    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    private void removeOnGlobalLayoutListener(ViewTreeObserver obs, OnGlobalLayoutListener listenr){
        if(obs != null){
            // JELLY_BEAN and later use removeOnGlobalLayoutListener; earlier versions use the
            // deprecated removeGlobalOnLayoutListener.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
                obs.removeOnGlobalLayoutListener(listenr);
            }
            else{
                obs.removeGlobalOnLayoutListener(listenr);
            }
        }
    }
}
