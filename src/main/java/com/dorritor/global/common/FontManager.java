package com.dorritor.global.common;

import android.graphics.Typeface;

import java.util.EnumMap;

/**
 * The app's typefaces, registered at start from the font assets.
 */
public class FontManager {

    public enum Type {
        UNIQLO_LIGHT, UNIQLO_NORMAL, UNIQLO_BOLD, UNIQLO_YOUBI, SYMBOL
    }

    private static final FontManager instance_ = new FontManager();

    private final EnumMap<Type, Typeface> faces_ = new EnumMap<Type, Typeface>(Type.class);

    public static FontManager getInstance() {
        return instance_;
    }

    public void register(Type type, Typeface typeface) {
        faces_.put(type, typeface);
    }

    /** The registered typeface, or the default one before registration. */
    public Typeface get(Type type) {
        Typeface t = faces_.get(type);
        return t != null ? t : Typeface.DEFAULT;
    }
}
