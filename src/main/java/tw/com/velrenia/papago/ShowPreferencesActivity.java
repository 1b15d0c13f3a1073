/*
 * Shows the preference screen inflated from R.xml.preferences_menu and reports RESULT_OK to the
 * activity that started it. The resume, pause and stop overrides only log at verbose level before
 * delegating to the base class.
 */
package tw.com.velrenia.papago;

import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.util.Log;

import com.dorletro.s1OBU.R;

public class ShowPreferencesActivity extends PreferenceActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences_menu);
		// Set before any finish, so the caller always gets it
		setResult(RESULT_OK);
	}
	
	@Override
	protected void onResume() {
        Log.v("ShowPreferencesActivity", "onResume()");
        super.onResume();

    }
	
	@Override
    protected void onPause() {
	    Log.v("ShowPreferencesActivity", "onPause()");
        super.onPause();
    }
	
    @Override
    protected void onStop() {
        Log.v("ShowPreferencesActivity", "onStop()");
        super.onStop();
        
    }
}
