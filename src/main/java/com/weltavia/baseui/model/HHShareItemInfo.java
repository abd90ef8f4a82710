package com.weltavia.baseui.model;

import com.weltavia.linker.model.ShareType;

/**
 * One platform of the share window: its icon, its name and what it shares to.
 */
public class HHShareItemInfo {
    private int iconRes;
    private int nameRes;
    private ShareType shareType;

    public HHShareItemInfo(int iconRes, int nameRes, ShareType shareType) {
        this.iconRes = iconRes;
        this.nameRes = nameRes;
        this.shareType = shareType;
    }

    public int getIconRes() {
        return iconRes;
    }

    public int getNameRes() {
        return nameRes;
    }

    public ShareType getShareType() {
        return shareType;
    }
}
