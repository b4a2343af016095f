/*
 * Shows the static info layout with no title bar; the feature request comes before setContentView,
 * as Android requires.
 */
package barry.stlviewer2;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

public class Info extends Activity {

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);		
        setContentView(R.layout.info);		
	}
	
}
