/*
 * Shared by the permission classes; usableCheck grants a right only when combining the user code
 * with the mask yields the mask itself.
 */
package org.zendarex.angelus.product.core.info.authInfo;

import org.zendarex.develop.framework.util.BytesUtils;

public class AuthInfo {
	protected boolean usableCheck(byte[] userAuthCode, byte[] funcAuthCode){
		byte[] dmp = BytesUtils.byteAndOperation(userAuthCode, funcAuthCode);
		if(dmp != null){
			return BytesUtils.byteEqualCheck(dmp, funcAuthCode);
		}else{
			return false;
		}
	}
}
