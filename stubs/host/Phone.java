/*
 * The start: a stand-in for the phone around the app, which runs on Robolectric. It mounts the
 * storage and starts the launcher activity that the manifest names, or, given -Dopen=PATH, sends
 * the VIEW intent for that file ("file:///mnt" + its absolute path) to the activity that handles
 * it, or says that none does; runs the loader and the main looper until idle, following each
 * activity the app starts; and when the 3D view comes to the front, gives its renderer a surface
 * and draws one frame on the GL stand-in. It prints the front activity, the texts its window
 * shows, the latest toast and the GL calls of that frame.
 * Run it with: mvn -q test -Dtest=Phone [-Dopen=PATH]
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Environment;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Phone {
    @Test
    public void start() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Context app = RuntimeEnvironment.getApplication();
        String open = System.getProperty("open");
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (open != null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("file:///mnt" + new File(open).getAbsolutePath()));
            ResolveInfo handler = app.getPackageManager().resolveActivity(intent, 0);
            if (handler == null) {
                System.out.println("front: none, no activity of the app opens " + open);
                return;
            }
            intent.setComponent(handler.getComponentInfo().getComponentName());
        }
        List<Activity> stack = new ArrayList<>();
        while (intent != null) {
            Activity started = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
            stack.add(started);
            shadowOf(Looper.getMainLooper()).idle();
            intent = shadowOf(started).getNextStartedActivity();
            while (intent != null && (intent.getComponent() == null
                    || !intent.getComponent().getPackageName().equals(app.getPackageName()))) {
                intent = shadowOf(started).getNextStartedActivity();
            }
        }
        stack.removeIf(Activity::isFinishing);
        String toast = ShadowToast.getTextOfLatestToast();
        if (stack.isEmpty()) {
            System.out.println("front: none, the app closed\ntoast: " + toast);
            return;
        }
        Activity front = stack.get(stack.size() - 1);
        System.out.println("front: " + front.getClass().getName());
        print(front.getWindow().getDecorView());
        System.out.println("toast: " + (toast == null ? "none" : toast));
        ViewGroup content = front.findViewById(android.R.id.content);
        if (content.getChildAt(0) instanceof GLSurfaceView) {
            DisplayMetrics screen = front.getResources().getDisplayMetrics();
            GLStandIn gl = new GLStandIn();
            GLSurfaceView.Renderer renderer = gl.surface(front, screen.widthPixels, screen.heightPixels);
            gl.calls.clear();
            renderer.onDrawFrame(gl.gl);
            System.out.println("frame:");
            gl.calls.forEach(call -> System.out.println("  " + call));
        }
    }

    static void print(View view) {
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("text: " + ((TextView) view).getText());
        }
        if (view instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                print(list.getAdapter().getView(i, null, list));
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
