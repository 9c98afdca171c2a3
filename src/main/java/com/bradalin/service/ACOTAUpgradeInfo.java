/*
 * Immutable answer of ACOTAMgr.checkUpdate. The two public constructors set the update flag in
 * different ways: one builds a result that carries only a log message, the other an update with
 * versions, mode, status and files, and both pass their values to one private constructor.
 */
package com.bradalin.service;

import java.util.ArrayList;
import java.util.List;

/**
 * Result of an OTA check: either no update (with a message in upgradeLog) or the update to apply.
 */
public class ACOTAUpgradeInfo {
    private final boolean update;
    private final String currentVersion;
    private final String targetVersion;
    private final int otaMode;
    private final String upgradeLog;
    private final int status;
    private final List<ACOTAFileInfo> files;

    public ACOTAUpgradeInfo(boolean update, String upgradeLog) {
        // Versions stay null, mode and status 0, and files an empty list, so getFiles can be
        // looped over without a null check; the update flag is taken as passed.
        this(update, null, null, 0, upgradeLog, 0, new ArrayList<ACOTAFileInfo>());
    }

    public ACOTAUpgradeInfo(String currentVersion, String targetVersion, int otaMode, String upgradeLog, int status,
                            List<ACOTAFileInfo> files) {
        // Sets the update flag to true for every result built this way.
        this(true, currentVersion, targetVersion, otaMode, upgradeLog, status, files);
    }

    private ACOTAUpgradeInfo(boolean update, String currentVersion, String targetVersion, int otaMode,
                             String upgradeLog, int status, List<ACOTAFileInfo> files) {
        this.update = update;
        this.currentVersion = currentVersion;
        this.targetVersion = targetVersion;
        this.otaMode = otaMode;
        this.upgradeLog = upgradeLog;
        this.status = status;
        this.files = files;
    }

    public boolean isUpdate() { return update; }

    public String getCurrentVersion() { return currentVersion; }

    public String getTargetVersion() { return targetVersion; }

    public int getOtaMode() { return otaMode; }

    public String getUpgradeLog() { return upgradeLog; }

    public int getStatus() { return status; }

    public List<ACOTAFileInfo> getFiles() { return files; }
}
