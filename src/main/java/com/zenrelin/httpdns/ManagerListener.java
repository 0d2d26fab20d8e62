/*
 * Keeps a list of event listeners and, on notifyListeners, calls onEvent on each in the order
 * added; a listener added twice is called twice.
 */
package com.zenrelin.httpdns;

import java.util.ArrayList;
import java.util.List;

/**
 * httpdns事件管理器
 */
public class ManagerListener {

    private List<HttpDnsEventListener> listeners = new ArrayList<HttpDnsEventListener>();

    public final void addListener(HttpDnsEventListener listener) {
        listeners.add(listener);
    }

    public final void notifyListeners() {
        for (HttpDnsEventListener listener : listeners) {
            listener.onEvent();
        }
    }
}
