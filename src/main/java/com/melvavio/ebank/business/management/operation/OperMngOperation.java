/*
 * Runs as an operation whose before and after steps do nothing, so all work happens in execute. It
 * reads the teller from the context. It then either copies the given name and password onto the
 * teller already stored under the same tlrno, or saves the given teller as a new row. Both paths
 * encrypt the password through the same helper.
 */
package com.melvavio.ebank.business.management.operation;

import com.melvavio.ebank.business.common.service.CommonService;
import com.melvavio.ebank.business.management.service.PasswordService;
import com.melvavio.ebank.entity.dao.mng.ROOTDAO;
import com.melvavio.ebank.entity.dao.mng.ROOTDAOUtils;
import com.melvavio.ebank.entity.data.mng.TlrInfo;
import com.melvavio.ebank.framework.exceptions.CommonException;
import com.melvavio.ebank.framework.operation.BaseOperation;
import com.melvavio.ebank.framework.operation.OperationContext;

/**
 * Stores the teller IN_TLRINFO: the command (cmd) "topReportUserModify" changes the stored
 * teller, any other adds it. A password other than the stored one is stored encrypted
 * (PasswordService, sys param PSWD/ENC_MODE).
 */
public class OperMngOperation extends BaseOperation {

	public static final String ID = "management.OperMngOperation";
	/**
	 * The cmd value that selects modifying; any other value adds.
	 */
	public static final String CMD_MODIFY = "topReportUserModify";

	@Override
	public void beforeProc(OperationContext context) throws CommonException {
	}

	@Override
	public void execute(OperationContext context) throws CommonException {
		// On the modify path, the tlrno of this teller selects the stored row.
		TlrInfo tlr = (TlrInfo) context.getAttribute("IN_TLRINFO");
		ROOTDAO dao = ROOTDAOUtils.getROOTDAO();
		// The cmd attribute is compared with equals, so a missing cmd takes the add path.
		if (CMD_MODIFY.equals(context.getAttribute("cmd"))) {
			TlrInfo stored = (TlrInfo) dao.query(TlrInfo.class, tlr.getTlrno());
			// A null name or password leaves the stored value unchanged.
			if (tlr.getTlrName() != null) {
				stored.setTlrName(tlr.getTlrName());
			}
			// A password equal to the stored value is kept as is, so sending back the stored value
			// does not encrypt it a second time.
			if (tlr.getPassword() != null && !tlr.getPassword().equals(stored.getPassword())) {
				stored.setPassword(encrypt(tlr.getPassword()));
			}
		} else {
			// A new teller's password is encrypted before the save; a null password is saved as
			// null.
			if (tlr.getPassword() != null) {
				tlr.setPassword(encrypt(tlr.getPassword()));
			}
			dao.save(tlr);
		}
	}

	/**
	 * Reads the algorithm name from the system parameter PSWD/ENC_MODE and falls back to AES128
	 * when it is missing or blank.
	 */
	private static String encrypt(String password) {
		String encMode = CommonService.getInstance().getSysParamDef("PSWD", "ENC_MODE", "AES128");
		return PasswordService.getInstance().EncryptPassword(password, encMode);
	}

	@Override
	public void afterProc(OperationContext context) throws CommonException {
	}
}
