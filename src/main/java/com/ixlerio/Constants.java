/*
 * Fixed folder paths, result codes and broadcast or error tags shared across the app. Every folder
 * path is built by string concatenation from the external storage root, which is read once when
 * the class is first loaded.
 */
package com.ixlerio;

import com.ixlerio.helpers.EnvironmentStateHelper;

public class Constants {

    public static final String ExternalStorageRootPath = EnvironmentStateHelper.getExternalStorageDirectory().getPath();
    /**
     * Ends with a slash so the subfolder names below can be appended directly, and each of those
     * also ends with a slash so a file name can follow, e.g. ImageCachePath + "a.png".
     */
    public static final String SDFilePath = ExternalStorageRootPath + "/ixlerio/";
    public static final String CameraTempFilePath = SDFilePath + "CameraFile/";
    public static final String ImageCachePath = SDFilePath + "ImageCache/";
    public static final String OfflineDatePath = SDFilePath + "OfflineDate/";
    public static final String ViewDataCachePath = SDFilePath + "ViewDataCache/";
    public static final String FileCachePath = SDFilePath + "FileCache/";

    public static final int RESULT_CODE_USER_EXIT = 90001;
    public static final int RESULT_CODE_LOGIN_SUCCESS = 90002;
    public static final int RESULT_CODE_CALENDAR_SELECTED = 90003;

    public static final String ACTION_MEASURE_COMPLETE = "action_measure_complete";
    public static final String ACTION_USERINFO_MODIFY = "action_userinfo_modify";
    /**
     * Error-kind tags; they are compared only as plain strings.
     */
    public static final String ViewActionHandle_Error_VOLLEY = "volleyError";
    public static final String ViewActionHandle_Error_Exception = "exception";
    public static final String ViewActionHandle_Error_Server = "serverError";

}
