/*
 * Holds the custom permission name string for JPush message delivery.
 */
package com.raltavel.hdsale.activity;

public final class Manifest {
	public static final class permission {
		public static final String JPUSH_MESSAGE = "com.raltavel.hdsale.activity.permission.JPUSH_MESSAGE";
	}
}
