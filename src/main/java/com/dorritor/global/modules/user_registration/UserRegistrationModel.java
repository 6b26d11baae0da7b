/*
 * The steps of a user registration model (location, inserting user info, init sequence) plus a
 * listener that is told whether to show a popup with an error.
 */
package com.dorritor.global.modules.user_registration;

import com.dorritor.global.models.Model;

public interface UserRegistrationModel extends Model {

    public void receiveLocation();
    public void insertUserInfo();
    public void finishInsertUserInfo();
    public void setShowPopUpListener( ShowPopUpListener listener );
    public interface ShowPopUpListener{
        public void showPopUp(boolean hasError);
    }
    public void finishInitSequence();

}
