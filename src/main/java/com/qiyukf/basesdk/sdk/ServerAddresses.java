package com.qiyukf.basesdk.sdk;

/**
 * 服务器地址配置：为空的项使用内置默认地址
 */
public class ServerAddresses {

    /**
     * LBS 地址，取长连接地址
     */
    public String lbs;

    /**
     * LBS 不可用时的默认长连接地址，ip:port
     */
    public String defaultLink;

    /**
     * 文件下载地址的主机
     */
    public String nosDownload;

    /**
     * 文件上传地址
     */
    public String nosUpload;
}
