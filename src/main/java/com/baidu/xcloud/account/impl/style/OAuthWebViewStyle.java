/*
 * Holds the display settings for the auth dialog: window theme, pixel padding around the WebView,
 * a transparent-background flag, a layout resource id and a loading text. OAuthWebViewDlg reads
 * the theme in its constructor, and the margins and hide flag in setUpWebView. By default the
 * theme is black with no title bar and each margin is 10.
 */
package com.baidu.xcloud.account.impl.style;

class OAuthWebViewStyle {
	private static final String mPleaseWaitTxt = "\u6b63\u5728\u52a0\u8f7d...";
	private int mLayoutResID = -1;
	private int mLeftWidthMargin = 10;
	private int mRightWidthMargin = 10;
	private int mTopHeightMargin = 10;
	private int mBottomHeightMargin = 10;
	private boolean isHideDialog = false;
	private int mTheme = android.R.style.Theme_Black_NoTitleBar;

	final String getPleaseWaitTxt() {
		return mPleaseWaitTxt;
	}

	final int getLayoutResID() {
		return mLayoutResID;
	}

	final void setLayoutResID(int layoutResID) {
		this.mLayoutResID = layoutResID;
	}

	final int getLeftWidthMargin() {
		return mLeftWidthMargin;
	}

	final void setLeftWidthMargin(int leftWidthMargin) {
		this.mLeftWidthMargin = leftWidthMargin;
	}

	final int getRightWidthMargin() {
		return mRightWidthMargin;
	}

	final void setRightWidthMargin(int rightWidthMargin) {
		this.mRightWidthMargin = rightWidthMargin;
	}

	final int getTopHeightMargin() {
		return mTopHeightMargin;
	}

	final void setTopHeightMargin(int topHeightMargin) {
		this.mTopHeightMargin = topHeightMargin;
	}

	final int getBottomHeightMargin() {
		return mBottomHeightMargin;
	}

	final void setBottomHeightMargin(int bottomHeightMargin) {
		this.mBottomHeightMargin = bottomHeightMargin;
	}

	final boolean isHideDialog() {
		return this.isHideDialog;
	}

	final void setHideDialog(boolean isHideDialog) {
		this.isHideDialog = isHideDialog;
	}

	final int getTheme() {
		return this.mTheme;
	}

	/**
	 * Switches to the translucent theme. No setter restores the black theme; the theme only takes
	 * effect when a dialog is constructed.
	 */
	final void setWebViewTransTheme() {
		this.mTheme = android.R.style.Theme_Translucent_NoTitleBar;
	}
}
