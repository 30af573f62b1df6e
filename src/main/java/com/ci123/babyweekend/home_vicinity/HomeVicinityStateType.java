/*
 * Limits int fields and parameters, such as setState's argument, to the three HomeVicinityState
 * constants; lint checks it, and it is kept out of class files.
 */
package com.ci123.babyweekend.home_vicinity;

import androidx.annotation.IntDef;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@IntDef({
    HomeVicinityState.STATE_READY,
    HomeVicinityState.STATE_LOADING,
    HomeVicinityState.STATE_LOADING_COMPLETE
})
@Retention(RetentionPolicy.SOURCE)
@Target({ElementType.FIELD, ElementType.PARAMETER})
public @interface HomeVicinityStateType {
}
