/*
 * Shows a help page for the barcode feature in a WebView and lets the user leave it with a single
 * button. The page address comes from the shared start model's result. configureContent loads it
 * when the view is created and again whenever the start model reports an item message. The loading
 * indicator is shown on each load and hidden when the page finishes. The button records that the
 * tutorial was seen and then opens the barcode screen.
 */
package com.dorritor.global.modules.barcode;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.dorritor.global.R;
import com.dorritor.global.analytics.AnalyticsManager;
import com.dorritor.global.common.UserInterfaceUtils;
import com.dorritor.global.fragments.FragmentFactory;
import com.dorritor.global.fragments.UQFragment;
import com.dorritor.global.models.ModelKey;
import com.dorritor.global.models.ModelManager;
import com.dorritor.global.models.gen.Start;
import com.dorritor.global.models.global.StartModel;
import com.dorritor.global.models.global.UserSettingsModel;
import com.dorritor.global.story.StoryManager;
import com.dorritor.global.views.ActivityIndicatorView;

import java.util.Observable;
import java.util.Observer;

public class BarcodeTutorialFragment extends UQFragment {

    /**
     * Shared model fetched once per fragment instance. Its result supplies the page URL, and it is
     * observed from view creation until onDestroyView.
     */
    private StartModel startModel_ = (StartModel) ModelManager.getInstance().get(ModelKey.START);
    private WebView webView_;
    private ActivityIndicatorView activityIndicatorView_;

    /**
     * Reloads the page only for msg_item and ignores other start-model messages. The cast assumes
     * every notification carries a Message.
     */
    private Observer observer_ = new Observer() {
        @Override
        public void update(Observable observable, Object data) {
            Message msg = (Message) data;
            if (msg.what == R.id.msg_item) {
                configureContent();
            }
        }
    };

    public static BarcodeTutorialFragment newInstance(FragmentFactory fragmentFactory) {
        return (BarcodeTutorialFragment) fragmentFactory.createFragment(BarcodeTutorialFragment.class, new Bundle());
    }

    @Override
    protected void writeActionLog() {
        super.writeActionLog();
        AnalyticsManager.ALOG("/barcode/tutorial/",
                              null,
                              getTransitionContext()
        );
    }

    @Override
    public View onCustomCreateView(LayoutInflater inflater,
                                   ViewGroup container,
                                   Bundle savedInstanceState) {
        View ret = inflater.inflate(BarcodeModule.ResourceConfig.tutorial_fragment, null);
        webView_ = (WebView) ret.findViewById(R.id.tutorial_webview);
        webView_.setWebViewClient(client_);
        activityIndicatorView_ = (ActivityIndicatorView) ret.findViewById(R.id.activity_indicator);

        TextView nextButton = (TextView) ret.findViewById(R.id.next_button);
        nextButton.setText(getString(BarcodeModule.ResourceConfig.barcode_tutorial_fragment_button_title_cancel));
        nextButton.setOnClickListener(onClickListener_);

        // Loads before the observer is registered, so a result that is already present shows at
        // once. A result that arrives later reaches the page through the observer instead.
        configureContent();

        startModel_.addObserver(observer_);

        // The title is read from the tag set on the WebView in the inflated layout, so a missing
        // tag passes null.
        setNavigationTitle((String) webView_.getTag());

        return ret;
    }

    @Override
    public void onDestroyView() {
        // The observer is removed before webView_ is released, so a late start-model update cannot
        // reach the released WebView.
        startModel_.deleteObserver(observer_);
        UserInterfaceUtils.releaseWebView(webView_);
        webView_ = null;
        activityIndicatorView_ = null;
        super.onDestroyView();
    }

    /**
     * Does nothing when the view has been destroyed or the start model has no result yet; the
     * observer calls this again once a result arrives.
     */
    private void configureContent() {
        if (webView_ != null) {
            Start startResult = startModel_.getResult();
            if (startResult != null) {
                String content = startResult.getBarcodeDescUrl();
                webView_.loadUrl(content);
                if (this.activityIndicatorView_ != null) {
                    this.activityIndicatorView_.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    private View.OnClickListener onClickListener_ = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The seen flag goes through an editor and is committed before navigating, because
            // this screen is left straight afterwards.
            UserSettingsModel userSettings = ModelManager.getInstance().getUserPreferences();
            UserSettingsModel.Editor editor = userSettings.edit();
            userSettings.setBarcodeTutorialSeen(true, editor);
            editor.commit();

            // Opens the barcode screen through an app-scheme URL in a swap window.
            StoryManager.getInstance().openSwapWindow("uniqloapp://barcode");
        }
    };

    private WebViewClient client_ = new BarcodeTutorialWebViewClient();

    /**
     * Hides the indicator shown by configureContent. The null check covers a page that finishes
     * after onDestroyView cleared the field.
     */
    private class BarcodeTutorialWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (activityIndicatorView_ != null) {
                activityIndicatorView_.setVisibility(View.GONE);
            }
        }
    }
}
