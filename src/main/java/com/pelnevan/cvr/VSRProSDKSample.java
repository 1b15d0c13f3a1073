/*
 * Wraps a speech-recognition engine and a TTS playback stream for a host activity that it receives
 * in Init. Init loads command lists from an asset, configures the engine, creates a lexicon
 * manager and a recognizer handle, and then builds the playback, recognizer and voice-tag helpers.
 * Each of those helpers is given the same ActivityHandler for reporting back. A recognition-end
 * message flows into getResult, which reads the engine's result and writes a code into
 * PapagoJNI.g_SystemFlag according to PapagoJNI.m_nVRMode. TTS requests go into a ring buffer in
 * PapagoJNI and are played one after another as play-end messages arrive, while
 * SendVSRCmdToProcess reshapes the active vocabulary before a recognition. Init must run before
 * any other member, and Release frees the native handles.
 */
package com.pelnevan.cvr;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import com.prilaren.debug.Debug;
import com.prilaren.engine.CBSDKTool;
import com.prilaren.engine.CVCGrammarCmd;
import com.prilaren.engine.Lexicon;
import com.prilaren.engine.PlayStreamMgr;
import com.prilaren.engine.Vsr;
import com.prilaren.utility.CommandIni;
import com.prilaren.utility.FilesDialog;
import com.pelnevan.M7.PapagoJNI;
import com.pelnevan.M7.S1Def;
import com.papago.S1.Papago;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class VSRProSDKSample extends Activity
{
	private static final String LOG_TAG = "";
	// --------------------------------------------------------------
	// Action Numbers
	// --------------------------------------------------------------
	private static final int ACTION_NONE = 0;
	/**
	 * The ACTION_* value is kept in mAction and passed to Recognizer.start; getResult only reads a
	 * recognition result when mAction is one of the two recognition actions.
	 */
	private static final int ACTION_8K_VSR = 1;
	private static final int ACTION_16K_VSR = 2;
	/**
	 * With this action, mOKOnClick trains a voice tag from the chosen wave file instead of
	 * starting a recognition.
	 */
	private static final int ACTION_TRAIN = 3;
	// --------------------------------------------------------------
	// Command Categories Part and Command ID Min Values
	// --------------------------------------------------------------
	public static final int CATEGORY_SINGLE = 0;
	/**
	 * Each category's command IDs are its MIN value plus the item's index in its section, so index
	 * 3 of PreCommand gets 2003. getCommandID reverses this with the same constants, and the
	 * category numbers also index mAdapterSet and mCommandSet.
	 */
	private static final int SINGLE_CMD_ID_MIN = 1000;
	public static final int CATEGORY_PRE = 1;
	private static final int PRE_CMD_ID_MIN = 2000;
	public static final int CATEGORY_CENTRAL = 2;
	private static final int CENTRAL_CMD_ID_MIN = 3000;
	public static final int CATEGORY_POST = 3;
	private static final int POST_CMD_ID_MIN = 4000;
	/**
	 * Sizes mAdapterSet and mCommandSet, one slot per category number above.
	 */
	public static final int CATEGORY_COUNT = 4;
	// --------------------------------------------------------------
	// Constant Candidate UID
	// --------------------------------------------------------------
	private static final int CFM_UID_CANDIDATE_S = 100001;
	/**
	 * The inclusive range 100001..100005 holds the candidate-selection words registered by
	 * AddCommandEx. getResult subtracts the start of the range to get a zero-based selection, so a
	 * result ID of 100003 gives m_nSelectCount 2.
	 */
	private static final int CFM_UID_CANDIDATE_E = 100005;

	// --------------------------------------------------------------
	// Members
	// --------------------------------------------------------------

	public static volatile int mLoop = 0;

	private Recognizer mRecognizer = null;
	private FilesDialog mSelectWaveDialog = null;
	private ActivityHandler mHandler = null;
	private PlayStreamAudio mPlayStream = null;
	private CommandIni mCommandIni = null;

	private Spinner mCategory = null;
	private ImageButton mPlayTTS = null;
	private ImageButton mTrainVoiceTag = null;
	private ImageButton mDelVoiceTag = null;
	private Button mRecognize8KCommand = null;
	private Button mRecognize16KCommand = null;
	private ListView mList = null;

	/**
	 * A value of -1 means no list item is chosen yet, and the train button refuses to run while it
	 * is negative. Choosing a category resets it to 0.
	 */
	private int mCurrentListItemIndex = -1;
	private int mCurrentCategoryIndex = -1;

	/**
	 * Native engine handles stored as ints. A value of 0 means none, which Release and
	 * destroyRecognizer check before freeing.
	 */
	private int mLexMgr = 0;
	private int mVSR = 0;
	private int mAction = ACTION_NONE;
	private int mSupportEngine = 0;
	/**
	 * Empty until a category is chosen; the play button, mLoopTest and the train button test it
	 * with TextUtils.isEmpty before touching mCommandIni.
	 */
	private String mCurrentCategory = "";

	private ProgressDialog mRecogProgress = null;
	private ProgressDialog mTrainProgress = null;
	private VoiceTag mVoiceTag = null;

	/**
	 * One adapter per category, created in Init and filled only the first time its category is
	 * selected.
	 */
	private CommandItemAdapter[] mAdapterSet = new CommandItemAdapter[CATEGORY_COUNT];
	private CommandItemAdapter mCurrentAdapter = null;
	/**
	 * Holds CommandItem entries as mCommandSet[category][index], parallel to the sections in
	 * mCommandIni. It is rebuilt by every createRecognizer call.
	 */
	private CommandItem[][] mCommandSet = new CommandItem[CATEGORY_COUNT][];

	private ArrayAdapter<String> mSpinAdapter;
	/**
	 * The host activity assigned in Init. Dialogs, assets, private files and toasts all go through
	 * it, so it must be set before any of them are used.
	 */
	Papago mActivity;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Init also assigns a fresh ActivityHandler, and that handler is the one passed to the
		// helpers.
		mHandler = new ActivityHandler();

		// Initialize views
		mSelectWaveDialog = new FilesDialog(mActivity, null, mOKOnClick, null,
				"Select a wave file...", "Cancel", "", 20, 10,
				"/", false);
		mCategory.setOnItemSelectedListener(mCategoryOnItemSelected);
		mPlayTTS.setOnClickListener(mPlayTTSOnClick);
		mTrainVoiceTag.setOnClickListener(mTrainVoiceTagOnClick);
		mDelVoiceTag.setOnClickListener(mDeleteVoiceTagOnClick);
		mRecognize8KCommand.setOnClickListener(mRecognize8KCommandOnClick);
		mRecognize16KCommand.setOnClickListener(mRecognize16KCommandOnClick);
		mList.setOnItemClickListener(mListOnItemClick);
	}

	/** Called before the activity is destroyed. */
	@Override
	protected void onDestroy()
	{
		Debug.d(LOG_TAG, "onDestroy()");

		super.onDestroy();
	}

	/**
	 * Parses the command asset as UTF-16 (Java's "Unicode" charset) into mCommandIni and fills
	 * mSpinAdapter with the section names in the order mCommandIni.values() yields them. An
	 * IOException is only logged; if it happens before mCommandIni is assigned, that field stays
	 * null and createRecognizer then returns 0.
	 */
	public void readFromFile()
	{
		try
		{
			InputStream fin = mActivity.getAssets().open("Commands_0404.txt");
			mCommandIni = new CommandIni(new InputStreamReader(fin, "Unicode"));
		

			mSpinAdapter = new ArrayAdapter<String>(mActivity,
					android.R.layout.simple_spinner_item);

			mSpinAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			for (CommandIni.Section section : mCommandIni.values())
			{
				mSpinAdapter.add(section.getName());
			}
			fin.close();
		}
		catch (IOException e)
		{
			Debug.e(LOG_TAG, e.toString());
		}
	}

	private void ShowToast(String strShow)
	{
		Toast.makeText(mActivity, strShow, Toast.LENGTH_SHORT).show();

	}

	/**
	 * The dialog title is the host activity's local class name. The positive button gets no
	 * listener, so pressing it only closes the dialog.
	 */
	private void showAlert(String msg, int icon)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setMessage(msg);
		builder.setTitle(mActivity.getLocalClassName());
		builder.setPositiveButton("", null);
		builder.setIcon(icon);
		builder.show();
	} // end showAlert

	/**
	 * Formats the pre, central and post parts of a single result together with the N-best list
	 * from getNBest.
	 */
	private void showResult(String preCmd, String centralCmd, String postCmd)
	{
		String
				.format("Recognition Result :\n%s %s %s\n\nN-Best :\n%s",
						preCmd, centralCmd, postCmd, getNBest());

	}

	// Build the recognition result text for a homonym result
	private void showResult(String preCmd, String[] centralCmd, String postCmd)
	{
		String commandList = "";
		for (int i = 0; i < centralCmd.length; i++)
		{
			String temp = centralCmd[i] + ",";
			commandList += temp;
		}
		String
				.format("Recognition Result (Homonym) :\nPre-Command : \n%s\nCentral Command : \n%s\nPost Command : \n%s\n\nN-Best : \n%s",
						preCmd, commandList, postCmd, getNBest());

	}

	/**
	 * Reads up to five N-best paths from mVSR. For each path, a first call with null buffers fills
	 * length[] with the sizes of the three parts, and a second call copies the text into buffers
	 * of exactly those sizes. The three parts are joined without separators, one path per line.
	 */
	private String getNBest()
	{
		int[] length = new int[3];
		int[] id = new int[3];

		String allString = "";

		for (int i = 0; i < 5; ++i)
		{
			short[] score = new short[1];

			// The assignment resets length[0] and evaluates to 0, so a path is used only when
			// GetNBestPath returns 0 for it.
			if ((length[0] = 0) == Vsr.GetNBestPath(mVSR, i, score, null, null,
					null, length, id))
			{
				char[] preCmdBuf = new char[length[0]];
				char[] centralCmdBuf = new char[length[1]];
				char[] postCmdBuf = new char[length[2]];

				Vsr.GetNBestPath(mVSR, i, score, preCmdBuf, centralCmdBuf,
						postCmdBuf, length, id);

				String preCmdStr = String.copyValueOf(preCmdBuf);
				String centralCmdStr = String.copyValueOf(centralCmdBuf);
				String postCmdStr = String.copyValueOf(postCmdBuf);

				allString += preCmdStr + centralCmdStr + postCmdStr + "\n";
			}
		}

		return allString;
	}

	// Create recognizer instance
	private int createRecognizer()
	{
		int pRecog = 0;

		if (mCommandIni != null)
		{
			CVCGrammarCmd[] singleCommand = null;
			CVCGrammarCmd[] preCommand = null;
			CVCGrammarCmd[] postCommand = null;

			CommandIni.Section singleSection = mCommandIni
					.get("SingleCommand");
			CommandIni.Section preSection = mCommandIni
					.get("PreCommand");
			CommandIni.Section postSection = mCommandIni
					.get("PostCommand");
			CommandIni.Section centralSection = mCommandIni
					.get("CentralCommand");

			// A section that is absent leaves its array null and its count 0, and both are passed
			// that way to CreateRecognizer.
			int singleCount = 0, preCount = 0, postCount = 0;

			// Create CFM for single command
			if (singleSection != null)
			{
				singleCount = singleSection.size();
				singleCommand = new CVCGrammarCmd[singleCount];
			} // end if

			// Create CFM for per command
			if (preSection != null)
			{
				preCount = preSection.size();
				preCommand = new CVCGrammarCmd[preCount];
			} // end if

			// Create CFM for post command
			if (postSection != null)
			{
				postCount = postSection.size();
				postCommand = new CVCGrammarCmd[postCount];
			} // end if

			// Create and init CVCGrammarCmd array for recognizer
			if (singleCommand != null)
			{
				// IDs here follow the same scheme that getCommandID reverses, so list positions
				// map back to engine IDs.
				mCommandSet[CATEGORY_SINGLE] = new CommandItem[singleSection
						.size()];

				for (int i = 0; i < singleSection.size(); ++i)
				{
					int id = SINGLE_CMD_ID_MIN + i;
					singleCommand[i] = new CVCGrammarCmd(singleSection.get(i),
							id);
					mCommandSet[CATEGORY_SINGLE][i] = new CommandItem(
							singleSection.get(i), id);
				} // end for
			} // end if

			if (preCommand != null)
			{
				mCommandSet[CATEGORY_PRE] = new CommandItem[preSection.size()];

				for (int i = 0; i < preSection.size(); ++i)
				{
					int id = PRE_CMD_ID_MIN + i;
					preCommand[i] = new CVCGrammarCmd(preSection.get(i), id);
					mCommandSet[CATEGORY_PRE][i] = new CommandItem(preSection
							.get(i), id);
				} // end for
			} // end if

			if (postCommand != null)
			{
				mCommandSet[CATEGORY_POST] = new CommandItem[postSection.size()];

				for (int i = 0; i < postSection.size(); ++i)
				{
					int id = POST_CMD_ID_MIN + i;
					postCommand[i] = new CVCGrammarCmd(postSection.get(i), id);
					mCommandSet[CATEGORY_POST][i] = new CommandItem(postSection
							.get(i), id);
				} // end for
			} // end if

			// Create Recognizer instance
			Debug.d(LOG_TAG, String.format(
					"singleCount = %d, preCount = %d, postCount = %d",
					singleCount, preCount, postCount));
			// pRecog is still 0 when passed as the last argument; the returned value becomes the
			// handle.
			pRecog = Vsr.CreateRecognizer(mLexMgr, singleCommand, singleCount,
					preCommand, preCount, postCommand, postCount, pRecog);
			Debug.d(LOG_TAG,
					String.format("Recognizer = 0x%X", pRecog));

			if (centralSection != null)
			{
				try
				{
					mCommandSet[CATEGORY_CENTRAL] = new CommandItem[centralSection
							.size()];

					// Read central vocabulary model files
					for (int i = 0; i < centralSection.size(); ++i)
					{
						boolean bFileExist = true;
						int id = CENTRAL_CMD_ID_MIN + i;
						// For example, id 3002 gives the private file name "Central_3002.dat".
						String modelFile = String.format("Central_%d.dat", id);

						// Read model file data for add vocabulary
						try
						{
							// This open-and-close is only an existence probe. A
							// FileNotFoundException marks the command as untrained and sends it
							// down the text path.
							new DataInputStream(mActivity.openFileInput(modelFile)).close();
						}
						catch (FileNotFoundException e)
						{
							bFileExist = false;
						}

						if (bFileExist)
						{
							DataInputStream dis = new DataInputStream(
									mActivity.openFileInput(modelFile));
							// A model file is an int count followed by that many ints, read in
							// DataInputStream's big-endian order.
							int size = dis.readInt();
							int[] modelData = new int[size];
							int j = 0;

							for (; j < size; ++j)
							{
								modelData[j] = dis.readInt();
							} // end for
							dis.close();

							Vsr.AddSDCommand(pRecog, centralSection.get(i),
									modelData, size, id,
									8);
						}
						else
						{
							// Add central vocabulary to recognizer
							String CMDtemp = centralSection.get(i);
							Vsr.AddCommandEx(pRecog, CMDtemp, true, i
									+ CENTRAL_CMD_ID_MIN,
									8);
							Debug.d(LOG_TAG, String.format("AddCommand : %s",
									CMDtemp));
						} // end if

						// The item is flagged trained only when a model file was found, which lets
						// the play button choose the recorded wave over TTS.
						CommandItem item = new CommandItem(centralSection
								.get(i), id);

						if (bFileExist)
						{
							item.setTrained(true);
						} // end if

						mCommandSet[CATEGORY_CENTRAL][i] = item;
					} // end for
				}
				catch (IOException e)
				{
					Debug.e(LOG_TAG, "Fail to read model file !");
				} // end try-catch
			} // end if
		} // end if

		return pRecog;
	}

	// Destroy recognizer instance
	private void destroyRecognizer()
	{
		// Zeroing mVSR makes repeated calls harmless and lets Release call this again safely.
		if (mVSR != 0)
		{
			Vsr.DestroyRecognizer(mVSR);
			mVSR = 0;
		} // end if
	}

	/**
	 * Reverses the ID scheme from the current category and list index; central index 4 gives 3004.
	 * Integer.MAX_VALUE is returned when the category index matches none of the four categories,
	 * as with -1 before any selection.
	 */
	private int getCommandID()
	{
		int id = Integer.MAX_VALUE;

		if (mCurrentCategoryIndex == CATEGORY_SINGLE)
		{
			id = SINGLE_CMD_ID_MIN + mCurrentListItemIndex;
		}
		else if (mCurrentCategoryIndex == CATEGORY_PRE)
		{
			id = PRE_CMD_ID_MIN + mCurrentListItemIndex;
		}
		else if (mCurrentCategoryIndex == CATEGORY_CENTRAL)
		{
			id = CENTRAL_CMD_ID_MIN + mCurrentListItemIndex;
		}
		else if (mCurrentCategoryIndex == CATEGORY_POST)
		{
			id = POST_CMD_ID_MIN + mCurrentListItemIndex;
		}

		return id;
	}

	/**
	 * Handles the outcome code carried in a recognition-end message. On success it reads the
	 * homonyms and the three result parts, then maps the central text and ID to a code in the
	 * VR_CMD system flag according to PapagoJNI.m_nVRMode. Timeout and failure pick a code from
	 * PapagoJNI.m_bCmd.
	 */
	private void getResult(int arg1)
	{
		int[] retIds = new int[3];
		// The buffers hold 128 chars each, and retLengths is set to that capacity before
		// GetResultEx.
		char[] preCmd = new char[128];
		char[] centralCmd = new char[128];
		char[] postCmd = new char[128];
		int[] retLengths = new int[3];

		switch (arg1)
		{
		case SDKMessage.MSG_RECOGNITION_OK: // Showing the result
			if (mAction == ACTION_8K_VSR || mAction == ACTION_16K_VSR)
			{
				char[] szHomonym = null;
				int[] pHomonymLen = new int[1];
				int[] pCmdIdList = null;
				int[] pHomonym = new int[1];

				// Get the length and homonym of the FirstResult
				Vsr.GetResultHomonym(mVSR, null, null, null, null, szHomonym,
						pHomonymLen, pCmdIdList, pHomonym, null, null, null,
						null);
				// The first GetResultHomonym call passed null buffers only to learn the homonym
				// count (pHomonym) and the text length (pHomonymLen); these arrays are sized from
				// them for the second call.
				pCmdIdList = new int[pHomonym[0]];
				szHomonym = new char[pHomonymLen[0]];

				// Get FirstResult homonym from the result data
				String[] mHomonymString = new String[pHomonym[0]];
				int pos = 0;
				int len = 0;
				int index = 0;

				// Decompose szHomonym data for all of FirstResult homonyms (separated by \0)
				Vsr.GetResultHomonym(mVSR, null, null, null, null, szHomonym,
						pHomonymLen, pCmdIdList, pHomonym, null, null, null,
						null);

				// szHomonym holds the homonyms separated by one '\0' and ended by two. Each '\0'
				// closes the current string of len chars starting at pos, so "ab\0c\0\0" yields
				// "ab" and then "c" before the double terminator breaks the loop. Because
				// szHomonym[i + 1] is read, the double terminator must lie within the reported
				// length.
				for (int i = 0; i < pHomonymLen[0]; ++i)
				{
					if ((szHomonym[i] == '\0' && szHomonym[i + 1] != '\0')
							|| (szHomonym[i] == '\0' && szHomonym[i + 1] == '\0'))
					{
						String homonym = String.valueOf(szHomonym, pos, len);
						Log.d(LOG_TAG, String.format(
								"Homonym String : %s, ID = %d", homonym,
								pCmdIdList[index]));
						mHomonymString[index] = new String(homonym);

						if (szHomonym[i] == '\0' && szHomonym[i + 1] == '\0')
						{
							break;
						} // end if

						index++;
						pos = i + 1;
						len = 0;
					}
					else
					{
						len++;
					} // end if
				} // end for

				// Get the result of valid sentences
				for (int i = 0; i < retLengths.length; ++i)
				{
					retLengths[i] = 128;
				} // end for

				Vsr.GetResultEx(mVSR, preCmd, centralCmd, postCmd, retLengths,
						retIds);

				String preCmd_Str = "";
				String centralCmd_Str = "";
				String postCmd_Str = "";

				// Integer.MAX_VALUE in retIds marks a part that is absent, which stays an empty
				// string. Otherwise the last counted char is dropped, so a reported length of 4
				// yields 3 characters.
				if (retIds[0] != Integer.MAX_VALUE)
				{
					preCmd_Str = String.valueOf(preCmd, 0, retLengths[0] - 1);
				}
				if (retIds[1] != Integer.MAX_VALUE)
				{
					centralCmd_Str = String.valueOf(centralCmd, 0,
							retLengths[1] - 1);
				}
				if (retIds[2] != Integer.MAX_VALUE)
				{
					postCmd_Str = String.valueOf(postCmd, 0, retLengths[2] - 1);
				}
				// A count of exactly 1 means a single reading; any other count uses the homonym
				// form.
				if (pHomonym[0] == 1)
				{
					showResult(preCmd_Str, centralCmd_Str, postCmd_Str);
				}
				else
				// The result is homonym
				{
					showResult(preCmd_Str, mHomonymString, postCmd_Str);
				}
				// These are published before the mode mapping below, which reads m_wszVRRecgCMD
				// back.
				PapagoJNI.m_wszVRRecgCMD = centralCmd_Str;
				PapagoJNI.m_wszVRRecgPreCMD = preCmd_Str;
				
				// In each mode the central text is compared against literal strings in order, and
				// the first match sets the code. Some modes then check whether the central ID
				// falls in the candidate range, and a final else supplies the default code.
				if (PapagoJNI.m_nVRMode == S1Def.E_VRRECG_SELECT_ITEM_MODE)
				{
					if (PapagoJNI.m_wszVRRecgCMD.equals(""))
					{
						PapagoJNI.g_SystemFlag[S1Def.SYSFLAG.EM_SYSFLAG_VR_CMD
								.ordinal()] = 27;
					}
					else if(PapagoJNI.m_wszVRRecgCMD.equals(""))
					{
						PapagoJNI.g_SystemFlag[S1Def.SYSFLAG.EM_SYSFLAG_VR_CMD
								.ordinal()] = 26;
					}
					else if(PapagoJNI.m_wszVRRecgCMD.equals(""))
					{
						PapagoJNI.g_SystemFlag[S1Def.SYSFLAG.EM_SYSFLAG_VR_CMD
								.ordinal()] = 2;
					}
					else if(PapagoJNI.m_wszVRRecgCMD.equals(""))
					{
						PapagoJNI.g_SystemFlag[S1Def.SYSFLAG.EM_SYSFLAG_VR_CMD
								.ordinal()] = 19;
					}
					else if ((retIds[1] >= CFM_UID_CANDIDATE_S)
							&& (retIds[1] <= CFM_UID_CANDIDATE_E)) // a candidate was selected
					{
						PapagoJNI.g_SystemFlag[S1Def.SYSFLAG.EM_SYSFLAG_VR_CMD
								.ordinal()] = 24;
						PapagoJNI.m_nSelectCount = retIds[1] - CFM_UID_CANDIDATE_S; 
					}
					else
					{
						PapagoJNI.g_SystemFlag[S1Def.SYSFLAG.EM_SYSFLAG_VR_CMD
								.ordinal()] = 7;
					}
				}
				else if (PapagoJNI.m_nVRMode == S1Def.E_VRRECG_SELECT_MODE)
				{
					if (PapagoJNI.m_wszVRRecgCMD.equals(""))
					{
						PapagoJNI.g_SystemFlag[S1Def.SYSFLAG.EM_SYSFLAG_VR_CMD
								.ordinal()] = 42;
					}
					else if(PapagoJNI.m_wszVRRecgCMD.equals(""))
					{
						PapagoJNI.g_SystemFlag[S1Def.SYSFLAG.EM_SYSFLAG_VR_CMD
								.ordinal()] = 37;
					}
					else if((retIds[1] >= CFM_UID_CANDIDATE_S) && (retIds[1] <= CFM_UID_CANDIDATE_E)) // a candidate was selected
					{
						PapagoJNI.g_SystemFlag[S1Def.SYSFLAG.EM_SYSFLAG_VR_CMD
								.ordinal()] = 12;
						PapagoJNI.m_nSelectCount = retIds[1] - CFM_UID_CANDIDATE_S; 
					}
					else
					{
						PapagoJNI.g_SystemFlag[S1Def.SYSFLAG.EM_SYSFLAG_VR_CMD
								.ordinal()] = 14;
					}
				}
				else if (PapagoJNI.m_nVRMode == S1Def.E_VRRECG_SELECT_ADDR_CONFIRM_MODE)
				{
					if (PapagoJNI.m_wszVRRecgCMD.equals(""))
					{
						PapagoJNI.g_SystemFlag[S1Def.SYSFLAG.EM_SYSFLAG_VR_CMD
								.ordinal()] = 42;
					}
					else if(PapagoJNI.m_wszVRRecgCMD.equals(""))
					{
						PapagoJNI.g_SystemFlag[S1Def.SYSFLAG.EM_SYSFLAG_VR_CMD
								.ordinal()] = 37;
					}
					else if(PapagoJNI.m_wszVRRecgCMD.equals(""))
					{
						PapagoJNI.g_SystemFlag[S1Def.SYSFLAG.EM_SYSFLAG_VR_CMD
								.ordinal()] = 39;
					}	
					else
					{
						PapagoJNI.g_SystemFlag[S1Def.SYSFLAG.EM_SYSFLAG_VR_CMD
								.ordinal()] = 14;
					}
				}
				else if (PapagoJNI.m_nVRMode == S1Def.E_VRRECG_SELECT_POI_ITEM_MODE)
				{
					
					if (PapagoJNI.m_wszVRRecgCMD.equals(""))
					{
						PapagoJNI.g_SystemFlag[S1Def.SYSFLAG.EM_SYSFLAG_VR_CMD
								.ordinal()] = 34;
					}
					else if(PapagoJNI.m_wszVRRecgCMD.equals(""))
					{
						PapagoJNI.g_SystemFlag[S1Def.SYSFLAG.EM_SYSFLAG_VR_CMD
								.ordinal()] = 33; 
					}
					else if(PapagoJNI.m_wszVRRecgCMD.equals(""))
					{
						PapagoJNI.g_SystemFlag[S1Def.SYSFLAG.EM_SYSFLAG_VR_CMD
								.ordinal()] = 42;
					}
					else if(PapagoJNI.m_wszVRRecgCMD.equals(""))
					{
						PapagoJNI.g_SystemFlag[S1Def.SYSFLAG.EM_SYSFLAG_VR_CMD
								.ordinal()] = 37;
					}
					else if((retIds[1] >= CFM_UID_CANDIDATE_S) && (retIds[1] <= CFM_UID_CANDIDATE_E)) // a candidate was selected
					{
						PapagoJNI.g_SystemFlag[S1Def.SYSFLAG.EM_SYSFLAG_VR_CMD
								.ordinal()] = 12;
						PapagoJNI.m_nSelectCount = retIds[1] - CFM_UID_CANDIDATE_S; 
					}
					else
					{
						PapagoJNI.g_SystemFlag[S1Def.SYSFLAG.EM_SYSFLAG_VR_CMD
								.ordinal()] = 14;
					}
				}
				else if (PapagoJNI.m_nVRMode == S1Def.E_VRRECG_SELECT_POI_CONFIRM_MODE)
				{
					if (PapagoJNI.m_wszVRRecgCMD.equals(""))
					{
						PapagoJNI.g_SystemFlag[S1Def.SYSFLAG.EM_SYSFLAG_VR_CMD
								.ordinal()] = 32;
					}
					else if(PapagoJNI.m_wszVRRecgCMD.equals(""))
					{
						PapagoJNI.g_SystemFlag[S1Def.SYSFLAG.EM_SYSFLAG_VR_CMD
								.ordinal()] = 39; 
					}
					else if(PapagoJNI.m_wszVRRecgCMD.equals(""))
					{
						PapagoJNI.g_SystemFlag[S1Def.SYSFLAG.EM_SYSFLAG_VR_CMD
								.ordinal()] = 42;
					}
					else if(PapagoJNI.m_wszVRRecgCMD.equals(""))
					{
						PapagoJNI.g_SystemFlag[S1Def.SYSFLAG.EM_SYSFLAG_VR_CMD
								.ordinal()] = 37;
					}
					else
					{
						PapagoJNI.g_SystemFlag[S1Def.SYSFLAG.EM_SYSFLAG_VR_CMD
								.ordinal()] = 14;
					}
				}
				else if (PapagoJNI.m_nVRMode == S1Def.E_VRRECG_SELECT_FINDERR_MODE)
				{
					if (PapagoJNI.m_wszVRRecgCMD.equals(""))
					{
						PapagoJNI.g_SystemFlag[S1Def.SYSFLAG.EM_SYSFLAG_VR_CMD
								.ordinal()] = 42;
					}
					else if(PapagoJNI.m_wszVRRecgCMD.equals(""))
					{
						PapagoJNI.g_SystemFlag[S1Def.SYSFLAG.EM_SYSFLAG_VR_CMD
								.ordinal()] = 37;
					}
					else
					{
						PapagoJNI.g_SystemFlag[S1Def.SYSFLAG.EM_SYSFLAG_VR_CMD
								.ordinal()] = 14;
					}
				}
				else if (PapagoJNI.m_nVRMode == S1Def.E_VRRECG_SELECT_CONFIRM_MODE)
				{
					// The non-short-circuit | evaluates every equals call, but it gives the same
					// truth value as ||.
					if (PapagoJNI.m_wszVRRecgCMD.equals("") | PapagoJNI.m_wszVRRecgCMD.equals("") | PapagoJNI.m_wszVRRecgCMD.equals("") | PapagoJNI.m_wszVRRecgCMD.equals(""))
					{
						PapagoJNI.g_SystemFlag[S1Def.SYSFLAG.EM_SYSFLAG_VR_CMD
								.ordinal()] = 10;
					}
					else
					{
						PapagoJNI.g_SystemFlag[S1Def.SYSFLAG.EM_SYSFLAG_VR_CMD
								.ordinal()] = 7;
					}
				}
				else if (PapagoJNI.m_nVRMode == S1Def.E_VRRECG_CONFIRM_MODE)
				{
					if (PapagoJNI.m_wszVRRecgCMD.equals("") | PapagoJNI.m_wszVRRecgCMD.equals("") | PapagoJNI.m_wszVRRecgCMD.equals(""))
					{
						PapagoJNI.g_SystemFlag[S1Def.SYSFLAG.EM_SYSFLAG_VR_CMD
								.ordinal()] = 10;
					}
					else
					{
						PapagoJNI.g_SystemFlag[S1Def.SYSFLAG.EM_SYSFLAG_VR_CMD
								.ordinal()] = 7;
					}
				}
				else 
				{
					PapagoJNI.g_SystemFlag[S1Def.SYSFLAG.EM_SYSFLAG_VR_CMD
							.ordinal()] = 10;
				}
			}
			break;
		// An m_bCmd of 1 and any value other than 2 give the same timeout code; only 2 differs.
		case SDKMessage.MSG_RECOGNITION_TIMEOUT:
			if (PapagoJNI.m_bCmd == 1)
			{
				PapagoJNI.g_SystemFlag[S1Def.SYSFLAG.EM_SYSFLAG_VR_CMD
						.ordinal()] = 7;
			}
			else if (PapagoJNI.m_bCmd == 2)
			{
				PapagoJNI.g_SystemFlag[S1Def.SYSFLAG.EM_SYSFLAG_VR_CMD
						.ordinal()] = 14;
			}
			else 
			{
				PapagoJNI.g_SystemFlag[S1Def.SYSFLAG.EM_SYSFLAG_VR_CMD
						.ordinal()] = 7;
			}
			break;
		// Failure follows the same pattern: 2 gets its own code and every other m_bCmd value
		// shares one.
		case SDKMessage.MSG_RECOGNITION_FAIL:
			if (PapagoJNI.m_bCmd == 1)
			{
				PapagoJNI.g_SystemFlag[S1Def.SYSFLAG.EM_SYSFLAG_VR_CMD
						.ordinal()] = 8;
			}
			else if (PapagoJNI.m_bCmd == 2)
			{
				PapagoJNI.g_SystemFlag[S1Def.SYSFLAG.EM_SYSFLAG_VR_CMD
						.ordinal()] = 7;
			}
			else 
			{
				PapagoJNI.g_SystemFlag[S1Def.SYSFLAG.EM_SYSFLAG_VR_CMD
						.ordinal()] = 8;
			}
			break;

		default:
			break;
		}

		// Written on every outcome, so an m_nSelectCount left from an earlier candidate selection
		// is written again when this run did not change it.
		PapagoJNI.g_SystemFlag[S1Def.SYSFLAG.EM_SYSFLAG_VR_CMDPARAM.ordinal()] =  PapagoJNI.m_nSelectCount;
	}

	// UI events handler
	private final class ActivityHandler extends Handler
	{

		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 2:
				break;

			case SDKMessage.MSG_RECOGNITION_START:
				post(mShowProgress); // Show progress dialog
				break;

			// post only queues the dismissal, so getResult runs before the progress dialog
			// actually closes.
			case SDKMessage.MSG_RECOGNITION_END:
				post(mDismissProgress); // dismiss progress dialog
				getResult(msg.arg1); // Handle the recognition result
				break;

			// Advances the ring buffer's read index TTS_PlayNum, wrapping at TTS_MaxNum. If it
			// reaches the write index TTS_AddNum the queue is empty, and TTS_Start lets the next
			// playPrilarenTTS begin at once; otherwise the next queued string is played. With
			// TTS_AddNum 3 and TTS_PlayNum moving from 1 to 2, TTS_String[2] plays, and the next
			// end goes idle.
			case SDKMessage.MSG_PLAY_END:
				mPlayStream.stop(0);
				PapagoJNI.TTS_PlayNum += 1;
				if(PapagoJNI.TTS_PlayNum == PapagoJNI.TTS_MaxNum)
				{
					PapagoJNI.TTS_PlayNum = 0;
				}
				if(PapagoJNI.TTS_PlayNum == PapagoJNI.TTS_AddNum)
				{
					PapagoJNI.TTS_Start = true;
				}
				else
				{
					if (mPlayStream != null)
					{

						mPlayStream.clearItems();
						mPlayStream.addTTSAudioItem(PapagoJNI.TTS_String[PapagoJNI.TTS_PlayNum] , PlayStreamMgr.TTS_TYPE_NORMAL);
						mPlayStream.play();
					} // end if
				}
				// The VR_Ready flag is set on every play end, whether or not more speech is
				// queued.
				PapagoJNI.jniSetSystemFlag(S1Def.SYSFLAG.EM_SYSFLAG_VR_Ready.ordinal(), 1);
				break;

			case SDKMessage.MSG_TRAIN_START: // Show training progress dialog
				post(mShowTrainProgress);
				break;

			case SDKMessage.MSG_TRAIN_END: // dismiss training progress dialog
				post(mDismissTrainProgress);

				// On success only the current adapter's row is marked trained; the mark relies on
				// mCurrentListItemIndex still pointing at the trained command.
				if (msg.arg1 == SDKMessage.MSG_TRAIN_OK)
				{
					mCurrentAdapter.setTrained(mCurrentListItemIndex, true);
					ShowToast("Train voice tag success !!");
				}
				else
				{
					ShowToast("Train voice tag failed !!");
				}
				break;

			default:
				super.handleMessage(msg);
			}
		}
	}

	// Runnable for replaying the selected command with TTS
	Runnable mLoopTest = new Runnable()
	{
		public void run()
		{
			if (!TextUtils.isEmpty(mCurrentCategory))
			{
				Debug.d(LOG_TAG,
						String.format("", mLoop));

				String ttsString = mCommandIni.get(mCurrentCategory).get(
						mCurrentListItemIndex);

				mPlayStream.clearItems();

				mPlayStream.addTTSAudioItem(ttsString, PlayStreamMgr.TTS_TYPE_NORMAL);
				// Play TTS stream audio
				mPlayStream.play();
			}
		}
	};
	// Runnable for showing recognize progress dialog
	Runnable mShowProgress = new Runnable()
	{
		// The dialogs are indeterminate and not cancelable. Their references are kept so the
		// dismiss Runnables can close them.
		public void run()
		{
			mRecogProgress = ProgressDialog.show(mActivity, null,
					"Recognizing...", true, false);
		}
	};

	// Runnable for showing train progress dialog
	Runnable mShowTrainProgress = new Runnable()
	{
		public void run()
		{
			mTrainProgress = ProgressDialog.show(mActivity, null,
					"Training...", true, false);
		}
	};

	// Runnable for dismissing recognize progress dialog
	Runnable mDismissProgress = new Runnable()
	{
		public void run()
		{
			if (mRecogProgress != null)
			{
				mRecogProgress.dismiss();
				// Nulling the reference makes a second dismissal do nothing.
				mRecogProgress = null;
			} // end if
		}
	};

	// Runnable for dismissing train progress dialog
	Runnable mDismissTrainProgress = new Runnable()
	{
		public void run()
		{
			if (mTrainProgress != null)
			{
				mTrainProgress.dismiss();
				mTrainProgress = null;
			} // end if
		}
	};

	// Reset the volume
	public void ResetVolume()
	{
		mPlayStream.ResetVolume();
	}

	/**
	 * Queues a string for speech. It is skipped when there is no stream, when the string is empty
	 * or when Papago.bsuspend is true. The string is stored at TTS_AddNum, which then advances and
	 * wraps at TTS_MaxNum. Playback starts here only when the queue was idle; otherwise the
	 * MSG_PLAY_END handling picks the string up later.
	 */
	public void playPrilarenTTS(String strString)
	{
		if (mPlayStream != null && strString.length()>0 && Papago.bsuspend == false)
		{
			PapagoJNI.TTS_String[ PapagoJNI.TTS_AddNum++] = strString;
			if(PapagoJNI.TTS_AddNum == PapagoJNI.TTS_MaxNum)
				PapagoJNI.TTS_AddNum =0;
			if(PapagoJNI.TTS_Start)
			{            
				PapagoJNI.TTS_Start = false;
				mPlayStream.clearItems();
				mPlayStream.addTTSAudioItem(strString, PlayStreamMgr.TTS_TYPE_NORMAL);
				mPlayStream.play();
			}
		} // end if
	}

	public void stopplayPrilarenTTS()
	{
		mPlayStream.stop(0);
	}

	/**
	 * Starts an 8K recognition on the current handle with the fixed path "/data/data/", the same
	 * call the 8K button makes.
	 */
	public void RecCmd()
	{
		mAction = ACTION_8K_VSR;
		mRecognizer.start(mVSR, mAction, "/data/data/");
	}

	/**
	 * Reshapes the recognizer's vocabulary for the next prompt. A command-list prompt replaces
	 * every command of the group removed with 8 by the PapagoJNI.m_wszVRMyPoiCmdList entries,
	 * using IDs 0 to count minus 1. Select prompts register candidate words, and confirm, address
	 * and POI prompts remove them.
	 */
	public void SendVSRCmdToProcess(int nCmdID)
	{
		switch (nCmdID)
		{
		case S1Def.TTSPlayCmd_CMDRecognize:
			Vsr.RemoveAllCommandEx(mVSR, 8);
			for (int i = 0; i < PapagoJNI.m_nMyPOICount; i++)
				Vsr.AddCommandEx(mVSR, PapagoJNI.m_wszVRMyPoiCmdList[i], true,
						i, 8);
			break;
		case S1Def.TTSPlayCmd_ConfirmRecognize:
			RemoveResultSelectCommand();
			break;
		case S1Def.TTSPlayCmd_SelectRecognize:
			// On the last page only the leftover items get candidates: m_nItemVRCount 12 with
			// m_nTotalPage 2 gives 2; other pages get 5. The count passed must not exceed 5, the
			// length of AddCommandEx's SNum.
			if (PapagoJNI.m_nTotalPage == PapagoJNI.m_nPage)
			{
				AddCommandEx(PapagoJNI.m_nItemVRCount
						- PapagoJNI.m_nTotalPage * 5);
			}
			else
				AddCommandEx(5);
			break;
		case S1Def.TTSPlayCmd_ADDRRecognize:
			RemoveResultSelectCommand();
			break;
		case S1Def.TTSPlayCmd_POIRecognize:
			RemoveResultSelectCommand();
			break;
		case S1Def.TTSPlayCmd_Select_ItemRecognize:
			if (PapagoJNI.m_nTotalPage == PapagoJNI.m_nPage)
			{
				AddCommandEx(PapagoJNI.m_nItemVRCount
						- PapagoJNI.m_nTotalPage * 5);
			}
			else
				AddCommandEx(5);
			break;
		case S1Def.TTSPlayCmd_Select_ConfirmRecognize:
			RemoveResultSelectCommand();
			break;
		case S1Def.TTSPlayCmd_Select_POIItemRecognize:
			if (PapagoJNI.m_nTotalPage == PapagoJNI.m_nPage)
			{
				AddCommandEx(PapagoJNI.m_nItemVRCount
						- PapagoJNI.m_nTotalPage * 5);
			}
			else
				AddCommandEx(5);
			break;
		case S1Def.TTSPlayCmd_Select_POIConfirmRecognize:
			RemoveResultSelectCommand();
			break;
		// Delegates to RecCmd on the host activity's mCVR field.
		case S1Def.TTSPlayCmd_INITVRTABLE:
			mActivity.mCVR.RecCmd();
			break;
		}
	}

	/**
	 * Removes all five candidate IDs with the same trailing argument 1 that AddCommandEx uses to
	 * add them.
	 */
	void RemoveResultSelectCommand()
	{
		for (int i = CFM_UID_CANDIDATE_S; i <= CFM_UID_CANDIDATE_E; i++)
			Vsr.DelCommandByIDEx(mVSR, i, 1);
	}

	/**
	 * Registers candidate i under ID 100001 + i in five phrasings built from SNum[i] and fixed
	 * strings, so any phrasing resolves to the same ID. Old candidates are removed first, so
	 * repeated calls do not pile up.
	 */
	void AddCommandEx(int nCnt)
	{
		String[] SNum = { "", "", "", "\ufffd\ufffd\ufffd", "" };
		RemoveResultSelectCommand();
		for (int i = 0; i < nCnt; i++)
		{
			String CMDtemp = SNum[i];
			String CMDtmp2 = "" + CMDtemp;
			Vsr.AddCommandEx(mVSR, CMDtmp2, true, CFM_UID_CANDIDATE_S + i,
					1);
			CMDtmp2 = "" + CMDtemp + "";
			Vsr.AddCommandEx(mVSR, CMDtmp2, true, CFM_UID_CANDIDATE_S + i,
					1);
			CMDtmp2 = "" + CMDtemp + "\ufffd\ufffd";
			Vsr.AddCommandEx(mVSR, CMDtmp2, true, CFM_UID_CANDIDATE_S + i,
					1);
			CMDtmp2 = CMDtemp + "\ufffd\ufffd\ufffd";
			Vsr.AddCommandEx(mVSR, CMDtmp2, true, CFM_UID_CANDIDATE_S + i,
					1);
			Vsr.AddCommandEx(mVSR, CMDtemp, true, CFM_UID_CANDIDATE_S + i,
					1);
		}
	}

	/**
	 * Prepares everything in dependency order. mActivity is set before readFromFile opens assets,
	 * and language and resource folders are set before any engine query or creation call. The
	 * lexicon is created before createRecognizer, which passes it to Vsr.CreateRecognizer, and the
	 * recognizer handle exists before VoiceTag receives it.
	 */
	public void Init(Papago activity)
	{
		mActivity = activity;
		mHandler = new ActivityHandler();

		readFromFile();
		for (int i = 0; i < mAdapterSet.length; ++i)
		{
			mAdapterSet[i] = new CommandItemAdapter(mActivity);
		}
		CBSDKTool.specifyLanguage(CBSDKTool.LANG_CHINESE,
				CBSDKTool.SUBLANG_CHINESE_TRADITIONAL); // Specify language.
				 // This resolves to a "lib" folder beside the app's private files directory.
				 String strLibFolder = mActivity.getFilesDir().getParent().toString() + "/lib/";
				 String strDataFolder = Papago.NAVI_FOLDER + "prilaren/VSRPro_Data/";
				 Debug.d("", "beforce setLibResDir");
				 
				 CBSDKTool.setLibResDir(strLibFolder,strDataFolder); // Set resources directory
				 Debug.d("", "after setLibResDir");
		mSupportEngine = CBSDKTool.getEngineSupported();

		// setEngineSupported is called only when both sample rates are reported; otherwise the
		// mismatch is logged and setup continues.
		if (mSupportEngine != CBSDKTool.ALL_8K_16K_ENGINE)
		{
			Debug.d(LOG_TAG, "Engine sample rate error");
		}
		else
		{
			Debug.d(LOG_TAG, "setEngineSupported = ALL_8K_16K_ENGINE");
			CBSDKTool.setEngineSupported(CBSDKTool.ALL_8K_16K_ENGINE);
		}
		Debug.d(LOG_TAG, "mSupportEngine = " + mSupportEngine);

		// Create a lexicon manager
		mLexMgr = Lexicon.Create();

		Debug.d(LOG_TAG, String.format("Lexicon Manager = 0x%X", mLexMgr));

		// Build single commenad, per commenad and post commenad CFM
		mVSR = createRecognizer();

		mPlayStream = new PlayStreamAudio(mActivity, mHandler);
		mRecognizer = new Recognizer(mActivity, mHandler);
		mVoiceTag = new VoiceTag(mActivity, mVSR, mHandler);

		mPlayStream.init();

		mActivity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	/**
	 * Frees the lexicon, the recognizer and the playback stream. The zero checks make repeated
	 * calls safe for both native handles.
	 */
	public void Release()
	{
		if (mLexMgr != 0)
		{
			Lexicon.Destroy(mLexMgr);
			mLexMgr = 0;
		} // end if

		// Destroy recognizer instance
		destroyRecognizer();

		// Stop and release mPlayStream
		if (mPlayStream != null)
		{
			mPlayStream.release();
		} // end if
	}

	/**
	 * Plays the selected command. A trained command plays its recorded wave through a MediaPlayer;
	 * the method polls isPlaying every 50 ms and does not return until playback stops, and the
	 * player is always reset and released in finally. An untrained command is spoken with TTS.
	 */
	OnClickListener mPlayTTSOnClick = new OnClickListener()
	{
		public void onClick(View v)
		{
			if (!TextUtils.isEmpty(mCurrentCategory))
			{
				// mCurrentCategoryIndex and mCurrentListItemIndex must be valid indexes into
				// mCommandSet here.
				boolean trained = mCommandSet[mCurrentCategoryIndex][mCurrentListItemIndex]
						.isTrained();
				int id = mCommandSet[mCurrentCategoryIndex][mCurrentListItemIndex]
						.getID();

				mLoop = 1;

				// Play sound for train sample
				if (trained)
				{ // Play trained wave file
					String fileName = mVoiceTag.getFileName(id,
							mCurrentCategoryIndex)
							+ ".wav";
					File file = mActivity.getFileStreamPath(fileName);

					if (file.exists())
					{
						MediaPlayer mp = new MediaPlayer();

						try
						{
							boolean flag = true;

							mp.setDataSource(file.getAbsolutePath());
							mp.prepare();
							mp.setVolume(Papago.m_NowVolume, Papago.m_NowVolume); 
							mp.start();

							// Wait sound completed
							while (flag)
							{

								if (mp.isPlaying())
								{
									Thread.sleep(50);
								}
								else
								{
									flag = false;
									break;
								} // end if
							} // end while
						}
						catch (Exception e)
						{
							Debug.e(LOG_TAG, "Fail to play trained wav file !");
						}
						finally
						{
							if (mp != null)
							{
								mp.reset();
								mp.release();
								mp = null;
							} // end if
						} // end try-catch
					} // end if
				} // end if
				else
				{ // Play TTS
					String ttsString = mCommandIni.get(mCurrentCategory).get(
							mCurrentListItemIndex);

					mPlayStream.clearItems();

					mPlayStream.addTTSAudioItem(ttsString, PlayStreamMgr.TTS_TYPE_NORMAL);
					// Play TTS stream audio
					mPlayStream.play();
				} // end if
			} // end if
		}
	};

	/**
	 * Only checks the preconditions and opens the wave-file dialog; the training itself happens in
	 * mOKOnClick once a file is chosen.
	 */
	OnClickListener mTrainVoiceTagOnClick = new OnClickListener()
	{
		public void onClick(View v)
		{
			if (TextUtils.isEmpty(mCurrentCategory))
			{
				ShowToast("Command list is empty, please first add a command");
			}
			else if (mCurrentListItemIndex < 0)
			{
				ShowToast("First, please select a command");
			}
			else
			{
				mAction = ACTION_TRAIN;

				mSelectWaveDialog.show();
			} // end if
		}
	};

	/**
	 * After removing the voice tag, the recognizer is rebuilt so createRecognizer checks again
	 * which central model files exist. VoiceTag is recreated with the new handle.
	 */
	OnClickListener mDeleteVoiceTagOnClick = new OnClickListener()
	{
		public void onClick(View v)
		{
			int id = getCommandID();

			// Delete trained voice tag
			mVoiceTag.delete(id, mCurrentCategoryIndex);
			mCurrentAdapter.setTrained(mCurrentListItemIndex, false);

			destroyRecognizer();
			mVSR = createRecognizer();
			mVoiceTag = new VoiceTag(mActivity, mVSR, mHandler);
		}
	};

	OnClickListener mRecognize8KCommandOnClick = new OnClickListener()
	{
		public void onClick(View v)
		{
			mAction = ACTION_8K_VSR;

			mRecognizer.start(mVSR, mAction, "/data/data/");
		}
	};

	OnClickListener mRecognize16KCommandOnClick = new OnClickListener()
	{
		public void onClick(View v)
		{
			mAction = ACTION_16K_VSR;

			mRecognizer.start(mVSR, mAction, "/data/data/");
		}
	};

	/**
	 * Acts on the file chosen in the wave dialog according to mAction. Recognition actions pass
	 * the path to the recognizer. Training switches off the 16k model and builds a voice tag for
	 * the selected command and its ID. Any NullPointerException is logged, and the click otherwise
	 * does nothing.
	 */
	DialogInterface.OnClickListener mOKOnClick = new DialogInterface.OnClickListener()
	{
		public void onClick(DialogInterface dialog, int which)
		{
			try
			{
				String path = mSelectWaveDialog.getSelectedFilePath(false);

				Log.d(LOG_TAG, String.format("Wave File Path = %s", path));

				if (mAction == ACTION_8K_VSR)
				{
					mRecognizer.start(mVSR, mAction, path);
				}
				else if (mAction == ACTION_16K_VSR)
				{
					mRecognizer.start(mVSR, mAction, path);
				}
				else if (mAction == ACTION_TRAIN)
				{
					Vsr.SetVsrUse16kModel(false);
					String command = mCommandIni.get(mCurrentCategory).get(
							mCurrentListItemIndex);
					int id = getCommandID();
					
					Debug.d(LOG_TAG, "onClick: mCurrentCategory=" + mCurrentCategory);
					Debug.d(LOG_TAG, "onClick: mCurrentListItemIndex=" + mCurrentListItemIndex);
					Debug.d(LOG_TAG, "onClick: command=" + command);
					Debug.d(LOG_TAG, "onClick: commandID=" + id);
					
					// Train voice tag
					mVoiceTag.build(command, id, mCurrentCategoryIndex, path);
				}
			}

			catch (NullPointerException e)
			{
				Debug.e(LOG_TAG, e.toString());
			} // end try-catch
		}
	};

	/**
	 * The spinner position is used directly as the category number for mAdapterSet and
	 * mCommandSet, so the section order in the spinner must match the CATEGORY_* values.
	 */
	OnItemSelectedListener mCategoryOnItemSelected = new OnItemSelectedListener()
	{
		public void onItemSelected(AdapterView parent, View v, int position,
				long id)
		{
			mCurrentCategoryIndex = position;
			String category = (String) mCategory
					.getItemAtPosition(mCurrentCategoryIndex);

			Debug.d(LOG_TAG,
					String.format("Selected Category: %s", category));
			mCurrentListItemIndex = 0;
			if (mCurrentCategoryIndex == CATEGORY_CENTRAL)
			{
				mTrainVoiceTag.setEnabled(true);
				mDelVoiceTag.setEnabled(true);
			}
			else
			{
				mTrainVoiceTag.setEnabled(false); // 中央命令才可以train
				mDelVoiceTag.setEnabled(false);
			} // end if
			if (category != null)
			{
				mCurrentAdapter = mAdapterSet[position];
				mCurrentCategory = category;

				CommandIni.Section section = mCommandIni.get(category);

				// The adapter is filled only the first time its category is selected, so
				// reselecting a category keeps its rows, including trained marks.
				if (mCurrentAdapter.getCount() == 0)
				{
					for (int i = 0; i < section.size(); ++i)
					{
						mCurrentAdapter
								.addItem(mCommandSet[mCurrentCategoryIndex][i]);
					} // end for
				} // end if

				mList.setAdapter(mCurrentAdapter);
			} // end if

		}

		// Clearing mAction keeps mOKOnClick from acting on a stale action.
		public void onNothingSelected(AdapterView parent)
		{
			mAction = ACTION_NONE;
		}
	};

	OnItemClickListener mListOnItemClick = new OnItemClickListener()
	{
		public void onItemClick(AdapterView parent, View v, int position,
				long id)
		{
			// Records the row that the play, train and delete buttons act on.
			mCurrentListItemIndex = position;
		}
	};
}
