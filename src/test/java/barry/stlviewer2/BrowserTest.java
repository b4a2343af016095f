package barry.stlviewer2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class BrowserTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void phone() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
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

    /** Taps the row that shows text, then lets the main thread run. */
    static void tap(stlviewer2 browser, String text) {
        int row = rows(browser).indexOf(text);
        browser.getListView().performItemClick(null, row, row);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static int icon(stlviewer2 browser, int row) {
        return shadowOf(((IconifiedText) browser.getListAdapter().getItem(row)).getIcon()).getCreatedFromResId();
    }

    @Test
    public void listsDirectoriesAndModelsSortedAndWalksTheTree() throws Exception {
        File root = tmp.getRoot();
        File zeta = tmp.newFolder("zeta");
        tmp.newFolder("alpha");
        tmp.newFile("model.stl");
        tmp.newFile("Another.STL");
        tmp.newFile("notes.txt");
        stlviewer2 browser = browser(root);

        assertEquals(List.of("", "Current directory", "Up one level",
                root + "/Another.STL", root + "/alpha", root + "/model.stl", root + "/zeta"), rows(browser));
        assertEquals(R.drawable.saleheader, icon(browser, 0));
        assertEquals(R.drawable.foldericon, icon(browser, 1));
        assertEquals(R.drawable.upicon, icon(browser, 2));
        assertEquals(R.drawable.modelicon2, icon(browser, 3));
        assertEquals(R.drawable.foldericon, icon(browser, 4));

        tap(browser, zeta.getPath());
        assertEquals(List.of("", "Current directory", "Up one level"), rows(browser));
        assertEquals(zeta.getPath(), Global.sLastDirectory);

        tap(browser, "Up one level");
        assertEquals(7, rows(browser).size());
        assertEquals(root.getPath(), Global.sLastDirectory);
    }
}
