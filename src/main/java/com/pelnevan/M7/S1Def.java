/*
 * Central table of int codes and enum sets for the package: a two-value selection result, TTS and
 * voice-recognition command codes, recognition modes, and the step numbers of two recognition
 * state machines, followed by enums for system values, paths, option switches, system flags and
 * external apps. It holds no state and no logic. Meaning comes only from the code that compares
 * against these numbers, so each int group must keep its own values distinct, and the enums must
 * keep their order wherever ordinals are used.
 */
package com.pelnevan.M7;

/**
 * Each int group restarts its own numbering, so one value stands for different things in different
 * groups; 3, for instance, is TTSPlayCmd_Stop, E_VRRECG_SELECT_MODE, E_VRCMD_STATUS_START and
 * E_VRADDR_STATUS_RECGADDR_START, and a value only has meaning next to the group it was taken
 * from.
 */
public class S1Def {
	
	/**
	 * These are compile-time constants, which Java copies into every class that reads them, so
	 * after changing one all such classes must be recompiled or they keep the old number.
	 */
	public static final int MAX_MYPOI_NUMBER = 6000;
	public static final int VR_RECG_DATAMAX = 20;
	public static final int VR_RECG_DATACNT = 5;

	//VR RESULT 
	public static final int SELECT_POI=0 ;
	/**
	 * Only these two results are defined; any other int matches neither.
	 */
	public static final int SELECT_ADR=1 ;
	
	/**
	 * TTSPlayCmd values are not in source order: 0 to 9 come first, then 17 to 23, and
	 * VRRecgStopALL takes 10 at the end of the block.
	 */
	public   final static int TTSPlayCmd_none = 0 ;
	public   final static int TTSPlayCmd_Play = 1;
	public   final static int TTSPlayCmd_PlayWait = 2;
	public   final static int TTSPlayCmd_Stop = 3;
	public   final static int TTSPlayCmd_PlayFile = 4;
	public   final static int TTSPlayCmd_CMDRecognize = 5;
	public   final static int TTSPlayCmd_ConfirmRecognize = 6;
	public   final static int TTSPlayCmd_SelectRecognize = 7;
	public   final static int TTSPlayCmd_ADDRRecognize = 8;
	public   final static int TTSPlayCmd_POIRecognize = 9;
	
