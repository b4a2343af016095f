/*
 * Holds the viewer's shared state as public static fields, together with the routines that load an
 * STL mesh, draw it with fixed-function OpenGL ES, handle rotation maths and keep a small settings
 * file. GetSTLType tells ASCII from binary files. For ASCII, GetASCIIMesh calls GetFacetAscii once
 * per facet, and GetFacetBinary reads one binary facet per call straight into GLverts; both keep
 * running bounds in fminx..fmaxz. The loaded vertices are then centred, given per-face normals and
 * a volume, and copied into direct native-order buffers that DrawMesh and DrawVertices hand to GL.
 * Helpers such as QuatMultiply, CrossProduct and QuatToMatrix write into shared static arrays that
 * must be allocated before they are called. Several methods also share the static counter i, so
 * their calls must not overlap.
 */
package barry.stlviewer2;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.Random;

import javax.microedition.khronos.opengles.GL10;


public class Global
{

    public static int iBINARY = 0;
    public static int iASCII = 1;
    public static Random generator = new Random();

    /**
     * Four-byte scratch array that GetFacetBinary refills for each little-endian float it decodes.
     * Because it is shared, only one facet read may be in progress at a time.
     */
    public static byte[] fourbytes = new byte[4];
    static DataInputStream in;

    public static int iLoadMaximum = 0;

    public static float fLens = 25f;
    public static float fBackR = 0f;
    public static float fBackG = 0f;
    public static float fBackB = 0f;
    public static float fAlpha = 1.0f;
    /**
     * DrawMesh copies mcolor into this buffer on every call, so it must hold at least four floats
     * and be allocated before drawing.
     */
    public static FloatBuffer matBuffer;
    public static FloatBuffer lightAmbientBuffer;
    public static FloatBuffer lightAmbientBuffer2;
    public static FloatBuffer lightDiffuseBuffer;
    public static FloatBuffer lightDiffuseBuffer2;
    public static FloatBuffer lightSpecularBuffer;
    public static FloatBuffer lightPositionBuffer;
    public static FloatBuffer lightPositionBuffer2;
    public static FloatBuffer matVBuffer;
    /**
     * Direct, native-order copy of GLverts built by GetASCIIMesh; DrawMesh and DrawVertices both
     * read it as three floats per vertex.
     */
    public static FloatBuffer vertexBuffer;
    /**
     * Per-vertex normals in the same order as vertexBuffer, three floats per vertex, filled from
     * GLnormals.
     */
    public static FloatBuffer normalBuffer;
    public static FloatBuffer dotBuffer;
    public static ShortBuffer indexBuffer;
    public static FloatBuffer fb;
    public static FloatBuffer axisBuffer;
    public static FloatBuffer axisBufferX;
    public static FloatBuffer axisBufferY;
    public static FloatBuffer axisBufferZ;
    public static FloatBuffer matBufferX;
    public static FloatBuffer matBufferY;
    public static FloatBuffer matBufferZ;
    /**
     * DrawBBox draws 24 indices from BoxIndexBuffer over these coordinates, which makes 12 line
     * segments, one per box edge.
     */
    public static FloatBuffer BoxCoordBuf;
    public static FloatBuffer matBoxBuffer;
    public static ByteBuffer vbb;
    public static ByteBuffer nbb;

    public static float fVolume;

    public static Context c;
    /**
     * Model file whose last path segment ScreenShot reuses when it names the saved image.
     */
    public static File file;

    public static long lLoadTime;
    public static boolean bBinary = false;
    public static GL10 gl;

    public static float[] mX;
    public static float[] mY;
    public static float[] mZ;
    /**
     * Index pair for a single line segment. DrawAxes reuses it for all three axes, and
     * SetUpAxesBuffers gives it 4 bytes, which is exactly these two shorts.
     */
    static short[] axiss = { 0, 1 };
    public static ShortBuffer axisindexBuffer;
    public static ShortBuffer BoxIndexBuffer;
    public static ShortBuffer WireFrameIndexBuffer;
    public static float fZoom = 0.0f;
    public static boolean bDebug = true;

    public static boolean bZoom = false;
    public static boolean bSpecular = true;
    public static boolean bDrawAxes = false;
    public static boolean bDrawBBox = false;
    public static boolean bResetting = false;
    public static boolean bDrawTriangles = true;
    public static boolean bDrawVertices = false;
    public static boolean bInvert = false;

    /**
     * Output of QuatMultiply, kept apart from fTotalQuat so the product is complete before being
     * copied over.
     */
    public static float[] fQuat;
    public static float[] fTotalQuat;
    public static float[] fThisQuat;
    public static float[] m;
    public static float[] mVcolor;

    /**
     * Sixteen-float output of QuatToMatrix; it must be allocated before that method runs.
     */
    public static float[] mTotalTransform;
    public static float[] mThisTransform;

    /**
     * Shared loop counter used by GetASCIIMesh, CentreMeshOnOrigin, CalculateNormals and
     * GetMeshVolume, each of which resets it before its loop. Any of these calls running at the
     * same time as another would corrupt it.
     */
    static public int i = 0;
    static public int i2;
    static public int increment;
    static public int iDelay = 0;
    static public int iROTATE = 1;
    static public int iModelColor = 1;

    /**
     * Write position into GLverts for GetFacetBinary, which advances it by nine per facet and
     * never resets it, so it must be set before the first facet is read.
     */
    static public int iVertIndex;
    public static int iVertCount = 0;
    public static int iFacetCount = 0;
    public static int iValueCount = 0;
    /**
     * GetASCIIMesh gives up with iERRORMEMORY once its facet call count goes past this value.
     */
    public static int iMaxFacets = 500000;
    static 	public int iBinaryCounter;
    public static int iBinaryFacetCount = 0;
    public static int iAsciiFacetCount = 0;

    public static float f1;
    public static float f2;
    public static float f3;
    public static int facet;
    /**
     * Flat vertex array: x, y, z per vertex and three vertices per triangle, so nine floats per
     * facet. CalculateNormals and GetMeshVolume step by nine and expect the length to be a
     * multiple of nine.
     */
    public static float[] GLverts;
    public static int GLvertsLength = 0;
    /**
     * Same layout as GLverts, one normal per vertex. GetASCIIMesh drops it once it has been copied
     * into normalBuffer.
     */
    public static float[] GLnormals;
    public static float[] GLDot;

    public static int iSTATIC = 0;
    static public int iZOOMPAN = 2;
    public static int iState = iSTATIC;

    /**
     * Bounding box of all parsed vertices. The facet readers widen it vertex by vertex, and
     * CentreMeshOnOrigin derives the model widths and centring shift from it.
     */
    public static float fmaxx;
    public static float fmaxy;
    public static float fmaxz;
    public static float fminx;
    public static float fminy;
    public static float fminz;

    public static float f1x;
    public static float f1y;
    public static float f1z;
    public static float f2x;
    public static float f2y;
    public static float f2z;
    public static float f3x;
    public static float f3y;
    public static float f3z;

    public static float fxr;
    public static float fyr;
    public static float fzr;

    public static float f1nx;
    public static float f1ny;
    public static float f1nz;

    public static boolean bShootNow = false;
    public static String s;
    public static String filename;

    public static   long lMilliStart;


    public static boolean bPrepareWorked = false;
    /**
     * Progress accounting. For ASCII loads the interval counts characters read and the step is one
     * hundredth of the file length; GetFacetBinary counts facets instead.
     */
    public static int iProgressCount = 0;
    public static int iProgressInterval = 0;
    public static int iProgressStep = 1000;
    public static Context context;
    public static Context contextStlviewer2;
    public static Context contextShowSTL;

    /**
     * View size in pixels, used by GetTheta to find the screen centre and by ScreenShot for the
     * read-back size.
     */
    public static int iWidth;
    public static int iHeight;
    public static ProgressDialog dialog;
    public static float fDEFAULTSCALE = 1.15f;
    /**
     * Scales the point size in DrawVertices (1.5 times fScale) and the axis line width in DrawAxes
     * (15 times fScale).
     */
    public static float fScale;
    public static float fZoomMin = 0.5f;
    public static float fZoomMax = 10.0f;
    public static float fWidthX;
    public static float fWidthY;
    public static float fWidthZ;
    public static float fX1;
    public static float fY1;
    public static float fX2;
    public static float fY2;
    public static float fDragFactor = 240f;

