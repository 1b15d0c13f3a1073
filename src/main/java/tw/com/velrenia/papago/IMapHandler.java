/*
 * Downloads, unpacks and commits navigation map data as a message-driven state machine on a Looper
 * thread, and reports each step to the Papago activity's handler. handleMessage dispatches every
 * message according to the current STATE. INIT_REQ checks the SQLite bookkeeping, and
 * BEGIN_INITIAL_DOWNLOAD_REQ either starts a transaction from a fetched YAML descriptor or resumes
 * one already recorded in IMapUpdateTrxSeq. Items are downloaded one at a time: update() receives
 * HttpDownload status and posts ITEM_DOWNLOADED_IND back to this handler, which starts the next
 * item or, after the last one, unzips the files and commits the new version. Transaction state is
 * kept in the Kvp, IMapUpdateTrxSeq and EffectiveVersions tables so that an interrupted run can
 * continue.
 */
package tw.com.velrenia.papago;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.papago.S1.Papago;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.AbstractMap;
import java.util.LinkedHashMap;
import java.util.Observable;
import java.util.Observer;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.Constructor;

import tw.com.velrenia.data.IMapUpdateDescData;
import tw.com.velrenia.data.IMapUpdateDescItemAttrData;
import tw.com.velrenia.data.IMapUpdateDescItemData;
import tw.com.velrenia.data.PpgmAccountInfoData;
import tw.com.velrenia.io.AnyFileUtils;
import tw.com.velrenia.net.HttpDownload;
import tw.com.velrenia.net.HttpDownloadException;
import tw.com.velrenia.papago.PapagoLifeDbOpenHelper.IMapUpdateTrxSeq;
import tw.com.velrenia.papago.PapagoLifeDbOpenHelper.Kvp;
import tw.com.velrenia.util.Unzipper;

/**
 * Handler for map update requests, and Observer of the HttpDownload and Unzipper objects it
 * creates. Request handling runs on the Looper passed to the constructor.
 */
public class IMapHandler extends Handler implements Observer {
	
	private static final String LOG_TAG = "IMapHandler";

	/**
	 * Version stored for currVer and in EffectiveVersions while no map data is recorded. It is
	 * also the version sent when fetching the descriptor for a new start. checkDbIntegrity treats
	 * this value, together with map data found on the device, as an interrupted installation.
	 */
	public static final String NAVI_MAP_DATA_VERSION_NUMBER_NULL = "0";

  /**
   * Version recorded by attachVersionNumberToDb when map data already exist on the device but no
   * transaction has committed a version yet.
   */
  public static final String NAVI_MAP_DATA_VERSION_NUMBER_INITIAL = "nlnn";

  /**
   * Value written for the naviMapPath key by initDbVersionNumber. attachVersionNumberToDb and
   * proceedCommitting later overwrite it with the absolute destination path.
   */
  public static final String NAVI_MAP_DATA_PATH_NULL = "WHERE";

  /**
   * handleMessage acts on NULL, INIT, IN_PROGRESS and PENDING. ABORTING is held only for the
   * duration of the cancel in handleAbortReq, so that update() logs download status instead of
   * acting on it.
   */
  private enum STATE { NULL, INIT, IN_PROGRESS, PENDING, PAUSED, ABORTING };

  /**
   * Kind of operation in progress. It is also written as the "<trxID>.opType" Kvp value when a
   * transaction is deployed.
   */
  private enum OperationType { NULL, IMAP_UPDATE, IMAP_DOWNLOAD};
  
  /**
   * Networks the caller permits. checkConnectivityAvailability turns each value into a
   * connectivity test, and the PENDING state resumes only on a connect indication for a permitted
   * network.
   */
  public enum AllowedNetworkTypes { NULL, WIFI, MOBILE, WIFI_AND_MOBILE };
  
  //
  // This class has a current state and a (maybe) current version
  //
  private STATE _state;
  
  /**
   * Value of the Kvp currVer row, read at the end of checkDbIntegrity and reported in INIT_CNF.
   */
  private String _currVersion;

  /**
   * Every EffectiveVersions row in insertion (id) order, loaded by retrieveEffectiveVersions.
   */
  private String[] _effectiveVersions;
  
  /**
   * Final map directory. Its absolute path is stored with each transaction and compared on resume,
   * its parent must be writable, and the download workspace is derived from that parent.
   */
  private final File _NAVI_MAP_DEST_FULL_PATH;
  
  /**
   * Transaction id, taken from System.currentTimeMillis() at a new start, or _CURR_TRX_ID_INVALID
   * when there is none. It prefixes the per-transaction Kvp keys and groups IMapUpdateTrxSeq rows.
   */
  private long _currTrxID;

  /**
   * trxSeqID of the item being downloaded. It starts at 0 and is incremented on each
   * ITEM_DOWNLOADED_IND to look up the next row of the same transaction.
   */
  private long _currTrxSeqID;

  private OperationType _currOpType;

  /**
   * Download currently running, kept so that handleAbortReq can cancel it.
   */
  private HttpDownload _currHttpDownload;
  
  /**
   * Taken from each BEGIN_INITIAL_DOWNLOAD_REQ and reused for later connectivity checks and for
   * the resume decisions in the PENDING state.
   */
  private AllowedNetworkTypes _allowedOperationNetworkTypes;

  /**
   * Directory name appended to the parent of the destination path to form the workspace base, for
   * example /x/maps/navi gives /x/maps/Download.
   */
  private static final String _USED_EXT_DIR_TYPE = Environment.DIRECTORY_DOWNLOADS;

  /**
   * Workspace subdirectories are named prefix + "_" + trxID, so transaction 42 uses papago_tmp_42.
   */
  private static final String _WORKSPACE_SUBDIR_PREFIX = "papago_tmp";

  private static String _WORKSPACE_SUBDIR;
  
  /**
   * Absolute workspace directory of the current transaction, or null when there is none. It is
   * static, so all instances share it. determineDownloadWorkspacePath and
   * retrieveDownloadWorkspacePath set it, downloads are written into it, and
   * abandonCurrentIMapUpdateTrxSeq deletes it and resets it to null.
   */
  private static String _WORKSPACE_PATH = null;

  /**
   * Returned by initStagedSizeAndSendProceedingOrPendingInd when it has already reported a pending
   * state or an error. Callers must stop without starting work.
   */
  private static final long _INVALID_STAGED_SIZE = -1L;
  /**
   * Bytes already finished in the current phase. Each PROGRESS_IND adds this to the bytes of the
   * running download or archive, so progress keeps growing across items.
   */
  private long _stagedSizeForProgressInd;
  /**
   * Progress step passed to HttpDownload and Unzipper, computed as max(totalSize / _notifyTimes,
   * _MIN_NOTIFY_SIZE). A 524,288,000-byte total gives 524,288 bytes, while a 102,400-byte total
   * gives 102, which is raised to 1024.
   */
  private long _sizeEveryNotify;
  private long _notifyTimes = 1000L;
  private static long _MIN_NOTIFY_SIZE = 1024L;

  private final Papago _papagoLifeActivity;
  /**
   * Handler of the activity. Every confirmation and indication built in this class is sent to it.
   */
  private final Handler _papagoLifeHandler;

  /**
   * Marks _currTrxID as holding no transaction. abandonCurrentIMapUpdateTrxSeq tests for it before
   * stamping abort times.
   */
  private static final int _CURR_TRX_ID_INVALID = -1;
	
  /**
   * Database holding the Kvp, IMapUpdateTrxSeq and EffectiveVersions tables used throughout.
   */
  private SQLiteDatabase _db;

  /**
   * Created in handleNullOnInitReq only after the database check succeeds. Every descriptor,
   * attribute and account serialization goes through it, so download work requires a successful
   * INIT_REQ first.
   */
  private Yaml _yaml;

  /**
   * Set-Cookie value from the last successful login. It is sent with the descriptor request and
   * with every download.
   */
  private String _cookie;

  /**
   * Set in handleNullOnInitReq to the platform's default verifier and applied to each HTTPS
   * connection opened here.
   */
  HostnameVerifier _hostnameVerifier;

  /**
   * Base of the login and descriptor request URLs.
   */
  private static final String WebServiceForMobileServerUrl = "https://service.example/index.php/v1.5";

  /**
   * Serialized to YAML and posted as the body of the login request.
   */
  private final PpgmAccountInfoData _ppgmAccountInfoData;
  /**
   * Static, so each constructor overwrites it. It and _APP_CRED become path segments of the login
   * URL.
   */
  private static String _APP_NAME;
  private static String _APP_CRED;

  /**
   * Payload of INIT_REQ. The flag tells checkDbIntegrity whether map data already exist on the
   * device, which decides whether the initial version is recorded.
   */
  public static class InitReq {
    public boolean isNaviMapDataFound;

    public InitReq(boolean isNaviMapDataFound) {
      this.isNaviMapDataFound = isNaviMapDataFound;
    }

    @Override
    public String toString() {
      return  "isNaviMapDataFound = " + this.isNaviMapDataFound;
    }
  }

  /**
   * Payload of BEGIN_INITIAL_DOWNLOAD_REQ. The PENDING state also builds one with resetAndRestart
   * false to resume an open transaction.
   */
  public static class BeginInitialDownloadReq {
    public boolean resetAndRestart;
    public AllowedNetworkTypes allowedNetworkTypes;

    public BeginInitialDownloadReq(boolean resetAndRestart,
                               AllowedNetworkTypes allowedNetworkTypes) {
      this.resetAndRestart = resetAndRestart;
      this.allowedNetworkTypes = allowedNetworkTypes;
    }

    @Override
    public String toString() {
      return  "resetAndRestart = " + this.resetAndRestart
            + ", allowedNetworkTypes = " + this.allowedNetworkTypes;
    }
  }
  
  /**
   * Payload of BEGIN_UPDATE_REQ, carrying the networks the update may use.
   */
  public static class BeginUpdateReq {
    public AllowedNetworkTypes allowedNetworkTypes;

    public BeginUpdateReq(AllowedNetworkTypes allowedNetworkTypes) {
      this.allowedNetworkTypes = allowedNetworkTypes;
    }

    @Override
    public String toString() {
      return  "allowedNetworkTypes = " + this.allowedNetworkTypes;
    }
  }

  /**
   * Payload of INIT_CNF. On success it carries the current and effective versions read from the
   * database, and on failure handleNullOnInitReq sends isSuccess false with null fields.
   */
  public static class InitCnf {
    public boolean isSuccess;
    public final String currVersion;
    public final String[] effectiveVersions;
    public Exception e;

    public InitCnf(boolean isSuccess, String currVersion, String[] effectiveVersions, Exception e) {
      this.isSuccess = isSuccess;
      this.currVersion = currVersion;
      this.effectiveVersions = effectiveVersions;
      this.e = e;
    }

    @Override
    public String toString() {
      StringBuilder out = new StringBuilder();
      out.append("isSuccess = " + this.isSuccess + ", currVersion = " + this.currVersion);
      for (String effectiveVersion : effectiveVersions) {
        out.append(", effectiveVersion = " + effectiveVersion);
      }
      out.append(", e = " + this.e);

      return out.toString();
    }
  }

  /**
   * Payload of PROCEEDING_IND, sent when a phase starts. totalSizeBytes is the sum of item sizes,
   * weighted for extraction, and totalSizeBytesRequired comes from the descriptor.
   */
  public static class ProceedingInd {
    public OpType opType;
    public long totalSizeBytes;
    public long totalSizeBytesRequired;

    public enum OpType { DOWNLOADING, EXTRACTING };

