package net.tsz.afinal.http;

/**
 * Stand-in for the Afinal AjaxCallBack: FinalHttp calls it on the main thread with the reply
 * body as text, or with the failure.
 */
public abstract class AjaxCallBack<T> {

	public void onSuccess(T t) {
	}

	/** errorNo is the HTTP status, or 0 when the request failed with an exception. */
	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}
}
