/*
 * Checks that the settings screen shows and changes Global's draw options and colour, and that
 * pausing it writes the settings file the browser reads back on start. Also checks the file a
 * first start writes, that a file with every draw option off still starts with facets, and that
 * the browser's menu opens the settings and info screens.
 */
package barry.stlviewer2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppCase {
    /**
     * The settings file's name among the app's private files.
     */
    static final String FILE = "stlviewer2.settings.txt";

    static boolean checked(Activity a, int id) {
        return ((CheckBox) a.findViewById(id)).isChecked();
    }

    /**
     * Adds v and then all its descendants depth-first, parents before children, so the last
     * element is the last child reached down the tree.
     */
    static List<View> views(View v, List<View> into) {
        into.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) views(((ViewGroup) v).getChildAt(i), into);
        }
        return into;
    }

    @Test
    public void settingsScreenShowsChangesAndSavesWhatTheNextStartReads() throws Exception {
        // A last directory with spaces and a key's word, whose line runs past the file's first
        // 256 bytes.
        File dir = tmp.newFolder("My Models", "box colour " + "x".repeat(230));
        Global.sLastDirectory = dir.getPath();
        Global.bDrawTriangles = true;
        Global.bDrawVertices = false;
        Global.bDrawAxes = true;
        Global.bDrawBBox = false;
        // Colour index 2 shows as the blue radio button.
        Global.iModelColor = 2;
        ActivityController<Settings> screen = Robolectric.buildActivity(Settings.class).setup();
        Settings settings = screen.get();
        assertTrue(checked(settings, R.id.checkboxfacets));
        assertFalse(checked(settings, R.id.checkboxvertices));
        assertTrue(checked(settings, R.id.checkboxaxes));
        assertFalse(checked(settings, R.id.checkboxbbox));
        assertTrue(((RadioButton) settings.findViewById(R.id.radio_blue)).isChecked());

        settings.findViewById(R.id.checkboxvertices).performClick();
        settings.findViewById(R.id.checkboxbbox).performClick();
        settings.findViewById(R.id.checkboxaxes).performClick();
        settings.findViewById(R.id.radio_red).performClick();
        // Each click reaches Global at once, and red is colour index 0 together with its colour
        // array.
        assertTrue(Global.bDrawVertices && Global.bDrawBBox && !Global.bDrawAxes);
        assertEquals(0, Global.iModelColor);
        assertArrayEquals(new float[] {1f, 0.066f, 0.066f, 1f}, Global.mcolor, 0f);
        // Pausing the screen is what writes the settings file here.
        screen.pause();

        // The globals are scrambled so that the browser's start can only get the saved values back
        // from the file.
        Global.bDrawVertices = Global.bDrawBBox = false;
        Global.bDrawAxes = true;
        Global.iModelColor = 3;
        Global.sLastDirectory = "/";
        stlviewer2 browser = Robolectric.buildActivity(stlviewer2.class).setup().get();
        assertTrue(Global.bDrawTriangles && Global.bDrawVertices && Global.bDrawBBox && !Global.bDrawAxes);
        assertEquals(0, Global.iModelColor);
        assertEquals(dir.getPath(), Global.sLastDirectory);
        // The saved folder is empty, so the browser lists only its three fixed rows.
        assertEquals(3, rows(browser).size());

        List<View> all = views(settings.findViewById(android.R.id.content), new ArrayList<View>());
        // The last view in the tree opens a web page.
        all.get(all.size() - 1).performClick();
        Intent web = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://www.vendor.example/", web.getDataString());
    }

    @Test
    public void firstStartWritesTheDefaults() throws Exception {
        stlviewer2 browser = browser(tmp.getRoot());
        byte[] saved = new byte[256];
        // A single read of up to 256 bytes takes in the whole file here.
        int n = browser.openFileInput(FILE).read(saved);
        // The defaults are colour 2, facets on, the other three off, then the last directory. Each
        // line ends in CRLF and a blank line closes the file.
        assertEquals("colour 2\r\nfacets 1\r\nvertices 0\r\naxes 0\r\nbox 0\r\nlastdir " + tmp.getRoot() + "\r\n\r\n",
                new String(saved, 0, n, StandardCharsets.US_ASCII));
    }

    @Test
    public void everyDrawOptionOffStartsWithFacets() throws Exception {
        Context app = org.robolectric.RuntimeEnvironment.getApplication();
        try (FileOutputStream out = app.openFileOutput(FILE, Context.MODE_PRIVATE)) {
            out.write(("colour 4\r\nfacets 0\r\nvertices 0\r\naxes 0\r\nbox 0\r\nlastdir " + tmp.getRoot() + "\r\n\r\n").getBytes());
        }
        Robolectric.buildActivity(stlviewer2.class).setup();
        // Every draw option off in the file starts with facets turned back on, and colour 4 from
        // the file comes back as 3.
        assertTrue(Global.bDrawTriangles);
        assertEquals(3, Global.iModelColor);
    }

    @Test
    public void browserMenuStartsSettingsAndInfoWhichShowsItsText() {
        stlviewer2 browser = browser(tmp.getRoot());
        shadowOf(browser).clickMenuItem(R.id.settings);
        next(browser, Settings.class);
        shadowOf(browser).clickMenuItem(R.id.info);
        // Each menu item starts its activity, and next checks that the started intent names the
        // expected class.
        Info info = next(browser, Info.class);

        List<String> texts = new ArrayList<String>();
        for (View v : views(info.findViewById(android.R.id.content), new ArrayList<View>())) {
            if (v instanceof TextView) texts.add(((TextView) v).getText().toString());
        }
        // The info screen's text views include both of these strings.
        assertTrue(texts.contains(info.getString(R.string.info4)));
        assertTrue(texts.contains(info.getString(R.string.infoversion)));
    }
}
