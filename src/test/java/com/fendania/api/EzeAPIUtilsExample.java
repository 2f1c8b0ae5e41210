/*
 * Shows a payment app's use of EzeAPIUtils end to end under Robolectric, which lets Android's
 * Intent run on a plain JVM. It sets the shared user name and reader serial, turns three settings
 * strings into SDK enums, and reads a sale request's amount, mode, references, customer and
 * labels. It then passes one result JSON both inside an Intent and as a raw string. It prints
 * instead of asserting, so its output is for reading, not checking.
 */
package com.fendania.api;

import android.content.Intent;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * What a payment app does with the library: read its settings and a sale request, then shape the
 * SDK's result. Run it with the README's example command.
 */
@RunWith(RobolectricTestRunner.class)
public class EzeAPIUtilsExample {

	@Test
	public void run() throws Exception {
		// These static values are never cleared here, so they carry over to any later test in the
		// same JVM; getLabelsForWalletPay below reads the user name.
		EzetapUserConfig.setUserName("agent7");
		EzetapUserConfig.setDeviceSerial("1492610098");

		JSONObject config = new JSONObject("{\"appMode\":\"demo\",\"communicationChannel\":\"usba\","
				+ "\"authType\":\"USERID\"}");
		System.out.println("AppMode " + EzeAPIUtils.getAppMode(EzeAPIUtils.getData(config, "appMode")));
		System.out.println("Channel " + EzeAPIUtils.getCommunicationChannel(EzeAPIUtils.getData(config, "communicationChannel")));
		System.out.println("Login " + EzeAPIUtils.getLoginAuthCode(EzeAPIUtils.getData(config, "authType")));

		// References, customer, tip, labels and addlData all sit under options, the nesting the
		// getters read.
		JSONObject sale = new JSONObject("{\"amount\":250.75,\"mode\":\"SALE\",\"options\":{"
				+ "\"references\":{\"reference1\":\"ORD-1\",\"reference2\":\"R2\",\"additionalReferences\":[\"x\",\"y\"]},"
				+ "\"customer\":{\"name\":\"Asha\",\"mobileNo\":\"9000000001\",\"email\":\"asha@example.com\"},"
				+ "\"amountTip\":10,\"labels\":[\"counter-2\"],\"addlData\":{\"table\":4}}}");
		Double amount = EzeAPIUtils.getAmount(sale);
		String mode = EzeAPIUtils.getPaymentMode(sale);
		System.out.println("Amount " + amount + " mode " + mode + " tip " + EzeAPIUtils.getTip(sale));
		// No cash-back is given; the tests expect a sale with an amount and a null cash-back to be
		// valid.
		System.out.println("Amount invalid " + EzeAPIUtils.isAmountInvalid(amount, EzeAPIUtils.getAmountCashBack(sale), mode));
		System.out.println("Order " + EzeAPIUtils.getOrderNumber(sale) + " ref1 " + EzeAPIUtils.getExternalReference1(sale)
				+ " more " + Arrays.toString(EzeAPIUtils.getAdditionalReferences(sale)));
		String email = EzeAPIUtils.getEmailID(sale);
		System.out.println("Customer " + EzeAPIUtils.getCustomerName(sale) + " " + EzeAPIUtils.getMobileNumber(sale)
				+ " " + email + " valid " + EzeAPIUtils.isEmailValid(email));
		System.out.println("Labels " + Arrays.toString(EzeAPIUtils.getLabelsForWalletPay(sale)));
		System.out.println("AddlData " + EzeAPIUtils.getAddlData(sale));

		String result = "{\"success\":true,\"txnId\":\"T1001\",\"status\":\"AUTHORIZED\",\"amount\":250.75,"
				+ "\"postingDate\":\"2026-12-12T09:30:00\",\"formattedPan\":\"4111-XXXX-XXXX-1111\","
				+ "\"paymentCardBrand\":\"VISA\",\"externalRefNumber\":\"ORD-1\",\"batchNumber\":\"17\"}";
		// isTransactionAuthorized takes an Intent and reads the result from the "responseData"
		// extra.
		Intent data = new Intent().putExtra("responseData", result);
		System.out.println("Authorized " + EzeAPIUtils.isTransactionAuthorized(data));
		// The shapers take the raw result string, not the Intent.
		System.out.println("Transaction " + EzeAPIUtils.returnTransactionObject(result));
		System.out.println("Card " + EzeAPIUtils.returnCardObject(result));
	}
}
