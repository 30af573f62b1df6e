/*
 * Marks a field to receive, by reflection at runtime, the view whose layout id is given as value.
 */
package com.ci123.babyweekend.util.binding;

import androidx.annotation.IdRes;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ViewBinding {
    @IdRes int value();
}
