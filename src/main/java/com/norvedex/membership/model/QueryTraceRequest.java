/*
 * Adds a byte buffer to LoginRequest; serialize = false on its getter keeps it out of the JSON
 * that geneteToParamStr builds.
 */
package com.norvedex.membership.model;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 流水查询请求
 */
public class QueryTraceRequest extends LoginRequest {
    private byte[] buffer;

    /**
     * 应用证书(DER),用于取公钥,不上送
     */
    @JSONField(serialize = false)
    public byte[] getBuffer() {
        return buffer;
    }

    public void setBuffer(byte[] buffer) {
        this.buffer = buffer;
    }
}
