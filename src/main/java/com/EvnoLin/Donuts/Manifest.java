/*
 * Holds the name of the app's custom C2D_MESSAGE permission as a string constant.
 */
package com.EvnoLin.Donuts;

public final class Manifest { 
	public static final class permission { 
		public static final java.lang.String C2D_MESSAGE="com.EvnoLin.Donuts.permission.C2D_MESSAGE";
	}
}
