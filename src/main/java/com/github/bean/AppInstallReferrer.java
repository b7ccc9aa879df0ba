/*
 * Seven public fields and no logic; unset strings stay null, the long fields 0 and
 * google_play_instant false.
 */
package com.github.bean;

/** The Play install referrer details, serialised into the registration as they are named here. */
public class AppInstallReferrer {
    public String install_referrer;
    public long referrer_click_timestamp_seconds;
    public long install_begin_timestamp_seconds;
    public long referrer_click_timestamp_server_seconds;
    public long install_begin_timestamp_server_seconds;
    public String install_version;
    public boolean google_play_instant;
}
