/*
 * Subclass of RoleMngApplyOperation adding its own ID and an IN_DELET constant.
 */
package com.melvavio.ebank.business.management.operation;

public class TPRoleMngApplyOperation extends RoleMngApplyOperation{

	public final static String ID="management.TPRoleMngApplyOperation";
	
	public static final String IN_DELET = "IN_DELET";	

}
