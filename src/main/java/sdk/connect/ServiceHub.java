/*
 * Lazily creates each service and caches it in a concurrent map keyed by its class.
 */
package sdk.connect;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Hands out one instance per service class, made with its no-argument constructor. */
public class ServiceHub {
    private static final ServiceHub INSTANCE = new ServiceHub();
    private final Map<Class<?>, Object> services = new ConcurrentHashMap<>();

    public static ServiceHub getInstance() {
        return INSTANCE;
    }

    public <T> T getService(Class<T> type) {
        // computeIfAbsent creates each class at most once, even under concurrent calls; a class
        // without a usable no-argument constructor throws IllegalStateException and nothing is
        // cached, so the next call tries again.
        return type.cast(services.computeIfAbsent(type, ServiceHub::create));
    }

    private static Object create(Class<?> type) {
        try {
            return type.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create " + type.getName(), e);
        }
    }
}
