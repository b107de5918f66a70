/*
 * Shows an OAuth login page in a WebView inside a dialog and turns the result into at most one
 * listener callback. startDialogAuth registers the dialog with OAuthCenter under mGroupId and
 * shows it with alpha 0. onCreate then builds the WebView, which loads mUrl.
 * OAuthWebViewClient.onPageFinished makes the window opaque, follows redirect actions, and matches
 * the fail and success URL keys to dismiss the dialog and report. Back press and destroy report
 * cancel. syncCallback lets only the first complete, exception or cancel outcome reach the
 * listener.
 */
package com.baidu.xcloud.account.impl.style;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.baidu.xcloud.account.BaiduOAuth;
import com.baidu.xcloud.account.ErrorMsg;
import com.baidu.xcloud.account.common.UrlConstant;
import com.baidu.xcloud.account.common.UrlUtils;
import com.baidu.xcloud.account.impl.CancelManager;
import com.baidu.xcloud.account.impl.OAuthCenter;
import com.baidu.xcloud.account.impl.listener.IAuthListener;
import com.baidu.xcloud.account.impl.type.IAuthType;
import com.baidu.xcloud.account.log.AccountLoggerFactory;
import com.baidu.xcloud.account.log.IAccountLogger;

import java.util.List;
import java.util.Locale;

/**
 * Suppresses the lint warning for setJavaScriptEnabled(true) in setUpWebView.
 */
@SuppressLint("SetJavaScriptEnabled")
public class OAuthWebViewDlg extends Dialog {
	private static final IAccountLogger mLogger = AccountLoggerFactory
			.getLogger(OAuthWebViewDlg.class.getSimpleName());
	/**
	 * Callback type codes that syncCallback switches on; each one selects a different
	 * IAuthListener method.
	 */
	private static final int ON_COMPLETE = 0;
	private static final int ON_EXCEPTION = 1;
	private static final int ON_CANCEL = 2;
	private String mUrl;
	private Handler mHandler;
	private WebView mWebView;
	private FrameLayout mFrameLayout;
	private OAuthWebViewStyle mWebViewStyle;
	private IAuthType mAuthType;
	private Context mContext;
	private IAuthListener mAuthListener;
	private CancelManager mCancelManager;
	/**
	 * Key used to register and deregister this dialog in OAuthCenter and to clear its cancel flag.
	 * It is the third-party token, or the generic cancel key when the token is null.
	 */
	private String mGroupId;
	/**
	 * Set by the first syncCallback call; every later call returns without notifying the listener.
	 */
	private boolean mHasCallBack = false;

	OAuthWebViewDlg(Context context, OAuthWebViewStyle style,
			IAuthType authType, IAuthListener listener, CancelManager manager) {
		super(context, style.getTheme());
		this.mContext = context;
		this.mAuthType = authType;
		this.mWebViewStyle = style;
		this.mAuthListener = listener;
		this.mCancelManager = manager;
		mGroupId = authType.getThirdToken() == null ? CancelManager.GENERIC_CANCEL_FLAG_KEY
				: authType.getThirdToken();//NULL-safe process
		mUrl = authType.getLoadUrl();
		// Only exact matches with Locale.ENGLISH ("en"), UK ("en_GB") or US ("en_US") add the
		// parameter, so a device set to en_CA gets none. Because the suffix starts with "&", the
		// load URL must already carry a query string.
		try {
			Locale locale = getContext().getResources().getConfiguration().locale;
			if (locale.equals(Locale.ENGLISH) || locale.equals(Locale.UK)
					|| locale.equals(Locale.US)) {
				mUrl = mUrl + "&lang=en_US";
			}
		} catch (Exception e) {
			// If the locale can't be read, the URL is left unchanged and construction goes on.
			e.printStackTrace();
		}

		//解决屏幕被小键盘遮挡的问题
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
	}

