/* Stand-in for the JD Kepler open-page status listener (not served by any registry here). */
package com.kepler.jd.Listener;

public interface OpenAppAction {
    int OpenAppAction_start = 1;
    int OpenAppAction_result_APP = 2;
    int OpenAppAction_result_NoJDAPP = 3;

    void onStatus(int status, String url);
}
