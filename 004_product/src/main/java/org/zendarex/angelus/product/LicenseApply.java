/*
 * Turns an encrypted, hex-encoded license serial into a LicenseInfo. getLicenseInfo decrypts the
 * serial with a password-based cipher keyed by two fixed strings, which yields a pipe-separated
 * record. getLicenseInfoApplyLicense then rebuilds that record with today's date as the start
 * date, a computed expiry date and the decrypted text's hash code. It parses the result into
 * LicenseInfo and rejects expired or wrong-phase licenses by throwing. A null serial gives null,
 * and decryption failures are logged and rethrown.
 */
package org.zendarex.angelus.product;

import org.zendarex.angelus.product.workbench.security.PBETool;
import org.zendarex.develop.framework.util.BytesUtils;
import org.zendarex.develop.framework.util.DateUtils;
import org.zendarex.develop.plugin.products.ICustomerInfo;
import org.zendarex.develop.plugin.products.IProductInfo;
import org.zendarex.develop.plugin.products.LicenseIncorrectPhaseException;
import org.zendarex.develop.plugin.products.LicenseSerialExpiredException;

public class LicenseApply implements ICustomerInfo, IProductInfo {

	/**
	 * 암호화된 시리얼을 복호화하여 라이선스 정보 생성
	 * 
	 * @param licenseSerial
	 * @return
	 * @throws LicenseSerialExpiredException
	 * @throws Exception
	 */
	public static LicenseInfo getLicenseInfo(final String licenseSerial) throws LicenseSerialExpiredException, Exception {

		LicenseInfo licInfo = null;

		if (licenseSerial != null) {

			// The password is the two literal strings joined together. Changing either one means
			// existing serials will no longer decrypt.
			String serialToLicenseString = LicenseApply.getSerialToLicense("<PRODUCT_KEY_PLACEHOLDER>|", "<RESERVED_KEY_PLACEHOLDER>", licenseSerial);

			if (serialToLicenseString != null) {
				licInfo = LicenseApply.getLicenseInfoApplyLicense(serialToLicenseString);
			}

		}

		return licInfo;

	}

	/**
	 * licenseSerial --> SERIAL_STRING
	 * @param licenseSerial
	 * @return
	 * @throws LicenseSerialExpiredException
	 * @throws Exception
	 */
	private static LicenseInfo getLicenseInfoApplyLicenseOLD(final String licenseSerial) throws LicenseSerialExpiredException, Exception {

		LicenseInfo licInfo = null;
		
		String toDay = DateUtils.getToDate("yyyy-MM-dd");
		
		StringBuffer licenseSB = new StringBuffer();
		String[] infos = licenseSerial.split("\\|");
		if (infos.length > 0 && infos[0].length() > 0) {
			licenseSB.append(infos[0]);
		}
		
		if (infos.length > 1 && infos[1].length() > 0) {
			licenseSB.append("|");
			licenseSB.append(infos[1]);
		}

		if (infos.length > 2 && infos[2].length() > 0) {
			licenseSB.append("|");
			licenseSB.append(infos[2]);
		}

		// 프로그램 최초 사용일은 오늘 날자로 기록
		if (infos.length > 3 && infos[3].length() > 0) {
			if (toDay.compareTo(infos[3]) > 0)
				throw new LicenseSerialExpiredException();
			licenseSB.append("|");
			licenseSB.append(toDay);
		}

		if (infos.length > 4 && infos[4].length() > 0) {

			int useDays = 90; // infos[4]
			try {
				useDays = Integer.parseInt(infos[4]);
			} catch (Exception e) {
				useDays = 90;
			}
			licenseSB.append("|");
			licenseSB.append(DateUtils.getDateAddDay(toDay, useDays));

		}

		if (infos.length > 5 && infos[5].length() > 0) {
			licenseSB.append("|");
			licenseSB.append(infos[5]);
		}

		// 시리알키 hashcode 넣기
		licenseSB.append("|");
		licenseSB.append(licenseSerial.hashCode());

		if (infos.length > 6) {
			for (int i=6; i < infos.length; i++) {
				licenseSB.append("|");
				licenseSB.append(infos[i]);
			}
		}
		
		if (licenseSB != null && licenseSB.length() > 0) {
			licInfo = new LicenseInfo();
			licInfo.parse(licenseSB.toString());
		}

		return licInfo;

	}
	