    public static float fTotalTranslateX = 0f;
    public static float fTotalTranslateY = 0f;
    public static float fResetTranslateStepX = 0f;
    public static float fResetTranslateStepY = 0f;
    public static float fResetTranslateScaleStep = 0f;

    public static float fDragStartX = 0f;
    public static float fDragStartY = 0f;
    public static float fDragEndX = 0f;
    public static float fDragEndY = 0f;
    public static float fLastDragStartX = 0f;
    public static float fLastDragStartY = 0f;
    public static float fLastDragEndX = 0f;
    public static float fLastDragEndY = 0f;

    public static float fZoomBegin;
    public static float fZoomEnd;
    public static float fZoomDist;

    public static float fZoomEndX;
    public static float fZoomEndY;

    public static float fFirstShiftX;
    public static float fFirstShiftY;
    public static float fFirstShiftZ;

    public static float fSecondShiftX;
    public static float fSecondShiftY;
    public static float fSecondShiftZ;

    public static float[] fCrossProduct;

    /**
     * RGBA colour of the mesh, pushed into matBuffer by each DrawMesh call.
     */
    public static float[] mcolor = new float[4];
    public static float[] fQuatSlerpStart = new float[4];
    public static ArrayList<Float> al = new ArrayList<Float>();

	  
  
    /**
     * Builds the settings text as one "key value" line per setting with CRLF line ends, then
     * writes it to the app's private internal storage. Flags are written as 1 or 0. An IOException
     * is only printed, so a failed save leaves the previous file deleted or partly written and
     * gives the caller no sign of it.
     */
    public static void SettingsSave(Context context) {
        String sSettingsFile = "stlviewer2.settings.txt";
        int i;
        String sBuff = "";
        String sBuff2 = "";

        // The colour index is stored one-based, so iModelColor 0 is written as "colour 1";
        // SettingsRead subtracts the 1 again.
        sBuff2 = String.format("colour %d\r\n", iModelColor+1);
        sBuff +=sBuff2;

        if (bDrawTriangles) i=1;
        else i=0;
        sBuff2 = String.format("facets %d\r\n",i);
        sBuff += sBuff2;

        if (bDrawVertices) i=1;
        else i=0;
        sBuff2 = String.format("vertices %d\r\n", i);
        sBuff += sBuff2;

        if (bDrawAxes) i=1;
        else i=0;
        sBuff2 = String.format("axes %d\r\n", i);
        sBuff += sBuff2;

        if (bDrawBBox) i=1;
        else i=0;
        sBuff2 = String.format("box %d\r\n", i);
        sBuff += sBuff2;

        // The path is written as it stands and may contain spaces. The "\r" that follows it is the
        // marker SettingsRead looks for to find where the path ends, so lastdir must keep its CRLF
        // and stay the last key.
        sBuff2 = String.format("lastdir %s\r\n\r\n", Global.sLastDirectory);
        sBuff += sBuff2;

        try {
            // Deleting first and then opening in private mode means each save starts from an empty
            // file.
            context.deleteFile(sSettingsFile);
            FileOutputStream fos = context.openFileOutput(sSettingsFile, Context.MODE_PRIVATE);
            fos.write(sBuff.getBytes());
            fos.flush();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
	
    /**
     * Reads back what SettingsSave wrote. The whole file is read, each key is followed by its
     * value token, and unknown tokens are passed over.
     */
    public static void SettingsRead(Context context)
    {	 
        try
        {
            String sSettingsFile = "stlviewer2.settings.txt";			 
            FileInputStream fis = context.openFileInput(sSettingsFile);

            int iCount;

            // The buffer is sized by available() and filled by a single read call, and the bytes
            // are turned into a string using the platform's default charset.
            byte[] ba = new byte[fis.available()];
            fis.read(ba);
            String line = new String(ba);

            fis.close();

            final String delims = "\\s";
            // Splitting on a single whitespace character turns each CRLF into an empty token. For
            // example, "colour 2\r\nfacets 1" gives colour, 2, an empty token, then facets and 1;
            // the length check below passes over the empty ones.
            String[] tokens = line.split(delims);

            int istart;
            int iend;

            if (tokens.length > 0) {
                for (iCount = 0; iCount < tokens.length; iCount++) {
                    if (tokens[iCount].length() != 0) {
                        if ((tokens[iCount].compareTo("color") == 0)||
                                (tokens[iCount].compareTo("colour") == 0)){
                            // Converts the stored one-based value back, so "colour 2" gives
                            // iModelColor 1.
                            iModelColor = Integer.valueOf(tokens[iCount + 1]).intValue() - 1;
                        }
                        else if (tokens[iCount].compareTo("facets") == 0) {
                            // Only the exact token "1" switches the flag on; any other value, such
                            // as "0" or "yes", switches it off.
                            if (tokens[iCount+1].compareTo("1") == 0){
                                bDrawTriangles = true;
                            }
                            else bDrawTriangles = false;
                        }
                        else if (tokens[iCount].compareTo("axes") == 0) {
                            if (tokens[iCount+1].compareTo("1") == 0){
                                bDrawAxes = true;
                            }
                            else bDrawAxes = false;
                        }
                        else if (tokens[iCount].compareTo("box") == 0) {
                            if (tokens[iCount+1].compareTo("1") == 0){
                                bDrawBBox = true;
                            }
                            else bDrawBBox = false;
                        }
                        else if (tokens[iCount].compareTo("vertices") == 0) {
                            if (tokens[iCount+1].compareTo("1") == 0){
                                bDrawVertices = true;
                            }
                            else bDrawVertices = false;
                        }
                        else if (tokens[iCount].compareTo("lastdir") == 0) {
                            // the directory may contain spaces, so take the rest of the line
                            istart = line.indexOf("lastdir") + 8;
                            iend = line.indexOf("\r", istart);
                            // The path runs from after "lastdir " to the next "\r", so that "\r"
                            // must be present. lastdir is the last key, and the words of its path
                            // are not read as keys.
                            Global.sLastDirectory = line.substring(istart, iend);
                            break;
                        }
                    }
                }
            }

            // Keeps at least one of the two mesh views on. A file holding "facets 0" and "vertices
            // 0" still ends with triangles drawn.
            if ((bDrawVertices == false)&&(bDrawTriangles == false)) bDrawTriangles = true;

        }
        catch (IOException e)
        {
            // A missing file also arrives here, as FileNotFoundException is an IOException; every
            // setting then keeps its current value.
            e.printStackTrace();
        }

    }

    /**
     * Tests whether the settings file exists by opening and closing it. Any IOException, not only
     * a missing file, returns false.
     */
    public static boolean SettingsExist(Context context){
        String sSettingsFile = "stlviewer2.settings.txt";

        try {
            FileInputStream fis = context.openFileInput(sSettingsFile);
            fis.close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Draws the loaded triangles, lit, with mcolor as both the ambient/diffuse and the specular
     * material. It needs vertexBuffer, normalBuffer and matBuffer to be ready, and it turns off
     * the client states and culling it switched on.
     */
    public static void DrawMesh(GL10 gl){
        // put moves the buffer position forward by four. Rewinding to 0 is needed so GL reads the
        // colour from the start and the next call overwrites the same four slots.
        Global.matBuffer.put(Global.mcolor);
        Global.matBuffer.position(0);

        gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_AMBIENT_AND_DIFFUSE,
                Global.matBuffer);
        gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_SPECULAR,
                Global.matBuffer);

        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_NORMAL_ARRAY);

        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, Global.vertexBuffer);
        gl.glNormalPointer(GL10.GL_FLOAT, 0, Global.normalBuffer);

        // Flips which winding counts as a front face. Together with back-face culling below, this
        // decides which side of each triangle is hidden, so meshes whose triangles wind the other
        // way can be shown from their outer side.
        if (bInvert) gl.glFrontFace(GL10.GL_CW);
        else gl.glFrontFace(GL10.GL_CCW);
        gl.glEnable(GL10.GL_CULL_FACE);
        gl.glCullFace(GL10.GL_BACK);

        // Lets GL rescale the unit-length normals from CalculateNormals by the modelview scale, so
        // lighting stays correct after zooming with a uniform scale.
        gl.glEnable(GL10.GL_RESCALE_NORMAL);
        // The float count divided by three is the vertex count: two triangles are 18 floats, so 6
        // vertices are drawn.
        if (bDrawTriangles) gl.glDrawArrays(GL10.GL_TRIANGLES, 0, Global.GLvertsLength/3);

        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glDisableClientState(GL10.GL_NORMAL_ARRAY);
        gl.glDisable(GL10.GL_CULL_FACE);
    }

