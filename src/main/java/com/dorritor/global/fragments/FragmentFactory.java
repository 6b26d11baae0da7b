/*
 * Creates Fragment instances on request, letting a listener registered for an exact fragment class
 * build the instance, and otherwise using the class's public no-argument constructor. One shared
 * instance is held in a static field. Callers must call setInstance before getInstance, or they
 * get null. Listeners are stored per class in a map that createFragment consults on every call.
 */
package com.dorritor.global.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import java.util.HashMap;
import java.util.Map;

/**
 * {@link Fragment}のインスタンスを生成するクラス。
 * 
 * 
 */
public class FragmentFactory {
    /**
     * Shared instance read by getInstance; it stays null until setInstance is called.
     */
    private static FragmentFactory instance_;
    private final Map<Class<? extends Fragment>, FragmentFactoryListener> listenerMap_ = new HashMap<Class<? extends Fragment>, FragmentFactory.FragmentFactoryListener>();

    public static interface FragmentFactoryListener<T extends Fragment> {
        public T createFragment(Class<T> fragmentClass, Bundle args);
    }

    public static FragmentFactory getInstance() {
        return instance_;
    }

    public static void setInstance(FragmentFactory instance) {
        instance_ = instance;
    }

    /**
     * The lookup uses the exact class as the key, so a listener registered for a superclass is not
     * used.
     */
    public <T extends Fragment> T createFragment(Class<T> clazz, Bundle args) {
        try {
            Fragment f = null;
            final FragmentFactoryListener<T> listener = listenerMap_.get(clazz);
            if (listener != null) {
                f = listener.createFragment(clazz, args);
            }
            // If there is no listener, or the listener returns null, the fragment is created by
            // reflection. Only in this case does the factory attach args; a listener must attach
            // them itself.
            if (f == null) {
                f = clazz.newInstance();
                f.setArguments(args);
            }
            return (T) f;
        } catch (InstantiationException ex) {
            ex.printStackTrace();
            throw new IllegalArgumentException(ex);
        } catch (IllegalAccessException ex) {
            ex.printStackTrace();
            throw new IllegalArgumentException(ex);
        }
    }

    public <T extends Fragment> FragmentFactoryListener<T> getFragmentFactoryListener(Class<T> fragmentClass) {
        return listenerMap_.get(fragmentClass);
    }

    /**
     * Returns the listener previously registered for the class, or null. Registering null makes
     * that class fall back to reflection.
     */
    public <T extends Fragment> FragmentFactoryListener<T> setFragmentFactoryListener(Class<T> fragmentClass,
            FragmentFactoryListener<T> listener) {
        return listenerMap_.put(fragmentClass, listener);
    }
}
