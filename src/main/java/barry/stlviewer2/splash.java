/*
 * Entry screen that checks external storage before anything else: a read-only or absent card shows
 * a toast and finishes the activity. A launch that carries a data URI is forwarded to stlviewer2
 * with the same URI. Otherwise the two button handlers open the viewer with no file or open a
 * store page.
 */
package barry.stlviewer2;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

public class splash extends Activity {

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.splash);
        String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			// Storage is writable; nothing to report.
		}
		else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			Toast.makeText(this, R.string.toast_sorrynosdcardwrite, Toast.LENGTH_LONG).show();
			// finish() does not return early, so onCreate still runs the data check below.
			finish();
		} else {
			Toast.makeText(this, R.string.toast_sorrynosdcard, Toast.LENGTH_LONG).show();
			finish();
		}
		
		// Opened with a file: hand it straight to the viewer
		if(getIntent().getData() != null) {
			// The splash is not finished here, so it stays under the viewer on the back stack.
			Intent myIntent1 = new Intent(splash.this, stlviewer2.class);
			myIntent1.setData(getIntent().getData());
            startActivity(myIntent1);
		}
	}
    public void RunMarket(View v) {
        Intent myIntent1 = new Intent(Intent.ACTION_VIEW, 
        		Uri.parse("https://market.android.com/details?id=barry.stlviewerpro"));
        startActivity(myIntent1);
    }    
    public void RunViewer(View v) {
        Intent myIntent1 = new Intent(this, stlviewer2.class);
        startActivity(myIntent1);
    }		
	
}