    public ProceedingInd(OpType opType, long totalSizeBytes, long totalSizeBytesRequired) {
      this.opType = opType;
      this.totalSizeBytes = totalSizeBytes;
      this.totalSizeBytesRequired = totalSizeBytesRequired;
    }

    @Override
    public String toString() {
      return "opType = " + this.opType
          + ", totalSizeBytes = " + this.totalSizeBytes
          + ", totalSizeBytesRequired = " + this.totalSizeBytesRequired;
    }
  }

  /**
   * Payload of COMPLETE_IND. Success carries null message and exception; failure carries the
   * exception and its text.
   */
  public static class CompleteInd {
    public boolean isSuccess;
    public String message;
    public Exception e;

    public CompleteInd(boolean isSuccess, String message, Exception e) {
      this.isSuccess = isSuccess;
      this.message = message;
      this.e = e;
    }

    @Override
    public String toString() {
      return "isSuccess = " + this.isSuccess
          + ", message = " + this.message
          + ", e = " + this.e;
    }
  }

  /**
   * Payload of PENDING_IND, telling the activity what must change before the work can resume.
   */
  public static class PendingInd {
    public enum PendingCause { INSUFFICIENT_SPACE, MEDIA_NOT_AVAILABLE, INTERNET_NEEDED};

    public PendingCause cause;

    public Exception e;

    public PendingInd(PendingCause cause, Exception e) {
      this.cause = cause;
      this.e = e;
    }

    @Override
    public String toString() {
      return "cause = " + this.cause
          + ", e = " + this.e;
    }
  }

  /**
   * Posted by update() to this handler itself when a download completes. id is the download id,
   * which proceedDownloading sets to the IMapUpdateTrxSeq row id.
   */
  public static class ItemDownloadedInd {

    public long id;
    public HttpDownload httpDownload;

    public ItemDownloadedInd(long id,
                             HttpDownload httpDownload) {
      this.id = id;
      this.httpDownload = httpDownload;
    }
  }

	/**
	 * Only stores dependencies and starts in the NULL state. No database, network or file work
	 * happens until INIT_REQ is handled.
	 */
	public IMapHandler(Looper looper,
                     Papago papagoLifeActivity,
                     SQLiteDatabase db,
                     String naviMapDestFullPath,
                     String appName,
                     String appCred,
                     PpgmAccountInfoData ppgmAccountInfoData) {
		super(looper);

    _papagoLifeActivity = papagoLifeActivity;
    // The activity's handler is captured once, so all later indications go to that handler.
    _papagoLifeHandler = _papagoLifeActivity.getHandler();

    _state = STATE.NULL;

    _currVersion = null;

    _effectiveVersions = null;

    _currTrxID = _CURR_TRX_ID_INVALID;

    _currTrxSeqID = -1L;

    _currOpType = OperationType.NULL;
    
    _currHttpDownload = null;

    _allowedOperationNetworkTypes = AllowedNetworkTypes.NULL;

    _stagedSizeForProgressInd = 0L;
    _sizeEveryNotify = 0L;

    _db = db;

    _NAVI_MAP_DEST_FULL_PATH = new File(naviMapDestFullPath); 

    _APP_NAME = appName;
    _APP_CRED = appCred;

    _ppgmAccountInfoData = ppgmAccountInfoData;
	}

  /**
   * Reconciles the number of currVer rows in Kvp with whether map data are present. With zero rows
   * it seeds the tables, and records the initial version if map data exist. With more than one row
   * it renames the tables and reseeds them. With exactly one row holding "0" while map data exist,
   * it abandons any open transaction and then records the initial version. It finishes by loading
   * the effective and current versions.
   */
  public void checkDbIntegrity(boolean isNaviMapDataFound) throws DbIntegrityException {
    Cursor resultSet = 
        _db.query("Kvp", new String[] {"value"}, "key = ?",
                  new String[] {"currVer"}, null, null, null);
    int rowCount = resultSet.getCount();
    if (rowCount == 0) {
      resultSet.close();
      // The original version - just initialized application
      initDbVersionNumber();

      if (isNaviMapDataFound) {
        attachVersionNumberToDb();
      }

    } else if (rowCount == 1) {
      // A count of one but a failed move means the cursor is inconsistent, which is reported as an
      // integrity failure.
      if (!resultSet.moveToFirst()) {
        throw new DbIntegrityException("IMapHandler::checkDbIntegrity() cannot move to first row");
      }
      if (isNaviMapDataFound &&
          resultSet.getString(0).compareTo(NAVI_MAP_DATA_VERSION_NUMBER_NULL) == 0) {
        // This is the case for a partial installation due to restarting the application
        resultSet.close();
        // Open rows are those neither completed nor aborted, ordered by id so that the first row
        // belongs to the earliest transaction.
        resultSet = _db.query("IMapUpdateTrxSeq", null,
                              "completeTimestamp IS NULL AND abortTimestamp IS NULL",
                              null, null, null, "id, trxID, trxSeqID");
        if (resultSet.moveToFirst()) {
          _currTrxID = resultSet.getLong(IMapUpdateTrxSeq.colIndexTrxID);
          try {
            // Restores _WORKSPACE_PATH from Kvp so that the abandon step can delete the files. A
            // required size of 0 means the space test fails only on a negative available size.
            retrieveDownloadWorkspacePath(0L, _currTrxID);
          } catch (MediaNotAvailableException e) {
            // Without a workspace path the abandon step skips file deletion but still stamps
            // abortTimestamp on the rows.
            _WORKSPACE_PATH = null;
          } catch (InsufficientStorageSpaceException e) {
            // Impossible
          }
          // Stamping abortTimestamp takes these rows out of the open-rows query, so a later
          // BEGIN_INITIAL_DOWNLOAD_REQ starts a fresh transaction.
          abandonCurrentIMapUpdateTrxSeq();
        }

        // It is actually an initial stage, so that we need to attach version number into proper place
        attachVersionNumberToDb();

      }
    } else if (rowCount > 1) {
      // Kvp's UNIQUE(id, key) includes the primary key, so it cannot stop duplicate keys. Several
      // currVer rows are therefore possible and are handled by starting over with fresh tables.
      resultSet.close();
      reInitDbTables();
      initDbVersionNumber();

      if (isNaviMapDataFound) {
        attachVersionNumberToDb();
      }
    }
    
    // Runs on every path, so _effectiveVersions and _currVersion always reflect the tables as they
    // stand after the repair.
    retrieveEffectiveVersions();
    _currVersion = getCurrVersion();
  }

  /**
   * Seeds, inside one transaction, currVer = "0", naviMapPath = "WHERE" and an EffectiveVersions
   * row "0". Callers run it only when no currVer row exists, because a second "0" would break the
   * UNIQUE(version) constraint.
   */
  private void initDbVersionNumber() throws DbIntegrityException {
    ContentValues kvpRecord = new ContentValues();
    ContentValues effectiveVersionRecord = new ContentValues();
    
    _db.beginTransaction();

    kvpRecord.put("key", "currVer");
    kvpRecord.put("value", NAVI_MAP_DATA_VERSION_NUMBER_NULL);
    if (_db.insert("Kvp", null, kvpRecord) == -1) {
      throw new DbIntegrityException("Insertion failed - version = " + NAVI_MAP_DATA_VERSION_NUMBER_NULL);
    }
    kvpRecord.clear();

    kvpRecord.put("key", "naviMapPath");
    kvpRecord.put("value", NAVI_MAP_DATA_PATH_NULL);
    if (_db.insert("Kvp", null, kvpRecord) == -1) {
      throw new DbIntegrityException("Insertion failed - naviMapPath = " + NAVI_MAP_DATA_PATH_NULL);
    }
    kvpRecord.clear();

    effectiveVersionRecord.put("version", NAVI_MAP_DATA_VERSION_NUMBER_NULL);
    if (_db.insert("EffectiveVersions", null, effectiveVersionRecord) == -1) {
      throw new DbIntegrityException("Insert failed - version = " + NAVI_MAP_DATA_VERSION_NUMBER_NULL);
    }
    effectiveVersionRecord.clear();

    _db.setTransactionSuccessful();
    _db.endTransaction();

  }

  /**
   * Replaces the seeded values with the initial version and the real destination path, and adds
   * the initial version to EffectiveVersions. The updates need the rows from initDbVersionNumber,
   * and if the version is already listed, UNIQUE(version) makes the insert return -1, which raises
   * DbIntegrityException.
   */
  private void attachVersionNumberToDb() throws DbIntegrityException {
    ContentValues kvpRecord = new ContentValues();
    ContentValues effectiveVersionRecord = new ContentValues();

    _db.beginTransaction();

    kvpRecord.put("value", NAVI_MAP_DATA_VERSION_NUMBER_INITIAL);
    if (_db.update("Kvp", kvpRecord, "key = ?", new String[] {"currVer"}) < 1) {
      throw new DbIntegrityException(
                      "Update failed - kvp.key = currVer, kvp.value = " + NAVI_MAP_DATA_VERSION_NUMBER_INITIAL);
    }
    kvpRecord.clear();

    kvpRecord.put("value", _NAVI_MAP_DEST_FULL_PATH.getAbsolutePath());
    if (_db.update("Kvp", kvpRecord, "key = ?", new String[] {"naviMapPath"}) < 1) {
      throw new DbIntegrityException(
                      "Update failed - kvp.key = naviMapPath, kvp.value = " + _NAVI_MAP_DEST_FULL_PATH.getAbsolutePath());
    }
    kvpRecord.clear();

    effectiveVersionRecord.put("version", NAVI_MAP_DATA_VERSION_NUMBER_INITIAL);
    if (_db.insert("EffectiveVersions", null, effectiveVersionRecord) == -1) {
      throw new DbIntegrityException("Insert failed - version = " + NAVI_MAP_DATA_VERSION_NUMBER_INITIAL);
    }
    effectiveVersionRecord.clear();

    _db.setTransactionSuccessful();
    _db.endTransaction();

  }

  /**
   * Moves the three tables aside under a millisecond suffix (for example Kvp_42) and recreates
   * them empty in one transaction. The old data stay in the renamed tables.
   */
  private void reInitDbTables() {
    _db.beginTransaction();

    // Keep the old tables under a timestamped name and create fresh ones
    long currTimeMillis = System.currentTimeMillis();
    _db.execSQL("ALTER TABLE Kvp RENAME TO Kvp_" + currTimeMillis);
    _db.execSQL("ALTER TABLE IMapUpdateTrxSeq RENAME TO IMapUpdateTrxSeq_" + currTimeMillis);
    _db.execSQL("ALTER TABLE EffectiveVersions RENAME TO EffectiveVersions_" + currTimeMillis);

    _db.execSQL("CREATE TABLE Kvp " + 
                "(id INTEGER, " +
                "key TEXT NOT NULL, " +
                "value TEXT, " +
                "PRIMARY KEY(id ASC), " +
                "UNIQUE(id, key));");

    // UNIQUE(trxID, trxSeqID) allows one row per item per transaction. downloadID, localPath,
    // localExtractedPath and the two end timestamps record how far each item has progressed.
    _db.execSQL("CREATE TABLE IMapUpdateTrxSeq " + 
                "(id INTEGER, " +
                "trxID INTEGER, " +
                "trxSeqID INTEGER, " +
                "url TEXT, " +
                "attr TEXT, " +
                "startTimestamp TEXT, " +
                "downloadID INTEGER, " +
                "localPath TEXT, " +
                "localExtractedPath TEXT, " +
                "completeTimestamp TEXT, " +
                "abortTimestamp TEXT, " +
                "PRIMARY KEY(id ASC), " +
                "UNIQUE(trxID, trxSeqID));");

    _db.execSQL("CREATE TABLE EffectiveVersions " + 
                "(id INTEGER, " +
                "version TEXT NOT NULL, " +
                "PRIMARY KEY(id ASC), " +
                "UNIQUE(version));");

    _db.setTransactionSuccessful();
    _db.endTransaction();
  }
  
