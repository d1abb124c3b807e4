/*
 * Declares a runtime-visible annotation for methods, fields and types that carries a type, name,
 * description and usage text.
 */
package jes.beehive.mvel.function;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.METHOD,ElementType.FIELD,ElementType.TYPE})   
@Retention(RetentionPolicy.RUNTIME)  
public @interface Express {
	String type();
	String name();
	String description();
	String usage();
}
