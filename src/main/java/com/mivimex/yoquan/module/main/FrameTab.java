/*
 * Lists the five bottom tabs, each pairing a tab id with an icon selector, a name string and the
 * fragment class shown for it.
 */
package com.mivimex.yoquan.module.main;

import com.mivimex.yoquan.R;

public enum FrameTab {

    /**
     * Each tabId equals the constant's ordinal, 0 to 4.
     */
    MAIN_TAB_0(0, R.drawable.frame_tab_icon_selector_0, R.string.main_tab_0, MainTabHomeFragment.class),
    MAIN_TAB_1(1, R.drawable.frame_tab_icon_selector_1, R.string.main_tab_1, MainTabHomeVideoFragment.class),
    MAIN_TAB_2(2, R.drawable.frame_tab_icon_selector_2, R.string.main_tab_2, MainTabHomeGuideFragment.class),
    MAIN_TAB_3(3, R.drawable.frame_tab_icon_selector_3, R.string.main_tab_3, MainTabHomeMenberFragment.class),
    MAIN_TAB_4(4, R.drawable.frame_tab_icon_selector_4, R.string.main_tab_4, MainTabHomeMeFragment.class);

    private int tabId;
    private int resIcon;
    private int resName;
    /**
     * Held as Class<?> so each constant can name a different screen class.
     */
    private Class<?> clz;

    FrameTab(int tabId, int resIcon, int resName, Class<?> clz) {
        this.tabId = tabId;
        this.resIcon = resIcon;
        this.resName = resName;
        this.clz = clz;
    }

    public int getTabId() {
        return tabId;
    }

    /**
     * Enum constants are single shared instances, so a setter changes the tab for every reader in
     * the process.
     */
    public void setTabId(int tabId) {
        this.tabId = tabId;
    }

    public int getResourceIcon() {
        return resIcon;
    }

    public int getResourceName() {
        return resName;
    }

    public void setResourceName(int resName) {
        this.resName = resName;
    }

    public Class<?> getTabClass() {
        return clz;
    }

    /**
     * The class is stored as given; nothing here checks what type it is.
     */
    public void setTabClass(Class<?> clz) {
        this.clz = clz;
    }
}