  /**
   * Loads every recorded version, oldest first, into _effectiveVersions. An empty table is an
   * integrity failure, since seeding always inserts at least version "0".
   */
  private void retrieveEffectiveVersions() throws DbIntegrityException {
    Cursor resultSet = _db.query("EffectiveVersions", new String[] {"version"}, null,
                                 null, null, null, "id");
    if (resultSet.getCount() < 1) {
      throw new DbIntegrityException("\"EffectiveVersions\" must have at least one valid entry");
    }
    
    String[] effectiveVersions = new String[resultSet.getCount()];
    int count = 0;
    // The array was sized from getCount(), so the loop fills it exactly.
    while (resultSet.moveToNext()) {
      effectiveVersions[count] = resultSet.getString(0);
      ++count;
    }
    resultSet.close();
    _effectiveVersions = effectiveVersions;
  }

  private void doGarbageCollect() {

  }
  
  /**
   * A download is valid only if the name ends in "zip" (any case), the file exists and its length
   * equals the size from the item's stored attributes. For "dir/map.ZIP" the extension is "ZIP",
   * and a name without a dot is compared whole, because lastIndexOf returns -1 and substring(0)
   * keeps the entire string.
   */
  private boolean checkValidDownload(String downloadedFile, IMapUpdateDescItemAttrData iMapUpdateDescItemAttrData) {
    boolean isValidDownload = false;

    String ext = downloadedFile.substring(downloadedFile.lastIndexOf('.') + 1);
    if (ext.compareToIgnoreCase("zip") == 0) {
      File zipFile = new File(downloadedFile);
      if (zipFile.exists()) {
        if (zipFile.length() == iMapUpdateDescItemAttrData.size) {
          isValidDownload = true;
        }
      }
    }

    return isValidDownload;
  }
  
  /**
   * Same extension and existence test as the other overload, without the size comparison.
   */
  private boolean checkValidDownload(String downloadedFile) {
    boolean isValidDownload = false;

    String ext = downloadedFile.substring(downloadedFile.lastIndexOf('.') + 1);
    if (ext.compareToIgnoreCase("zip") == 0) {
      File zipFile = new File(downloadedFile);
      if (zipFile.exists()) {
        isValidDownload = true;
      }
    }

    return isValidDownload;
  }

  /**
   * An empty extraction directory passes. Otherwise it must hold exactly one child named like the
   * destination directory, and a sibling "<dirName>.zip" whose length equals zipFileSize.
   */
  private boolean checkUnzippedFileIntegrity(String localExtractedPath, long zipFileSize) {
    // Check that only one child of navi map destination full path existed
    // Check the navi map destination full path has a proper zipfile with matching name
    // Check the zipfile has a proper content size

    boolean isIntegrityOk = true;

    File localExtractedDir = new File(localExtractedPath);
    String[] children = localExtractedDir.list();

    if (children.length != 0) {
      if (children.length > 1) {
        isIntegrityOk = false;
      } else if (new File(children[0]).getName().compareTo(_NAVI_MAP_DEST_FULL_PATH.getName()) != 0) {
        isIntegrityOk = false;
      } else {
        // - with this not complete check... may wrong if a old manipulated zip file still in correct name?
        File zipFile =
          new File(localExtractedPath +
                   File.separator + ".." + File.separator +
                   localExtractedDir.getName() +
                   '.' +
                   "zip");

        if (!zipFile.exists()) {
          isIntegrityOk = false;
        } else if (zipFile.length() != zipFileSize) {
          isIntegrityOk = false;
        }
      }
    }

    return isIntegrityOk;
  }
  
  /**
   * Cleans up after a failed or cancelled transaction. It deletes the workspace (a deletion
   * failure is only logged), clears the path, stamps abortTimestamp on every row of the current
   * transaction and marks the transaction id invalid.
   */
  public void abandonCurrentIMapUpdateTrxSeq() {
    // attempts to delete the current Workspace resource, not to be bothered if failed
    try {
      if (_WORKSPACE_PATH != null) {
        File workspaceFile = new File(_WORKSPACE_PATH);
        if (workspaceFile.exists()) {
          AnyFileUtils.delete(workspaceFile);
        }
      }
    } catch (Exception e) {
      Log.d("IMapHandler::abondanCurrentIMapUpdateTrxSeq", e.toString());
    }

    _WORKSPACE_PATH = null;

    long abortTimestamp = System.currentTimeMillis();

    // With no valid transaction id there are no rows to stamp, so only the file clean-up happens.
    if (_currTrxID != _CURR_TRX_ID_INVALID) {
      ContentValues iMapUpdateTrxSeqRecord = new ContentValues();
      iMapUpdateTrxSeqRecord.put("abortTimestamp", Long.valueOf(abortTimestamp));
      _db.update("IMapUpdateTrxSeq",
                 iMapUpdateTrxSeqRecord,
                 "trxID = ?",
                 new String[]{String.valueOf(_currTrxID)});
    }
    _currTrxID = _CURR_TRX_ID_INVALID;
  }

  /**
   * HELLO_REQ is answered before the per-state switch. Within each state, a message is either
   * handled, logged and ignored (handleIgnoreMessage), or treated as illegal (handleIllegalMessage
   * asserts). INIT_REQ is handled only in NULL, and ITEM_DOWNLOADED_IND only in IN_PROGRESS.
   */
  @Override
  public void handleMessage(Message msg) {

    Log.d("IMapHandler::handleMessage", "Received - state = " + _state.toString() +
                                                    ", what = " + MSG.IMAP.toString(msg.what));
    if (msg.obj != null) {
      Log.d("IMapHandler::handleMessage", "         - obj = " + msg.obj);
    }

    if(msg.what == MSG.IMAP.HELLO_REQ.ordinal()) {
      _papagoLifeHandler.sendEmptyMessage(MSG.IMAP.WORLD_CNF.ordinal());
    } else if (msg.what == MSG.IMAP.BEGIN_UPDATE_REQ.ordinal()) {
      assert(false);
    }

    switch (_state) {
      case NULL:
        if(msg.what == MSG.IMAP.INIT_REQ.ordinal()) {
          handleNullOnInitReq((InitReq) msg.obj);
        } else if (msg.what == MSG.IMAP.BEGIN_INITIAL_DOWNLOAD_REQ.ordinal()) {
          handleIllegalMessage(msg);
        } else if (msg.what == MSG.IMAP.BEGIN_UPDATE_REQ.ordinal()) {
          handleIllegalMessage(msg);
        } else if (msg.what == MSG.IMAP.WIFI_CONN_IND.ordinal()) {
          handleIgnoreMessage(msg);
        } else if (msg.what == MSG.IMAP.WIFI_DISCONN_IND.ordinal()) {
          handleIgnoreMessage(msg);
        } else if (msg.what == MSG.IMAP.MOBILE_CONN_IND.ordinal()) {
          handleIgnoreMessage(msg);
        } else if (msg.what == MSG.IMAP.MOBILE_DISCONN_IND.ordinal()) {
          handleIgnoreMessage(msg);
        } else if (msg.what == MSG.IMAP.ABORT_REQ.ordinal()) {
          handleIllegalMessage(msg);
        } else if (msg.what == MSG.IMAP.ITEM_DOWNLOADED_IND.ordinal()) {
          handleIllegalMessage(msg);
        } else if (msg.what == MSG.IMAP.PAUSE_REQ.ordinal()) {
          handleIllegalMessage(msg);
        } else if (msg.what == MSG.IMAP.RESUME_REQ.ordinal()) {
          handleIllegalMessage(msg);
        } else {
          Log.d("IMapHandler::handleMessage", "Received (invalid) - state = " + _state.toString() +
                                                    ", what = " + MSG.IMAP.toString(msg.what));
          assert(false);
        }
        break;
      case INIT:
        if(msg.what == MSG.IMAP.INIT_REQ.ordinal()) {
          handleIllegalMessage(msg);
        } else if (msg.what == MSG.IMAP.BEGIN_INITIAL_DOWNLOAD_REQ.ordinal()) {
          assert(msg.obj != null);
          assert(msg.obj instanceof BeginInitialDownloadReq);
          BeginInitialDownloadReq beginInitialDownloadReq = (BeginInitialDownloadReq) msg.obj;
          // Resetting renames the tables, then checkDbIntegrity(false) reseeds them with version
          // "0" without recording the initial version, so the download that follows starts as a
          // new transaction.
          if (beginInitialDownloadReq.resetAndRestart) {
            try {
              reInitDbTables();
              checkDbIntegrity(false);
            } catch (DbIntegrityException e) {
              e.printStackTrace();
              Log.e("IMapHandler::handleMessage", e.toString());
              CompleteInd completeInd = new CompleteInd(false, e.toString(), e);
              _papagoLifeHandler.sendMessage(_papagoLifeHandler.obtainMessage(MSG.IMAP.COMPLETE_IND.ordinal(), completeInd));
              transitToInitState();
              return; // no download on a database that failed its check
            }
          }
          handleInitOnBeginInitialDownloadReq(beginInitialDownloadReq);
        } else if (msg.what == MSG.IMAP.BEGIN_UPDATE_REQ.ordinal()) {
          handleIllegalMessage(msg);
        } else if (msg.what == MSG.IMAP.WIFI_CONN_IND.ordinal()) {
          handleIgnoreMessage(msg);
        } else if (msg.what == MSG.IMAP.WIFI_DISCONN_IND.ordinal()) {
          handleIgnoreMessage(msg);
        } else if (msg.what == MSG.IMAP.MOBILE_CONN_IND.ordinal()) {
          handleIgnoreMessage(msg);
        } else if (msg.what == MSG.IMAP.MOBILE_DISCONN_IND.ordinal()) {
          handleIgnoreMessage(msg);
        } else if (msg.what == MSG.IMAP.ABORT_REQ.ordinal()) {
          handleIgnoreMessage(msg);
        } else if (msg.what == MSG.IMAP.ITEM_DOWNLOADED_IND.ordinal()) {
          handleIllegalMessage(msg);
        } else if (msg.what == MSG.IMAP.PAUSE_REQ.ordinal()) {
          handleIllegalMessage(msg);
        } else if (msg.what == MSG.IMAP.RESUME_REQ.ordinal()) {
          handleIllegalMessage(msg);
        } else {
          Log.d("IMapHandler::handleMessage", "Received (invalid) - state = " + _state.toString() +
                                                    ", what = " + MSG.IMAP.toString(msg.what));
          assert(false);
        }
        break;
      case IN_PROGRESS:
        if(msg.what == MSG.IMAP.INIT_REQ.ordinal()) {
          handleIllegalMessage(msg);
        } else if (msg.what == MSG.IMAP.BEGIN_INITIAL_DOWNLOAD_REQ.ordinal()) {
          handleIllegalMessage(msg);
        } else if (msg.what == MSG.IMAP.BEGIN_UPDATE_REQ.ordinal()) {
          handleIllegalMessage(msg);
        } else if (msg.what == MSG.IMAP.WIFI_CONN_IND.ordinal()) {
          handleIgnoreMessage(msg);
        } else if (msg.what == MSG.IMAP.WIFI_DISCONN_IND.ordinal()) {
          // Losing one network is harmless while another permitted network is still connected.
          // Otherwise INTERNET_NEEDED is reported and the state becomes PENDING, after which
          // update() no longer acts on download status.
          try {
            checkConnectivityAvailability(_allowedOperationNetworkTypes);
          } catch (ConnectivityNotAvailableException e) {
            PendingInd pendingInd = new PendingInd(PendingInd.PendingCause.INTERNET_NEEDED, e);
            _papagoLifeHandler.sendMessage(_papagoLifeHandler.obtainMessage(MSG.IMAP.PENDING_IND.ordinal(), pendingInd));
            transitToPendingState();
          }
        } else if (msg.what == MSG.IMAP.MOBILE_CONN_IND.ordinal()) {
          handleIgnoreMessage(msg);
        } else if (msg.what == MSG.IMAP.MOBILE_DISCONN_IND.ordinal()) {
          try {
            checkConnectivityAvailability(_allowedOperationNetworkTypes);
          } catch (ConnectivityNotAvailableException e) {
            PendingInd pendingInd = new PendingInd(PendingInd.PendingCause.INTERNET_NEEDED, e);
            _papagoLifeHandler.sendMessage(_papagoLifeHandler.obtainMessage(MSG.IMAP.PENDING_IND.ordinal(), pendingInd));
            transitToPendingState();
          }
        } else if (msg.what == MSG.IMAP.ABORT_REQ.ordinal()) {
          // Cancels the running download, abandons the transaction and sends ABORT_CNF, then
          // returns to INIT.
          handleAbortReq();
          transitToInitState();
        } else if (msg.what == MSG.IMAP.ITEM_DOWNLOADED_IND.ordinal()) {
          assert(msg.obj != null);
          assert(msg.obj instanceof ItemDownloadedInd);
          handleInProgressOnItemDownloadedInd((ItemDownloadedInd) msg.obj);
        } else if (msg.what == MSG.IMAP.PAUSE_REQ.ordinal()) {
          handleIllegalMessage(msg);
        } else if (msg.what == MSG.IMAP.RESUME_REQ.ordinal()) {
          // RESUME_REQ has nothing to resume while work is already in progress.
          handleIgnoreMessage(msg);
        } else {
          Log.d("IMapHandler::handleMessage", "Received (invalid) - state = " + _state.toString() +
                                                    ", what = " + MSG.IMAP.toString(msg.what));
          assert(false);
        }
        break;
      case PENDING:
        if(msg.what == MSG.IMAP.INIT_REQ.ordinal()) {
          handleIllegalMessage(msg);
        } else if (msg.what == MSG.IMAP.BEGIN_INITIAL_DOWNLOAD_REQ.ordinal()) {
          handleIllegalMessage(msg);
        } else if (msg.what == MSG.IMAP.BEGIN_UPDATE_REQ.ordinal()) {
          handleIllegalMessage(msg);
        } else if (msg.what == MSG.IMAP.WIFI_CONN_IND.ordinal()) {

          // A Wi-Fi connection resumes only when Wi-Fi is permitted. With MOBILE allowed this
          // indication is dropped. The resume re-enters the begin handler without a reset, and
          // that handler finds the open transaction and continues from its first unfinished item.
          if (_allowedOperationNetworkTypes == AllowedNetworkTypes.WIFI ||
              _allowedOperationNetworkTypes == AllowedNetworkTypes.WIFI_AND_MOBILE) {

            BeginInitialDownloadReq beginInitialDownloadReq =
                          new BeginInitialDownloadReq(false, _allowedOperationNetworkTypes);
            handleInitOnBeginInitialDownloadReq(beginInitialDownloadReq);
          }
        } else if (msg.what == MSG.IMAP.WIFI_DISCONN_IND.ordinal()) {
          handleIgnoreMessage(msg);
        } else if (msg.what == MSG.IMAP.MOBILE_CONN_IND.ordinal()) {

          if (_allowedOperationNetworkTypes == AllowedNetworkTypes.MOBILE ||
              _allowedOperationNetworkTypes == AllowedNetworkTypes.WIFI_AND_MOBILE) {

            BeginInitialDownloadReq beginInitialDownloadReq =
                          new BeginInitialDownloadReq(false, _allowedOperationNetworkTypes);
            handleInitOnBeginInitialDownloadReq(beginInitialDownloadReq);
          }
        } else if (msg.what == MSG.IMAP.MOBILE_DISCONN_IND.ordinal()) {
          handleIgnoreMessage(msg);
        } else if (msg.what == MSG.IMAP.ABORT_REQ.ordinal()) {
          handleAbortReq();
          transitToInitState();
        } else if (msg.what == MSG.IMAP.ITEM_DOWNLOADED_IND.ordinal()) {
          handleIllegalMessage(msg);
        } else if (msg.what == MSG.IMAP.PAUSE_REQ.ordinal()) {
          handleIllegalMessage(msg);
        } else if (msg.what == MSG.IMAP.RESUME_REQ.ordinal()) {

          // An explicit resume retries whatever network is up. doPrerequisiteCheck inside the
          // begin handler applies the connectivity test again and returns to PENDING if it still
          // fails.
          BeginInitialDownloadReq beginInitialDownloadReq =
              new BeginInitialDownloadReq(false, _allowedOperationNetworkTypes);
          handleInitOnBeginInitialDownloadReq(beginInitialDownloadReq);
          
        } else {
          Log.d("IMapHandler::handleMessage", "Received (invalid) - state = " + _state.toString() +
                                                    ", what = " + MSG.IMAP.toString(msg.what));
          assert(false);
        }
        break;
      // PAUSED and ABORTING are not expected at dispatch time.
      case PAUSED:
        assert(false);
        break;
      case ABORTING:
        assert(false);
        break;
      default:
        assert(false);
        break;
    }
  }

