package com.zenrelin.httpdns;

import java.util.List;

/**
 * httpdns事件管理器
 */
public class ManagerListener {

    private List<HttpDnsEventListener> listeners;

    public final void notifyListeners() {
        for (HttpDnsEventListener listener : listeners) {
            listener.onEvent();
        }
    }
}
