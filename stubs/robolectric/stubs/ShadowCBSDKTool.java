/* Stand-in for the speech SDK's native CBSDKTool (stubs/): keeps the settings it is given. */
package stubs;

import com.prilaren.engine.CBSDKTool;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(CBSDKTool.class)
public class ShadowCBSDKTool {
	public static String iniDir = null;
	public static String modelDir = null;
	public static short language = 0;
	private static int engine = CBSDKTool.ALL_8K_16K_ENGINE;

	@Implementation
	protected static void setLibResDir(String sIniDir, String sModelDir) {
		iniDir = sIniDir;
		modelDir = sModelDir;
	}

	@Implementation
	protected static short specifyLanguage(byte pLang, byte sLang) {
		language = (short) ((sLang << 8) | pLang);
		return 0;
	}

	@Implementation
	protected static void setEngineSupported(int iEngineNum) {
		engine = iEngineNum;
	}

	@Implementation
	protected static int getEngineSupported() {
		return engine;
	}
}
