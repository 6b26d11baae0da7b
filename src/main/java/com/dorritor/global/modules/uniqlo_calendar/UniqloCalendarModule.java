/*
 * Owns one calendar model, built from the resource ids passed in. On load it registers that model,
 * the calendar tile's creator and a URL handler. The tile and the handler both use pageUrl to turn
 * the start result into the calendar page's URL. Until a start result exists, taps do nothing and
 * the handler claims no URL. The tile observes the model and redraws on each notification, so a
 * finished weather request updates it in place.
 */
package com.dorritor.global.modules.uniqlo_calendar;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorritor.global.GlobalConfig;
import com.dorritor.global.R;
import com.dorritor.global.fragments.TransitionContext;
import com.dorritor.global.fragments.UQFragment;
import com.dorritor.global.models.ModelKey;
import com.dorritor.global.models.ModelManager;
import com.dorritor.global.models.gen.Start;
import com.dorritor.global.models.global.GetLayoutInfoModel;
import com.dorritor.global.models.global.StartModel;
import com.dorritor.global.modules.Module;
import com.dorritor.global.modules.ModuleManager;
import com.dorritor.global.story.StoryManager;
import com.dorritor.global.tile.LayoutTileBase;
import com.dorritor.global.tile.Tile;
import com.dorritor.global.tile.TileBase;
import com.dorritor.global.tile.TileFactory;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

/**
 * The weather calendar: its model, its tile (today's date and weather) and its page behind the
 * uniqlocalendar: scheme.
 */
public class UniqloCalendarModule implements Module {

    public static class ResourceConfig {
        public static int tile_uniqlo_calendar;
    }

    /**
     * The single model instance, shared through the model manager with every calendar tile.
     */
    private final UniqloCalendarModel model_;

    public UniqloCalendarModule(Locale locale, int nameArrayId, int weatherIdArrayId, int drawablesArrayId,
            int textArrayId, int leftImagesArrayId, int defaultWeatherIdIntegerId) {
        model_ = new UniqloCalendarModel(locale, nameArrayId, weatherIdArrayId, drawablesArrayId, textArrayId,
                leftImagesArrayId, defaultWeatherIdIntegerId);
    }

    @Override
    public void onLoadModule(ModuleManager manager) {
        // Registered before any tile is created, because each CalendarTile fetches the model from
        // the manager when it is constructed.
        ModelManager.getInstance().register(ModelKey.UNIQLO_CALENDAR, model_);
        TileFactory.getInstance().register(GetLayoutInfoModel.GadgetId.UNIQLO_CALENDAR.getGadgetId(),
                new CalendarTile.Creator());
        StoryManager.getInstance().getUrlLookupHandlers().add(new StoryManager.UrlLookupHandler() {
            @Override
            public UQFragment queryUrl(StoryManager sm, String title, String url) {
                // Only URLs that begin with the calendar scheme are taken; they are resolved to
                // the web page and handed back to the story manager. Any other URL yields null.
                String page = url.startsWith(GlobalConfig.APP_SCHEMA_UQLinkUniqloCalendar) ? pageUrl() : null;
                return page != null ? sm.queryUrl(title, page) : null;
            }
        });
    }

    /** The calendar's web page from the start result, or null before it is known. */
    static String pageUrl() {
        Start start = ((StartModel) ModelManager.getInstance().get(ModelKey.START)).getResult();
        try {
            // Encoding failures are rethrown unchecked because both callers are listener methods
            // that cannot declare checked exceptions.
            return start != null ? GlobalConfig.APP_SCHEMA_UQLinkUniqloCalendar(start) : null;
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
    }

    @Override
    public boolean onNewIntent(Intent intent) {
        return false;
    }

    @Override
    public boolean onPushNotificationReceived(Bundle extras) {
        return false;
    }

    /** Today's date with the day's weather: its picture, name and text. */
    static class CalendarTile extends LayoutTileBase {
        /**
         * Fetched when the tile is constructed, so the module must already have registered it.
         */
        private final UniqloCalendarModel model_ =
                (UniqloCalendarModel) ModelManager.getInstance().get(ModelKey.UNIQLO_CALENDAR);
        private TextView view_;
        private final Observer observer_ = new Observer() {
            @Override
            public void update(Observable o, Object data) {
                // Redraws for both success and error messages; after an error, the stored weather
                // or the default kind is shown again.
                render();
            }
        };

        CalendarTile(Fragment parent, int typeId) {
            super(parent, typeId);
        }

        @Override
        public View getView(LayoutInflater inflater, View convertView, ViewGroup parent) {
            View v = inflater.inflate(ResourceConfig.tile_uniqlo_calendar, parent, false);
            view_ = (TextView) v.findViewById(R.id.uniqlo_calender_tile);
            view_.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View clicked) {
                    String page = pageUrl();
                    if (page != null) {
                        StoryManager.getInstance().openModalWindow(page, new TransitionContext(getVerticalAxis(), getLayoutItem()));
                    }
                }
            });
            // Observable ignores an observer that is already added, so repeated getView calls do
            // not register it twice. Rendering right away shows the stored weather before any new
            // request ends.
            model_.addObserver(observer_);
            render();
            return v;
        }

        private void render() {
            // The view is null before getView and after onDestory, when a late notification must
            // not touch a released view.
            if (view_ != null) {
                // The date is taken fresh on each render; an English locale gives text like "Tue 5
                // Mar".
                String date = new SimpleDateFormat("EEE d MMM", model_.getLocale()).format(new Date());
                view_.setText(date + "\n" + model_.getName() + "\n" + model_.getText());
                // The left-image id goes on the left and the weather drawable above the text; a 0
                // id leaves that side empty.
                view_.setCompoundDrawablesWithIntrinsicBounds(model_.getLeftImageId(), model_.getDrawableId(), 0, 0);
            }
        }

        @Override
        public void onDestory() {
            // Detaching here stops the model from holding the destroyed tile and calling it.
            model_.deleteObserver(observer_);
            view_ = null;
            super.onDestory();
        }

        static class Creator extends TileBase.CreatorBase {
            @Override
            public Tile create(Fragment parent) {
                return new CalendarTile(parent, getTypeId());
            }
        }
    }
}
