/*
 * Runs login and third-party-token bind flows as one shared instance. Each flow first checks a
 * per-token cancel flag. It then asks the server whether the third token is already bound and with
 * what bind type. If the token is unbound, it hands off to an interactive OAuth flow object; if it
 * is bound, it finishes in the background by attaching user info to the response. The cancel flags
 * live in one CancelManager that is passed to every flow object started here, and cancelAuth both
 * sets a flag and destroys the dialogs registered under that token. The network queries run
 * synchronously on the calling thread, so execute offers a small pool to run them off the caller's
 * thread.
 */
package com.baidu.xcloud.account.impl;

import android.content.Context;

import com.baidu.xcloud.account.BaiduOAuth;
import com.baidu.xcloud.account.BaiduOAuthResponse;
import com.baidu.xcloud.account.ErrorMsg;
import com.baidu.xcloud.account.OAuthListener;
import com.baidu.xcloud.account.impl.model.ExpireResult;
import com.baidu.xcloud.account.impl.model.ThirdBindResult;
import com.baidu.xcloud.account.impl.model.ThirdBindType;
import com.baidu.xcloud.account.impl.model.ThirdInfo;
import com.baidu.xcloud.account.impl.model.UserInfo;
import com.baidu.xcloud.account.impl.style.OAuthWebViewDlg;
import com.baidu.xcloud.account.log.AccountLoggerFactory;
import com.baidu.xcloud.account.log.IAccountLogger;
import com.baidu.xcloud.account.net.CheckBindRltNetTask;
import com.baidu.xcloud.account.net.CheckBindTypeNetTask;
import com.baidu.xcloud.account.net.ExpireTokenNetTask;
import com.baidu.xcloud.account.net.QueryUserInfoNetTask;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class OAuthCenter {
	
	private static final IAccountLogger mLogger=AccountLoggerFactory.getLogger(OAuthCenter.class.getSimpleName());
	
	/**
	 * Created lazily by the synchronized getInstance, so concurrent first calls still share one
	 * instance.
	 */
	private static OAuthCenter mInstance;
	
	/**
	 * Cancel flags keyed by third token, or by the generic key for plain login.
	 */
	private CancelManager mCancelManager=new CancelManager();
	
	/**
	 * Open web dialogs per token, kept so that cancelAuth can destroy them.
	 */
	private Map<String,List<OAuthWebViewDlg>> mAliveDialog=new ConcurrentHashMap<String,List<OAuthWebViewDlg>>();
	
	/**
	 * Held only weakly, so once the pool is collected the next execute call builds a new one.
	 */
	private WeakReference<ThreadPoolExecutor> mPool=null;
	
	public static synchronized OAuthCenter getInstance(){
		if(mInstance==null){
			mInstance=new OAuthCenter();
		}
		return mInstance;
	}
	
	private OAuthCenter(){
		
	}
	
	/**
	 * The pool has 1 core thread, at most 3 threads and a queue of 2, and extra threads end after
	 * 10 s idle. Suppose 6 commands arrive while all of them block: 1 runs on the core thread, 2
	 * and 3 queue, 4 and 5 start extra threads, and 6 finds everything full. DiscardOldestPolicy
	 * then drops command 2 and queues 6.
	 */
	public void execute(Runnable command){
		if(mPool==null || mPool.get()==null){
			mPool=new WeakReference<ThreadPoolExecutor>(new ThreadPoolExecutor(1,3,10,TimeUnit.SECONDS,new ArrayBlockingQueue<Runnable>(2),new ThreadPoolExecutor.DiscardOldestPolicy()));
			mLogger.i("created thread pool.");
		}
		// The reference is read again here; if it has been cleared since the check above, the
		// command is not run.
		if(mPool.get()!=null){
			mPool.get().execute(command);
		}
	}
	
	/**
	 * Plain login has no third token, so it uses the generic key, which is the same key
	 * cancelAuth(null) sets. A pending cancel is consumed and reported instead of starting
	 * GenericLoginOAuth.
	 */
	public void doGenericLogin(Context ctx,String apiKey,List<String> perms,OAuthListener oauthListener){
		String thirdtoken=CancelManager.GENERIC_CANCEL_FLAG_KEY;
		if(mCancelManager.checkCancel(thirdtoken)){
			mLogger.i("GenericLogin is canceled");
			mCancelManager.cleanCancelFlag(thirdtoken);
			oauthListener.onCancel();
			return;
		}
		GenericLoginOAuth bdloginoauth=new GenericLoginOAuth(ctx, apiKey, perms, oauthListener,mCancelManager);
		bdloginoauth.start();
	}
	
	/**
	 * Cancel is checked before the server query, after it, and before completion. Each hit clears
	 * the flag so that a later attempt with the same token is not cancelled too. Every ending here
	 * also clears the flag, except the 101 hand-off, which leaves it to the started flow object.
	 */
	public void doExplBind(Context ctx,ThirdInfo third,List<String> perms,OAuthListener oauthListener){
		String thirdtoken=third.getThirdToken();
		if(mCancelManager.checkCancel(thirdtoken)){
			mLogger.i("Expl bind is canceled");
			mCancelManager.cleanCancelFlag(thirdtoken);
			oauthListener.onCancel();
			return;
		}
		try {
			oauthListener.onStateChanged(BaiduOAuth.STATE_CHECK_TOKEN);
			// Throws IOException when the server marks the third token invalid; the catch below
			// reports that as FAIL_QUERY_THIRDDETAILS.
			BaiduOAuthResponse response=queryBindRelShip(third);
			if(mCancelManager.checkCancel(thirdtoken)){
				mLogger.i("Expl bind is canceled");
				mCancelManager.cleanCancelFlag(thirdtoken);
				oauthListener.onCancel();
				return;
			}
			if(response!=null){
				int bindtype=response.getBindType();
				switch(bindtype){
				// 101 is the type queryBindRelShip sets when the token is not bound, so an
				// interactive flow is started.
				case 101:
					ExplBindOAuth oauth=new ExplBindOAuth(ctx, third, perms, oauthListener,mCancelManager);
					oauth.start();
					break;
				// The token is already bound, so the bind query's access token is used to fetch
				// user id and name. If that lookup returns null, the response completes without
				// them.
				case 102:
				case 103:
					oauthListener.onStateChanged(BaiduOAuth.STATE_LOGIN_INBACK);
					UserInfo userInfo=queryUserInfo(response.getAccessToken());
					if(userInfo!=null){
						response.setUserId(userInfo.getUserId());
						response.setUserName(userInfo.getUserName());
					}
					if(mCancelManager.checkCancel(thirdtoken)){
						mLogger.i("Expl bind is canceled");
						mCancelManager.cleanCancelFlag(thirdtoken);
						oauthListener.onCancel();
						return;
					}
					// Here the listener is notified before the flag is cleared; doImplBind clears
					// it first.
					oauthListener.onComplete(response);
					mCancelManager.cleanCancelFlag(thirdtoken);
					break;
				default:
					mLogger.e("invalid bind type:"+bindtype);
					mCancelManager.cleanCancelFlag(thirdtoken);
					oauthListener.onException(ErrorMsg.UNMATCHED_BINDTYPE);
					break;
				}
			}else{
				mLogger.e("query third bind details return null");
				mCancelManager.cleanCancelFlag(thirdtoken);
				oauthListener.onException(ErrorMsg.FAIL_QUERY_THIRDDETAILS);
			}
		} catch (IOException e) {
			e.printStackTrace();
			mCancelManager.cleanCancelFlag(thirdtoken);
			oauthListener.onException(ErrorMsg.FAIL_QUERY_THIRDDETAILS);
		}
	}
	
	/**
	 * Same checks and cleanup as doExplBind, but an unbound token starts ImplBindOAuth with the
	 * device id instead of a permission list.
	 */
	public void doImplBind(Context ctx,ThirdInfo thirdinfo,String devId,OAuthListener oauthlistener){
		String thirdtoken=thirdinfo.getThirdToken();
		if(mCancelManager.checkCancel(thirdtoken)){
			mLogger.i("Impl bind is canceled");
			mCancelManager.cleanCancelFlag(thirdtoken);
			oauthlistener.onCancel();
			return;
		}
		try {
			oauthlistener.onStateChanged(BaiduOAuth.STATE_CHECK_TOKEN);
			BaiduOAuthResponse response=queryBindRelShip(thirdinfo);
			if(mCancelManager.checkCancel(thirdtoken)){
				mLogger.i("Impl bind is canceled");
				mCancelManager.cleanCancelFlag(thirdtoken);
				oauthlistener.onCancel();
				return;
			}
			if(response!=null){
				int bindtype=response.getBindType();
				switch(bindtype){
				case 101:
					ImplBindOAuth implBindOAuth=new ImplBindOAuth(ctx, thirdinfo, devId, oauthlistener,mCancelManager);
					implBindOAuth.start();
					break;
				case 102:
				case 103:
					oauthlistener.onStateChanged(BaiduOAuth.STATE_LOGIN_INBACK);
				  	UserInfo userInfo=queryUserInfo(response.getAccessToken());
				  	if(userInfo!=null){
				  		response.setUserId(userInfo.getUserId());
				  		response.setUserName(userInfo.getUserName());
				  	}
				  	if(mCancelManager.checkCancel(thirdtoken)){
				  		mLogger.i("Impl bind is canceled");
						mCancelManager.cleanCancelFlag(thirdtoken);
						oauthlistener.onCancel();
						return;
				  	}
				 	mCancelManager.cleanCancelFlag(thirdtoken);
					oauthlistener.onComplete(response);
					break;
				default:
					mLogger.e("invalid bind type:"+bindtype);
					mCancelManager.cleanCancelFlag(thirdtoken);
					oauthlistener.onException(ErrorMsg.UNMATCHED_BINDTYPE);
					break;
				}
			}else{
				mLogger.e("query third bind details return null");
      			mCancelManager.cleanCancelFlag(thirdtoken);
				oauthlistener.onException(ErrorMsg.FAIL_QUERY_THIRDDETAILS);
			}
		} catch (IOException e) {
			e.printStackTrace();
			mCancelManager.cleanCancelFlag(thirdtoken);
			oauthlistener.onException(ErrorMsg.FAIL_QUERY_THIRDDETAILS);
		}
	}
	
	/**
	 * Accepts only bind type 103. Any other type, including an unbound token (101), ends in
	 * UNMATCHED_BINDTYPE.
	 */
	public void doNormalize(Context ctx,ThirdInfo thirdinfo,String manu,OAuthListener oauthlistener){
		String thirdtoken=thirdinfo.getThirdToken();
		if(mCancelManager.checkCancel(thirdtoken)){
			mLogger.i("Normalize is canceled");
			mCancelManager.cleanCancelFlag(thirdtoken);
			oauthlistener.onCancel();
			return;
		}
		BaiduOAuthResponse response=null;
		try {
			oauthlistener.onStateChanged(BaiduOAuth.STATE_CHECK_TOKEN);
			response=queryBindRelShip(thirdinfo);
			if(mCancelManager.checkCancel(thirdtoken)){
				mLogger.i("Normalize is canceled");
				mCancelManager.cleanCancelFlag(thirdtoken);
				oauthlistener.onCancel();
				return;
			}
		} catch (IOException e) {
			e.printStackTrace();
  			mCancelManager.cleanCancelFlag(thirdtoken);
			oauthlistener.onException(ErrorMsg.FAIL_QUERY_THIRDDETAILS);
			return ;
		}
		// Null means the token is bound but the bind-type query returned nothing.
		if(response==null){
			mLogger.e("query third bind details return null");
			mCancelManager.cleanCancelFlag(thirdtoken);
			oauthlistener.onException(ErrorMsg.FAIL_QUERY_THIRDDETAILS);
			return ;
		}
		int bindtype=response.getBindType();
		if(bindtype!=103){
			mLogger.e("Only support implicit token. invalid bind type:"+bindtype);
			mCancelManager.cleanCancelFlag(thirdtoken);
			oauthlistener.onException(ErrorMsg.UNMATCHED_BINDTYPE);
			return ;
		}
		// The access token from the bind query is passed on together with manu.
		NormalizeOAuth normalizeOAuth=new NormalizeOAuth(ctx, thirdinfo, response.getAccessToken(), manu, oauthlistener,mCancelManager);
		normalizeOAuth.start();
	}
	
	/**
	 * Follows doExplBind, except that bind type 103 is rejected rather than completed in the
	 * background.
	 */
	public void doNewExplBind(Context ctx,ThirdInfo thirdInfo,List<String> perms,OAuthListener oauthListener){
		String thirdtoken=thirdInfo.getThirdToken();
		if(mCancelManager.checkCancel(thirdtoken)){
			mLogger.i("NewExplBind is canceled");
			mCancelManager.cleanCancelFlag(thirdtoken);
			oauthListener.onCancel();
			return;
		}
		try {
			oauthListener.onStateChanged(BaiduOAuth.STATE_CHECK_TOKEN);
			BaiduOAuthResponse response=queryBindRelShip(thirdInfo);
			if(mCancelManager.checkCancel(thirdtoken)){
				mLogger.i("NewExplBind is canceled");
				mCancelManager.cleanCancelFlag(thirdtoken);
				oauthListener.onCancel();
				return;
			}
			if(response!=null){
				int bindtype=response.getBindType();
				switch(bindtype){
				case 101:
					NewExplBindOAuth oauth=new NewExplBindOAuth(ctx, thirdInfo, perms, oauthListener,mCancelManager);
					oauth.start();
					break;
				case 102:
					oauthListener.onStateChanged(BaiduOAuth.STATE_LOGIN_INBACK);
					UserInfo userInfo=queryUserInfo(response.getAccessToken());
					if(userInfo!=null){
						response.setUserId(userInfo.getUserId());
						response.setUserName(userInfo.getUserName());
					}
					if(mCancelManager.checkCancel(thirdtoken)){
						mLogger.i("NewExplBind is canceled");
						mCancelManager.cleanCancelFlag(thirdtoken);
						oauthListener.onCancel();
						return;
					}
					mCancelManager.cleanCancelFlag(thirdtoken);
					oauthListener.onComplete(response);
					break;
				case 103:
					//不支持该方式登录
					mLogger.e("Donot support to loggin with implicit binded token.");
					mCancelManager.cleanCancelFlag(thirdtoken);
					oauthListener.onException(ErrorMsg.UNMATCHED_BINDTYPE);
					break;
				default:
					mLogger.e("invalid bind type :"+bindtype);
					mCancelManager.cleanCancelFlag(thirdtoken);
					oauthListener.onException(ErrorMsg.UNMATCHED_BINDTYPE);
					break;
				}
			}else{
				mLogger.e("query third bind details return null");
      			mCancelManager.cleanCancelFlag(thirdtoken);
				oauthListener.onException(ErrorMsg.FAIL_QUERY_THIRDDETAILS);
			}
		} catch (IOException e) {
			e.printStackTrace();
			mCancelManager.cleanCancelFlag(thirdtoken);
			oauthListener.onException(ErrorMsg.FAIL_QUERY_THIRDDETAILS);
		}
	}
	
	/**
	 * A null token maps to the generic login key. Running flows notice the flag only at their next
	 * check, while the dialogs are destroyed right away.
	 */
	public void cancelAuth(String thirdtoken){
		if(thirdtoken==null){
			thirdtoken=CancelManager.GENERIC_CANCEL_FLAG_KEY;
		}
		mCancelManager.setCancelFlag(thirdtoken, true);
		dismissDialogs(thirdtoken);
	}
	
	public void initCancelFlag(String thirdtoken){
		mCancelManager.initCancelFlag(thirdtoken);
	}
	
	/**
	 * The list for a token is created on its first dialog; later dialogs for the same token are
	 * appended.
	 */
	public void putAliveDialog(String thirdtoken,OAuthWebViewDlg dlg){
		if(mAliveDialog.get(thirdtoken)==null){
			List<OAuthWebViewDlg> dlgs=new ArrayList<OAuthWebViewDlg>();
			dlgs.add(dlg);
			mAliveDialog.put(thirdtoken, dlgs);
		}else{
			mAliveDialog.get(thirdtoken).add(dlg);
		}
	}
	
	public void removeAliveDialog(String thirdtoken,OAuthWebViewDlg dlg){
		if(mAliveDialog.get(thirdtoken)!=null){
			mAliveDialog.get(thirdtoken).remove(dlg);
		}
	}
	
	/**
	 * Each registered dialog is destroyed, then the token's entry is removed, so a repeated cancel
	 * finds nothing left to destroy.
	 */
	private void dismissDialogs(String thirdtoken){
		if(mAliveDialog.get(thirdtoken)!=null && !mAliveDialog.get(thirdtoken).isEmpty()){
			Iterator<OAuthWebViewDlg> it=mAliveDialog.get(thirdtoken).iterator();
			while(it.hasNext()){
				OAuthWebViewDlg dlg=it.next();
				dlg.destroy();
			}
			mAliveDialog.remove(thirdtoken);
		}
	}
	
	/**
	 * Unlike the do methods, a null result is thrown as an IOException rather than reported to a
	 * listener. The refresh token is always cleared before returning. For an unbound token the
	 * result carries only bind type 101, since no user lookup is made.
	 */
	public BaiduOAuthResponse queryThirdBindDetails(ThirdInfo third) throws IOException{
		BaiduOAuthResponse response=queryBindRelShip(third);
		if(response==null){
			throw new IOException("no bind details");
		}
		if(response.getBindType()!=101){
			UserInfo userInfo=queryUserInfo(response.getAccessToken());
			if(userInfo!=null){
				response.setUserId(userInfo.getUserId());
				response.setUserName(userInfo.getUserName());
			}
		}
		response.setRefreshToken(null);
		return response;
	}
	
	/**
	 * Makes up to two network calls: the bind check, then, only if the token is bound, the
	 * bind-type query. Returns null for a null third or when the bind-type query yields null.
	 */
	private BaiduOAuthResponse queryBindRelShip(ThirdInfo third)throws IOException{
		if(third==null){
			return null;
		}
		BaiduOAuthResponse response=null;
		ThirdBindResult result=queryBindResult(third);
		// The server's error message becomes the exception text.
		if(!result.isValidThird()){
			throw new IOException(result.getErrMsg());
		}
		if(!result.isBound()){
			response=new BaiduOAuthResponse();
			response.setBindType(101);
			return response;
		}
		ThirdBindType bindtype=queryBindType(result.getAccessToken());
		if(bindtype!=null){
			response=new BaiduOAuthResponse();
			response.setBindType(bindtype.getBindType());
			response.setAccessToken(result.getAccessToken());
			response.setExpiresIn(result.getExpireIn());
		}
		return response;
	}
	
	/**
	 * 
	 * 描述：查询三方绑定关系
	 */
	private ThirdBindResult queryBindResult(ThirdInfo third)throws IOException{
		// The bind check is keyed by both the api key and the third token.
		CheckBindRltNetTask netTask=new CheckBindRltNetTask(third.getApiKey(), third.getThirdToken());
		return netTask.execute();
	}
	
	private ThirdBindType queryBindType(String accessToken) throws IOException{
		CheckBindTypeNetTask netTask=new CheckBindTypeNetTask(accessToken);
		return netTask.execute();
	}
	
	private UserInfo queryUserInfo(String accessToken) throws IOException{
		QueryUserInfoNetTask netTask=new QueryUserInfoNetTask(accessToken);
		return netTask.execute();
	}
	
	/**
	 * A direct pass-through to the server that neither reads nor changes cancel flags or dialogs.
	 */
	public ExpireResult expireToken(String accessToken) throws IOException{
		ExpireTokenNetTask netTask=new ExpireTokenNetTask(accessToken);
		return netTask.execute();
	}
}
