/*
 * Builds and caches services by reflection, always through a public no-argument constructor.
 * getService creates the mapped class, or the type itself when unmapped, on first request and
 * returns the cached one afterwards. createService builds a fresh instance of the given class and
 * ignores the mapping and the cache.
 */
package app.pixel.core.manager;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Service locator: one shared instance per type through getService, a new one per call through
 * createService. An interface is built through the implementation registered for it.
 */
public class ServiceHub {

    private static final ServiceHub INSTANCE = new ServiceHub();
    private static Context context;

    private final Map<Class<?>, Class<?>> impls = new HashMap<>();
    private final Map<Class<?>, Object> services = new HashMap<>();

    public static ServiceHub getInstance() {
        return INSTANCE;
    }

    public static void init(Context appContext) {
        context = appContext.getApplicationContext();
        // Clears the cached instances so a new application starts with fresh services; the
        // registrations are kept.
        INSTANCE.services.clear();
    }

    public static Context getContext() {
        return context;
    }

    public synchronized <T> void register(Class<T> type, Class<? extends T> impl) {
        impls.put(type, impl);
    }

    public synchronized <T> T getService(Class<T> type) {
        Object service = services.get(type);
        if (service == null) {
            // With no mapping, the requested class itself is built, which fails for an interface.
            Class<?> impl = impls.containsKey(type) ? impls.get(type) : type;
            service = newInstance(impl);
            services.put(type, service);
        }
        return type.cast(service);
    }

    public <T, I extends T> I createService(Class<T> type, Class<I> impl) {
        return impl.cast(newInstance(impl));
    }

    private static Object newInstance(Class<?> impl) {
        try {
            return impl.getConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            // A missing public no-argument constructor, or a constructor that throws, ends here as
            // an unchecked exception.
            throw new IllegalStateException("Cannot create " + impl.getName(), e);
        }
    }
}