  /**
   * Garbage collection is skipped only on the first move out of NULL.
   */
  private void transitToInitState() {
    Log.d(LOG_TAG, "Transitting to " + STATE.INIT.toString() + ", from = " + _state.toString());
    STATE oldState = _state;
    _state = STATE.INIT;

    if(oldState != STATE.NULL) {
      doGarbageCollect();
    }
  }

  private void transitToInitState(boolean isDoGarbageCollection) {
    Log.d(LOG_TAG, "Transitting to " + STATE.INIT.toString() + ", from = " + _state.toString());
    _state = STATE.INIT;

    if(isDoGarbageCollection) {
      doGarbageCollect();
    }
  }

  private void transitToPendingState() {
    Log.d(LOG_TAG, "Transitting to " + STATE.PENDING.toString() + ", from = " + _state.toString());
    _state = STATE.PENDING;
  }

  private void transitToInProgressState() {
    Log.d(LOG_TAG, "Transitting to " + STATE.IN_PROGRESS.toString() + ", from = " + _state.toString());
    _state = STATE.IN_PROGRESS;
  }

  /**
   * For messages that are valid in the current state but need no action.
   */
  void handleIgnoreMessage(Message msg) {
    Log.d(LOG_TAG, "Received (legal but ignored) - state = " + _state + ", what = " + MSG.IMAP.toString(msg.what));
  }

  /**
   * For messages that the current state must not receive; with assertions enabled, they stop
   * execution.
   */
  void handleIllegalMessage(Message msg) {
    Log.d(LOG_TAG, "Received (illegal) - state = " + _state + ", what = " + MSG.IMAP.toString(msg.what));
    assert(false);
  }

  /**
   * Sets _state to ABORTING only around cancel(), so that any status update raised during
   * cancellation is logged by update() and does not become progress or a pending state. The saved
   * state is restored before the transaction is abandoned and ABORT_CNF is sent. The caller then
   * moves to INIT.
   */
  private void handleAbortReq() {
    STATE savedState = _state;
    // Refactor a better way to abort HttpDownload
    if (_currHttpDownload != null) {
      if (_currHttpDownload.getStatus() == HttpDownload.STATUS.DOWNLOADING) {
        _state = STATE.ABORTING;
        _currHttpDownload.cancel();
        _state = savedState;
      }
    }
    abandonCurrentIMapUpdateTrxSeq();
    _papagoLifeHandler.sendEmptyMessage(MSG.IMAP.ABORT_CNF.ordinal());
  }

  /**
   * Runs once, in NULL. It installs a TLS socket factory for all later HttpsURLConnections, keeps
   * the default hostname verifier, checks the database, builds the restricted YAML parser and
   * sends INIT_CNF. Any failure sends an INIT_CNF with isSuccess false and leaves the state NULL,
   * so a later INIT_REQ can try again.
   */
  private void handleNullOnInitReq(InitReq initReq) {
    try {
      // Use the platform's default certificate validation

      SSLContext sslContext = SSLContext.getInstance("TLS");
      // Passing null key managers, trust managers and random source makes the context use the
      // platform's default providers.
      sslContext.init(null, null, null);
      // setDefaultSSLSocketFactory is process-wide, so every HttpsURLConnection created afterwards
      // uses this factory.
      HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());

      _hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();

      checkDbIntegrity(initReq.isNaviMapDataFound);

    } catch (DbIntegrityException e) {
      InitCnf initCnf = new InitCnf(false, null, null ,null);
      _papagoLifeHandler.sendMessage(_papagoLifeHandler.obtainMessage(MSG.IMAP.INIT_CNF.ordinal(), initCnf));
      return;
    } catch (KeyManagementException e) {
      InitCnf initCnf = new InitCnf(false, null, null ,null);
      _papagoLifeHandler.sendMessage(_papagoLifeHandler.obtainMessage(MSG.IMAP.INIT_CNF.ordinal(), initCnf));
      return;
    } catch (NoSuchAlgorithmException e) {
      InitCnf initCnf = new InitCnf(false, null, null ,null);
      _papagoLifeHandler.sendMessage(_papagoLifeHandler.obtainMessage(MSG.IMAP.INIT_CNF.ordinal(), initCnf));
      return;
    }

    // Only the descriptor's own data classes may be named by a tag; the server's reply is not trusted
    _yaml = new Yaml(new Constructor() {
      @Override
      protected Class<?> getClassForName(String name) throws ClassNotFoundException {
        // For example "tw.com.velrenia.data.IMapUpdateDescItemData" is resolved, while any class
        // name outside that package raises ClassNotFoundException and fails the load.
        if (!name.startsWith(IMapUpdateDescData.class.getPackage().getName() + ".")) {
          throw new ClassNotFoundException(name);
        }
        return super.getClassForName(name);
      }
    });