	/**
	 * 복호화된 라이선스 문자열로 라이선스 정보 생성
	 * @param licenseSerial
	 * @return
	 * @throws LicenseSerialExpiredException
	 * @throws Exception
	 */
	private static LicenseInfo getLicenseInfoApplyLicense(final String licenseSerial) throws LicenseSerialExpiredException, Exception {

		LicenseInfo licInfo = null;
		
		String toDay = DateUtils.getToDate("yyyy-MM-dd");
		
		StringBuffer licenseSB = new StringBuffer();
		// Empty fields are dropped together with their separator, so the rebuilt record only keeps
		// its field positions when fields 0 to 5 are all non-empty.
		String[] infos = licenseSerial.split("\\|");
		if (infos.length > 0 && infos[0].length() > 0) {
			licenseSB.append(infos[0]);
		}
		
		if (infos.length > 1 && infos[1].length() > 0) {
			licenseSB.append("|");
			licenseSB.append(infos[1]);
		}

		if (infos.length > 2 && infos[2].length() > 0) {
			licenseSB.append("|");
			licenseSB.append(infos[2]);
		}
		
		if (infos.length > 3 && infos[3].length() > 0) {
			licenseSB.append("|");
			licenseSB.append(infos[3]);
		}

		// 사용 시작일 자리에는 오늘 날짜 기록
		if (infos.length > 4 && infos[4].length() > 0) {
			licenseSB.append("|");
			licenseSB.append(toDay); // infos[4]
		}

		// 사용 일수로 만료일 계산
		if (infos.length > 5 && infos[5].length() > 0) {

			// If the field does not parse, 90 days is used. For a start date S, "30" gives an
			// expiry of S plus 30 days, and "abc" gives S plus 90 days.
			int useDays = 90; // infos[5]
			try {
				useDays = Integer.parseInt(infos[5]);
			} catch (Exception e) {
				useDays = 90;
			}
			String expireDate = DateUtils.getDateAddDay(infos[4], useDays);
			licenseSB.append("|");
			licenseSB.append(expireDate);
			// Both values are yyyy-MM-dd strings, so string comparison matches date order. A
			// license is still valid on its expiry day and only fails the day after.
			if (toDay.compareTo(expireDate) > 0)
				throw new LicenseSerialExpiredException();

		}

		if (infos.length > 6 && infos[6].length() > 0) {
			licenseSB.append("|");
			licenseSB.append(infos[6]);
		}

		// 시리알키 hashcode 넣기
		licenseSB.append("|");
		// The hash of the whole decrypted string is inserted here. Fields 7 onward follow
		// unchanged.
		licenseSB.append(licenseSerial.hashCode());

		if (infos.length > 7) {
			for (int i=7; i < infos.length; i++) {
				licenseSB.append("|");
				licenseSB.append(infos[i]);
			}
		}
		
		// The builder always holds at least the separator and the hash, so a LicenseInfo is always
		// created and checked.
		if (licenseSB != null && licenseSB.length() > 0) {
			licInfo = new LicenseInfo();
			licInfo.parse(licenseSB.toString());
			if (!licInfo.isCorrectPhase()) {
				throw new LicenseIncorrectPhaseException();
			}
		}

		return licInfo;

	}
	

	/**
	 * 시리얼 값을 파라미터로 디코드만 수행
	 * @param produtName
	 * @param reserved
	 * @param sourceString
	 * @return
	 * @throws Exception
	 */
	private static String getSerialToLicense(final String produtName, final String reserved, final String sourceString) throws Exception {

		String rtn = null;
		PBETool pbe = null;
		try {
			// init must be called before decrypt. The hex text is turned into bytes, and the
			// decrypted bytes are decoded with the platform default charset.
			pbe = new PBETool((produtName + reserved).toCharArray());
			pbe.init();
			rtn = new String(pbe.decrypt(BytesUtils.getBytesOfHexaString(sourceString)));
		} catch (Exception e) {
			System.err.println("Decrypt error : " + e.getMessage());
			throw e;
		}

		return rtn;

	}
	
}
