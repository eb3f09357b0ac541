/*
 * Callbacks that report a request's outcome, by request code: result, error or cancel.
 */
package com.myopicmobile.textwarrior.common;

public interface ProgressObserver
{
	void onComplete(int requestCode,Object result);
	void onError(int requestCode,int errorCode,String message);
	void onCancel(int requestCode);
}
