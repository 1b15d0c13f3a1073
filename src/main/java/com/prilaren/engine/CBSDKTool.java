package com.prilaren.engine;

/**
	This class is used to handle all the static parameters and functions
	need to be called before any major recognition
	functions are enabled.
   */
public class CBSDKTool
{

	/**
		Loads the native 'CBSDKToolPro' library used by the
		methods of this class through JNI.
    */
	static {
		// This runs once when the class is first used; if the library is missing, class
		// initialization fails and no method here can be called.
		System.loadLibrary("CBSDKToolPro");
	}

	/**
		Sets the first library resource directory and the
		default library resource directory.
    */
///////////////////////////////////////////////////////////////////////
// Function: setLibResDir()

	public static native void setLibResDir(String sIniDir, String sModelDir);

	// Set engine
	public final static int ONLY_16K_ENGINE  = 202;
	/**
	 * The four engine choices are 201 to 204 and are passed as an int to setEngineSupported.
	 */
	public final static int ONLY_8K_ENGINE   = 203;
	/**
	 * The highest engine value selects both the 8K and 16K engines at once.
	 */
	public final static int ALL_8K_16K_ENGINE= 204;
	public final static int NO_ENGINE        = 201;

	/**
		Primary language IDs
    */
	public static final byte LANG_NEUTRAL                 = 0x00;
	/**
	 * Primary IDs are plain byte values handed to specifyLanguage(byte, byte) as the first
	 * argument.
	 */
	public static final byte LANG_ENGLISH                 = 0x09;
	public static final byte LANG_GERMAN                  = 0x07;
	public static final byte LANG_FRENCH                  = 0x0c;
	public static final byte LANG_ITALIAN                 = 0x10;
	public static final byte LANG_SPANISH                 = 0x0a;
	public static final byte LANG_PORTUGUESE              = 0x16;
	public static final byte LANG_RUSSIAN                 = 0x19;
	public static final byte LANG_POLISH                  = 0x15;
	public static final byte LANG_DUTCH                   = 0x13;
	public static final byte LANG_GREEK                   = 0x08;
	public static final byte LANG_TURKISH                 = 0x1f;
	public static final byte LANG_SLOVAK                  = 0x1b;
	public static final byte LANG_ARABIC                  = 0x01;
	public static final byte LANG_FINNISH                 = 0x0b;
	/**
	 * Both Norwegian forms share this one primary ID; SUBLANG_NORWEGIAN_BOKMAL and
	 * SUBLANG_NORWEGIAN_NYNORSK tell them apart.
	 */
	public static final byte LANG_NORWEGIAN               = 0x14; // Nor_Bokm 'al = 0x14   Nor_Nynorsk = 0x14
	public static final byte LANG_DANISH                  = 0x06;
	public static final byte LANG_SWEDISH                 = 0x1d;
	public static final byte LANG_ROMANIAN                = 0x18;
	public static final byte LANG_BULGARIAN               = 0x02;
	public static final byte LANG_CROATIAN                = 0x1a;
	public static final byte LANG_CZECH                   = 0x05;
	public static final byte LANG_SLOVENIAN               = 0x24;
	public static final byte LANG_UKRAINIAN               = 0x22;
	public static final byte LANG_HEBREW                  = 0x0d;
	public static final byte LANG_HUNGARIAN               = 0x0e;
	public static final byte LANG_AFRIKAANS               = 0x36;
	public static final byte LANG_INDONESIAN              = 0x21;
	public static final byte LANG_ESTONIAN                = 0x25;
	public static final byte LANG_LITHUANIAN              = 0x27;
	public static final byte LANG_FARSI                   = 0x29;
	public static final byte LANG_CATALAN                 = 0x03;
	/**
	 * Latin and Cyrillic Azeri share this primary ID; the sublanguage picks the script.
	 */
	public static final byte LANG_AZERI                   = 0x2c; // Azr_Latin = 0x2c   Azr_Cyrillic = 0x2c
	public static final byte LANG_BASQUE                  = 0x2d;
	public static final byte LANG_BELARUSIAN              = 0x23;
	public static final byte LANG_FAEROESE                = 0x38;
	public static final byte LANG_VIETNAMESE              = 0x2a;
	/**
	 * Values above 0x3f stay positive here because a Java byte holds up to 0x7f; the largest ID in
	 * this table is 0x61.
	 */
	public static final byte LANG_MALAY                   = 0x3e;
	public static final byte LANG_ALBANIAN                = 0x1c;
	public static final byte LANG_ARMENIAN                = 0x2b;
	public static final byte LANG_ASSAMESE                = 0x4d;
	public static final byte LANG_BENGALI                 = 0x45;
	public static final byte LANG_GEORGIAN                = 0x37;
	public static final byte LANG_GUJARATI                = 0x47;
	public static final byte LANG_HINDI                   = 0x39;
	public static final byte LANG_ICELANDIC               = 0x0f;
	public static final byte LANG_KANNADA                 = 0x4b;
	public static final byte LANG_KASHMIRI                = 0x60;
	public static final byte LANG_KAZAK                   = 0x3f;
	public static final byte LANG_KONKANI                 = 0x57;
	public static final byte LANG_LATVIAN                 = 0x26;
	public static final byte LANG_MACEDONIAN              = 0x2f;
	public static final byte LANG_MALAYALAM               = 0x4c;
	public static final byte LANG_MANIPURI                = 0x58;
	public static final byte LANG_MARATHI                 = 0x4e;
	public static final byte LANG_NEPALI                  = 0x61;
	public static final byte LANG_ORIYA                   = 0x48;
	public static final byte LANG_PUNJABI                 = 0x46;
	public static final byte LANG_SANSKRIT                = 0x4f;
	/**
	 * Serbian has the same value as LANG_CROATIAN (0x1a); only the sublanguage separates them,
	 * with 0x02 and 0x03 for Serbian.
	 */
	public static final byte LANG_SERBIAN                 = 0x1a;
	public static final byte LANG_SINDHI                  = 0x59;
	public static final byte LANG_SWAHILI                 = 0x41;
	public static final byte LANG_TAMIL                   = 0x49;
	public static final byte LANG_TATAR                   = 0x44;
	public static final byte LANG_TELUGU                  = 0x4a;
	public static final byte LANG_URDU                    = 0x20;
	public static final byte LANG_UZBEK                   = 0x43;
    /**
		Asian Language support
    */
	public static final byte LANG_CHINESE                 = 0x04;
	public static final byte LANG_KOREAN                  = 0x12;
	public static final byte LANG_JAPANESE                = 0x11;
	public static final byte LANG_THAI                    = 0x1e;

