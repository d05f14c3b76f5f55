/*
 * Encrypts and decrypts byte arrays with the JCA password-based cipher PBEWithMD5AndDES. The
 * constructor picks the password: the given array, or a built-in fallback when it is null. init
 * must then be called to build the parameter spec from the fixed salt and iteration count, derive
 * the key and obtain the cipher. encrypt and decrypt return null until init succeeds. They share
 * one Cipher, whose mode each call resets before doFinal.
 */
package org.zendarex.angelus.product.workbench.security;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

public class PBETool {
	
	private PBEParameterSpec pbeParamSpec;
	
	private PBEKeySpec pbeKeySpec;
	
	private SecretKeyFactory keyFac;
	
	private SecretKey pbeKey;
	
	private char[] passWordCharArray;
	
	private Cipher pbeCipher;
	
	/**
	 * Together with count, this salt goes into the parameter spec, so decryption only recovers
	 * data encrypted with the same password, salt and count.
	 */
	private byte[] salt = {
			(byte)0x01, (byte)0x02, (byte)0x03, (byte)0x04,
			(byte)0x05, (byte)0x06, (byte)0x07, (byte)0x08
	};

	private int count = 20;
	
    public PBETool(char[] passWord) {
        // The array is stored by reference, so later changes to the caller's array affect a later
        // init.
        if(passWord != null)
            passWordCharArray = passWord;
        else {
            final String strPasswd = "PASSWORD_PLACEHOLDER";
            passWordCharArray = strPasswd.toCharArray();
        }
    }
    public void init() {
        // An empty password leaves every field null. Any failure while building the key or cipher
        // is swallowed, with the same result that encrypt and decrypt return null.
        if(passWordCharArray == null || passWordCharArray.length == 0)
            return;
        try {
            pbeParamSpec = new PBEParameterSpec(salt, count);
            pbeKeySpec = new PBEKeySpec(passWordCharArray);
            keyFac = SecretKeyFactory.getInstance("PBEWithMD5AndDES");
            pbeKey = keyFac.generateSecret(pbeKeySpec);
           
            pbeCipher = Cipher.getInstance("PBEWithMD5AndDES");
        } catch (Exception e) {}
    }
	
    /**
     * 바이트 배열을 암호화 (PBEWithMD5AndDES)
     * @param srcData : 암호화할 데이터
     * @return 암호화된 데이터, 초기화되지 않았으면 null
     * @throws Exception 
     */
    public byte[] encrypt(final byte[] srcData) throws Exception {
        byte[] retByteArray = null;
        // Returns null if init did not complete. Otherwise the cipher is re-initialised in
        // ENCRYPT_MODE on every call, so one object can alternate between encrypting and
        // decrypting.
        if(this.pbeCipher == null || this.pbeKey == null || this.pbeParamSpec == null)
            return retByteArray;
        try {
            this.pbeCipher.init(Cipher.ENCRYPT_MODE, this.pbeKey, this.pbeParamSpec);
            retByteArray = this.pbeCipher.doFinal(srcData);
        } catch (Exception e) {
            throw e;
        }
        return retByteArray;
    }
    
    /**
     * 바이트 배열을 복호화 (PBEWithMD5AndDES)
     * @param srcData : 복호화할 데이터
     * @return 복호화된 데이터, 초기화되지 않았으면 null
     * @throws Exception 
     */
    public byte[] decrypt(final byte[] srcData) throws Exception {
        byte[] retByteArray = null;
        if(this.pbeCipher == null || this.pbeKey == null || this.pbeParamSpec == null)
            return retByteArray;
        try {
            // A wrong password or corrupted input makes doFinal throw; the exception reaches the
            // caller unchanged.
            this.pbeCipher.init(Cipher.DECRYPT_MODE, this.pbeKey, this.pbeParamSpec);
            retByteArray = this.pbeCipher.doFinal(srcData);
        } catch (Exception e) {
            throw e;
        }
        return retByteArray;
    }
    
}
