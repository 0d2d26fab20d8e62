/*
 * An enum with a single network-state constant.
 */
package com.zenrelin.httpdns;

/**
 * 网络状态
 */
public enum NetworkType {
    HTTPDNS_CONNECTNOTYPE
}