	/**
		These are used to set specified region language use
    */
	public static final byte SUBLANG_NEUTRAL              = 0x00;    // language neutral
	/**
	 * Sublanguage values only mean something when paired with a primary ID, so the same number
	 * recurs across languages; 0x01 is English (US) under LANG_ENGLISH and French (France) under
	 * LANG_FRENCH.
	 */
	public static final byte SUBLANG_DEFAULT              = 0x01;    // user default
	/**
	 * This has the same value as SUBLANG_DEFAULT.
	 */
	public static final byte SUBLANG_ENGLISH_US           = 0x01;    // English (USA)
	public static final byte SUBLANG_ENGLISH_UK           = 0x02;    // English (UK)
	public static final byte SUBLANG_ENGLISH_AUS          = 0x03;    // English (Australian)
	public static final byte SUBLANG_ENGLISH_CAN          = 0x04;    // English (Canadian)
	public static final byte SUBLANG_ENGLISH_NZ           = 0x05;    // English (New Zealand)
	public static final byte SUBLANG_ENGLISH_EIRE         = 0x06;    // English (Irish)
	public static final byte SUBLANG_ENGLISH_SOUTH_AFRICA = 0x07;    // English (South Africa)
	public static final byte SUBLANG_ENGLISH_JAMAICA      = 0x08;    // English (Jamaica)
	public static final byte SUBLANG_ENGLISH_CARIBBEAN    = 0x09;    // English (Caribbean)
	public static final byte SUBLANG_ENGLISH_BELIZE       = 0x0a;    // English (Belize)
	public static final byte SUBLANG_ENGLISH_TRINIDAD     = 0x0b;    // English (Trinidad)
	public static final byte SUBLANG_ENGLISH_ZIMBABWE     = 0x0c;    // English (Zimbabwe)
	public static final byte SUBLANG_ENGLISH_PHILIPPINES  = 0x0d;    // English (Philippines)

	public static final byte SUBLANG_FRENCH               = 0x01;    // French (France)
	public static final byte SUBLANG_FRENCH_BELGIAN       = 0x02;    // French (Belgian)
	public static final byte SUBLANG_FRENCH_CANADIAN      = 0x03;    // French (Canadian)
	public static final byte SUBLANG_FRENCH_SWISS         = 0x04;    // French (Swiss)
	public static final byte SUBLANG_FRENCH_LUXEMBOURG    = 0x05;    // French (Luxembourg)
	public static final byte SUBLANG_FRENCH_MONACO        = 0x06;    // French (Monaco)

