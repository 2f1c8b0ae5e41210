package com.fendania.api;

/**
 * The signed-in user's name and the paired card reader's serial, handed in by the library's
 * caller. EzeAPIUtils reads them when it builds wallet labels and the device entries.
 */
public class EzetapUserConfig {

	/**
	 * Static, so one value serves the whole process. Both stay null until set, and the tests reset
	 * them to null after each case.
	 */
	private static String userName;
	private static String deviceSerial;

	public static String getUserName() {
		return userName;
	}

	public static void setUserName(String userName) {
		EzetapUserConfig.userName = userName;
	}

	public static String getDeviceSerial() {
		return deviceSerial;
	}

	public static void setDeviceSerial(String deviceSerial) {
		EzetapUserConfig.deviceSerial = deviceSerial;
	}
}
