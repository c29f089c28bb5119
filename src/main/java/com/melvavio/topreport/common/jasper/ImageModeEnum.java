package com.melvavio.topreport.common.jasper;

/**
 * 报表导出图片类型.
 * 
 */

@Deprecated
public enum ImageModeEnum {

    /** 缺省 */
    DEFAULT,

    /** 将图片导出到磁盘 */
    DISK,

    /** 在线 */
    ONLINE
}
