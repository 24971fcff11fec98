/*
 * Holds one license reply. parse splits the text at the first ':' into signed data and a
 * signature, splits the signed part on a literal '|', and copies the first six fields into the
 * public fields by position. Only parse and the one-argument constructor write fields, so
 * retryable, deviceId, deviceName and licensed keep their defaults.
 */
package us.evveno.android.licensing;

import android.text.TextUtils;

import java.util.regex.Pattern;

public class LicenseResponse {
	public int state;

	public boolean retryable;
	public int responseCode;
	public int versionCode;
	public long timestamp;
	public String packageName;
	public String userId;
	public String nonce;
	public String signature;
	public String deviceId;
	public String deviceName;
	public boolean licensed;

	public LicenseResponse() {
	}

	public LicenseResponse(int state) {
		this.state = state;
	}

	public void parse(String data) {
		String signedData;
		String signature;
		int index = data.indexOf(':');
		if (index != -1) {
			signedData = data.substring(0, index);
			signature = index >= data.length() ? "" : data.substring(index + 1);
		} else {
			signedData = data;
			signature = "";
		}

		String[] fields = TextUtils.split(signedData, Pattern.quote("|"));
		// Too few fields throws here. A non-numeric field 0, 1 or 5 throws NumberFormatException,
		// which is also an IllegalArgumentException. Example: "0|3|p|u|n|42:s" gives responseCode
		// 0, versionCode 3, timestamp 42 and signature "s".
		if (fields.length < 6) {
			throw new IllegalArgumentException("Wrong fields");
		}

		String responseType = fields[0];

		this.signature = signature;

		versionCode = Integer.parseInt(fields[1]);
		packageName = fields[2];
		userId = fields[3];
		nonce = fields[4];
		timestamp = Long.parseLong(fields[5]);
		responseCode = Integer.parseInt(responseType);
		if ("1".equals(responseType))
			responseCode = 1;
	}
}
