/*
 * Inherits all push-receiving behavior from its superclass, adding nothing of its own.
 */
package com.ci123.babyweekend;

import org.android.agoo.mezu.MeizuPushReceiver;

public class MeizuTestReceiver extends MeizuPushReceiver {
}
