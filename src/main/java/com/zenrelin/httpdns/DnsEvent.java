/*
 * Extends EventObject with an HttpDns as its source and carries a message type, a message and a
 * test result. Each setter returns the event, so the fields can be set in one chained expression.
 */
package com.zenrelin.httpdns;

import java.util.EventObject;

/**
 * httpdns事件：来源、类型、说明，及系统DNS/连接探测的结果
 */
public class DnsEvent extends EventObject {

    private MessageType type;
    private String message;
    private String testResult;

    public DnsEvent(HttpDns source, MessageType type) {
        super(source);
        this.type = type;
    }

    public MessageType getType() {
        return type;
    }

    public DnsEvent setType(MessageType type) {
        this.type = type;
        return this;
    }

    public String getMessage() {
        return message;
    }

    public DnsEvent setMessage(String message) {
        this.message = message;
        return this;
    }

    public String getTestResult() {
        return testResult;
    }

    public DnsEvent setTestResult(String testResult) {
        this.testResult = testResult;
        return this;
    }
}
