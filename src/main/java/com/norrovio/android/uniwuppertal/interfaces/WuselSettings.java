/*
 * Target of LoginForWuselSettings, which either shows a settings prompt or resends the settings
 * request.
 */
package com.norrovio.android.uniwuppertal.interfaces;

public interface WuselSettings {
    void showGoToSettings(boolean show);
    void sendSettingsRequest();
}
