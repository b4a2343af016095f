/*
 * Lets the user change the viewer's drawing options, which live as static fields on Global.
 * onCreate copies the four draw flags and the colour index into the checkboxes and radio buttons,
 * then hooks two shared listeners. Each click writes straight back into Global, so a change takes
 * effect in memory at once. Global.SettingsSave is called on pause and on stop to persist whatever
 * the listeners wrote.
 */
package barry.stlviewer2;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.RadioButton;

public class Settings extends Activity {

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The no-title feature must be requested before setContentView below, because Android
		// rejects feature requests once content has been added.
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);		
        setContentView(R.layout.settings);
        CheckBox cbfacets = (CheckBox) findViewById(R.id.checkboxfacets);
        CheckBox cbvertices = (CheckBox) findViewById(R.id.checkboxvertices);
        CheckBox cbaxes = (CheckBox) findViewById(R.id.checkboxaxes);
        CheckBox cbbbox = (CheckBox) findViewById(R.id.checkboxbbox);
    	// Only true flags are applied; a false flag leaves the box as the settings layout defines
    	// it.
    	if(Global.bDrawTriangles) {
    		cbfacets.setChecked(true);
    	}
    	if(Global.bDrawVertices) {
    		cbvertices.setChecked(true);
    	}
    	if(Global.bDrawAxes) {
    		cbaxes.setChecked(true);
    	}
    	if(Global.bDrawBBox) {
    		cbbbox.setChecked(true);
    	}        
    	//Set Hooks
    	cbfacets.setOnClickListener(checkboxhandler);
    	cbvertices.setOnClickListener(checkboxhandler);
    	cbaxes.setOnClickListener(checkboxhandler);
    	cbbbox.setOnClickListener(checkboxhandler);
    	RadioButton radio_red = (RadioButton) findViewById(R.id.radio_red);
    	RadioButton radio_green = (RadioButton) findViewById(R.id.radio_green);
    	RadioButton radio_blue = (RadioButton) findViewById(R.id.radio_blue);
    	RadioButton radio_grey = (RadioButton) findViewById(R.id.radio_grey);
    	radio_red.setOnClickListener(radio_listener);
    	radio_green.setOnClickListener(radio_listener);
    	radio_blue.setOnClickListener(radio_listener);
    	radio_grey.setOnClickListener(radio_listener);
    	// These indexes match the ones radio_listener writes: 0 red, 1 green, 2 blue, 3 grey. Any
    	// other value leaves no button checked.
    	switch(Global.iModelColor) {
	    	case 0: //Red
	    		radio_red.setChecked(true);
	    		break;
	    	case 1: //Green
	    		radio_green.setChecked(true);
	    		break;
	    	case 2: //Blue
	    		radio_blue.setChecked(true);
	    		break;
	    	case 3: //Grey
	    		radio_grey.setChecked(true);
	    		break;	    		
    	}    	
	}

    /**
     * Writes an RGBA colour into the first four slots of Global.mcolor, plus the matching index
     * that onCreate reads back. Alpha is 1.0 for every choice, and a click from a view with any
     * other id changes nothing.
     */
    OnClickListener radio_listener = new OnClickListener() {
        public void onClick(View v) {
        	switch (v.getId()) {
        		case R.id.radio_red:
        			Global.mcolor[0] = 1.0f;
        		    Global.mcolor[1] = 0.066f;
        		    Global.mcolor[2] = 0.066f;
        		    Global.mcolor[3] = 1.0f;    
        		    Global.iModelColor = 0;
        		    break;
        		case R.id.radio_green:
        			Global.mcolor[0] = 0.13f;
        		    Global.mcolor[1] = 0.7f;
        		    Global.mcolor[2] = 0.1928f;
        		    Global.mcolor[3] = 1.0f;                
        		    Global.iModelColor = 1;
        		    break;
        		case R.id.radio_blue:
        			Global.mcolor[0] = 0.0f;
        		    Global.mcolor[1] = 0.5f;
        		    Global.mcolor[2] = 1.0f;
        		    Global.mcolor[3] = 1.0f;                
        		    Global.iModelColor = 2;
        		    break;  
        		case R.id.radio_grey:
        			Global.mcolor[0] = 0.75f;
        		    Global.mcolor[1] = 0.75f;
        		    Global.mcolor[2] = 0.75f;
        		    Global.mcolor[3] = 1.0f;                
        		    Global.iModelColor = 3;
        		    break; 
        	}
        }
    };    
    
    /**
     * Each click flips the flag instead of reading isChecked, so flag and box stay in step only if
     * they start in step, as onCreate arranges. For example, with bDrawAxes true the box starts
     * checked, and a click unchecks it and sets the flag false.
     */
    OnClickListener checkboxhandler = new OnClickListener() {
        public void onClick(View v) {
        	switch (v.getId()) {
        		case R.id.checkboxfacets:
        			if(Global.bDrawTriangles) {
        	    		Global.bDrawTriangles = false;
        			} else {
        	    		Global.bDrawTriangles = true;        				
        			}
        			break;
        		case R.id.checkboxvertices:
        			if(Global.bDrawVertices) {
        	    		Global.bDrawVertices = false;
        			} else {
        	    		Global.bDrawVertices = true;        				
        			}            	
        			break;
        		case R.id.checkboxaxes:
        			if(Global.bDrawAxes) {
        	    		Global.bDrawAxes = false;
        			} else {
        	    		Global.bDrawAxes = true;        				
        			}
        			break;
        		case R.id.checkboxbbox:
        			if(Global.bDrawBBox) {
        	    		Global.bDrawBBox = false;
        			} else {
        	    		Global.bDrawBBox = true;        				
        			}
        			break;
        	}
        }
    };
    
    /**
     * Opens the web address in whatever app handles ACTION_VIEW. Its public (View) signature is
     * the form Android needs for a method named by an onClick attribute in a layout.
     */
    public void RunBrowser(View v) {
        Intent myIntent1 = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.vendor.example/"));
        startActivity(myIntent1);
    } 	
    
    @Override
    protected void onPause() {
        // Saving here as well as in onStop means the settings are stored even if the process is
        // killed after pause and before stop runs.
        super.onPause();
        Global.SettingsSave(this);
    }
	
    @Override
    protected void onStop(){
       super.onStop();
       Global.SettingsSave(this);
    }	
    
}
