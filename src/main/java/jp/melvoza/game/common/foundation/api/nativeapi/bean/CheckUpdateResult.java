/*
 * Mutable holder for an update check response: two flags and a URL, set and read without
 * validation. Before anything is set, both flags read as false and the URL as null, so a fresh
 * instance means no alert and no forced update.
 */
package jp.melvoza.game.common.foundation.api.nativeapi.bean;

/**
 * アップデートチェック結果.
 */
public class CheckUpdateResult {
    /** アップデートアラートを表示するか */
    private boolean showUpdateAlert;
    /** 強制アップデートか */
    private boolean forceUpdate;
    /** アップデート先URL */
    private String updateUrl;

    public boolean isShowUpdateAlert() {
        return showUpdateAlert;
    }

    public void setShowUpdateAlert(boolean showUpdateAlert) {
        this.showUpdateAlert = showUpdateAlert;
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }

    public void setForceUpdate(boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    public String getUpdateUrl() {
        return updateUrl;
    }

    public void setUpdateUrl(String updateUrl) {
        this.updateUrl = updateUrl;
    }
}
