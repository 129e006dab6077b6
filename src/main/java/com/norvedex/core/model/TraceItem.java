/*
 * isSection returns true for a group header and false for a data row, letting one list mix both.
 */
package com.norvedex.core.model;

/**
 * 流水列表项:流水数据或分组标题
 */
public interface TraceItem {

    boolean isSection();
}