    /**
     * Draws one point at each vertex in vertexBuffer, unlit. Vertices shared by neighbouring
     * triangles appear in GLverts once per triangle, so they are drawn several times over.
     */
    public static void DrawVertices(GL10 gl){

        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);

        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, Global.vertexBuffer);

        gl.glEnable(GL10.GL_POINT_SMOOTH);
        gl.glPointSize(1.5f*Global.fScale);

        // Lighting is off so the points keep the current colour whatever their orientation, and it
        // is switched back on afterwards for the lit mesh.
        gl.glDisable(GL10.GL_LIGHTING);
        gl.glDrawArrays(GL10.GL_POINTS, 0, Global.GLvertsLength/3);

        gl.glEnable(GL10.GL_LIGHTING);
        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
    }
	  
    /**
     * Draws the bounding box as unlit thin lines in the matBoxBuffer colour, restoring lighting
     * and the vertex array state afterwards.
     */
    public static void DrawBBox(GL10 gl){
        gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_AMBIENT_AND_DIFFUSE,
                Global.matBoxBuffer);

        gl.glLineWidth(0.25f);
        gl.glEnable(GL10.GL_LINE_SMOOTH);
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);

        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, Global.BoxCoordBuf);

        gl.glDisable(GL10.GL_LIGHTING);
        gl.glDrawElements(GL10.GL_LINES, 24, GL10.GL_UNSIGNED_SHORT, Global.BoxIndexBuffer);

        gl.glEnable(GL10.GL_LIGHTING);
        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
    }

    /**
     * Draws the X, Y and Z axes as three separate two-vertex lines, each with its own material
     * colour. SetUpAxesBuffers must have run first, as it fills every buffer used here.
     */
    public static void DrawAxes(GL10 gl){
        gl.glLineWidth(15.0f * fScale);
        gl.glEnable(GL10.GL_LINE_SMOOTH);

        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);

        gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_AMBIENT_AND_DIFFUSE,
                Global.matBufferX);
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, Global.axisBufferX);
        gl.glDrawElements(GL10.GL_LINES, Global.axiss.length, GL10.GL_UNSIGNED_SHORT,
                Global.axisindexBuffer);

        gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_AMBIENT_AND_DIFFUSE,
                Global.matBufferY);
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, Global.axisBufferY);
        gl.glDrawElements(GL10.GL_LINES, Global.axiss.length, GL10.GL_UNSIGNED_SHORT,
                Global.axisindexBuffer);

        gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_AMBIENT_AND_DIFFUSE,
                Global.matBufferZ);
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, Global.axisBufferZ);
        gl.glDrawElements(GL10.GL_LINES, Global.axiss.length, GL10.GL_UNSIGNED_SHORT,
                Global.axisindexBuffer);

        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
    }
	  
    /**
     * Builds the three axis segments, their shared index buffer and their colours. Because the
     * mesh is centred on the origin, the axes cross at the centre of its bounding box. The gl
     * argument is not used inside.
     */
    public static void SetUpAxesBuffers(GL10 gl){

        // half axis length: 60% of the largest model extent
        float fMax = Global.fWidthX;
        if (Global.fWidthY > fMax) fMax = Global.fWidthY;
        if (Global.fWidthZ > fMax) fMax = Global.fWidthZ;
        // Example: widths of 10, 20 and 5 give fMax 20 times 0.6, which is 12, so each axis runs
        // from -12 to 12.
        fMax *= 0.6f;

        float[] axisfX = { -fMax, 0, 0, fMax, 0, 0 };
        float[] axisfY = { 0, -fMax, 0, 0, fMax, 0 };
        float[] axisfZ = { 0, 0, -fMax, 0, 0, fMax };

        // Two shorts at 2 bytes each need 4 bytes.
        ByteBuffer ibb = ByteBuffer.allocateDirect(4);
        ibb.order(ByteOrder.nativeOrder());
        Global.axisindexBuffer = ibb.asShortBuffer();
        Global.axisindexBuffer.put(axiss);
        Global.axisindexBuffer.position(0);

        // Six floats at 4 bytes each. All three axis arrays have six elements, so the X length is
        // reused for the Y and Z buffers.
        ByteBuffer VA = ByteBuffer.allocateDirect(axisfX.length * 4); 
        VA.order(ByteOrder.nativeOrder());
        Global.axisBufferX = VA.asFloatBuffer();
        Global.axisBufferX.put(axisfX);
        Global.axisBufferX.position(0);

        VA = ByteBuffer.allocateDirect(axisfX.length * 4); 
        VA.order(ByteOrder.nativeOrder());
        Global.axisBufferY = VA.asFloatBuffer();
        Global.axisBufferY.put(axisfY);
        Global.axisBufferY.position(0);

        VA = ByteBuffer.allocateDirect(axisfX.length * 4); 
        VA.order(ByteOrder.nativeOrder());
        Global.axisBufferZ = VA.asFloatBuffer();
        Global.axisBufferZ.put(axisfZ);
        Global.axisBufferZ.position(0);

        // RGBA material colours: red for X, green for Y and blue for Z, each fully opaque.
        float[] mcolorX = { 1.0f, 0.0f, 0.0f, 1.0f };
        VA = ByteBuffer.allocateDirect(mcolorX.length * 4); 
        VA.order(ByteOrder.nativeOrder());
        Global.matBufferX = VA.asFloatBuffer();
        Global.matBufferX.put(mcolorX);
        Global.matBufferX.position(0);

        float[] mcolorY = { 0.0f, 1.0f, 0.0f, 1.0f };
        VA = ByteBuffer.allocateDirect(mcolorY.length * 4); 
        VA.order(ByteOrder.nativeOrder());
        Global.matBufferY = VA.asFloatBuffer();
        Global.matBufferY.put(mcolorY);
        Global.matBufferY.position(0);  

        float[] mcolorZ = { 0.0f, 0.0f, 1.0f, 1.0f };
        VA = ByteBuffer.allocateDirect(mcolorZ.length * 4); 
        VA.order(ByteOrder.nativeOrder());
        Global.matBufferZ = VA.asFloatBuffer();
        Global.matBufferZ.put(mcolorZ);
        Global.matBufferZ.position(0);  
    }
	  
    /**
     * Three-component dot product. Results of 1 or more are set to exactly 1, so rounding just
     * above 1 cannot push a later acos out of its domain; the low end is not clamped.
     */
    public static float DotProductVector(float[] v0, float[] v1){
    	  
        float fReturn = (v0[0]*v1[0]) + (v0[1]*v1[1]) + (v0[2]*v1[2]);
        if (fReturn >= 1) fReturn = 1;
        return fReturn;
    }

    /**
     * Four-component dot product with the same upper clamp at 1; Slerp takes the arccosine of its
     * absolute value.
     */
    public static float DotProductQuat(float[] q0, float[] q1){
        float fReturn = (q0[0]*q1[0]) + (q0[1]*q1[1]) + (q0[2]*q1[2]) + (q0[3]*q1[3]);
        if (fReturn >= 1) fReturn = 1;
        return fReturn;
    }
   
    /**
     * Writes u × v into the shared fCrossProduct, which must already hold at least three floats; u
     * and v are left unchanged.
     */
    public static void CrossProduct(float[] u, float[] v){
        // u x v;
        Global.fCrossProduct[0] = (u[1]*v[2] - u[2]*v[1]);
        Global.fCrossProduct[1] = (u[2]*v[0] - u[0]*v[2]);
        Global.fCrossProduct[2] = (u[0]*v[1] - u[1]*v[0]);
    }

    /**
     * Scales v in place to unit length. A zero vector divides 0 by 0 and leaves NaN in every
     * component.
     */
    public static void Normalise(float[] v){
        float d = (float) Math.sqrt((v[0]*v[0])+(v[1]*v[1])+(v[2]*v[2]));
        v[0] /= d;
        v[1] /= d;
        v[2] /= d;
    }
       
    /**
     * Scales a four-component quaternion in place to unit length; a zero quaternion gives NaN in
     * the same way.
     */
    public static void NormaliseQuat(float[] q){
        float d = (float) Math.sqrt((q[0]*q[0])+(q[1]*q[1])+(q[2]*q[2])+(q[3]*q[3]));
        q[0] /= d;
        q[1] /= d;
        q[2] /= d;
        q[3] /= d;
    }

    /**
     * Spherical interpolation between quaternions a and b stored as x, y, z, w, returning a new
     * array; t 0 gives a and t 1 gives b. Example with t 0.5, a the identity and b a 90-degree
     * turn about z (0, 0, 0.7071, 0.7071): the angle is pi/4 and both weights are about 0.5412,
     * giving (0, 0, 0.3827, 0.9239), a 45-degree turn about z.
     */
    public static final float[] Slerp(float[] a,float[] b,float t, boolean allowFlip)
    {

        float cosAngle = DotProductQuat(a, b);
        // Equal or opposite a and b give a zero sinAngle, where the weights tend to 1-t and t.
        float angle = (float) Math.acos(Math.abs(cosAngle));
        float sinAngle = (float) Math.sin(angle);
        float c1 = (sinAngle == 0) ? 1F-t : (float) (Math.sin(((1F-t)*angle))/sinAngle);
        float c2 = (sinAngle == 0) ? t : (float) (Math.sin(t*angle)/sinAngle);

        // Use this if to allow (or disallow) SLERPing "the long way round".
        if(allowFlip && (cosAngle < 0.0F))
            c1 = -c1;
        float[] fRet = {
                (c1 * a[0]) + (c2 * b[0]),
                (c1 * a[1]) + (c2 * b[1]),
                (c1 * a[2]) + (c2 * b[2]),
                (c1 * a[3]) + (c2 * b[3])
        };
        // Renormalising removes the rounding drift left after mixing the weights.
        NormaliseQuat(fRet);
        return fRet;
    }
  
    /**
     * Turns unit quaternion q, stored as x, y, z, w, into a 4×4 matrix in mTotalTransform, with
     * element 1 being 2xy minus 2wz. The identity quaternion (0, 0, 0, 1) gives the identity
     * matrix. Element 15 is the squared length, which is 1 only when q is normalised.
     */
    public static void QuatToMatrix(float[] q){

        float x = q[0];
        float y = q[1];
        float z = q[2];
        float w = q[3];
    	
        float xsq = x * x;
        float ysq = y * y;
        float zsq = z * z;
        float wsq = w * w;

        Global.mTotalTransform[0] =   wsq + xsq - ysq - zsq  ;
        Global.mTotalTransform[1] = 2*x*y - 2*w*z ;
        Global.mTotalTransform[2] = 2*x*z + 2*w*y ;
        Global.mTotalTransform[3] = 0  ;

        Global.mTotalTransform[4] = 2*x*y + 2*w*z ;
        Global.mTotalTransform[5] = wsq - xsq + ysq - zsq  ;
        Global.mTotalTransform[6] = 2*y*z - 2*w*x ;
        Global.mTotalTransform[7] = 0 ;

        Global.mTotalTransform[8] = 2*x*z - 2*w*y ;
        Global.mTotalTransform[9] = 2*y*z + 2*w*x  ;
        Global.mTotalTransform[10] = wsq - xsq - ysq + zsq  ;
        Global.mTotalTransform[11]= 0 ;

        Global.mTotalTransform[12]= 0 ;
        Global.mTotalTransform[13]= 0 ;
        Global.mTotalTransform[14] =  0 ;
        Global.mTotalTransform[15] =  wsq + xsq + ysq + zsq ;
    }

    public static void MatrixIdentity(float[] m){
        m[0] = 1.0f;
        m[4] = 0;
        m[8] = 0;
        m[12] = 0;

        m[1] = 0;
        m[5] = 1.0f;
        m[9] = 0;
        m[13] = 0;

        m[2] = 0;
        m[6] = 0;
        m[10] = 1.0f;
        m[14] = 0;

        m[3] = 0;
        m[7] = 0;
        m[11] = 0;
        m[15] = 1.0f;
    }
  
    public static void QuatIdentity(float[] q){
        q[0] = 0;
        q[1] = 0;
        q[2] = 0;
        q[3] = 1.0f;
    }

    /**
     * Copies 16 floats from m1, the source, to m2, the destination.
     */
    public static void MatrixCopy(float[] m1, float[] m2){

        for(int i=0;i<16;i++) m2[i] = m1[i];
    }
       
    /**
     * Copies four floats from q1, the source, to q2, the destination.
     */
    public static void QuatCopy(float[] q1, float[] q2){

        q2[0] = q1[0];
        q2[1] = q1[1];
        q2[2] = q1[2];
        q2[3] = q1[3];
    }

    /**
     * Hamilton product q1 times q2 with w in the last slot; the result ends up in both fQuat and
     * fTotalQuat. Because it is built in fQuat first, fTotalQuat may be passed as q1 or q2 without
     * its values changing part-way through.
     */
    public static void QuatMultiply(float[] q1, float[] q2){
  
        Global.fQuat[0] = q1[3]*q2[0] + q1[0]*q2[3] + q1[1]*q2[2] - q1[2]*q2[1];
        Global.fQuat[1] = q1[3]*q2[1] - q1[0]*q2[2] + q1[1]*q2[3] + q1[2]*q2[0];
        Global.fQuat[2] = q1[3]*q2[2] + q1[0]*q2[1] - q1[1]*q2[0] + q1[2]*q2[3];
        Global.fQuat[3] = q1[3]*q2[3] - q1[0]*q2[0] - q1[1]*q2[1] - q1[2]*q2[2];

        QuatCopy(Global.fQuat, Global.fTotalQuat);
    }
    
    /**
     * Multiplies only the upper-left 3×3 rotation parts. Translation and projection entries of
     * dest are set to zero and dest[15] to 1. dest must be a different array from left and right,
     * since entries written early are read again later.
     */
    public static void MatrixMultiply(float[] left, float[] right, float[] dest)
    {
        dest[0] = left[0] * right[0] + left[1] * right[4] + left[2] * right[8];
        dest[1] = left[0] * right[1] + left[1] * right[5] + left[2] * right[9];
        dest[2] = left[0] * right[2] + left[1] * right[6] + left[2] * right[10];
        dest[3] = 0;
        dest[4] = left[4] * right[0] + left[5] * right[4] + left[6] * right[8];
        dest[5] = left[4] * right[1] + left[5] * right[5] + left[6] * right[9];
        dest[6] = left[4] * right[2] + left[5] * right[6] + left[6] * right[10];
        dest[7] = 0;
        dest[8] = left[8] * right[0] + left[9] * right[4] + left[10] * right[8];
        dest[9] = left[8] * right[1] + left[9] * right[5] + left[10] * right[9];
        dest[10] = left[8] * right[2] + left[9] * right[6] + left[10] * right[10];
        dest[11] = 0;
        dest[12] = 0;
        dest[13] = 0;
        dest[14] = 0;
        dest[15] = 1;
    }
    	  
    /**
     * Reverses the byte order of an int, so 0x01020304 becomes 0x04030201.
     */
    public static int swap(int value)
    {
        int b1 = (value >>  0) & 0xff;
        int b2 = (value >>  8) & 0xff;
        int b3 = (value >> 16) & 0xff;
        int b4 = (value >> 24) & 0xff;

        return b1 << 24 | b2 << 16 | b3 << 8 | b4 << 0;
    }
 
    /**
     * Reverses the bytes of a float's raw bit pattern by way of the int version.
     */
    public static float swap(float value)
    {
        int intValue = Float.floatToIntBits(value);
        return Float.intBitsToFloat(swap(intValue));
    }

    
    /**
     * Straight-line distance between two points; (0,0) and (3,4) give 5.
     */
    public static float GetDistanceBetweenPoints(float fX1, float fY1, float fX2, float fY2){

        return (float) Math.sqrt(((fX2 - fX1)*(fX2 - fX1))+((fY2 - fY1)*(fY2 - fY1)));
    }

    public static float fPanX = 0f;
    public static float fPanY = 0f;

    public static float fPanDistance = 0f;
    public static float fOldFingerCentreX = 0f;
    public static float fOldFingerCentreY = 0f;
    public static float fNewFingerCentreX = 0f;
    public static float fNewFingerCentreY = 0f;
    public static float fFingerDistOld = 0f;
    public static float fFingerDistNew = 0f;

    /**
     * Angle in degrees of a screen point about the view centre, folded into the range -180 to 180.
     * atan only gives -90 to 90, so the quadrant offsets below complete the circle. The exact
     * centre gives 0/0 and returns NaN.
     */
    public static float GetTheta(float fX, float fY) {

        float fReturnTheta = 0f;
        float fHalfWidth = Global.iWidth/2.0f;
        float fHalfHeight = Global.iHeight/2.0f;

        // Example with a 200×100 view, so the centre is (100,50). The point (50,0) gets 180 plus
        // atan(1), which is 225 and folds to -135. The point (150,0) gets 360 plus atan(-1), which
        // is 315 and folds to -45. The point (150,50) gives 0.
        if (fX < fHalfWidth) fReturnTheta = 180.0f;
        if ((fX > fHalfWidth)&&(fY < fHalfHeight)) fReturnTheta = 360.0f;
    	
        // radians to degrees
        fReturnTheta += 57.295776f * ((float)Math.atan((fY - fHalfHeight) / (fX - fHalfWidth)));
    	
        if (fReturnTheta < -180) fReturnTheta += 360f;
        if (fReturnTheta > 180) fReturnTheta -= 360f;
    	
        return fReturnTheta;
    }

    public static int iEventID0;
    public static int iEventID1;
    
    public static int iSTLType;

    // returns 0 for an ASCII file, the facet count for a binary file, -1 on error
    public static int GetSTLType(File file) {

        int iReturnVal = -1;

        bBinary = true;

        RandomAccessFile raf;
        try {
            raf = new RandomAccessFile(file,"r");
        } catch (FileNotFoundException e1) {

            e1.printStackTrace();
            return iReturnVal;
        }

        try {
            // RandomAccessFile.readLine reads bytes up to the next newline as single characters,
            // so on a binary file this "line" can be any run of header and data bytes.
            String s = raf.readLine();
            if (s != null && s.toLowerCase().indexOf("solid") >= 0) {
                s = raf.readLine();
                // A binary header may itself begin with "solid". The file is only taken as ASCII
                // when the second line also holds "facet".
                if (s != null && s.toLowerCase().indexOf("facet") >= 0) {
                    iReturnVal = 0;
                    raf.close();
                    return iReturnVal;
                }
            }
        } catch (IOException e1) {
            e1.printStackTrace();
            try { raf.close(); } catch (IOException e2) { }
            return -1;
        }

        int b0, b1, b2, b3;

        try {
            // A binary file starts with an 80-byte header and then holds the facet count as a
            // 4-byte unsigned integer.
            raf.seek(80);

            // facet count is stored little-endian after the 80 byte header
            b0 = raf.readUnsignedByte();
            b1 = raf.readUnsignedByte();
            b2 = raf.readUnsignedByte();
            b3 = raf.readUnsignedByte();

            raf.close();

            // Example: the bytes 0x10, 0x27, 0, 0 give 16 plus 39 times 256, which is 10000
            // facets. A count of 2^31 or more wraps to a negative int.
            iReturnVal = b0;
            iReturnVal += (b1<<8);
            iReturnVal += (b2<<16);
            iReturnVal += (b3<<24);
        } catch (IOException e1) {

            e1.printStackTrace();
            try { raf.close(); } catch (IOException e2) { }
        }
        return iReturnVal;
    }

    public static int iLastError = 0;
    /**
     * Codes placed in iLastError by the loaders to say why a load failed.
     */
    public static final int iERRORMEMORY = 1;
    public static final int iERRORFILEIO = 2;
    public static final int iERRORBROKENFILE = 3;
    public static final int iERRORDUNNO = 4;

    static public String sLastDirectory = "/";

    /**
     * Loads an ASCII STL file: checks the "solid" header, calls GetFacetAscii until "endsolid",
     * and only then allocates GLverts, centres it, builds vertexBuffer and normalBuffer and
     * computes fVolume. It returns true only when every step succeeds; otherwise iLastError
     * records a memory error or GetFacetAscii's reason, and any list or array built so far is
     * dropped.
     */
    public static Boolean GetASCIIMesh(File file, ArrayList al, Context context, stlviewer2.PrepareTask task) {

        final int iSteps = 100;
        BufferedReader br;
        Boolean bReturn = false;
        String line;

        // Tokens are split on single spaces only, so runs of spaces leave empty tokens, which are
        // skipped, and tab characters stay inside tokens.
        String delims = "[ ]";

        al.clear();

        // Example: a 500000-byte file gives a step of 5000 characters between progress reports,
        // while the dialog's maximum is the full byte count.
        iProgressStep = (int) file.length() / iSteps;
        dialog.setMax((int) file.length());
    	
        Global.iVertCount = 0;
        Global.iValueCount = 0;
        Global.iFacetCount = 0;
    	   	
        // Bounds start far outside any expected coordinate so the first vertex replaces them on
        // every axis.
        Global.fminx =  10000000;
        Global.fminy =  10000000;
        Global.fminz =  10000000;
        Global.fmaxx = -10000000;
        Global.fmaxy = -10000000;
        Global.fmaxz = -10000000;

        try {
            br = new BufferedReader(new FileReader(file));
        } catch (FileNotFoundException e) {
            return bReturn;
        }

        iProgressInterval = 0;

        try {

            // The first non-empty token must be exactly "solid"; otherwise the load stops with
            // false. An empty or missing first line is not rejected here and is left for
            // GetFacetAscii to deal with.
            line = br.readLine();
            if (line != null) {
                Global.iProgressInterval += line.length();
                String[] tokens = line.split(delims);
                int iCount;
                if (tokens.length > 0) {
                    for (iCount = 0; iCount < tokens.length; iCount++) {
                        if (tokens[iCount].length() != 0) {
                            if (tokens[iCount].compareTo("solid") != 0) {
                                br.close();
                                return bReturn;
                            }
                            break;
                        }
                    }
                }
            }
        } catch (IOException e) {
            try {
                br.close();
            } catch (IOException e1) {
                e1.printStackTrace();
                return bReturn;
            }
            return bReturn;
        }

        Global.iAsciiFacetCount = 0;

        // Each call reads one facet. 1 means keep going, 0 means "endsolid" was reached and the
        // mesh is built, and -1 ends with failure. The count includes the final "endsolid" call.
        for (;;)
        {
            facet = Global.GetFacetAscii(file, br, al, context, task);
            Global.iAsciiFacetCount++;
            if (facet == -1)
            {
                bReturn = false;
                break;
            }
            else if (facet == 0) {

                // Three values per vertex; two facets give 6 vertices and 18 values.
                Global.iValueCount = Global.iVertCount * 3;

                try {
                    Global.GLverts = new float[Global.iValueCount];
                } catch (Exception | OutOfMemoryError e) {
                    iLastError = iERRORMEMORY;
                    al.clear();
                    Global.GLverts = null;
                    bReturn = false;
                    break;
                }
    		 	
                // Unboxes each Float from the list into the flat array; the list is then cleared
                // to free the boxed copies before the large buffers are allocated.
                i = 0;
                while (i < Global.iValueCount) {
                    Global.f1 = (Float) al.get(i);
                    Global.GLverts[i] = Global.f1;
                    i++;
                }
                al.clear();

                // Centring happens before the copy into vertexBuffer, so the drawn mesh and
                // GLverts both sit around the origin.
                Global.CentreMeshOnOrigin();

                Global.GLvertsLength = Global.GLverts.length;

                try {
                    // Nine normal floats per facet match GLverts in length, since every facet adds
                    // three vertices.
                    Global.GLnormals = new float[Global.iFacetCount * 9];
                    Global.vbb = ByteBuffer.allocateDirect(Global.GLverts.length * 4);
                } catch (Exception | OutOfMemoryError e) {
                    iLastError = iERRORMEMORY;
                    Global.GLverts = null;
                    Global.GLnormals = null;
                    bReturn = false;
                    break;
                }
    		 	
                Global.vbb.order(ByteOrder.nativeOrder());
                Global.vertexBuffer = Global.vbb.asFloatBuffer();
                Global.vertexBuffer.put(Global.GLverts);
                Global.vertexBuffer.position(0);

                // Normals are computed from the centred GLverts. Moving the mesh changes neither
                // the normals nor the enclosed volume of a closed mesh.
                Global.CalculateNormals();
                Global.fVolume = Global.GetMeshVolume();

                // normals
                try {
                    Global.nbb = ByteBuffer.allocateDirect(Global.GLnormals.length * 4);
                } catch (Exception | OutOfMemoryError e) {
                    iLastError = iERRORMEMORY;
                    Global.vbb = null;
                    Global.GLnormals = null;
                    bReturn = false;
                    break;
                }
    		 	
                Global.nbb.order(ByteOrder.nativeOrder());
                Global.normalBuffer = Global.nbb.asFloatBuffer();
                Global.normalBuffer.put(Global.GLnormals);
                Global.normalBuffer.position(0);
                // Only the direct buffer is kept for drawing; GLverts stays in place.
                Global.GLnormals = null;

                bReturn = true;
                break;
            }
            else if (facet == 1) {
    			 
            }
    		

            // Caps the number of facet calls so a very large file ends with a memory error rather
            // than growing the list without limit.
            if (Global.iAsciiFacetCount > Global.iMaxFacets) {
                iLastError = iERRORMEMORY;
                bReturn = false;
                break;
            }
        }
        try {
            br.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bReturn;
    }
    
    /**
     * Saves the current GL frame as a PNG image. It reads pixels through the shared gl, so it must
     * run on the thread where that context is current, with iWidth, iHeight and file already set.
     */
    public static void ScreenShot(Context context){

        int size=iWidth*iHeight;
        ByteBuffer buf=ByteBuffer.allocateDirect(size*4);  
        buf.order(ByteOrder.nativeOrder());  
        gl.glReadPixels(0, 0, iWidth, iHeight, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, buf);  
        int data[]=new int[size];  
        // The RGBA bytes are read as ints in native order; on a little-endian device each int is
        // 0xAABBGGRR, while Bitmap expects 0xAARRGGBB, so red and blue come out swapped until the
        // loop below.
        buf.asIntBuffer().get(data);  
        buf=null;
        Bitmap bitmap = Bitmap.createBitmap(iWidth,iHeight,Bitmap.Config.RGB_565);  
        // GL rows start at the bottom of the screen, so the offset of size minus iWidth and the
        // negative stride begin at the last row and walk upward. In a 4×2 view the first bitmap
        // row comes from data[4..7].
        bitmap.setPixels(data,size-iWidth,-iWidth,0,0,iWidth, iHeight);  
        data=null;

        // swap the red and blue channels
        short sdata[]=new short[size];  
        ShortBuffer sbuf=ShortBuffer.wrap(sdata);  
        bitmap.copyPixelsToBuffer(sbuf);  
        for(int i=0;i<size;++i){  
            short v=sdata[i];  
            // Swaps the 5-bit fields of RGB 565 and keeps the 6 green bits in the middle, so pure
            // red 0xF800 becomes 0x001F.
            sdata[i]=(short)(((v&0x1f)<<11)|(v&0x7e0)|((v&0xf800)>>11));  
        }  
        sbuf.rewind();  
        bitmap.copyPixelsFromBuffer(sbuf);  

        // The image goes to the external storage root as "STL." plus the model's file name plus
        // ".png"; a model at /sdcard/part.stl gives STL.part.stl.png. PNG is lossless, so the
        // quality value of 100 has no effect.
        String baseDir = Environment.getExternalStorageDirectory().getAbsolutePath();  
        String fileName = "STL.";

        String fn = file.toString();
        int i = fn.lastIndexOf("/");
        fileName += fn.substring(i+1);
        fileName += ".png";  
        try{  
            FileOutputStream fos=new FileOutputStream(baseDir+File.separator+fileName);  
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);  
            try{  
                fos.flush();  
                fos.close();  
            }catch(IOException e){  
                e.printStackTrace();  
            } 

        }catch(FileNotFoundException e){  
            e.printStackTrace();  
        }  
    }  


    /**
     * Reads one 50-byte binary facet record: 12 bytes of stored normal, which are skipped, then
     * three vertices of three little-endian floats, then 2 attribute bytes. The nine floats go
     * into GLverts from iVertIndex onward, widening the bounds as they go. Short reads end with -1
     * and iERRORBROKENFILE. On success it returns iBinaryFacetCount, which this method does not
     * change.
     */
    public static int GetFacetBinary(DataInputStream in, stlviewer2.PrepareTask task) {
    	
        try {
            in.skipBytes(12);  // skip the stored facet normal

            in.readFully(fourbytes);
            // Puts the four little-endian bytes together into an int with the last byte highest,
            // then reinterprets the bits; the bytes 00 00 80 3F give 1.0f.
            f1x = Float.intBitsToFloat((fourbytes[3] & 0xff) << 24 | (fourbytes[2] & 0xff) << 16
                    | (fourbytes[1] & 0xff) << 8  | (fourbytes[0] & 0xff) << 0);

            in.readFully(fourbytes);
            f1y = Float.intBitsToFloat((fourbytes[3] & 0xff) << 24 | (fourbytes[2] & 0xff) << 16
                    | (fourbytes[1] & 0xff) << 8  | (fourbytes[0] & 0xff) << 0);

            in.readFully(fourbytes);
            f1z = Float.intBitsToFloat((fourbytes[3] & 0xff) << 24 | (fourbytes[2] & 0xff) << 16
                    | (fourbytes[1] & 0xff) << 8  | (fourbytes[0] & 0xff) << 0);

            GLverts[iVertIndex] = f1x;
            iVertIndex++;
            if (fminx > f1x) fminx = f1x;
            if (fmaxx < f1x) fmaxx = f1x;

            GLverts[iVertIndex] = f1y;
            iVertIndex++;
            if (fminy > f1y) fminy = f1y;
            if (fmaxy < f1y) fmaxy = f1y;

            GLverts[iVertIndex] = f1z;
            iVertIndex++;
            if (fminz > f1z) fminz = f1z;
            if (fmaxz < f1z) fmaxz = f1z;

            iVertCount++;

            in.readFully(fourbytes);
            f2x = Float.intBitsToFloat((fourbytes[3] & 0xff) << 24 | (fourbytes[2] & 0xff) << 16
                    | (fourbytes[1] & 0xff) << 8  | (fourbytes[0] & 0xff) << 0);

            in.readFully(fourbytes);
            f2y = Float.intBitsToFloat((fourbytes[3] & 0xff) << 24 | (fourbytes[2] & 0xff) << 16
                    | (fourbytes[1] & 0xff) << 8  | (fourbytes[0] & 0xff) << 0);

            in.readFully(fourbytes);
            f2z = Float.intBitsToFloat((fourbytes[3] & 0xff) << 24 | (fourbytes[2] & 0xff) << 16
                    | (fourbytes[1] & 0xff) << 8  | (fourbytes[0] & 0xff) << 0);

            GLverts[iVertIndex] = f2x;
            iVertIndex++;
            if (fminx > f2x) fminx = f2x;
            if (fmaxx < f2x) fmaxx = f2x;

            GLverts[iVertIndex] = f2y;
            iVertIndex++;
            if (fminy > f2y) fminy = f2y;
            if (fmaxy < f2y) fmaxy = f2y;

            GLverts[iVertIndex] = f2z;
            iVertIndex++;
            if (fminz > f2z) fminz = f2z;
            if (fmaxz < f2z) fmaxz = f2z;

            iVertCount++;

            in.readFully(fourbytes);
            f3x = Float.intBitsToFloat((fourbytes[3] & 0xff) << 24 | (fourbytes[2] & 0xff) << 16
                    | (fourbytes[1] & 0xff) << 8  | (fourbytes[0] & 0xff) << 0);

            in.readFully(fourbytes);
            f3y = Float.intBitsToFloat((fourbytes[3] & 0xff) << 24 | (fourbytes[2] & 0xff) << 16
                    | (fourbytes[1] & 0xff) << 8  | (fourbytes[0] & 0xff) << 0);

            in.readFully(fourbytes);
            f3z = Float.intBitsToFloat((fourbytes[3] & 0xff) << 24 | (fourbytes[2] & 0xff) << 16
                    | (fourbytes[1] & 0xff) << 8  | (fourbytes[0] & 0xff) << 0);

            GLverts[iVertIndex] = f3x;
            iVertIndex++;
            if (fminx > f3x) fminx = f3x;
            if (fmaxx < f3x) fmaxx = f3x;

            GLverts[iVertIndex] = f3y;
            iVertIndex++;
            if (fminy > f3y) fminy = f3y;
            if (fmaxy < f3y) fmaxy = f3y;

            GLverts[iVertIndex] = f3z;
            iVertIndex++;
            if (fminz > f3z) fminz = f3z;
            if (fmaxz < f3z) fmaxz = f3z;

            iVertCount++;

            // Skips the attribute count so the next call starts at the next record.
            in.skipBytes(2);

            iProgressInterval++;
            // Counts facets. With a step of 1000, the 1000th facet reports a total of 1000 and the
            // interval drops back by one step, carrying any remainder.
            if (iProgressInterval >= iProgressStep) {
                iProgressCount += iProgressInterval;
                task.doProgress(iProgressCount);
                iProgressInterval -= iProgressStep;
            }

        } catch (IOException e2) {
            iLastError = iERRORBROKENFILE;
            return -1;
        }

        return iBinaryFacetCount;
    }

    // returns 1 after a facet was read, 0 at "endsolid", -1 on error
    public static int GetFacetAscii(File file, BufferedReader br, ArrayList al, Context context, stlviewer2.PrepareTask task) {

        String line;
        String delims=" ";

        int iCount;

        try {

            // The first non-empty token decides the result. "facet" goes on to read the facet,
            // "endsolid" ends the mesh with 0, and anything else or the file's end is a broken
            // file.
            line = br.readLine();
            if(line != null){
                iProgressInterval += line.length();
                final String[] tokens = line.split(delims);
                if (tokens.length > 0){
                    for (iCount = 0; iCount < tokens.length; iCount++){
                        if (tokens[iCount].length() != 0){
                            if (tokens[iCount].compareTo("facet") == 0) break;
                            if (tokens[iCount].compareTo("endsolid") != 0) {
                                iLastError = iERRORBROKENFILE;
                                return -1;
                            }
                            else return 0;
                        }
                    }
                }
            }
            else {
                iLastError = iERRORBROKENFILE;
                return -1;
            }

            // Past the first line, a line with an unexpected first token is an error, while a line
            // with no tokens at all is passed over.
            line = br.readLine();
            if(line != null){
                iProgressInterval += line.length();
                final String[] tokens = line.split(delims);
                if (tokens.length > 0){
                    for (iCount = 0; iCount < tokens.length; iCount++){
                        if (tokens[iCount].length() != 0){
                            if(tokens[iCount].compareTo("outer") == 0) break;
                            else {
                                iLastError = iERRORBROKENFILE;
                                return -1;
                            }
                        }
                    }
                }
            }

            line = br.readLine();
            if(line != null){
                iProgressInterval += line.length();
                final String[] tokens = line.split(delims);
                if (tokens.length > 0){
                    iCount = 0;
                    while (iCount < tokens.length) {
                        if (tokens[iCount].length() != 0){
                            if(tokens[iCount].compareTo("vertex") == 0) break;
                            else {
                                iLastError = iERRORBROKENFILE;
                                return -1;
                            }
                        }
                        iCount++;
                    }
                    // Moves past "vertex" and any empty tokens to x; y and z are taken from the
                    // next two tokens, so they must be separated by exactly one space. For "
                    // vertex 1 2 3", the tokens are two empty ones, then vertex, 1, 2 and 3, and x
                    // is read as 1. Missing numbers raise ArrayIndexOutOfBoundsException, which is
                    // treated as a broken file.
                    iCount++;
                    while (tokens[iCount].length() == 0) iCount++;
                    f1x = Float.valueOf(tokens[iCount]).floatValue();
                    if (fminx > f1x) fminx = f1x;
                    if (fmaxx < f1x) fmaxx = f1x;
                    f1y = Float.valueOf(tokens[iCount+1]).floatValue();
                    if (fminy > f1y) fminy = f1y;
                    if (fmaxy < f1y) fmaxy = f1y;
                    f1z = Float.valueOf(tokens[iCount+2]).floatValue();
                    if (fminz > f1z) fminz = f1z;
                    if (fmaxz < f1z) fmaxz = f1z;
                    try {
                        al.add(f1x);
                        al.add(f1y);
                        al.add(f1z);
                    } catch (Exception | OutOfMemoryError e) {
                        iLastError = iERRORMEMORY;
                        return -1;
                    }
                    iVertCount++;
                }
            }

        } catch (IOException | NumberFormatException | ArrayIndexOutOfBoundsException e) {
            iLastError = iERRORBROKENFILE;
            return -1;
        }

        try {

            line = br.readLine();
            if(line != null){
                iProgressInterval += line.length();
                final String[] tokens = line.split(delims);
                if (tokens.length > 0){
                    iCount = 0;
                    while (iCount < tokens.length) {
                        if (tokens[iCount].length() != 0){
                            if(tokens[iCount].compareTo("vertex") == 0) break;
                            else {
                                iLastError = iERRORBROKENFILE;
                                return -1;
                            }
                        }
                        iCount++;
                    }
                    iCount++;
                    while (tokens[iCount].length() == 0) iCount++;
                    // All three vertices reuse the f1x, f1y and f1z fields; only the values added
                    // to al are kept.
                    f1x = Float.valueOf(tokens[iCount]).floatValue();
                    if (fminx > f1x) fminx = f1x;
                    if (fmaxx < f1x) fmaxx = f1x;
                    f1y = Float.valueOf(tokens[iCount+1]).floatValue();
                    if (fminy > f1y) fminy = f1y;
                    if (fmaxy < f1y) fmaxy = f1y;
                    f1z = Float.valueOf(tokens[iCount+2]).floatValue();
                    if (fminz > f1z) fminz = f1z;
                    if (fmaxz < f1z) fmaxz = f1z;
                    try {
                        al.add(f1x);
                        al.add(f1y);
                        al.add(f1z);
                    } catch (Exception | OutOfMemoryError e) {
                        iLastError = iERRORMEMORY;
                        return -1;
                    }
                    iVertCount++;
                }
            }

            line = br.readLine();
            if(line != null){
                iProgressInterval += line.length();
                final String[] tokens = line.split(delims);
                if (tokens.length > 0){
                    iCount = 0;
                    while (iCount < tokens.length) {
                        if (tokens[iCount].length() != 0){
                            if(tokens[iCount].compareTo("vertex") == 0) break;
                            else {
                                iLastError = iERRORBROKENFILE;
                                return -1;
                            }
                        }
                        iCount++;
                    }
                    iCount++;
                    while (tokens[iCount].length() == 0) iCount++;
                    f1x = Float.valueOf(tokens[iCount]).floatValue();
                    if (fminx > f1x) fminx = f1x;
                    if (fmaxx < f1x) fmaxx = f1x;
                    f1y = Float.valueOf(tokens[iCount+1]).floatValue();
                    if (fminy > f1y) fminy = f1y;
                    if (fmaxy < f1y) fmaxy = f1y;
                    f1z = Float.valueOf(tokens[iCount+2]).floatValue();
                    if (fminz > f1z) fminz = f1z;
                    if (fmaxz < f1z) fmaxz = f1z;
                    try {
                        al.add(f1x);
                        al.add(f1y);
                        al.add(f1z);
                    } catch (Exception | OutOfMemoryError e) {
                        iLastError = iERRORMEMORY;
                        return -1;
                    }
                    iVertCount++;
                }
            }

        } catch (IOException | NumberFormatException | ArrayIndexOutOfBoundsException e) {
            iLastError = iERRORBROKENFILE;
            return -1;
        }

        try {

            line = br.readLine();
            if(line != null){
                iProgressInterval += line.length();
                final String[] tokens = line.split(delims);
                if (tokens.length > 0){
                    for (iCount = 0; iCount < tokens.length; iCount++){
                        if (tokens[iCount].length() != 0){
                            if(tokens[iCount].compareTo("endloop") == 0) break;
                            else {
                                iLastError = iERRORBROKENFILE;
                                return -1;
                            }
                        }
                    }
                }
            }

            line = br.readLine();
            if(line != null){
                iProgressInterval += line.length();
                final String[] tokens = line.split(delims);
                if (tokens.length > 0){
                    for (iCount = 0; iCount < tokens.length; iCount++){
                        if (tokens[iCount].length() != 0){
                            if(tokens[iCount].compareTo("endfacet") == 0) break;
                            else {
                                iLastError = iERRORBROKENFILE;
                                return -1;
                            }
                        }
                    }
                }
            }

        } catch (IOException e) {
            iLastError = iERRORBROKENFILE;
            return -1;
        }

        // A facet is counted only after its "endfacet" line has been checked.
        iFacetCount++;

        // doProgress receives the total before this interval is added, and the interval then
        // starts again from zero.
        if (iProgressInterval >= iProgressStep) {
            task.doProgress(iProgressCount);
            iProgressCount += iProgressInterval;
            iProgressInterval = 0;
        }

        return 1;
    }


    /**
     * Shared scratch fields for the six terms of the determinant; they hold the last triangle's
     * terms after each call.
     */
    public static float vol321, vol231, vol312, vol132, vol213, vol123 ;
    /**
     * Signed volume of the tetrahedron formed by the origin and the triangle, which is the 3×3
     * determinant divided by 6. For (1,0,0), (0,1,0) and (0,0,1) only the term x1·y2·z3 is
     * non-zero, so the result is 1/6. The sign follows the winding order.
     */
    public static float SignedVolumeOfTriangle(float x1, float y1, float z1,
                                             float x2, float y2, float z2,
                                             float x3, float y3, float z3)
    {
        vol321 = x3*y2*z1;
        vol231 = x2*y3*z1;
        vol312 = x3*y1*z2;
        vol132 = x1*y3*z2;
        vol213 = x2*y1*z3;
        vol123 = x1*y2*z3;
        return (-vol321 + vol231 + vol312
                - vol132 - vol213 + vol123) / 6.0f;
    }

    /**
     * Adds up the signed tetrahedron volumes of all triangles, which gives the enclosed volume of
     * a closed mesh. The absolute value makes the result the same whichever way the triangles
     * wind. It uses the shared counter i.
     */
    public static float GetMeshVolume() {
        float fVolume;
        fVolume = 0;
        for(i = 0; i < GLverts.length ; i += 9)
        {
            fVolume +=  SignedVolumeOfTriangle(
                    GLverts[i]   ,GLverts[i+1] ,GLverts[i+2] ,
                    GLverts[i+3] ,GLverts[i+4] ,GLverts[i+5] ,
                    GLverts[i+6] ,GLverts[i+7] ,GLverts[i+8] );
        }
        return Math.abs(fVolume);
    }

    /**
     * Moves the bounding box centre to the origin. Example: minx 2 and maxx 10 give a width of 8
     * and a shift of -6, so x then runs from -4 to 4. Only the first iValueCount floats are moved,
     * and the fmin and fmax bounds still describe the mesh before the move, although the widths
     * stay valid.
     */
    static public void CentreMeshOnOrigin() {

        fWidthX = fmaxx - fminx;
        fWidthY = fmaxy - fminy;
        fWidthZ = fmaxz - fminz;

        float fShiftX;
        float fShiftY;
        float fShiftZ;

        fShiftX = (0f - (fminx + (fWidthX / 2)));
        fShiftY = (0f - (fminy + (fWidthY / 2)));
        fShiftZ = (0f - (fminz + (fWidthZ / 2)));
    	
        i = 0;
        while (i < iValueCount)
        {
            GLverts[i]   += fShiftX;
            GLverts[i+1] += fShiftY;
            GLverts[i+2] += fShiftZ;
            i += 3;
        }
    }

    // one face normal per triangle, stored for each of its three vertices
    public static void CalculateNormals() {
        // Uses a as v0 minus v1 and b as v1 minus v2, so a × b has the direction given by the
        // right-hand rule for the winding v0, v1, v2. For (0,0,0), (1,0,0), (0,1,0), a is
        // (-1,0,0), b is (1,-1,0) and the normal is (0,0,1).
        float ax, ay, az, bx, by, bz, flen;

        i = 0;
        i2 = 0;

        while (i < GLverts.length){
            ax = GLverts[i] - GLverts[i+3];
            ay = GLverts[i+1] - GLverts[i+4];
            az = GLverts[i+2] - GLverts[i+5];

            bx = GLverts[i+3] - GLverts[i+6];
            by = GLverts[i+4] - GLverts[i+7];
            bz = GLverts[i+5] - GLverts[i+8];

            GLnormals[i]   = (ay*bz) - (az*by);
            GLnormals[i+1] = (az*bx) - (ax*bz);
            GLnormals[i+2] = (ax*by) - (ay*bx);

            GLnormals[i+3] = (ay*bz) - (az*by);
            GLnormals[i+4] = (az*bx) - (ax*bz);
            GLnormals[i+5] = (ax*by) - (ay*bx);

            GLnormals[i+6] = (ay*bz) - (az*by);
            GLnormals[i+7] = (az*bx) - (ax*bz);
            GLnormals[i+8] = (ax*by) - (ay*bx);

            flen = (float) Math.sqrt( Global.GLnormals[i] * Global.GLnormals[i]
                    + Global.GLnormals[i+1] * Global.GLnormals[i+1]
                    + Global.GLnormals[i+2] * Global.GLnormals[i+2] );
            // A degenerate triangle has zero length; dividing by 1 instead keeps its normal as a
            // zero vector rather than NaN.
            if (flen == 0) flen = 1;

            GLnormals[i] /= flen;
            GLnormals[i+1] /= flen;
            GLnormals[i+2] /= flen;

            GLnormals[i+3] /= flen;
            GLnormals[i+4] /= flen;
            GLnormals[i+5] /= flen;

            GLnormals[i+6] /= flen;
            GLnormals[i+7] /= flen;
            GLnormals[i+8] /= flen;
            i += 9;
        }
    }

    /**
     * Starts a wall-clock timer in milliseconds and returns the start time.
     */
    public static long TGo(){
        lMilliStart = System.currentTimeMillis();
        return lMilliStart;
    }

    /**
     * Milliseconds passed since the most recent TGo call; a later TGo moves the start for every
     * caller.
     */
    public static long TStop(){
        long lReturn;
        long MilliStop = System.currentTimeMillis();
        lReturn = MilliStop - lMilliStart;
        return lReturn;
    }
}
