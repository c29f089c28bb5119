/*
 * Hands out JDBC connections for stored datasource records. JNDI records use a lookup; other
 * records use proxool pools registered under the record id. EXIST_ALIAS tracks which ids have a
 * pool. getConnection registers a missing pool on first use, and updateDatasource and
 * removeDatasource act only on ids found in the set. Those three take the class lock, as
 * validateDatasource does; init does not.
 */
package com.melvavio.topreport.common;

import com.melvavio.ebank.framework.exceptions.CommonException;
import com.melvavio.ebank.framework.util.ExceptionUtil;
import com.melvavio.topreport.datamng.datasource.service.DatasourceManageService;
import com.melvavio.topreport.entity.TRpDatasource;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.sql.DataSource;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.logicalcobwebs.proxool.ProxoolException;
import org.logicalcobwebs.proxool.ProxoolFacade;

public class TopConnectionFactory {
    
    private static final Log log = LogFactory.getLog(TopConnectionFactory.class);
    
    /** 存在的连接池的别名，以便于删除或更新连接池。 */
    private static final Set<String> EXIST_ALIAS = new HashSet<String>();

    static {
        try {
            // Loading the proxool driver registers it with DriverManager, so the proxool. URLs
            // below resolve. If the class is absent, the RuntimeException fails class
            // initialisation and no method here can run.
            Class.forName("org.logicalcobwebs.proxool.ProxoolDriver");
        }
        catch (ClassNotFoundException e) {
            if(log.isErrorEnabled()){
                log.error("init " + TopConnectionFactory.class.getSimpleName()
                        + " ERROR:", e);
            }
            throw new RuntimeException(e);
        }
    }

    /**
     * 初始化连接池
     */
    public static void init(){
        DatasourceManageService service = DatasourceManageService.getInstance();
       
        try {
            // Each non-JNDI record gets a pool at startup, and a null list registers nothing. A
            // ProxoolException ends the loop, and later records are then registered on demand by
            // getConnection.
            List<TRpDatasource> trpds  = service.getAll();
            if(trpds==null)
            return;
            for (Iterator<TRpDatasource> iterator = trpds.iterator(); iterator.hasNext();) {
                TRpDatasource trpd = iterator.next();
                if(!trpd.isJndi())
                registerDatasource(trpd);
                
            }
        } catch (CommonException e) {
            if(log.isErrorEnabled()){
                log.error("init " + TopConnectionFactory.class.getSimpleName()
                        + " ERROR:", e);
            }
           
        } catch (ProxoolException e) {
            if(log.isErrorEnabled()){
                log.error("init " + TopConnectionFactory.class.getSimpleName()
                        + " ERROR:", e);
            }
        }
       
        
    }
    
