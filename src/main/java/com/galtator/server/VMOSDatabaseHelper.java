/*
 * Keeps the SQLite database "vmos.db" at schema version 4, with a vm table of per-machine records
 * and a vm_state table whose uuid rows point at vm.uuid with cascading delete and update. onCreate
 * builds both tables, onOpen turns on foreign-key checks so those cascades take effect, and
 * onUpgrade adds the columns that older files lack.
 */
package com.galtator.server;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.galtator.logger.Logger;

public class VMOSDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Schema version that introduced vm.property_info; onUpgrade adds that column only for files
     * older than this.
     */
    public static final int VERSION_PROPERTY_INFO = 3;
    /**
     * Passed to the superclass, so raising it makes SQLiteOpenHelper call onUpgrade on existing
     * files.
     */
    public static final int DB_VERSION = 4;

    public VMOSDatabaseHelper(Context context) {
        super(context, "vmos.db", null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Either both tables are created or neither is: an exception skips
        // setTransactionSuccessful, so endTransaction rolls back, and the error is only printed.
        db.beginTransaction();
        try {
            // 创建虚拟机信息表
            db.execSQL("CREATE TABLE IF NOT EXISTS vm" +
                    "(id INTEGER primary key autoincrement, " +
                    "vm_id INTEGER(16) NOT NULL, " +
                    "uuid TEXT UNIQUE NOT NULL, " +
                    "rom_info TEXT, " +
                    "env_info TEXT, " +
                    "default_env_info TEXT, " +
                    "property_info TEXT, " +
                    "create_at TIMESTAMP DEFAULT CURRENT_TIMESTAMP, " +
                    "update_at TIMESTAMP DEFAULT CURRENT_TIMESTAMP" +
                    ")");
            // 创建虚拟机状态表
            db.execSQL("CREATE TABLE IF NOT EXISTS vm_state" +
                    "(id INTEGER primary key autoincrement, " +
                    "uuid TEXT UNIQUE NOT NULL, " +
                    "status INTEGER(2), " +
                    "boot_timestamp BIGINT, " +
                    "boot_uptime_timestamp BIGINT, " +
                    "uptime BIGINT, " +
                    "create_at TIMESTAMP DEFAULT CURRENT_TIMESTAMP, " +
                    "update_at TIMESTAMP DEFAULT CURRENT_TIMESTAMP, " +
                    "FOREIGN KEY (uuid) REFERENCES vm(uuid) ON DELETE CASCADE ON UPDATE CASCADE" +
                    ")");
            db.setTransactionSuccessful();
            Logger.log("VMOSServerSQLiteOpenHelper onCreate");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        try {
            if (!db.isReadOnly()) {
                db.execSQL("PRAGMA foreign_keys=ON;");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            Logger.log("准备执行数据库升级 %d -> %d", oldVersion, newVersion);
            // Example: a version 2 file gets both ALTERs; a version 3 file gets only
            // default_env_info.
            if (oldVersion < VERSION_PROPERTY_INFO) {
                db.execSQL("ALTER TABLE vm ADD COLUMN property_info TEXT");
            }
            if (oldVersion < DB_VERSION) {
                db.execSQL("ALTER TABLE vm ADD COLUMN default_env_info TEXT");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
