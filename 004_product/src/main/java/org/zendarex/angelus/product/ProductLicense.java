/*
 * Holds the product license record and decides at startup whether the product may run. The record
 * is pipe-separated text: country, product, customer, start date, expiry date, vendor, numeric
 * code and optional extras. It is stored encrypted and hex-encoded in the install directory and
 * mirrored to ".angelus.loc" under the work directory; the password text is the license file name
 * followed by the machine serial number. Loading runs constructor → loadLicense → readLicenseFile
 * → decryptLicense → parseLicenseData, and saving runs saveLicense over toDataString. checkLicense
 * builds a fresh instance, and verifyAndNotify shows warnings and registers a valid license with
 * WorkbenchManager.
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

public class ProductLicense implements ICustomerInfo, IProductInfo {
	/**
	 * Defaults describe a temporary license; parseLicenseData replaces each field only when its
	 * token is non-empty.
	 */
	private String	customerCountry = Locale.getDefault().getCountry().toUpperCase();
	private String	productName = "Angelus";
	private String	customerName = "Temporary";
	private String	startDate = null;
	private String	expireDate = null;
	private String	vendor = "ExampleVendor";
	private int		code = 0;
	/**
	 * Tokens after the seventh, kept verbatim and written back in order by toDataString.
	 */
	private String[] extras = null;

	private boolean trial = false;			// 등록 이전 체험판 여부 
	private boolean temporary = true;		// 정식 이전 임시 코드 여부 
	
	private String	workDir = null;			// Work Directory
	private String	installDir = null;		// Install Directory
	private String	licenseFile = null;		// License file name
	
	/**
	 * Created lazily by getInstance; stays null if that creation threw, so the next call tries
	 * again.
	 */
	private static ProductLicense	instance = null;
	/**
	 * Static, so the near-expiry warning appears at most once per calendar day across every
	 * instance in this JVM.
	 */
	private static String lastWarnedDate = null;
	
	/**
	 * Non-null means loading failed; verifyAndNotify then shows this text and refuses to continue.
	 */
	private String errorMessage = null;

	
	public ProductLicense()
	{
		super();
	}

	/**
	 * 설치 경로와 작업 경로로부터 라이센스를 읽어 들인다.
	 *
	 * @param installPath
	 * @param workPath
	 * @throws Exception
	 */
	private ProductLicense(String installPath, String workPath) throws Exception
	{
		super();
		
		// Load failures never escape this constructor: both catch blocks log and set errorMessage,
		// so callers must check getErrorMessage rather than expect an exception.
		try {
			this.installDir = installPath;
			this.workDir = workPath;
			
			loadLicense(this.installDir, this.workDir);
			this.errorMessage = null;
		}
		catch( FileNotFoundException ex ) {
			ILog log = Activator.getDefault().getLog();
			String pluginName = Activator.getDefault().getBundle().getSymbolicName();

			log.log(new Status(IStatus.INFO, pluginName, this.productName, ex));			 
			log.log(new Status(IStatus.INFO, pluginName, ProductMessages.licenseLoadError));			 

			this.errorMessage = ProductMessages.licenseLoadError;
		}
		catch( Exception ex)
		{
			ILog log = Activator.getDefault().getLog();
			String pluginName = Activator.getDefault().getBundle().getSymbolicName();
			
			log.log(new Status(IStatus.INFO, pluginName, this.productName, ex));			 
			log.log(new Status(IStatus.INFO, pluginName, ProductMessages.licenseLoadError));			 
			
			this.errorMessage = ProductMessages.licenseLoadError;
		}
	}
	
	public static synchronized ProductLicense	getInstance()
	{
		if (instance == null) {
			try {
				String installPath = Platform.getInstallLocation().getURL().getFile();	// installDir
				if (Hardware4Java.isWindows() && installPath.startsWith("/")) {
					installPath = installPath.substring(1);
				}

				String instanceDir = Platform.getInstanceLocation().getURL().getFile();	// workDir
				if (Hardware4Java.isWindows() && instanceDir.startsWith("/")) {
					instanceDir = instanceDir.substring(1);
				}
				// Work path is an ".angelus/" folder in the workspace location, with a trailing
				// slash because file names are appended directly.
				String workPath = instanceDir + ".angelus/";
				
				instance = new ProductLicense(installPath, workPath);
			}
			catch (Exception e) {
				e.printStackTrace();
				instance = null;
			}
		}
		return instance;
	}
	
	/**
	 * 초기 라이센스 코드
	 *
	 * @param productName
	 * @param bForce
	 */
	public void generateLicense(String productName, boolean bForce)
	{
		String today = DateUtils.getToDate("yyyy-MM-dd");
		// Builds a temporary record valid from today for 14 days, i.e. if today is day D the
		// expiry date is D+14.
		String expireDate = DateUtils.getDateAddDay(today, 14);

		StringBuffer buffer = new StringBuffer();
		buffer.append(Locale.getDefault().getCountry().toUpperCase());
		buffer.append("|");
		buffer.append("Angelus");
		buffer.append("|");
		buffer.append("Temporary");
		buffer.append("|");
		buffer.append(today);
		buffer.append("|");
		buffer.append(expireDate);
		buffer.append("|");
		buffer.append("ExampleVendor");
		buffer.append("|");
		// The code is the hash of "Temporary", so every generated temporary license carries the
		// same code and equals treats them all as equal.
		buffer.append( ((Integer)("Temporary".hashCode())).intValue() );
		
		// Parsing this text sets customerName to "Temporary", which makes temporary true and trial
		// false.
		parseLicenseData(buffer.toString());
		
		// Without bForce only the in-memory fields change; nothing is written.
		if( bForce ) {
			String licenseFile = "angelus.lic";

			// Names other than these three, compared ignoring case, keep "angelus.lic".
			if( productName.equalsIgnoreCase("Angelus") ) {
				licenseFile = "angelus.lic";
			}
			else if( productName.equalsIgnoreCase("Angelus6") ) {
				licenseFile = "angelus6.lic";
			}
			else if( productName.equalsIgnoreCase("DOSOME Expert") ) {
				licenseFile = "dosome.lic";
			}

			saveLicense(licenseFile);
		}
	}
	
	/**
	 * 라이센스 정보를 읽어 들인다.
	 *
	 * @param installDir
	 * @param workDir
	 * @throws Exception
	 */
	private void loadLicense(String installDir, String workDir) throws Exception
	{
		this.licenseFile = "angelus.lic";

		try {
			// The product name is reset before reading because parseLicenseData leaves a field
			// unchanged when its token is missing.
			this.productName = "Angelus";
			readLicenseFile(installDir, workDir, this.licenseFile);
		}
		catch (FileNotFoundException ex) {
			throw ex;
		}
		catch (Exception ex) {
			throw ex;
		}
	}
	
	/**
	 * 라이센스 파일을 읽어 들인다.
	 * 
	 * @param installDir
	 * @param workDir
	 * @param licenseFile
	 * @throws Exception
	 */
	private void readLicenseFile(String installDir, String workDir, String licenseFile) throws Exception
	{
		byte[] bytes = null;
		FileInputStream is	= null;
	
		try {
			// Reconciles the two copies. When the install copy is missing, it is restored from the
			// work copy, or, if both are missing, a new temporary license is generated and saved.
			// When only the work copy is missing, it is copied from the install copy.
			File fileWork	= new File(installDir + licenseFile);
			File locFile	= new File(workDir + ".angelus.loc");
			if( fileWork.exists() == false ) {
				if( locFile.exists() == false ) {
					// Generating with saving works here because the constructor sets installDir
					// and workDir before loadLicense runs.
					generateLicense("angelus.lic", true);
				}
				else {
					FileUtils.copyTo(locFile, fileWork);
				}
			}
			else {
				if( !locFile.exists() ) {
					FileUtils.copyTo(fileWork, locFile);
				}
			}
			
			// Opened again after the reconciliation above, which may just have written the file.
			fileWork = new File(installDir + licenseFile);
			is = new FileInputStream(fileWork);
			bytes		= new byte[is.available()];
			is.read(bytes);
		}
		catch (Exception ex){
			throw ex;
		} 
		finally {
			try {
				if (is != null) {
					is.close();
				}
			}
			catch (Exception ex) {
			}
		}
		
		// An empty file leaves the defaults in place and raises no error.
		if( bytes != null && bytes.length > 0 ) {
			// The file holds hex text, turned back into bytes before decryption.
			this.licenseFile = licenseFile;
			
			// 라이센스 해석 
			decryptLicense(this.licenseFile, BytesUtils.getBytesOfHexaString(new String(bytes)));
		}
	}
	
	/**
	 * 라이센스 데이터를 복호화하여 해석한다.
	 *
	 * @param licensePath
	 * @param licKey
	 * @throws Exception
	 */
	@SuppressWarnings({ "static-access", "unused" })
	protected boolean decryptLicense(String licensePath, byte[] licKey) throws Exception
	{
		int			code	= 0;
		String 		sn		= Hardware4Java.getSerialNumber();    // 시리얼번호
	    // saveLicense builds the password the same way, so a file reads back only with the same
	    // file name on the same machine serial.
	    PBETool		tool	= new PBETool(new String(licensePath + sn).toCharArray());
	    
	    tool.init();

	    byte[] 		dec		= null;
	    
	    try {
	    	// Any failure in decryption or parsing, such as a non-numeric code token, is rethrown
	    	// as a generic exception carrying licenseLoadError.
	    	dec = tool.decrypt(licKey);

			String data = new String(dec);
			
			return parseLicenseData(data);
	    }
		catch (Exception ex){
			ex.printStackTrace();

			throw new Exception(ProductMessages.licenseLoadError);
		}
	}
	
	/**
	 * Writes fields in the order parseLicenseData reads them; a null field is appended as the text
	 * "null".
	 */
	public String toDataString()
	{
		StringBuffer buffer = new StringBuffer();
		buffer.append(customerCountry);
		buffer.append("|");
		buffer.append(productName);
		buffer.append("|");
		buffer.append(customerName);
		buffer.append("|");
		buffer.append(startDate);
		buffer.append("|");
		buffer.append(expireDate);
		buffer.append("|");
		buffer.append(vendor);
		buffer.append("|");
		buffer.append(code);
		if( extras != null ) {
			for(int i=0;i<extras.length;i++) {
				buffer.append("|");
				buffer.append(extras[i]);
			}
		}
		
		return buffer.toString();
	}
	
	/**
	 * Two licenses are equal when their code fields match, whatever the other fields hold.
	 */
	@Override
	public boolean equals(Object obj)
	{
		boolean bEquals = false;
		
		if( obj != null && obj instanceof ProductLicense )
		{
			bEquals = (this.code == ((ProductLicense)obj).getCode());
		}
		
		return bEquals;
	}
	
	@SuppressWarnings("deprecation")
	public boolean	parseLicenseData(String data)
	{
		// Trailing empty tokens are dropped by split. A customer name starting with "Trial" sets
		// trial and leaves temporary as it was (true by default). A name starting with "Temporary"
		// sets temporary and clears trial, and any other name clears both.
		String[] token = data.split("\\|");
		if( token != null && token.length > 0 ) {
			if( token.length > 0 ) {	// 0
				if( token[0] != null && token[0].length() > 0 ) customerCountry = token[0];
			}
			if( token.length > 1 ) {	// 1
				if( token[1] != null && token[1].length() > 0 ) productName = token[1];
			}
			if( token.length > 2 ) {	// 2
				if( token[2] != null && token[2].length() > 0 ) {
					customerName = token[2];
					if (!customerName.startsWith("Trial")) {
						trial = false;
						if (!customerName.startsWith("Temporary")) {
							temporary = false;
						}
						else {
							temporary = true;
						}
					}
					else {
						trial = true;
					}
				}
			}
			if( token.length > 3 ) {	// 3
				if( token[3] != null && token[3].length() > 0 ) startDate = token[3];
			}
			if( token.length > 4 ) {	// 4
				if( token[4] != null && token[4].length() > 0 ) expireDate = token[4];
			}
			if( token.length > 5 ) {	// 5
				if( token[5] != null && token[5].length() > 0 ) vendor = token[5];
			}
			if( token.length > 6 ) {	// 6
				if( token[6] != null && token[6].length() > 0 ) code = Integer.parseInt(token[6]);
			}
			if( token.length > 7 ) {
				if( token[7] != null && token[7].length() > 0 ) {
					// Extras are replaced only when token 7 is non-empty; otherwise earlier extras
					// remain.
					extras = new String[token.length-7];
					for(int i=7;i<token.length;i++) {
						extras[i-7] = token[i];
					}
				}
			}			
		}
		
		// Publishes the parsed values as JVM system properties; e.g. product "Angelus" with dates
		// S and E gives licensee "Angelus-S-E".
		Properties prop = System.getProperties();
		prop.put("productName", productName);
		prop.put("customerCountry", customerCountry);
		prop.put("customerName", customerName);
		prop.put("expireDate", expireDate);
		prop.put("licensee", productName + "-" + startDate + "-" + expireDate);
		
		return true;
	}
	
	public void save() {
		// Rewrites the file under the current licenseFile name.
		saveLicense(licenseFile);
	}
	
	/**
	 * 라이센스 정보를 저장한다. 
	 *
	 * @param licenseFile
	 */
	protected void saveLicense(String licenseFile)
	{
		String data = toDataString();
		
		// Nothing is written while installDir is null, as on an instance from the no-argument
		// constructor before setInstallDir.
		if (installDir != null && data != null) {
		    String 	sn 	= Hardware4Java.getSerialNumber();    // 시리얼번호
		    PBETool tool = new PBETool(new String(licenseFile + sn).toCharArray());
		    tool.init();

			try {
				String hexaEnc = BytesUtils.bytesToHexa(tool.encrypt(data.getBytes()));
				
				if( hexaEnc != null ) {
					File file = null;
					// The existing file is moved to ".bak", replacing any older backup, so only
					// one backup generation is kept.
					if( this.licenseFile != null ) {
						file = new File(installDir + this.licenseFile);
						File fileBack = new File(installDir + this.licenseFile + ".bak");
						if( file.exists() ) {
							if( fileBack.exists() ) {
								fileBack.delete();
							}
							file.renameTo(fileBack);
						}
					}

					// The target name may differ from the previous file; licenseFile is updated
					// only after the write succeeds.
					file = new File(installDir + licenseFile);
					try {
						FileUtils.writeBytesToFile(file, hexaEnc.toUpperCase().getBytes());
						this.licenseFile = licenseFile;
					} 
					catch (IOException e) {
						e.printStackTrace();
					}
					
					// The work-directory copy is refreshed with the same single-backup scheme.
					if( file != null && file.exists() ) {
						File locFile = new File(workDir + ".angelus.loc");
						File lofFileBackup = new File(workDir + ".angelus.loc" + ".bak");
						if( locFile.exists() ) {
							if( lofFileBackup.exists() ) {
								lofFileBackup.delete();
							}
							locFile.renameTo(lofFileBackup);
						}
						
						FileUtils.copyTo(file, locFile);
					}
				}
			} 
			catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}


	/**
	 * @return the customerCountry
	 */
	public String getCustomerCountry() {
		return customerCountry;
	}

	/**
	 * @return the productName
	 */
	public String getProductName() {
		return productName;
	}

	/**
	 * @return the customerName
	 */
	public String getCustomerName() {
		return customerName;
	}

	/**
	 * @return the vendor
	 */
	public String getVendorName() {
		return vendor;
	}
	
	/**
	 * @return the startDate
	 */
	public String getStartDate() {
		return startDate;
	}

	/**
	 * @return the expireDate
	 */
	public String getExpireDate() {
		return expireDate;
	}

	/**
	 * @return the vendor
	 */
	public String getVendor() {
		return vendor;
	}

	/**
	 * @return the code
	 */
	public int getCode() {
		return code;
	}

	/**
	 * @return the workDir
	 */
	public String getWorkDir() {
		return workDir;
	}

	/**
	 * @return the installDir
	 */
	public String getInstallDir() {
		return installDir;
	}

	/**
	 * @return the licenseFile;
	 */
	public String getLicenseFile() {
		return licenseFile;
	}
	
	/**
	 * @param workDir the workDir to set
	 */
	public void setWorkDir(String workDir) {
		this.workDir = workDir;
	}

	/**
	 * @param installDir the installDir to set
	 */
	public void setInstallDir(String installDir) {
		this.installDir = installDir;
	}

	/**
	 * @param licenseFile the licenseFile to set
	 */
	public void setLicenseFile(String licenseFile) {
		this.licenseFile = licenseFile;
	}

	/**
	 * @return the trial
	 */
	public boolean isTrial() {
		return trial;
	}

	/**
	 * @return the temporary
	 */
	public boolean isTemporary() {
		return temporary;
	}

	/**
	 * Angelus 인가 여부 
	 * 
	 * @return
	 */
	public boolean	isAngelus()
	{
		return productName.equalsIgnoreCase("Angelus");
	}
	
	/**
	 * Angelus Expert 인가 여부 
	 * 
	 * @return
	 */
	public boolean	isAngelusExpert()
	{
		return productName.equalsIgnoreCase("Angelus Expert");
	}

	/**
	 * Angelus6 인가 여부 
	 * 
	 * @return
	 */
	public boolean	isAngelus6()
	{
		return productName.equalsIgnoreCase("Angelus6");
	}

	/**
	 * Lite 제품 여부 
	 * 
	 * @return
	 */
	public boolean	isDosomeLite()
	{
		return productName.equalsIgnoreCase("DOSOME Lite");
	}
	
	/**
	 * Expert 제품 여부 
	 * 
	 * @return
	 */
	public boolean	isDosomeExpert()
	{
		return productName.equalsIgnoreCase("DOSOME Expert");
	}
	
	/**
	 * @return the errorMessage
	 */
	public String getErrorMessage() {
		return errorMessage;
	}

	public static boolean checkLicense()
	{
		// Builds a fresh instance rather than using getInstance, so every call rereads the license
		// file; a null instance location becomes "" so the work path is just ".angelus/".
		String installPath = Platform.getInstallLocation().getURL().getFile();	// installDir
		if( Hardware4Java.isWindows() && installPath.startsWith("/") ) {
			installPath = installPath.substring(1);
		}

		String instanceDir = Platform.getInstanceLocation().getURL().getFile();	// workDir
		if( instanceDir == null ) {
			instanceDir = "";
		}
		else {
			if( Hardware4Java.isWindows() && instanceDir.startsWith("/") ) {
				instanceDir = instanceDir.substring(1);
			}
		}
		String workPath = instanceDir + ".angelus/";
		
		ProductLicense productLicense = null;
		try {
			productLicense = new ProductLicense(installPath, workPath);
		}
		catch (Exception e) {
			e.printStackTrace();
			productLicense = null;
		}
		
		return verifyAndNotify(productLicense);
	}
	
	/**
	 * Requires an SWT display. The owner shell is the active shell, else the first open shell,
	 * else a temporary shell that the finally block disposes.
	 */
	private static boolean verifyAndNotify(ProductLicense licenseInfo)
	{
		Shell ownerShell = null;
		boolean bLocalShell = false;
		try {
			if( Display.getDefault().getActiveShell() == null ) {
				if( Display.getDefault().getShells().length > 0 ) {
					ownerShell = Display.getDefault().getShells()[0];
				}
			}
			else {
				ownerShell = Display.getDefault().getActiveShell();
			}
			
			if( ownerShell == null ) {
				ownerShell = new Shell(Display.getCurrent());
				bLocalShell = true;
			}
			
			WorkbenchManager wbManager = WorkbenchManager.getInstance();
			String toDate = DateUtils.getToDate("yyyy-MM-dd");
			
			try {
				// A null license throws into the catch below, which shows licenseCheckError and
				// returns false.
				if( licenseInfo == null ) {
					throw new Exception(ProductMessages.licenseMissing);
				}
				else {
					if( licenseInfo.getErrorMessage() != null ) {
						MessageDialog.openWarning(ownerShell, ProductMessages.warningTitle, licenseInfo.getErrorMessage());

						return false;
					}
				}
				
				// An inactive license always ends startup with false; the expired dialog adds the
				// temporary or trial notice when it applies.
				if( !licenseInfo.isActive(toDate) ) {
					if( !licenseInfo.isAvailable() ) {
						MessageDialog.openWarning(ownerShell, ProductMessages.warningTitle, ProductMessages.notAvailableMessage);
					}
					else if( !licenseInfo.isNotExpired(toDate) ) {
						StringBuffer buffer = new StringBuffer();
						buffer.append("\n");
						buffer.append(ProductMessages.productNameLabel + " : " + licenseInfo.getProductName() + "\n");
						buffer.append(ProductMessages.customerNameLabel + " : " + licenseInfo.getCustomerName() + "\n");
						buffer.append(ProductMessages.expireDateLabel + " : " + licenseInfo.getExpireDate() + "\n");
						if( licenseInfo.isTemporary() ) {
							buffer.append("\n" + "\n");
							buffer.append(ProductMessages.temporaryNotice);
						}
						else if( licenseInfo.isTrial() ) {
							buffer.append("\n" + "\n");
							buffer.append(ProductMessages.trialNotice);
						}
						MessageDialog.openWarning(ownerShell, ProductMessages.expiredTitle, ProductMessages.expiredMessage, buffer.toString(), true);
					}

					return false;	// exit
				}
				
				// Only a license that passed the checks above is registered as the workbench's
				// interface handler.
				wbManager.setInterfaceHandler(licenseInfo);

				// Days from today to expiry. Temporary licenses warn at 5 or fewer days, trial at
				// 14, others at 30; e.g. a full license 20 days from expiry warns, while a
				// temporary one does not.
				int expireDays = DateUtils.getDiffDateToDate(toDate, licenseInfo.getExpireDate(), "yyyy-MM-dd");
				if( (licenseInfo.isTemporary() && expireDays <= 5)
						|| (licenseInfo.isTrial() && expireDays <= 14)
						|| (!licenseInfo.isTemporary() && !licenseInfo.isTrial() && expireDays <= 30)
						) {
					StringBuffer buffer = new StringBuffer();
					buffer.append("\n");
					buffer.append(ProductMessages.productNameLabel + " : " + licenseInfo.getProductName() + "\n");
					buffer.append(ProductMessages.customerNameLabel + " : " + licenseInfo.getCustomerName() + "\n");
					buffer.append(ProductMessages.expireDateLabel + " : " + licenseInfo.getExpireDate() + "\n");

					if( licenseInfo.isTemporary() ) {
						buffer.append("\n" + "\n");
						buffer.append(ProductMessages.temporaryNotice);
					}
					else if( licenseInfo.isTrial() ) {
						buffer.append("\n" + "\n");
						buffer.append(ProductMessages.trialNotice);
					}
					// 같은 날에는 한 번만 경고한다
					if( lastWarnedDate == null || !lastWarnedDate.equalsIgnoreCase(toDate) ) {
						// Recorded before the dialog opens, so a second check on the same day
						// stays silent.
						lastWarnedDate = toDate;
						MessageDialog.openWarning(ownerShell, ProductMessages.daysLeftTitle, ProductMessages.daysLeftMessage + " ( " + expireDays + ProductMessages.daysSuffix + " )", buffer.toString(), true);
					}
				}

				return true;
			}
			catch( Exception ex ) {
				// Any exception in the checks, including the missing-license case, ends here and
				// falls through to return false.
				MessageDialog.openError(ownerShell, ProductMessages.warningTitle, ProductMessages.licenseCheckError);
			}
			
			return false;
		}
		finally {
			// Only a shell created here is disposed; a borrowed owner shell is left open.
			if (bLocalShell) {
				ownerShell.dispose();
				ownerShell = null;
			}
		}
	}

	/**
	 * 현재날짜에 대한 사용 가능 여부 
	 *
	 * @param toDate
	 * @return
	 */
	private boolean	isActive(String toDate)
	{
		// Active means both available and not expired on the given date.
		boolean	bActive = true;
		
		if( !isAvailable() ) {
			bActive = false;
		}
		else if( !isNotExpired(toDate) ) {
			bActive = false;
		}
		
		return bActive;
	}
	
	public boolean	isAvailable()
	{
		return true;
	}
	
	public boolean	isNotExpired(String today)
	{
		// A null expiry date never counts as expired.
		boolean	bNotExpired = true;
		
		int diffDays = 0;
		
		if( this.expireDate != null ) {
			// The code treats a positive difference as today lying after expiry, so the expiry day
			// itself still passes with a difference of 0.
			diffDays = DateUtils.getDiffDateToDate(this.expireDate, today, "yyyy-MM-dd");
		}
		if( diffDays > 0 ) {
			bNotExpired = false;
		}
		
		return bNotExpired;
	}
	
	public boolean	isInternal()
	{
		boolean bInternal = false; 
		
		// Matches only the exact, case-sensitive text "INTERNAL" after trimming.
		if( this.customerName != null && this.customerName.trim().equals("INTERNAL") ) {
			bInternal = true;
		}
		
		return bInternal;
	}
	
	public boolean isSupported(String strProduct)
	{
		// Returns true for every product name, including null.
		boolean	bSupported = true;
		
		return bSupported;
	}
}
