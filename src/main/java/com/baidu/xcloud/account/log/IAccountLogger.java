package com.baidu.xcloud.account.log;

/**日志接口*/
public interface IAccountLogger {
    
    /**详细输出*/
    void v(String msg);
    
    /**详细输出*/
    void v(String msg,Throwable t);
    
	/**输出Debug日志*/
	void d(String msg);
	
	/**输出Debug信息,并输出异常信息*/
	void d(String msg,Throwable t);
	
	/**输出Info日志*/
	void i(String msg);
	
	/**输出Info信息,并输出异常信息*/
	void i(String msg,Throwable t);
	
	/**输出Warn日志*/
	void w(String msg);
	
	/**输出warn信息,并输出异常信息*/
	void w(String msg,Throwable t);
	
	/**输出Error日志*/
	void e(String msg);
	
	/**输出Error信息,并输出异常信息*/
	void e(String msg,Throwable t);
	
	/**
	 * AccountLoggerFactory.destory calls this on every cached logger before it clears the cache.
	 */
	void destory();
}
