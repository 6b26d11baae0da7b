/*
 * Each constant holds at most one model in ModelManager's EnumMap; a later register under the same
 * constant replaces the earlier model. Because the enum implements ModelIdentifier, the constant
 * itself is what onRegister receives.
 */
package com.dorritor.global.models;

/**
 * The keys under which models are registered in ModelManager.
 */
public enum ModelKey implements ModelIdentifier {
    APP_START,
    BANNER_INFO,
    BARCODE,
    CHIRASHI,
    COUPON,
    EC_INFO,
    GET_ICON_INFO,
    GET_LAYOUT_INFO,
    GET_SESSION_ID,
    GET_USER_INFO,
    GetENewsLetter,
    IMAGE_MANAGER,
    INIT_APP,
    LOGIN,
    MYSTORE_NEWS_POPUP,
    MY_STORE,
    MY_STORE_NEWS_REQUEST_TYPE_DITAIL,
    MY_STORE_NEWS_REQUEST_TYPE_HOME,
    MY_STORE_NEWS_REQUEST_TYPE_INFO,
    NEWS,
    PREFECTURES,
    START,
    STORE_LOCATOR,
    STORE_LOCATOR_DETAIL_SEARCH,
    UNIQLO_CALENDAR,
    UPDATE_DEVICE_INFO,
    USER_INFO,
    USER_REGISTRATION,
}
