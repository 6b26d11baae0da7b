/*
 * Holds one process-wide instance that keeps modules in load order and passes Android lifecycle
 * events on to them. newInstance must run before getInstance, which returns null until then.
 * Intent and push dispatch stop at the first module that returns true, while onCreate reaches
 * every loaded module.
 */
package com.dorritor.global.modules;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import java.util.ArrayList;

public class ModuleManager {
    private static ModuleManager inst_ = null;
    private final ArrayList<Module> table_ = new ArrayList<Module>();
    private final Context applicationContext_;
    
    private ModuleManager(Context applicationContext) {
        // Only the application context is kept, so the singleton never holds an activity.
        applicationContext_ = applicationContext.getApplicationContext();
    }

    public static ModuleManager newInstance(Context applicationContext) {
        // Once an instance exists, later calls ignore their argument and return the first
        // instance.
        if (inst_ != null) {
            return inst_;
        } else {
            inst_ = new ModuleManager(applicationContext);
            return  inst_;
        }
    }
    
    public static ModuleManager getInstance() {
        return inst_;
    }

    public void loadModule(Module module) {
        table_.add(module);
        // The module is added before onLoadModule runs, so it is already in the table when its
        // load hook executes.
        module.onLoadModule(this);
    }
    
    public boolean dispatchOnNewIntent(Intent intent)  {
        for (Module m: table_) {
            if (m.onNewIntent(intent)) {
                return true;
            }
        }
        return false;
    }

    public void dispatchOnPushNotificationReceived(Bundle pushData) {
        for (Module m: table_) 
            if (m.onPushNotificationReceived(pushData)) break;
    }
    
    public void dispatchOnCreate(Bundle savedInstanceState) {
        for (Module m: table_)
            m.onCreate(savedInstanceState);
    }

    public Looper getMainLooper() {
        return applicationContext_.getMainLooper();
    }
    
    public Context getApplicationContext() {
        return applicationContext_;
    }
}
