/*
 * Gives the required list (READ_PHONE_STATE) and the optional list (WRITE_EXTERNAL_STORAGE). Each
 * call returns a new fixed-size list from Arrays.asList.
 */
package com.baidu.mgame.onesdk;

import android.Manifest;

import java.util.Arrays;
import java.util.List;

/**
 * Permissions this channel asks for at init. Without a must-permission init does not finish.
 */
public class PermissionNameList {
    public static List<String> getMustList() {
        return Arrays.asList(Manifest.permission.READ_PHONE_STATE);
    }

    public static List<String> getNormalList() {
        return Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }
}
