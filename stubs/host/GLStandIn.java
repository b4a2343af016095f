/*
 * Stand-in for the phone's OpenGL ES renderer, which is not rebuilt here: a GL10 that accepts
 * every call, keeps a list of the calls made ("glDrawArrays[4, 0, 36]"), changes no buffer and
 * answers 0, false or null where a call returns something. surface() plays the phone's part
 * around it: the GLSurfaceView that the app shows calls its renderer as a surface would.
 */
package host;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.view.ViewGroup;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import org.robolectric.util.ReflectionHelpers;

public final class GLStandIn {
    public final List<String> calls = new ArrayList<>();

    public final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
            new Class<?>[] {GL10.class}, (proxy, method, args) -> {
                calls.add(method.getName() + (args == null ? "[]" : Arrays.toString(args)));
                Class<?> type = method.getReturnType();
                return type == int.class ? (Object) 0 : type == boolean.class ? (Object) false : null;
            });

    /** The renderer that activity's GLSurfaceView holds, told its surface is created and w x h. */
    public GLSurfaceView.Renderer surface(Activity activity, int w, int h) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        GLSurfaceView.Renderer renderer = ReflectionHelpers.getField(content.getChildAt(0), "mRenderer");
        renderer.onSurfaceCreated(gl, null);
        renderer.onSurfaceChanged(gl, w, h);
        return renderer;
    }
}
