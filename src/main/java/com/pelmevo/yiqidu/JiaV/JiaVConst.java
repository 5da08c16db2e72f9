/*
 * Shared keys and codes for the profile-input screens. They cover intent extra names, the type key
 * and the type values InputInfoActivity compares against, and a few numeric codes.
 */
package com.pelmevo.yiqidu.JiaV;

public class JiaVConst {
	
	/**
	 * Extra name under which InputInfoActivity returns the confirmed text.
	 */
	public static final String INPUT_DATA = "input_data";
	/**
	 * Numeric codes per field; 1005 is not assigned here.
	 */
	public static final int INPUT_ADDRESS = 1001;
	public static final int INPUT_REAL_NAME = 1002;
	public static final int INPUT_TELEPHONE = 1003;
	public static final int INPUT_MOBILE = 1004;
	public static final int INPUT_COMPANY_NAME = 1006;
	public static final int INPUT_DEFINITE = 1007;
	public static final int INPUT_DEPART = 1008;
	public static final int INPUT_ORGPROPERTY = 1009;
	public static final int INPUT_JOBTITLE = 1010;
	public static final int INPUT_POST = 1011;
	
	
	/**
	 * Key read from CustomApp.app.pr to choose the field's hint, keyboard and validation in
	 * InputInfoActivity.
	 */
	public static final String INPUT_DATA_TYPE = "input_data_type";
	/**
	 * Compared with equals, so stored values must match exactly, including case.
	 */
	public static final String INPUT_DATA_ADDRESS = "address";
	public static final String INPUT_DATA_REAL_NAME = "real_name";
	public static final String INPUT_DATA_TELEPHONE = "telephone";
	public static final String INPUT_DATA_MOBILE = "mobile";
	public static final String INPUT_DATA_IDENTITY = "identity";
	public static final String INPUT_DATA_COMPANY_NAME = "company_name";
	public static final String INPUT_DATA_DEFINITE = "definite";
	public static final String INPUT_DATA_DIVISION = "division";
	public static final String INPUT_DATA_ORGAN_PROPERTY = "organization_property";
	public static final String INPUT_DATA_PROFESSIONAL = "professitonal";
	public static final String INPUT_DATA_JOB = "job";
	
	
	/**
	 * Country codes; only these two are defined.
	 */
	public static final int COUNTRY_CHINA = 1;
	public static final int OTHER_COUNTRY = 2;
	
	public static final String BTN_ACTION_CODE = "btn_action_code";
	public static final String BTN_ACTION = "btn_action";
	public static final String BTN_ACTION_COMMIT = "btn_action_commit";
	
	/**
	 * Extra holding the text that pre-fills the input field; InputInfoActivity reads its length,
	 * so callers must pass it.
	 */
	public static final String INSERT_DATA = "insert_data";
	public static final String IS_OTHER = "is_other";

}