    // Versions come from the checkDbIntegrity call made above, and the handler then enters INIT.
    InitCnf initCnf = new InitCnf(true, _currVersion, _effectiveVersions, null);
    _papagoLifeHandler.sendMessage(_papagoLifeHandler.obtainMessage(MSG.IMAP.INIT_CNF.ordinal(), initCnf));
    transitToInitState();
  }

  /**
   * Checks run in order: external storage mounted, destination parent writable, permitted network
   * connected. The first failure is thrown and mapped by the caller to a PENDING_IND cause.
   */
  private void doPrerequisiteCheck()
      throws MediaNotAvailableException, ConnectivityNotAvailableException {
    checkMediaAvailability();
    checkNaviMapDestParentPathAvailability();
    checkConnectivityAvailability(_allowedOperationNetworkTypes);
  }

  /**
   * Picks one of four paths. If an open transaction still has items to download, downloading
   * resumes. If all items are downloaded but some are not extracted, extraction resumes. If
   * everything is downloaded and extracted, the transaction is committed. With no open
   * transaction, a new one starts from a fetched descriptor. Environment and network failures lead
   * to PENDING; I/O and database failures abandon the transaction through unrecoverableError.
   */
  private void handleInitOnBeginInitialDownloadReq(BeginInitialDownloadReq beginInitialDownloadReq) {
    // Stored first so that the prerequisite checks and any later resume use the networks from this
    // request.
    _allowedOperationNetworkTypes = beginInitialDownloadReq.allowedNetworkTypes;
    Cursor resultSet = null;
    try {
      resultSet =
                _db.query("IMapUpdateTrxSeq", null,
                          "completeTimestamp IS NULL AND abortTimestamp IS NULL",
                          null, null, null, "id, trxID, trxSeqID");

      if (resultSet.moveToFirst()) {
        // existing one

        // check if there's download remaining
        // || unzip remaining
        boolean isToProceedDownloading = false;
        boolean isToProceedExtracting = false;
        int itemsDownloaded = 0;
        int itemsExtracted = 0;

        // First, check that there is a consistent reference to naviMapDestinationFullPath
        _currTrxID = resultSet.getLong(IMapUpdateTrxSeq.colIndexTrxID);
        // Stops the resume if the destination has changed since the transaction was deployed. The
        // resulting exception reaches unrecoverableError, which abandons the transaction.
        checkNaviMapDestFullPath(_currTrxID);
        
        // Second, checks for a list of downloaded and extracted items
        do {
          // downloadID is written when an item's download starts and localPath only when its
          // ITEM_DOWNLOADED_IND is handled. A row interrupted mid-download therefore lacks
          // localPath and is downloaded again. With three rows where only the third lacks
          // localPath, the loop ends on the third row with itemsDownloaded = 2.
          if (resultSet.isNull(IMapUpdateTrxSeq.colIndexDownloadID) || resultSet.isNull(IMapUpdateTrxSeq.colIndexLocalPath)) {
            isToProceedDownloading = true; // if there is one to be downloaded, mission has not finished yet
            break;
          }
          isToProceedDownloading = false;
          itemsDownloaded++;
        } while(resultSet.moveToNext());
        Log.d("IMapHandler::handleInitOnBeginInitialDownloadReq",
              "isToProceedDownloading = " + isToProceedDownloading + ", itemsDownloaded = " + itemsDownloaded);

        if (isToProceedDownloading) {
          // Environment, network and login are checked before any network work. The cursor is
          // still on the first unfinished row, which the reads below rely on.
          doPrerequisiteCheck();

          if (!loginGoLife()) {
            throw new NetworkFailureException("GoLife login failure");
          }

          long iMapUpdateTrxSeqRecordRowID = resultSet.getLong(IMapUpdateTrxSeq.colIndexID);
          _currTrxID = resultSet.getLong(IMapUpdateTrxSeq.colIndexTrxID);
          _currTrxSeqID = resultSet.getLong(IMapUpdateTrxSeq.colIndexTrxSeqID);
          _currOpType = OperationType.IMAP_DOWNLOAD;
          String url = resultSet.getString(IMapUpdateTrxSeq.colIndexUrl);
          resultSet.close();
          // true restores _WORKSPACE_PATH from Kvp. itemsDownloaded sets the staged progress to
          // the total size of the items already finished.
          long totalSize = initStagedSizeAndSendProceedingOrPendingInd(ProceedingInd.OpType.DOWNLOADING, itemsDownloaded, true);
          if (totalSize == _INVALID_STAGED_SIZE) {
            return; // pending or error has already been reported
          }
          _sizeEveryNotify = Math.max(totalSize/_notifyTimes, _MIN_NOTIFY_SIZE);
          // The row id serves both as the record to update and as the download id, which
          // ITEM_DOWNLOADED_IND later carries back.
          proceedDownloading(iMapUpdateTrxSeqRecordRowID, url, iMapUpdateTrxSeqRecordRowID);
        } else {
          // moveToPosition(-1) puts the cursor before the first row and returns false, so a true
          // result is treated as inconsistent.
          if (resultSet.moveToPosition(-1)) {
            throw new DbUpdateException("Impossible - cannot move cursor to position -1");
          }
          while (resultSet.moveToNext()) {
            // itemsExtracted only sets the progress offset. proceedExtracting itself unzips every
            // row of the transaction.
            if (resultSet.isNull(IMapUpdateTrxSeq.colIndexLocalExtractedPath)) {
              isToProceedExtracting = true;
              break;
            }
            itemsExtracted++;
          }
          Log.d("IMapHandler::handleInitOnBeginInitialDownloadReq",
              "isToProceedExtracting = " + isToProceedExtracting + ", itemsExtracted = " + itemsExtracted);

          if (isToProceedExtracting) {
            doPrerequisiteCheck();

            if (!loginGoLife()) {
              throw new NetworkFailureException("GoLife login failure");
            }

            // The cursor still points at the first row that has not been extracted.
            _currTrxID = resultSet.getLong(IMapUpdateTrxSeq.colIndexTrxID);
            _currTrxSeqID = resultSet.getLong(IMapUpdateTrxSeq.colIndexTrxSeqID);
            resultSet.close();
            long totalSize = initStagedSizeAndSendProceedingOrPendingInd(ProceedingInd.OpType.EXTRACTING, itemsExtracted, true);
            if (totalSize == _INVALID_STAGED_SIZE) {
              return; // pending or error has already been reported
            }

            _sizeEveryNotify = Math.max(totalSize/_notifyTimes, _MIN_NOTIFY_SIZE);
            // Extraction, workspace deletion and commit all run before this call returns, which is
            // why the state goes straight back to INIT.
            proceedExtracting(_currTrxID);
            transitToInitState();
          } else {
            // Both Extracting and Downloading are false means it is committing mode
            resultSet.close();
            // _currTrxID was set from the first open row before the download check.
            proceedCommitting(_currTrxID);
            transitToInitState();
          }
        }

      } else {
        // new start
        resultSet.close();

        doPrerequisiteCheck();

        // A login without a cookie becomes NetworkFailureException and is reported as
        // INTERNET_NEEDED, while an I/O exception during login abandons through
        // unrecoverableError.
        if (!loginGoLife()) {
          throw new NetworkFailureException("GoLife login failure");
        }

        // A new start asks for the update from version "0". A null result is taken to mean there
        // is nothing to update.
        IMapUpdateDescData iMapUpdateDescData =
                      fetchIMapUpdateDescriptor(NAVI_MAP_DATA_VERSION_NUMBER_NULL);

        if (iMapUpdateDescData != null) {

          _currTrxID = System.currentTimeMillis();
          // Must come before deployIMapUpdateDescData, which stores _WORKSPACE_PATH under
          // "<trxID>.workspacePath" for later resumes. It also fails early with
          // InsufficientStorageSpaceException when free space is below totalSizeRequired.
          determineDownloadWorkspacePath(iMapUpdateDescData.totalSizeRequired, _currTrxID);
          long iMapUpdateFirstTrxSeqRecordRowID =
                        deployIMapUpdateDescData(iMapUpdateDescData);

          // The destination directory is created only after the transaction rows have been
          // committed.
          if (!_NAVI_MAP_DEST_FULL_PATH.exists()) {
            if (!_NAVI_MAP_DEST_FULL_PATH.mkdirs()) {
              throw new MediaNotAvailableException("Cannot make directory - " + _NAVI_MAP_DEST_FULL_PATH.getAbsolutePath());
            }
          }

          // Sums the item sizes for the PROCEEDING_IND total. Items of 300 and 200 bytes report
          // 500.
          long totalSize = 0L;
          for (IMapUpdateDescItemData iMapUpdateDescItemData : iMapUpdateDescData.items) {
            totalSize += iMapUpdateDescItemData.attr.size;
          }
          ProceedingInd proceedingInd = new ProceedingInd(ProceedingInd.OpType.DOWNLOADING, totalSize, iMapUpdateDescData.totalSizeRequired);
          _papagoLifeHandler.sendMessage(_papagoLifeHandler.obtainMessage(MSG.IMAP.PROCEEDING_IND.ordinal(), proceedingInd));

          // Downloading always starts at trxSeqID 0, whose row id deployIMapUpdateDescData
          // returned, with no bytes staged yet.
          _currTrxSeqID = 0;
          _currOpType = OperationType.IMAP_DOWNLOAD;
          String url = iMapUpdateDescData.items[(int) _currTrxSeqID].url;
          _stagedSizeForProgressInd = 0L;

          _sizeEveryNotify = Math.max(totalSize/_notifyTimes, _MIN_NOTIFY_SIZE);
          proceedDownloading(iMapUpdateFirstTrxSeqRecordRowID, url, iMapUpdateFirstTrxSeqRecordRowID);

        } else {
          // Found there was nothing to update
          CompleteInd completeInd = new CompleteInd(true, null, null);
          _papagoLifeHandler.sendMessage(_papagoLifeHandler.obtainMessage(MSG.IMAP.COMPLETE_IND.ordinal(), completeInd));
          transitToInitState();
        }
      }
    } catch (MediaNotAvailableException e) {
      // Pending causes keep the open transaction rows, so a later RESUME_REQ or a permitted
      // connect indication continues from the database.
      PendingInd pendingInd = new PendingInd(PendingInd.PendingCause.MEDIA_NOT_AVAILABLE, e);
      _papagoLifeHandler.sendMessage(_papagoLifeHandler.obtainMessage(MSG.IMAP.PENDING_IND.ordinal(), pendingInd));
      transitToPendingState();

    } catch (ConnectivityNotAvailableException e) {
      PendingInd pendingInd = new PendingInd(PendingInd.PendingCause.INTERNET_NEEDED, e);
      _papagoLifeHandler.sendMessage(_papagoLifeHandler.obtainMessage(MSG.IMAP.PENDING_IND.ordinal(), pendingInd));
      transitToPendingState();

    } catch (InsufficientStorageSpaceException e) {
      PendingInd pendingInd = new PendingInd(PendingInd.PendingCause.INSUFFICIENT_SPACE, e);
      _papagoLifeHandler.sendMessage(_papagoLifeHandler.obtainMessage(MSG.IMAP.PENDING_IND.ordinal(), pendingInd));
      transitToPendingState();

    } catch (NetworkFailureException e) {
      PendingInd pendingInd = new PendingInd(PendingInd.PendingCause.INTERNET_NEEDED, e);
      _papagoLifeHandler.sendMessage(_papagoLifeHandler.obtainMessage(MSG.IMAP.PENDING_IND.ordinal(), pendingInd));
      transitToPendingState();

    } catch (IOException e) {
      // MalformedURLException is an IOException, so a bad URL also ends here and abandons the
      // transaction.
      unrecoverableError(e);

    } catch (DbUpdateException e) {
      unrecoverableError(e);

    } catch (DbIntegrityException e) {
      unrecoverableError(e);

    } finally {
      // The cursor may already be closed on the paths above, and closing it again here is a no-op.
      if (resultSet != null) {
        resultSet.close();
      }
    }
  }

  /**
   * Runs on this handler's thread after update() reports a completed download. It stores the file
   * path on the row, validates the file against the stored size, then starts the item with the
   * next trxSeqID or, when there is none, moves to extraction. With items 0 and 1, finishing item
   * 0 finds row 1 and downloads it; finishing item 1 finds no row 2 and extracts.
   */
  private void handleInProgressOnItemDownloadedInd(ItemDownloadedInd itemDownloadedInd) {
    Cursor resultSet = null; 
    try {
      String zipFilePath = itemDownloadedInd.httpDownload.getLocalDestFullPath();
      ContentValues iMapUpdateTrxSeqRecord = new ContentValues();
      iMapUpdateTrxSeqRecord.put("localPath", zipFilePath);

      // itemDownloadedInd.id is the row id, because proceedDownloading uses the row id as the
      // download id.
      if (_db.update("IMapUpdateTrxSeq", iMapUpdateTrxSeqRecord, "id = ?", new String[] {String.valueOf(itemDownloadedInd.id)}) < 1) {
        throw new DbUpdateException("Update failed - \"iMapUpdateTrxSeq.localPath\"");
      }
      iMapUpdateTrxSeqRecord.clear();

      resultSet =
      _db.query("IMapUpdateTrxSeq", new String[] {"attr"},
                "id = ?", 
                new String[] {String.valueOf(itemDownloadedInd.id)},
                null, null, null);

      if (resultSet.moveToFirst()) {
        // The attributes were serialized by deployIMapUpdateDescData and are parsed through the
        // same restricted YAML constructor.
        IMapUpdateDescItemAttrData iMapUpdateDescItemAttrData =
                      (IMapUpdateDescItemAttrData) _yaml.load(resultSet.getString(0));
        // A size or extension mismatch becomes an IOException, which abandons the whole
        // transaction through unrecoverableError.
        if (!checkValidDownload(itemDownloadedInd.httpDownload.getLocalDestFullPath(), iMapUpdateDescItemAttrData)) {
          throw new IOException("Download invalid - id = " + itemDownloadedInd.id +
                                ", localDestFullPath = " + itemDownloadedInd.httpDownload.getLocalDestFullPath() +
                                ", url = " + itemDownloadedInd.httpDownload.getUrl().toString() +
                                ", size = " + iMapUpdateDescItemAttrData.size);
        }
      } else {
        throw new DbUpdateException(
                      "iMapUpdateTrxSeq record shall have exist - id = " + itemDownloadedInd.id);
      }
      // Advanced only after the file has been recorded and validated, so the lookup below finds
      // the next item in sequence.
      _currTrxSeqID++;
      resultSet.close();

      resultSet =
      _db.query("IMapUpdateTrxSeq", new String[]{"id", "trxID", "trxSeqID", "url"},
                   "trxID = ? AND trxSeqID = ?",
                   new String[]{String.valueOf(_currTrxID), String.valueOf(_currTrxSeqID)},
                   null, null, null);

      if (resultSet.moveToFirst()) {
        // There exists more to download

        long iMapUpdateTrxSeqRecordRowID = resultSet.getLong(0);
        // Columns 0 and 3 are id and url in the projection of the query above.
        String downloadUrl = resultSet.getString(3);

        proceedDownloading(iMapUpdateTrxSeqRecordRowID, downloadUrl, iMapUpdateTrxSeqRecordRowID); // use downloadID as iMapUpdateTrxSeqRecordRowID
                                                                                                   // since they are to be same thing
        resultSet.close();

      } else {
        // Proceed to extracting

        // there is nothing more to download
        // start to consider to extract
        resultSet.close();
        // false keeps the workspace path already in _WORKSPACE_PATH for this transaction. The
        // extraction total is weighted by 1.4 inside.
        long totalSize = initStagedSizeAndSendProceedingOrPendingInd(ProceedingInd.OpType.EXTRACTING, 0, false); // no items counted as already staged
        if (totalSize == _INVALID_STAGED_SIZE) {
          return; // pending or error has already been reported
        }
        _stagedSizeForProgressInd = 0L;

        _sizeEveryNotify = Math.max(totalSize/_notifyTimes, _MIN_NOTIFY_SIZE);
        proceedExtracting(_currTrxID);
        // proceedExtracting has already committed and sent COMPLETE_IND by this point.
        transitToInitState();
      }
    } catch (IOException e) {
      unrecoverableError(e);
    } catch (DbUpdateException e) {
      unrecoverableError(e);
    } finally {
      if (resultSet != null) {
        resultSet.close();
      }
    }
  }

  /**
   * Compares the destination stored at deployment with the current one. A difference is an
   * integrity failure, and a missing key is an update failure; callers treat both as
   * unrecoverable.
   */
  private void checkNaviMapDestFullPath(long currTrxID) throws DbIntegrityException, DbUpdateException {
    Cursor resultSet = _db.query("Kvp", new String[] {"value"}, "key = ?",
                                 new String[] {currTrxID + ".naviMapDestFullPath"}, null, null, null);
    if (resultSet.moveToFirst()) {
      String storedNaviMapDestFullPath = resultSet.getString(0);

      if (storedNaviMapDestFullPath.compareTo(_NAVI_MAP_DEST_FULL_PATH.getAbsolutePath()) != 0) {
        throw new DbIntegrityException(
            "Navi Map Destination fullpath differs - storedNaviMapDestFullPath = " + storedNaviMapDestFullPath +
            ", _NAVI_MAP_DEST_FULL_PATH = " + _NAVI_MAP_DEST_FULL_PATH);
      }
    } else {
      throw new DbUpdateException("Key not exist in Kvp -  key = " + currTrxID + ".naviMapDestFullPath");
    }
    resultSet.close();
  }
      
  /**
   * Re-reads the descriptor from "<trxID>.desc", sums the item sizes and sets
   * _stagedSizeForProgressInd to the total of the first numItemsSizeToStage items. It then sends
   * PROCEEDING_IND and returns the phase total. If the workspace is missing, the transaction is
   * abandoned; if space is short, the state goes to PENDING. Both cases return
   * _INVALID_STAGED_SIZE.
   */
  private long initStagedSizeAndSendProceedingOrPendingInd(ProceedingInd.OpType opType,
            int numItemsSizeToStage, boolean isRetrieveDownloadWorkspacePath)
  throws DbUpdateException {
    Cursor resultSet = _db.query("Kvp", new String[] {"value"}, "key = ?",
                                 new String[] {_currTrxID + ".desc"}, null, null, null);
    if (resultSet.moveToFirst()) {
      IMapUpdateDescData iMapUpdateDescData = (IMapUpdateDescData) _yaml.load(resultSet.getString(0));
      resultSet.close();

      if (isRetrieveDownloadWorkspacePath) {
        try {
          retrieveDownloadWorkspacePath(iMapUpdateDescData.totalSizeRequired, _currTrxID);
        } catch (MediaNotAvailableException e) {
          unrecoverableError(e);
          return _INVALID_STAGED_SIZE; // error has already been reported
        } catch (InsufficientStorageSpaceException e) {
          PendingInd pendingInd = new PendingInd(PendingInd.PendingCause.INSUFFICIENT_SPACE, e);
          _papagoLifeHandler.sendMessage(_papagoLifeHandler.obtainMessage(MSG.IMAP.PENDING_IND.ordinal(), pendingInd));
          transitToPendingState();
          return _INVALID_STAGED_SIZE; // pending has already been reported
        }
      }

      long totalSize = 0L;
      int i = 0;
      _stagedSizeForProgressInd = 0L;
      for (IMapUpdateDescItemData iMapUpdateDescItemData : iMapUpdateDescData.items) {
        totalSize += iMapUpdateDescItemData.attr.size;
        // Sizes 100, 200, 300 with numItemsSizeToStage 2 give a staged size of 300 and a total of
        // 600.
        if (i++ < numItemsSizeToStage) {
          _stagedSizeForProgressInd = totalSize;
        }
      }
      // The compound assignment converts back to long, so 600 becomes 840 and 101 becomes 141.
      if (opType == ProceedingInd.OpType.EXTRACTING) {
        totalSize *= 1.4; // extraction is weighted at 1.4 times the downloaded size
      }
      ProceedingInd proceedingInd =
          new ProceedingInd(opType, totalSize, iMapUpdateDescData.totalSizeRequired);
      _papagoLifeHandler.sendMessage(_papagoLifeHandler.obtainMessage(MSG.IMAP.PROCEEDING_IND.ordinal(),
                                                    proceedingInd));
      return totalSize;
    } else {
      resultSet.close();
      throw new DbUpdateException("iMapUpdateDescData cannot be deserialzed");
    }
  }

  /**
   * Unzips every downloaded file of the transaction into Papago.SD_PATH, with this instance
   * observing progress. Each row's localExtractedPath is recorded as soon as it is done. The
   * staged size grows by each archive's size, the workspace is deleted and the transaction is
   * committed. If extraction stops part way, later rows keep a null localExtractedPath, so a
   * resume takes the extraction path.
   */
  private void proceedExtracting(long currTrxID) throws DbUpdateException, IOException {
    Cursor resultSet = _db.query("IMapUpdateTrxSeq", new String[] {"id", "localPath"}, "trxID = ?",
                                 new String[] {String.valueOf(currTrxID)}, null, null, null);
    ContentValues iMapUpdateTrxSeqRecord = new ContentValues();
    while (resultSet.moveToNext()) {
      long iMapUpdateTrxSeqRecordRowID = resultSet.getLong(0);
      String localPath = resultSet.getString(1);
      String localExtractedPath = Papago.SD_PATH;
      // Progress from this Unzipper reaches update(), which adds it to _stagedSizeForProgressInd.
      Unzipper unzipper = new Unzipper(localPath, localExtractedPath);
      unzipper.addObserver(this);
      unzipper.setSizeEveryNotify(_sizeEveryNotify);

      unzipper.unzip();

      iMapUpdateTrxSeqRecord.put("localExtractedPath", localExtractedPath);
      if (_db.update(
            "IMapUpdateTrxSeq",
            iMapUpdateTrxSeqRecord,
            "id = ?",
            new String[]{String.valueOf(iMapUpdateTrxSeqRecordRowID)}) < 1) {
        throw new DbUpdateException("Update failed - \"iMapUpdateTrxSeq.localExtractedPath\"");
      }
      iMapUpdateTrxSeqRecord.clear();
      // Added after the archive finishes, so the next archive's progress starts from the running
      // total.
      _stagedSizeForProgressInd += unzipper.getCurrentSize();
    }
    resultSet.close();

    // Delete the downloaded files
    AnyFileUtils.delete(new File(_WORKSPACE_PATH));

    // Reached only after every row is extracted and the workspace has been removed.
    proceedCommitting(currTrxID);
  }

  /**
   * In one database transaction, it stamps completeTimestamp on every row of the transaction,
   * which removes them from the open-rows query. It then sets currVer and naviMapPath and appends
   * the descriptor's version to EffectiveVersions. A version already listed fails that insert
   * under UNIQUE(version). _currVersion and _effectiveVersions are set only by checkDbIntegrity,
   * so they do not change here.
   */
  private void proceedCommitting(long currTrxID) throws DbUpdateException {
    Cursor resultSet = _db.rawQuery("SELECT * FROM Kvp WHERE key = '" + currTrxID + ".desc'", null);
    if (resultSet.moveToFirst()) {
      IMapUpdateDescData iMapUpdateDescData = (IMapUpdateDescData) _yaml.load(resultSet.getString(Kvp.colIndexValue));

      _db.beginTransaction();

      ContentValues iMapUpdateTrxSeqRecord = new ContentValues();
      // Stamping every row is what later keeps the begin handler from resuming this transaction.
      iMapUpdateTrxSeqRecord.put("completeTimestamp", System.currentTimeMillis());
      if (_db.update("IMapUpdateTrxSeq",
                      iMapUpdateTrxSeqRecord,
                      "trxID = ?",
                      new String[]{String.valueOf(currTrxID)}) < 1) {
        throw new DbUpdateException("Update failed - \"iMapUpdateTrxSeq.completeTimestamp\"");
      }
      iMapUpdateTrxSeqRecord.clear();

      ContentValues kvpRecord = new ContentValues();
      kvpRecord.put("value", iMapUpdateDescData.ver);
      if (_db.update("Kvp", kvpRecord, "key = ?", new String[] {"currVer"}) < 1) {
        throw new DbUpdateException(
                          "Update failed - kvp.key = currVer, kvp.value = " + iMapUpdateDescData.ver);
      }
      kvpRecord.clear();

      kvpRecord.put("value", _NAVI_MAP_DEST_FULL_PATH.getAbsolutePath());
      if (_db.update("Kvp", kvpRecord, "key = ?", new String[] {"naviMapPath"}) < 1) {
        throw new DbUpdateException(
                      "Update failed - kvp.key = naviMapPath, kvp.value = " + _NAVI_MAP_DEST_FULL_PATH.getAbsolutePath());
      }
      kvpRecord.clear();

      ContentValues effectiveVersionRecord = new ContentValues();
      effectiveVersionRecord.put("version", iMapUpdateDescData.ver);
      if (_db.insert("EffectiveVersions", null, effectiveVersionRecord) == -1) {
        throw new DbUpdateException("Insert failed - version = " + iMapUpdateDescData.ver);
      }
      effectiveVersionRecord.clear();

      _db.setTransactionSuccessful();
      _db.endTransaction();

      CompleteInd completeInd = new CompleteInd(true, null, null);
      _papagoLifeHandler.sendMessage(_papagoLifeHandler.obtainMessage(MSG.IMAP.COMPLETE_IND.ordinal(), completeInd));
    } else {
      throw new DbUpdateException("Current version not exists");
    }
  }

  /**
   * Creates the HttpDownload for one item with the login cookie, writes the row id into the row's
   * downloadID inside a transaction, enters IN_PROGRESS and starts the download. From then on,
   * status arrives through update().
   */
  private void proceedDownloading(long iMapUpdateTrxSeqRecordRowID,
                             String downloadUrl,
                             long downloadID)
                                throws DbUpdateException, MalformedURLException {
    _db.beginTransaction();

    AbstractMap<String, String> requestProperties = new LinkedHashMap<String, String>();
    // Without the cookie from loginGoLife the request carries no session. Every path that calls
    // this method logs in first.
    requestProperties.put("Cookie", _cookie);

    _currHttpDownload = new HttpDownload(downloadID, 
                                               new URL(downloadUrl),
                                               requestProperties,
                                               1,
                                               _WORKSPACE_PATH,
                                               true);
    _currHttpDownload.addObserver(this);

    ContentValues iMapUpdateTrxSeqRecord = new ContentValues();
    // A non-null downloadID marks the item as started. Together with a null localPath, it tells a
    // resume to download the item again.
    iMapUpdateTrxSeqRecord.put("downloadID", iMapUpdateTrxSeqRecordRowID);
    if (_db.update("IMapUpdateTrxSeq", iMapUpdateTrxSeqRecord, "id = ?",
                                      new String[] {String.valueOf(iMapUpdateTrxSeqRecordRowID)}) < 1) {
      throw new DbUpdateException("Update failed - \"iMapUpdateTrxSeq.downloadID\"");
    }

    _db.setTransactionSuccessful();
    _db.endTransaction();

    _currHttpDownload.setSizeEveryNotify(_sizeEveryNotify);
    transitToInProgressState(); // before the first status update of the download can arrive
    _currHttpDownload.beginDownload();
    Log.d("IMapHandler::proceedDownloading", "downloadID = " + iMapUpdateTrxSeqRecordRowID +
                                               " allowedNetworkTypes = " + _allowedOperationNetworkTypes);
  }
  
  /**
   * Shared failure path: it abandons the transaction (workspace and abort timestamps), reports a
   * failed COMPLETE_IND carrying the exception and returns to INIT.
   */
  private void unrecoverableError(Exception e) {
    e.printStackTrace();
    abandonCurrentIMapUpdateTrxSeq();
    CompleteInd completeInd = new CompleteInd(false, e.toString(), e);
    _papagoLifeHandler.sendMessage(_papagoLifeHandler.obtainMessage(MSG.IMAP.COMPLETE_IND.ordinal(), completeInd));
    transitToInitState();
  }

  /**
   * Returns the currVer value, or null when no such row exists.
   */
  private String getCurrVersion() {
    String currVer = null;

    Cursor resultSet = _db.rawQuery("SELECT * FROM Kvp WHERE key = 'currVer'", null);
    if (resultSet.moveToFirst()) {
      currVer = resultSet.getString(Kvp.colIndexValue);
    }
    resultSet.close();

    return currVer;
  }

  /**
   * Posts the YAML form of the account info to the login URL, which is built from the service
   * base, a fixed segment, the app name and the credential. It returns true only for HTTP 200 with
   * a Set-Cookie header, which becomes _cookie.
   */
  private boolean loginGoLife() throws MalformedURLException, IOException {
    boolean isLoggedIn = false;
    
    URL loginGoLifeUrl = new URL(WebServiceForMobileServerUrl + "/" + "aaaWayGO260S1Tw" + "/" + _APP_NAME + "/" + _APP_CRED);
    HttpsURLConnection clientConn = (HttpsURLConnection) loginGoLifeUrl.openConnection();
    clientConn.setHostnameVerifier(_hostnameVerifier);
    // setDoOutput makes the connection send the body, so the request is a POST.
    clientConn.setDoOutput(true);
    OutputStream outputStream = clientConn.getOutputStream();
    outputStream.write(_yaml.dump(_ppgmAccountInfoData).getBytes());
    outputStream.close();

    int responseCode = clientConn.getResponseCode();
    if (responseCode != HttpsURLConnection.HTTP_OK) {
      Log.w("IMapHandler::loginGoLife", "code = " + responseCode);
    } else {
      _cookie = clientConn.getHeaderField("Set-Cookie");
      Log.d("IMapHandler::loginGoLife", "cookie received = " + (_cookie != null));

      if (_cookie != null) isLoggedIn = true;
    }

    return isLoggedIn;
  }
  
  /**
   * Fetches the update descriptor for versionNumber with the session cookie and parses the body
   * through the restricted YAML parser. A non-200 reply becomes DbUpdateException, which callers
   * treat as unrecoverable.
   */
  private IMapUpdateDescData fetchIMapUpdateDescriptor(String versionNumber)
                                throws MalformedURLException, IOException, DbUpdateException {
    
    URL iMapUpdateUrl = new URL(WebServiceForMobileServerUrl + "/" + "imap" + "/" + "update" + "/" + versionNumber);
    HttpsURLConnection clientConn = (HttpsURLConnection) iMapUpdateUrl.openConnection();
    clientConn.addRequestProperty("Cookie", _cookie);
    clientConn.setHostnameVerifier(_hostnameVerifier);
    int responseCode = clientConn.getResponseCode();
    if (responseCode != HttpsURLConnection.HTTP_OK) {
      Log.w("IMapHandler::fetchIMapUpdateDescriptor", "code = " + responseCode);
      throw new DbUpdateException("Fetch failed - code = " + responseCode);
    }

    InputStream inputStream = clientConn.getInputStream();
    IMapUpdateDescData iMapUpdateDescData = (IMapUpdateDescData) _yaml.load(inputStream);
    inputStream.close();
    Log.d("IMapHandler::fetchIMapUpdateDescriptor", iMapUpdateDescData.items[0].url);

    return iMapUpdateDescData;
  }

  /**
   * Records a new transaction in one database transaction. For trxID 42 it writes Kvp keys 42.ver,
   * 42.opType, 42.desc, 42.workspacePath, 42.naviMapDestFullPath, 42.totalSizeRequired and
   * 42.iMapCurrState. It then adds one IMapUpdateTrxSeq row per item with trxSeqID 0, 1, 2 and so
   * on, and returns the row id for trxSeqID 0.
   */
  private long deployIMapUpdateDescData(IMapUpdateDescData iMapUpdateDescData)
                                  throws DbUpdateException {
    long iMapUpdateFirstTrxSeqRecordRowID = -1L;
    
    _db.beginTransaction();

    ContentValues kvpRecord = new ContentValues();
    kvpRecord.put("key", _currTrxID + ".ver");
    kvpRecord.put("value", iMapUpdateDescData.ver);
    if (_db.insert("Kvp", null, kvpRecord) == -1) {
      throw new DbUpdateException("Insertion failed - deployIMapUpdateDescData - " + _currTrxID + ".ver = " + iMapUpdateDescData.ver);
    }
    kvpRecord.clear();

    // Populate Transaction type for easy resume retrieval

    ContentValues opTypeRecord = new ContentValues();
    opTypeRecord.put("key", _currTrxID + ".opType");
    // Only generic IMapUpdate currently support
    opTypeRecord.put("value", OperationType.IMAP_DOWNLOAD.toString());
    if (_db.insert("Kvp", null, opTypeRecord) == -1) {
      throw new DbUpdateException("Insertion failed - deployIMapUpdateDescData - " + _currTrxID + ".opType = " + OperationType.IMAP_DOWNLOAD.toString());
    }
    opTypeRecord.clear();

    // The full descriptor stored here is what initStagedSizeAndSendProceedingOrPendingInd and
    // proceedCommitting read back on resume and commit.
    opTypeRecord.put("key", _currTrxID + ".desc");
    opTypeRecord.put("value", _yaml.dump(iMapUpdateDescData));
    if (_db.insert("Kvp", null, opTypeRecord) == -1) {
      throw new DbUpdateException("Insertion failed - deployIMapUpdateDescData - " + _currTrxID + ".desc = " + _yaml.dump(iMapUpdateDescData));
    }

    ContentValues workspacePathRecord = new ContentValues();
    workspacePathRecord.put("key", _currTrxID + ".workspacePath");
    workspacePathRecord.put("value", _WORKSPACE_PATH);
    if (_db.insert("Kvp", null, workspacePathRecord) == -1) {
      throw new DbUpdateException("Insertion failed - deployIMapUpdateDescData - " + _currTrxID + ".workspacePath = " + _WORKSPACE_PATH);
    }
    workspacePathRecord.clear();
    
    ContentValues naviMapDestRecord = new ContentValues();
    naviMapDestRecord.put("key", _currTrxID + ".naviMapDestFullPath");
    naviMapDestRecord.put("value", _NAVI_MAP_DEST_FULL_PATH.getAbsolutePath());
    if (_db.insert("Kvp", null, naviMapDestRecord) == -1) {
      throw new DbUpdateException("Insertion failed - deployIMapUpdateDescData - " + _currTrxID + ".naviMapDestFullPath = " + _NAVI_MAP_DEST_FULL_PATH.getAbsolutePath());
    }
    naviMapDestRecord.clear();

    ContentValues totalSizeRecord = new ContentValues();
    totalSizeRecord.put("key", _currTrxID + ".totalSizeRequired");
    totalSizeRecord.put("value", iMapUpdateDescData.totalSizeRequired);
    if (_db.insert("Kvp", null, totalSizeRecord) == -1) {
      throw new DbUpdateException("Insertion failed - deployIMapUpdateDescData - " + _currTrxID + ".totalSizeRequired = " + iMapUpdateDescData.totalSizeRequired);
    }
    totalSizeRecord.clear();

    ContentValues currStateRecord = new ContentValues();
    currStateRecord.put("key", _currTrxID + ".iMapCurrState");
    currStateRecord.put("value", STATE.IN_PROGRESS.ordinal());
    if (_db.insert("Kvp", null, currStateRecord) == -1) {
      throw new DbUpdateException("Insertion failed - deployIMapUpdateDescData - " + _currTrxID + ".iMapCurrState = " + STATE.IN_PROGRESS);
    }
    currStateRecord.clear();

    int count = 0;
    for (IMapUpdateDescItemData iMapUpdateDescItemData : iMapUpdateDescData.items) {

      ContentValues iMapUpdateTrxSeqRecord = new ContentValues();
      iMapUpdateTrxSeqRecord.put("trxID", _currTrxID);
      // count becomes trxSeqID, which handleInProgressOnItemDownloadedInd uses to find the next
      // item.
      iMapUpdateTrxSeqRecord.put("trxSeqID", count);
      iMapUpdateTrxSeqRecord.put("url", iMapUpdateDescItemData.url);
      iMapUpdateTrxSeqRecord.put("attr", _yaml.dump(iMapUpdateDescItemData.attr));
      iMapUpdateTrxSeqRecord.put("StartTimestamp", _currTrxID);

      long iMapUpdateTrxSeqRecordRowID = _db.insert("IMapUpdateTrxSeq", null, iMapUpdateTrxSeqRecord);
      if (iMapUpdateTrxSeqRecordRowID == -1) {
        throw new DbUpdateException("Insertion failed - deployIMapUpdateDescData");
      }
      if (count == 0) {
        iMapUpdateFirstTrxSeqRecordRowID = iMapUpdateTrxSeqRecordRowID;
      }
      iMapUpdateTrxSeqRecord.clear();
      ++count;
    }

    // A descriptor without items is rejected before setTransactionSuccessful.
    if (count == 0) {
      throw new DbUpdateException("iMapUpdateDescData.items[] cannot be empty");
    }

    _db.setTransactionSuccessful();
    _db.endTransaction();

    return iMapUpdateFirstTrxSeqRecordRowID;
  }

  private void checkMediaAvailability() throws MediaNotAvailableException {
    String mediaState = Environment.getExternalStorageState();
    if (!Environment.MEDIA_MOUNTED.equals(mediaState)) {
      throw new MediaNotAvailableException("External media not available");
    }
  }

  /**
   * The destination itself may not exist yet, but its parent must be an existing writable
   * directory.
   */
  private void checkNaviMapDestParentPathAvailability() throws MediaNotAvailableException {
    File naviMapParentPath = _NAVI_MAP_DEST_FULL_PATH.getParentFile();
    if (!naviMapParentPath.isDirectory() || !naviMapParentPath.canWrite()) {
      throw new MediaNotAvailableException("Navi Map's parent path not writtable - " + _NAVI_MAP_DEST_FULL_PATH.getAbsolutePath()); 
    }
  }
  
  /**
   * Builds the workspace from the destination's parent: /x/maps/navi with trxID 42 gives
   * /x/maps/Download/papago_tmp_42. Free space is measured on /x/maps and checked against
   * totalSizeRequired before any directory is created.
   */
  private File determineDownloadWorkspacePath(long totalSizeRequired, long trxID)
                        throws MediaNotAvailableException, InsufficientStorageSpaceException, IOException {
    String strPath = _NAVI_MAP_DEST_FULL_PATH.getAbsolutePath();
    strPath = strPath.substring(0, strPath.lastIndexOf(File.separatorChar));
    
    File path = new File(strPath + File.separator + _USED_EXT_DIR_TYPE);
    long totalSizeAvailable = AnyFileUtils.getAvaiableSizeInBytes(path.getParentFile());
    if (totalSizeAvailable < totalSizeRequired) { 
      throw new InsufficientStorageSpaceException(
        "(available = " + totalSizeAvailable + ") < (required = " + totalSizeRequired + ") ; path = " + _WORKSPACE_PATH,
        totalSizeRequired,
        totalSizeAvailable);
    }

    if (!path.exists()) {
      if (!path.mkdirs()) {
        throw new MediaNotAvailableException("Cannot make directory - " + path.getAbsolutePath());
      }
    }

    // Static fields, so the path also stays set for the resume and clean-up code.
    _WORKSPACE_PATH = path.getAbsolutePath() + File.separator + _WORKSPACE_SUBDIR_PREFIX + "_" + trxID;
    _WORKSPACE_SUBDIR = _WORKSPACE_SUBDIR_PREFIX + "_" + trxID;
    Log.d("IMapHandler::determineDownloadWorkspacePath", "workspace path = " + _WORKSPACE_PATH + ", " + _WORKSPACE_SUBDIR); 
    
    File workspacePath = new File(_WORKSPACE_PATH);
    if (!workspacePath.exists()) {
      if (!workspacePath.mkdirs()) {
        throw new MediaNotAvailableException("Cannot make directory - " + workspacePath.getAbsolutePath());
      }
    }
    
    return path;
  }

  /**
   * Restores _WORKSPACE_PATH from "<trxID>.workspacePath". A missing key or a missing directory
   * raises MediaNotAvailableException, and free space on the directory's parent below
   * totalSizeRequired raises InsufficientStorageSpaceException.
   */
  private void retrieveDownloadWorkspacePath(long totalSizeRequired, long trxID)
                        throws MediaNotAvailableException, InsufficientStorageSpaceException {
    Cursor resultSet = _db.rawQuery("SELECT value FROM Kvp WHERE key = '" + trxID + ".workspacePath'", null);
    if (resultSet.moveToFirst()) {
      _WORKSPACE_PATH = resultSet.getString(0);
      _WORKSPACE_SUBDIR = _WORKSPACE_SUBDIR_PREFIX + "_" + trxID;
      Log.d("IMapHandler::retrieveDownloadWorkspacePath", "workspace path = " + _WORKSPACE_PATH + ", " + _WORKSPACE_SUBDIR);
      File workspacePath = new File(_WORKSPACE_PATH);
      if (!workspacePath.exists()) {
        throw new MediaNotAvailableException(
                        "Workspace path not exists, cannot resume - " + workspacePath.getAbsolutePath());
      }
      long totalSizeAvailable = AnyFileUtils.getAvaiableSizeInBytes(workspacePath.getParentFile());
      if (totalSizeAvailable < totalSizeRequired) { 
        throw new InsufficientStorageSpaceException(
          "(available = " + totalSizeAvailable + ") < (required = " + totalSizeRequired + ") ; path = " + _WORKSPACE_PATH,
          totalSizeRequired,
          totalSizeAvailable);
      }
    } else {
      throw new MediaNotAvailableException("No workspace path stored in database");
    }
  }

  /**
   * Fails when there is no active network at all. WIFI and MOBILE each require that network type
   * to be connected, and WIFI_AND_MOBILE passes if either is connected.
   */
  private void checkConnectivityAvailability(AllowedNetworkTypes allowedNetworkTypes)
      throws ConnectivityNotAvailableException {
    ConnectivityManager connManager =
        (ConnectivityManager) _papagoLifeActivity
            .getApplicationContext()
            .getSystemService(Context.CONNECTIVITY_SERVICE);

    boolean isConnected = false;
    if (connManager.getActiveNetworkInfo() == null) {
      throw new ConnectivityNotAvailableException(
          "Connectivity (WiFi or Mobile Data Network) Not Available");
    }
    
    if (allowedNetworkTypes == AllowedNetworkTypes.WIFI) {
      isConnected = 
          connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected();
    } else if (allowedNetworkTypes == AllowedNetworkTypes.MOBILE) {
      isConnected =
          connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnected();
    } else if (allowedNetworkTypes == AllowedNetworkTypes.WIFI_AND_MOBILE) {
      if (!connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected() &&
          !connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnected()) {
        isConnected = false;
      } else {
        isConnected = true;
      }
    } else {
      assert(false);
    }

    if (!isConnected) {
      throw new ConnectivityNotAvailableException(
          "Connectivity (WiFi or Mobile Data Network) Not Available");
    }

  }

  /**
   * Observer callback for both HttpDownload and Unzipper. Download status is handled only in
   * IN_PROGRESS: DOWNLOADING sends progress, COMPLETE sends final progress and posts
   * ITEM_DOWNLOADED_IND to this handler, and ERROR reports a pending cause. In ABORTING and in
   * every other state the status is only logged.
   */
  @Override
  public void update(Observable o, Object arg) {
    if (o instanceof HttpDownload) {

      HttpDownload httpDownload = (HttpDownload) o;
      HttpDownload.STATUS downloadStatus = httpDownload.getStatus();
      if (_state == STATE.ABORTING) {
        Log.d("IMapHandler::update", "In ABORTING receive status update - downloadStatus = " + downloadStatus.toString());
      } else if (_state == STATE.IN_PROGRESS) {
        switch (downloadStatus) {
          case DOWNLOADING:
            // Progress is cumulative: with 300 bytes staged and 50 received for the current item,
            // the activity sees 350.
            _papagoLifeHandler.sendMessage(
              _papagoLifeHandler.obtainMessage(MSG.IMAP.PROGRESS_IND.ordinal(),
                  Long.valueOf(_stagedSizeForProgressInd + httpDownload.getCurrentSize())));
            break;
          case COMPLETE:
            _papagoLifeHandler.sendMessage(
                _papagoLifeHandler.obtainMessage(MSG.IMAP.PROGRESS_IND.ordinal(),
                    Long.valueOf(_stagedSizeForProgressInd + httpDownload.getCurrentSize())));
            // Added after the final progress is sent, so the next item's reports start from this
            // total.
            _stagedSizeForProgressInd += httpDownload.getCurrentSize();
            ItemDownloadedInd itemDownloadedInd = new ItemDownloadedInd(httpDownload.getID(), httpDownload);
            // Posting to this handler, rather than handling here, means the database work and the
            // next download run in handleMessage on the handler's own Looper.
            sendMessage(obtainMessage(MSG.IMAP.ITEM_DOWNLOADED_IND.ordinal(), itemDownloadedInd));
            break;
          case ERROR:
            Exception e = httpDownload.getException();
            assert(e != null);
            PendingInd pendingInd;
            // HttpDownloadException errors are treated as network problems, and any other
            // exception as a storage problem.
            if (e instanceof HttpDownloadException) {
              pendingInd = new PendingInd(PendingInd.PendingCause.INTERNET_NEEDED, e);
            } else {
              pendingInd = new PendingInd(PendingInd.PendingCause.MEDIA_NOT_AVAILABLE, e);
            }
            _papagoLifeHandler.sendMessage(_papagoLifeHandler.obtainMessage(MSG.IMAP.PENDING_IND.ordinal(), pendingInd));
            transitToPendingState();
          case PAUSED:
            break;
          case CANCELLED:
            break;
          case NULL:
            assert(false);
            break;
          default:
            assert(false);
            break;
        }
      } else {
        Log.d("IMapHandler::update", 
                    "Update ignored - state = " + _state.toString() +
                    ", downloadStatus = " + downloadStatus.toString() +
                    ", currentSize = " + Long.valueOf(_stagedSizeForProgressInd + httpDownload.getCurrentSize()));
      }

    } else if (o instanceof Unzipper) {

      // Extraction progress adds the current archive's bytes to the sizes of archives already
      // finished.
      Unzipper unzipper = (Unzipper) o;
      _papagoLifeHandler.sendMessage(
              _papagoLifeHandler.obtainMessage(MSG.IMAP.PROGRESS_IND.ordinal(),
                  Long.valueOf(_stagedSizeForProgressInd + unzipper.getCurrentSize())));

    } else {
      assert(false);
    }

  }
}
