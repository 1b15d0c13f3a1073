/*
 * Trains a speaker-dependent voice command from a recorded WAV file on a background thread and
 * reports progress to the Handler passed in. build stores the command settings and starts the
 * thread. The thread feeds the WAV samples block by block to the Vsr trainer and copies each block
 * into a temporary WAV. On success it cuts the detected speech out of that copy into "<name>.wav"
 * and writes the trained model to "<name>.dat". stop raises a flag the loop polls, delete removes
 * both files, and getFileName builds the shared base name.
 */
package com.pelnevan.cvr;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.prilaren.debug.Debug;
import com.prilaren.engine.Vsr;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class VoiceTag {
	private static final int FRAME_TIME = 80;
	/**
	 * 640 samples at 8000 Hz is 80 ms of audio, the same span as FRAME_TIME.
	 */
	private static final int SAMPLE_PER_SHOOT = 640;
	private static final String LOG_TAG = "VoiceTag";
	private static final int SAMPLE_RATE = 8000;
	/**
	 * Receives every block passed to the trainer, so endpoint offsets from the trainer can later
	 * be used as positions in this file.
	 */
	private static final String TEMP_FILE = "temp.wav";

	private Handler mHandler = null;
	private int mRecognizer = 0;
	private String mCommand = null;
	private String mWavFile = null;
	/**
	 * Set by stop and polled by the training loop, so it must stay volatile for the other thread
	 * to see the change.
	 */
	private volatile boolean mStop = false; // Read by the train thread
	private Thread mTrainThread = null;
	private Context mContext = null;
	private int mCommandType = 2;
	private int mCommandID = Integer.MAX_VALUE;

	public VoiceTag(Context context, int recognizer, Handler handler) {
		mContext = context;
		mRecognizer = recognizer;
		mHandler = handler;
	}

	/**
	 * Returns at once; the outcome arrives later as MSG_TRAIN_END with the result code in arg1.
	 */
	public void build(String command, int commandID, int commandType,
			String wavFile) {
		// Reset
		mCommand = command;
		mCommandType = commandType;
		mCommandID = commandID;
		mWavFile = wavFile;

		// Start the train thread
		mTrainThread = new Thread(mTrainRunnable);
		mTrainThread.start();
	}

	public void delete(int commandID, int commandType) {
		// Reset setting
		mCommand = null;
		mCommandType = commandType;
		mCommandID = commandID;
		mWavFile = null;

		String fileName = getFileName(commandID, commandType);
		// Because of the short-circuit, the .dat file is only deleted when the .wav deletion
		// succeeded, and the toast appears only when both succeed.
		if (mContext.deleteFile(fileName + ".wav")
				&& mContext.deleteFile(fileName + ".dat")) {
			Toast.makeText(mContext, "Voice tag deleted !!", Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Polls every 50 ms until the thread dies, then clears the flag so the next build is not
	 * aborted at its first block.
	 */
	public void stop() {
		mStop = true;
		try {
			if (mTrainThread != null) {
				// Wait until train thread finished
				while (mTrainThread.isAlive()) {
					Thread.sleep(50);
				}
				mTrainThread = null;
			}
		} catch (NullPointerException e) {
			Debug.e(LOG_TAG, e.toString());
		} catch (Exception e) {
			
		}
		mStop = false;
	}

	private void sendMessage(int what, int arg1, int arg2) {
		mHandler.sendMessage(mHandler.obtainMessage(what, arg1, arg2));
	}

	/**
	 * Also overwrites mCommandID and mCommandType; for example type 2 with ID 5 gives "Central_5",
	 * and any type outside 0 to 3 gives null.
	 */
	public String getFileName(int commandID, int commandType) {
		// Get command file name
		// The command type is 0 for single command, 1 for pre command,
		// 2 for central command, 3 for post command
		String fileName = null;

		// Reset
		mCommandID = commandID;
		mCommandType = commandType;

		if (mCommandType == 0) {
			fileName = String.format("Single_%d", mCommandID);
		} else if (mCommandType == 1) {
			fileName = String.format("Pre_%d", mCommandID);
		} else if (mCommandType == 2) {
			fileName = String.format("Central_%d", mCommandID);
		} else if (mCommandType == 3) {
			fileName = String.format("Post_%d", mCommandID);
		}

		return fileName;
	}

	/**
	 * MSG_TRAIN_START is sent first and MSG_TRAIN_END is sent last even after an exception, so the
	 * handler always sees a matching pair.
	 */
	private Runnable mTrainRunnable = new Runnable() {
		@Override
		public void run() {
			// The result
			// 1: Successful
			// 2: Stop ASAP.
			// 3: Too long training sound
			// 4: Fail to open input wave file.
			// 5: I/O exception
			int result = SDKMessage.MSG_TRAIN_OK;

			int retVal = 0;
			short[] tmpBuf = null;
			int blockNumber = 0;
			DataInputStream dis = null;
			WaveFile fout = null;
			short[] block = null;

			Debug.d(LOG_TAG, "Build voice tag starts");

			try {
				// Train started
				sendMessage(SDKMessage.MSG_TRAIN_START, 0, 0);

				Debug.d(LOG_TAG, "Build voice tag step1");
				retVal = Vsr.InitSyncTrainerEx(mRecognizer, mCommand,
						mCommandID, 8);
				Debug.d(LOG_TAG, "Build voice tag step2");

				// A nonzero return becomes a general Exception and ends as MSG_TRAIN_FAIL.
				if (retVal != 0) {
					throw new Exception("Fail to InitSyncTrainerEx()");
				}

				dis = Utility.getStreamByWavFile(mWavFile);
				Debug.d(LOG_TAG, "Build voice tag step3");
				fout = new WaveFile(mContext, TEMP_FILE);
				fout.setFormat(16, 1, SAMPLE_RATE);
				Debug.d(LOG_TAG, "Build voice tag step4");

				while (true) {
					tmpBuf = Utility.getSampleInStream(dis,
							SAMPLE_PER_SHOOT * 2);
					Debug.d(LOG_TAG, "Build voice tag step5");

					// A null read reuses the previous block; if the very first read is null, block
					// is still null and the length access below ends the run as MSG_TRAIN_FAIL.
					if (tmpBuf != null) {
						block = tmpBuf;
					}

					Debug.d(LOG_TAG, String.format("mRecognizer=%x",
							mRecognizer));
					Debug.d(LOG_TAG, "sampleData=" + block);
					Debug.d(LOG_TAG, "sampleData.length=" + block.length);
					retVal = Vsr.AddSyncTrainSample(mRecognizer, block,
							block.length, (short) 0);
					Debug.d(LOG_TAG, "Build voice tag step6");

					byte[] data = Utility.convShortArray2ByteArray(block,
							0, block.length);
					Debug.d(LOG_TAG, "Build voice tag step7");
					fout.writeData(data);
					Debug.d(LOG_TAG, "Build voice tag step8");

					blockNumber++;

					// 0 means the trainer is done, -2 means the sound is too long, and any other
					// value asks for more samples.
					if (retVal == 0) {
						// Train successful
						result = SDKMessage.MSG_TRAIN_OK;
						break;
					} else if (retVal == -2) {
						// Too long training sound
						result = SDKMessage.MSG_TRAIN_TIMEOUT;
						break;
					} else {
						// Caps the loop at 101 blocks; at 640 samples per block that is about 8
						// seconds.
						if (blockNumber > 100) {
							result = SDKMessage.MSG_TRAIN_TIMEOUT; // Too long sound
							break;
						}
					}

					// Stop is only noticed after a whole block has been processed.
					if (mStop) {
						result = SDKMessage.MSG_TRAIN_ABORT; // Stop
						break;
					}
				}

				Debug.d(LOG_TAG, "Build voice tag step9");

				if (result == 1) {
					// Close train module

					int[] startEP0 = new int[1];
					int[] length0 = new int[1];
					// Returns the start and length of the detected speech, in samples, through the
					// one-element arrays.
					retVal = Vsr.CloseSyncTrainer(mRecognizer, startEP0,
							length0, null, null);

					Debug.d(LOG_TAG, String.format(
							"CloseSyncTrainer() returne %d, Start EP 0 : %d, length 0 = %d",
							retVal, startEP0[0], length0[0]));

					// Get train sound and write to file (16 bits per sample)
					byte[] voiceBuf = new byte[length0[0] * 16 / 8];
					FileInputStream fis = mContext.openFileInput(TEMP_FILE);
					fis.skip(startEP0[0] * 16 / 8 + 44);
					fis.read(voiceBuf, 0, length0[0] * 16 / 8);
					fis.close();

					Debug.d(LOG_TAG, "Build voice tag step10");

					// Write voice file
					String fileName = getFileName(mCommandID, mCommandType);
					WaveFile fo = new WaveFile(mContext, fileName + ".wav");
					fo.setFormat(16, 1, SAMPLE_RATE);
					fo.writeData(voiceBuf);
					fo.close();

					Debug.d(LOG_TAG, "Build voice tag step11");

					// Write train model to file

					int[] modelLength = new int[1];

					DataOutputStream dos = new DataOutputStream(
							mContext.openFileOutput(fileName + ".dat",
									Context.MODE_PRIVATE));

					// Get Model Length First
					Vsr.GetSDCommandByID(mRecognizer, mCommandID, null,
							null, null, modelLength, 8);
					int[] model = new int[modelLength[0]];
					Vsr.GetSDCommandByID(mRecognizer, mCommandID, null,
							null, model, modelLength, 8);

					Debug.d(LOG_TAG, "Build voice tag step12");

					// The .dat layout is the int count followed by that many ints, each big-endian
					// as DataOutputStream writes them.
					dos.writeInt(modelLength[0]);
					for (int i = 0; i < modelLength[0]; i++) {
						dos.writeInt(model[i]);
						dos.flush();
					}
					dos.close();

					Debug.d(LOG_TAG, "Build voice tag step13");
				}
			} catch (FileNotFoundException e) {
				Debug.e(LOG_TAG, e.toString());
				result = SDKMessage.MSG_TRAIN_OPEN_WAVE_FAIL; // Fail to open file
			} catch (IOException e) {
				Debug.e(LOG_TAG, e.toString());
				result = SDKMessage.MSG_TRAIN_FAIL; // I/O exception
			} catch (Exception e) {
				// General exception
				Debug.e(LOG_TAG, e.toString());
				result = SDKMessage.MSG_TRAIN_FAIL; // I/O exception
			} finally {
				// Close errors are ignored so that MSG_TRAIN_END is still sent.
				try {
					if (dis != null) {
						dis.close();
					}

					if (fout != null) {
						fout.close();
					}
				} catch (Exception e) {

				}
			}

			// Train finished
			sendMessage(SDKMessage.MSG_TRAIN_END, result, 0);
			Debug.d(LOG_TAG, "Build voice tag ends : " + result);
		}
	};
}
