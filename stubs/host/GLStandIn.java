/*
 * Stand-in for the phone's OpenGL ES renderer, which is not rebuilt here: a GL10 that accepts
 * every call, keeps a list of the calls made ("glDrawArrays[4, 0, 36]"), changes no buffer and
 * answers 0, false or null where a call returns something.
 */
package host;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public final class GLStandIn {
    public final List<String> calls = new ArrayList<>();

    public final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
            new Class<?>[] {GL10.class}, (proxy, method, args) -> {
                if (method.getDeclaringClass() == Object.class) {
                    return method.getName().equals("equals") ? proxy == args[0]
                            : method.getName().equals("hashCode") ? System.identityHashCode(proxy)
                            : "GLStandIn";
                }
                calls.add(method.getName() + Arrays.toString(args));
                Class<?> type = method.getReturnType();
                return type == int.class ? (Object) 0 : type == boolean.class ? (Object) false : null;
            });
}
