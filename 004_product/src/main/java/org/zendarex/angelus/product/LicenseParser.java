/*
 * Turns an encrypted license key into a ProductLicense: the hex key is decrypted with a
 * password-based tool, split on '|', and rebuilt field by field before
 * ProductLicense.parseLicenseData reads it. The rebuild checks the update date against today and
 * replaces it with today. It also turns a day count into an expiry date counted from today and
 * inserts a hash of the decrypted text. A null key gives null, and decrypt errors and an expired
 * date are thrown to the caller.
 */
package org.zendarex.angelus.product;

import org.zendarex.angelus.product.workbench.security.PBETool;
import org.zendarex.develop.framework.util.BytesUtils;
import org.zendarex.develop.framework.util.DateUtils;
import org.zendarex.develop.plugin.products.ICustomerInfo;
import org.zendarex.develop.plugin.products.IProductInfo;
import org.zendarex.develop.plugin.products.LicenseSerialExpiredException;

public class LicenseParser implements ICustomerInfo, IProductInfo {
	public LicenseParser() {}

	public static ProductLicense parseLicense(String licenseKeyString) throws LicenseSerialExpiredException, Exception {
		ProductLicense license = null;
		String licenseString = null;

		if ( licenseKeyString != null ) {
			licenseString = decrypt(
									"<LICENSE_KEY_PREFIX>",
									"<LICENSE_VENDOR_KEY>",
									licenseKeyString);

			if ( licenseString != null ) {
				license = buildLicense(licenseString);
			}
		}
		return license;
	}

	private static ProductLicense buildLicense(String licenseString) throws LicenseSerialExpiredException, Exception {
		ProductLicense license = null;

		String currentDate = DateUtils.getToDate("yyyy-MM-dd");
		StringBuffer newLicenseString = new StringBuffer();

		// Empty fields among the first six are skipped rather than kept as empty slots, so later
		// fields shift left in the rebuilt string.
		String[] tokens = licenseString.split("\\|");

		if ( tokens.length > 0 ) {
			if ( tokens[0].length() > 0 ) {
				newLicenseString.append(tokens[0]);
			}
		}

		if ( tokens.length > 1 ) {
			if ( tokens[1].length() > 0 ) {
				newLicenseString.append("|").append(tokens[1]);
			}
		}

		if ( tokens.length > 2 ) {
			if ( tokens[2].length() > 0 ) {
				newLicenseString.append("|").append(tokens[2]);
			}
		}

		// 최신버전 업데이트 날짜 확인
		if ( tokens.length > 3 ) {
			if ( tokens[3].length() > 0 ) {
				// 최신버전 업데이트 날짜가 지났으면 라이센스 만료된 것임
				if ( currentDate.compareTo(tokens[3]) > 0 ) { throw new LicenseSerialExpiredException(); }
				newLicenseString.append("|").append(currentDate);
			}
		}

		// 제품 기능 만료 날짜 확인
		if ( tokens.length > 4 ) {
			if ( tokens[4].length() > 0 ) {
				int validDays = 90;

				// A day count that isn't a whole number falls back to 90, so "abc" yields today
				// plus 90 days.
				try { validDays = Integer.parseInt(tokens[4]); } catch (Exception e) { validDays = 90; }

				newLicenseString.append("|").append(DateUtils.getDateAddDay(currentDate, validDays));
			}
		}

		if ( tokens.length > 5 ) {
			if ( tokens[5].length() > 0 ) {
				newLicenseString.append("|").append(tokens[5]);
			}
		}

		// Always appended, so the rebuilt string is never empty and the check below always builds
		// a license.
		newLicenseString.append("|").append(licenseString.hashCode());

		if ( tokens.length > 6 ) {
			// Fields from the seventh on are copied unchanged, empty ones included.
			for ( int i = 6; i < tokens.length; i++ ) {
				newLicenseString.append("|").append(tokens[i]);
			}
		}

		// build license object.
		if ( newLicenseString != null && newLicenseString.length() > 0 ) {
			license = new ProductLicense();
			license.parseLicenseData(newLicenseString.toString());
		}

		return license;
	}

	private static String decrypt (String provider, String vndrKey, String encryptKey) throws Exception {
		PBETool pbeTool = null;
		String decryptedString = null;

		try {
			// The password is the two fixed strings joined in this order.
			StringBuilder keyBuilder = new StringBuilder(provider).append(vndrKey);
			pbeTool = new PBETool(keyBuilder.toString().toCharArray());
			pbeTool.init();

			byte[] encrypted = BytesUtils.getBytesOfHexaString(encryptKey);
			byte[] decrypted = pbeTool.decrypt(encrypted);

			// Decoded with the platform default charset.
			decryptedString = new String(decrypted);
		} catch (Exception e) {
			System.err.println(new StringBuilder("Decrypt error : ").append(e.getMessage()).toString());
			throw e;
		}

		return decryptedString;
	}
}
