/*
 * Holds this app's custom permission names, one for cloud-message delivery and one for maps, as
 * string constants.
 */
package com.dorritor.de.catalogue;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.dorritor.de.catalogue.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE="com.dorritor.de.catalogue.permission.MAPS_RECEIVE";
    }
}
