/*
 * Content provider over three SQLite tables (constants, functions and expressions), addressed by
 * URIs under an authority taken from the provider info. Each table has a collection URI and a
 * numeric row URI. Matcher codes 1, 3 and 5 stand for the tables and 2, 4 and 6 for single rows;
 * every operation dispatches on these codes and rejects any other URI. Queries go through
 * per-table projection maps that add computed formula, type and status columns, and each write
 * notifies observers of the URI it changed.
 */
package us.evveno.android.lib;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;

public class LibraryProvider extends ContentProvider {

    /**
     * Maps requested column names to SQL; only these keys may appear in a query projection on
     * constants, since SQLiteQueryBuilder rejects unknown columns once a map is set.
     */
    private static HashMap<String, String> constantsColumns;
    static {
        constantsColumns = new HashMap<String, String>();
        constantsColumns.put("_id", "_id");
        constantsColumns.put("name", "name");
        constantsColumns.put("subscript", "subscript");
        constantsColumns.put("expression", "expression");
        constantsColumns.put("description", "description");
        constantsColumns.put("modified", "modified");
        // Formula joins the name, an optional bracketed subscript and the expression: name g,
        // subscript 0 and expression 9.81 give g[0]=9.81, and an empty subscript gives g=9.81.
        constantsColumns.put("formula", 
                "name||(CASE WHEN LENGTH(SUBSCRIPT) > 0 THEN '['||SUBSCRIPT||']' ELSE '' END)||'='||expression as formula");
        // Every constant row reports type 'c', so rows from the three tables can be told apart by
        // this column.
        constantsColumns.put("type", "'c' as type");
        constantsColumns.put("status", "status");
    }

    private static HashMap<String, String> functionsColumns;
    static {
        functionsColumns = new HashMap<String, String>();
        functionsColumns.put("_id", "_id");
        functionsColumns.put("name", "name");
        functionsColumns.put("params", "params");
        functionsColumns.put("expression", "expression");
        functionsColumns.put("description", "description");
        functionsColumns.put("modified", "modified");
        // Functions render as name(params) with no expression, so name f and params x give f(x).
        functionsColumns.put("formula", 
                "name||'('||params||')' as formula");
        // Functions report type 'f'.
        functionsColumns.put("type", "'f' as type");
        functionsColumns.put("status", "status");
    }
    

    private static HashMap<String, String> expressionsColumns;
    static {
        expressionsColumns = new HashMap<String, String>();
        expressionsColumns.put("_id", "_id");
        expressionsColumns.put("name", "name");
        expressionsColumns.put("expression", "expression");
        expressionsColumns.put("description", "description");
        expressionsColumns.put("modified", "modified");
        // Expressions show only their name as formula.
        expressionsColumns.put("formula", 
                "name as formula");
        // Unlike the other tables, type is a stored column here, and insert requires it.
        expressionsColumns.put("type", "type");
        // Status is reported as 0 for every expression row.
        expressionsColumns.put("status", "0 as status");
    }
    
    /**
     * Built in onCreate from the authority that attachInfo stores.
     */
    private UriMatcher uriMatcher;

    private LibraryDatabaseHelper dbHelper;

    /**
     * The authority is stored before super.attachInfo because the framework calls onCreate from
     * there, and onCreate registers the URI patterns with that authority.
     */
    @Override
    public void attachInfo(Context context, ProviderInfo info) {
        LibraryAuthority.authority = info.authority;
        super.attachInfo(context, info);
    }

    /**
     * Table URIs delete with the caller's where as given, while row URIs add the id; for example,
     * constants/7 with where status=1 becomes _id=7 AND (status=1). Observers of the URI are
     * notified even when no row was deleted.
     */
    @Override
    public int delete(Uri uri, String where, String[] args) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        int deleted;

