/*
 * Three constants used as the type of a DnsEvent.
 */
package com.zenrelin.httpdns;

/**
 * httpdns事件类型：解析应答出错、尚无结果、请求失败
 */
public enum MessageType {
    RESLOVERROR, DNSNONE, DNSFAIL
}
