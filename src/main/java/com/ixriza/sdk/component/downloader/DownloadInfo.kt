package com.ixriza.sdk.component.downloader

/**
 * description：下载缓存信息
 */
data class DownloadInfo(
    /**
     * key 指定一个url进行下载
     */
    var fileKey: String,

    /**
     * 下载的总大小
     */
    var totalSize: Long,

    /**
     * 已下载的大小
     */
    var downloaded: Long,

    /**
     * 起始位置
     */
    var startPos: Long,

    /**
     * 结束位置
     */
    var endPos: Long
)
