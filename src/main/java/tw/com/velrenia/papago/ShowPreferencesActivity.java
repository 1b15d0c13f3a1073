package tw.com.velrenia.papago;

import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.util.Log;

import com.dorletro.s1OBU.R;

/**
 * Shows the preferences screen and always reports RESULT_OK to the caller.
 */
public class ShowPreferencesActivity extends PreferenceActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences_menu);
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
        // Set in onStop, which may come after the caller already got its result once finishing
        // began.
        setResult(RESULT_OK);
        super.onStop();
        
    }
}
