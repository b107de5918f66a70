/*
 * Hands out IAccountLogger instances cached by name in a shared map and creates one the first time
 * a name is requested. The static block creates the map and reads the loggable switch from
 * ConfigUtil once, when the class loads; loggers then read that public flag on every call.
 * setLogType and destory both empty the cache, so later getLogger calls build new instances while
 * references already held keep working. Every method that touches the map except the constructor
 * is synchronized on the class.
 */
package com.baidu.xcloud.account.log;

import com.baidu.xcloud.account.common.ConfigUtil;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**日志工厂*/
public final class AccountLoggerFactory {
    
    /**文本输出日志*/
    public static final int LOGTYPE_CONSOLE = 0;
    /**文件存储日志*/
    public static final int LOGTYPE_FILE = 1;
    
    /**TAG标签*/
    public static final String TAG = "AccountSdk";
    
    /**日志实例存储对象,name为key*/
    private static Map<String, IAccountLogger> loggerMap = null;
    /**输出日志类型*/
    private static int logtype = LOGTYPE_CONSOLE;
    /**
     * This flag is public and mutable; assigning it turns output of every console logger on or off
     * at once.
     */
    public static boolean loggable = false;
    
    private AccountLoggerFactory(){}
    
    static {
        loggerMap = new HashMap<String,IAccountLogger>();
        loggable = ConfigUtil.isOpenLog();
    }
    
    /**获取日志输出方式*/
    public static int getLogType(){
        return logtype;
    }
    
    /**设置日志输出方式*/
    public synchronized static void setLogType(int logtype){
        AccountLoggerFactory.logtype = logtype;
        // Clearing the cache makes loggers requested after the change use the new type.
        loggerMap.clear();
    }
    
    public synchronized static IAccountLogger getLogger(String name){
        IAccountLogger slogger = loggerMap.get(name);
        if (slogger == null) {
            slogger = getExecuteLogger(logtype, TAG, name);
            loggerMap.put(name, slogger);
        }
        return slogger;
    }
    
    public synchronized static IAccountLogger getLogger(String tag,String name){
        // The cache key is the name alone. If "NetTask" was first created with the tag AccountSdk,
        // a later call with another tag returns that first logger with its original tag.
        IAccountLogger slogger = loggerMap.get(name);
        if(slogger == null) {
            slogger = getExecuteLogger(logtype, tag, name);
            loggerMap.put(name, slogger);
        }
        return slogger;
    }
    
    /**销毁方法*/
    public synchronized static void destory(){
        Collection<IAccountLogger> loggers = loggerMap.values();
        for(Iterator<IAccountLogger> iterator = loggers.iterator();iterator.hasNext();) {
            IAccountLogger iLogger = iterator.next();
            iLogger.destory();
        }
        loggerMap.clear();
    }
    
    private static IAccountLogger getExecuteLogger(int logtype,String tag,String name){
        IAccountLogger logger = null;
        // Both branches create a console logger, so LOGTYPE_FILE and any other value give the same
        // kind of logger.
        switch (logtype){
            case LOGTYPE_CONSOLE:
                logger = new AccountConsoleLogger(tag,name);
                break;
            default:
                logger = new AccountConsoleLogger(tag,name);
                break;
        }
        return logger;
    }
}
