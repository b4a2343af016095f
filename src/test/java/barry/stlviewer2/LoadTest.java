/*
 * Checks the ways to a loaded model: the splash screen's buttons and storage checks, an outside
 * VIEW intent, and loading ASCII and binary files through the browser. Also checks the toasts for
 * unreadable, oversized and broken files. AppCase runs the loader's background work inline, so
 * once tap has idled the main looper a load has finished.
 */
package barry.stlviewer2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.ViewGroup;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoadTest extends AppCase {

    static void assertToast(Activity activity, int message) {
        assertEquals(activity.getString(message), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void splashButtonsOpenTheBrowserAndTheStorePage() {
        splash splash = Robolectric.buildActivity(splash.class).setup().get();
        // The splash layout is the content view's first child. Its first button opens the browser
        // and its second opens a store page.
        ViewGroup buttons = (ViewGroup) splash.findViewById(android.R.id.content);
        buttons = (ViewGroup) buttons.getChildAt(0);
        assertFalse(splash.isFinishing());

        buttons.getChildAt(0).performClick();
        Intent viewer = shadowOf(splash).getNextStartedActivity();
        assertEquals(stlviewer2.class.getName(), viewer.getComponent().getClassName());
        assertNull(viewer.getData());

        buttons.getChildAt(1).performClick();
        Intent store = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().endsWith("barry.stlviewerpro"));
    }

    @Test
    public void splashWithoutWritableStorageToastsAndCloses() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        splash missing = Robolectric.buildActivity(splash.class).setup().get();
        // Removed storage and read-only storage give different toasts, and in both cases the
        // splash finishes.
        assertToast(missing, R.string.toast_sorrynosdcard);
        assertTrue(missing.isFinishing());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
        splash readOnly = Robolectric.buildActivity(splash.class).setup().get();
        assertToast(readOnly, R.string.toast_sorrynosdcardwrite);
        assertTrue(readOnly.isFinishing());
    }

    @Test
    public void openWithHandsTheFileToTheViewerWhichLoadsIt() throws Exception {
        tmp.newFolder("my.models");
        // The dotted folder and a name with spaces, mixed case and several dots check that the
        // path survives the URI and that an upper-case extension is still taken as a model.
        File model = ascii("my.models/Mixed Case.v2.STL", "");
        for (String mnt : new String[] {"file:///mnt", "file:/mnt"}) {
            // Cleared each round, so the check below proves that this round's intent set it.
            Global.file = null;
            stlviewer2 viewer = next(openWith(mnt, model), stlviewer2.class);
            next(viewer, ShowSTL.class);
            assertEquals(model, Global.file);
            assertBox();
        }
        Intent text = new Intent(Intent.ACTION_VIEW, Uri.parse("file:///mnt" + model.getPath() + ".txt"));
        assertNull(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(text, 0));
    }

    @Test
    public void asciiModelLoadsBehindTheProgressDialog() throws Exception {
        // The two-space indent checks that leading spaces before each keyword are accepted.
        File model = ascii("box.stl", "  ");
        stlviewer2 browser = browser(tmp.getRoot());
        tap(browser, model.getPath());
        // The loader showed Global.dialog, and by the time the main looper is idle it has been
        // dismissed.
        assertTrue(ShadowDialog.getLatestDialog() == Global.dialog);
        assertFalse(Global.dialog.isShowing());
        next(browser, ShowSTL.class);
        assertFalse(Global.bBinary);
        assertBox();
    }

    @Test
    public void binaryModelLoads() throws Exception {
        load(binary("box.stl", 12, 12));
        assertTrue(Global.bBinary);
        assertBox();
    }

    @Test
    public void unreadableTypeToastsAndClosesTheBrowser() throws Exception {
        // Text with no solid keyword, an empty file and a solid with no facets all count as
        // unreadable. The same file is rewritten and the toast cleared each round, so each round's
        // toast is its own.
        for (String text : new String[] {"hello", "", "solid x\n"}) {
            File model = write("note.stl", text.getBytes(StandardCharsets.US_ASCII));
            ShadowToast.reset();
            stlviewer2 browser = browser(tmp.getRoot());
            tap(browser, model.getPath());
            assertToast(browser, R.string.toast_sorryfailed);
            assertTrue(text, browser.isFinishing());
        }
    }

    @Test
    public void tooManyFacetsToastsMemoryAndStaysInTheBrowser() throws Exception {
        // The header claims one facet over the limit but the file holds just one. Getting the
        // memory toast rather than the broken-file toast means the count is judged before the
        // missing facets are.
        File model = binary("huge.stl", Global.iMaxFacets + 1, 1);
        // Under a raised limit, a count whose vertex array no heap can hold.
        File big = binary("big.stl", Integer.MAX_VALUE / 9, 1);
        stlviewer2 browser = browser(tmp.getRoot());
        tap(browser, model.getPath());
        assertToast(browser, R.string.toast_memoryshort);
        assertFalse(browser.isFinishing());
        assertNull(shadowOf(browser).getNextStartedActivity());

        int limit = Global.iMaxFacets;
        // Global is static, so the raised limit is put back in finally to keep it out of later
        // tests.
        Global.iMaxFacets = Integer.MAX_VALUE;
        try {
            ShadowToast.reset();
            tap(browser, big.getPath());
            assertToast(browser, R.string.toast_memoryshort);
            assertNull(shadowOf(browser).getNextStartedActivity());
        } finally {
            Global.iMaxFacets = limit;
        }
    }

    @Test
    public void brokenFilesToastBroken() throws Exception {
        String facet = "solid x\nfacet normal 0 0 1\n";
        // A binary header counting 12 facets with only 5 written, a vertex with no outer loop, a
        // misspelt vertex keyword and a decimal comma are four kinds of broken file.
        File[] broken = {
            binary("truncated.stl", 12, 5),
            write("noloop.stl", (facet + "vertex 0 0 0\n").getBytes(StandardCharsets.US_ASCII)),
            write("novertex.stl", (facet + "outer loop\nvortex 0 0 0\n").getBytes(StandardCharsets.US_ASCII)),
            write("comma.stl", (facet + "outer loop\nvertex 1,5 0 0\n").getBytes(StandardCharsets.US_ASCII)),
        };
        stlviewer2 browser = browser(tmp.getRoot());
        for (File model : broken) {
            ShadowToast.reset();
            tap(browser, model.getPath());
            // The file name is the assertion message, so a failure names the case.
            assertEquals(model.getName(), browser.getString(R.string.toast_sorrybrokenfile), ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(browser).getNextStartedActivity());
        }
    }
}
