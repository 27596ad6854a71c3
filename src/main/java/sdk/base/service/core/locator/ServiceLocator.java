package sdk.base.service.core.locator;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.ixriza.sdk.core.IxriZaCore;

import java.lang.reflect.Modifier;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Finds the SDK's services by type: the one a module registered for it, or, for a service class,
 * one instance made on first use (an IProvider is then given the app's context)
 */
public class ServiceLocator {
    private static final Map<Class<?>, Object> services = new ConcurrentHashMap<>();

    /** the module that provides type (often an interface) says so at its start */
    public static <T> void register(Class<T> type, T service) {
        services.put(type, service);
    }

    /** null when no module provides it */
    public static <T> T getService(Class<T> type) {
        Object service = services.get(type);
        if (service == null && !type.isInterface() && !Modifier.isAbstract(type.getModifiers())) {
            synchronized (services) {
                service = services.get(type);
                if (service == null) {
                    try {
                        service = type.getDeclaredConstructor().newInstance();
                    } catch (ReflectiveOperationException e) {
                        return null;
                    }
                    if (service instanceof IProvider) {
                        ((IProvider) service).init(IxriZaCore.getApplicationContext());
                    }
                    services.put(type, service);
                }
            }
        }
        return type.cast(service);
    }
}
