/*
 * Marker annotation for fields and parameters, kept only in source and dropped by the compiler,
 * with no members.
 */
package com.ci123.babyweekend.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.SOURCE)
@Target({ElementType.FIELD, ElementType.PARAMETER})
public @interface MediaType {
}
