/*
 * Three constants that tag the kind of a pooled task.
 */
package com.zenrelin.httpdns;

/**
 * 线程池任务类型：请求httpdns、探测系统DNS、探测连接
 */
public enum ThreadType {
    HTTPDNSREQUEST, SYSTEMDNSTEST, SYSTEMHTTPTEST
}
