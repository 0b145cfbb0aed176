package com.renvirix.schools;

public class GCM_Config {
	public static final String APP_TYPE = "PUSH_CAT_DELETE";
	/**
	 * Path of the registration script, relative to BASE_URL
	 */
	public static final String REGISTRATION_URL = "registerGCM.php";
	/**
	 * Base url of the backend scripts
	 */
	public static final String BASE_URL = "http://www.pushserver.example/schoolscheme/";
	/**
	 * Google API project id registered to use GCM.
	 */
	public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
}
