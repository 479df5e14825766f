/* Stand-in for the maker's library (org.zenritec.feign.core): opts a Feign client in or out of default degrade rules. */
package org.zenritec.feign.core.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface EnableFeignDegrade {

    boolean enable() default true;
}