	public   final static int TTSPlayCmd_Select_ItemRecognize = 17;
	public   final static int TTSPlayCmd_Select_ConfirmRecognize = 18;
	public   final static int TTSPlayCmd_Select_POIItemRecognize = 19;
	public   final static int TTSPlayCmd_Select_POIConfirmRecognize = 20;
	public   final static int TTSPlayCmd_INITVRTABLE = 21;
	public   final static int TTSPlayCmd_Select_POIFinderrRecognize = 22;	
	public   final static int TTSPlayCmd_SelectConFirmRecognize = 23;
	public   final static int TTSPlayCmd_VRRecgStopALL = 10;

	
	/**
	 * The TTSPlayVSR codes 11 to 16 fill the hole left between 10 and 17, so across both groups 0
	 * through 23 are each used exactly once; a new code in either group should start at 24 to keep
	 * the two groups from colliding.
	 */
	public   final static int TTSPlayVSR_ADDR = 11;
	public   final static int TTSPlayVSR_ADDR_CMD = 12;
	public   final static int TTSPlayVSR_CMD_1 = 13;
	public   final static int TTSPlayVSR_CMD_2 = 14;	
	public   final static int TTSPlayVSR_ADDCOMD = 15;
	public   final static int TTSPlayVSR_Stop = 16;	

	
	/**
	 * Modes run 0 to 11 with no gaps, and they are not the same numbers as the matching recognize
	 * commands: E_VRRECG_CMD_MODE is 1 while TTSPlayCmd_CMDRecognize is 5, so a mode must not be
	 * passed where a command is expected, or the reverse.
	 */
	public   final static int E_VRRECG_MODE_NONE=0;
	public   final static int E_VRRECG_CMD_MODE =1;
	public   final static int E_VRRECG_CONFIRM_MODE =2;	
	public   final static int E_VRRECG_SELECT_MODE =3;
	public   final static int E_VRRECG_POI_MODE =4;
	public   final static int E_VRRECG_ADDR_MODE =5;	
	public   final static int E_VRRECG_SELECT_ITEM_MODE =6;	
	public   final static int E_VRRECG_SELECT_CONFIRM_MODE =7;
	public   final static int E_VRRECG_SELECT_POI_ITEM_MODE =8;
	public   final static int E_VRRECG_SELECT_POI_CONFIRM_MODE =9;	
	public   final static int E_VRRECG_SELECT_FINDERR_MODE =10;
	public   final static int E_VRRECG_SELECT_ADDR_CONFIRM_MODE =11;
	
	
	//recgMode_CMD
	public   final static int E_VRCMD_STATUS_NONE=0;
	/**
	 * Command-mode steps run 0 to 33, each one above the last; E_VRCMD_STATUS_NONE, declared just
	 * above, is 0, which is also what an unassigned int field holds.
	 */
	public   final static int E_VRCMD_STATUS_INIT=1;	
	public   final static int E_VRCMD_STATUS_NEW_RECG=2;	
	public   final static int E_VRCMD_STATUS_START=3;	
	public   final static int E_VRCMD_STATUS_RESULT_SECLECT=4;
	public   final static int E_VRCMD_STATUS_RECGCMD_START=5;
	public   final static int E_VRCMD_STATUS_RECGCMD_WAIT_TTSEND=6;
	public   final static int E_VRCMD_STATUS_RECGCMD_AGAIN=7;
	public   final static int E_VRCMD_STATUS_RECGCMD_FAIL=8;
	public   final static int E_VRCMD_STATUS_RECGCMD_FAILWAIT=9;		
	public   final static int E_VRCMD_STATUS_RECGCMD_END=10;
	public   final static int E_VRCMD_STATUS_RECGCMD_BREAK=11;
	public   final static int E_VRCMD_STATUS_RECGCMD_WAIT=12;
	public   final static int E_VRCMD_STATUS_RESTART=13;
	public   final static int E_VRCMD_STATUS_WAIT=14;
	public   final static int E_VRCMD_STATUS_CONFIRM=15;
	public   final static int E_VRCMD_STATUS_CONFIRMWAIT=16;
	public   final static int E_VRCMD_STATUS_STOP_RECG=17;
	public   final static int E_VRCMD_STATUS_ENDERR=18;
	public   final static int E_VRCMD_STATUS_EXIT=19;
	public   final static int E_VRCMD_STATUS_CHANGTOADDR=20;
	public   final static int E_VRCMD_STATUS_SAYMYFAVORNAME=21;
	public   final static int E_VRCMD_STATUS_FINDPOIITEMSELECT=22;
	public   final static int E_VRCMD_STATUS_FINDPOIITEMSELECTWAIT=23;
	public   final static int E_VRCMD_STATUS_FINDPOICONFIRM=24;	
	public   final static int E_VRCMD_STATUS_FINDPOICONFIRMWAIT=25;		
	public   final static int E_VRCMD_STATUS_PAGEUP=26;	
	public   final static int E_VRCMD_STATUS_PAGEDOWN=27;	
	public   final static int E_VRCMD_STATUS_BACK=28;	
	public   final static int E_VRCMD_STATUS_RESULT_POI_SECLECT=29;	
	public   final static int E_VRCMD_STATUS_SUSPEND_SECLECT=30;	
	public   final static int E_VRCMD_STATUS_SUSPEND_CONFIRM=31;
	public   final static int E_VRCMD_STATUS_STOPROUT_SECLECT=32;	
	public   final static int E_VRCMD_STATUS_STOPROUT_CONFIRM=33;
	

