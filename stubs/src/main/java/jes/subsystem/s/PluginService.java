/* Stand-in for the absent in-house framework (jes.subsystem.s): plug-in interfaces whose implementations are the Spring beans of that type. */
package jes.subsystem.s;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import jes.subsystem.PluginCaller;

import org.apache.log4j.Logger;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Service;

@Service
public class PluginService implements ApplicationContextAware {
    private static final Logger logger = Logger.getLogger(PluginService.class);

    private final Set<Class<?>> pluginTypes = new CopyOnWriteArraySet<Class<?>>();

    private ApplicationContext applicationContext;

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) {
        this.applicationContext = applicationContext;
    }

    /** Declares type as a plug-in interface. */
    public void register(Class<?> type) {
        if (pluginTypes.add(type)) {
            logger.info("plug-in interface registered: " + type.getName());
        }
    }

    /** Calls caller.call(plugin) for every Spring bean that implements type. */
    public <T> void forEach(Class<T> type, PluginCaller<T> caller) {
        if (!pluginTypes.contains(type)) {
            logger.warn("plug-in interface not registered: " + type.getName());
        }
        for (T plugin : applicationContext.getBeansOfType(type).values()) {
            caller.call(plugin);
        }
    }
}
