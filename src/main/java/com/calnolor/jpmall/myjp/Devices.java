/*
 * Joins Build.MANUFACTURER and Build.MODEL with a space, or returns the model alone when it
 * already starts with the maker's name, ignoring case.
 */
package com.calnolor.jpmall.myjp;

import android.os.Build;

/**
 * Names the device from its maker and model, e.g. "Xiaomi Redmi Note 4".
 */
public class Devices {

	public static String getDeviceName() {
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		// Some makers already start the model with their own name.
		if (model.toLowerCase().startsWith(manufacturer.toLowerCase())) {
			return model;
		}
		return manufacturer + " " + model;
	}
}
