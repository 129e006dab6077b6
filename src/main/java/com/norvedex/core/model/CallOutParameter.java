package com.norvedex.core.model;

/**
 * 返回给调用方应用的参数
 */
public class CallOutParameter {
}
