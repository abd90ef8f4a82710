package com.weltavia.chat.domain;

/**
 * 视频实体类
 *
 */
public class VideoEntity {
    public int ID;
    public String title; //视频标题
    public int duration; //视频的时间
    public int size; // 文件大小
    public String filePath;//视频路径
}
