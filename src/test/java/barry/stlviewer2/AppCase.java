package barry.stlviewer2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** What the tests share: a phone with its card in, the browser's rows, and models to load. */
public abstract class AppCase {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void phone() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Global.sLastDirectory = tmp.getRoot().getPath();
    }

    /** Starts the browser the way the splash screen does, in dir as the last directory. */
    static stlviewer2 browser(File dir) {
        Global.sLastDirectory = dir.getPath();
        return Robolectric.buildActivity(stlviewer2.class).setup().get();
    }

    /** The rows' texts as the list shows them. */
    static List<String> rows(stlviewer2 browser) {
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < browser.getListAdapter().getCount(); i++) {
            rows.add(((IconifiedText) browser.getListAdapter().getItem(i)).getText());
        }
        return rows;
    }

    /** Taps the row that shows text, then lets the main thread run (the loader's end). */
    static void tap(stlviewer2 browser, String text) {
        int row = rows(browser).indexOf(text);
        browser.getListView().performItemClick(null, row, row);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The activity that from started last, created and shown as the phone would. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Opens file with the app from elsewhere: a VIEW intent in the mnt form to the activity that
     * the phone resolves for the file's file:///mnt URI (a file:/mnt URI has no host to resolve).
     */
    static Activity openWith(String mnt, File file) throws ClassNotFoundException {
        String path = file.getAbsolutePath();
        ComponentName handler = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("file:///mnt" + path)), 0)
                .getComponentInfo().getComponentName();
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(mnt + path)).setComponent(handler);
        return Robolectric.buildActivity(Class.forName(handler.getClassName())
                .asSubclass(Activity.class), view).setup().get();
    }

    /** Loads file through the browser and returns the 3D view it opens. */
    ShowSTL load(File file) {
        stlviewer2 browser = browser(file.getParentFile());
        tap(browser, file.getPath());
        return next(browser, ShowSTL.class);
    }

    // A 2 x 3 x 4 box from (1,-1,0) to (3,2,4): six faces, each two triangles wound outwards.
    static final float[] LO = {1, -1, 0}, HI = {3, 2, 4};
    static final int[][] FACES = {
        {0, 2, 6, 4}, {1, 5, 7, 3}, {0, 4, 5, 1}, {2, 3, 7, 6}, {0, 1, 3, 2}, {4, 6, 7, 5}};

    static List<float[]> box() {
        List<float[]> facets = new ArrayList<float[]>();
        for (int[] f : FACES) {
            for (int[] t : new int[][] {{f[0], f[1], f[2]}, {f[0], f[2], f[3]}}) {
                float[] v = new float[9];
                for (int k = 0; k < 9; k++) {
                    int corner = t[k / 3], axis = k % 3;
                    v[k] = ((corner >> (2 - axis)) & 1) == 0 ? LO[axis] : HI[axis];
                }
                facets.add(v);
            }
        }
        return facets;
    }

    File ascii(String name, String indent) throws IOException {
        StringBuilder s = new StringBuilder("solid box\n");
        for (float[] v : box()) {
            s.append(indent).append("facet normal 0 0 0\n").append(indent).append(" outer loop\n");
            for (int i = 0; i < 9; i += 3) {
                s.append(indent).append("  vertex ").append(v[i]).append(' ').append(v[i + 1]).append(' ').append(v[i + 2]).append('\n');
            }
            s.append(indent).append(" endloop\n").append(indent).append("endfacet\n");
        }
        return write(name, s.append("endsolid box\n").toString().getBytes(StandardCharsets.US_ASCII));
    }

    /** A binary STL whose header counts count facets, holding the first written of the box's. */
    File binary(String name, int count, int written) throws IOException {
        ByteBuffer b = ByteBuffer.allocate(84 + 50 * written).order(ByteOrder.LITTLE_ENDIAN);
        b.put("binary box".getBytes(StandardCharsets.US_ASCII)).position(80);
        b.putInt(count);
        for (float[] v : box().subList(0, written)) {
            b.position(b.position() + 12);
            for (float f : v) b.putFloat(f);
            b.putShort((short) 0);
        }
        return write(name, b.array());
    }

    File write(String name, byte[] data) throws IOException {
        File f = new File(tmp.getRoot(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(data);
        }
        return f;
    }

    /** The loaded box: 12 facets, centred on the origin, 2 x 3 x 4, volume 24, normals outwards. */
    static void assertBox() {
        assertEquals(12, Global.iFacetCount);
        assertEquals(36 * 3, Global.GLvertsLength);
        assertEquals(24f, Global.fVolume, 1e-4);
        FloatBuffer v = Global.vertexBuffer.duplicate();
        float[] min = {1e9f, 1e9f, 1e9f}, max = {-1e9f, -1e9f, -1e9f};
        for (int i = 0; i < v.limit(); i++) {
            min[i % 3] = Math.min(min[i % 3], v.get(i));
            max[i % 3] = Math.max(max[i % 3], v.get(i));
        }
        for (int axis = 0; axis < 3; axis++) {
            assertEquals(-(HI[axis] - LO[axis]) / 2, min[axis], 1e-5);
            assertEquals((HI[axis] - LO[axis]) / 2, max[axis], 1e-5);
        }
        // The first facet is the bottom (z = 0), so its normal is -z.
        assertEquals(0f, Global.normalBuffer.get(0), 1e-5);
        assertEquals(0f, Global.normalBuffer.get(1), 1e-5);
        assertEquals(-1f, Global.normalBuffer.get(2), 1e-5);
    }
}
