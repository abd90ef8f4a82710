// Stand-in for the Hyphenate IM SDK's com.hyphenate.chat.EMOptions.
package com.hyphenate.chat;

public class EMOptions {
    boolean autoLogin = true;
    boolean acceptInvitationAlways = false;

    /** When on (the default), init() signs the last logged-in user in again. */
    public void setAutoLogin(boolean autoLogin) {
        this.autoLogin = autoLogin;
    }

    /** When on, a friend invitation is accepted at once and reported as onContactAdded. */
    public void setAcceptInvitationAlways(boolean accept) {
        this.acceptInvitationAlways = accept;
    }
}
