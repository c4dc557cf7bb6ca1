/*
 * Checked exception base for this package that adds two separate retry indicators to the inherited
 * error code, message and cause. canRetry combines a no-retry flag with the error code and cause
 * type, while isRetryable and setIsRetryable track an independent atomic flag, and neither method
 * reads the other's state.
 */
package com.ralrerix.webapi;

import com.ralrerix.utils.LocalizableMessage;
import com.ralrerix.utils.MSTRCheckedException;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.net.ssl.SSLException;

public class MSTRWebAPIException extends MSTRCheckedException {

	/**
	 * Status of retry being available, default to false
	 */
	private AtomicBoolean mIsRetryable = new AtomicBoolean(false);
	
	public MSTRWebAPIException(LocalizableMessage l) {
		super(l);
	}
	
	public MSTRWebAPIException(LocalizableMessage l, Throwable t) {
		super(l, t);
	}
	
	public MSTRWebAPIException(int errorCode, Object[] args, Locale locale) {
		super(errorCode, args, locale);
	}
	
	public MSTRWebAPIException(int errorCode, Object[] args, Throwable cause, Locale locale) {
		super(errorCode, args, cause, locale);
	}
	
	protected MSTRWebAPIException() {
		super();
	}

	protected MSTRWebAPIException(String msg) {
		super(msg);
	}

	protected MSTRWebAPIException(Throwable cause) {
		super(cause);
	}
	
	/**
	 * The cause is attached through setCause after the message-only super constructor runs,
	 * instead of being passed to that constructor.
	 */
	protected MSTRWebAPIException(String message, Throwable cause) {
		super(message);
		super.setCause(cause);
	}
	
	protected MSTRWebAPIException(int errCode) {
		super(errCode);
	}

	protected MSTRWebAPIException(String msg, int errCode) {
		super(msg, errCode);
	}
	
	protected MSTRWebAPIException(String msg, int errCode, Throwable cause) {
		super(msg, errCode, cause);
	}
	
	private boolean noRetryFlag;

	protected void setNoRetry(boolean flag) {
		noRetryFlag = flag;
	}
	
	/**
	 * True only when setNoRetry(true) was not called, the error code differs from -2147206497, and
	 * the cause is not an SSLException; for example, an exception with default flags and an
	 * SSLException cause returns false.
	 */
	protected boolean canRetry(){
		return !noRetryFlag && getErrorCode() != -2147206497 && !(getCause() instanceof SSLException);
	}
	
	/**
	 * Gets whether retry is available
	 *
	 * @return
	 */
	protected boolean isRetryable() {
		return mIsRetryable.get();
	}

	/**
	 * Sets if retry will be available or not
	 *
	 * @param retryable
	 */
	protected void setIsRetryable(boolean retryable) {
		mIsRetryable.set(retryable);
	}

}