	void startDialogAuth() {
		CookieSyncManager.createInstance(mContext);
		CookieManager.getInstance();
		CookieSyncManager.getInstance().sync();
		// checkPermission
		if (mContext.checkCallingOrSelfPermission(Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED) {
			mLogger.e("Application require internet permission.");
			// This uses up the one-shot callback, so no later success or cancel of this dialog
			// reaches the listener.
			syncCallback(ON_EXCEPTION, ErrorMsg.FAIL_MAKE_BINDING);
		}
		// Pairs with removeAliveDialog in dismissDialog, which removes the same group id and
		// instance.
		OAuthCenter.getInstance().putAliveDialog(mGroupId, this);
		// showDialog sets the window alpha to 0, so the dialog stays invisible until the first
		// onPageFinished sets it back to 1.
		showDialog(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, which Android enforces.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.mFrameLayout = new FrameLayout(getContext());
		setUpWebView();
		// The no-argument Handler binds to the looper of the thread running onCreate. destroy
		// posts its dismiss there.
		mHandler = new AuthHandler(this);
		this.setContentView(this.mFrameLayout);

		CookieSyncManager.createInstance(getContext());
		// Removes every cookie held by the app-wide CookieManager, not only this page's cookies.
		CookieManager.getInstance().removeAllCookie();
	}

	@SuppressWarnings("deprecation")
	private void setUpWebView() {
		LinearLayout webviewContainer = new LinearLayout(getContext());
		mWebView = new WebView(getContext());
		// A hidden-dialog style also needs a transparent WebView background; otherwise the page
		// background would cover the translucent theme.
		if (mWebViewStyle.isHideDialog()) {
			mWebView.setBackgroundColor(Color.TRANSPARENT);
		}
		mWebView.setVerticalScrollBarEnabled(true);
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.setWebViewClient(new OAuthWebViewClient());
		mWebView.setWebChromeClient(new OAuthWebChromeClient());
		mWebView.getSettings().setBuiltInZoomControls(false);
		mWebView.getSettings().setSupportZoom(false);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.clearCache(true); // 清除WebView浏览器缓存
		mWebView.clearHistory(); // 清除WebView浏览器的访问历史
		mWebView.loadUrl(mUrl);
		mWebView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT));
		mWebView.getSettings().setUseWideViewPort(false);
		mWebView.getSettings().setLoadWithOverviewMode(false);
		mWebView.getSettings().setDomStorageEnabled(true);
		String appCachePath = mContext.getApplicationContext().getCacheDir()
				.getAbsolutePath();
		mWebView.getSettings().setAppCachePath(appCachePath);
		// 8 * 1024 * 1024 = 8,388,608 bytes of application cache.
		mWebView.getSettings().setAppCacheMaxSize(8 * 1024 * 1024);
		mWebView.getSettings().setAllowFileAccess(true);
		mWebView.getSettings().setAppCacheEnabled(true);
		
		// setPadding takes pixels; with the style defaults, that is 10 on each side.
		webviewContainer.setPadding(mWebViewStyle.getLeftWidthMargin(), mWebViewStyle.getTopHeightMargin(), 
				mWebViewStyle.getRightWidthMargin(), mWebViewStyle.getBottomHeightMargin());
		webviewContainer.addView(mWebView);
		this.mFrameLayout.addView(webviewContainer);
	}

