/* Stand-in for the absent in-house framework (jes.pub.annotation): descriptive name of a plug-in extension point and its methods. */
package jes.pub.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE, ElementType.METHOD })
public @interface PluginDesc {

    String name();

    String desc();
}
