/* Stand-in for the speech SDK's native TTSUtil (stubs/): keeps the language it is given. */
package stubs;

import com.prilaren.engine.TTSUtil;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(TTSUtil.class)
public class ShadowTTSUtil {
	private static short language = TTSUtil.LANG_CHINESE_TRADITIONAL;

	@Implementation
	protected static short specifyLanguage(short LangId) {
		if (LangId != TTSUtil.LANG_ENGLISH_US && LangId != TTSUtil.LANG_CHINESE_TRADITIONAL
				&& LangId != TTSUtil.LANG_CHINESE_SIMPLIFIED) {
			return -1;
		}
		language = LangId;
		return 0;
	}

	@Implementation
	protected static short getSpecifiedLanguage() {
		return language;
	}
}
