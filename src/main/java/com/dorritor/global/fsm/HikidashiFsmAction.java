package com.dorritor.global.fsm;

/**
 * Callbacks for HikidashiFsm, the search panel that slides open and closed.
 */
public interface HikidashiFsmAction {
    void startOpenAnimation();
    void startCloseAnimation();

    /** Shows or hides the panel's controls. */
    void show();
    void hide();

    void setOpen(boolean open);
}
