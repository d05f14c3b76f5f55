/*
 * Holds the product license record and moves it between memory and an encrypted hex file under the
 * install directory, with a mirror copy in the workspace. The record is pipe-separated text
 * holding phase, country, product, customer, apply date, expiry date, vendor, a numeric code and
 * optional extra fields. getLicenseInfo builds one shared instance whose constructor loads the
 * file, restoring it from the workspace copy or generating a 30-day temporary license when neither
 * exists. parse fills the fields and publishes them as system properties, while getLicenseStr and
 * writeToFile rebuild and store the text. The static isAvailableLicense loads a separate instance,
 * checks phase and expiry, and reports problems or approaching expiry in SWT warning dialogs.
 */
package org.zendarex.angelus.product;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Locale;
import java.util.Properties;

import org.zendarex.angelus.product.workbench.security.PBETool;
import org.zendarex.develop.framework.util.BytesUtils;
import org.zendarex.develop.framework.util.DateUtils;
import org.zendarex.develop.framework.util.FileUtils;
import org.zendarex.develop.framework.util.sys.Hardware4Java;
import org.zendarex.develop.plugin.dialog.MessageDialog;
import org.zendarex.develop.plugin.products.ICustomerInfo;
import org.zendarex.develop.plugin.products.IProductInfo;
import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class LicenseInfo implements ICustomerInfo, IProductInfo {
	
	/**
	 * Defaults below describe a temporary license; any non-empty field of a parsed license text
	 * overwrites them, while empty or absent fields keep the current value.
	 */
	private String country = Locale.getDefault().getCountry().toUpperCase();
	private String productName = "Angelus";
	private String customerName = "Temporary";
	private String applyDate = null;
	private String expireDate = null;
	
	private String vendorName = "ExampleVendor";
	/**
	 * License code taken from the eighth field; it is unrelated to Object.hashCode and is the only
	 * value compared by equals.
	 */
	private int hashCode = 0;
	/**
	 * Tokens after the eighth field, kept in order so getLicenseStr can write them back; null when
	 * the text has eight or fewer fields.
	 */
	private String[] filler = null;
	/**
	 * First field of the license text; stays null until parse runs, which makes isCorrectPhase
	 * return false.
	 */
	private String phase = null;
	
	/**
	 * Both flags are derived from the customer name in parse, not read from fields of their own.
	 */
	private boolean isTrial = false;
	private boolean isTemporary = true;
	
	/**
	 * Directory holding the .angelus.loc mirror copy; getLicenseInfo passes the instance location
	 * with .angelus/ appended.
	 */
	private String workspacePath = null;
	/**
	 * Directory of the license file, used as a plain prefix without adding a separator, so it must
	 * end with one; writeToFile does nothing while it is null.
	 */
	private String licFilePath = null;
	private String strLicFile = null;
	
	/**
	 * Shared instance returned by getLicenseInfo; the initDEBUG methods also replace it.
	 */
	private static LicenseInfo self = null;
	/**
	 * Day on which the expiry reminder was last shown, so that reminder appears at most once per
	 * day per running process.
	 */
	private static String showDate = null;
	
	/**
	 * Non-null only when the constructor failed to load the license; isAvailableLicense then shows
	 * it instead of checking expiry.
	 */
	private String invalidLicenseMessage = null;
	
	public LicenseInfo() {
	}
	
	/**
	 * Sets both paths before loading because loadLicense may call init, whose writeToFile needs
	 * licFilePath. Load failures do not propagate: each is logged at INFO level and recorded in
	 * invalidLicenseMessage, leaving fields at their defaults or partly parsed values.
	 */
	private LicenseInfo(String installPath, String workspacePath) throws Exception {
		try {
			this.licFilePath = installPath;
			this.workspacePath = workspacePath;
			loadLicense(licFilePath, this.workspacePath);
			this.invalidLicenseMessage = null;
		} catch (FileNotFoundException e) {
			ILog log = Activator.getDefault().getLog();
			String plugID = Activator.getDefault().getBundle().getSymbolicName();
			log.log(new Status(IStatus.INFO, plugID, productName, e));				
			log.log(new Status(IStatus.INFO, plugID, NLS_Constants.TEXT_INVALID_LICENSE_REAPPLY));
			this.invalidLicenseMessage = NLS_Constants.TEXT_INVALID_LICENSE_REAPPLY;
		} catch (Exception e) {
			ILog log = Activator.getDefault().getLog();
			String plugID = Activator.getDefault().getBundle().getSymbolicName();
			log.log(new Status(IStatus.INFO, plugID, productName, e));				
			log.log(new Status(IStatus.INFO, plugID, NLS_Constants.TEXT_INVALID_LICENSE_REAPPLY));
			this.invalidLicenseMessage = NLS_Constants.TEXT_INVALID_LICENSE_REAPPLY;
		}
	}
	

	/**
	 * Builds a 30-day temporary license text starting today with fixed country, product and
	 * vendor, keeping the customer name of initLicense when given, parses it into this instance
	 * and makes it the shared instance without writing any file.
	 */
	public void initDEBUG(LicenseInfo initLicense) {
		String toDay = DateUtils.getToDate("yyyy-MM-dd");
		String expireDate = DateUtils.getDateAddDay(toDay, 30);
		
		StringBuffer licSB = new StringBuffer("PHASE2|");
		licSB.append("KR");
		licSB.append("|");
		licSB.append("Angelus");
		licSB.append("|");
		if(initLicense != null) {
			licSB.append(initLicense.getCustomerName());
			licSB.append("|");
		} else {
			licSB.append("Temporary");
			licSB.append("|");
		}
		licSB.append(toDay);
		licSB.append("|");
		licSB.append(expireDate);
		licSB.append("|");
		licSB.append("ExampleVendor");
		licSB.append("|");
		licSB.append("Temporary".hashCode());
		
		parse(licSB.toString());	
		
		self = this;
	}

	/**
	 * Same as initDEBUG except for the product field, which makes isAngelus6 true afterwards.
	 */
	public void initDEBUG_NGLS6(LicenseInfo initLicense) {
		String toDay = DateUtils.getToDate("yyyy-MM-dd");
		String expireDate = DateUtils.getDateAddDay(toDay, 30);
		
		StringBuffer licSB = new StringBuffer("PHASE2|");
		licSB.append("KR");
		licSB.append("|");
		licSB.append("Angelus6");
		licSB.append("|");
		if(initLicense != null) {
			licSB.append(initLicense.getCustomerName());
			licSB.append("|");
		} else {
			licSB.append("Temporary");
			licSB.append("|");
		}
		licSB.append(toDay);
		licSB.append("|");
		licSB.append(expireDate);
		licSB.append("|");
		licSB.append("ExampleVendor");
		licSB.append("|");
		licSB.append("Temporary".hashCode());
		
		parse(licSB.toString());	
		
		self = this;
	}
	
	/**
	 * Synchronized so concurrent first calls create a single instance. If creation throws, self
	 * stays null and the next call tries again.
	 */
	public static synchronized LicenseInfo getLicenseInfo() {
		if(self == null) {
			try {
				String installPath = Platform.getInstallLocation().getURL().getFile();
				// Eclipse location URLs give Windows paths with a leading slash before the drive
				// letter; dropping it yields a usable file path.
				if(Hardware4Java.isWindows()) {
					if(installPath.startsWith("/")) {
						installPath = installPath.substring(1);
					}
				}
				String workspacePath = Platform.getInstanceLocation().getURL().getFile();
				if(Hardware4Java.isWindows()) {
					if(workspacePath.startsWith("/")) {
						workspacePath = workspacePath.substring(1);
					}
				}
				workspacePath += ".angelus/";
				self = new LicenseInfo(installPath, workspacePath);
			} catch (Exception e) {
				e.printStackTrace();
				self = null;
			}
		}
		
		return self;
	}
	
	/**
	 * Replaces the current fields with a temporary license lasting 30 days from today, with the
	 * country taken from the default locale. The product field always becomes Angelus; productName
	 * only chooses which file name is written when isApplyFile is set.
	 */
	public void init(String productName, boolean isApplyFile) {
		String toDay = DateUtils.getToDate("yyyy-MM-dd");
		String expireDate = DateUtils.getDateAddDay(toDay, 30);
		
		StringBuffer licSB = new StringBuffer("PHASE2|");
		licSB.append(Locale.getDefault().getCountry().toUpperCase());
		licSB.append("|");
		licSB.append("Angelus");
		licSB.append("|");
		licSB.append("Temporary");
		licSB.append("|");
		licSB.append(toDay);
		licSB.append("|");
		licSB.append(expireDate);
		licSB.append("|");
		licSB.append("ExampleVendor");
		licSB.append("|");
		licSB.append("Temporary".hashCode());
		
		parse(licSB.toString());	
		
		if(isApplyFile) {
			String licenseFile = "angelus.lic";     // Default for ANGELUS
			if(productName.equalsIgnoreCase("Angelus")) {
				licenseFile = "angelus.lic";
			} else if(productName.equalsIgnoreCase("Angelus6")) {
				licenseFile = "angelus6.lic";
			} else if(productName.equalsIgnoreCase("DOSOME Expert")) {
				licenseFile = "dosome.lic";
			}
			// Writes only when licFilePath is set; during construction it already is, so a missing
			// license file is recreated here, encrypted for this machine.
			writeToFile(licenseFile);
		}		
	}
	
	/**
	 * Always reads angelus.lic as an Angelus product and rethrows any failure unchanged for the
	 * constructor to record.
	 */
	private void loadLicense(String installPath, String workspacePath) throws Exception {
		strLicFile = "angelus.lic";     // Default for ANGELUS

		try
		{
			productName = "Angelus";
			loadLicense(installPath, workspacePath, strLicFile);
			return;
		} catch (FileNotFoundException e) {
			throw e;
		} catch (Exception e) {
			throw e;
		}
	}
	
	/**
	 * Keeps the install file and the workspace mirror in step before reading. A missing install
	 * file is restored from the mirror or, when neither exists, regenerated through init; an
	 * install file without a mirror is copied to it.
	 */
	private void loadLicense(String installPath, String workspacePath, String licenseFile) throws Exception {
		byte[] readByte = null;
		File file = null; 
		File bakFile = null;
		FileInputStream fis = null;
		try
		{
			file = new File(installPath + licenseFile);
			bakFile = new File(workspacePath + ".angelus.loc");
			
			if(file.exists() == false) {
				// Workspace 에 Local 있으면 그것을 가져가서 분석한다.
				if(bakFile.exists() == false) {
					// init receives a file name as its product name, which matches none of its
					// cases and so writes the default angelus.lic.
					init("angelus.lic", true);
				} else {
					FileUtils.copyTo(bakFile, file);
				}
			} else if(bakFile.exists() == false) {
				// BAK 이 없으면 BAK 으로 copy
				FileUtils.copyTo(file, bakFile);
			}
			
			// The whole file is read in one call sized by available(); its content is hexadecimal
			// text that is turned back into bytes for decryption.
			file = new File(installPath + licenseFile);
			fis = new FileInputStream(file);
			readByte = new byte[fis.available()];
			fis.read(readByte);
		} catch (Exception e) {
			throw e;
		} finally {
			try {
				if(fis != null) fis.close();
			} catch (Exception ignore) {}
		}
		// An empty file skips parsing, so the instance keeps its defaults and a null phase without
		// any exception.
		if(readByte != null && readByte.length > 0) {
			this.strLicFile = licenseFile;
			parse(this.strLicFile, BytesUtils.getBytesOfHexaString(new String(readByte)));
		}
	}
	
	/**
	 * The password joins the license file name with the machine serial number, so a file only
	 * decrypts on the machine and under the name it was written with. Any decryption or parsing
	 * failure, including a non-numeric code field, becomes an exception carrying the reapply
	 * message.
	 */
	protected boolean parse(String licenseFile, byte[] rawData) throws Exception
	{
		boolean rtn = false;

		String key = Hardware4Java.getSerialNumber();
		PBETool pbe = new PBETool(new String(licenseFile + key).toCharArray());
		pbe.init();

		byte[] decrptByte = null;
		try 
		{
			decrptByte = pbe.decrypt(rawData);
			String licenseStr = new String(decrptByte);
			rtn = parse(licenseStr);
		} 
		catch (Exception e)
		{
			e.printStackTrace();
			throw new Exception(NLS_Constants.TEXT_INVALID_LICENSE_REAPPLY);
		}

		return rtn;

	}
	
	/**
	 * Inverse of parse: rebuilds the pipe-separated text from the fields plus any filler tokens; a
	 * null field is written as the text null.
	 */
	public String getLicenseStr() {
		StringBuffer licSB = new StringBuffer("PHASE2|");
		licSB.append(this.country);
		licSB.append("|");
		licSB.append(this.productName);
		licSB.append("|");
		licSB.append(this.customerName);
		licSB.append("|");
		licSB.append(this.applyDate);
		licSB.append("|");
		licSB.append(this.expireDate);
		licSB.append("|");
		licSB.append(this.vendorName);
		licSB.append("|");
		licSB.append(this.hashCode);
		if(filler != null) {
			for(int i=0;i<filler.length;i++) {
				licSB.append("|");
				licSB.append(filler[i]);
			}
		}
		return licSB.toString();
	}
	
	/**
	 * Two instances are equal when their license codes match, whatever their other fields hold.
	 */
	@Override
	public boolean equals(Object obj) {
		boolean rtn = false;
		if(obj != null && (obj instanceof LicenseInfo)) {
			rtn = this.hashCode == ((LicenseInfo)obj).getHashCode();
		}
		return rtn;
	}
	/**
	 * Splits on the pipe character and assigns fields by position; split drops trailing empty
	 * tokens, and empty tokens keep the current values. The code field must parse as an int, or a
	 * NumberFormatException escapes. Always returns true.
	 */
	public boolean parse(String licenseStr) {

		String[] infos = licenseStr.split("\\|");

		if (infos.length > 0 && infos[0].length() > 0) {
			this.phase = infos[0];
		}

		if (infos.length > 1 && infos[1].length() > 0) {
			this.country = infos[1];
		}

		if (infos.length > 2 && infos[2].length() > 0) {
			this.productName = infos[2];
		}
		
		if (infos.length > 3 && infos[3].length() > 0) {
			this.customerName = infos[3];
			// A name starting with Trial sets isTrial and leaves isTemporary unchanged; any other
			// name clears isTrial and sets isTemporary only when it starts with Temporary.
			if(customerName.startsWith("Trial") == false) {
				this.isTrial = false;
				if(customerName.startsWith("Temporary") == false) {
					this.isTemporary = false;
				} else {
					this.isTemporary = true;
				}
			} else {
				this.isTrial = true;
			}
		}
		
		if (infos.length > 4 && infos[4].length() > 0) {
			this.applyDate = infos[4];
		}
		
		if (infos.length > 5 && infos[5].length() > 0) {
			this.expireDate = infos[5];
		}
		
		if (infos.length > 6 && infos[6].length() > 0) {
			this.vendorName = infos[6];
		}
		
		if (infos.length > 7 && infos[7].length() > 0) {
			this.hashCode = Integer.parseInt(infos[7]);
		}
		
		// Example: a text with 10 tokens gives a filler array of length 2 holding tokens 8 and 9;
		// the array is only replaced when token 8 is non-empty.
		if(infos.length > 8 && infos[8].length() > 0) {
			this.filler = new String[infos.length - 8];
			for(int i=8;i<infos.length;i++) {
				this.filler[i-8] = infos[i];
			}
		}
		
		// 정보를 Setting 한다.
		Properties props = System.getProperties();
		// Publishes the parsed values as JVM-wide system properties; licensee joins product, apply
		// date and expiry with hyphens.
		props.put("productName", this.productName);
		props.put("customerCountry", this.country);
		props.put("customerName", this.customerName);
		props.put("expireDate", this.expireDate);
		props.put("licensee", this.productName + "-" + this.applyDate + "-" + this.expireDate);

		return true;
	}

	/**
	 * Compares case-insensitively, so phase2 and PHASE2 both pass.
	 */
	public boolean isCorrectPhase() {
		if(this.phase != null && this.phase.equalsIgnoreCase("phase2")) {
			return true;
		}
		return false;
	}
	
	/**
	 * Rewrites the license under the name it was last loaded or written with.
	 */
	public void writeToFile() {
		writeToFile(this.strLicFile);
	}
	
	/**
	 * Encrypts with the target file name and the machine serial, so the name written here is the
	 * one a later load must use.
	 */
	protected void writeToFile(String strLicenseFile) {
		String licenseStr = getLicenseStr();
		if(this.licFilePath != null && licenseStr != null) {
			 
			String key = Hardware4Java.getSerialNumber();
			PBETool pbe = new PBETool(new String(strLicenseFile + key).toCharArray());
			pbe.init();
			
			try {
				String licInfoData = BytesUtils.bytesToHexa(pbe.encrypt(licenseStr.getBytes()));
				if(licInfoData != null) {
					File licenseFile = null;
					// The previous file, named by strLicFile rather than by the new name, is
					// renamed to .bak, replacing any older backup, before the new file is written.
					if(this.strLicFile != null) {
						File oldFile = new File(licFilePath+this.strLicFile);
						File bakFile = new File(licFilePath+this.strLicFile+".bak");
						if(oldFile.exists()) {
							if(bakFile.exists()) {
								bakFile.delete();
							}
							oldFile.renameTo(bakFile);
						}
					}
					licenseFile = new File(licFilePath+strLicenseFile);
					try {
						// Hex text is stored upper-case; strLicFile is updated only after a
						// successful write.
						licInfoData = licInfoData.toUpperCase();
						FileUtils.writeBytesToFile(licenseFile, licInfoData.getBytes());
						this.strLicFile = strLicenseFile;
					} catch (IOException e) {
						e.printStackTrace();
					}
					// 정상적으로 파일이 Write Back 이 되었다면 workspace 에 Backup 한다.	
					if(licenseFile != null && licenseFile.exists()) {
						File oldFile = new File(workspacePath + ".angelus.loc");
						File bakFile = new File(workspacePath + ".angelus.loc" + ".bak");
						if(oldFile.exists()) {
							if(bakFile.exists()) {
								bakFile.delete();
							}
							oldFile.renameTo(bakFile);
						}
						FileUtils.copyTo(licenseFile, oldFile);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public String getCountry() {
		return country;
	}
	public String getProductName() {
		return productName;
	}
	public String getCustomerName() {
		return customerName;
	}
	/**
	 * Returns the vendor name, the same value as getVendorName.
	 */
	public String getKey() {
		return vendorName;
	}
	public String getApplyDate() {
		return applyDate;
	}
	public String getExpireDate() {
		return expireDate;
	}
	public String getVendorName() {
		return vendorName;
	}
	public int getHashCode() {
		return hashCode;
	}
	public String getWorkspacePath() {
		return this.workspacePath;
	}
	public String getLicenseFilePath() {
		return this.licFilePath;
	}
	public String getLicenseFile() {
		return this.strLicFile;
	}
	public void setWorkspacePath(String filePath) {
		this.workspacePath = filePath;
	}
	public void setLicenseFilePath(String filePath) {
		this.licFilePath = filePath;
	}
	public void setLicenseFile(String file) {
		this.strLicFile = file;
	}
	public boolean isTrial() {
		return this.isTrial;
	}
	public boolean isTemporary() {
		return this.isTemporary;
	}
	
	public boolean isAngelus() {
		return productName.equalsIgnoreCase("Angelus");
	}
	public boolean isAngelusExpert() {
		return productName.equalsIgnoreCase("Angelus Expert");
	}
	public boolean isAngelus6() {
		return productName.equalsIgnoreCase("Angelus6");
	}
	public boolean isDoSomeLite() {
		return productName.equalsIgnoreCase("DOSOME Lite");
	}
	public boolean isDoSomeExpert() {
		return productName.equalsIgnoreCase("DOSOME Expert");
	}
	public String getInvalidLicenseMessage() {
		return this.invalidLicenseMessage;
	}
	
	/**
	 * Returns true at once in debug mode. Otherwise it loads a fresh instance on each call instead
	 * of using the shared one, so changes made to the file since startup are seen; a null
	 * workspace path counts as empty.
	 */
	public static boolean isAvailableLicense() {
		if(Activator.DEBUG_MODE) return true;
		
		String installPath = Platform.getInstallLocation().getURL().getFile();
		if(Hardware4Java.isWindows()) {
			if(installPath.startsWith("/")) {
				installPath = installPath.substring(1);
			}
		}
		String workspacePath = Platform.getInstanceLocation().getURL().getFile();
		if(workspacePath == null) {
			workspacePath = "";
		} else {
			if(Hardware4Java.isWindows()) {
				if(workspacePath.startsWith("/")) {
					workspacePath = workspacePath.substring(1);
				}
			}
		}
		workspacePath += ".angelus/";
		LicenseInfo licenseInfo = null;
		try {
			licenseInfo = new LicenseInfo(installPath, workspacePath);
		} catch (Exception e) {
			e.printStackTrace();
			licenseInfo = null;
		}

		return isAvailableLicense(licenseInfo);
	}
	
	/**
	 * Shows any problem in a modal dialog and returns true only when the license loaded and has
	 * not expired; a null license reaches the catch and is reported as a missing license file.
	 */
	private static boolean isAvailableLicense(LicenseInfo licenseInfo) {
		boolean rtn = false;
        boolean isCreateShell = false;
        Shell currentShell = null;

        try {
			// 1. Active Shell을 가져온다.
			if(Display.getDefault().getActiveShell() == null) {
		        // Dialogs need a parent shell: the active one, else the first open one, else a new
		        // shell that the finally block disposes.
		        if(Display.getDefault().getShells().length > 0) {
		        	// 2. 활성화된 Shell이 없다면, 현재의 Shell 중 첫번재 Shell로 선택한다.
		        	currentShell = Display.getDefault().getShells()[0];
		        }
			} else {
				//3. Active Shell 이 있다면 선택한다.
				currentShell = Display.getDefault().getActiveShell();
			}
			
			// 4. 그래도 현재 사용할 Shell이 null 이면 새로 생성한다.
			if(currentShell == null) {
	        	currentShell = new Shell(Display.getCurrent());
	        	isCreateShell = true;
			}

			PluginInstance pluginInstance = PluginInstance.getInstance();
			String toDay = DateUtils.getToDate("yyyy-MM-dd");
			try {
				if(licenseInfo == null) {
					throw new Exception(NLS_Constants.EXCEPTION_License_is_null);
				}
				// The phase warning does not end evaluation; the checks below still run and decide
				// the returned value.
				if(licenseInfo.isCorrectPhase() == false) {
					MessageDialog.openWarning(currentShell, 
							NLS_Constants.DIALOG_Error_LICENSE_INFO, 
							NLS_Constants.DIALOG_LICENSE_INCORRECT_PHASE);
					rtn = false;
				}
				// A load failure takes priority, so its message is shown instead of expiry
				// details.
				if(licenseInfo.getInvalidLicenseMessage() != null) {
					// License 파일에 문제가 발생한 Case
					MessageDialog.openWarning(currentShell, 
							NLS_Constants.DIALOG_Error_LICENSE_INFO, 
							licenseInfo.getInvalidLicenseMessage());
					rtn = false;
				} else if(licenseInfo.isAvailable(toDay) == false) {
					// License 정보가 만료되었거나 그 외에 조건이 맞지 않는 Case 
					// 만료일이 초과 되었을 경우.
					if(licenseInfo.isCorrectProductName() == false) {
						MessageDialog.openWarning(currentShell, 
							NLS_Constants.DIALOG_Error_LICENSE_INFO, 
							NLS_Constants.MESSAGE_ERROR_LICENSE_INFO);
					} else if(licenseInfo.isCorrectExpireDate(toDay) == false) {
						
						StringBuffer sbDetail = new StringBuffer("\n");
						sbDetail.append(NLS_Constants.LICENSE_Product_Info + " : " + licenseInfo.getProductName() + "\n");
						sbDetail.append(NLS_Constants.LICENSE_User + " : " + licenseInfo.getCustomerName() + "\n");
						sbDetail.append(NLS_Constants.DIALOG_LICENSE_EXPIREDATE + " : " + licenseInfo.getExpireDate() + "\n");
						if(licenseInfo.isTemporary()) {
							sbDetail.append("\n\n");
							sbDetail.append(NLS_Constants.DIALOG_TEMPORARY_LICENSE);
						} else if(licenseInfo.isTrial()) {
							sbDetail.append("\n\n");
							sbDetail.append(NLS_Constants.DIALOG_TRIAL_LICENSE);
						}
						MessageDialog.openWarning(
								currentShell, 
								NLS_Constants.DIALOG_Expiration_License,
								NLS_Constants.MESSAGE_Expiration_License, 
								sbDetail.toString(), 
								true);
					}
					rtn = false;
				} else {
					// 5. 정상적인 경우로 pluginInstance에 LicenseInfo를 저장한다.
					pluginInstance.setLicenseInfo(licenseInfo);
					// Days left from today to expiry, used for the reminder thresholds below: 5
					// for Temporary, 14 for Trial and 30 for regular licenses. Example: a
					// Temporary license with 5 days left shows the reminder, while one with 6 days
					// left does not.
					int diffDay = DateUtils.getDiffDateToDate(
							toDay, 
							licenseInfo.getExpireDate(), 
							"yyyy-MM-dd");
					// 6. 만료일을 남기고 d-day를 표시할 data가 오늘 새벽에 체크되었다면 알려주지 않는다.
					if(((licenseInfo.isTemporary() && diffDay <= 5) ||
							// Trial 이면 2주전 부터 알린다.
						(licenseInfo.isTrial() && diffDay <= 14) ||
							// 정규버전은 1달 전부터 알린다.
						(licenseInfo.isTemporary() == false && licenseInfo.isTrial() == false && diffDay <= 30))) {
						   
						StringBuffer sbDetail = new StringBuffer("\n");
						sbDetail.append(NLS_Constants.LICENSE_Product_Info + " : " + licenseInfo.getProductName() + "\n");
						sbDetail.append(NLS_Constants.LICENSE_User + " : " + licenseInfo.getCustomerName() + "\n");
						sbDetail.append(NLS_Constants.DIALOG_LICENSE_EXPIREDATE + " : " + licenseInfo.getExpireDate() + "\n");
						if(licenseInfo.isTemporary()) {
							sbDetail.append("\n\n");
							sbDetail.append(NLS_Constants.DIALOG_TEMPORARY_LICENSE);
						} else if(licenseInfo.isTrial()) {
							sbDetail.append("\n\n");
							sbDetail.append(NLS_Constants.DIALOG_TRIAL_LICENSE);
						}

						// showDate is static, so the reminder appears only on the first successful
						// check of each day.
						if(showDate == null || showDate.equalsIgnoreCase(toDay) == false) {
							showDate = toDay;
							MessageDialog.openWarning(
									currentShell, 
									NLS_Constants.LABEL_Warning,
									NLS_Constants.MESSAGE_LicenseInfo_1 + " ( " + diffDay + NLS_Constants.LICENSE_DAY + " )", 
									sbDetail.toString(), 
									true);
						}
					}
					rtn = true;
				}
			} catch (Exception e) {
				MessageDialog.openError(currentShell, 
						NLS_Constants.DIALOG_Error_LICENSE_INFO, 
						NLS_Constants.MESSAGE_Not_Found_LICENSE_FILE);
				rtn = false;
			}
        } finally {
			// Only a shell created here is disposed; shells found already open are left as they
			// are.
			if(isCreateShell) {
				// 8. Shell이 새로 생성되어 사용되었으면 dispose 시킨다.
				currentShell.dispose();
				currentShell = null;
			}
        }
        
		return rtn;
	}
	
	/**
	 * Because isCorrectProductName always returns true, the result depends only on the expiry
	 * check.
	 */
	private boolean isAvailable(String toDay) {
		boolean isAvailable = true;
		
		if(isCorrectProductName() == false) {
			isAvailable = false;
		} else if(isCorrectExpireDate(toDay) == false) {
			isAvailable = false;
		}
		
		return isAvailable;
	}
	
	public boolean isCorrectProductName() {
		return true;
	}
	
	/**
	 * Returns false when the difference from expireDate to toDay is positive, with the arguments
	 * in the reverse order of the days-left count; a missing expiry date never counts as expired.
	 */
	public boolean isCorrectExpireDate(String toDay) {
		if(expireDate != null) {
			int diffDay = DateUtils.getDiffDateToDate(expireDate, toDay, "yyyy-MM-dd");
			if(diffDay > 0) {
				return false;
			}
		}
		return true;
	}


	/**
	 * True only for a customer name that is exactly INTERNAL after trimming; the comparison is
	 * case-sensitive.
	 */
	@Override
	public boolean isInternal() {
		if(this.customerName != null && this.customerName.trim().equals("INTERNAL")) {
			return true;
		}
		return false;
	}


	/**
	 * Accepts every address.
	 */
	@Override
	public boolean isCanAccessIP(String ipAddress) {
		return true;
	}
}