	public static final byte SUBLANG_SPANISH              = 0x01;    // Spanish (Spain)
	public static final byte SUBLANG_SPANISH_MEXICAN      = 0x02;    // Spanish (Mexican)
	public static final byte SUBLANG_SPANISH_MODERN       = 0x03;    // Spanish (Spain (Modern Sort))
	public static final byte SUBLANG_SPANISH_GUATEMALA    = 0x04;    // Spanish (Guatemala)
	public static final byte SUBLANG_SPANISH_COSTA_RICA   = 0x05;    // Spanish (Costa Rica)
	public static final byte SUBLANG_SPANISH_PANAMA       = 0x06;    // Spanish (Panama)
	public static final byte SUBLANG_SPANISH_DOMINICAN_REPUBLIC = 0x07;    // Spanish (Dominican Republic)
	public static final byte SUBLANG_SPANISH_VENEZUELA    = 0x08;    // Spanish (Venezuela)
	public static final byte SUBLANG_SPANISH_COLOMBIA     = 0x09;    // Spanish (Colombia)
	public static final byte SUBLANG_SPANISH_PERU         = 0x0a;    // Spanish (Peru)
	public static final byte SUBLANG_SPANISH_ARGENTINA    = 0x0b;    // Spanish (Argentina)
	public static final byte SUBLANG_SPANISH_ECUADOR      = 0x0c;    // Spanish (Ecuador)
	public static final byte SUBLANG_SPANISH_CHILE        = 0x0d;    // Spanish (Chile)
	public static final byte SUBLANG_SPANISH_URUGUAY      = 0x0e;    // Spanish (Uruguay)
	public static final byte SUBLANG_SPANISH_PARAGUAY     = 0x0f;    // Spanish (Paraguay)
	public static final byte SUBLANG_SPANISH_BOLIVIA      = 0x10;    // Spanish (Bolivia)
	public static final byte SUBLANG_SPANISH_EL_SALVADOR  = 0x11;    // Spanish (El Salvador)
	public static final byte SUBLANG_SPANISH_HONDURAS     = 0x12;    // Spanish (Honduras)
	public static final byte SUBLANG_SPANISH_NICARAGUA    = 0x13;    // Spanish (Nicaragua)
	public static final byte SUBLANG_SPANISH_PUERTO_RICO  = 0x14;    // Spanish (Puerto Rico)

	public static final byte SUBLANG_GERMAN               = 0x01;    // German (Germany)
	public static final byte SUBLANG_GERMAN_SWISS         = 0x02;    // German (Swiss)
	public static final byte SUBLANG_GERMAN_AUSTRIAN      = 0x03;    // German (Austrian)
	public static final byte SUBLANG_GERMAN_LUXEMBOURG    = 0x04;    // German (Luxembourg)
	public static final byte SUBLANG_GERMAN_LIECHTENSTEIN = 0x05;    // German (Liechtenstein)

	public static final byte SUBLANG_DUTCH                = 0x01;    // Dutch
	public static final byte SUBLANG_DUTCH_BELGIAN        = 0x02;    // Dutch (Belgian)

	public static final byte SUBLANG_CHINESE_TRADITIONAL  = 0x01;    // Chinese (Taiwan)
	public static final byte SUBLANG_CHINESE_SIMPLIFIED   = 0x02;    // Chinese (PRC)
	public static final byte SUBLANG_CHINESE_HONGKONG     = 0x03;    // Chinese (Hong Kong)
	public static final byte SUBLANG_CHINESE_SINGAPORE    = 0x04;    // Chinese (Singapore)
	public static final byte SUBLANG_CHINESE_MACAU        = 0x05;    // Chinese (Macau)

