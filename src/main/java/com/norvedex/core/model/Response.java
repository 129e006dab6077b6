/*
 * Implementations fill their own fields from the server's reply text and may throw when that text
 * cannot be parsed.
 */
package com.norvedex.core.model;

/**
 * 会员服务器应答
 */
public interface Response {

    void parseFromResponseStr(String responseStr) throws Exception;
}
