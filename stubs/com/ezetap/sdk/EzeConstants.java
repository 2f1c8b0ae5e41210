/*
 * Stand-in for the card-payment SDK's constants class. The SDK comes from its maker only and no
 * package registry serves it, so this holds just the enums that EzeAPIUtils uses.
 */
package com.ezetap.sdk;

public class EzeConstants {

	public enum CommunicationChannel {
		MOCK, NONE, USBA, BT
	}

	public enum AppMode {
		EZETAP_DEMO, EZETAP_QA, EZETAP_PROD, EZETAP_UAT, EZETAP_DEBUG
	}

	public enum LoginAuthMode {
		EZETAP_LOGIN_CUSTOM, EZETAP_LOGIN_BYPASS
	}
}