    /**
     * 验证是否可以正常连接
     * @param dd
     * @return
     */
    public synchronized static boolean validateDatasource(TRpDatasource dd) throws CommonException {
        // Opens one test connection and closes it again. Returns true only when a connection was
        // obtained. Failures map to codes: RPW0104 for a failed JNDI lookup, RPW0102 for a driver
        // class that cannot be loaded, and RPW0103 for a failed connection.
        boolean result = false;
        // 是否是JNDI
        boolean jndi = dd.isJndi();
        if (jndi){//数据源
            DataSource datasource = null;
            //数据源的名称
            String jndiName = dd.getJndiName();
            try{
                Context ic = new InitialContext();
                datasource = (DataSource) ic.lookup(jndiName);
            }catch(Exception e){
                e.printStackTrace();
                ExceptionUtil.throwCommonException("RPW0104", new String[]{jndiName});
            }
            
            Connection jndiConn = null;
            try{
                jndiConn = datasource.getConnection();
                if(jndiConn != null)
                    result = true;
            }catch(SQLException e){
                e.printStackTrace();
                ExceptionUtil.throwCommonException("RPW0103");
            }finally{
                // 归还验证用的连接
                if(jndiConn != null){
                    try {
                        jndiConn.close();
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }
            }
            
        }else{
            // An unknown driver type name makes valueOf throw IllegalArgumentException, which is
            // not caught here. saveOrUpdateDatasource falls back to ORACLE instead.
            DriverType dt = DriverType.valueOf(dd.getDriverTypeName().toUpperCase());
            
            // 数据库驱动
            String driver = dt.getDriverClass();
            // 验证数据库驱动
            try {
                Class.forName(driver);
            }catch(Exception e){
                e.printStackTrace();
                ExceptionUtil.throwCommonException("RPW0102", new String[]{driver});
            }
            
            // 连接类型 
            String configType = dd.getConfigType();
            // 用户名
            String user = dd.getUsername();
            // 密码
            String password = dd.getPassword();
            // 连接URL
            String url = null;
            // A configType of "1" builds the URL from ip, port and sid through the driver type.
            // Any other value uses the stored URL as it is.
            if("1".equals(configType)){
                String ip = dd.getIp();
                Integer port = dd.getPort();
                String sid = dd.getSid();
                url = dt.getConnectionUrl(ip, String.valueOf(port), sid);
            }else{
                url = dd.getUrl();
            }
            
            Connection conn = null;
            
            try{
                // Connects through DriverManager directly rather than through a pool, so
                // validation works for a record that has no registered pool.
                conn = DriverManager.getConnection(url, user, password);
                // 判断是否有效
                if(conn != null)
                    result = true;
            }catch(Exception e){
                e.printStackTrace();
                ExceptionUtil.throwCommonException("RPW0103");
            }finally{
                if(conn != null){
                    try {
                        conn.close();
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        
        
        return result;
    }

    /**
     * 获得连接池
     * @param dd
     * @return
     * @throws CommonException
     */
    public static Connection getConnection(TRpDatasource dd) throws CommonException {
        // JNDI records are looked up on every call and are never pooled here. Other records are
        // served from their proxool pool.
        Connection conn = null;
        try {
            //是否是JNDI
            if (dd.isJndi()) {
                //数据源的名称
                String jndiName = dd.getJndiName();
                try{
                    Context ic = new InitialContext();
                    DataSource datasource = (DataSource) ic.lookup(jndiName);
                    conn = datasource.getConnection();
                }catch(Exception e){
                    if(log.isErrorEnabled()){
                        log.error(e);
                    }
                    ExceptionUtil.throwCommonException("RPW0104", new String[]{jndiName});
                }
                
            } else {
                // The check and the registration run under the class lock, so two first calls for
                // the same id cannot both register it.
                synchronized (TopConnectionFactory.class) {
                    if (!EXIST_ALIAS.contains(dd.getId())) {
                        // 不存在则注册此数据源
                        registerDatasource(dd);
                    }
                    conn = DriverManager.getConnection("proxool." + dd.getId());
                }
            }
        } catch (Exception e) {
            if(log.isErrorEnabled()){
                log.error(e);
            }
            // Any exception from the block above is logged and reported to the caller as RPW0103.
            ExceptionUtil.throwCommonException("RPW0103");
        }
        return conn;
    }

    
    
    /**
     * 注册连接池
     * @param dd
     * @throws ProxoolException 
     */
    private static void registerDatasource(TRpDatasource dd) throws ProxoolException{
        // The id is recorded only after proxool accepts the pool. A failed registration leaves the
        // id absent, so getConnection tries again later.
        saveOrUpdateDatasource(dd, true);
        EXIST_ALIAS.add(dd.getId());
    }

    /**
     * 保存或更新连接池信息
     * @param dd
     * @param isNew
     * @throws ProxoolException 
     */
    private static void saveOrUpdateDatasource(TRpDatasource dd, boolean isNew) throws ProxoolException {
        Properties info = new Properties();
        // 数据库最大连接数
        int maxConn = dd.getMaxConnNum() == null ? 20 : Math.max(5, dd.getMaxConnNum());
        // 数据库最小连接数
        int idleConn = dd.getMaxIdleNum() == null ? 1 : Math.max(1, dd.getMaxIdleNum());

        // A null maximum gives 20, and other values are raised to at least 5, so 3 becomes 5 and
        // 50 stays 50. A null minimum gives 1, and 0 becomes 1.
        info.setProperty("proxool.maximum-connection-count", String.valueOf(maxConn));
        info.setProperty("proxool.minimum-connection-count", String.valueOf(idleConn));
        info.setProperty("user", dd.getUsername());
        // Properties hold no null: a datasource without a password gets an empty one
        info.setProperty("password", StringUtils.defaultString(dd.getPassword()));
        // 同时可以触发的连接池创建的最大连接数 
        info.setProperty("simultaneous-build-throttle", "40");
        // 连接池别名
        String alias = dd.getId();
        DriverType dt = null;
        try {
            // Unknown or null driver type names fall back to ORACLE instead of failing.
            dt = DriverType.valueOf(dd.getDriverTypeName().toUpperCase());
        } catch (Exception e) {
            dt = DriverType.ORACLE;
        }
        if (dt.equals(DriverType.ORACLE))// 连接ORACLE
            info.put("remarksReporting", "true");
        //数据库驱动
        String driverClass = dt.getDriverClass();
        String driverUrl = null;
        // Here a non-blank stored URL wins over ip, port and sid, whatever configType holds.
        if(StringUtils.isNotBlank(dd.getUrl())){
            driverUrl = dd.getUrl();
        } else {
            driverUrl = dt.getConnectionUrl(dd.getIp(), String.valueOf(dd.getPort()), dd.getSid());
        }
        
        // The pool URL has the form proxool.<alias>:<driver class>:<driver URL>. For id ds1 it
        // starts with proxool.ds1:, the name getConnection asks for.
        String url = "proxool." + alias + ":" + driverClass + ":" + driverUrl;
        if(isNew){
            ProxoolFacade.registerConnectionPool(url, info);
        }else{
            ProxoolFacade.updateConnectionPool(url, info);
        }
    }

    /**
     * 更新连接池信息
     * @param dd
     * @throws ProxoolException 
     */
    public static synchronized void updateDatasource(TRpDatasource dd) throws ProxoolException{
        // Only registered aliases are touched. A source that is now JNDI has its pool removed and
        // its alias dropped; others have their pool updated and stay registered.
        if (EXIST_ALIAS.contains(dd.getId())) {
            if(dd.isJndi()){
                ProxoolFacade.removeConnectionPool(dd.getId());
                EXIST_ALIAS.remove(dd.getId());
            }else{
                saveOrUpdateDatasource(dd, false);
            }
        }
    }
    /**
     * 删除连接池信息
     * @param id
     * @throws ProxoolException 
     */
    public static synchronized void removeDatasource(String id) throws ProxoolException{
        // Unknown ids are ignored. The alias is dropped only after proxool removes the pool
        // without throwing.
        if(EXIST_ALIAS.contains(id)){
            ProxoolFacade.removeConnectionPool(id);
            EXIST_ALIAS.remove(id);
        }
    }


}
