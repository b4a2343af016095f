/*
 * Drives the file browser over a temporary folder and checks the rows it lists, their icons,
 * stepping into a folder and back up, and that a missing last directory starts with no dialog or
 * toast.
 */
package barry.stlviewer2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BrowserTest extends AppCase {
    static int icon(stlviewer2 browser, int row) {
        // The drawable resource id that this row's icon was created from.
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

        // Three fixed rows come first. Folders and models then share one list sorted in plain
        // character order, so "Another.STL" comes before "alpha". An upper-case extension still
        // counts as a model, and notes.txt is left out.
        assertEquals(List.of("", "Current directory", "Up one level",
                root + "/Another.STL", root + "/alpha", root + "/model.stl", root + "/zeta"), rows(browser));
        assertEquals(R.drawable.saleheader, icon(browser, 0));
        assertEquals(R.drawable.foldericon, icon(browser, 1));
        assertEquals(R.drawable.upicon, icon(browser, 2));
        assertEquals(R.drawable.modelicon2, icon(browser, 3));
        assertEquals(R.drawable.foldericon, icon(browser, 4));

        tap(browser, zeta.getPath());
        // An empty folder shows only the three fixed rows.
        assertEquals(List.of("", "Current directory", "Up one level"), rows(browser));
        // Entering a folder also records it as the last directory.
        assertEquals(zeta.getPath(), Global.sLastDirectory);

        tap(browser, "Up one level");
        assertEquals(7, rows(browser).size());
        assertEquals(root.getPath(), Global.sLastDirectory);
    }

    @Test
    public void aLastDirectoryThatIsGoneLoadsNothing() {
        browser(new File(tmp.getRoot(), "gone"));
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
