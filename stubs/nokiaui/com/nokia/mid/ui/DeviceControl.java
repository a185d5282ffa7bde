/*
 * Stand-in for the Nokia UI API's DeviceControl, which no registry here serves. The lights
 * belong to the phone, which the emulator does not have, so setting them does nothing.
 */
package com.nokia.mid.ui;

public class DeviceControl {

	public static void setLights(int num, int level) {
	}
}
