/*
 * Pins EzeAPIUtils' behaviour under Robolectric, which supplies Intent, Bitmap and Base64
 * off-device. Two fixed JSON strings drive most tests: REQUEST, a nested payment request with
 * options, references, customer and cheque blocks, and RESULT, a flat SDK result that the
 * return...Object methods regroup. Other tests build small inline objects to reach empty strings,
 * zero amounts and missing keys. EzetapUserConfig is static shared state, so tests that set it
 * rely on the @After reset to start clean.
 */
package com.fendania.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Base64;

import com.ezetap.sdk.EzeConstants;

import java.io.ByteArrayOutputStream;
import java.util.Hashtable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EzeAPIUtilsTest {

	/**
	 * Numbers are given as strings to check that the getters coerce them. appData's
	 * preSelectedTerminalLabel differs from payToAccount so precedence shows, and addlData carries
	 * its own communicationDeviceId so the serial override shows.
	 */
	private static final String REQUEST = "{'amount':'100.5','mode':'CASHBACK','txnId':'T9','emiId':'E3',"
			+ "'agentName':'asha','options':{'amountCashback':'20','amountTip':'5.5','provider':'UPI',"
			+ "'references':{'reference1':'R1','reference2':'R2','reference3':'R3','additionalReferences':['A',7]},"
			+ "'customer':{'name':'Ravi','mobileNo':'9000000001','email':'ravi@example.com'},"
			+ "'labels':['a','b'],'payToAccount':'acct-1',"
			+ "'addlData':{'table':4,'communicationDeviceId':'caller'},"
			+ "'appData':{'preSelectedTerminalLabel':'acct-2','shift':'night'}},"
			+ "'cheque':{'chequeNumber':'000123','bankCode':'HDFC0001','bankName':'HDFC','bankAccountNo':'5521',"
			+ "'chequeDate':'2026-12-01'}}";

	/**
	 * Flat, with keys such as externalRefNumber and customerMobile, which the shapers rename into
	 * groups.
	 */
	private static final String RESULT = "{'success':true,'txnId':'T1','postingDate':'2026-12-12','amount':100.5,"
			+ "'status':'AUTHORIZED','externalRefNumber':'R1','externalRefNumber3':'R3','externalRefNumbers':['A'],"
			+ "'walletProvider':'PAYTM','chequeNumber':'000123','formattedPan':'4111-XXXX-1111',"
			+ "'paymentCardBrand':'VISA','paymentCardType':'CREDIT','merchantName':'Cafe','customerName':'Ravi',"
			+ "'customerMobile':'9000000001','chargeSlipDate':'2026-12-12','customerReceiptUrl':'http://r/1',"
			+ "'batchNumber':'17'}";

	@After
	public void resetUserConfig() {
		// Without this, a serial set in extraDataAndDeviceSerial would leak into later tests, and
		// that test's first assert would fail if run after another that set one.
		EzetapUserConfig.setUserName(null);
		EzetapUserConfig.setDeviceSerial(null);
	}

	@Test
	public void settingsGiveModes() throws Exception {
		// Lowercase forms are accepted: "uat" maps to EZETAP_UAT and "userid" to
		// EZETAP_LOGIN_CUSTOM.
		JSONObject config = new JSONObject("{'appMode':'uat','communicationChannel':'mock','authType':'userid',"
				+ "'empty':''}");
		assertEquals(EzeConstants.AppMode.EZETAP_UAT, EzeAPIUtils.getAppMode(EzeAPIUtils.getData(config, "appMode")));
		assertEquals(EzeConstants.CommunicationChannel.MOCK,
				EzeAPIUtils.getCommunicationChannel(EzeAPIUtils.getData(config, "communicationChannel")));
		assertEquals(EzeConstants.LoginAuthMode.EZETAP_LOGIN_CUSTOM,
				EzeAPIUtils.getLoginAuthCode(EzeAPIUtils.getData(config, "authType")));
		// getData returns null for an empty string, and getAppMode and getCommunicationChannel
		// return null for strings they don't map, here "live" and "BT".
		assertNull(EzeAPIUtils.getData(config, "empty"));
		assertNull(EzeAPIUtils.getAppMode("live"));
		assertNull(EzeAPIUtils.getCommunicationChannel("BT"));
		// A null auth type falls back to BYPASS, while the other two mappers return null.
		assertEquals(EzeConstants.LoginAuthMode.EZETAP_LOGIN_BYPASS, EzeAPIUtils.getLoginAuthCode(null));
	}

	@Test
	public void emailAndAmountValidation() {
		// Surrounding spaces are tolerated and a multi-part domain passes; a domain without a dot
		// fails, and so does an empty string.
		assertTrue(EzeAPIUtils.isEmailValid(" ravi.k@example.co.in "));
		assertFalse(EzeAPIUtils.isEmailValid("ravi@example"));
		assertFalse(EzeAPIUtils.isEmailValid(""));
		// The cases, in order: an amount without cash-back passes for "sale" in any case; SALE
		// without an amount fails even with cash-back; CASHBACK passes on cash-back alone but
		// fails with neither; CASH@POS fails without cash-back; REFUND fails when cash-back is
		// given.
		assertFalse(EzeAPIUtils.isAmountInvalid(10.0, null, "sale"));
		assertTrue(EzeAPIUtils.isAmountInvalid(null, 5.0, "SALE"));
		assertFalse(EzeAPIUtils.isAmountInvalid(null, 5.0, "CASHBACK"));
		assertTrue(EzeAPIUtils.isAmountInvalid(null, null, "CASHBACK"));
		assertTrue(EzeAPIUtils.isAmountInvalid(10.0, null, "CASH@POS"));
		assertTrue(EzeAPIUtils.isAmountInvalid(10.0, 5.0, "REFUND"));
	}

	@Test
	public void paymentRequestFields() throws Exception {
		JSONObject request = new JSONObject(REQUEST);
		// Delta 0 works because the string "100.5" parses to exactly this double.
		assertEquals(100.5, EzeAPIUtils.getAmount(request), 0);
		assertEquals(20.0, EzeAPIUtils.getAmountCashBack(request), 0);
		assertEquals(5.5, EzeAPIUtils.getTip(request), 0);
		assertEquals("CASHBACK", EzeAPIUtils.getPaymentMode(request));
		assertEquals("T9", EzeAPIUtils.getTransactionID(request));
		assertEquals("E3", EzeAPIUtils.getEmiID(request));
		// The user name for history comes from the request's agentName, not from EzetapUserConfig.
		assertEquals("asha", EzeAPIUtils.getUserNameForTransHistory(request));
		assertEquals("UPI", EzeAPIUtils.getProvider(request));
	}

	@Test
	public void emptyAndNonPositiveValuesReadAsAbsent() throws Exception {
		JSONObject request = new JSONObject("{'amount':'0','mode':'','txnId':'','emiId':'','agentName':'',"
				+ "'options':{'amountCashback':'0','amountTip':'0','provider':'','references':{'reference1':''},"
				+ "'customer':{'name':'','email':''}},'cheque':{'chequeNumber':''}}");
		// A zero amount or cash-back reads as absent (null), but a zero tip reads as 0.0.
		assertNull(EzeAPIUtils.getAmount(request));
		assertNull(EzeAPIUtils.getAmountCashBack(request));
		assertEquals(0.0, EzeAPIUtils.getTip(request), 0);
		assertNull(EzeAPIUtils.getPaymentMode(request));
		assertNull(EzeAPIUtils.getTransactionID(request));
		assertNull(EzeAPIUtils.getEmiID(request));
		assertNull(EzeAPIUtils.getUserNameForTransHistory(request));
		assertNull(EzeAPIUtils.getProvider(request));
		assertNull(EzeAPIUtils.getOrderNumber(request));
		assertNull(EzeAPIUtils.getCustomerName(request));
		assertNull(EzeAPIUtils.getEmailID(request));
		// Cheque getters return "" rather than null, even when the cheque object is missing, as
		// the empty JSONObject on the next line shows.
		assertEquals("", EzeAPIUtils.getChequeNumber(request));
		assertEquals("", EzeAPIUtils.getChequeDate(new JSONObject()));
		// Missing additionalReferences and labels arrays give null, not empty arrays.
		assertNull(EzeAPIUtils.getAdditionalReferences(request));
		assertNull(EzeAPIUtils.getLabels(request));
	}

	@Test
	public void referencesReadInOrder() throws Exception {
		JSONObject request = new JSONObject(REQUEST);
		assertEquals("R1", EzeAPIUtils.getOrderNumber(request));
		assertEquals("R2", EzeAPIUtils.getExternalReference1(request));
		assertEquals("R3", EzeAPIUtils.getExternalReference2(request));
		// The numeric element 7 comes back as the string "7".
		assertArrayEquals(new String[] { "A", "7" }, EzeAPIUtils.getAdditionalReferences(request));
	}

	@Test
	public void customerFields() throws Exception {
		JSONObject request = new JSONObject(REQUEST);
		assertEquals("Ravi", EzeAPIUtils.getCustomerName(request));
		assertEquals("9000000001", EzeAPIUtils.getMobileNumber(request));
		assertEquals("ravi@example.com", EzeAPIUtils.getEmailID(request));
	}

	@Test
	public void chequeFields() throws Exception {
		JSONObject request = new JSONObject(REQUEST);
		assertEquals("000123", EzeAPIUtils.getChequeNumber(request));
		assertEquals("HDFC0001", EzeAPIUtils.getBankCode(request));
		assertEquals("HDFC", EzeAPIUtils.getBankName(request));
		assertEquals("5521", EzeAPIUtils.getBankAccNumber(request));
		assertEquals("2026-12-01", EzeAPIUtils.getChequeDate(request));
	}

	@Test
	public void imageIsDecoded() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A real 3x2 PNG is encoded and round-tripped, so checking the width and height proves
		// getImageBitmap decodes the Base64 data.
		Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		JSONObject image = new JSONObject().put("imageType", "png")
				.put("imageData", Base64.encodeToString(png.toByteArray(), Base64.DEFAULT));
		JSONObject request = new JSONObject().put("image", image);

		assertEquals(Bitmap.CompressFormat.PNG, EzeAPIUtils.getImageFormat(request));
		Bitmap bitmap = EzeAPIUtils.getImageBitmap(request);
		assertEquals(3, bitmap.getWidth());
		assertEquals(2, bitmap.getHeight());
		// The image has both type and data and there is no emiId, which gives 10.
		assertEquals(10, EzeAPIUtils.getAttachSignFlow(request));
	}

	@Test
	public void attachSignFlowCodes() throws Exception {
		// emiId alone gives 9, emiId plus image data without a type gives 11, and an image type
		// without data gives 12.
		assertEquals(9, EzeAPIUtils.getAttachSignFlow(new JSONObject("{'emiId':'E3'}")));
		assertEquals(11, EzeAPIUtils.getAttachSignFlow(new JSONObject("{'emiId':'E3','image':{'imageData':'AA=='}}")));
		assertEquals(12, EzeAPIUtils.getAttachSignFlow(new JSONObject("{'image':{'imageType':'png'}}")));
		// getImageFormat returns null for "gif".
		assertNull(EzeAPIUtils.getImageFormat(new JSONObject("{'image':{'imageType':'gif'}}")));
	}

	@Test
	public void extraDataAndDeviceSerial() throws Exception {
		JSONObject request = new JSONObject(REQUEST);
		// With no serial, getDeviceSerial returns an empty map rather than null.
		assertTrue(EzeAPIUtils.getDeviceSerial().isEmpty());
		// While no serial is set, the request's own communicationDeviceId is kept.
		assertEquals("caller", EzeAPIUtils.getAddlData(request).get("communicationDeviceId"));

		// Once a serial is set, getAddlData keeps the request's keys but replaces
		// communicationDeviceId with the serial and adds preferredCommunication BT.
		EzetapUserConfig.setDeviceSerial("SN-77");
		Hashtable<String, Object> addlData = EzeAPIUtils.getAddlData(request);
		assertEquals(4, addlData.get("table"));
		assertEquals("SN-77", addlData.get("communicationDeviceId"));
		assertEquals(EzeConstants.CommunicationChannel.BT, addlData.get("preferredCommunication"));
		assertEquals("SN-77", EzeAPIUtils.getDeviceSerial().get("communicationDeviceId"));

		Hashtable<String, Object> appData = EzeAPIUtils.getAppData(request);
		assertEquals("acct-2", appData.get("preSelectedTerminalLabel"));
		assertEquals("night", appData.get("shift"));
		// appData's own preSelectedTerminalLabel ("acct-2") wins over payToAccount; payToAccount
		// ("acct-1") is used only when appData lacks one.
		assertEquals("acct-1", EzeAPIUtils.getAppData(new JSONObject("{'options':{'payToAccount':'acct-1'}}"))
				.get("preSelectedTerminalLabel"));
	}

	@Test
	public void labelsAndWalletUser() throws Exception {
		EzetapUserConfig.setUserName("asha");
		JSONObject request = new JSONObject(REQUEST);
		assertArrayEquals(new String[] { "a", "b" }, EzeAPIUtils.getLabels(request));
		// "WALLET_USER_" plus the configured user name is appended after the request's labels;
		// with no labels it is the only element.
		assertArrayEquals(new String[] { "a", "b", "WALLET_USER_asha" }, EzeAPIUtils.getLabelsForWalletPay(request));
		assertArrayEquals(new String[] { "WALLET_USER_asha" }, EzeAPIUtils.getLabelsForWalletPay(new JSONObject()));
	}

	@Test
	public void transactionAuthorizedOnlyWhenAuthorizedWithId() throws Exception {
		// The status matches in any case, but the txnId must be non-empty. Bad JSON, a missing
		// extra or a null Intent all give false instead of throwing.
		assertTrue(EzeAPIUtils.isTransactionAuthorized(result("{'txnId':'T1','status':'authorized'}")));
		assertFalse(EzeAPIUtils.isTransactionAuthorized(result("{'txnId':'T1','status':'DECLINED'}")));
		assertFalse(EzeAPIUtils.isTransactionAuthorized(result("{'txnId':'','status':'AUTHORIZED'}")));
		assertFalse(EzeAPIUtils.isTransactionAuthorized(result("not json")));
		assertFalse(EzeAPIUtils.isTransactionAuthorized(new Intent()));
		assertFalse(EzeAPIUtils.isTransactionAuthorized(null));
	}

	@Test
	public void resultIsShapedIntoGroups() throws Exception {
		// The shaper renames postingDate to txnDate, returns the amount as the string "100.5" and
		// keeps only batchNumber in addlData.
		JSONObject txn = EzeAPIUtils.returnTransactionObject(RESULT);
		assertEquals("T1", txn.getString("txnId"));
		assertEquals("2026-12-12", txn.getString("txnDate"));
		assertEquals("100.5", txn.getString("amount"));
		assertEquals("AUTHORIZED", txn.getString("status"));
		assertEquals("{\"batchNumber\":\"17\"}", txn.getJSONObject("addlData").toString());

		// These compare toString output, so they also pin key order and org.json's escaping of "/"
		// as "\/". externalRefNumber, externalRefNumber3 and externalRefNumbers become reference1,
		// reference3 and additionalReferences.
		assertEquals("{\"reference1\":\"R1\",\"reference3\":\"R3\",\"additionalReferences\":[\"A\"]}",
				EzeAPIUtils.returnReferencesObject(RESULT).toString());
		assertEquals("{\"walletProvider\":\"PAYTM\"}", EzeAPIUtils.returnWalletObject(RESULT).toString());
		assertEquals("{\"chequeNumber\":\"000123\"}", EzeAPIUtils.returnChequeObject(RESULT).toString());
		assertEquals("{\"maskedCardNo\":\"4111-XXXX-1111\",\"cardBrand\":\"VISA\",\"cardType\":\"CREDIT\"}",
				EzeAPIUtils.returnCardObject(RESULT).toString());
		assertEquals("{\"merchantName\":\"Cafe\"}", EzeAPIUtils.returnMerchantObject(RESULT).toString());
		// customerMobile and customerName become mobileNo and name.
		assertEquals("{\"mobileNo\":\"9000000001\",\"name\":\"Ravi\"}",
				EzeAPIUtils.returnCustomerObject(RESULT).toString());
		// chargeSlipDate and customerReceiptUrl become receiptDate and receiptUrl.
		assertEquals("{\"receiptDate\":\"2026-12-12\",\"receiptUrl\":\"http:\\/\\/r\\/1\"}",
				EzeAPIUtils.returnReceiptObject(RESULT).toString());
	}

	/**
	 * Wraps the result under the "responseData" key, the same key the example uses.
	 */
	private static Intent result(String json) {
		return new Intent().putExtra("responseData", json);
	}
}
