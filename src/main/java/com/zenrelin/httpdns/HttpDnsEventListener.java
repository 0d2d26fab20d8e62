/*
 * A callback with one method that takes no arguments, so the call passes no event data to the
 * listener.
 */
package com.zenrelin.httpdns;

/**
 * httpdns事件监听
 */
public interface HttpDnsEventListener {
    void onEvent();
}
