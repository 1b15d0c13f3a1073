/*
 * Exercises the speech code: the wake-word spotter, voice commands passed to the engine, the ring
 * of texts to speak, trained voice tags, the free-speech recognizer, and the INI parsers for
 * command and service lists. Phrases given to the engine classes' hear methods play the part of
 * what is said. Results come back as entries in PapagoJNI.g_SystemFlag, as static fields, or as
 * Messages that the recorder handler copies into a list. setUp resets the static TTS and VR-mode
 * fields, because they outlive the activity.
 */
package com.pelnevan.cvr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.papago.S1.Host;
import com.papago.S1.Papago;
import com.pelnevan.M7.PapagoJNI;
import com.pelnevan.M7.S1Def;
import com.prilaren.engine.CSpotter;
import com.prilaren.engine.CVCGrammarCmd;
import com.prilaren.engine.Lexicon;
import com.prilaren.engine.TTSUtil;
import com.prilaren.engine.Vsr;
import com.prilaren.utility.CNPRecog;
import com.prilaren.utility.CommandIni;
import com.prilaren.utility.FilesDialog;
import com.prilaren.utility.InvalidIniFormatException;
import com.prilaren.utility.ServiceIni;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.ShadowCNaviPro;
import stubs.ShadowPapagoJNI;
import stubs.ShadowPlayStreamMgr;

