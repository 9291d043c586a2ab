/*
 * Subclass of WtloginHelper that only forwards the Android Context to its constructor.
 */
package com.vallaBex.login;

import android.content.Context;

import oicq.wlogin_sdk.request.WtloginHelper;

public class LoginHelper  extends WtloginHelper {

	public LoginHelper(  Context context ){
		super(context);
	}
}
