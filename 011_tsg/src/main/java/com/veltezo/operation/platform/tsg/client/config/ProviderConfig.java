/*
 * Holds a provider's settings: subsystem, maintainer, package name, scan flag, provided services
 * and label exclusions. The string setters trim their input, so values read back have no
 * surrounding whitespace.
 */
package com.veltezo.operation.platform.tsg.client.config;

import java.util.List;

public class ProviderConfig {
    private String subSystem;
    private String maintainer;
    private String packageName;
    /**
     * Scanning is on unless setIsScan(false) is called.
     */
    private boolean isScan = true;
    private List<ServiceConfig> provideService;
    private List<String> labelExcludeList;

    public List<String> getLabelExcludeList() {
        return labelExcludeList;
    }

    public void setLabelExcludeList(List<String> labelExcludeList) {
        this.labelExcludeList = labelExcludeList;
    }

    /**
     * Trims the value, so a null argument throws NullPointerException; setMaintainer and
     * setPackageName do the same.
     */
    public void setSubSystem(String sub) {
        this.subSystem = sub.trim();
    }

    public String getSubSystem() {
        return this.subSystem;
    }

    public void setMaintainer(String main) {
        this.maintainer = main.trim();
    }

    public String getMaintainer() {
        return this.maintainer;
    }

    public void setIsScan(boolean is) {
        isScan = is;
    }

    public boolean getIsScan() {
        return this.isScan;
    }

    /**
     * Stores the caller's list itself, so later changes to that list show through
     * getProvideService.
     */
    public void setProvideService(List<ServiceConfig> ps) {
        this.provideService = ps;
    }

    public List<ServiceConfig> getProvideService() {
        return this.provideService;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName.trim();
    }
}
