/*
 * Application class whose static fields pass the latest push notification to MainActivity:
 * notificationReceived tells onCreate to call onNotification, which reads the type and message.
 */
package com.calnolor.jpmall;

import android.app.Application;

public class Utils extends Application {

	public static String GCMSenderId = "YOUR_GCM_SENDER_ID";
	public static String registrationId = "";
	
	public static String notiTitle = "";
	public static String notiType = "";
	public static String notiMsg = "";
	public static String notiUrl = "";
	
	/**
	 * Cleared by onNotification once the alert is shown.
	 */
	public static boolean notificationReceived = false;
	
}
