/*
 * Sets up the process at start-up: it loads a native library, installs global configuration and
 * API timeouts, registers fonts, registers models with ModelManager, applies ResourceConfig, then
 * loads every feature module in a fixed order. After the modules are loaded it chooses which
 * user-registration model to register, based on a bool resource, and finally installs the
 * side-menu listener. Some objects are created once and shared between registrations: the image
 * manager and the start model. It also supplies the user-settings model, backed by a private
 * SharedPreferences file.
 */
package com.dorritor.de.catalogue;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Typeface;

import com.dorritor.de.catalogue.modules.side_menu.LocalMenuListener;
import com.dorritor.de.catalogue.modules.user_registration.LocalUserRegistrationModule;
import com.dorritor.global.GlobalConfig;
import com.dorritor.global.UniqloApplicationBase;
import com.dorritor.global.common.FontManager;
import com.dorritor.global.common.UQFragmentManager;
import com.dorritor.global.models.AsyncApiClient;
import com.dorritor.global.models.AsyncChirashiApiClient;
import com.dorritor.global.models.ModelKey;
import com.dorritor.global.models.ModelManager;
import com.dorritor.global.models.ModelStore;
import com.dorritor.global.models.app_start.AppStartUtilModel;
import com.dorritor.global.models.global.GetIconInfoModel;
import com.dorritor.global.models.global.GetLayoutInfoModel;
import com.dorritor.global.models.global.ImageManager;
import com.dorritor.global.models.global.PrefectureModel;
import com.dorritor.global.models.global.StartModel;
import com.dorritor.global.models.global.UpdateDeviceInfoModel;
import com.dorritor.global.models.global.UserInfoModel;
import com.dorritor.global.models.global.UserSettingsModel;
import com.dorritor.global.modules.ModuleManager;
import com.dorritor.global.modules.chirashi.ChirashiModule;
import com.dorritor.global.modules.coupon.CouponModule;
import com.dorritor.global.modules.mystore_news.MyStoreNewsModule;
import com.dorritor.global.modules.ut_camera.UTCameraModule;
import com.dorritor.global.common.dialog.CommonDialogModule;
import com.dorritor.de.catalogue.modules.store_locator.plug_in.StoreLocatorPlugInModule;
import com.dorritor.global.modules.balaam.BalaamModule;
import com.dorritor.global.modules.common.image_link.ImageLinkTileModule;
import com.dorritor.global.modules.cubic.CubicTransitionFragmentTransitionCoordinatorModule;
import com.dorritor.global.modules.enews_letter.ENewsLetterModule;
import com.dorritor.global.modules.generic_webview.GenericWebviewModule;
import com.dorritor.global.modules.news.NewsModule;
import com.dorritor.global.modules.schema.SchemaModule;
import com.dorritor.global.modules.settings.SettingsModule;
import com.dorritor.global.modules.store_locator.StoreLocatorModel;
import com.dorritor.global.modules.store_locator.StoreLocatorModule;
import com.dorritor.global.modules.store_locator.my_store.MyStoreAutoRegistrationModel;
import com.dorritor.global.modules.store_locator.my_store.MyStoreModel;
import com.dorritor.global.modules.stores.StoresModule;
import com.dorritor.global.modules.style_dictionary.StyleDictionaryModule;
import com.dorritor.global.modules.uniqlo_calendar.UniqloCalendarModule;
import com.dorritor.global.modules.uniqlock.UniqlockModule;
import com.dorritor.global.modules.user_registration.SimpleUserRegistrationModel;

import java.util.Locale;

public class UniqloApplication extends UniqloApplicationBase{

  /**
   * Guard flag so the start-up body runs at most once per instance.
   */
  private boolean initialized_ = false;