	//recgMode_Addr
	public   final static int E_VRADDR_STATUS_NONE=0;
	/**
	 * Address-mode steps run 0 to 42 with no gaps and reuse the numbers of the command-mode steps,
	 * so a variable should hold steps of one mode only; 2, for example, is E_VRADDR_STATUS_START
	 * here but E_VRCMD_STATUS_NEW_RECG in the other group.
	 */
	public   final static int E_VRADDR_STATUS_NEW=1;
	public   final static int E_VRADDR_STATUS_START=2;
	public   final static int E_VRADDR_STATUS_RECGADDR_START=3;
	public   final static int E_VRADDR_STATUS_RECGADDR_STARTWAIT=4;
	public   final static int E_VRADDR_STATUS_RECGADDR_AGAIN=5;
	public   final static int E_VRADDR_STATUS_RECGADDR_AGAINWAIT=6;
	public   final static int E_VRADDR_STATUS_RECGADDR_FAIL=7;
	public   final static int E_VRADDR_STATUS_RECGADDR_FAILWAIT=8;
	public   final static int E_VRADDR_STATUS_RECGADDR_END=9;
	public   final static int E_VRADDR_STATUS_RECGADDR_BREAK=10;	
	public   final static int E_VRADDR_STATUS_RECGADDR_ENDWAIT=11;
	public   final static int E_VRADDR_STATUS_RESULT_SECLECT=12;
	public   final static int E_VRADDR_STATUS_RECGCMD_START=13;	    
	public   final static int E_VRADDR_STATUS_RECGCMD_AGAIN=14;
	public   final static int E_VRADDR_STATUS_RECGCMD_AGAINWAIT=15;
	public   final static int E_VRADDR_STATUS_RECGCMD_FAIL=16;	
	public   final static int E_VRADDR_STATUS_RECGCMD_END=17;
	public   final static int E_VRADDR_STATUS_RECGCMD_BREAK=18;
	public   final static int E_VRADDR_STATUS_RECGCMD_WAIT=19;		
	public   final static int E_VRADDR_STATUS_FIND_ADDR_START=20;
	public   final static int E_VRADDR_STATUS_FIND_POI_START=21;
	public   final static int E_VRADDR_STATUS_FIND_POI_RESULT_START=22;
	public   final static int E_VRADDR_STATUS_FIND_POI_RESULT_NAVI=23;
	public   final static int E_VRADDR_STATUS_FIND_SUCCESS=24;	
	public   final static int E_VRADDR_STATUS_FIND_SUCCESSWAIT=25;	
	public   final static int E_VRADDR_STATUS_FIND_ERROR=26;	
	public   final static int E_VRADDR_STATUS_FIND_ERRORWAIT=27;	
	public   final static int E_VRADDR_STATUS_FIND_OUT=28;		
	public   final static int E_VRADDR_STATUS_FIND_OUTWAIT=29;	
	public   final static int E_VRADDR_STATUS_FIND_WAIT=30;	
	public   final static int E_VRADDR_STATUS_FIND_START=31;	
	public   final static int E_VRADDR_STATUS_FIND_CONFIRM_BACK=32;	
	
