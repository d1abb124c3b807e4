/* Stand-in for the absent in-house framework (jes.pub.annotation): marks a static MVEL function and describes it (read by reflection). */
package jes.pub.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface JesFunction {

    /** Category, e.g. "calc", "date", "verify". */
    String type();

    /** Name the function is imported under in MVEL (overloads share one name). */
    String name();

    /** Formula kinds the function may be used in, e.g. "calc", "verify", "total". */
    String[] usingTypes();

    /** "title(params);template with ${param}". */
    String description();

    /** Example call. */
    String usage();
}
