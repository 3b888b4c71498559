/*
 * Adapts the async HTTP library's response-handler interface so that a request's outcome reaches
 * onSuccess or onFail on the thread that owns the handler. sendResponseMessage reads a 200
 * response body as UTF-8 text and posts it with what 0. Any other status, and sendFailureMessage,
 * post what 1 with a status code and a message. The handler then switches on what and calls the
 * matching hook, and both hooks hide the optional dialog or progress bar. The remaining interface
 * methods do nothing or return null.
 */
package com.ellaza.wzmd.app.net;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.loopj.android.http.ResponseHandlerInterface;

import java.io.IOException;
import java.net.URI;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

@SuppressLint("HandlerLeak")
public class DefaultAsyncCallback implements ResponseHandlerInterface{

	private Dialog mDlg;
	private ProgressBar mBar;
	private Context mContext;
	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs this object, so
	 * construct it on the main thread for the hooks to touch views and show toasts. For what 0,
	 * obj holds the body text; for what 1, arg1 holds the status and obj holds a message.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch(msg.what){
			case 0:
				// String.valueOf turns a null obj into the text "null", so the hooks never receive
				// null.
				onSuccess(String.valueOf(msg.obj));
				break;
			case 1:
				onFail(msg.arg1,String.valueOf(msg.obj));
				break;
			}
		}
	};
	
	public DefaultAsyncCallback(Context context){
		mContext = context;
	}
	
	public DefaultAsyncCallback(Context context,Dialog dlg){
		mContext = context;
		mDlg = dlg;
	}
	
	public DefaultAsyncCallback(Context context,ProgressBar bar){
		mContext = context;
		mBar = bar;
	}

	@Override
	public Header[] getRequestHeaders() {
		return null;
	}

	@Override
	public URI getRequestURI() {
		return null;
	}

	@Override
	public void sendFailureMessage(int statusCode, Header[] headers, byte[] responseBody,
			Throwable error) {
		Message msg = new Message();
		msg.what = 1;
		msg.arg1 = statusCode;
		// The throwable's message becomes the error text, and the status in arg1 becomes onFail's
		// errno.
		msg.obj = error.getMessage();
		mHandler.sendMessage(msg);
	}

	@Override
	public void sendFinishMessage() {

	}

	@Override
	public void sendProgressMessage(int bytesWritten, int bytesTotal) {

	}

	@Override
	public void sendResponseMessage(HttpResponse httpResponse) throws IOException {
		// Only exactly 200 counts as success; other codes such as 204 or 304 go to onFail with the
		// fixed error text.
		if(httpResponse.getStatusLine().getStatusCode() == 200){
			// The entity is read fully on the calling thread before anything is posted, so an
			// IOException here propagates to the caller and no message is sent.
			String res = EntityUtils.toString(httpResponse.getEntity(), "utf-8");
			Message msg = new Message();
			msg.what = 0;
			msg.obj = res;
			mHandler.sendMessage(msg);
		}
		else{
			Message msg = new Message();
			msg.what = 1;
			msg.arg1 = httpResponse.getStatusLine().getStatusCode();
			msg.obj = "返回数据错误！";
			mHandler.sendMessage(msg);
		}
	}

	@Override
	public void sendRetryMessage() {

	}

	@Override
	public void sendStartMessage() {

	}

	@Override
	public void sendSuccessMessage(int statusCode, Header[] headers, byte[] responseBody) {

	}

	@Override
	public void setRequestHeaders(Header[] requestHeaders) {

	}

	@Override
	public void setRequestURI(URI requestURI) {

	}

	@Override
	public void setUseSynchronousMode(boolean useSynchronousMode) {

	}
	
	/**
	 * Only one indicator is handled: if the dialog is set and showing, the bar is not checked. The
	 * body is ignored here, so a subclass must override this method to use the text.
	 */
	public void onSuccess(String res){
		if (mDlg != null && mDlg.isShowing()){
			mDlg.dismiss();
		}
		else if (mBar != null && mBar.getVisibility() == View.VISIBLE){
			mBar.setVisibility(View.GONE);
		}
	}
	
	public void onFail(int errno,String error){
		if (mDlg != null && mDlg.isShowing()){
            mDlg.dismiss();
        } else if (mBar != null && mBar.getVisibility() == View.VISIBLE){
        	mBar.setVisibility(View.GONE);
        }
		// The same toast is shown for every failure, and errno and error are not displayed.
		Toast.makeText(mContext, "抱歉，访问网络异常，请检查网络连接！", Toast.LENGTH_SHORT).show();
	}
}