        switch (uriMatcher.match(uri)) {
            case 1: {
                deleted = db.delete("constants", where, args);
                break;
            }
            case 2: {
                // The first path segment is the table name, so index 1 is the numeric id matched
                // by #.
                String id = uri.getPathSegments().get(1);
                deleted = db.delete("constants", "_id=" +
                        id + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), args);
                break;
            }
            case 3: {
                deleted = db.delete("functions", where, args);
                break;
            }
            case 4: {
                String id = uri.getPathSegments().get(1);
                deleted = db.delete("functions", "_id=" +
                        id + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), args);
                break;
            }
            case 5: {
                deleted = db.delete("expressions", where, args);
                break;
            }
            case 6: {
                String id = uri.getPathSegments().get(1);
                deleted = db.delete("expressions", "_id=" +
                        id + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), args);
                break;
            }
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        getContext().getContentResolver().notifyChange(uri, null);

        return deleted;
    }

    /**
     * Collection URIs report vnd.android.cursor.dir types, and row URIs report
     * vnd.android.cursor.item types.
     */
    @Override
    public String getType(Uri uri) {
        String type;
        switch (uriMatcher.match(uri)) {
            case 1:
                type = "vnd.android.cursor.dir/us.evveno.constant";
                break;
            case 2:
                type = "vnd.android.cursor.item/us.evveno.constant";
                break;
            case 3:
                type = "vnd.android.cursor.dir/us.evveno.function";
                break;
            case 4:
                type = "vnd.android.cursor.item/us.evveno.function";
                break;
            case 5:
                type = "vnd.android.cursor.dir/us.evveno.expression";
                break;
            case 6:
                type = "vnd.android.cursor.item/us.evveno.expression";
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return type;
    }

    /**
     * Only the three table URIs accept inserts; row URIs fall through to the unknown-URI error.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri out = null;

        switch (uriMatcher.match(uri)) {
            case 1: {
                final ContentValues inserted;
                if (values != null) {
                    // Works on a copy so the defaults added below do not change the caller's
                    // values.
                    inserted = new ContentValues(values);
                } else {
                    inserted = new ContentValues();
                }

                Long now = System.currentTimeMillis();

                // Validate the required values
                if (inserted.containsKey("name") == false) {
                    throw new IllegalArgumentException("Missing constant name");
                }
                if (inserted.containsKey("expression") == false) {
                    throw new IllegalArgumentException("Missing constant expression");
                }
                // A missing modified becomes the current time in milliseconds, and a missing
                // status becomes 0.
                if (inserted.containsKey("modified") == false) {
                    inserted.put("modified", now);
                }
                if (inserted.containsKey("status") == false) {
                    inserted.put("status", 0);
                }

                final SQLiteDatabase db = dbHelper.getWritableDatabase();
                long rowId = db.insert("constants", null, inserted);
                // SQLiteDatabase.insert returns -1 on failure; on success the new row URI is
                // notified and returned, and the break skips the SQLException.
                if (rowId > 0) {
                    out = ContentUris.withAppendedId(ConstantsTable.getConstantsUri(), rowId);
                    getContext().getContentResolver().notifyChange(out, null);
                    break;
                }
                throw new SQLException("Failed to insert row into " + uri);
            }
            case 3: {
                final ContentValues inserted;
                if (values != null) {
                    inserted = new ContentValues(values);
                } else {
                    inserted = new ContentValues();
                }

                Long now = System.currentTimeMillis();

                // Validate the required values
                if (inserted.containsKey("name") == false) {
                    throw new IllegalArgumentException("Missing function name");
                }
                if (inserted.containsKey("expression") == false) {
                    throw new IllegalArgumentException("Missing function expression");
                }
                if (inserted.containsKey("modified") == false) {
                    // Functions get the same modified and status defaults as constants.
                    inserted.put("modified", now);
                }
                if (inserted.containsKey("status") == false) {
                    inserted.put("status", 0);
                }

                final SQLiteDatabase db = dbHelper.getWritableDatabase();
                long rowId = db.insert("functions", null, inserted);
                if (rowId > 0) {
                    out = ContentUris.withAppendedId(FunctionsTable.getFunctionsUri(), rowId);
                    getContext().getContentResolver().notifyChange(out, null);
                    break;
                }
                throw new SQLException("Failed to insert row into " + uri);
            }
            case 5: {
                final ContentValues inserted;
                if (values != null) {
                    inserted = new ContentValues(values);
                } else {
                    inserted = new ContentValues();
                }

                Long now = System.currentTimeMillis();

                // Validate the required values
                if (inserted.containsKey("name") == false) {
                    throw new IllegalArgumentException("Missing expression name");
                }
                if (inserted.containsKey("expression") == false) {
                    throw new IllegalArgumentException("Missing expression expression");
                }
                // Expressions must carry a type and get only a modified default; no status is
                // added here.
                if (inserted.containsKey("type") == false) {
                    throw new IllegalArgumentException("Missing type expression");
                }
                if (inserted.containsKey("modified") == false) {
                    inserted.put("modified", now);
                }

                final SQLiteDatabase db = dbHelper.getWritableDatabase();
                long rowId = db.insert("expressions", null, inserted);
                if (rowId > 0) {
                    out = ContentUris.withAppendedId(ExpressionsTable.getExpressionsUri(), rowId);
                    getContext().getContentResolver().notifyChange(out, null);
                    break;
                }
                throw new SQLException("Failed to insert row into " + uri);
            }
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        return out;
    }

    /**
     * The patterns use #, so row URIs match only a numeric last segment; returning true reports
     * that the provider loaded.
     */
    @Override
    public boolean onCreate() {
        // With NO_MATCH, unregistered URIs match -1, which each switch sends to its default
        // branch.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(LibraryAuthority.authority, "constants", 1);
        uriMatcher.addURI(LibraryAuthority.authority, "constants/#", 2);
        uriMatcher.addURI(LibraryAuthority.authority, "functions", 3);
        uriMatcher.addURI(LibraryAuthority.authority, "functions/#", 4);
        uriMatcher.addURI(LibraryAuthority.authority, "expressions", 5);
        uriMatcher.addURI(LibraryAuthority.authority, "expressions/#", 6);

        dbHelper = new LibraryDatabaseHelper(getContext());
        return true;
    }

    /**
     * Table queries order by name by default (constants then by subscript); row queries restrict
     * _id to the last path segment and pass sortOrder through, which may be null.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        String orderBy;

        switch (uriMatcher.match(uri)) {
            case 1:
                qb.setTables("constants");
                qb.setProjectionMap(constantsColumns);
                // An empty or null sortOrder on a table URI is replaced by the default order.
                if (TextUtils.isEmpty(sortOrder)) {
                    orderBy = "name ASC, subscript ASC";
                } else {
                    orderBy = sortOrder;
                }
                break;
            case 2:
                qb.setTables("constants");
                qb.setProjectionMap(constantsColumns);
                qb.appendWhere("_id=" + uri.getLastPathSegment());
                orderBy = sortOrder;
                break;
            case 3:
                qb.setTables("functions");
                qb.setProjectionMap(functionsColumns);
                if (TextUtils.isEmpty(sortOrder)) {
                    orderBy = "name ASC";
                } else {
                    orderBy = sortOrder;
                }
                break;
            case 4:
                qb.setTables("functions");
                qb.setProjectionMap(functionsColumns);
                qb.appendWhere("_id=" + uri.getLastPathSegment());
                orderBy = sortOrder;
                break;
            case 5:
                qb.setTables("expressions");
                qb.setProjectionMap(expressionsColumns);
                if (TextUtils.isEmpty(sortOrder)) {
                    orderBy = "name ASC";
                } else {
                    orderBy = sortOrder;
                }
                break;
            case 6:
                qb.setTables("expressions");
                qb.setProjectionMap(expressionsColumns);
                qb.appendWhere("_id=" + uri.getLastPathSegment());
                orderBy = sortOrder;
                break;

            default:
                // If the URI doesn't match any of the known patterns, throw an exception.
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // qb.query applies the projection map and any appended _id restriction together with the
        // caller's selection.
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor c = qb.query(
                db,
                projection,
                selection,
                selectionArgs,
                null,
                null,
                orderBy);

        // Registers the cursor for notifications on the queried URI, so content observers see
        // later notifyChange calls for it.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    /**
     * Uses the same where combining as delete, with the id taken from the second path segment;
     * observers are notified whatever count results.
     */
    @Override
    public int update(Uri uri, ContentValues values, String where, String[] args) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count;

        switch (uriMatcher.match(uri)) {
            case 1:
                count = db.update("constants", values, where, args);
                break;

            case 2:
                String id = uri.getPathSegments().get(1);
                count = db.update(
                        "constants",
                        values,
                        "_id=" + id
                        + (!TextUtils.isEmpty(where) ? " AND ("
                                + where + ')' : ""),
                        args);
                break;
            case 3:
                count = db.update("functions", values, where, args);
                break;

            case 4:
                String id_function = uri.getPathSegments().get(1);
                count = db.update(
                        "functions",
                        values,
                        "_id=" + id_function
                        + (!TextUtils.isEmpty(where) ? " AND ("
                                + where + ')' : ""),
                        args);
                break;
            case 5:
                count = db.update("expressions", values, where, args);
                break;

            case 6:
                String id_expression = uri.getPathSegments().get(1);
                count = db.update(
                        "expressions",
                        values,
                        "_id=" + id_expression
                        + (!TextUtils.isEmpty(where) ? " AND ("
                                + where + ')' : ""),
                        args);
                break;

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

}