	/**
	 * The blank line above does not mark a gap in numbering: FIND_CONFIRM_BACK is 32 and the page
	 * codes continue at 33.
	 */
	public   final static int E_VRADDR_STATUS_FIND_POI_PAGEUP=33;
	public   final static int E_VRADDR_STATUS_FIND_POI_PAGEDOWN=34;	
	public   final static int E_VRADDR_STATUS_ADDPOI=35;	
	public   final static int E_VRADDR_STATUS_MAPVIEW=36;	
	public   final static int E_VRADDR_STATUS_RESTART=37;	
	public   final static int E_VRADDR_STATUS_WAIT=38;	
	public   final static int E_VRADDR_STATUS_CONFIRM=39;	
	public   final static int E_VRADDR_STATUS_STOP=40;	
	public   final static int E_VRADDR_STATUS_ENDERR=41;	
	public   final static int E_VRADDR_STATUS_EXIT=42;			
	
		
	         /**
	          * Enum constants get ordinals 0, 1, 2 and so on in declaration order, so
	          * EM_SYSVAL_XYVALID_RANGE has ordinal 0; inserting a constant shifts every later
	          * ordinal, and the trailing comma after the last one is legal Java.
	          */
	         public static enum SYSVAL                       //INTERFACE SYSTEM VALUE DEFINE 
	         {
	        	 EM_SYSVAL_XYVALID_RANGE,
	        	 EM_SYSVAL_BwrMemSizeData,
	        	 EM_SYSVAL_BwrMemSizePntPool,
	        	 EM_SYSVAL_HeapSize,
	        	 EM_SYSVAL_FontCacheSize,
	        	 EM_SYSVAL_FileCatcheSize,
	        	 EM_SYSVAL_TmcModuleType,
	        	 EM_SYSVAL_TmcComport,
	        	 EM_SYSVAL_TmcBaudrate,
	        	 EM_SYSVAL_SystemTimeAdjust_HourDiff,
	        	 EM_SYSVAL_TimeZoneDiff,
	        	
	        	
	         }
	         
	         /**
	          * As with SYSVAL, ordinals follow declaration order, from EM_PATH_PHOTO_MACHINE at 0
	          * to EM_FILENAME_REMOTEKEYXML at 8.
	          */
	         public static enum PATH
	         {
	        	 EM_PATH_PHOTO_MACHINE,
	        	 EM_PATH_PHOTO_MACHINE_ROOT,
	        	 EM_PATH_PHOTO_CARD_ROOT,
	        	 EM_PATH_PHOTO_CARD,
	        	 EM_PATH_EXE_ROOT,
	        	 EM_PATH_EXE_PATH,
	        	 EM_ABUOT_VERSIONSTRING,
	        	 EM_FILENAME_EXTRAPOI,
	        	 EM_FILENAME_REMOTEKEYXML,
	        	
	         }
	         
