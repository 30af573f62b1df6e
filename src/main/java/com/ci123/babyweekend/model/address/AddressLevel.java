/*
 * Marker annotation with no members, kept only in source and allowed on fields and parameters.
 */
package com.ci123.babyweekend.model.address;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.SOURCE)
@Target({ElementType.FIELD, ElementType.PARAMETER})
public @interface AddressLevel {
}