	@Override
	public void show() {
		try {
			super.show();
		} catch (Exception e) {
			mLogger.e("error in dialog.dismiss , this may be caused by dismissing dialog while parent activity has been destroyed");
			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {
		dismissDialog(this);
		syncCallback(ON_CANCEL, null);
	}

	public class OAuthWebViewClient extends WebViewClient {
		/**
		 * Set once the fail or success key is seen, so later page loads can't report a second
		 * outcome.
		 */
		private boolean isStopLoadPage = false;
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			mLogger.v("WebViewClient-OverrideUrl. url=" + url);
			if (!TextUtils.isEmpty(url)) {
				if (url.startsWith("http://") || url.startsWith("https://")) {
					mLogger.v("WebViewClient continue to load url : "
							+ url);
					return false;
				} else {
					// 非 http(s) 链接交给其他应用处理
					Intent intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse(url));
					startActivitySafely(OAuthWebViewDlg.this.getContext(),
							intent);
				}
			}
			return true;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			mLogger.e(new StringBuilder().append("WebViewClient-onReceivedError. errorCode=")
					.append(errorCode).append(", description=")
					.append(description).append(",failingUrl=")
					.append(failingUrl).toString());
			super.onReceivedError(view, errorCode, description, failingUrl);
			// Replaces the failed page with the local error page.
			showNetErrorPage();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			mLogger.i("WebViewClient-onPageStarted url=" + url);
			super.onPageStarted(view, url, favicon);
			mAuthListener.onStateChanged(BaiduOAuth.STATE_PAGE_STARTED);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			mLogger.i("WebViewClient-onPageFinished url=" + url);
			super.onPageFinished(view, url);
			mAuthListener.onStateChanged(BaiduOAuth.STATE_PAGE_FINISHED);

			// This is what reveals the dialog that showDialog made fully transparent.
			Window window = OAuthWebViewDlg.this.getWindow();
			WindowManager.LayoutParams wl = window.getAttributes();
			wl.alpha = 1;
			window.setAttributes(wl);

			// The first action whose key is a substring of the URL wins. Its redirect is loaded,
			// and the method returns before the fail and success checks for this page.
			List<IAuthType.RedirAction> urlList = mAuthType.getPageRedirActions();
			if (urlList != null) {
				for (IAuthType.RedirAction ra : urlList) {
					if (url.contains(ra.getUrlKey())) {
						if (ra.getUrlKey().equals(UrlConstant.NEWEXPLBIND_USERHASBOUND_URL)) {
							Toast toast = Toast.makeText(mContext,
									"该百度账号已经绑定，请重新输入！", Toast.LENGTH_LONG);
							toast.show();
						}
						mWebView.loadUrl(ra.getUrlRedir());
						mLogger.v("WebViewClient-pagefinish. redirto :"
								+ ra.getUrlRedir());
						return;
					}
				}
			}
			// The fail key is tested before the success key, so a URL containing both is reported
			// as a failure. error_description is only logged; the listener always gets
			// FAIL_MAKE_BINDING.
			if (!isStopLoadPage && mAuthType.getFailUrlKey() != null
					&& url.contains(mAuthType.getFailUrlKey())) {
				isStopLoadPage = true;
				Bundle values = UrlUtils.parseUrl(url);
				String error_description = null;
				if (values != null) {
					error_description = values.getString("error_description");
				}
				mLogger.v("WebViewClient-pagefinish. fail:"
						+ error_description);
				dismissDialog(OAuthWebViewDlg.this);

				mLogger.e(error_description);
				syncCallback(ON_EXCEPTION, ErrorMsg.FAIL_MAKE_BINDING);
			} else if (!isStopLoadPage && mAuthType.getSuccUrlKey() != null
					&& url.contains(mAuthType.getSuccUrlKey())) {
				isStopLoadPage = true;
				mLogger.v("WebViewClient-pagefinish. success");
				mAuthListener.onStateChanged(BaiduOAuth.STATE_LOGIN_SUCCESS);
				// The URL's parameters, parsed into a Bundle, become the onComplete result.
				Bundle values = UrlUtils.parseUrl(url);
				dismissDialog(OAuthWebViewDlg.this);

				syncCallback(ON_COMPLETE, values);
			}
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			mLogger.e("WebViewClient-onReceivedSslError. error="
					+ error.toString());
			// Every SSL error aborts the load; none is ever allowed to proceed.
			handler.cancel();
		}

		/**
		 * Builds a fixed HTML error page whose link runs window.history.back(), and loads it with
		 * an empty base URL.
		 */
		private void showNetErrorPage() {
			StringBuffer page = new StringBuffer();
			page.append("<html lang=\"en\">");
			page.append("<body style='font-size:18px'>");
			page.append("<div style='text-align:center'>");
			page.append("<table style='margin:auto;text-align:left'>");
			page.append("<tr><td>\u54a6\uff0c\u597d\u50cf\u51fa\u9519\u4e86\uff01\u5148\u653e\u677e\u4e00\u4e0b\u5427:)</td></tr>");
			page.append("<tr style='height:30px'></tr>"); // space placeholder
			page.append("<tr><td>\u53ef\u80fd\u539f\u56e0:</td></tr>");
			page.append("<tr style='height:10px'></tr>"); // space placeholder
			page.append("<tr><td>\u7f51\u7edc\u4fe1\u53f7\u5f31</td></tr>");
			page.append("<tr style='height:10px'></tr>"); // space placeholder
			page.append("<tr><td>\u627e\u4e0d\u5230\u8bf7\u6c42\u7684\u9875\u9762</td></tr>");
			page.append("</table>");
			page.append("<div style='margin-top:40px'><a onClick=\"window.history.back()\" style='text-decoration:none;'>\u5237\u65b0</a></div>");
			page.append("</div></body></html>");
			mWebView.loadDataWithBaseURL("", page.toString(), "text/html",
					"UTF-8", "");
		}
	}

