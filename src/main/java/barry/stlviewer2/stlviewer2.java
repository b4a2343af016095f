/*
 * A file browser that lists readable directories and .stl files, remembers the last directory in
 * the Global settings, and loads a chosen STL model before starting the ShowSTL activity. onCreate
 * reads or seeds the drawing settings, then either browses the last directory or, when started
 * with a data URI, trims a mount prefix and opens that file directly. openFile uses
 * Global.GetSTLType to tell ASCII from binary, shows the shared progress dialog and runs
 * PrepareTask. Its background thread resets the view state in PrepareForGL and builds the vertex
 * and normal buffers. onPostExecute then starts ShowSTL or shows a toast chosen by
 * Global.iLastError.
 */
package barry.stlviewer2;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.Toast;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class stlviewer2 extends ListActivity 
{
	/**
	 * Rows shown in the list, in display order, so onListItemClick can index it by row position.
	 * The fixed header rows come first, then the sorted files.
	 */
	private List<IconifiedText> directoryEntries = new ArrayList<IconifiedText>();
	/**
	 * Starts at the root until browseTo replaces it with a listed directory.
	 */
	private File currentDirectory = new File("/");
	protected PrepareTask prepareTask;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		Global.contextStlviewer2 = stlviewer2.this;
		if(Global.SettingsExist(stlviewer2.this)==true)
		{
			Global.SettingsRead(stlviewer2.this);
			// If the saved settings turn every drawing mode off, triangles are switched back on so
			// that at least one mode is active.
			if(Global.bDrawTriangles==false && Global.bDrawVertices==false && Global.bDrawAxes==false && Global.bDrawBBox==false)
			{
				Global.bDrawTriangles = true;
			}
		}
		else
		{
			Global.bDrawTriangles = true;
			Global.bDrawVertices = false;
			Global.bDrawAxes = false;
			Global.bDrawBBox = false;
			Global.iModelColor = 1;
			Global.SettingsSave(stlviewer2.this);
		}
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Global.dialog = new ProgressDialog(stlviewer2.this);
		Global.dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		Global.dialog.setCancelable(false);
		// Without a data URI the activity only shows the last directory; with one it also opens
		// the given file.
		if(getIntent().getDataString()==null)
		{
			browseTo(new File(Global.sLastDirectory));
		}
		else
		{
			String s = getIntent().getDataString();
			if(s.startsWith("file:/mnt"))
			{
				// Strips the 9-character "file:/mnt" prefix, so "file:/mnt/sdcard/a.stl" becomes
				// "/sdcard/a.stl". The path keeps its case.
				s = s.substring(9,s.length());
			}
			if(s.startsWith("file:///mnt"))
			{
				s = s.substring(11,s.length());
			}
			// The last directory is listed first so the browser is filled behind the file being
			// opened.
			browseTo(new File(Global.sLastDirectory));
			Global.file = new File(s);
			openFile(new File(s));
		}
	}

	private void browseToRoot() 
	{
		browseTo(new File("/"));
	}

	private void upOneLevel()
	{
		// getParent is null at "/", so at the root this does nothing.
		if(currentDirectory.getParent() != null)
		{
			this.browseTo(currentDirectory.getParentFile());
		}
	}

	/**
	 * A directory is listed and saved as the last directory; anything else is handed to openFile,
	 * which ignores it unless it is a readable .stl file.
	 */
	private void browseTo(final File aDirectory)
	{
		if (aDirectory.isDirectory())
		{
			this.currentDirectory = aDirectory;
			fill(aDirectory.listFiles());
			Global.sLastDirectory = aDirectory.toString();
			Global.SettingsSave(stlviewer2.this);
		}
		else
		{
			openFile(aDirectory);
		}
	}

	private void openFile(File f)
	{	
		Global.c = getApplicationContext();
		Global.context = stlviewer2.this;
		Global.file = f;
		// Takes the lower-cased text after the last dot, so "MODEL.STL" gives "stl". A name with
		// no dot gives lastIndexOf -1, so the whole name is used and "readme" gives "readme".
		String end = Global.file.getName().substring(Global.file.getName().lastIndexOf(".") + 1, Global.file.getName().length()).toLowerCase();
		if(Global.file.canRead() && end.equals("stl"))
		{
			// GetSTLType returns -1 on failure, 0 for an ASCII file, and otherwise the facet count
			// of a binary file.
			int stlType = Global.GetSTLType(Global.file);
			if(stlType==-1)
			{
				Toast.makeText(stlviewer2.this, R.string.toast_sorryfailed, Toast.LENGTH_LONG).show();
				finish();
				return;
			}
			if(stlType==0)
			{
				Global.bBinary = false;
			}
			else
			{
				Global.iBinaryFacetCount = stlType;
				// An oversized binary model is refused here, before any arrays are allocated.
				if(Global.iBinaryFacetCount > Global.iMaxFacets)
				{
					Toast.makeText(stlviewer2.this, R.string.toast_memoryshort, Toast.LENGTH_LONG).show();
					return;
				}
				Global.bBinary = true;
			}
		}
		else
		{
			// Only a readable .stl file is loaded.
			return;
		}
		// The progress counters are reset before each load so a previous load's values do not
		// carry over.
		Global.iProgressStep = 1000;
		Global.iProgressCount = 0;
		Global.iProgressInterval = 0;
		Global.dialog.setMessage("Loading:\n" + f.toString() + "...");
		Global.dialog.setProgress(0);
		Global.dialog.show();
		prepareTask = new PrepareTask();
		// The mesh is built off the UI thread, and the dialog cannot be cancelled, so the user
		// waits for onPostExecute.
		prepareTask.execute();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu2, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		switch(item.getItemId()) 
		{
		case R.id.settings:
		{
			Intent myIntent1 = new Intent(stlviewer2.this, Settings.class);
			startActivity(myIntent1);
			break;
		}
		case R.id.info:
		{
			Intent myIntent2 = new Intent(stlviewer2.this, Info.class);
			startActivity(myIntent2);
			break;
		}
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	protected void onPause() 
	{
		super.onPause();
		// Saving on both pause and stop keeps the last directory and drawing flags stored whenever
		// the activity leaves the screen.
		Global.SettingsSave(stlviewer2.this);
	}
	@Override
	protected void onStop() 
	{
		super.onStop();
		Global.SettingsSave(stlviewer2.this);
	}

	/**
	 * Rebuilds the list: a blank header row, the current-directory row, and an up-one-level row
	 * unless at the root. onListItemClick compares row text against these same strings.
	 */
	private void fill(File[] files)
	{		
		directoryEntries.clear();
		directoryEntries.add(new IconifiedText(getString(R.string.blank), getResources().getDrawable(R.drawable.saleheader)));
		directoryEntries.add(new IconifiedText(getString(R.string.current_dir),getResources().getDrawable(R.drawable.foldericon)));
		if(currentDirectory.getParent() != null)
		{
			directoryEntries.add(new IconifiedText(getString(R.string.up_one_level), getResources().getDrawable(R.drawable.upicon)));
		}
		String end;
		// A directory whose listing is refused gives null, and is shown as empty.
		if(files == null)
		{
			files = new File[0];
		}
		// File sorts by path name, so entries appear in path order.
		Arrays.sort(files);
		Drawable currentIcon = null;
		for(File currentFile : files)
		{
			end = currentFile.getName().substring(currentFile.getName().lastIndexOf(".") + 1, currentFile.getName().length()).toLowerCase();
			if(currentFile.canRead())
			{
				if(currentFile.isDirectory() || end.equals("stl"))
				{
					if(currentFile.isDirectory())
					{
						currentIcon = getResources().getDrawable(R.drawable.foldericon);
					}
					if(end.equals("stl"))
					{
						currentIcon = getResources().getDrawable(R.drawable.modelicon2);
					}
					// The row text is the full path, which onListItemClick turns back into a File.
					directoryEntries.add(new IconifiedText(currentFile.getPath(), currentIcon));
				}
			}
		}
		IconifiedTextListAdapter itla = new IconifiedTextListAdapter(stlviewer2.this);
		itla.setListItems(directoryEntries);
		setListAdapter(itla);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) 
	{
		super.onListItemClick(l, v, position, id);
		String selectedFileString = directoryEntries.get(position).getText();
		if (selectedFileString.equals(getString(R.string.current_dir)))
		{
			browseTo(currentDirectory);
		}	
		else if(selectedFileString.equals(getString(R.string.up_one_level)))
		{
			upOneLevel();
		}
		else
		{	
			// Any other row's text is a full path written by fill.
			File clickedFile = new File(directoryEntries.get(position).getText());
			if(clickedFile != null && clickedFile.canRead())
			{
				browseTo(clickedFile);
			}
		}
	}
	
	/**
	 * Clears the previous model's view state before loading. Both transforms become identity
	 * matrices, both rotation quaternions become (0,0,0,1), and drag points go to zero. The result
	 * is then whatever the chosen loader returns.
	 */
	private boolean PrepareForGL(Context context, PrepareTask task)
    {
		boolean bReturn = false;
		
		// default model to no inversion
		Global.bInvert = false;  
		
		// Prepare for new transform
        Global.mThisTransform = new float[16]; 
        Global.MatrixIdentity(Global.mThisTransform);  	
		Global.mTotalTransform = new float[16]; 
		Global.MatrixIdentity(Global.mTotalTransform);
		Global.m = new float[16];

		Global.fScale = Global.fDEFAULTSCALE;
		// static mode
		Global.iState = Global.iSTATIC;
		
		Global.fThisQuat = new float[4];
		Global.fThisQuat[0] = 0.0f;
		Global.fThisQuat[1] = 0.0f;
		Global.fThisQuat[2] = 0.0f;
		Global.fThisQuat[3] = 1.0f;
		Global.fTotalQuat = new float[4];
		Global.fTotalQuat[0] = 0.0f;
		Global.fTotalQuat[1] = 0.0f;
		Global.fTotalQuat[2] = 0.0f;
		Global.fTotalQuat[3] = 1.0f;
		Global.fQuat = new float[4];
		Global.fCrossProduct = new float[3];
		Global.fCrossProduct[0] = 0.0f;
		Global.fCrossProduct[1] = 0.0f;
		Global.fCrossProduct[2] = 0.0f;
		Global.fDragStartX = 0.0f;
		Global.fDragStartY = 0.0f;
		Global.fDragEndX = 0.0f;
		Global.fDragEndY = 0.0f;
		
		Boolean bWorked = false;
		
		// Binary files use the local loader; ASCII files use the Global loader with Global.al.
		if(Global.bBinary)
		{
			bWorked = GetBinaryMesh(Global.file, stlviewer2.this, task);
		}
		else
		{
			bWorked = Global.GetASCIIMesh(Global.file, Global.al, context, task);
		}
		if(bWorked)
		{
			bReturn = true;
		}
		return bReturn;
    }
	
	/**
	 * Reads a binary STL into direct float buffers for vertices and normals. The facet count was
	 * already taken from the header by GetSTLType, so the 80-byte header and 4-byte count are
	 * skipped. On any failure it sets iLastError and returns false.
	 */
	private Boolean GetBinaryMesh(File file, Context context, PrepareTask task)
	{
		Boolean bReturn = false;
		int iSteps = 100;
		Global.iVertCount = 0;
		Global.iFacetCount = 0;
		Global.iValueCount = 0;
		// Bounds are seeded at ±1E7 so the first vertex read replaces them.
		Global.fminx = Global.fminy = Global.fminz = 1E07f;
		Global.fmaxx = Global.fmaxy = Global.fmaxz = -1E07f;	
		
		Global.in = null;
		try
		{
			Global.in = new DataInputStream(new FileInputStream(file));
		}
		catch(FileNotFoundException e)
		{
			Global.iLastError = Global.iERRORFILEIO;
			return false;
		}
		try
        {
			Global.in.skipBytes(84);
        }
        catch(IOException e)
        {
        	Global.iLastError = Global.iERRORFILEIO;
    		return false;
        }
		
		Global.iFacetCount = Global.iBinaryFacetCount;
		// The progress step is one hundredth of the facet count, e.g. 25,000 facets gives 250. The
		// dialog's maximum is the facet count.
		Global.iProgressStep = Global.iBinaryFacetCount / iSteps;
		Global.dialog.setMax(Global.iBinaryFacetCount);
		
		try
		{
			// Nine floats per facet: three vertices of x, y and z. An OutOfMemoryError is caught
			// as well as exceptions and reported as a memory error.
			Global.GLverts = new float[Global.iBinaryFacetCount*9];
		}		
		catch(Exception | OutOfMemoryError e)
		{
			Global.iLastError = Global.iERRORMEMORY;
			Global.GLverts = null;
			return false;
		}		
		Global.iVertIndex = 0;
		// The counter is a Global field. A -1 from GetFacetBinary ends the load, leaving the error
		// code to that call.
		for(Global.iBinaryCounter = 0; Global.iBinaryCounter<Global.iBinaryFacetCount; Global.iBinaryCounter++)
		{
			Global.facet = Global.GetFacetBinary(Global.in, task);			
			if(Global.facet==-1)
			{
				return false;
			}  
		}
		// Each vertex has three coordinates.
		Global.iValueCount  = Global.iVertCount * 3;  
		// Centre the model on 0,0,0
		Global.CentreMeshOnOrigin();
		Global.fVolume = Global.GetMeshVolume(); 
		Global.GLvertsLength = Global.GLverts.length;
		
		try
		{
			// Also nine floats per facet, one normal per vertex.
			Global.GLnormals = new float[Global.iFacetCount*9];
		}		
		catch(Exception | OutOfMemoryError e)
		{
			Global.iLastError = Global.iERRORMEMORY;
			Global.GLverts = null;
			Global.GLnormals = null;
			return false;
		}		
		Global.CalculateNormals();
		
		try
		{
			// Four bytes per float, e.g. 1,000 facets gives 9,000 floats and 36,000 bytes. Native
			// byte order is set on the next line before the float view is made.
			Global.vbb = ByteBuffer.allocateDirect(Global.GLverts.length * 4);
		}
		catch(Exception | OutOfMemoryError e)
		{
			Global.iLastError = Global.iERRORMEMORY;
			Global.GLverts = null;
			Global.GLnormals = null;
			return false;
		}
		Global.vbb.order(ByteOrder.nativeOrder());
		Global.vertexBuffer = Global.vbb.asFloatBuffer();
		Global.vertexBuffer.put(Global.GLverts);
		SystemClock.sleep(100);	
		// Rewinds after put so the buffer is read from its first float.
		Global.vertexBuffer.position(0);
		// The array is dropped once copied, so only the direct buffer keeps the vertices.
		Global.GLverts = null;
		
		try
		{
			Global.nbb = ByteBuffer.allocateDirect(Global.GLnormals.length * 4);
		}
		catch(Exception | OutOfMemoryError e)
		{
			Global.iLastError = Global.iERRORMEMORY;
			Global.vbb = null;
			Global.GLnormals = null;
			return false;
		}
		Global.nbb.order(ByteOrder.nativeOrder());
		Global.normalBuffer = Global.nbb.asFloatBuffer();
		Global.normalBuffer.put(Global.GLnormals);
		Global.normalBuffer.position(0);
		Global.GLnormals = null;
		bReturn = true;
		return bReturn;		
	}
	
	/**
	 * doInBackground loads the model on a worker thread; onPostExecute runs on the UI thread and
	 * acts on Global.bPrepareWorked.
	 */
	public class PrepareTask extends AsyncTask<Void, Integer, Context> 
	{
		@Override
		protected Context doInBackground(Void... param)
		{
			Global.TGo();
			Global.bPrepareWorked = false;	
			Global.iProgressCount = 0;
			Global.bPrepareWorked = PrepareForGL(getApplicationContext(),PrepareTask.this);
			return Global.c;
		}
		@Override
		protected void onPostExecute(Context c) 
		{
			super.onPostExecute(c);
			// Pairs with the TGo call at the start of doInBackground to measure the load time.
			Global.lLoadTime = Global.TStop();
			Global.dialog.dismiss();
			// Progress and maximum are reset so the next load starts from an empty bar.
			Global.dialog.setProgress(0);
			Global.dialog.setMax(0);
			if (Global.bPrepareWorked)
			{
				Intent myIntent1 = new Intent(Global.context, ShowSTL.class);
				Global.context.startActivity(myIntent1);
			}
			else
			{
				// Each error code is cleared after its toast so it is not shown again.
				switch(Global.iLastError)
				{
					case Global.iERRORMEMORY:
					{
						Toast.makeText(Global.c, R.string.toast_memoryshort, Toast.LENGTH_LONG).show();
						Global.iLastError = 0;
						break;
					}
					case Global.iERRORFILEIO:
					{
						Toast.makeText(Global.c, R.string.toast_sorryfileio, Toast.LENGTH_LONG).show();
						Global.iLastError = 0;
						break;
					}
					case Global.iERRORBROKENFILE:
					{
						Toast.makeText(Global.c, R.string.toast_sorrybrokenfile, Toast.LENGTH_LONG).show();
						Global.iLastError = 0;
						break;
					}
					case Global.iERRORDUNNO:
					{
						Toast.makeText(Global.c, R.string.toast_sorrydunno, Toast.LENGTH_LONG).show();
						Global.iLastError = 0;
						break;
					}
				}
			}
		}
		/**
		 * Sets the shared dialog's progress. Values are on the scale set by setMax, which is the
		 * facet count for binary files.
		 */
		public void doProgress(int value)
		{
			Global.dialog.setProgress(value);
		}
	}
}
