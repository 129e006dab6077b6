/*
 * Every instance starts with id ID and no setter changes it, so all instances map to the same
 * primary-key row holding count.
 */
package com.norvedex.core.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 本地记录的未上送闪付脱机流水笔数,表中只有一行
 */
@DatabaseTable(tableName = "qpboc_trade_count")
public class QpbocTradeCount {
    public static final int ID = 1;

    @DatabaseField(id = true)
    private Integer id = ID;

    @DatabaseField
    private int count;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