	         /**
	          * The list switches from trailing to leading commas at EM_OPT_FITWINDOWSCREEN but is
	          * still one sequence; new options added at the end leave every existing ordinal
	          * unchanged.
	          */
	         public static enum OPT
	         { 
	        	 EM_OPT_TMC,
	        	 EM_OPT_BT,         
	        	 EM_OPT_VRSPOTER,
	        	 EM_OPT_VOICECOMMAND,
	        	 EM_OPT_TRAVEL_DABUWAN,
	        	 EM_OPT_TRAVELGUIDE_V2,
	        	 EM_OPT_CHINA_CYPHERGPS,
	        	 EM_OPT_DEM,
	        	 EM_OPT_PPGLIVE,
	        	 EM_OPT_SCREENCAPTURE,
	        	 EM_OPT_CHANGEWALLPAPER,
	        	 EM_OPT_TPMS,
	        	 EM_OPT_AUTOBACKLIGHT,
	        	 EM_OPT_AV_IN,
	        	 EM_OPT_FM_TRANSMITTER,
	        	 EM_OPT_CAR_GARAGE,
	        	 EM_OPT_SHOW_LOLAINFO,    
	        	 EM_OPT_TTS,
	        	 EM_OPT_HANDWRITE,
	        	 EM_OPT_USBCONNECTEVENT,
	        	 EM_OPT_POWERKEYEVENT,
	        	 EM_OPT_HINT,
	        	 EM_OPT_MEDIA,
	        	 EM_OPT_AUDIO,
	        	 EM_OPT_ALBUM,
	        	 EM_OPT_SCREENCALIBRATION,
	        	 EM_OPT_SUPPORTEXITBUTTON,
	        	 EM_OPT_BACKLIGHT_ADJ,
	        	 EM_OPT_SUPPORT_DVR,
	        	 EM_OPT_SUPPORT_TV,
	        	 EM_OPT_POWERSTATUS,
	        	 EM_OPT_BACKGROUNDNAVI,
	        	 EM_OPT_GPSSTATUSVOICE,
	        	 EM_OPT_LOCKSD,
	        	 EM_OPT_SIMULATETOWARDFILE,
	        	 EM_OPT_CHECK_OEMDEVICE,
	        	 EM_OPT_DEMODATE,
	        	 EM_OPT_EXTRAPOI,
	        	 EM_OPT_SHOWBACKOBUBUTTON,
	        	 EM_OPT_PHOTOVIEWER,      
	        	 EM_OPT_LOADDEFAULT_REBOOT,
	        	 EM_OPT_SELECT_TRANSPORTATION,
	        	 EM_OPT_SETGPSPARAM,    
	        	 EM_OPT_SHOW_DECLAREAGREEMENT,        
	        	 EM_OPT_HELPPOI,        	        
	        	 EM_OPT_DisableShadow,
	        	 EM_OPT_Disable_All3D,
	        	 EM_OPT_PlayTTSInPapago,
	        	 EM_OPT_WavOutPlaySound,
	        	 EM_OPT_APPIndependentVolum,
	        	 EM_OPT_SHOWDEMO  ,
	        	 EM_OPT_RouteManage  ,
	        	 EM_OPT_SETTINGHARDWARE   , 
	        	 EM_OPT_DisableStartUpWAV   , 	
	        	 EM_OPT_AlwaysTOPMOST   ,
	        	 EM_OPT_SetHardwareHUD   ,
	        	 EM_OPT_MainMenuDestroy   ,
	        	 EM_OPT_MapUpdateCheck   ,
	        	 EM_OPT_SUPPORT_VR_SUSPEND  ,
	        	 EM_OPT_EXTRAPOITYPE   , 
	        	 EM_OPT_FITWINDOWSCREEN
	        		          ,EM_OPT_AUTOSET_MEMORY
	   	        	  ,EM_OPT_DRAW_SKYBMP
	       	          ,EM_OPT_SHOWTRAVELPOI
	       	          ,EM_OPT_BOOT_LOADALL
	       	          ,EM_OPT_SETMYFAVORITETYPE
	       	          ,EM_OPT_SETMYPOIICON
	       	          ,EM_OPT_NAVIUISETMUTE
	       	          ,EM_OPT_UIResetSystemValue
	       	          ,EM_OPT_UIDisclaim
	       	          ,EM_OPT_MyPoiAddPhotoLandmark
	       	          ,EM_OPT_BatteryLowSuspendDialog
	         }

				
				/**
				 * EM_SYSFLAG_TOTALCNT is last, so its ordinal, 13, equals the number of flags
				 * declared before it; adding a flag in front of it raises that value by one.
				 */
				public static enum SYSFLAG
				{
						EM_SYSFLAG_POWERKEYEVENT,
						EM_SYSFLAG_USBPCCONNECT,
						EM_SYSFLAG_USBDISCONNECT,
						EM_SYSFLAG_AC_REMOVED,
						EM_SYSFLAG_AC_INSERT,
						EM_SYSFLAG_POWERLOW,
						EM_SYSFLAG_SYSPWCMD,     //POWER COMMAND 
						EM_SYSFLAG_LAURCHTTS,    //FIRST SPEAK
						EM_SYSFLAG_VR_Ready,
						EM_SYSFLAG_VR_InRecording,
						EM_SYSFLAG_VR_CMD,
						EM_SYSFLAG_VR_CMDPARAM,
						EM_SYSFLAG_WEBPOI_CONNECTSTATUS,
						EM_SYSFLAG_TOTALCNT
			}

			/**
			 * Five constants with ordinals 0 to 4; the trailing comma before the closing brace is
			 * legal.
			 */
			public static enum EXTAP
			{
					EM_EXTAP_VIDEOPLAYER,
					EM_EXTAP_MUSICPLAYER,
					EM_EXTAP_MEIDAPLAYER,
					EM_EXTAP_BLUETOOTH,
					EM_EXTAP_CARDV,
				
		}
				
}
