/*
 * Describes a SQLite database of three tables and creates them. Each nested class pairs a table's
 * column names and column positions with its CREATE TABLE statement. onCreate runs all three
 * statements when SQLiteOpenHelper first creates the database file. The index constants follow the
 * column order of the matching statement, so they match Cursor positions only for queries that
 * return every column in table order.
 */
package tw.com.velrenia.papago;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class PapagoLifeDbOpenHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "papagolife";
    /**
     * Passed to SQLiteOpenHelper. Raising it makes the helper call onUpgrade on an existing
     * database instead of onCreate, so a schema change needs both a new number and upgrade code.
     */
    public static final int DATABASE_VERSION = 1;

    public static final String TABLENAME_IMAP_UPDATE_TRX_SEQ = "IMapUpdateTrxSeq";
    public static final String TABLENAME_KVP = "Kvp";
    public static final String TABLENAME_EFFECTIVE_VERSIONS = "EffectiveVersions";

    public static class Kvp {
        //col index
        public static final int colIndexID = 0;
        public static final int colIndexKey = 1;
        public static final int colIndexValue = 2;
        //col name
        public static final String colNameID = "id";
        public static final String colNameKey = "key";
        public static final String colNameValue = "value";
        // key
        public static final String colKeyCurrVer = "currVer";
        public static final String colKeyNaviMapPath = "naviMapPath";
        public static final String colKeySuffixVer = ".ver";
        public static final String colKeySuffixDesc = ".desc";
        public static final String colKeySuffixOpType = ".opType";
        public static final String colKeySuffixTotalSizeRequired = ".totalSizeRequired";
        public static final String colKeySuffixIMapCurrState = ".iMapCurrState";
        public static final String colKeySuffixWorkspacePath = ".workspacePath";
        public static final String colKeySuffixNaviPathDestFullPath = ".naviMapDestFullPath";

        /**
         * id is declared INTEGER with a table-level primary key, which SQLite treats as the rowid.
         * An insert that leaves id out therefore gets the next free value.
         */
        public static final String createStatement = "CREATE TABLE " +
                TABLENAME_KVP +
                " (" +
                colNameID + " INTEGER, " +
                colNameKey + " TEXT NOT NULL, " +
                colNameValue + " TEXT, " +
                "PRIMARY KEY(" + colNameID + " ASC), " +
                "UNIQUE(" + colNameID + ", " + colNameKey + ")" +
                ");";
    }

    /**
     * Besides the id key, UNIQUE(trxID, trxSeqID) lets a given pair appear at most once, so
     * inserting a duplicate pair fails with a constraint error.
     */
    public static class IMapUpdateTrxSeq {
        //col index
        public static final int colIndexID = 0;
        public static final int colIndexTrxID = 1;
        public static final int colIndexTrxSeqID = 2;
        public static final int colIndexUrl = 3;
        public static final int colIndexAttr = 4;
        public static final int colIndexStartTimestamp = 5;
        public static final int colIndexDownloadID = 6;
        public static final int colIndexLocalPath = 7;
        public static final int colIndexLocalExtractedPath = 8;
        public static final int colIndexCompleteTimestamp = 9;
        public static final int colIndexAbortTimestamp = 10;
        // col name
        public static final String colNameID = "id";
        public static final String colNameTrxID = "trxID";
        public static final String colNameTrxSeqID = "trxSeqID";
        public static final String colNameUrl = "url";
        public static final String colNameAttr = "attr";
        public static final String colNameStartTimestamp = "StartTimestamp";
        public static final String colNameDownloadID = "downloadID";
        public static final String colNameLocalPath = "localPath";
        public static final String colNameLocalExtractedPath = "localExtractedPath";
        public static final String colNameCompleteTimestamp = "completeTimestamp";
        public static final String colNameAbortTimestamp = "abortTimestamp";

        public static final String createStatement = "CREATE TABLE " +
                TABLENAME_IMAP_UPDATE_TRX_SEQ +
                " (" +
                colNameID + " INTEGER, " +
                colNameTrxID + " INTEGER, " +
                colNameTrxSeqID + " INTEGER, " +
                colNameUrl + " TEXT, " +
                colNameAttr + " TEXT, " +
                "startTimestamp TEXT, " +
                colNameDownloadID + " INTEGER, " +
                colNameLocalPath + " TEXT, " +
                colNameLocalExtractedPath + " TEXT, " +
                colNameCompleteTimestamp + " TEXT, " +
                colNameAbortTimestamp + " TEXT, " +
                "PRIMARY KEY(" + colNameID + " ASC), " +
                "UNIQUE(" + colNameTrxID + ", " + colNameTrxSeqID + ")" +
                ");";
    }

    /**
     * UNIQUE(version) makes a second insert of the same version text fail, so each version string
     * is stored once and never as null.
     */
    public static class EffectiveVersions {
        //col index
        public static final int colIndexID = 0;
        public static final int colIndexVersion = 1;

        // col name
        public static final String colNameID = "id";
        public static final String colNameVersion = "version";

        public static final String createStatement = "CREATE TABLE " +
                TABLENAME_EFFECTIVE_VERSIONS +
                " (" +
                colNameID + " INTEGER, " +
                colNameVersion + " TEXT NOT NULL, " +
                "PRIMARY KEY(" + colNameID + " ASC), " +
                "UNIQUE(" + colNameVersion + ")" +
                ");";
    }

    /**
     * Nothing is opened here. onCreate runs on the first getWritableDatabase or
     * getReadableDatabase call that finds no database file.
     */
    public PapagoLifeDbOpenHelper(Context context)
    {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // No table references another, so the order of these statements does not matter. A failing
        // statement throws out of onCreate.
        db.execSQL(Kvp.createStatement);
        db.execSQL(IMapUpdateTrxSeq.createStatement);
        db.execSQL(EffectiveVersions.createStatement);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        ;
    }
}
