/*
 * Declares the JNI entry points of a native recognizer and the int codes they return. CVOCInit
 * takes an int[] so that native code can write the new handle back to the caller. The other calls
 * take that handle as a plain int. CVOCGetNBest likewise fills caller-supplied arrays with command
 * IDs, result characters and confidences. Every method is an instance method, so a CNaviPro object
 * is needed to call the library.
 */
package com.prilaren.engine;

/**
	CNaviPro class is used to handle all the methods to use recognition interface 
 */
public class CNaviPro
{
	/// error code return value
	public static final int CVOC_SUCCESS				= 0;
	/**
	 * Failure codes are all negative (from -1000 down to -1100) and success is 0, so a result
	 * below 0 marks an error. The codes run in blocks: -1000 to -1015, then -1050 to -1053, then
	 * -1099 and -1100.
	 */
	public static final int CVOC_ERR_SDKError			= -1000;
	public static final int CVOC_ERR_IllegalHandle		= -1001;
	public static final int CVOC_ERR_IllegalParam		= -1002;
	public static final int CVOC_ERR_LeaveNoMemory		= -1003;
	public static final int CVOC_ERR_InitializeFailed	= -1004;
	public static final int CVOC_ERR_LoadDLLFailed		= -1005;
	public static final int CVOC_ERR_LoadModelFailed	= -1006;
	public static final int CVOC_ERR_LoadFuncFailed	    = -1007;
	public static final int CVOC_ERR_DecodeINIFailed	= -1008;
	public static final int CVOC_ERR_SetNoParam		    = -1009;
	public static final int CVOC_ERR_ParseEINFailed	    = -1010;
	public static final int CVOC_ERR_OpenFileFailed	    = -1011;
	public static final int CVOC_ERR_CheckFileFailed	= -1012;
	public static final int CVOC_ERR_BuildNewWord	    = -1013;
	public static final int CVOC_ERR_OpenRecognizer	    = -1014;
	public static final int CVOC_ERR_NewWordNumExceedMax= -1015;
	/**
	 * Starts a second block of codes at -1050, apart from the -1000 to -1015 block above. A value
	 * such as -1020 matches no constant.
	 */
	public static final int CVOC_ERR_NoUttrStart		= -1050;
	public static final int CVOC_ERR_NoResult			= -1051;
	public static final int CVOC_ERR_NeedMoreSample	    = -1052;
	public static final int CVOC_ERR_FeaBufEmpty	    = -1053;
	public static final int CVOC_ERR_UnknownError		= -1099;
	public static final int CVOC_ERR_Expired		    = -1100;

	// Loads the native CNaviPro recognizer library.
	static {
		// Runs once, on first use of the class. If the library cannot be found, loadLibrary throws
		// UnsatisfiedLinkError and no native method here can be called.
		System.loadLibrary("CNaviPro");
	}

//////////////////////////////////// CVC Recognizer /////////////////
	///////////////////////////////////////////////////////////////////////
	// Function: SetLibDir()
	public native int CVOCSetLibDir(String sIniDir, String sModelDir);

	///////////////////////////////////////////////////////////////////////
	// Function: Init()
	public native int CVOCInit(String sInitININame, int[] uiHandle);

	///////////////////////////////////////////////////////////////////////
	// Function: RecogStart()
	public native int CVOCRecogStart(int uiHandle);

	///////////////////////////////////////////////////////////////////////
	// Function: AddSample()
	public native int CVOCAddSample(int uiHandle, short[] sSamplesBuf, int nSamplesNum);

	///////////////////////////////////////////////////////////////////////
	// Function: RecogEnd()
	public native int CVOCRecogEnd(int uiHandle);

	///////////////////////////////////////////////////////////////////////
	// Function: GetNBest()
	public native int CVOCGetNBest(int uiHandle, int[] uiCmdID, char[] usResultBuf, int[] uiConfidences);


	///////////////////////////////////////////////////////////////////////
	// Function: Release()
	public native int CVOCRelease(int uiHandle);

}
