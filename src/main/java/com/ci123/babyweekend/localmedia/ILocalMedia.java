/*
 * Empty interface that declares no methods and no constants.
 */
package com.ci123.babyweekend.localmedia;

public interface ILocalMedia {
}
