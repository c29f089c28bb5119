package com.melvavio.ebank.business.management.service;

import com.melvavio.ebank.framework.security.EncryptFactory;
import com.melvavio.ebank.framework.util.ApplicationContextUtils;

/**
 * Tellers' passwords.
 */
public class PasswordService {

	public static PasswordService getInstance() {
		return (PasswordService) ApplicationContextUtils.getBean(PasswordService.class.getName());
	}

	/**
	 * The stored form of a password: the password encrypted with itself as the key, so it can be
	 * checked but not read back.
	 *
	 * @param encMode the name of an EncryptFactory.Algorithm (sys param PSWD/ENC_MODE)
	 */
	public String EncryptPassword(String password, String encMode) {
		return EncryptFactory.getEncryption(EncryptFactory.Algorithm.valueOf(encMode)).encrypt(password, password);
	}
}