@RunWith(RobolectricTestRunner.class)
public class VoiceTest {
	private ActivityController<Papago> controller;
	private Papago papago;
	/**
	 * Copy-on-write because the test reads the list while the handler may still be adding to it.
	 */
	private final List<Message> messages = new CopyOnWriteArrayList<Message>();
	private final Handler recorder = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			// Message.obtain copies the message, because the looper recycles the original once
			// handleMessage returns.
			messages.add(Message.obtain(msg));
		}
	};

	@Before
	public void setUp() {
		PapagoJNI.TTS_AddNum = 0;
		PapagoJNI.TTS_PlayNum = 0;
		PapagoJNI.TTS_Start = true;
		PapagoJNI.m_nVRMode = S1Def.E_VRRECG_MODE_NONE;
		Host.bindServices();
		controller = Robolectric.buildActivity(Papago.class).setup();
		papago = controller.get();
	}

	@After
	public void tearDown() {
		// The spotter is stopped before the activity goes, including when a test leaves it
		// running.
		papago.mCSpotter.StopCSP();
		controller.pause().stop().destroy();
		Host.destroy(Host.ezlinkService, Host.rccService);
		// Restores the suspend flag that the text-ring test sets.
		Papago.bsuspend = false;
	}

	private static int flag(S1Def.SYSFLAG flag) {
		// Flags are indexed by the enum's ordinal.
		return PapagoJNI.g_SystemFlag[flag.ordinal()];
	}

	@Test
	public void theWakeWordIsHeardOnlyOnceTheEngineStarted() throws Exception {
		// The launch flag is cleared first, so the wait below sees only a new hit.
		PapagoJNI.g_SystemFlag[S1Def.SYSFLAG.EM_SYSFLAG_LAURCHTTS.ordinal()] = 0;
		papago.mCSpotter.RecCSP();
		// A phrase other than the wake word comes first; only the second phrase is expected to set
		// the flag to 1.
		CSpotter.hear("導航到公司"); // not the wake word
		Thread.sleep(100);
		CSpotter.hear("你好導航");
		assertTrue(Host.await(() -> flag(S1Def.SYSFLAG.EM_SYSFLAG_LAURCHTTS) == 1, 5000));
		papago.mCSpotter.StopCSP();

		// a model file the engine file names is missing
		new File(papago.getFilesDir(), "bin/Model.bin").delete();
		// Init without the model file reports the load error, with its code, in a toast.
		new CSpotterDemo().Init(papago);
		assertEquals("Fail to initialize CSpotter, " + CSpotter.ERR_LOAD_MODEL, ShadowToast.getTextOfLatestToast());

		// a copy that fails part way is made again in full at the next start
		File model = new File(papago.getFilesDir(), "bin/Model.bin");
		new File(papago.getFilesDir(), "Command.txt").delete();
		model.mkdir(); // it can't be written
		new CSpotterDemo().Init(papago);
		assertEquals("Fail to copy data files", ShadowToast.getTextOfLatestToast());
		// Once the blocking directory is removed, the next Init shows no toast and leaves
		// Model.bin as a file again.
		model.delete();
		ShadowToast.reset();
		new CSpotterDemo().Init(papago);
		assertEquals(0, ShadowToast.shownToastCount());
		assertTrue(model.isFile());
	}

	@Test
	public void aVoiceCommandReachesTheEngineAsItsModeSays() throws Exception {
		PapagoJNI.m_nVRMode = S1Def.E_VRRECG_CONFIRM_MODE; // 2: anything but a listed word is 7
		Vsr.hear("我要去加油站附近");
		// The sentence 我要去加油站附近 is split around the listed word: 加油站 becomes the command and 我要去
		// the text before it.
		papago.mCVR.SendVSRCmdToProcess(S1Def.TTSPlayCmd_INITVRTABLE);
		assertTrue(Host.await(() -> flag(S1Def.SYSFLAG.EM_SYSFLAG_VR_CMD) == 7, 5000));
		assertEquals("加油站", PapagoJNI.m_wszVRRecgCMD);
		assertEquals("我要去", PapagoJNI.m_wszVRRecgPreCMD);

		PapagoJNI.m_nVRMode = S1Def.E_VRRECG_MODE_NONE; // any other mode: 10
		// m_nSelectCount is passed through as the command-parameter flag, 3 here.
		PapagoJNI.m_nSelectCount = 3;
		Vsr.hear("導航回家");
		papago.mCVR.RecCmd();
		assertTrue(Host.await(() -> flag(S1Def.SYSFLAG.EM_SYSFLAG_VR_CMD) == 10, 5000));
		assertEquals("導航回家", PapagoJNI.m_wszVRRecgCMD);
		// In this mode the whole phrase is the command, with nothing before it.
		assertEquals("", PapagoJNI.m_wszVRRecgPreCMD);
		assertEquals(3, flag(S1Def.SYSFLAG.EM_SYSFLAG_VR_CMDPARAM));
	}

	@Test
	public void spokenTextsPlayInTurnThroughTheRing() throws Exception {
		PapagoJNI.TTS_AddNum = PapagoJNI.TTS_MaxNum - 1; // the ring wraps after this one
		PapagoJNI.TTS_PlayNum = PapagoJNI.TTS_MaxNum - 1;
		ShadowPapagoJNI.systemFlags.clear();
		// Three adds that start at TTS_MaxNum - 1 wrap the index round to 2.
		for (String text : new String[] { "前方左轉", "直行", "右轉" }) {
			papago.mCVR.playPrilarenTTS(text);
		}
		assertEquals(2, PapagoJNI.TTS_AddNum);
		// When the wait ends, the texts have been spoken in the order they were added, PlayNum has
		// caught up with AddNum at 2, and VR_Ready was set to 1.
		assertTrue(Host.await(() -> PapagoJNI.TTS_Start, 10000));
		assertEquals(Arrays.asList("前方左轉", "直行", "右轉"), ShadowPlayStreamMgr.spoken);
		assertEquals(2, PapagoJNI.TTS_PlayNum);
		assertEquals(Integer.valueOf(1), ShadowPapagoJNI.systemFlags.get(S1Def.SYSFLAG.EM_SYSFLAG_VR_Ready.ordinal()));

		// While suspended, text is not queued, so AddNum stays at 2.
		Papago.bsuspend = true;
		papago.mCVR.playPrilarenTTS("不說");
		assertEquals(2, PapagoJNI.TTS_AddNum);
	}

	/** A mono 16-bit 8 kHz WAV of these many ms of silence, tone and silence. */
	private File wav(String name, int silenceMs, int toneMs, int endMs) throws Exception {
		// 8 samples per ms at 8 kHz; the tone is a 300 Hz sine with an amplitude of 6000.
		short[] samples = new short[(silenceMs + toneMs + endMs) * 8];
		for (int i = silenceMs * 8; i < (silenceMs + toneMs) * 8; i++) {
			samples[i] = (short) (6000 * Math.sin(2 * Math.PI * 300 * i / 8000.0));
		}
		WaveFile file = new WaveFile(papago, name);
		file.setFormat(16, 1, 8000);
		file.writeData(samples);
		file.close();
		return papago.getFileStreamPath(name);
	}

	@Test
	public void aTrainedVoiceTagBecomesACommandAndCanBeDeleted() throws Exception {
		int recognizer = Vsr.CreateRecognizer(Lexicon.Create(), new CVCGrammarCmd[0], 0, null, 0, null, 0, 0);
		VoiceTag tag = new VoiceTag(papago, recognizer, recorder);
		// 320 ms of silence, 640 ms of tone, then 800 ms of silence.
		String sample = wav("sample.wav", 320, 640, 800).getPath();
		// The picker opens at the sample file itself, so the path it reports as selected must
		// equal it.
		FilesDialog picker = new FilesDialog(papago, null, null, null, "Select a wave file...", "Cancel", "", 20, 10, sample, false);
		picker.show(); // starting at the file itself
		assertEquals(sample, picker.getSelectedFilePath(false));
		// Trains ID 3000 in the central category; the handler should get TRAIN_START, then
		// TRAIN_END with TRAIN_OK as arg1.
		tag.build("加油站", 3000, VSRProSDKSample.CATEGORY_CENTRAL, sample);
		assertTrue(Host.await(() -> messages.size() == 2, 5000));
		assertEquals(SDKMessage.MSG_TRAIN_START, messages.get(0).what);
		assertEquals(SDKMessage.MSG_TRAIN_END, messages.get(1).what);
		assertEquals(SDKMessage.MSG_TRAIN_OK, messages.get(1).arg1);

		// the tag's sound is the tone alone, in a WAV whose header gives its size
		ByteBuffer voice = ByteBuffer.wrap(Files.readAllBytes(papago.getFileStreamPath("Central_3000.wav").toPath()))
				.order(ByteOrder.LITTLE_ENDIAN);
		assertEquals("RIFF", new String(voice.array(), 0, 4, StandardCharsets.US_ASCII));
		// RIFF size at offset 4 is the length minus 8, sample rate at 24 is 8000, byte rate at 28
		// is 16000 (8000 times 2 bytes), and data size at 40 is the length minus 44.
		assertEquals(voice.capacity() - 8, voice.getInt(4));
		assertEquals(8000, voice.getInt(24));
		assertEquals(16000, voice.getInt(28));
		assertEquals(voice.capacity() - 44, voice.getInt(40));
		// At 16 bytes per ms, this allows 640 to 960 ms of audio: the tone plus up to 320 ms, well
		// short of the sample's 1760 ms.
		assertTrue(voice.getInt(40) >= 640 * 16 && voice.getInt(40) <= 960 * 16);

		VSRProSDKSample loader = new VSRProSDKSample();
		loader.Init(papago);
		// mVSR is the recognizer handle built from the saved tags; command 3000 must be found
		// there with a model longer than zero.
		int loaded = ReflectionHelpers.getField(loader, "mVSR");
		int[] modelLength = new int[1];
		assertEquals(0, Vsr.GetSDCommandByID(loaded, 3000, null, null, null, modelLength, 8));
		assertTrue(modelLength[0] > 0);
		CommandItem[][] commands = ReflectionHelpers.getField(loader, "mCommandSet");
		CommandItemView row = new CommandItemView(papago, commands[VSRProSDKSample.CATEGORY_CENTRAL][0]);
		// The row's second child is the mark for a trained command.
		assertEquals(View.VISIBLE, row.getChildAt(1).getVisibility()); // the trained mark
		assertNotNull(((ImageView) row.getChildAt(1)).getDrawable());

		// Deleting removes the tag's .dat file and shows a toast.
		tag.delete(3000, VSRProSDKSample.CATEGORY_CENTRAL);
		assertEquals("Voice tag deleted !!", ShadowToast.getTextOfLatestToast());
		assertTrue(!papago.getFileStreamPath("Central_3000.dat").exists());
	}

	@Test
	public void aTrainingSampleThatIsTooLongFails() throws Exception {
		int recognizer = Vsr.CreateRecognizer(Lexicon.Create(), new CVCGrammarCmd[0], 0, null, 0, null, 0, 0);
		// 3000 ms of unbroken tone with no silence: training ends with MSG_TRAIN_TIMEOUT and saves
		// nothing.
		new VoiceTag(papago, recognizer, recorder).build("加油站", 3001, 2, wav("long.wav", 0, 3000, 0).getPath());
		assertTrue(Host.await(() -> messages.size() == 2, 5000));
		assertEquals(SDKMessage.MSG_TRAIN_TIMEOUT, messages.get(1).arg1);
		assertTrue(!papago.getFileStreamPath("Central_3001.dat").exists());
	}

	@Test
	public void theFreeSpeechRecognizerReportsItsStepsAndResult() throws Exception {
		File ein = new File(papago.getFilesDir(), "ZvoiceMachine.ein");
		// A one-byte .ein file is enough for SetCnpPath and Init here; Init with a path that does
		// not exist fails with Initialize_Fail.
		Files.write(ein.toPath(), new byte[] { 1 });
		CNPRecog cnp = new CNPRecog(papago);
		int[] err = new int[1];
		assertEquals(CNPRecog.CNP_SUCCESS, cnp.SetCnpPath(papago.getFilesDir().getPath(), ein.getPath()));
		assertEquals(CNPRecog.CNP_ERR_Initialize_Fail, cnp.Init(new File(papago.getFilesDir(), "none.ein").getPath(), err));
		assertEquals(CNPRecog.CNP_SUCCESS, cnp.Init(ein.getPath(), err));
		// A sample rate of 0 is refused, and 8000 is accepted.
		assertEquals(CNPRecog.CNP_ERR_SetParamFail, cnp.SetParam(recorder, 0, true));
		assertEquals(CNPRecog.CNP_SUCCESS, cnp.SetParam(recorder, 8000, true));

		cnp.Start(0, false); // nothing is said: progress, then a timeout
		assertTrue(Host.await(() -> !messages.isEmpty() && messages.get(messages.size() - 1).what == CSpotterMessage.MSG_RECOGNITION_END, 5000));
		assertEquals(CSpotterMessage.MSG_RECOGNITION_START, messages.get(0).what);
		assertEquals(7, messages.get(1).what);
		assertEquals(CSpotterMessage.MSG_RECOGNITION_TIMEOUT, messages.get(messages.size() - 1).arg1);

		messages.clear();
		// After a phrase is heard, Start yields just the start message and an end message with OK,
		// and GetNBest returns that single result.
		ShadowCNaviPro.hear("台北市信義區市府路45號");
		cnp.Start(0, false);
		assertTrue(Host.await(() -> messages.size() == 2, 5000));
		assertEquals(CSpotterMessage.MSG_RECOGNITION_START, messages.get(0).what);
		assertEquals(CSpotterMessage.MSG_RECOGNITION_END, messages.get(1).what);
		assertEquals(CSpotterMessage.MSG_RECOGNITION_OK, messages.get(1).arg1);
		LinkedHashMap<Integer, CNPRecog.ResData> nBest = new LinkedHashMap<Integer, CNPRecog.ResData>();
		assertEquals(1, cnp.GetNBest(new int[1], nBest));
		assertEquals("台北市信義區市府路45號", nBest.get(0).getResult());
		assertEquals(CNPRecog.CNP_SUCCESS, cnp.Release());

		// Setting US English returns 0, and the language is then reported back.
		assertEquals(0, TTSUtil.specifyLanguage(TTSUtil.LANG_ENGLISH_US));
		assertEquals(TTSUtil.LANG_ENGLISH_US, TTSUtil.getSpecifiedLanguage());
	}

	@Test
	public void iniFilesAreParsedBySectionAndRefusedWhenMalformed() throws Exception {
		// Lines starting with ; or # and blank lines are skipped, and sections keep their file
		// order. A word before any section, an unclosed bracket and a blank section name are each
		// refused.
		CommandIni commands = new CommandIni(reader("; voice commands\n[Single]\n回家\n\n# comment\n[Central]\n加油站\n停車場\n"));
		assertEquals(Arrays.asList("Single", "Central"), Arrays.asList(commands.keySet().toArray()));
		assertEquals(Arrays.asList("加油站", "停車場"), commands.get("Central"));
		assertEquals("Central", commands.get("Central").getName());
		for (String bad : new String[] { "回家\n[Single]\n", "[Single\n回家\n", "[ ]\n回家\n" }) {
			try {
				new CommandIni(reader(bad));
				throw new AssertionError("parsed: " + bad);
			} catch (InvalidIniFormatException e) {
				// refused
			}
		}

		// The first line gives the number of entries, which getVaule returns; each following line
		// is an .ein file and a local name separated by a tab.
		ServiceIni services = new ServiceIni(reader("2\nen.ein\tEnglish\nzh.ein\t中文\n"));
		assertEquals(2, services.getVaule());
		assertEquals("zh.ein", services.get(1).getEinFile());
		assertEquals("中文", services.get(1).getLocal());
		try {
			// A line with no tab is refused.
			new ServiceIni(reader("1\nno-tab.ein\n"));
			throw new AssertionError("parsed");
		} catch (InvalidIniFormatException e) {
			// refused
		}
	}

	private static InputStreamReader reader(String text) {
		// UTF-8 is used for both encoding and decoding, so the Chinese text passes through
		// unchanged.
		return new InputStreamReader(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
	}
}