	public static final byte SUBLANG_ARABIC_SAUDI_ARABIA  = 0x01;    // Arabic (Saudi Arabia)
	public static final byte SUBLANG_ARABIC_IRAQ          = 0x02;    // Arabic (Iraq)
	public static final byte SUBLANG_ARABIC_EGYPT         = 0x03;    // Arabic (Egypt)
	public static final byte SUBLANG_ARABIC_LIBYA         = 0x04;    // Arabic (Libya)
	public static final byte SUBLANG_ARABIC_ALGERIA       = 0x05;    // Arabic (Algeria)
	public static final byte SUBLANG_ARABIC_MOROCCO       = 0x06;    // Arabic (Morocco)
	public static final byte SUBLANG_ARABIC_TUNISIA       = 0x07;    // Arabic (Tunisia)
	public static final byte SUBLANG_ARABIC_OMAN          = 0x08;    // Arabic (Oman)
	public static final byte SUBLANG_ARABIC_YEMEN         = 0x09;    // Arabic (Yemen)
	public static final byte SUBLANG_ARABIC_SYRIA         = 0x0a;    // Arabic (Syria)
	public static final byte SUBLANG_ARABIC_JORDAN        = 0x0b;    // Arabic (Jordan)
	public static final byte SUBLANG_ARABIC_LEBANON       = 0x0c;    // Arabic (Lebanon)
	public static final byte SUBLANG_ARABIC_KUWAIT        = 0x0d;    // Arabic (Kuwait)
	public static final byte SUBLANG_ARABIC_UAE           = 0x0e;    // Arabic (U.A.E)
	public static final byte SUBLANG_ARABIC_BAHRAIN       = 0x0f;    // Arabic (Bahrain)
	public static final byte SUBLANG_ARABIC_QATAR         = 0x10;    // Arabic (Qatar)

	public static final byte SUBLANG_KOREAN               = 0x01;    // Korean

	public static final byte SUBLANG_ITALIAN              = 0x01;    // Italian
	public static final byte SUBLANG_ITALIAN_SWISS        = 0x02;    // Italian (Swiss)

	/**
	 * Here 0x01 is Brazilian and 0x02 plain Portuguese, the opposite order from most other
	 * languages in this table.
	 */
	public static final byte SUBLANG_PORTUGUESE           = 0x02;
	public static final byte SUBLANG_PORTUGUESE_BRAZILIAN = 0x01;    // Portuguese (Brazil)

	public static final byte SUBLANG_URDU_PAKISTAN        = 0x01;
	public static final byte SUBLANG_URDU_INDIA           = 0x02;

	public static final byte SUBLANG_LITHUANIAN           = 0x01;    // Lithuanian
	public static final byte SUBLANG_LITHUANIAN_CLASSIC   = 0x02;    // Lithuanian Classic

	public static final byte SUBLANG_NORWEGIAN_BOKMAL     = 0x01;
	public static final byte SUBLANG_NORWEGIAN_NYNORSK    = 0x02;

	/**
	 * No Serbian sublanguage 0x01 is listed; 0x01 with LANG_SERBIAN is the same pair as Croatian's
	 * default.
	 */
	public static final byte SUBLANG_SERBIAN_LATIN        = 0x02;    // Serbian (Latin)
	public static final byte SUBLANG_SERBIAN_CYRILLIC     = 0x03;    // Serbian (Cyrillic)

	public static final byte SUBLANG_MALAY_MALAYSIA       = 0x01;    // Malay (Malaysia)
	public static final byte SUBLANG_MALAY_BRUNEI_DARUSSALAM = 0x02;    // Malay (Brunei Darussalam)

	/**
	 * Kashmiri and Nepali list only sublanguage 0x02.
	 */
	public static final byte SUBLANG_KASHMIRI_INDIA       = 0x02;    // Kashmiri (India)

	public static final byte SUBLANG_UZBEK_LATIN          = 0x01;    // Uzbek (Latin)
	public static final byte SUBLANG_UZBEK_CYRILLIC       = 0x02;    // Uzbek (Cyrillic)

	public static final byte SUBLANG_NEPALI_INDIA         = 0x02;    // Nepali (India)

	public static final byte SUBLANG_AZERI_LATIN          = 0x01;    // Azeri (Latin)
	public static final byte SUBLANG_AZERI_CYRILLIC       = 0x02;    // Azeri (Cyrillic)

	public static final byte SUBLANG_SWEDISH              = 0x01;    // Swedish
	public static final byte SUBLANG_SWEDISH_FINLAND      = 0x02;    // Swedish (Finland)

	///////////////////////////////////////////////////////////////////////
	// Function: ConvertLangVSR2OS()
	public static native int convertLangVSR2OS (int Language);

	///////////////////////////////////////////////////////////////////////
	// Function: SpecifyLanguage()
	public static native short specifyLanguage (short LangId);

	/**
	 * This overload takes the primary and sublanguage IDs separately; the short overload takes
	 * them combined in one value.
	 */
	public static native short specifyLanguage(byte pLang, byte sLang);

	///////////////////////////////////////////////////////////////////////
	// Function: GetSpecifiedLanguage()
	public static native short getSpecifiedLanguage ();

    /**
		Sets which engines are supported (one of the *_ENGINE values).
    */
	public static native void setEngineSupported(int iEngineNum);

	///////////////////////////////////////////////////////////////////////
	// Function: GetEngineSupported()
	public static native int getEngineSupported();

}
