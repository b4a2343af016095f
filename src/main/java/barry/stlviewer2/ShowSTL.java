package barry.stlviewer2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class ShowSTL extends Activity {

    static int iIncrement = 0;
    
	float fSphereRad, f1, f2, fDotProduct;
    float fIncrement;
    float x1, x2, y1, y2, fX1, fY1, fX2, fY2, scale;
    float[] fV1 = new float[3];
    float[] fV2 = new float[3];
    float fdist;
	private GLSurfaceView mGLView;		// Declaration for the open GL 'window'
    
	public static BufferedWriter bwLogOut;
	static int iResetCount = 20;
	static int iRESETSTEPS = 75;   		// Number of iterations of the animation in resetting the view
	
	static boolean bLOGGINGENABLED = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Global.contextShowSTL = this;
        Global.dialog.setProgress(0);
        Global.dialog.setMax(0);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
        WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Initiate the Open GL view:
        mGLView = new GLSurfaceView(this); 
        // Create an OpenGL view:
        mGLView.setRenderer(new ClearRenderer()); 
        // Tell Android to use our view 
        // And draw it:
        setContentView(mGLView);
    }
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    // Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu, menu);
	    return true;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig){
		super.onConfigurationChanged(newConfig);
		setContentView(mGLView);
		// Global.gl is the GL10 captured in onSurfaceCreated.
		Reset(Global.gl);

	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Handle presses on the action bar items
	    boolean toeat = true;
	    switch (item.getItemId()) {
	        case R.id.invert:
	        	writeToLogFile("Invert");
	        	if(Global.bInvert){
	        		Global.bInvert = false;
	        	}else{
	        		Global.bInvert = true;
	        	}
	            return toeat;
	        case R.id.screenshot:
	        	writeToLogFile("Screenshot");
	            // Screenshot
	        	Global.bShootNow = true;
	            return toeat;
	        case R.id.reset:
	        	// Only reset if we have to i.e. if the windows isn't already reset
	        	// to start position. Look at the total quat, scale and pan to test this
	        	if((Global.fTotalQuat[0] != 0)||(Global.fTotalQuat[1] != 0)||(Global.fTotalQuat[2] != 0)||(Global.fTotalQuat[3] != 1)
	        			||(Global.fScale != Global.fDEFAULTSCALE)||(Global.fTotalTranslateX != 0)||(Global.fTotalTranslateY != 0)){
	        		GetResetValues();
		            iResetCount = iRESETSTEPS;
		            Global.bResetting = true;
	        	}
	            return toeat;
	        case R.id.stats:
	        	writeToLogFile("Stats");
	        	String stats = BuildFileStats();
	        	AlertDialog.Builder statsbox = new AlertDialog.Builder(this);
	            statsbox.setTitle(getString(R.string.stats_title));
	            statsbox.setMessage(stats);
	            statsbox.setNeutralButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
	                @Override
	                public void onClick(DialogInterface arg0, int arg1) {
	      
	                }
	            });
	            statsbox.show();
	            return toeat;
	        case R.id.settings:
	        	writeToLogFile("Check Settings");
	            Intent myIntent1 = new Intent(this, Settings.class);
	            this.startActivity(myIntent1);
	            return toeat;
	        case R.id.info:
	        	writeToLogFile("View info");
	            Intent myIntent2 = new Intent(this, Info.class);
	            this.startActivity(myIntent2);
	            return toeat;
	        default:
	            return super.onOptionsItemSelected(item);
	    }
	}
    
    @Override
    public boolean onTouchEvent(MotionEvent events) {


    	// Input is ignored while resetting. Rotating or panning would otherwise modify the
    	// quaternion and translations the reset animation is interpolating.
    	if(!Global.bResetting){							// Don't allow screen movement whilst resetting
	    	if (events.getAction()==MotionEvent.ACTION_DOWN){	// A single touch event
	    		Global.fDragStartX = events.getX();
	    		Global.fDragStartY = events.getY();
	    		Global.fDragEndX = events.getX();
	    		Global.fDragEndY = events.getY();
	    		if(Global.iState==Global.iSTATIC)
	    			Global.iState = Global.iROTATE;
	    	}
	    	// Masking drops the pointer-index bits. ACTION_POINTER_DOWN means a second finger went
	    	// down.
	    	if((events.getAction()&MotionEvent.ACTION_MASK)==MotionEvent.ACTION_POINTER_DOWN){// A second touch event
	    		Global.i = events.findPointerIndex(0);
	        	fX1 = events.getX(Global.i);
	        	fY1 = events.getY(Global.i);
	            Global.i2 = events.findPointerIndex(1);
	        	fX2 = events.getX(Global.i2);
	        	fY2 = events.getY(Global.i2);
	        	// Old and new distances start equal, so the first move's ratio is measured against
	        	// the spread at pointer down.
	        	Global.fFingerDistOld = Global.fFingerDistNew = Global.GetDistanceBetweenPoints(fX1, fY1, fX2, fY2);
	        	Global.fNewFingerCentreX = fX1+((fX2-fX1)/2);
	        	Global.fNewFingerCentreY = fY1+((fY2-fY1)/2);
	        	// The old centre equals the new centre, so the first pan delta is zero.
	        	Global.fOldFingerCentreX = fX1+((fX2-fX1)/2);
	        	Global.fOldFingerCentreY = fY1+((fY2-fY1)/2);
	        	Global.iState = Global.iZOOMPAN;
	    	}
	    	if(events.getAction()==MotionEvent.ACTION_UP||events.getAction()==MotionEvent.ACTION_CANCEL){	// Single touch event end
	    		Global.fDragStartX = events.getX();
	    		Global.fDragStartY = events.getY();
	    		Global.iState = Global.iSTATIC;
	    		Global.fPanX = 0;
	    		Global.fPanY = 0;
        		// -1000000 marks "no centre yet". The check in the move handler uses it to avoid a
        		// jump on the first two-finger move.
        		Global.fNewFingerCentreX = -1000000;
        		Global.fOldFingerCentreX = -1000000;
        		Global.fNewFingerCentreY = -1000000;
        		Global.fOldFingerCentreY = -1000000;
	    	}
	    	if((events.getAction()&MotionEvent.ACTION_MASK)==MotionEvent.ACTION_POINTER_UP){	// Second of 2 touch points ended
	    		Global.fDragStartX = events.getX();
	    		Global.fDragStartY = events.getY();
	    		Global.iState = Global.iROTATE;
	    		Global.fPanX = 0;
	    		Global.fPanY = 0;
        		Global.fNewFingerCentreX = -1000000;
        		Global.fOldFingerCentreX = -1000000;
        		Global.fNewFingerCentreY = -1000000;
        		Global.fOldFingerCentreY = -1000000;
	    	}
	    	
	    	if(events.getAction()==MotionEvent.ACTION_MOVE){	// Detect single touch either rotate or pan
	    		if((events.getPointerCount()>1)){		// 2 fingers to control pinch zoom and pan
	    			Global.i = events.findPointerIndex(0);
	        		fX1 = events.getX(Global.i);
	        		fY1 = events.getY(Global.i);
	            	Global.i2 = events.findPointerIndex(1);
	        		fX2 = events.getX(Global.i2);
	        		fY2 = events.getY(Global.i2);

	        		Global.fFingerDistNew = Global.GetDistanceBetweenPoints(fX1, fY1, fX2, fY2);

	        	// SCALE FACTOR
	        		scale = Global.fFingerDistNew/Global.fFingerDistOld;
	        		// the 1.5 is here to try and stop overshooting when the scale step is too big
	        		if(scale > 1.5){
	        			scale = 1;
	        		}

	        		if(scale>1){
	        			Global.fScale*=1.01f;
	        		}else{
	        			if(scale<1){
	        				Global.fScale*=0.99f;
	        			}
	        		}
	        		// SCREEN PAN
	        		// this sets up the new and old centre points for translation, then
	        		// checks whether the old centre has been properly initialised
	        		Global.fNewFingerCentreX = fX1+((fX2-fX1)/2);
	        		Global.fNewFingerCentreY = fY1+((fY2-fY1)/2);
	        		if(Global.fOldFingerCentreX == -1000000){
	        		Global.fOldFingerCentreX = fX1+((fX2-fX1)/2);
	        		Global.fOldFingerCentreY = fY1+((fY2-fY1)/2);
	        		}
	        		Global.fPanX = Global.fNewFingerCentreX - Global.fOldFingerCentreX;
	        		Global.fPanY = Global.fNewFingerCentreY - Global.fOldFingerCentreY;


	        		Global.fFingerDistOld = Global.fFingerDistNew;
	        		Global.fOldFingerCentreX = Global.fNewFingerCentreX;
	        		Global.fOldFingerCentreY = Global.fNewFingerCentreY;
	        		// check we aren't breaking zoom bounds before we return
	        		if((Global.fScale*Global.fZoom)>Global.fZoomMax)
	        			Global.fScale = Global.fZoomMax/Global.fZoom;
	        		if((Global.fScale*Global.fZoom)<Global.fZoomMin)
	        			Global.fScale = Global.fZoomMin/Global.fZoom;
	    		}else{	// Single touch control rotation
	    			if(Global.iState==Global.iROTATE){
	    				Global.fDragEndX = events.getX();
	    				Global.fDragEndY = events.getY();

	    				// Equal start and end points would give a zero cross product, leaving no
	    				// axis to normalise.
	    				if(((Global.fDragEndX != Global.fDragStartX)||(Global.fDragEndY != Global.fDragStartY))){

	    		    		// Touch points are moved to centre-origin coordinates with y pointing
	    		    		// up, matching the sphere's axes.
	    		    		x1 = Global.fDragStartX - (float)Global.iWidth/2;
	    		    		y1 = (float)Global.iHeight/2 - Global.fDragStartY;
	    		    		x2 = Global.fDragEndX - (float)Global.iWidth/2;
	    		    		y2 = (float)Global.iHeight/2 - Global.fDragEndY;

	    		    		f1 = Global.GetDistanceBetweenPoints(x1,y1,0,0);
	    		    		f2 = Global.GetDistanceBetweenPoints(x2,y2,0,0);
	    		    		// Use a sphere that fills the touch screen in any direction, but is the 
	    		    		// maximum size in the corners. This makes the diagonals feel a little easier,
	    		    		// though if you never use the diagonals you might possibly want to scale it up.
	    		    		// Scaling up isn't perfect as it has a non linear effect on the diagonals.
	    		    		// Some compromise here but I think it feels OK.
	    		    		fSphereRad = (float)Math.sqrt(((float)Global.iWidth*(float)Global.iWidth) + ((float)Global.iHeight*(float)Global.iHeight))/1.9f;
	    		    		fV1[0] = x1;
	    		    		fV1[1] = y1;
	    		    		fV1[2] = (float) Math.sqrt((fSphereRad*fSphereRad)-(f1*f1));

	    		    		fV2[0] = x2;
	    		    		fV2[1] = y2;
	    		    		fV2[2] = (float) Math.sqrt((fSphereRad*fSphereRad)-(f2*f2));

	    		    		Global.Normalise(fV1);
	    		    		Global.Normalise(fV2);

	    		    		// The argument order sets the axis direction. Swapping them reverses
	    		    		// the drag direction. The result is read from Global.fCrossProduct
	    		    		// below.
	    		    		Global.CrossProduct(fV2,fV1);

	    		    		Global.Normalise(Global.fCrossProduct);

	    		    		fDotProduct = Global.DotProductVector(fV1, fV2);
	    		    		// The 2.5 factor is the amount of spin applied to the model while dragging
	    		    		fDotProduct = (float)Math.cos(2.5 * (float) Math.acos(fDotProduct));

	    		    		// Half-angle identities: sin(a/2)=sqrt((1-cos a)/2) and
	    		    		// cos(a/2)=sqrt((1+cos a)/2). This gives a quaternion that turns by
	    		    		// the spin angle about the cross-product axis.
	    		    		float fsina = (float) Math.sqrt(0.5 * (1.0 - fDotProduct));
	    		    		float fcosa = (float) Math.sqrt(0.5 * (1.0 + fDotProduct));

	    		    		// Create the quaternion rotation vector
	    		    		Global.fThisQuat[0] = Global.fCrossProduct[0] * fsina;
	    		    		Global.fThisQuat[1] = Global.fCrossProduct[1] * fsina;
	    		    		Global.fThisQuat[2] = Global.fCrossProduct[2] * fsina;
	    		    		Global.fThisQuat[3] = fcosa;

	    		    		Global.NormaliseQuat(Global.fThisQuat);

	    		    		// Quaternion multiplication is not commutative, so the operand order
	    		    		// decides whether the drag acts in screen space or model space.
	    		    		Global.QuatMultiply(Global.fTotalQuat,Global.fThisQuat);

	    		    		Global.QuatToMatrix(Global.fTotalQuat);

	    		    		// The end point becomes the next start, so each move event applies
	    		    		// only its own increment.
	    		    		Global.fDragStartX = Global.fDragEndX;				// One movement done, now its a new start
	    		    		Global.fDragStartY = Global.fDragEndY;
	    				}
	    			}
	    		}
	    	}
    	}
	    return true;
    }

    public String BuildFileStats(){
    	String stats = getString(R.string.stats_name);
    	String sbuff;
    	stats += " ";
    	stats = stats + Global.file;									// Append filename to stats string
    	sbuff = String.format(getString(R.string.stats_buffer1),Global.file.length(),Global.lLoadTime);
    	stats += sbuff;
    	if(Global.bBinary){												// Add the filetype, binary or ascii
    		stats += getString(R.string.stats_binary);
    	}else{
    		stats += getString(R.string.stats_ascii);
    	}
    	sbuff = String.format(getString(R.string.stats_buffer2),Global.iFacetCount,Global.fWidthX,
    			Global.fWidthY,Global.fWidthZ,Global.fVolume);
    	stats += sbuff;
    	return stats;		// return the stats string so it can be displayed
    }

    public void GetResetValues(){
    	// This shares the array rather than copying it, so fTotalQuat must not be changed in place
    	// while the reset runs. Touch input is ignored during a reset for that reason.
    	Global.fQuatSlerpStart = Global.fTotalQuat;				// Set the starting position for reset
		Global.bResetting = true;
		// Each per-step amount is the total divided by iRESETSTEPS, so the steps add up to the
		// target after 75 frames. A scale of 2 with a default of 1 steps by -1/75.
		Global.fResetTranslateScaleStep = (Global.fDEFAULTSCALE-Global.fScale)/iRESETSTEPS;
		Global.fResetTranslateStepX = Global.fTotalTranslateX/iRESETSTEPS;
		Global.fResetTranslateStepY = Global.fTotalTranslateY/iRESETSTEPS;
    }
    public void ResetOneStep(GL10 gl){
    	// Animation stuff here!!
    	// Set the quat value to whatever fraction of the way through the reset we want
    	float fQuatEnd[] = new float[4];
    	Global.QuatIdentity(fQuatEnd);
    	// iResetCount runs from iRESETSTEPS down to 1, so the fraction goes from 0 to 74/75 and
    	// never reaches 1. With a count of 75 it is 0, and with a count of 1 it is 74/75.
    	float fResetStep = (1.0f/iRESETSTEPS)*(iRESETSTEPS-iResetCount);
    	// Now run the slerp to interpolate between start and end points
		Global.fTotalQuat = Global.Slerp(Global.fQuatSlerpStart,fQuatEnd,fResetStep,true);
		
		Global.fScale += Global.fResetTranslateScaleStep;
		Global.fTotalTranslateX -= Global.fResetTranslateStepX;
		Global.fTotalTranslateY -= Global.fResetTranslateStepY;
		
		// This undoes one step of the accumulated translation on the current GL matrix, matching
		// the totals subtracted above.
		gl.glTranslatef(-Global.fResetTranslateStepX, -Global.fResetTranslateStepY, 0); 
    }
    public void Reset(GL10 gl){
		Global.fTotalQuat[0] = 0; 												// Clear any rotations
		Global.fTotalQuat[1] = 0;
		Global.fTotalQuat[2] = 0;
		Global.fTotalQuat[3] = 1; 
		Global.fScale = Global.fDEFAULTSCALE;									// Reset the default scale
		Global.fZoom = 1;														// Reset any zoom
		// The accumulated translation is reversed on the GL matrix before the totals are zeroed.
		// Zeroing first would leave the offset in place.
		gl.glTranslatef(-Global.fTotalTranslateX, -Global.fTotalTranslateY, 0);
		Global.fTotalTranslateX = 0;
		Global.fTotalTranslateY = 0;
     }

  private void createFileOnDevice(Boolean append) {
    // Create a path where we will place our log file in external storage
    if(bLOGGINGENABLED){
	    File Root = Environment.getExternalStorageDirectory();
	
	    if (Root.canWrite()){
		      File LogFile = new File(Root, "STLViewerEventLog.txt");
		      
	      FileWriter LogWriter = null;
		try {
			LogWriter = new FileWriter(LogFile,append);
		} catch (IOException e) {
			e.printStackTrace();
		}
	      bwLogOut = new BufferedWriter(LogWriter);
	    }
    }
  }
  public void writeToLogFile(String message){
	  if(bLOGGINGENABLED){
		  Date date = new Date(); 
		  // hh is a 12-hour clock with no AM/PM marker, so morning and evening times look the
		  // same.
		  SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd hh:mm:ss:SSS");
		  String s=df.format(date);
		  try
		  {
		        bwLogOut.write(s+", "+message+"\n");
		       bwLogOut.flush();
		  }
		  catch (IOException e)
		  {
			  // android doesn't have system.out
			  Log.d("STLViewer","Write fail");
		        e.printStackTrace();
		  }
	  }
  }

  class ClearRenderer implements GLSurfaceView.Renderer {

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    	Global.gl = gl;
    	// LOGGING STUFF
    	createFileOnDevice(true);
  	  writeToLogFile("SurfaceCreated");
  	  writeToLogFile("File: "+Global.file.toString());
  	  if(Global.bBinary)
  		  writeToLogFile("File type BINARY");
	  else
  		  writeToLogFile("File type ASCII");

  	  writeToLogFile("Facets, "+Global.iFacetCount);
  	  writeToLogFile("Load time, "+Global.lLoadTime);
  	  
  		if(Global.iModelColor == 0)
  			writeToLogFile("Colour RED");
  		if(Global.iModelColor == 1)
  			writeToLogFile("Colour GREEN");
  		if(Global.iModelColor == 2)
  			writeToLogFile("Colour BLUE");
  		if(Global.iModelColor == 3)
  			writeToLogFile("Colour GREY");

  	  
        // The clear alpha here is 0. onDrawFrame sets it to 1 before every clear.
        gl.glClearColor(Global.fBackR, Global.fBackG, Global.fBackB, 0);
        gl.glClearDepthf(1.0f); 											// Set depth's clear-value to farthest
        gl.glEnable(GL10.GL_DEPTH_TEST); 									// Enables depth-buffer for hidden surface removal
        gl.glDepthFunc(GL10.GL_LEQUAL);  									// The type of depth testing to do
        gl.glShadeModel(GL10.GL_SMOOTH);    								// smooth colour shaded model
        Global.iWidth = mGLView.getWidth();									// Get screen metrics
        Global.iHeight = mGLView.getHeight();
        gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT,GL10.GL_NICEST); 		// Set hint for nice perspective
    
    // Work out the dimensions of the object. We need to know this so we can apply a nice scale to everything.
    Global.fWidthX = Global.fmaxx - Global.fminx;
    Global.fWidthY = Global.fmaxy - Global.fminy;
    Global.fWidthZ = Global.fmaxz - Global.fminz;
    Global.fTotalTranslateX = 0;
    Global.fTotalTranslateY = 0;
    // The largest model dimension sets the clip planes and the camera distance. For a maximum of
    // 20, near is 20, far is 300 and the model sits at z = -100.
    Global.fFirstShiftZ = Global.fWidthX;
    
    if(Global.fWidthY > Global.fFirstShiftZ )
    	Global.fFirstShiftZ = Global.fWidthY;
    if(Global.fWidthZ > Global.fFirstShiftZ )
    	Global.fFirstShiftZ = Global.fWidthZ;
    	
    gl.glEnable(GL10.GL_LIGHTING);
    
    /*
     * Create a light such as for projecting a projector.
     */
        float[] LightAmbient = {0.0f, 0.0f, 0.0f, 1.0f}; // ambient light
        float[] LightDiffuse = {0.6f, 0.6f, 0.6f, 1.0f}; // diffuse light
        float[] LightSpecular = new float[4];
        LightSpecular[0] = 0.3f;
        LightSpecular[1] = 0.3f;
        LightSpecular[2] = 0.3f;
        LightSpecular[3] = 1.0f;
    
        float[] LightPosition = new float[4];
       LightPosition[0] = 10.0f*Global.fFirstShiftZ;
       LightPosition[1] = 10.0f*Global.fFirstShiftZ; 
       LightPosition[2] = 10.0f*Global.fFirstShiftZ;
       // A w of 0 makes this a directional light shining from the given direction.
       LightPosition[3] = 0.0f;
       // GL reads these arrays from native memory, so they need direct buffers in native byte
       // order. position(0) makes GL read from the start.
       ByteBuffer byteBuf = ByteBuffer.allocateDirect(LightAmbient.length * 4);
       byteBuf.order(ByteOrder.nativeOrder());
       Global.lightAmbientBuffer = byteBuf.asFloatBuffer();
       Global.lightAmbientBuffer.put(LightAmbient);
       Global.lightAmbientBuffer.position(0);

       byteBuf = ByteBuffer.allocateDirect(LightAmbient.length * 4);
       byteBuf.order(ByteOrder.nativeOrder());
       Global.lightSpecularBuffer = byteBuf.asFloatBuffer();
       Global.lightSpecularBuffer.put(LightSpecular);
       Global.lightSpecularBuffer.position(0);
       
       byteBuf = ByteBuffer.allocateDirect(LightDiffuse.length * 4);
       byteBuf.order(ByteOrder.nativeOrder());
       Global.lightDiffuseBuffer = byteBuf.asFloatBuffer();
       Global.lightDiffuseBuffer.put(LightDiffuse);
       Global.lightDiffuseBuffer.position(0);
       
       byteBuf = ByteBuffer.allocateDirect(LightPosition.length * 4);
       byteBuf.order(ByteOrder.nativeOrder());
       Global.lightPositionBuffer = byteBuf.asFloatBuffer();
       Global.lightPositionBuffer.put(LightPosition);
       Global.lightPositionBuffer.position(0);
       
       gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_SPECULAR, Global.lightSpecularBuffer);
       gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_AMBIENT, Global.lightAmbientBuffer);
       gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_DIFFUSE, Global.lightDiffuseBuffer );
       gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_POSITION, Global.lightPositionBuffer );

       gl.glEnable(GL10.GL_LIGHT0);
       /*
        * Create a second light, now a softer wide light such as for general illumination
        */
           float[] LightAmbient2 = {0.0f, 0.0f, 0.0f, 1.0f}; // ambient light
           float[] LightDiffuse2 = {0.5f, 0.5f, 0.5f, 1.0f}; // diffuse light
       
           float[] LightPosition2 = new float[4];
           LightPosition2[0] = -10.0f*Global.fFirstShiftZ;
           LightPosition2[1] = 3.0f*Global.fFirstShiftZ;
           LightPosition2[2] = 10.0f*Global.fFirstShiftZ;
           LightPosition2[3] = 0.0f;
          byteBuf = ByteBuffer.allocateDirect(LightAmbient2.length * 4);
          byteBuf.order(ByteOrder.nativeOrder());
          Global.lightAmbientBuffer2 = byteBuf.asFloatBuffer();
          Global.lightAmbientBuffer2.put(LightAmbient2);
          Global.lightAmbientBuffer2.position(0);


          byteBuf = ByteBuffer.allocateDirect(LightDiffuse2.length * 4);
          byteBuf.order(ByteOrder.nativeOrder());
          Global.lightDiffuseBuffer2 = byteBuf.asFloatBuffer();
          Global.lightDiffuseBuffer2.put(LightDiffuse2);
          Global.lightDiffuseBuffer2.position(0);
          
          byteBuf = ByteBuffer.allocateDirect(LightPosition2.length * 4);
          byteBuf.order(ByteOrder.nativeOrder());
          Global.lightPositionBuffer2 = byteBuf.asFloatBuffer();
          Global.lightPositionBuffer2.put(LightPosition2);
          Global.lightPositionBuffer2.position(0);
          
          gl.glLightfv(GL10.GL_LIGHT1, GL10.GL_AMBIENT, Global.lightAmbientBuffer2);
          gl.glLightfv(GL10.GL_LIGHT1, GL10.GL_DIFFUSE, Global.lightDiffuseBuffer2 );
          gl.glLightfv(GL10.GL_LIGHT1, GL10.GL_POSITION, Global.lightPositionBuffer2 );

          gl.glEnable(GL10.GL_LIGHT1);

       /*
        * This is the end of the 2 light code
        */
    
    
    
        gl.glShadeModel(GL10.GL_FLAT); 
    // SET THE INITIAL MATERIAL SETTINGS
        switch(Global.iModelColor){
        case 0:														// A red model
            Global.mcolor[0] = 1.0f;
            Global.mcolor[1] = 66/1000f;
            Global.mcolor[2] = 66/1000f;
            Global.mcolor[3] = Global.fAlpha;
            break;
        case 1:
            Global.mcolor[0] = 130/1000f;									// A Green model
            Global.mcolor[1] = 0.7666f;
            Global.mcolor[2] = 193/1000f;
            Global.mcolor[3] = Global.fAlpha;
            break;
        case 2:														// A Blue model
            Global.mcolor[0] = 0;
            Global.mcolor[1] = 500/1000f;
            Global.mcolor[2] = 1.0f;
            Global.mcolor[3] = Global.fAlpha;
            break;
        case 3:														// A Grey model
            Global.mcolor[0] = 0.75f;
            Global.mcolor[1] = 0.75f;
            Global.mcolor[2] = 0.75f;
            Global.mcolor[3] = Global.fAlpha;
            break;

        }

        byteBuf = ByteBuffer.allocateDirect(Global.mcolor.length * 4);
        byteBuf.order(ByteOrder.nativeOrder());
        Global.matBuffer = byteBuf.asFloatBuffer();
        Global.matBuffer.put(Global.mcolor);
        Global.matBuffer.position(0);
    // SET UP THE AXIS ARROW MATERIAL
          Global.mVcolor = new float[4];
           Global.mVcolor[0] = 1.0f;
           Global.mVcolor[1] = 1.0f;
           Global.mVcolor[2] = 1.0f;
           Global.mVcolor[3] = 1.0f;
          ByteBuffer byteBufV = ByteBuffer.allocateDirect(Global.mVcolor.length * 4);
          byteBufV.order(ByteOrder.nativeOrder());
          Global.matVBuffer = byteBufV.asFloatBuffer();
          Global.matVBuffer.put(Global.mVcolor);
          Global.matVBuffer.position(0);
    // Bounding box corners at the half-dimensions of the model
    float boxLines[] = {
    		-Global.fWidthX/2,  Global.fWidthY/2,  Global.fWidthZ/2,							// point 0
    		Global.fWidthX/2,  Global.fWidthY/2,  Global.fWidthZ/2,							// point 1
    		Global.fWidthX/2, -Global.fWidthY/2,  Global.fWidthZ/2,							// point 2
    		-Global.fWidthX/2, -Global.fWidthY/2,  Global.fWidthZ/2,							// point 3
    		-Global.fWidthX/2,  Global.fWidthY/2, -Global.fWidthZ/2,							// point 4
    		Global.fWidthX/2,  Global.fWidthY/2, -Global.fWidthZ/2,							// point 5
    		Global.fWidthX/2, -Global.fWidthY/2, -Global.fWidthZ/2,							// point 6
    		-Global.fWidthX/2, -Global.fWidthY/2, -Global.fWidthZ/2							// point 7

    };

  // Twelve box edges, each stored as a pair of corner indices into boxLines.
  short[] sBoxLines = new short[24];	// 2 per line
  sBoxLines[0] = 0;		// point 0
  sBoxLines[1] = 1;		// point 1
  sBoxLines[2] = 1;		// point 1
  sBoxLines[3] = 2;		// point 2
  sBoxLines[4] = 2;		// point 2
  sBoxLines[5] = 3;		// point 3
  sBoxLines[6] = 3;		// point 3
  sBoxLines[7] = 0;		// point 0
  sBoxLines[8] = 0;		// point 0
  sBoxLines[9] = 4;		// point 4
  sBoxLines[10] = 4;	// point 4
  sBoxLines[11] = 5;	// point 5
  sBoxLines[12] = 5;	// point 5
  sBoxLines[13] = 1;	// point 1
  sBoxLines[14] = 5;	// point 5
  sBoxLines[15] = 6;	// point 6
  sBoxLines[16] = 6;	// point 6
  sBoxLines[17] = 2;	// point 2
  sBoxLines[18] = 6;	// point 6
  sBoxLines[19] = 7;	// point 7
  sBoxLines[20] = 7;	// point 7
  sBoxLines[21] = 3;	// point 3
  sBoxLines[22] = 7;	// point 7
  sBoxLines[23] = 4;	// point 4

          // Two bytes per short index.
          ByteBuffer ibb = ByteBuffer.allocateDirect(sBoxLines.length *2 );
          ibb.order(ByteOrder.nativeOrder());
          Global.BoxIndexBuffer = ibb.asShortBuffer();
          Global.BoxIndexBuffer.put(sBoxLines);
          Global.BoxIndexBuffer.position(0);

          ByteBuffer BoxBuf = ByteBuffer.allocateDirect(boxLines.length * 4);
          BoxBuf.order(ByteOrder.nativeOrder());
          Global.BoxCoordBuf = BoxBuf.asFloatBuffer();
          Global.BoxCoordBuf.put(boxLines);
          Global.BoxCoordBuf.position(0);

      float boxcolor[] = {
              0.5f,  0.5f,  0.5f,   1.0f  // alpha
    	      
      };

      ByteBuffer BoxcolorBuf = ByteBuffer.allocateDirect(boxcolor.length *4);
      BoxcolorBuf.order(ByteOrder.nativeOrder());
      Global.matBoxBuffer = BoxcolorBuf.asFloatBuffer();
      Global.matBoxBuffer.put(boxcolor);
      Global.matBoxBuffer.position(0);

      // SET UP THE TRIANGLE COLOUR
    Global.matBuffer.position(0);
    // The model colour is used as the specular material, not the diffuse one.
    gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_SPECULAR, Global.matBuffer);
    // 128 is the upper end of the allowed GL_SHININESS range of 0 to 128.
    gl.glMaterialf(GL10.GL_FRONT_AND_BACK, GL10.GL_SHININESS, 128.0f);
  	}

	@Override
	public void onSurfaceChanged(GL10 gl, int w, int h) {
  		// Setup the perspective viewing matrix.
		if ( h == 0 ) {
			h = 1;
		}
		if ( w == 0 ) w = 1;
		Global.iWidth = w;
		Global.iHeight = h;
		gl.glViewport(0, 0, w, h);
		gl.glMatrixMode(GL10.GL_PROJECTION); 								// Select The Projection Matrix
		gl.glLoadIdentity(); 
		// Near is 1x the largest dimension, far is 15x, and the model is pushed back 5x, which
		// keeps it between them.
		GLU.gluPerspective(gl, Global.fLens, (float) w / h, Global.fFirstShiftZ, 15*Global.fFirstShiftZ);
		// Reset runs while the projection matrix is selected, so its glTranslatef undo lands on
		// that matrix.
		Reset(gl);
		gl.glTranslatef(0, 0, 0.0f-(5*Global.fFirstShiftZ));									//move the object 'back' so it is a nice distance from the lens
		gl.glMatrixMode(GL10.GL_MODELVIEW); 								// Select The Model View Matrix
		gl.glLoadIdentity(); 	
	}

	@Override
	public void onDrawFrame(GL10 gl) {
        gl.glClearColor(Global.fBackR,Global.fBackG,Global.fBackB,1.0f);
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
        
     // SET UP THE FLOAT BUFFER - this is per mesh loaded, so keep it separate to the trianglebuffer
        ByteBuffer bb = ByteBuffer.allocateDirect(Global.mTotalTransform.length * 4);
        bb.order(ByteOrder.nativeOrder());
        Global.fb = bb.asFloatBuffer();
        Global.fb.put(Global.mTotalTransform);
        Global.fb.position(0); 
// PAN
        float x = Global.fPanX * Global.fScale * Global.fZoom *(Global.fWidthX/350f);
        float y = Global.fPanY * Global.fScale * Global.fZoom *-(Global.fWidthX/350f);
        // The modelview matrix is never reloaded between frames, so pan translations build up on
        // it. The running totals let Reset and ResetOneStep undo them later.
        gl.glTranslatef(x, y, 0);
    	Global.fTotalTranslateX += x;
    	Global.fTotalTranslateY += y;
    	// These are cleared so the same delta is not applied again next frame.
    	Global.fPanX = 0;
        Global.fPanY = 0;
// NOW ROTATE THE MODEL
        gl.glPushMatrix(); 
        gl.glMultMatrixf(Global.fb);
        gl.glScalef(Global.fScale*Global.fZoom, Global.fScale*Global.fZoom, Global.fScale*Global.fZoom);
        Global.SetUpAxesBuffers(gl);
        if(Global.bDrawTriangles)
        	Global.DrawMesh(gl);															// Draw the mesh on screen

        if(Global.bDrawVertices)
            Global.DrawVertices(gl);

         if(Global.bDrawAxes)
        	Global.DrawAxes(gl);

        if(Global.bDrawBBox)
        	Global.DrawBBox(gl);

        // The screenshot is taken before glPopMatrix, on the GL thread, and the flag is cleared so
        // only one frame is captured.
        if(Global.bShootNow){
        	Global.ScreenShot(Global.c);
        	Global.bShootNow = false;
        }

        gl.glPopMatrix(); 				// Restore the last Matrix
//   IDENTITY THE MATRIX LEAVING THE TOTAL QUATERNION UNTOUCHED
        Global.MatrixIdentity(Global.mThisTransform);
        Global.QuatIdentity(Global.fThisQuat);
        Global.QuatToMatrix(Global.fTotalQuat);
//    if we are still resetting then redo the reset animation for the next iteration
    if(Global.bResetting){
    	if(iResetCount > 0){
    		ResetOneStep(gl);
    	    iResetCount--;
    	    if(iResetCount==0){
    	    	Global.bResetting = false;
    	    	// The slerp stops one step short of the end and floats drift, so the exact
    	    	// identity is forced here.
    	    	Global.QuatIdentity(Global.fTotalQuat);						// Stops rounding errors
		    	writeToLogFile("Reset view");
    	    	Global.fTotalTranslateX = 0;
    	    	Global.fTotalTranslateY = 0;
    	    }
    	    	
    	}
    }
    	
    }

}
}