  @Override
  public void onCreate() {
    // The first call sets the flag and carries on. Any later call returns at once, before even
    // super.onCreate, so no base setup or registration is repeated.
    if(!initialized_){
      this.initialized_ = true;
    }else{
      return;
    }

    super.onCreate();

    // Loads the native library by name. If it is missing, the JVM throws UnsatisfiedLinkError and
    // start-up stops here.
    System.loadLibrary("uniqlo-core-jp-v40");


    // configuration
    
    GlobalConfig.setCurrentConfiguration(new LocalConfigurationHandler(this));
    GlobalConfig.defaultLocation = new LocalConfig.UQLocationManagerDefaultLocationHandler(this);

    // Both API clients read their default timeout after the configuration handler above has been
    // installed.
    AsyncApiClient.setDefaultTimeoutInSeconds(GlobalConfig.getApiTimeoutInSeconds());
    AsyncChirashiApiClient.setDefaultTimeoutInSeconds(GlobalConfig.getApiTimeoutInSeconds());

    //load font
    FontManager fm = FontManager.getInstance();

    // Typeface.createFromAsset throws if an asset path is missing. This breaks start-up rather
    // than falling back to another font.
    fm.register(FontManager.Type.UNIQLO_LIGHT, 
        Typeface.createFromAsset(getAssets(),   "global/UniqloLight.ttf"));
    fm.register(FontManager.Type.UNIQLO_NORMAL, 
        Typeface.createFromAsset(getAssets(),     "global/UniqloRegular.ttf"));
    fm.register(FontManager.Type.UNIQLO_BOLD, 
        Typeface.createFromAsset(getAssets(),     "global/UniqloBold.ttf"));
    // Reuses the exact Typeface object registered for UNIQLO_NORMAL, so this line must stay after
    // that registration.
    fm.register(FontManager.Type.UNIQLO_YOUBI,
        fm.get(FontManager.Type.UNIQLO_NORMAL));
    fm.register(FontManager.Type.SYMBOL,
        Typeface.createFromAsset(getAssets(),"global/uniqlo-keyboard.otf"));


    // The same ImageManager instance is registered under IMAGE_MANAGER and also passed to
    // GetIconInfoModel.
    ImageManager imageManager = new ImageManager(getApplicationContext());

    // One StartModel is shared by GetIconInfoModel, the START key and AppStartUtilModel further
    // down.
    StartModel startModel = new StartModel(this);


    // register models
    ModelManager mm = ModelManager.getInstance();

    //Set user's locale
    mm.setLocaleString("DE");

    mm.register(ModelKey.IMAGE_MANAGER,     imageManager);
    mm.register(ModelKey.GET_LAYOUT_INFO,   new GetLayoutInfoModel());
    mm.register(ModelKey.GET_ICON_INFO,     new GetIconInfoModel(imageManager, startModel));
    mm.register(ModelKey.START,             startModel);
    mm.register(ModelKey.USER_INFO,         new UserInfoModel());
    mm.register(ModelKey.UPDATE_DEVICE_INFO,new UpdateDeviceInfoModel());
    // PrefectureModel takes two array resources, one of names and one of ids.
    mm.register(ModelKey.PREFECTURES,new PrefectureModel(getApplicationContext(),
        R.array.prefectures_name,R.array.prefectures_id));

    // Runs after the models are registered and before the first loadModule. This way every module
    // is constructed after the static resource fields and listeners have been set.
    ResourceConfig.configure();

    //modules
    Resources res = getApplicationContext().getResources();
    ModuleManager mod = ModuleManager.getInstance();
    // Several modules take flags read from bool resources, so resource files can switch login
    // requirements per module without code changes.
    mod.loadModule(new NewsModule(
        res.getBoolean(R.bool.user_registration_required_news),
        res.getBoolean(R.bool.news_has_tab)));
    mod.loadModule(new StoresModule());
    mod.loadModule(new StyleDictionaryModule());
    mod.loadModule(new UniqlockModule());
    // The calendar uses Locale.GERMANY together with array resources for names, weather ids,
    // drawables, text and left images, plus an integer resource for the default weather id.
    mod.loadModule(new UniqloCalendarModule(
        Locale.GERMANY,
        R.array.uniqlo_calendar_name,
        R.array.uniqlo_calendar_weather_id,
        R.array.uniqlo_calendar_drawables,
            R.array.uniqlo_calendar_text,
        R.array.uniqlo_calendar_left_images,
        R.integer.uniqlo_calendar_weather_id_default));
    mod.loadModule(new GenericWebviewModule());
    mod.loadModule(new StoreLocatorModule(
        res.getBoolean(R.bool.user_registration_required_store_locator)));
    mod.loadModule(new ImageLinkTileModule());
    mod.loadModule(new BalaamModule());
    mod.loadModule(new SettingsModule());
    mod.loadModule(new SchemaModule());
    mod.loadModule(new LocalUserRegistrationModule(10));
    // This module is passed in as a singleton via getInstance rather than newly constructed.
    mod.loadModule(CubicTransitionFragmentTransitionCoordinatorModule.getInstance());
    boolean userRegistrationRequiredEnewsLetter
        = res.getBoolean(R.bool.user_registration_required_enews_letter);
    mod.loadModule(new ENewsLetterModule(userRegistrationRequiredEnewsLetter));
    mod.loadModule(new CouponModule(res.getBoolean(R.bool.user_registration_required_coupon)));
    mod.loadModule(new ChirashiModule(res.getBoolean(R.bool.user_registration_required_chirashi)));
    mod.loadModule(new MyStoreNewsModule());
    mod.loadModule(new UTCameraModule());
    mod.loadModule(new CommonDialogModule());
    mod.loadModule(new StoreLocatorPlugInModule());

    // Built on the same startModel registered earlier and registered only after all modules are
    // loaded.
    final AppStartUtilModel appStartUtilModel = new AppStartUtilModel(startModel);
    mm.register(ModelKey.APP_START,appStartUtilModel);

    // The bool resource picks the USER_REGISTRATION model. If it is true, the model combines the
    // store-locator and my-store models; if it is false, a SimpleUserRegistrationModel is used.
    if (getResources().getBoolean(R.bool.mystore_auto_Registered)){

      // Both lookups happen after every module has been loaded. The results are cast to the
      // concrete model types expected by MyStoreAutoRegistrationModel.
      StoreLocatorModel slm = (StoreLocatorModel) ModelStore.get(ModelKey.STORE_LOCATOR);
      MyStoreModel msm = (MyStoreModel) ModelStore.get(ModelKey.MY_STORE);


      mm.register(ModelKey.USER_REGISTRATION,new MyStoreAutoRegistrationModel(slm,msm));


    }else{

      mm.register(ModelKey.USER_REGISTRATION,new SimpleUserRegistrationModel());

    }

    // The menu listener is installed last, after all modules and models exist.
    UQFragmentManager fm2 = UQFragmentManager.getInstance();
    fm2.setMenuListener(new LocalMenuListener());
  }

  /**
   * Builds a new UserSettingsModel on each call, wrapping the same named preferences file.
   */
  @Override
  protected UserSettingsModel getUserPreferences() {
    // MODE_PRIVATE limits the file to this app. Renaming the file would leave previously saved
    // settings behind in the old file.
    SharedPreferences pref = getSharedPreferences("uniqlo-app-v3", Context.MODE_PRIVATE);
    UserSettingsModel userSettings = new UserSettingsModel(pref);

    return userSettings;
  }
}
