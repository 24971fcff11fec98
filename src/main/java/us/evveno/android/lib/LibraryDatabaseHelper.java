/*
 * Creates and migrates the SQLite file library.db, which holds constants, functions and saved
 * expressions at schema version 9. onCreate builds all three tables fresh. onUpgrade runs
 * cumulative steps keyed on the old version, so one upgrade can run several blocks in sequence.
 */
package us.evveno.android.lib;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

class LibraryDatabaseHelper extends SQLiteOpenHelper {

    LibraryDatabaseHelper(Context context) {
        super(context, "library.db", null, 9);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE constants (_id INTEGER PRIMARY KEY,name TEXT,subscript TEXT,expression TEXT,description TEXT,modified INTEGER,status INTEGER NOT NULL DEFAULT 0,category TEXT,owner TEXT);");
        db.execSQL("CREATE TABLE functions (_id INTEGER PRIMARY KEY,name TEXT,params TEXT,expression TEXT,description TEXT,modified INTEGER,status INTEGER NOT NULL DEFAULT 0,category TEXT,owner TEXT);");
        db.execSQL("CREATE TABLE expressions (_id INTEGER PRIMARY KEY,name TEXT,expression TEXT,description TEXT,modified INTEGER,type TEXT);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion,
            int newVersion) {
        // Databases older than version 2 are dropped and rebuilt, losing their rows.
        if (oldVersion < 2) {
            Log.w("LibraryProvider", "Upgrading database from version "
                    + oldVersion + " to " + newVersion
                    + ", which will destroy all old data");

            db.execSQL("DROP TABLE IF EXISTS constants");
            db.execSQL("DROP TABLE IF EXISTS functions");
            db.execSQL("DROP TABLE IF EXISTS expressions");
            onCreate(db);
            // The fresh tables already have the current schema
            return;
        }
        // For example, an upgrade from version 3 runs this block and then the blocks for below 5,
        // 7, 8 and 9, in that order.
        if (oldVersion < 4) {
            db.execSQL("DROP TABLE IF EXISTS graphs");
            db.execSQL("ALTER TABLE expressions ADD type TEXT");
        }
        if (oldVersion < 5) {
            db.execSQL("UPDATE expressions SET TYPE='e' WHERE TYPE IS NULL");
        } else if (oldVersion == 5) {
            try {
                db.execSQL("ALTER TABLE expressions ADD type TEXT");
                db.execSQL("UPDATE expressions SET TYPE='e' WHERE TYPE IS NULL");
            } catch (Exception ignore) {
                // Ignore if already exists
            }
        }
        // The new NOT NULL column needs a DEFAULT so existing rows can take a value. The UPDATE
        // then sets every existing row to status 0, which the list's switch shows as on.
        if (oldVersion < 7) {
            db.execSQL("ALTER TABLE constants ADD status INTEGER NOT NULL DEFAULT 0");
            db.execSQL("ALTER TABLE constants ADD category TEXT");
            db.execSQL("ALTER TABLE constants ADD owner TEXT");
            db.execSQL("UPDATE constants SET status=0");
        }
        if (oldVersion < 8) {
            db.execSQL("ALTER TABLE functions ADD status INTEGER NOT NULL DEFAULT 0");
            db.execSQL("ALTER TABLE functions ADD category TEXT");
            db.execSQL("ALTER TABLE functions ADD owner TEXT");
            db.execSQL("UPDATE functions SET status=0");
        }
        // Copies each function's args value into the new params column, then clears args.
        if (oldVersion < 9) {
            db.execSQL("ALTER TABLE functions ADD params TEXT");
            db.execSQL("UPDATE functions SET params = args");
            db.execSQL("UPDATE functions SET args = NULL");
        }
    }
}
