package LormeVel;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;

/**
 * A listener of any event interface that records each event as "name [args]".
 */
final class EventRecorder {
    private EventRecorder() {
    }

    /**
     * Every call is recorded and answered with null, so a method returning a primitive would throw
     * NullPointerException. A call with no arguments records "name null".
     */
    static <T> T record(Class<T> type, List<String> events) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            events.add(method.getName() + " " + Arrays.deepToString(args));
            return null;
        }));
    }
}
