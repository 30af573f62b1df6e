/* Stand-in for the Aliyun one-tap phone sign-in SDK (com.mobile.auth.gatewayauth, distributed only as
   AAR files, not by any registry): the SDK's sign-in page. This stand-in never starts it (there is no carrier
   to ask for the number); the class is what the app compares activities against. */
package com.mobile.auth.gatewayauth;

import android.app.Activity;

public class LoginAuthActivity extends Activity {
}
