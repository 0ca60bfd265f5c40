/*
 * Builds KPI log records for the login flow and saves them through SolvoriaTracker, tagging each
 * with the current session id from SessionManager. initialize sets up SessionManager and opens the
 * tracker that the track methods write to. flush dispatches the saved records, and close shuts the
 * tracker.
 */
package com.solvoria.android.sdk.common;

import android.content.Context;

import com.solvoria.android.sdk.common.track.SolvoriaTracker;

/**
 * KPI logs of the login flow, sent through SolvoriaTracker with the session id of SessionManager
 * (action "kpi-action" or "kpi-tap", option "app-...").
 */
class KpiTracker {

    enum KpiAction {
        LOGIN_START("login_start"), LOGIN_SUCCESS("login_completed_success"),
        PROFILE_ENTRY("profile_entry"), PROFILE_COMPLETED("profile_completed");

        final String value;

        KpiAction(String value) {
            this.value = value;
        }
    }

    enum LoginType {
        NORMAL("normal"), SSO_MELVOZA_APP("sso-melvoza_app"), SSO_BROWSER("sso-browser");

        final String value;

        LoginType(String value) {
            this.value = value;
        }
    }

    enum SsoTapEvent {
        SSO_DIRECT("direct_login"), SSO_STARTED("get_started");

        final String value;

        SsoTapEvent(String value) {
            this.value = value;
        }
    }

    private KpiTracker() {
    }

    static void initialize(Context context, Solvoria solvoria) {
        SessionManager.init(context);
        SolvoriaTracker.open(context, solvoria);
    }

    static void close() {
        SolvoriaTracker.close();
    }

    static void trackAction(KpiAction action, LoginType type) {
        // The option joins the login type and the action; for example, NORMAL with LOGIN_START
        // gives app-normal-login_start.
        track("kpi-action", "app-" + type.value + "-" + action.value);
    }

    static void trackSsoTap(SsoTapEvent event, LoginType type) {
        // Taps use the same pattern; for example, SSO_BROWSER with SSO_DIRECT gives
        // app-sso-browser-direct_login.
        track("kpi-tap", "app-" + type.value + "-" + event.value);
    }

    static void trackProfile(KpiAction action) {
        // Profile steps carry no login type, so PROFILE_COMPLETED gives app-profile_completed.
        track("kpi-action", "app-" + action.value);
    }

    /**
     * Sends the logs saved so far.
     */
    static void flush() {
        SolvoriaTracker.dispatch();
    }

    private static void track(String action, String option) {
        SolvoriaTracker.track().action(action).option(option)
                .param("session_id", SessionManager.getSessionId()).save();
    }
}
