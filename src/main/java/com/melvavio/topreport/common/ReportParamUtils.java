/*
 * Supplies the key names and values that reports can use as system parameters.
 * getCurrentSystemParameter builds a new map on each call. The map holds the clock fields of the
 * current moment, fixed paging defaults and, when a GlobalInfo instance can be obtained, the login
 * user and group. getTranslateMap gives display labels for the time and user keys. Both use the
 * key constants below, so renaming a constant changes the map keys every caller sees.
 */
package com.melvavio.topreport.common;

import com.melvavio.ebank.business.common.GlobalInfo;
import com.melvavio.ebank.entity.dao.mng.ROOTDAOUtils;
import com.melvavio.ebank.framework.exceptions.CommonException;
import com.melvavio.topreport.adhoc.utils.DateFormatUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ReportParamUtils {
	private static final transient Log log = LogFactory.getLog(ReportParamUtils.class);
	
	/*---------------------页码参数-----------------------*/
	/**
     * 页码
     */
    final public static String PAGE_NO = "PAGE_NO";
    
    /**
     * 每页条数
     */
    final public static String PAGE_SIZE = "PAGE_SIZE";
    
    /**
     * 起始条数
     */
    final public static String PAGE_START = "PAGE_START";
    
    /**
     * 结束条数
     */
    final public static String PAGE_END = "PAGE_END";
    
    /*
     * 是否允许自动分页
     */
    final public static String PAGE_IS_AUTO = "PAGE_IS_AUTO";
    /*---------------------------------------------------*/
    
    /*---------------------系统时间参数-----------------------*/
    /**
     * 当前时间
     */
    final public static String CURRENT_TIME = "CURRENT_TIME";
    
    /**
     * 当前年
     */
    final public static String CURRENT_YEAR = "CURRENT_YEAR";
    
    /**
     * 当前月（1-12）
     */
    final public static String CURRENT_MONTH = "CURRENT_MONTH";
    
    /**
     * 当前日期
     */
    final public static String CURRENT_DAY = "CURRENT_DAY";
    
    /**
     * 小时（24）
     */
    final public static String CURRENT_HOUR = "CURRENT_HOUR";
    
    /**
     * 分钟
     */
    final public static String CURRENT_MINUTE = "CURRENT_MINUTE";
    
    /**
     * 秒
     */
    final public static String CURRENT_SECOND = "CURRENT_SECOND";
    
    /**
     * 毫秒
     */
    final public static String CURRENT_MILLISECOND = "CURRENT_MILLISECOND";
    /*---------------------------------------------------*/
    
    /*---------------------登陆用户相关参数-----------------------*/
    /**
     * 当前登陆用户号
     */
    final public static String USER_ID = "USER_ID";
    
    /**
     * 当前登陆用户名
     */
    final public static String USER_NAME = "USER_NAME";
    
    /**
     * 当前登陆用户所在组号
     */
    final public static String GROUP_ID = "GROUP_ID";
    
    /**
     * 当前登陆用户所在组名
     */
    final public static String GROUP_NAME = "GROUP_NAME";
    /*---------------------------------------------------*/
    
    public static Map<String, String> translateMap = null;
    /**
     * Built on the first call and kept in the public static field, so later calls return that same
     * map. The LinkedHashMap keeps labels in the order put here, time keys first and user keys
     * last. Paging keys get no label.
     */
    public static Map<String, String> getTranslateMap() {
    	if(translateMap == null){
    		Map<String, String> mmap = new LinkedHashMap<String, String>();
    		mmap.put(CURRENT_TIME, "当前时间");
    		mmap.put(CURRENT_YEAR, "年份");
    		mmap.put(CURRENT_MONTH, "月份");
    		mmap.put(CURRENT_DAY, "日期");
    		mmap.put(CURRENT_HOUR, "时");
    		mmap.put(CURRENT_MINUTE, "分");
    		mmap.put(CURRENT_SECOND, "秒");
    		mmap.put(CURRENT_MILLISECOND, "毫秒");
    		mmap.put(USER_ID, "用户号");
    		mmap.put(USER_NAME, "用户名");
    		mmap.put(GROUP_ID, "机构号");
    		mmap.put(GROUP_NAME, "机构名");
    		translateMap = mmap;
    	}
    	
		return translateMap;
	}
    /**
     * 获得系统默认参数
     * @return
     */
    public static Map<String, Object> getCurrentSystemParameter(){
    	// Returns a new HashMap on each call. CURRENT_TIME holds the string from
    	// DateFormatUtils.format1. The other time keys and the paging keys hold Integers, and the
    	// user keys hold whatever GlobalInfo and the teller DAO return.
    	Map<String, Object> map = null;
    	{
    		map = new HashMap<String, Object>();
    		Date dt = new Date();
    		// Calendar.getInstance uses the default time zone and locale. For 14:05:09.250 the map
    		// gets hour 14, minute 5, second 9 and millisecond 250.
    		Calendar cal = Calendar.getInstance();
    		map.put(CURRENT_TIME, DateFormatUtils.format1(dt));
    		map.put(CURRENT_YEAR, cal.get(Calendar.YEAR));
    		map.put(CURRENT_MONTH, cal.get(Calendar.MONTH)+1);//Calendar.MONTH 从0开始
    		map.put(CURRENT_DAY, cal.get(Calendar.DATE));
    		map.put(CURRENT_HOUR, cal.get(Calendar.HOUR_OF_DAY));
    		map.put(CURRENT_MINUTE, cal.get(Calendar.MINUTE));
    		map.put(CURRENT_SECOND, cal.get(Calendar.SECOND));
    		map.put(CURRENT_MILLISECOND, cal.get(Calendar.MILLISECOND));
    		
    		// Fixed paging defaults: page 1 with 10 rows. PAGE_START, PAGE_END and PAGE_IS_AUTO
    		// are never set here.
    		map.put(PAGE_NO, 1);
    		map.put(PAGE_SIZE, 10);
    		try {
				// Keys are put one at a time, so a CommonException from any step keeps the entries
				// already put and leaves the rest out. For example, if the user-name query fails,
				// USER_ID is present but USER_NAME, GROUP_ID and GROUP_NAME are not.
				GlobalInfo gi = GlobalInfo.getCurrentInstance();
				map.put(USER_ID, gi.getTlrno());
				// The name comes from a DAO query keyed by the teller number rather than from
				// GlobalInfo, so this query runs on every call.
				map.put(USER_NAME, ROOTDAOUtils.getTlrInfoDAO().query(gi.getTlrno()).getTlrName());
				map.put(GROUP_ID, gi.getBrno());
				map.put(GROUP_NAME, gi.getBrName());
			} catch (CommonException e) {
				// The failure is logged only at debug level and the map is still returned, so
				// callers must treat the user keys as optional.
				if(log.isDebugEnabled()){
					log.debug("get GlobalInfo instance ERROR.", e);
				}
			}
    	}
    	return map;
    }
}
