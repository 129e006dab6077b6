/*
 * Keeps, through OrmLite over SQLite, the count of offline quick-pass records on the card reader
 * that have not yet been uploaded. Reads look up the row with the fixed QpbocTradeCount.ID.
 * addOrCutOneQqbpocFlow reads that count, moves it by one and saves it with createOrUpdate, and
 * verifyQpbocFlowCount saves the reader's figure. Both writers are synchronized on this helper, so
 * one read-modify-write cannot interleave with another writer.
 */
package com.norvedex.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.norvedex.core.model.QpbocTradeCount;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * 本地数据库:保存读卡器中未上送的闪付脱机流水笔数
 */
public class OrmliteDBHelper extends OrmLiteSqliteOpenHelper {
    private static final String DATABASE_NAME = "aip.db";
    private static final int DATABASE_VERSION = 1;

    public OrmliteDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            // Runs only when the database file is first created.
            TableUtils.createTable(connectionSource, QpbocTradeCount.class);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
    }

    private Dao<QpbocTradeCount, Integer> getCountDao() throws SQLException {
        return getDao(QpbocTradeCount.class);
    }

    /**
     * 未上送的脱机流水笔数
     */
    public int getQpbocTradeCount() throws SQLException {
        QpbocTradeCount model = getCountDao().queryForId(QpbocTradeCount.ID);
        // A missing row reads as zero.
        return model == null ? 0 : model.getCount();
    }

    /**
     * 脱机流水笔数加一(add为true)或减一,不小于0
     */
    public synchronized void addOrCutOneQqbpocFlow(boolean add) throws SQLException {
        QpbocTradeCount model = new QpbocTradeCount();
        // Floored at zero, so a count of 0 with add false stays 0, and 3 becomes 4 with add true.
        model.setCount(Math.max(0, getQpbocTradeCount() + (add ? 1 : -1)));
        getCountDao().createOrUpdate(model);
    }

    /**
     * 以读卡器中的流水笔数同步本地笔数
     */
    public synchronized boolean verifyQpbocFlowCount(QpbocTradeCount model) throws SQLException {
        // True only when exactly one row was inserted or updated; the model's id decides which
        // row.
        return getCountDao().createOrUpdate(model).getNumLinesChanged() == 1;
    }
}
