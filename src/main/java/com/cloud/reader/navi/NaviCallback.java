/*
 * Each call is one-way; setAvatar takes an avatar URL and showHintRed whether to show the hint.
 */
package com.cloud.reader.navi;

/** What the side menu asks of the screen that holds it. */
public interface NaviCallback {
    void transToChatMSG();

    void retryAutoLogin();

    void setAvatar(String avatarUrl);

    void showHintRed(boolean show);

    void showBindWizard();
}
