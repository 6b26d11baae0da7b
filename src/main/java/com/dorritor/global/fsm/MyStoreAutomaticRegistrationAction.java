/*
 * Declares actions for automatic store registration: timer control, location and registered flags,
 * a user check, store search and existence check, registration and a popup.
 */
package com.dorritor.global.fsm;

public interface MyStoreAutomaticRegistrationAction {

    boolean isLocationAvailable();

    void setTimer();

    void cancelTimer();

    void setMyStoreRegistered(boolean registered);

    void setLocationAvailable(boolean locationAvailable);

    void checkUserInserted();

    void searchStores();

    boolean storesExists();

    void registerMyStore();

    void showPopUp();
}
