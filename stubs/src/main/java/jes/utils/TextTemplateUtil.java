/* Stand-in for the absent in-house framework (jes.utils): merges Velocity templates (classpath or inline text, UTF-8) with a model map. */
package jes.utils;

import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.runtime.RuntimeConstants;
import org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader;

public class TextTemplateUtil {

    private static final String ENCODING = "UTF-8";

    private static final VelocityEngine ENGINE = createEngine();

    private static VelocityEngine createEngine() {
        Properties props = new Properties();
        props.setProperty(RuntimeConstants.RESOURCE_LOADERS, "classpath");
        props.setProperty("resource.loader.classpath.class", ClasspathResourceLoader.class.getName());
        props.setProperty("resource.loader.classpath.cache", "true");
        props.setProperty(RuntimeConstants.INPUT_ENCODING, ENCODING);
        VelocityEngine engine = new VelocityEngine(props);
        engine.init();
        return engine;
    }

    /** The classpath template (e.g. "jes/beehive/vm/x.js") rendered without model data. */
    public static String mergingByClassPath(String classpathResource) {
        return mergingByClassPath(classpathResource, null);
    }

    /** The classpath template rendered with the model's entries as Velocity variables. */
    public static String mergingByClassPath(String classpathResource, Map<?, ?> model) {
        Template template = ENGINE.getTemplate(classpathResource, ENCODING);
        StringWriter writer = new StringWriter();
        template.merge(context(model), writer);
        return writer.toString();
    }

    /** The template text rendered with the model's entries as Velocity variables. */
    public static String mergingByString(String templateText, Map<?, ?> model) {
        StringWriter writer = new StringWriter();
        ENGINE.evaluate(context(model), writer, "mergingByString", templateText == null ? "" : templateText);
        return writer.toString();
    }

    private static VelocityContext context(Map<?, ?> model) {
        Map<String, Object> values = new HashMap<String, Object>();
        if (model != null) {
            for (Map.Entry<?, ?> e : model.entrySet()) {
                if (e.getKey() != null) {
                    values.put(e.getKey().toString(), e.getValue());
                }
            }
        }
        return new VelocityContext(values);
    }
}
