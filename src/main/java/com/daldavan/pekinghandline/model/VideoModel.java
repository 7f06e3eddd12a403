package com.daldavan.pekinghandline.model;

import java.io.Serializable;

/**
 * 视频列表中的一条，随 NewsModel 的 data 一起返回；没有字段被读取
 */
public class VideoModel implements Serializable {
}
