/*
 * Derives image, voice and video cache folders from one base folder on external storage. The paths
 * are computed once, when the class is first initialized.
 */
package com.weltavia.linker.constant;

import android.os.Environment;

/**
 * 常量：缓存目录（以 "/" 结尾，后接文件名）
 */
public class ConstantParam {
    private static final String BASE_CACHE = Environment.getExternalStorageDirectory() + "/Linker/";
    /**
     * 图片缓存目录
     */
    public static final String IMAGE_SAVE_CACHE = BASE_CACHE + "image/";
    /**
     * 录音、语音缓存目录
     */
    public static final String VOICE_CACHE_DIR = BASE_CACHE + "voice/";
    /**
     * 视频缓存目录
     */
    public static final String VEDIO_CACHE_DIR = BASE_CACHE + "video/";
}
