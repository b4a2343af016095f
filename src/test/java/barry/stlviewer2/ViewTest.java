/*
 * Loads the 2 x 3 x 4 box into the 3D view and gives its renderer a 480 x 800 surface on a GL10
 * that records each call. Checks what the renderer sets up and draws, and how touches and menu
 * items change the globals it reads. frame() draws one frame and counts matching calls, so tests
 * can follow changes that span frames, such as a one-shot screenshot or a reset.
 */
package barry.stlviewer2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.BitmapFactory;
import android.opengl.GLSurfaceView;
import android.os.Environment;
import android.view.MotionEvent;

import host.GLStandIn;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ViewTest extends AppCase {
    /**
     * The turn the view starts with and that a reset returns to.
     */
    static final float[] START = {0, 0, 0, 1};
    GLStandIn gl = new GLStandIn();
    ShowSTL view;
    GLSurfaceView.Renderer renderer;

    @Before
    public void showBox() throws Exception {
        view = load(ascii("box.stl", ""));
        // The surface is set before each test, so at first gl.calls holds only the setup calls.
        renderer = gl.surface(view, 480, 800);
    }

    /** The calls of one frame whose name and leading arguments are call. */
    int frame(String call) {
        gl.calls.clear();
        renderer.onDrawFrame(gl.gl);
        // The regex cuts each call from ", java.nio" to its end, dropping the buffer argument and
        // the closing bracket. Expected calls that take a buffer are therefore written without
        // one, and frame("") just draws a frame.
        return Collections.frequency(gl.calls.stream().map(c -> c.replaceAll(", java.nio.*", "")).toList(), call);
    }

    void touch(int action, float... xy) {
        // xy holds one x, y pair per pointer, and each pointer's id is its index.
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[xy.length / 2];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[xy.length / 2];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = xy[2 * i];
            at[i].y = xy[2 * i + 1];
        }
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, ids.length, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /** Two fingers down, then moved apart (or together) by step each move, centred on x, y. */
    void pinch(float x, float y, float from, float step, int moves) {
        touch(MotionEvent.ACTION_DOWN, x - from / 2, y);
        // The pointer-index bits name pointer 1 as the finger going down.
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x - from / 2, y, x + from / 2, y);
        for (int i = 1; i <= moves; i++) {
            float d = from + step * i;
            // d is the distance between the fingers after move i; with from 100 and step 10 it
            // runs 110, 120 and so on.
            touch(MotionEvent.ACTION_MOVE, x - d / 2, y, x + d / 2, y);
        }
        touch(MotionEvent.ACTION_UP, x, y);
    }

    void drag() {
        touch(MotionEvent.ACTION_DOWN, 240, 400);
        touch(MotionEvent.ACTION_MOVE, 300, 450);
        touch(MotionEvent.ACTION_UP, 300, 450);
    }

    @Test
    public void surfaceSetsLightsColourAndPerspective() {
        assertTrue(gl.calls.contains("glEnable[16385]"));    // GL_LIGHT1 after GL_LIGHT0
        assertArrayEquals(new float[] {0.13f, 0.7666f, 0.193f, 1f}, Global.mcolor, 0f);
        assertEquals(4f, Global.fFirstShiftZ, 0f);
        assertTrue(gl.calls.stream().anyMatch(c -> c.startsWith("glFrustumf") && c.endsWith(", 4.0, 60.0]")));
        assertTrue(gl.calls.contains("glTranslatef[0.0, 0.0, -20.0]"));
    }

    @Test
    public void frameDrawsFacetsAndOnlyTheChosenExtras() {
        // With the defaults only facets are drawn: one glDrawArrays of 36 vertices, three for each
        // of the 12 facets.
        assertEquals(1, frame("glDrawArrays[4, 0, 36]"));
        assertEquals(0, frame("glDrawArrays[0, 0, 36]"));
        assertEquals(0, frame("glDrawElements[1, 2, 5123"));
        assertEquals(0, frame("glDrawElements[1, 24, 5123"));

        Global.bDrawTriangles = false;
        Global.bDrawVertices = true;
        Global.bDrawAxes = true;
        Global.bDrawBBox = true;
        assertEquals(0, frame("glDrawArrays[4, 0, 36]"));
        assertEquals(1, frame("glDrawArrays[0, 0, 36]"));
        // Axes come as three draws of two indices each, and the box outline as one draw of 24
        // indices, two for each of a box's 12 edges.
        assertEquals(3, frame("glDrawElements[1, 2, 5123"));
        assertEquals(1, frame("glDrawElements[1, 24, 5123"));
    }

    @Test
    public void dragTurnsAndPinchZoomsWithinBoundsAndPans() {
        drag();
        assertFalse(java.util.Arrays.equals(START, Global.fTotalQuat));

        // Spreading from 100 to 3100 pixels apart pushes the zoom to its upper bound, and closing
        // from 4100 to 100 pushes it to its lower. The bound applies to scale times zoom.
        pinch(240, 400, 100, 10, 300);
        assertEquals(Global.fZoomMax, Global.fScale * Global.fZoom, 1e-4);
        pinch(240, 400, 4100, -10, 400);
        assertEquals(Global.fZoomMin, Global.fScale * Global.fZoom, 1e-4);

        touch(MotionEvent.ACTION_DOWN, 100, 400);
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 400, 300, 400);
        touch(MotionEvent.ACTION_MOVE, 150, 400, 350, 400);
        // Both fingers move 50 right, so their midpoint and the pending pan move 50.
        assertEquals(50f, Global.fPanX, 0f);
        frame("");
        // Drawing a frame folds the pending pan into the total translation and sets it back to
        // zero.
        assertNotEquals(0f, Global.fTotalTranslateX);
        assertEquals(0f, Global.fPanX, 0f);

        // The second finger lifts and the first, still down, turns the model again.
        touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 150, 400, 350, 400);
        float[] turned = Global.fTotalQuat.clone();
        touch(MotionEvent.ACTION_MOVE, 200, 450);
        assertFalse(java.util.Arrays.equals(turned, Global.fTotalQuat));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)     // the phone's bitmaps, which the screenshot needs
    public void menuInvertsShootsAndResetsOverItsFrames() throws Exception {
        shadowOf(view).clickMenuItem(R.id.invert);
        assertEquals(1, frame("glFrontFace[2304]"));    // GL_CW
        shadowOf(view).clickMenuItem(R.id.invert);
        assertEquals(1, frame("glFrontFace[2305]"));    // GL_CCW

        shadowOf(view).clickMenuItem(R.id.screenshot);
        // The screenshot reads the whole 480 x 800 surface on the next frame only; the frame after
        // reads nothing.
        assertEquals(1, frame("glReadPixels[0, 0, 480, 800, 6408, 5121"));
        File shot = new File(Environment.getExternalStorageDirectory(), "STL.box.stl.png");
        byte[] png = Files.readAllBytes(shot.toPath());
        assertEquals(800, BitmapFactory.decodeByteArray(png, 0, png.length).getHeight());
        assertEquals(0, frame("glReadPixels[0, 0, 480, 800, 6408, 5121"));

        pinch(240, 400, 100, 10, 20);    // zoomed, not turned: the reset keeps the start turn
        shadowOf(view).clickMenuItem(R.id.reset);
        // After only a zoom, the first reset frame already has the start turn, and by frame
        // iRESETSTEPS the scale is back to its default.
        frame("");
        assertArrayEquals(START, Global.fTotalQuat, 0f);
        for (int i = 1; i < ShowSTL.iRESETSTEPS; i++) frame("");
        assertEquals(Global.fDEFAULTSCALE, Global.fScale, 1e-4);

        drag();
        pinch(240, 400, 100, 10, 20);
        shadowOf(view).clickMenuItem(R.id.reset);
        for (int i = 1; i < ShowSTL.iRESETSTEPS; i++) frame("");
        // A reset lasts exactly iRESETSTEPS frames: still running after one fewer, finished after
        // that many.
        assertTrue(Global.bResetting);
        frame("");
        assertFalse(Global.bResetting);
        assertArrayEquals(START, Global.fTotalQuat, 0f);
        assertEquals(Global.fDEFAULTSCALE, Global.fScale, 1e-4);
    }

    @Test
    public void menuShowsStatsAndStartsSettingsAndInfo() {
        shadowOf(view).clickMenuItem(R.id.stats);
        AlertDialog stats = ShadowAlertDialog.getLatestAlertDialog();
        String text = shadowOf(stats).getMessage().toString();
        assertEquals("Model statistics", shadowOf(stats).getTitle().toString());
        // The sizes and volume match the box's 2 x 3 x 4 extent and its volume of 24, and the file
        // is reported as ASCII.
        for (String part : new String[] {"box.stl", "ASCII", "Facets: 12", "X size: 2.00", "Y size: 3.00", "Z size: 4.00", "Volume: 24.00"}) {
            assertTrue(text, text.contains(part));
        }

        shadowOf(view).clickMenuItem(R.id.settings);
        next(view, Settings.class);
        shadowOf(view).clickMenuItem(R.id.info);
        next(view, Info.class);
    }
}
