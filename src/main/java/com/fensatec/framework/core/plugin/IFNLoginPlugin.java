/*
 * Declares a login plugin: its type name, automatic login, and interactive login that reports
 * success or an error code with a message.
 */
package com.fensatec.framework.core.plugin;

public interface IFNLoginPlugin extends IFNPlugin {
    interface IFNLoginResultHandler {
        void notifyLoginSucceed();

        void notifyLoginFailed(int errCode, String errMsg);
    }

    String getLoginTypeName();

    boolean canAutoLogin();

    void doAutoLogin();

    void doLogin(IFNLoginResultHandler handler);
}
