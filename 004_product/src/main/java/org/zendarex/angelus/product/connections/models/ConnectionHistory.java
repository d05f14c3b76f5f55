package org.zendarex.angelus.product.connections.models;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Map;

import org.zendarex.angelus.product.LicenseInfo;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.connections.dialog.ConnectInputComposite;
import org.zendarex.develop.framework.util.BytesUtils;
import org.zendarex.develop.framework.util.Utils;

/**
 * For Connection History
 * 개별적인 접속이력 모델
 */
public class ConnectionHistory implements Serializable, Cloneable{
	
	/**
	 * A fixed UID keeps serialized histories readable after compatible changes to this class.
	 */
	private static final long serialVersionUID = 6649487506018988476L;
	
	private int 	kindOfDB 	= 1;
	private String 	alias 		= null;
	private String 	address 	= null;
	private int 	port 		= 0;
	private String 	database 	= null;
	private String 	user 		= null;
	/**
	 * Held as a hex string of encrypted bytes. getPassword decrypts it, while
	 * getNonDecryptPassword and getString use it as stored.
	 */
	private String 	password 	= null; //encrypted, hexa string
	private boolean savePassword= false; 
	private String 	role 		= null;
	
	private boolean isSSH			= false;
	private String 	sshAddress		= null;
	private int 	sshPort 		= 22;
	private String 	sshUser 		= null;
	private String 	sshPassword 	= null; //encrypted, hexa string
	private String 	sshPrivateKey 	= null;
	
	private boolean isSSL			= false;
	private String 	sslKeyStore	= null;
	private String 	sslPassword	= null;
	
	private int colorIndex 				= 0;
	
	private Timestamp latestConnect 	= null;
	
	private boolean runnerExcelSaveSQL 	= true;
	private boolean isSaveExcelWithSql 	= true;
	
