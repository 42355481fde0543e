package com.galtator.model;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Guest launcher settings. The filter lists are written as JSON to pkg_filter.txt and
 * class_filter.txt; the packages and classes named there get no launcher icon.
 */
public class LauncherConfig {
    /**
     * Guest system packages that are hidden from the launcher unless a caller drops them.
     */
    public static final List<String> DEFAULT_LAUNCHER_PACKAGE_FILTER_LIST = Collections.unmodifiableList(Arrays.asList(
            "com.android.quicksearchbox",
            "com.android.documentsui",
            "com.android.providers.downloads.ui",
            "com.android.stk"
    ));

    private List<String> launcherPackageFilterList;
    private List<String> launcherClassFilterList;
    private String launcherIconShape;

    public List<String> getLauncherPackageFilterList() {
        return launcherPackageFilterList;
    }

    public void setLauncherPackageFilterList(List<String> launcherPackageFilterList) {
        this.launcherPackageFilterList = launcherPackageFilterList;
    }

    public List<String> getLauncherClassFilterList() {
        return launcherClassFilterList;
    }

    public void setLauncherClassFilterList(List<String> launcherClassFilterList) {
        this.launcherClassFilterList = launcherClassFilterList;
    }

    public String getLauncherIconShape() {
        return launcherIconShape;
    }

    public void setLauncherIconShape(String launcherIconShape) {
        this.launcherIconShape = launcherIconShape;
    }
}
