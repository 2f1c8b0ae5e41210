/*
 * Translates JSON request parameters and JSON transaction results into the values and shapes a
 * payment SDK call and its caller need, using static methods that hold no fields. Request getters
 * walk nested objects such as options, options.references, options.customer and cheque, re-parsing
 * each level from its string form. Depending on the getter, they turn absent, empty or unreadable
 * values into null, "" or 0. String codes are mapped onto EzeConstants enums and Bitmap compress
 * formats. The return*Object builders each parse the transaction text on their own and regroup or
 * rename fields, while returnTransactionObject gathers the leftover fields into addlData by
 * stripping the keys the group builders use.
 */
package com.fendania.api;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.ezetap.sdk.EzeConstants;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EzeAPIUtils {

	/**
	 * Turns three cases into one null result: the key is absent, the value reads as the empty
	 * string, or getString throws. Any other value is returned as read, so callers cannot tell
	 * which of the three cases occurred.
	 */
	public static String getData(JSONObject jsonConfigData, String keyName) {

		String value = null;
		if (jsonConfigData.has(keyName)) {
			try {
				value = jsonConfigData.getString(keyName);
				// The empty check runs first but cannot fail on null, because the literal is the
				// receiver of equalsIgnoreCase.
				if ("".equalsIgnoreCase(value) || value == null) {
					return null;
				}
			} catch (Exception e) {
				return null;
			}

		} else {
			return null;
		}

		return value;
	}

	/**
	 * emailID must be non-null, since length() is called on it before any check. The length test
	 * runs on the untrimmed text, so an all-blank string passes it, is trimmed to empty and then
	 * fails the pattern.
	 */
	public static boolean isEmailValid(String emailID) {
		boolean isValidEmail = false;
		if (emailID.length() > 0) {
			emailID = emailID.trim();
			isValidEmail =
					emailID.matches("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$");
		}
		return isValidEmail;
	}

	/**
	 * Reads JSON text from the intent's responseData extra and treats the payment as authorized
	 * only when a non-empty txnId is present and status equals AUTHORIZED in any letter case. A
	 * null intent, a missing or unparsable extra, or any other exception gives false. Example:
	 * {"txnId":"T1","status":"authorized"} gives true, while {"status":"AUTHORIZED"} gives false
	 * because txnId stays empty.
	 */
	public static boolean isTransactionAuthorized(Intent data) {
		try {
			if (data == null) {
				return false;
			}
			String txnId = "";
			String status = "";

			JSONObject response = new JSONObject(data.getStringExtra("responseData"));

			if (response.has("txnId")) {
				// get(...).toString() accepts numbers as well as strings, so a numeric txnId such
				// as 42 becomes "42".
				txnId = response.get("txnId").toString();
			}

			if (response.has("status")) {
				status = response.get("status").toString();
			}

			if ("".equals(txnId) || txnId == null) {
				return false;
			} else if (!"AUTHORIZED".equalsIgnoreCase(status)) {
				return false;

			} else {
				return true;
			}
		} catch (Exception ex) {

			return false;
		}
	}

	/**
	 * Returns each present value in its string form and "" when the key is absent or reading
	 * fails, so the builders below always store strings: an amount of 100.5 becomes "100.5".
	 */
	public static String getValueForKey(JSONObject object, String key) {
		try {
			if (!object.has(key)) {
				return "";
			} else {
				return object.get(key).toString();
			}

		} catch (Exception ex) {
			return "";
		}
	}

	/**
	 * Compares the argument case-insensitively with the toString of three channels, MOCK, NONE and
	 * USBA. Empty or any other text, BT included, gives null. The argument must be non-null
	 * because a method is called on it.
	 */
	public static EzeConstants.CommunicationChannel getCommunicationChannel(String communicationChannel) {
		if (communicationChannel.equalsIgnoreCase("")) {
			return null;
		} else if (communicationChannel.equalsIgnoreCase(EzeConstants.CommunicationChannel.MOCK.toString())) {
			return EzeConstants.CommunicationChannel.MOCK;
		} else if (communicationChannel.equalsIgnoreCase(EzeConstants.CommunicationChannel.NONE.toString())) {
			return EzeConstants.CommunicationChannel.NONE;
		} else if (communicationChannel.equalsIgnoreCase(EzeConstants.CommunicationChannel.USBA.toString())) {
			return EzeConstants.CommunicationChannel.USBA;
		} else {
			return null;
		}
	}

	/**
	 * Parses the transaction text into a working copy and moves each known top-level field into
	 * the result, renaming postingDate to txnDate. Each moved field is deleted from the copy, and
	 * whatever remains after the grouped keys are stripped becomes addlData. Example:
	 * {"txnId":"T1","amount":100,"merchantName":"M","foo":1} gives
	 * {"txnId":"T1","amount":"100","addlData":{"foo":1}}. Invalid JSON text throws out of the
	 * method.
	 */
	public static JSONObject returnTransactionObject(String transaction) throws Exception {
		JSONObject jsonTxn = new JSONObject(transaction);
		JSONObject txnObject = new JSONObject();

		if (jsonTxn.has("txnId")) {
			txnObject.put("txnId", getValueForKey(jsonTxn, "txnId"));
			jsonTxn.remove("txnId");
		}

		if (jsonTxn.has("postingDate")) {
			txnObject.put("txnDate", getValueForKey(jsonTxn, "postingDate"));
			jsonTxn.remove("postingDate");
		}

		if (jsonTxn.has("amount")) {
			txnObject.put("amount", getValueForKey(jsonTxn, "amount"));
			jsonTxn.remove("amount");
		}

		if (jsonTxn.has("amountOriginal")) {
			txnObject.put("amountOriginal", getValueForKey(jsonTxn, "amountOriginal"));
			jsonTxn.remove("amountOriginal");
		}

		if (jsonTxn.has("currencyCode")) {
			txnObject.put("currencyCode", getValueForKey(jsonTxn, "currencyCode"));
			jsonTxn.remove("currencyCode");
		}

		if (jsonTxn.has("paymentMode")) {
			txnObject.put("paymentMode", getValueForKey(jsonTxn, "paymentMode"));
			jsonTxn.remove("paymentMode");
		}

		if (jsonTxn.has("authCode")) {
			txnObject.put("authCode", getValueForKey(jsonTxn, "authCode"));
			jsonTxn.remove("authCode");
		}

		if (jsonTxn.has("deviceSerial")) {
			txnObject.put("deviceSerial", getValueForKey(jsonTxn, "deviceSerial"));
			jsonTxn.remove("deviceSerial");
		}

		if (jsonTxn.has("mid")) {
			txnObject.put("mid", getValueForKey(jsonTxn, "mid"));
			jsonTxn.remove("mid");
		}

		if (jsonTxn.has("tid")) {
			txnObject.put("tid", getValueForKey(jsonTxn, "tid"));
			jsonTxn.remove("tid");
		}

		if (jsonTxn.has("emiId")) {
			txnObject.put("emiId", getValueForKey(jsonTxn, "emiId"));
			jsonTxn.remove("emiId");
		}

		if (jsonTxn.has("signReqd")) {
			txnObject.put("signReqd", getValueForKey(jsonTxn, "signReqd"));
			jsonTxn.remove("signReqd");
		}

		if (jsonTxn.has("status")) {
			txnObject.put("status", getValueForKey(jsonTxn, "status"));
			jsonTxn.remove("status");
		}

		if (jsonTxn.has("rrNumber")) {
			txnObject.put("rrNumber", getValueForKey(jsonTxn, "rrNumber"));
			jsonTxn.remove("rrNumber");
		}

		// success is dropped outright, so it reaches neither the result nor addlData.
		if (jsonTxn.has("success")) {
			jsonTxn.remove("success");
		}

		// This must follow all removals above, because getTxnAddlData keeps whatever keys remain
		// in jsonTxn. A field that was copied but not removed would appear in addlData as well.
		txnObject.put("addlData", getTxnAddlData(jsonTxn));

		return txnObject;
	}

	/**
	 * Removes in place every key that the grouped builders (references, wallet, cheque, card,
	 * merchant, customer, receipt) read, and returns the same object it was given. These key lists
	 * have to match those builders, or a grouped field also shows up in addlData. On an exception
	 * it returns a new empty object instead.
	 */
	private static JSONObject getTxnAddlData(JSONObject txn) {

		String[] referencesKeys = { "externalRefNumber", "externalRefNumber2", "externalRefNumber3",
				"externalRefNumbers" };
		String[] walletKeys =
				{ "walletProvider", "walletCustomerAuthId", "walletChannelId", "walletMid", "walletAcquirer",
						"walletRefTxnId" };
		String[] chequeKeys = { "bankCode", "chequeNumber", "chequeDate", "bankName", "bankAccountNo" };

		String[] cardKeys = { "formattedPan", "paymentCardBrand", "paymentCardType" };
		String[] merchantKeys = { "merchantName", "merchantCode" };
		String[] customerKeys = { "customerEmail", "customerMobile", "customerName" };
		String[] receiptKeys = { "chargeSlipDate", "customerReceiptUrl", "success" };

		try {
			ArrayList<String[]> allKeys = new ArrayList<>();
			allKeys.add(referencesKeys);
			allKeys.add(walletKeys);
			allKeys.add(chequeKeys);
			allKeys.add(cardKeys);
			allKeys.add(merchantKeys);
			allKeys.add(customerKeys);
			allKeys.add(receiptKeys);

			for (String[] keys : allKeys) {
				for (String key : keys) {
					if (txn.has(key)) {
						txn.remove(key);
					}
				}
			}

			return txn;
		} catch (Exception ex) {
			return new JSONObject();
		}

	}

	/**
	 * Maps DEMO, QA, PROD, UAT and DEBUG, in any letter case, to the matching EZETAP_* mode. Empty
	 * or other text gives null. A null argument is not handled, because equalsIgnoreCase is called
	 * on it.
	 */
	public static EzeConstants.AppMode getAppMode(String appMode) {
		if (appMode.equalsIgnoreCase("")) {
			return null;
		} else if (appMode.equalsIgnoreCase("DEMO")) {
			return EzeConstants.AppMode.EZETAP_DEMO;
		} else if (appMode.equalsIgnoreCase("QA")) {
			return EzeConstants.AppMode.EZETAP_QA;
		} else if (appMode.equalsIgnoreCase("PROD")) {
			return EzeConstants.AppMode.EZETAP_PROD;
		} else if (appMode.equalsIgnoreCase("UAT")) {
			return EzeConstants.AppMode.EZETAP_UAT;
		} else if (appMode.equalsIgnoreCase("DEBUG")) {
			return EzeConstants.AppMode.EZETAP_DEBUG;
		} else {
			return null;
		}
	}

	/**
	 * Only USERID, in any letter case, selects the custom login. APPKEY, null and every other
	 * value fall back to the bypass mode; null is accepted because the literal is the receiver in
	 * each comparison.
	 */
	public static EzeConstants.LoginAuthMode getLoginAuthCode(String authType) {
		if ("USERID".equalsIgnoreCase(authType)) {
			return EzeConstants.LoginAuthMode.EZETAP_LOGIN_CUSTOM;
		} else if ("APPKEY".equalsIgnoreCase(authType)) {
			return EzeConstants.LoginAuthMode.EZETAP_LOGIN_BYPASS;
		} else {
			return EzeConstants.LoginAuthMode.EZETAP_LOGIN_BYPASS;
		}
	}

	/**
	 * Re-parses the image value's string form as a JSON object and maps imageType jpeg, png or
	 * webp, in any case, to the matching CompressFormat. A missing or empty imageType, or any
	 * other type, gives null. A missing image key, or image text that is not a JSON object, throws
	 * to the caller.
	 */
	public static Bitmap.CompressFormat getImageFormat(JSONObject jsonParams) throws Exception {
		JSONObject imageObj = new JSONObject(jsonParams.get("image").toString());

		if (imageObj.has("imageType")) {
			if (imageObj.get("imageType").toString().equalsIgnoreCase("")) {
				return null;
			} else if (imageObj.get("imageType").toString().equalsIgnoreCase("jpeg")) {
				return Bitmap.CompressFormat.JPEG;
			} else if (imageObj.get("imageType").toString().equalsIgnoreCase("png")) {
				return Bitmap.CompressFormat.PNG;
			} else if (imageObj.get("imageType").toString().equalsIgnoreCase("webp")) {
				return Bitmap.CompressFormat.WEBP;
			} else {
				return null;
			}
		}
		return null;
	}

	/**
	 * Decodes imageData from Base64 with default flags and builds a Bitmap from the bytes. Without
	 * imageData it returns null. Malformed Base64 or a missing image key throws, and bytes that
	 * are not a decodable image yield BitmapFactory's null result.
	 */
	public static Bitmap getImageBitmap(JSONObject jsonParams) throws Exception {
		JSONObject imageObj = new JSONObject(jsonParams.get("image").toString());
		if (imageObj.has("imageData")) {
			byte[] decodedString = Base64.decode(imageObj.get("imageData").toString(), Base64.DEFAULT);
			return BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);

		}
		return null;
	}

	// Returns the flow code for attaching an image or signature to a transaction
	public static int getAttachSignFlow(JSONObject jsonParams) {
		// The result depends only on which keys exist. No image gives 9. An image with imageData
		// gives 11 when the top-level params (not the image object) carry emiId, and 10 otherwise.
		// An image without imageData, or image text that fails to parse, gives 12.
		if (jsonParams.has("image")) {
			try {
				JSONObject imageObj = new JSONObject(jsonParams.get("image").toString());
				if (imageObj.has("imageData")) {
					if (jsonParams.has("emiId")) {
						return 11;
					} else {
						return 10;
					}
				}
				return 12;

			} catch (Exception ex) {
				return 12;
			}

		}
		return 9;
	}

	/**
	 * Absent or empty emiId gives null. Any other value is returned in its string form, so a JSON
	 * null value comes back as the text "null".
	 */
	public static String getEmiID(JSONObject jsonParams) throws Exception {
		String emiId = null;
		if (jsonParams.has("emiId")) {
			if (jsonParams.get("emiId").toString().equalsIgnoreCase("")) {
				return null;
			} else {
				emiId = jsonParams.get("emiId").toString();
			}
		}

		return emiId;
	}

	/**
	 * Uses the payment mode to decide which amounts must be present. SALE needs amount, CASHBACK
	 * needs at least one of amount and payBackAmount, and CASH@POS needs payBackAmount; any other
	 * mode, null included, is invalid. Only null is checked here, because getAmount and
	 * getAmountCashBack already turn non-positive values into null, so an amount of 0 in SALE mode
	 * ends up invalid.
	 */
	public static boolean isAmountInvalid(Double amount, Double payBackAmount, String paymentMode) {

		if ("SALE".equalsIgnoreCase(paymentMode)) {
			if (amount == null) {
				return true;
			} else {
				return false;
			}
		} else if ("CASHBACK".equalsIgnoreCase(paymentMode)) {
			if (amount == null && payBackAmount == null) {
				return true;
			} else {
				return false;
			}
		} else if ("CASH@POS".equalsIgnoreCase(paymentMode)) {
			if (payBackAmount == null) {
				return true;
			} else {
				return false;
			}
		} else {
			return true;
		}

	}

	/**
	 * Renames externalRefNumber, externalRefNumber2 and externalRefNumber3 to reference1,
	 * reference2 and reference3, and copies the externalRefNumbers array as additionalReferences.
	 * Like the other builders it parses its own copy of the text, so calling it before or after
	 * returnTransactionObject gives the same result.
	 */
	public static JSONObject returnReferencesObject(String transaction) throws Exception {
		JSONObject jsonTxn = new JSONObject(transaction);
		JSONObject refObj = new JSONObject();

		if (jsonTxn.has("externalRefNumber")) {
			refObj.put("reference1", getValueForKey(jsonTxn, "externalRefNumber"));
		}

		if (jsonTxn.has("externalRefNumber2")) {
			refObj.put("reference2", getValueForKey(jsonTxn, "externalRefNumber2"));
		}

		if (jsonTxn.has("externalRefNumber3")) {
			refObj.put("reference3", getValueForKey(jsonTxn, "externalRefNumber3"));
		}

		if (jsonTxn.has("externalRefNumbers")) {
			// getJSONArrayFromObject throws if externalRefNumbers is not an array, and that
			// exception propagates out of this method.
			refObj.put("additionalReferences", getJSONArrayFromObject(jsonTxn, "externalRefNumbers"));
		}

		return refObj;
	}

	/**
	 * Gives an empty array when the key is absent; a present value that is not an array makes
	 * getJSONArray throw.
	 */
	public static JSONArray getJSONArrayFromObject(JSONObject json, String key) throws Exception {
		JSONArray array = new JSONArray();
		if (json.has(key)) {
			array = json.getJSONArray(key);
		}

		return array;
	}

	/**
	 * Copies the six wallet fields under their own names, each as a string. Absent fields are left
	 * out, so an empty object means none were present.
	 */
	public static JSONObject returnWalletObject(String transaction) throws Exception {
		JSONObject jsonTxn = new JSONObject(transaction);
		JSONObject txnWalletObject = new JSONObject();

		if (jsonTxn.has("walletProvider")) {
			txnWalletObject.put("walletProvider", getValueForKey(jsonTxn, "walletProvider"));
		}

		if (jsonTxn.has("walletCustomerAuthId")) {
			txnWalletObject.put("walletCustomerAuthId", getValueForKey(jsonTxn, "walletCustomerAuthId"));
		}

		if (jsonTxn.has("walletChannelId")) {
			txnWalletObject.put("walletChannelId", getValueForKey(jsonTxn, "walletChannelId"));
		}

		if (jsonTxn.has("walletMid")) {
			txnWalletObject.put("walletMid", getValueForKey(jsonTxn, "walletMid"));
		}

		if (jsonTxn.has("walletAcquirer")) {
			txnWalletObject.put("walletAcquirer", getValueForKey(jsonTxn, "walletAcquirer"));
		}

		if (jsonTxn.has("walletRefTxnId")) {
			txnWalletObject.put("walletRefTxnId", getValueForKey(jsonTxn, "walletRefTxnId"));
		}

		return txnWalletObject;
	}

	/**
	 * Follows the wallet builder's pattern for the five cheque fields, keeping the input key
	 * names.
	 */
	public static JSONObject returnChequeObject(String transaction) throws Exception {
		JSONObject jsonTxn = new JSONObject(transaction);
		JSONObject txnChequeObject = new JSONObject();

		if (jsonTxn.has("bankCode")) {
			txnChequeObject.put("bankCode", getValueForKey(jsonTxn, "bankCode"));
		}

		if (jsonTxn.has("chequeNumber")) {
			txnChequeObject.put("chequeNumber", getValueForKey(jsonTxn, "chequeNumber"));
		}

		if (jsonTxn.has("chequeDate")) {
			txnChequeObject.put("chequeDate", getValueForKey(jsonTxn, "chequeDate"));
		}

		if (jsonTxn.has("bankName")) {
			txnChequeObject.put("bankName", getValueForKey(jsonTxn, "bankName"));
		}

		if (jsonTxn.has("bankAccountNo")) {
			txnChequeObject.put("bankAccountNo", getValueForKey(jsonTxn, "bankAccountNo"));
		}

		return txnChequeObject;
	}

	/**
	 * Renames formattedPan to maskedCardNo, paymentCardBrand to cardBrand and paymentCardType to
	 * cardType.
	 */
	public static JSONObject returnCardObject(String transaction) throws Exception {
		JSONObject jsonTxn = new JSONObject(transaction);
		JSONObject cardObject = new JSONObject();

		if (jsonTxn.has("formattedPan")) {
			cardObject.put("maskedCardNo", getValueForKey(jsonTxn, "formattedPan"));
		}

		if (jsonTxn.has("paymentCardBrand")) {
			cardObject.put("cardBrand", getValueForKey(jsonTxn, "paymentCardBrand"));
		}

		if (jsonTxn.has("paymentCardType")) {
			cardObject.put("cardType", getValueForKey(jsonTxn, "paymentCardType"));
		}

		return cardObject;
	}

	/**
	 * Copies merchantName and merchantCode under the same names.
	 */
	public static JSONObject returnMerchantObject(String transaction) throws Exception {
		JSONObject jsonTxn = new JSONObject(transaction);
		JSONObject merchantObject = new JSONObject();

		if (jsonTxn.has("merchantName")) {
			merchantObject.put("merchantName", getValueForKey(jsonTxn, "merchantName"));
		}

		if (jsonTxn.has("merchantCode")) {
			merchantObject.put("merchantCode", getValueForKey(jsonTxn, "merchantCode"));
		}

		return merchantObject;
	}

	/**
	 * Renames customerEmail, customerMobile and customerName to email, mobileNo and name. These
	 * are the keys that getEmailID, getMobileNumber and getCustomerName read under
	 * options.customer.
	 */
	public static JSONObject returnCustomerObject(String transaction) throws Exception {
		JSONObject jsonTxn = new JSONObject(transaction);
		JSONObject customerObject = new JSONObject();

		if (jsonTxn.has("customerEmail")) {
			customerObject.put("email", getValueForKey(jsonTxn, "customerEmail"));
		}

		if (jsonTxn.has("customerMobile")) {
			customerObject.put("mobileNo", getValueForKey(jsonTxn, "customerMobile"));
		}

		if (jsonTxn.has("customerName")) {
			customerObject.put("name", getValueForKey(jsonTxn, "customerName"));
		}

		return customerObject;
	}

	/**
	 * Renames chargeSlipDate to receiptDate and customerReceiptUrl to receiptUrl. success appears
	 * in getTxnAddlData's receipt list but is not copied here.
	 */
	public static JSONObject returnReceiptObject(String transaction) throws Exception {
		JSONObject jsonTxn = new JSONObject(transaction);
		JSONObject receiptObject = new JSONObject();

		if (jsonTxn.has("chargeSlipDate")) {
			receiptObject.put("receiptDate", getValueForKey(jsonTxn, "chargeSlipDate"));
		}

		if (jsonTxn.has("customerReceiptUrl")) {
			receiptObject.put("receiptUrl", getValueForKey(jsonTxn, "customerReceiptUrl"));
		}

		return receiptObject;
	}

	/**
	 * Copies each entry of options.addlData into a Hashtable as its JSON value object, then adds
	 * the same device-serial entries that getDeviceSerial builds. Any exception is swallowed, and
	 * the entries added up to that point are returned.
	 */
	public static Hashtable<String, Object> getAddlData(JSONObject jsonParams) {

		Hashtable<String, Object> hash = new Hashtable<String, Object>();
		JSONObject jsonOptions;
		String key;
		Iterator<String> keysItr;
		try {

			if (jsonParams.has("options")) {
				jsonOptions = new JSONObject(jsonParams.get("options").toString());
				if (jsonOptions.has("addlData")) {
					JSONObject addlData = new JSONObject(jsonOptions.get("addlData").toString());
					keysItr = addlData.keys();
					while (keysItr.hasNext()) {
						key = keysItr.next();
						hash.put(key, addlData.get(key));
					}

				}
			}
			// These puts come after the addlData loop, so they overwrite any communicationDeviceId
			// or preferredCommunication key passed in addlData.
			if (EzetapUserConfig.getDeviceSerial() != null) {
				hash.put("communicationDeviceId", EzetapUserConfig.getDeviceSerial());
				hash.put("preferredCommunication", EzeConstants.CommunicationChannel.BT);
			}

		} catch (Exception ex) {

		}
		return hash;
	}

	/**
	 * Builds the app-data table from options: a non-empty payToAccount becomes
	 * preSelectedTerminalLabel, then every options.appData entry is copied. Because appData is
	 * copied second, an appData key named preSelectedTerminalLabel replaces the payToAccount
	 * value. Exceptions are swallowed and the partial table is returned.
	 */
	public static Hashtable<String, Object> getAppData(JSONObject jsonParams) {

		Hashtable<String, Object> hash = new Hashtable<String, Object>();
		JSONObject jsonOptions;
		String key;
		Iterator<String> keysItr;

		try {
			if (jsonParams.has("options")) {
				jsonOptions = new JSONObject(jsonParams.get("options").toString());
				if (jsonOptions.has("payToAccount")) {
					String payToLabel = jsonOptions.get("payToAccount").toString();
					if (!"".equals(payToLabel) && payToLabel != null)
						hash.put("preSelectedTerminalLabel", payToLabel);
				}
				if (jsonOptions.has("appData")) {
					JSONObject appData = new JSONObject(jsonOptions.get("appData").toString());
					keysItr = appData.keys();
					while (keysItr.hasNext()) {
						key = keysItr.next();
						hash.put(key, appData.get(key));
					}

				}
			}
		} catch (Exception ex) {

		}
		return hash;
	}

	/**
	 * Absent or empty txnId gives null; otherwise the string form is returned, so {"txnId":12}
	 * gives "12".
	 */
	public static String getTransactionID(JSONObject jsonParams) throws Exception {
		String transactionID = null;
		if (jsonParams.has("txnId")) {
			String txnId = jsonParams.get("txnId").toString();
			if ("".equalsIgnoreCase(txnId)) {
				return null;
			} else {
				transactionID = txnId;
			}
		}

		return transactionID;
	}

	/**
	 * Reads options.amountCashback as a double. Absent, zero, negative or unparseable values all
	 * give null, so isAmountInvalid only needs a null check. Example: "50" gives 50.0, while "-5"
	 * gives null.
	 */
	public static Double getAmountCashBack(JSONObject jsonParams) {
		Double amtCashback = null;
		JSONObject jsonOptions;
		try {
			if (jsonParams.has("options")) {
				jsonOptions = new JSONObject(jsonParams.get("options").toString());
				if (jsonOptions.has("amountCashback")) {
					amtCashback = Double.parseDouble(jsonOptions.get("amountCashback").toString());
					if (amtCashback <= 0) {
						return null;
					}
				}
			}

		} catch (Exception ex) {

			return null;
		}
		return amtCashback;
	}

	/**
	 * Reads options.references.additionalReferences into a String array, one element per entry, in
	 * order. Missing options, references or array, or a value that is not an array, gives null; an
	 * empty array gives a zero-length array.
	 */
	public static String[] getAdditionalReferences(JSONObject jsonParams) {
		JSONObject jsonOptions;
		JSONObject jsonReferences;
		JSONArray references;
		try {
			if (jsonParams.has("options")) {
				jsonOptions = new JSONObject(jsonParams.get("options").toString());
				if (jsonOptions.has("references")) {
					jsonReferences = new JSONObject(jsonOptions.get("references").toString());
					if (jsonReferences.has("additionalReferences")) {
						references = jsonReferences.getJSONArray("additionalReferences");
						String[] addRefs = new String[references.length()];
						for (int i = 0; i < references.length(); i++) {
							addRefs[i] = references.get(i).toString();
						}
						return addRefs;

					} else {
						return null;
					}
				} else {
					return null;
				}
			} else {
				return null;
			}

		} catch (Exception ex) {

			return null;
		}
	}

	/**
	 * Reads options.references.reference3. Absent, empty or failed reads give null.
	 */
	public static String getExternalReference2(JSONObject jsonParams) {
		JSONObject jsonOptions;
		JSONObject jsonReferences;
		try {
			if (jsonParams.has("options")) {
				jsonOptions = new JSONObject(jsonParams.get("options").toString());
				if (jsonOptions.has("references")) {
					jsonReferences = new JSONObject(jsonOptions.get("references").toString());
					if (jsonReferences.has("reference3")) {
						String reference = jsonReferences.get("reference3").toString();
						if ("".equalsIgnoreCase(reference)) {
							return null;
						} else {
							return reference;
						}

					} else {
						return null;
					}
				} else {
					return null;
				}
			} else {
				return null;
			}

		} catch (Exception ex) {

			return null;
		}
	}

	/**
	 * Reads options.references.reference2, with the same null rules as getExternalReference2.
	 */
	public static String getExternalReference1(JSONObject jsonParams) {
		JSONObject jsonOptions;
		JSONObject jsonReferences;
		try {
			if (jsonParams.has("options")) {
				jsonOptions = new JSONObject(jsonParams.get("options").toString());
				if (jsonOptions.has("references")) {
					jsonReferences = new JSONObject(jsonOptions.get("references").toString());
					if (jsonReferences.has("reference2")) {
						String reference = jsonReferences.get("reference2").toString();
						if ("".equalsIgnoreCase(reference)) {
							return null;
						} else {
							return reference;
						}

					} else {
						return null;
					}
				} else {
					return null;
				}
			} else {
				return null;
			}

		} catch (Exception ex) {

			return null;
		}
	}

	/**
	 * Absent or empty mode gives null. Otherwise the string is returned with its case unchanged,
	 * and isAmountInvalid compares it case-insensitively.
	 */
	public static String getPaymentMode(JSONObject jsonParams) throws Exception {
		String mode = null;
		if (jsonParams.has("mode")) {
			mode = jsonParams.get("mode").toString();
			if ("".equalsIgnoreCase(mode)) {
				return null;
			}
		}
		return mode;
	}

	/**
	 * Parses amount as a double and maps zero or negative values to null. Unlike getAmountCashBack
	 * it catches nothing, so a non-numeric amount throws NumberFormatException to the caller.
	 * Example: "12.50" gives 12.5, while "0" gives null.
	 */
	public static Double getAmount(JSONObject jsonParams) throws Exception {
		Double amt = null;
		if (jsonParams.has("amount")) {
			amt = Double.parseDouble(jsonParams.get("amount").toString());
			if (amt <= 0) {
				return null;
			}
		}
		return amt;
	}

	/**
	 * Reads agentName. An absent or empty value gives null.
	 */
	public static String getUserNameForTransHistory(JSONObject jsonParams) throws Exception {
		String userName = null;
		if (jsonParams.has("agentName")) {
			String username = jsonParams.get("agentName").toString();
			if ("".equalsIgnoreCase(username)) {
				return null;
			} else {
				userName = username;
			}
		}
		return userName;
	}

	/**
	 * Reads options.references.reference1. Absent, empty or failed reads give null.
	 */
	public static String getOrderNumber(JSONObject jsonParams) {
		JSONObject jsonOptions;
		JSONObject jsonReferences;
		try {
			if (jsonParams.has("options")) {
				jsonOptions = new JSONObject(jsonParams.get("options").toString());
				if (jsonOptions.has("references")) {
					jsonReferences = new JSONObject(jsonOptions.get("references").toString());
					if (jsonReferences.has("reference1")) {
						String orderNum = jsonReferences.get("reference1").toString();
						if ("".equalsIgnoreCase(orderNum)) {
							return null;
						} else {
							return orderNum;
						}

					} else {
						return null;
					}
				} else {
					return null;
				}
			} else {
				return null;
			}

		} catch (Exception ex) {

			return null;
		}
	}

	/**
	 * The cheque getters return "" rather than null for a missing cheque object, a missing field,
	 * an empty value or a read error, so callers always get a non-null string.
	 */
	public static String getChequeNumber(JSONObject jsonParams) {
		JSONObject jsonCheque;
		try {
			if (jsonParams.has("cheque")) {
				jsonCheque = new JSONObject(jsonParams.get("cheque").toString());
				if (jsonCheque.has("chequeNumber")) {
					String chqNumber = jsonCheque.get("chequeNumber").toString();
					if ("".equalsIgnoreCase(chqNumber)) {
						return "";
					} else {
						return chqNumber;
					}

				} else {
					return "";
				}

			} else {
				return "";
			}

		} catch (Exception ex) {

			return "";
		}
	}

	/**
	 * Follows getChequeNumber's empty-string rules for cheque.bankCode.
	 */
	public static String getBankCode(JSONObject jsonParams) {
		JSONObject jsonCheque;
		try {
			if (jsonParams.has("cheque")) {
				jsonCheque = new JSONObject(jsonParams.get("cheque").toString());
				if (jsonCheque.has("bankCode")) {
					String bankCode = jsonCheque.get("bankCode").toString();
					if ("".equalsIgnoreCase(bankCode)) {
						return "";
					} else {
						return bankCode;
					}

				} else {
					return "";
				}

			} else {
				return "";
			}

		} catch (Exception ex) {

			return "";
		}
	}

	/**
	 * Follows getChequeNumber's empty-string rules for cheque.bankName.
	 */
	public static String getBankName(JSONObject jsonParams) {
		JSONObject jsonCheque;
		try {
			if (jsonParams.has("cheque")) {
				jsonCheque = new JSONObject(jsonParams.get("cheque").toString());
				if (jsonCheque.has("bankName")) {
					String bankName = jsonCheque.get("bankName").toString();
					if ("".equalsIgnoreCase(bankName)) {
						return "";
					} else {
						return bankName;
					}

				} else {
					return "";
				}

			} else {
				return "";
			}

		} catch (Exception ex) {

			return "";
		}
	}

	/**
	 * Follows getChequeNumber's empty-string rules for cheque.bankAccountNo.
	 */
	public static String getBankAccNumber(JSONObject jsonParams) {
		JSONObject jsonCheque;
		try {
			if (jsonParams.has("cheque")) {
				jsonCheque = new JSONObject(jsonParams.get("cheque").toString());
				if (jsonCheque.has("bankAccountNo")) {
					String bankAccNum = jsonCheque.get("bankAccountNo").toString();
					if ("".equalsIgnoreCase(bankAccNum)) {
						return "";
					} else {
						return bankAccNum;
					}

				} else {
					return "";
				}

			} else {
				return "";
			}

		} catch (Exception ex) {

			return "";
		}
	}

	/**
	 * Follows getChequeNumber's empty-string rules for cheque.chequeDate.
	 */
	public static String getChequeDate(JSONObject jsonParams) {
		JSONObject jsonCheque;
		try {
			if (jsonParams.has("cheque")) {
				jsonCheque = new JSONObject(jsonParams.get("cheque").toString());
				if (jsonCheque.has("chequeDate")) {
					String chqDate = jsonCheque.get("chequeDate").toString();
					if ("".equalsIgnoreCase(chqDate)) {
						return "";
					} else {
						return chqDate;
					}

				} else {
					return "";
				}

			} else {
				return "";
			}

		} catch (Exception ex) {

			return "";
		}
	}

	/**
	 * Reads options.customer.name. It gives null when any level is absent, the value is empty or a
	 * read fails.
	 */
	public static String getCustomerName(JSONObject jsonParams) {
		JSONObject jsonOptions;
		JSONObject jsonCustomer;
		try {
			if (jsonParams.has("options")) {
				jsonOptions = new JSONObject(jsonParams.get("options").toString());
				if (jsonOptions.has("customer")) {
					jsonCustomer = new JSONObject(jsonOptions.get("customer").toString());

					if (jsonCustomer.has("name")) {
						String name = jsonCustomer.get("name").toString();
						if ("".equalsIgnoreCase(name)) {
							return null;
						} else {
							return name;
						}
					} else {
						return null;
					}
				} else {
					return null;
				}
			} else {
				return null;
			}
		} catch (Exception ex) {
			return null;
		}
	}

	/**
	 * Reads options.provider, with null for an absent or empty value or a failed read.
	 */
	public static String getProvider(JSONObject jsonParams) {
		JSONObject jsonOptions;
		try {
			if (jsonParams.has("options")) {
				jsonOptions = new JSONObject(jsonParams.get("options").toString());
				if (jsonOptions.has("provider")) {
					String provider = jsonOptions.get("provider").toString();
					if ("".equalsIgnoreCase(provider)) {
						return null;
					} else {
						return provider;
					}

				} else {
					return null;
				}
			} else {
				return null;
			}

		} catch (Exception ex) {

			return null;
		}
	}

	/**
	 * Reads options.customer.mobileNo, with the same null rules as getCustomerName.
	 */
	public static String getMobileNumber(JSONObject jsonParams) {
		JSONObject jsonOptions;
		JSONObject jsonCustomer;
		try {
			if (jsonParams.has("options")) {
				jsonOptions = new JSONObject(jsonParams.get("options").toString());
				if (jsonOptions.has("customer")) {
					jsonCustomer = new JSONObject(jsonOptions.get("customer").toString());
					if (jsonCustomer.has("mobileNo")) {
						String mobileNum = jsonCustomer.get("mobileNo").toString();
						if ("".equalsIgnoreCase(mobileNum)) {
							return null;
						} else {
							return mobileNum;
						}
					} else {
						return null;
					}
				} else {
					return null;
				}

			} else {
				return null;
			}

		} catch (Exception ex) {

			return null;
		}
	}

	/**
	 * Reads options.customer.email, with the same null rules as getCustomerName.
	 */
	public static String getEmailID(JSONObject jsonParams) {
		JSONObject jsonOptions;
		JSONObject jsonCustomer;
		try {
			if (jsonParams.has("options")) {
				jsonOptions = new JSONObject(jsonParams.get("options").toString());
				if (jsonOptions.has("customer")) {
					jsonCustomer = new JSONObject(jsonOptions.get("customer").toString());

					if (jsonCustomer.has("email")) {
						String email = jsonCustomer.get("email").toString();
						if ("".equalsIgnoreCase(email)) {
							return null;
						} else {
							return email;
						}
					} else {
						return null;
					}
				} else {
					return null;
				}

			} else {
				return null;
			}

		} catch (Exception ex) {

			return null;
		}
	}

	/**
	 * Reads options.amountTip as a double and returns it unboxed as a primitive, so "15.5" gives
	 * 15.5.
	 */
	public static double getTip(JSONObject jsonParams) {
		JSONObject jsonOptions;
		Double tip;

		try {
			if (jsonParams.has("options")) {
				jsonOptions = new JSONObject(jsonParams.get("options").toString());
				if (jsonOptions.has("amountTip")) {
					tip = Double.parseDouble(jsonOptions.get("amountTip").toString());
					if (tip <= 0) {
						// A missing, non-positive or unparseable tip all give 0.0, never null.
						return 0;
					} else {
						return tip;
					}
				} else {
					return 0;
				}

			} else {
				return 0;
			}

		} catch (Exception ex) {

			return 0;
		}
	}

	/**
	 * Returns an empty table when no device serial is configured. Otherwise it pairs the serial
	 * with the BT channel as the preferred communication.
	 */
	public static Hashtable<String, Object> getDeviceSerial() {

		Hashtable<String, Object> hash = new Hashtable<String, Object>();

		if (EzetapUserConfig.getDeviceSerial() != null) {
			hash.put("communicationDeviceId", EzetapUserConfig.getDeviceSerial());
			hash.put("preferredCommunication", EzeConstants.CommunicationChannel.BT);
		}

		return hash;
	}

	/**
	 * Reads options.labels into a String array. It returns null when options or labels is missing
	 * or reading fails, and a zero-length array for an empty labels array.
	 */
	public static String[] getLabels(JSONObject jsonParams) {
		JSONObject jsonOptions;
		JSONArray jsonLabels;
		String[] labels = null;
		try {
			if (jsonParams.has("options")) {
				jsonOptions = new JSONObject(jsonParams.get("options").toString());
				if (jsonOptions.has("labels")) {
					jsonLabels = jsonOptions.getJSONArray("labels");
					labels = new String[jsonLabels.length()];
					for (int i = 0; i < jsonLabels.length(); i++) {
						labels[i] = jsonLabels.get(i).toString();
					}

				} else {
					return labels;
				}
			} else {
				return labels;
			}

		} catch (Exception ex) {

			return null;
		}

		return labels;

	}

	/**
	 * Starts from options.labels when they can be read, otherwise from an empty array, and always
	 * appends WALLET_USER_ followed by the configured user name. Example: labels ["A"] with user
	 * name u1 give ["A","WALLET_USER_u1"], and no labels give ["WALLET_USER_u1"].
	 */
	public static String[] getLabelsForWalletPay(JSONObject jsonParams) {
		JSONObject jsonOptions;
		JSONArray jsonLabels = new JSONArray();
		String[] labels = null;
		try {
			if (jsonParams.has("options")) {
				jsonOptions = new JSONObject(jsonParams.get("options").toString());
				if (jsonOptions.has("labels")) {
					jsonLabels = jsonOptions.getJSONArray("labels");
				}
			}
		} catch (Exception ex) {

		}
		// The array being appended to belongs to the options object parsed from a string copy, so
		// the caller's jsonParams is left unchanged.
		jsonLabels.put("WALLET_USER_" + EzetapUserConfig.getUserName());
		labels = new String[jsonLabels.length()];
		try {
			for (int i = 0; i < jsonLabels.length(); i++) {
				labels[i] = jsonLabels.get(i).toString();
			}
			return labels;
		} catch (JSONException jex) {
			// If copying the labels fails, the result falls back to the user label alone.
			return new String[] { "WALLET_USER_" + EzetapUserConfig.getUserName() };
		}
	}

}
