/*
 * A minimal UserRegistrationModel that only reacts to finishInsertUserInfo, asking the registered
 * ShowPopUpListener for a popup without error. Every other step does nothing.
 */
package com.dorritor.global.modules.user_registration;

import com.dorritor.global.models.ModelBase;

public class SimpleUserRegistrationModel extends ModelBase implements UserRegistrationModel {

    @Override
    public void receiveLocation() {
    }
    
    @Override
    public void insertUserInfo() {
    }
    @Override
    public void finishInsertUserInfo() {
        // With no listener set, finishing has no visible effect.
        if (null != showPopUpListener_) {
            showPopUpListener_.showPopUp(false);
        }
    }
    @Override
    public void setShowPopUpListener( ShowPopUpListener listener ) {
        showPopUpListener_ = listener;
    }
    
    @Override
    public void finishInitSequence() {
    }
    private ShowPopUpListener showPopUpListener_;

}