	/**
	 * @return Returns the kindOfDB.
	 */
	public int getKindOfDB() {
		return kindOfDB;
	}
	/**
	 * @param kindOfDB Kind of DB
	 */
	public void setKindOfDB(int kindOfDB) {
		this.kindOfDB = kindOfDB;
	}
	/**
	 * @return the alias
	 */
	public String getAlias() {
		return alias;
	}
	/**
	 * @param alias the alias to set
	 */
	public void setAlias(String alias) {
		try {
			// If Utils.getStringValue throws, the exception is dropped and the field keeps its
			// previous value. The same holds for the other setters written this way.
			this.alias = Utils.getStringValue(alias, null);
		} catch (Exception e) {
		}
	}
	/**
	 * @return the address
	 */
	public String getAddress() {
		return address;
	}
	/**
	 * @param address the address to set
	 */
	public void setAddress(String address) {
		try {
			this.address = Utils.getStringValue(address, null);
		} catch (Exception e) {
		}
	}
	/**
	 * @return the port
	 */
	public int getPort() {
		return port;
	}
	/**
	 * @param port the port to set
	 */
	public void setPort(int port) {
		this.port = port;
	}
	/**
	 * @param port the port to set
	 */
	public void setPort(String port) {
		// A non-numeric port prints the stack trace and keeps the previous port.
		try {
			this.port = Integer.parseInt(port);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}
	/**
	 * @return the database
	 */
	public String getDatabase() {
		return database;
	}
	/**
	 * @param database the database to set
	 */
	public void setDatabase(String database) {
		try {
			this.database = Utils.getStringValue(database, null);
		} catch (Exception e) {
		}
	}
	/**
	 * @return the user
	 */
	public String getUser() {
		return user;
	}
	/**
	 * @param user the user to set
	 */
	public void setUser(String user) {
		try {
			this.user = Utils.getStringValue(user, null);
		} catch (Exception e) {
		}
	}
	/**
	 * @return the password
	 */
	public String getPassword() {
		LicenseInfo licInfo = PluginInstance.getInstance().getLicenseInfo();
		String rtn = null;
		if ( this.password != null ) {
			// Decrypts with the license key first and, if that yields null, with the customer
			// name. The result is never null; failure gives "".
			rtn = PluginInstance.decrypt(BytesUtils.getBytesOfHexaString(this.password), licInfo.getKey());
			if ( rtn == null ) {
				rtn = PluginInstance.decrypt(BytesUtils.getBytesOfHexaString(this.password), licInfo.getCustomerName());
			}
		}
		
		return ( rtn == null ) ? "" : rtn;
	}
	/**
	 * @param password 
	 */
	public void setPassword(String password) {
		LicenseInfo licInfo = PluginInstance.getInstance().getLicenseInfo();
		// Null, empty or the literal "null" leave the stored password unchanged, so this setter
		// cannot clear it. Encryption always uses the license key.
		if ( password == null || password.isEmpty() || password.equals("null") ) {
			return;
		}
		this.password = BytesUtils.bytesToHexa( PluginInstance.encrypt(password, licInfo.getKey()) );
	}
	/**
	 * @return NonDecryptPassword
	 */
	public String getNonDecryptPassword() {
		return this.password;
	}
	/**
	 * @param password
	 */
	public void setNonEncryptPassword(String password) {
		// Stores the value as given, already in encrypted hex form as written by getString.
		try {
			this.password = Utils.getStringValue(password, null);
		} catch (Exception e) {
		}
	}
	/**
	 * @return savePassword
	 */
	public boolean getSavePassword() {
		return this.savePassword;
	}
	/**
	 * @param savePassword
	 */
	public void setSavePassword(boolean savePassword) {
		this.savePassword = savePassword;
	}
	
	
	/**
	 * @return the role
	 */
	public String getRole() {
		return role;
	}
	/**
	 * @param role the role to set
	 */
	public void setRole(String role) {
		this.role = role;
	}
	
	
	/**
	 * @return the isSSH
	 */
	public boolean isSSH() {
		return isSSH;
	}
	/**
	 * @param isSSH the isSSH to set
	 */
	public void setSSH(boolean isSSH) {
		this.isSSH = isSSH;
	}
	/**
	 * @return the sshAddress
	 */
	public String getSSHaddress() {
		return sshAddress;
	}
	/**
	 * @param sshAddress 
	 */
	public void setSSHaddress(String sshAddress) {
		try {
			this.sshAddress = Utils.getStringValue(sshAddress, null);
		} catch (Exception e) {
		}
	}
	/**
	 * @return the sshPort
	 */
	public int getSSHport() {
		return sshPort;
	}
	/**
	 * @param sshPort 
	 */
	public void setSSHport(int sshPort) {
		this.sshPort = sshPort;
	}
	/**
	 * @return the sshUser
	 */
	public String getSSHuser() {
		return sshUser;
	}
	/**
	 * @param sshUser 
	 */
	public void setSSHuser(String sshUser) {
		try {
			this.sshUser = Utils.getStringValue(sshUser, null);
		} catch (Exception e) {
		}
	}
	/**
	 * @return the sshPassword
	 */
	public String getSSHpassword() {
		LicenseInfo licInfo = PluginInstance.getInstance().getLicenseInfo();
		String rtn = null;
		// Unlike getPassword, this also treats an empty or "null" stored value as absent.
		if ( this.sshPassword != null && !this.sshPassword.isEmpty() && !this.sshPassword.equals("null") ) {
			rtn = PluginInstance.decrypt(BytesUtils.getBytesOfHexaString(this.sshPassword), licInfo.getKey());
			if ( rtn == null ) {
				rtn = PluginInstance.decrypt(BytesUtils.getBytesOfHexaString(this.sshPassword), licInfo.getCustomerName());
			}
		}
		
		return ( rtn == null ) ? "" : rtn;
	}
	/**
	 * @param sshPassword 
	 */
	public void setSSHpassword(String sshPassword) {
		LicenseInfo licInfo = PluginInstance.getInstance().getLicenseInfo();
		if ( sshPassword == null || sshPassword.isEmpty() || sshPassword.equals("null") ) {
			return;
		}
		this.sshPassword = BytesUtils.bytesToHexa( PluginInstance.encrypt(sshPassword, licInfo.getKey()) );
	}
	/**
	 * @return NonDecryptSSHPassword
	 */
	public String getNonDecryptSSHpassword() {
		return this.sshPassword;
	}
	/**
	 * @param sshPassword
	 */
	public void setNonEncryptSSHpassword(String sshPassword) {
		try {
			this.sshPassword = Utils.getStringValue(sshPassword, null);
		} catch (Exception e) {
		}
	}
	/**
	 * @return SSHPrivateKey
	 */
	public String getSSHPrivateKey() {
		return sshPrivateKey;
	}
	/**
	 * @param sshPrivateKey the sshPrivateKey to set
	 */
	public void setSSHPrivateKey(String sshPrivateKey) {
		try {
			this.sshPrivateKey = Utils.getStringValue(sshPrivateKey, null);
		} catch (Exception e) {
		}
	}
	
	/**
	 * @return the isSSL
	 */
	public boolean isSSL() {
		return isSSL;
	}
	/**
	 * @param isSSL the isSSL to set
	 */
	public void setSSL(boolean isSSL) {
		this.isSSL = isSSL;
	}
	/**
	 * @return the sslKeyStore
	 */
	public String getSSLKeyStore() {
		return sslKeyStore;
		
	}
	/**
	 * @param sslKeyStore 
	 */
	public void setSSLKeyStore(String sslKeyStore) {
		this.sslKeyStore = sslKeyStore;
	}
	
	/**
	 * @return the sslPassword
	 */
	public String getSSLPassword() {
		return sslPassword;
	}
	/**
	 * @param sslPassword 
	 */
	public void setSSLPassword(String sslPassword) {
		this.sslPassword = sslPassword;
	}
	
	
	/**
	 * @return alias/address:port/database(user)
	 */
	@Override
	public String toString() {
		return alias+"/"+address+":"+port+"/"+database+"("+user+")";
	}
	/**
	 * @return the colorIndex
	 */
	public int getColorIndex() {
		return colorIndex;
	}
	/**
	 * @param colorIndex the colorIndex to set
	 */
	public void setColorIndex(int colorIndex) {
		this.colorIndex = colorIndex;
	}
	/**
	 * @return the latestConnect
	 */
	public Timestamp getLatestConnect() {
		return latestConnect;
	}
	/**
	 * @param latestConnect Timestamp
	 */
	public void setLatestConnect(Timestamp latestConnect) {
		this.latestConnect = latestConnect;
	}
	/**
	 * @return the runnerExcelSaveSQL
	 */
	public boolean isRunnerExcelSaveSQL() {
		return runnerExcelSaveSQL;
	}
	/**
	 * @param runnerExcelSaveSQL the runnerExcelSaveSQL to set
	 */
	public void setRunnerExcelSaveSQL(boolean runnerExcelSaveSQL) {
		this.runnerExcelSaveSQL = runnerExcelSaveSQL;
	}
	
	
	/**
	 * @param isSaveExcelWithSql the isSaveExcelWithSql to set
	 */
	public void setSaveExcelWithSql(boolean isSaveExcelWithSql) {
		this.isSaveExcelWithSql = isSaveExcelWithSql;
	}
	
	/**
	 * @return the isSaveExcelWithSql
	 */
	public boolean isSaveExcelWithSql() {
		return isSaveExcelWithSql;
	}
	
	/**
	 * Missing keys get defaults: kindOfDB 1, port -1, role "None", sshPort 22, colorIndex 0, other
	 * strings "". An exception stops the assignments partway, leaving earlier fields set and later
	 * ones untouched.
	 */
	public void setMap(Map paramMap) {
		try {
			this.kindOfDB 	= Utils.getIntValue(paramMap.get(ConnectInputComposite.PARAMKEY_KINDOFDB), 1);
			this.alias 		= Utils.getStringValue(paramMap.get(ConnectInputComposite.PARAMKEY_ALIAS), "");
			this.address 	= Utils.getStringValue(paramMap.get(ConnectInputComposite.PARAMKEY_ADDRESS), "");
			this.port 		= Utils.getIntValue(paramMap.get(ConnectInputComposite.PARAMKEY_PORT), -1);
			this.database 	= Utils.getStringValue(paramMap.get(ConnectInputComposite.PARAMKEY_DATABASE), "");
			this.user 		= Utils.getStringValue(paramMap.get(ConnectInputComposite.PARAMKEY_USER), "");
			this.role 		= Utils.getStringValue(paramMap.get(ConnectInputComposite.PARAMKEY_ROLE), "None");
			// The password is taken only when the save flag is true. Otherwise the stored password
			// is kept.
			if ( Utils.getBooleanValue(paramMap.get(ConnectInputComposite.PARAMKEY_ISSAVEPASSWORD), false) ) {
				this.setPassword( Utils.getStringValue(paramMap.get(ConnectInputComposite.PARAMKEY_PASSWORD), "") );
			}
			// If the flag is not read as a boolean, the fallback is whether its string form equals
			// "1".
			this.savePassword = Utils.getBooleanValue(paramMap.get(ConnectInputComposite.PARAMKEY_ISSAVEPASSWORD), Utils.getStringValue(paramMap.get(ConnectInputComposite.PARAMKEY_ISSAVEPASSWORD), "0").equals("1") );
			this.colorIndex 		= Utils.getIntValue(paramMap.get(ConnectInputComposite.PARAMKEY_COLORINDEX), 0);
			this.isSSH 				= Utils.getBooleanValue(paramMap.get(ConnectInputComposite.PARAMKEY_ISSSH), false);
			this.sshAddress 		= Utils.getStringValue(paramMap.get(ConnectInputComposite.PARAMKEY_SSHADDRESS), "");
			this.sshPort 			= Utils.getIntValue(paramMap.get(ConnectInputComposite.PARAMKEY_SSHPORT), 22);
			this.sshUser 			= Utils.getStringValue(paramMap.get(ConnectInputComposite.PARAMKEY_SSHUSER), "");
			// Always goes through setSSHpassword, so an empty value keeps the previous SSH
			// password.
			this.setSSHpassword( Utils.getStringValue(paramMap.get(ConnectInputComposite.PARAMKEY_SSHPASSWORD), "") );
			this.sshPrivateKey 		= Utils.getStringValue(paramMap.get(ConnectInputComposite.PARAMKEY_SSHPRIVATEKEY), "");		
		}  catch (Exception e) {
		}
	}
	
	/**
	 * String형태의 역직렬화 데이터를 값으로 셋팅
	 * @param str getString 형식의 문자열
	 */
	public void setString(String str) {
		// Fields are split on quote-comma-quote, and the outer quotes that remain are stripped per
		// field. Example: "3","a" splits into "3 and a" before stripping. Fields missing at the
		// end leave their current values.
		String[] data = str.split("\",\"");
		
		//0: DateTime (optional)
		int col = 0;
		// A leading field of 20 followed by digits is skipped. Strings without it start directly
		// at the kind of DB.
		if ( data[0].replace("\"", "").matches("20[0-9]+") ) {
			col++;
		}
		
		//1. Kind of DB
		if (data.length>col) {
			// A non-numeric kind, port or SSH port throws NumberFormatException out of this
			// method, leaving earlier fields already set.
			setKindOfDB(Integer.parseInt(data[col++].replace("\"", "")));
		}
		//2. Alias
		if (data.length>col) {
			setAlias(data[col++].replace("\"", ""));
		}
		//3. Address
		if (data.length>col) {
			setAddress(data[col++].replace("\"", ""));
		}
		//4. Port
		if (data.length>col) {
			setPort(Integer.parseInt(data[col++].replace("\"", "")));
		}
		//5. Database
		if (data.length>col) {
			setDatabase(data[col++].replace("\"", ""));
		}
		//6. User
		if (data.length>col) {
			setUser(data[col++].replace("\"", ""));
		}
		//7. Encryption Password
		if (data.length>col) {
			setNonEncryptPassword( data[col++].replace("\"", "") );
		}
		//8. Save Passwd
		if (data.length>col) {
			setSavePassword( data[col++].replace("\"", "").equals("1") );
		}
		
		//9. Role (kindOfDB 3 only)
		if (data.length>col && kindOfDB==3) {
			setRole(data[col++].replace("\"", ""));
		}
		//10. Color
		if (data.length>col) {
			try {
				String colIX = data[col++].replace("\"", "");
				// An empty color field means 0. A bad value is printed and skipped, but col has
				// already advanced, so later fields stay aligned.
				setColorIndex(colIX.length()==0 ? 0 : Integer.parseInt(colIX));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		//11. isSSH
		if (data.length>col) {
			// Any text other than "true" (case-insensitive) gives false.
			setSSH(Boolean.parseBoolean(data[col++].replace("\"", "")));
		}
		//12. SSH Address
		if (data.length>col) {
			setSSHaddress(data[col++].replace("\"", ""));
		}
		//13. SSH Port
		if (data.length>col) {
			setSSHport(Integer.parseInt(data[col++].replace("\"", "")));
		}
		//14. SSH User
		if (data.length>col) {
			setSSHuser(data[col++].replace("\"", ""));
		}
		//15. SSH Passwd
		if (data.length>col) {
			setNonEncryptSSHpassword( data[col++].replace("\"", "") );
		}
		//16. SSH Private Key
		if (data.length>col) {
			setSSHPrivateKey(data[col++].replace("\"", ""));
		}
	}
	
	
	/**
	 * Date, Kind of DB, Alias, Address, Port, DB, User, Password, Save Passwd, [Role], Color Index, SSH ...
	 * Delim : "," & Start : ", End : "
	 * 세션정보를 String으로 추출!
	 * @param isSavePW true 이면 getSavePassword 값, false 이면 "0"
	 */
	public String getString(boolean isSavePW) {
		// With isSavePW false the flag is written as "0". The encrypted password field is
		// written only when the flag is "1", and is empty otherwise.
		String savePasswd = getSavePassword()?"1":"0";
		if (!isSavePW) {savePasswd="0";}
		String delimeter  = "\",\"";
		StringBuffer rtn  = new StringBuffer("\"");
		
		try {
			// This leading field matches the "20[0-9]+" test in setString, which skips it.
			rtn.append( "20260808" );											//0:date
			rtn.append( delimeter );
			rtn.append( kindOfDB );												//1:Kind of DB
			rtn.append( delimeter );
			rtn.append( Utils.getStringValue(getAlias(), "") );					//2:Alias
			rtn.append( delimeter );
			rtn.append( Utils.getStringValue(getAddress(), "") );				//3:Address
			rtn.append( delimeter );
			rtn.append( Utils.getStringValue(getPort(), "") );					//4:Port
			rtn.append( delimeter );
			rtn.append( Utils.getStringValue(getDatabase(), "") );				//5:Database
			rtn.append( delimeter );
			rtn.append( Utils.getStringValue(getUser(), "") );					//6:User
			rtn.append( delimeter );
			rtn.append( "1".equals(savePasswd) ? Utils.getStringValue(getNonDecryptPassword(), "") : "" );	//7:Password
			rtn.append( delimeter );
			rtn.append( Utils.getStringValue(savePasswd, "") );					//8:Save Passwd
			rtn.append( delimeter );
			// Adding the role only for kindOfDB 3 shifts every later field by one.
			if ( kindOfDB==3 ) {
				rtn.append( Utils.getStringValue(getRole(), "") );				//9:Role
				rtn.append( delimeter );
			}
			rtn.append( Utils.getStringValue(getColorIndex(), "") );			//10:Color Index
			rtn.append( delimeter );
			rtn.append( Utils.getStringValue(isSSH(), "") );					//11:isSSH is Enable SSH Connection
			rtn.append( delimeter );
			rtn.append( Utils.getStringValue(getSSHaddress(), "") );			//12:SSH Address
			rtn.append( delimeter );
			rtn.append( Utils.getStringValue(getSSHport(), "") );				//13:SSH Port
			rtn.append( delimeter );
			rtn.append( Utils.getStringValue(getSSHuser(), "") );				//14:SSH User
			rtn.append( delimeter );
			rtn.append( Utils.getStringValue(getNonDecryptSSHpassword(), "") );	//15:SSH Password
			rtn.append( delimeter );
			rtn.append( Utils.getStringValue(getSSHPrivateKey(), "") );			//16:SSH Private Key
			rtn.append("\"");
		} catch(Exception e) {
		}
		
		// If an exception occurs partway, the partly built string is returned without the closing
		// quote.
		return rtn.toString();
	}
	
	@Override
	public Object clone() throws CloneNotSupportedException {
		// Shallow copy. The fields are primitives, Strings and one Timestamp, so the clone shares
		// that Timestamp object.
		return super.clone();
	}
}
