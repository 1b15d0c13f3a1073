/*
 * Stand-in for the speech SDK's native CNaviPro recognizer (stubs/). Its engine file must exist;
 * what the microphone hears is only what a test or run passes to hear(), and it is the one result.
 */
package stubs;

import com.prilaren.engine.CNaviPro;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

@Implements(CNaviPro.class)
public class ShadowCNaviPro {
	private static final AtomicReference<String> heard = new AtomicReference<String>();
	private static int nextHandle = 1;

	private String result = null;

	/** The device stand-in: the next thing the microphone hears. */
	public static void hear(String utterance) {
		heard.set(utterance);
	}

	@Implementation
	protected int CVOCSetLibDir(String sIniDir, String sModelDir) {
		return CNaviPro.CVOC_SUCCESS;
	}

	@Implementation
	protected int CVOCInit(String sInitININame, int[] err) {
		if (!new File(sInitININame).isFile()) {
			err[0] = CNaviPro.CVOC_ERR_OpenFileFailed;
			return 0;
		}
		err[0] = CNaviPro.CVOC_SUCCESS;
		synchronized (ShadowCNaviPro.class) {
			return nextHandle++;
		}
	}

	@Implementation
	protected int CVOCRecogStart(int uiHandle) {
		result = null;
		return uiHandle == 0 ? CNaviPro.CVOC_ERR_IllegalHandle : CNaviPro.CVOC_SUCCESS;
	}

	@Implementation
	protected int CVOCAddSample(int uiHandle, short[] sSamplesBuf, int nSamplesNum) {
		String utterance = heard.getAndSet(null);
		if (utterance == null) {
			return CNaviPro.CVOC_ERR_NeedMoreSample;
		}
		result = utterance;
		return CNaviPro.CVOC_SUCCESS;
	}

	@Implementation
	protected int CVOCRecogEnd(int uiHandle) {
		return CNaviPro.CVOC_SUCCESS;
	}

	/** One result: its text ended by NUL in usResultBuf when given; returns that length. */
	@Implementation
	protected int CVOCGetNBest(int uiHandle, int[] uiCmdID, char[] usResultBuf, int[] uiConfidences) {
		if (result == null) {
			uiCmdID[0] = 0;
			return CNaviPro.CVOC_ERR_NoResult;
		}
		uiCmdID[0] = 1;
		if (usResultBuf != null) {
			result.getChars(0, result.length(), usResultBuf, 0);
			usResultBuf[result.length()] = '\0';
			uiConfidences[0] = 100;
		}
		return result.length() + 1;
	}

	@Implementation
	protected int CVOCRelease(int uiHandle) {
		return CNaviPro.CVOC_SUCCESS;
	}
}
