/*
 * Writes messages to the Android system log under a fixed tag and puts the logger's name in
 * brackets before each one. Every level method, with or without a Throwable, reads the shared
 * AccountLoggerFactory.loggable flag on each call and does nothing when the flag is false.
 * Changing that flag therefore also affects loggers that were already handed out.
 * AccountLoggerFactory builds the instances and caches them by name.
 */
package com.baidu.xcloud.account.log;

import android.util.Log;

/**日志管理类*/
final class AccountConsoleLogger implements IAccountLogger{

    /**日志标签*/
    private String tag;
    /**日志类名*/
    private String name;
    
    /**
     * tag is the Android log tag and name goes into the bracketed prefix, so new
     * AccountConsoleLogger("AccountSdk", "NetTask").d("Send request.") logs "[NetTask]Send
     * request." under the tag AccountSdk.
     */
    public AccountConsoleLogger(String tag,String name){
    	this.tag = tag;
    	this.name = name;
    }
    /*
     * @see com.baidu.xcloud.account.log.IAccountLogger#v(java.lang.String)
     */
    @Override
    public void v(String msg){
    	// The flag is checked before the message string is built, so nothing is concatenated when
    	// logging is off.
    	if(AccountLoggerFactory.loggable) {
    		Log.v(tag,new StringBuilder("[").append(name).append("]").append(msg).toString());
    	}
    }
    
    /*
     * @see com.baidu.xcloud.account.log.IAccountLogger#v(java.lang.String, java.lang.Throwable)
     */
    @Override
    public void v(String msg,Throwable t){
    	if(AccountLoggerFactory.loggable) {
    		// Passing t makes Log.v add the throwable's stack trace after the message.
    		Log.v(tag,new StringBuilder("[").append(name).append("]").append(msg).toString(),t);
    	}
    }
	/*
	 * @see com.baidu.xcloud.account.log.IAccountLogger#d(java.lang.String)
	 */
	@Override
	public void d(String msg) {
	    if(AccountLoggerFactory.loggable) {
	        Log.d(tag,new StringBuilder("[").append(name).append("]").append(msg).toString());
	    }
	}

	/**
	 * @see com.baidu.xcloud.account.log.IAccountLogger#d(java.lang.String, java.lang.Throwable)
	 */
	@Override
	public void d(String msg, Throwable t) {
	    if(AccountLoggerFactory.loggable) {
	        Log.d(tag,new StringBuilder("[").append(name).append("]").append(msg).toString(),t);
	    }
	}

	/**
	 * @see com.baidu.xcloud.account.log.IAccountLogger#i(java.lang.String)
	 */
	@Override
	public void i(String msg) {
	    if(AccountLoggerFactory.loggable) {
	        Log.i(tag,new StringBuilder("[").append(name).append("]").append(msg).toString());
	    }
	}

	/**
	 * @see com.baidu.xcloud.account.log.IAccountLogger#i(java.lang.String, java.lang.Throwable)
	 */
	@Override
	public void i(String msg, Throwable t) {
	    if(AccountLoggerFactory.loggable) {
	        Log.i(tag,new StringBuilder("[").append(name).append("]").append(msg).toString(),t);
	    }
	}

	/**
	 * @see com.baidu.xcloud.account.log.IAccountLogger#w(java.lang.String)
	 */
	@Override
	public void w(String msg) {
	    if(AccountLoggerFactory.loggable) {
	        Log.w(tag,new StringBuilder("[").append(name).append("]").append(msg).toString());
	    }
	}

	/**
	 * @see com.baidu.xcloud.account.log.IAccountLogger#w(java.lang.String, java.lang.Throwable)
	 */
	@Override
	public void w(String msg, Throwable t) {
	    if(AccountLoggerFactory.loggable) {
	        Log.w(tag,new StringBuilder("[").append(name).append("]").append(msg).toString(),t);
	    }
	}

	/**
	 * @see com.baidu.xcloud.account.log.IAccountLogger#e(java.lang.String)
	 */
	@Override
	public void e(String msg) {
	    if(AccountLoggerFactory.loggable) {
	        Log.e(tag,new StringBuilder("[").append(name).append("]").append(msg).toString());
	    }
	}

	/**
	 * @see com.baidu.xcloud.account.log.IAccountLogger#e(java.lang.String, java.lang.Throwable)
	 */
	@Override
	public void e(String msg, Throwable t) {
	    if(AccountLoggerFactory.loggable) {
	        Log.e(tag,new StringBuilder("[").append(name).append("]").append(msg).toString(),t);
	    }
	}

    /**
     * The logger holds only two strings and no open resource, so there is nothing to release here.
     * AccountLoggerFactory.destory still calls this method for each cached logger.
     */
    @Override
    public void destory() {
        
    }
}