	private class OAuthWebChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			mLogger.v("WebViewClient-onProgressChanged. progress:"
					+ newProgress);
			super.onProgressChanged(view, newProgress);
		}
	}
	

	/**
	 * FLAG_ACTIVITY_NEW_TASK is required when the context is not an Activity. A missing handler or
	 * a permission refusal is only logged.
	 */
	private void startActivitySafely(Context context, Intent intent) {
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			mLogger.e("ActivityNotFoundException");
		} catch (SecurityException e) {
			mLogger.e("Launcher does not have the permission to launch "
					+ intent
					+ ". Make sure to create a MAIN intent-filter for the corresponding activity "
					+ "or use the exported attribute for this activity.", e);
		}
	}
	
	/**
	 * Dismisses the dialog and deregisters it from OAuthCenter. A null argument fails the
	 * instanceof test, so it is neither dismissed nor deregistered. Any exception is logged.
	 */
	private void dismissDialog(Dialog dialog){
		try {
			if (dialog != null) {
				dialog.dismiss();
			}
			if (dialog instanceof OAuthWebViewDlg) {
				OAuthCenter.getInstance().removeAliveDialog(mGroupId, this);
			}
		} catch (Exception e) {
			mLogger.e("error in dialog.dismiss , this may be caused by dismissing dialog while parent activity has been destroyed");
			e.printStackTrace();
		}
	}
	
	private void showDialog(Dialog dialog){
		try {
			if (dialog != null) {
				Window window = dialog.getWindow();
				WindowManager.LayoutParams wl = window.getAttributes();
				wl.alpha = 0f;
				window.setAttributes(wl);
				dialog.show();
			}
		} catch (Exception e) {
			mLogger.e("error in dialog.show , this may be caused by dismissing dialog while parent activity has been destroyed");
			e.printStackTrace();
		}
	}

	/**
	 * The cancel callback runs at once on the caller's thread, so it can arrive before the posted
	 * dismiss has run.
	 */
	public void destroy() {
		// mHandler is set in onCreate, so destroy is only valid after the dialog has been created.
		// The dismiss runs on the handler's looper thread.
		mHandler.sendEmptyMessage(AuthHandler.MSG_DESTROY);
		syncCallback(ON_CANCEL, null);
	}

	/**
	 * The check-and-set is done under a class-wide lock, so it is atomic across all instances and
	 * only the first caller proceeds. For example, success followed by a back press delivers
	 * onComplete only. The listener itself is called outside the lock.
	 */
	private void syncCallback(int callBackType, Object callBackValue) {
		synchronized (OAuthWebViewDlg.class) {
			if (hasCallBack())
				return;
			setHasCallBack(true);
		}
		// Clears the cancel flag for this group before the listener runs.
		mCancelManager.cleanCancelFlag(mGroupId);
		switch (callBackType) {
		case ON_COMPLETE:
			mAuthListener.onComplete((Bundle) callBackValue);
			break;
		case ON_EXCEPTION:
			mAuthListener.onException((String) callBackValue);
			break;
		case ON_CANCEL:
			mAuthListener.onCancel();
			break;
		default:
			break;
		}
	}

	private boolean hasCallBack() {
		return this.mHasCallBack;
	}

	private void setHasCallBack(boolean mHasCallBack) {
		this.mHasCallBack = mHasCallBack;
	}
	
	/**
	 * Dismisses its stored dialog on MSG_DESTROY; any other message code is only logged.
	 */
	private static class AuthHandler extends Handler {
		public static final int MSG_DESTROY = 0x01;
		private Dialog mDialog;
		
		public AuthHandler(Dialog dlg){
			this.mDialog = dlg;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			mLogger.v("handle msg : " + msg.what);
			switch (msg.what) {
			case MSG_DESTROY:
				dismissDlg(mDialog);
				break;
			}
		}
		
		/**
		 * Exceptions from dismiss are logged and not rethrown.
		 */
		private void dismissDlg(Dialog dialog){
			try {
				if (dialog != null) {
					dialog.dismiss();
				}
			} catch (Exception e) {
				mLogger.e("error in dialog.dismiss , this may be caused by dismissing dialog while parent activity has been destroyed");
			}
		}
		
	}
}
