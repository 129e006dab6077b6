/*
 * Sends member-server requests over HTTP and hands each reply, parsed into a response model, to a
 * caller-supplied callback. Every public request method records its kind in the shared requestType
 * field, stores its listener as a weak reference, builds the address (or a POST body for
 * positions) and starts a new OperatorAsynTask. The task does a GET, or a POST for positions, on a
 * background thread, then parses the text on the main thread and calls the matching listener.
 * Because requestType and the listeners are single fields read while the task runs and when it
 * finishes, each reply is dispatched according to the most recently started request.
 */
package com.norvedex.membership.dao;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.norvedex.core.model.BaseRequest;
import com.norvedex.core.model.LastQuertTraceReponse;
import com.norvedex.listener.LastFlowingListener;
import com.norvedex.membership.model.CommonResponse;
import com.norvedex.membership.model.LoginRequest;
import com.norvedex.membership.model.LoginResponse;
import com.norvedex.membership.model.ManagerVerifyRequest;
import com.norvedex.membership.model.ModifyPasswordRequest;
import com.norvedex.membership.model.PositionRequest;
import com.norvedex.membership.model.QueryMerchantInfoResponse;
import com.norvedex.membership.model.QueryTraceRequest;
import com.norvedex.membership.model.QueryTraceResponse;
import com.norvedex.utils.BasicHttpClient;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;

public class MemberShip {
	private static final String DEBUG_TAG = "MemberShip";
	/**
	 * Outcome passed to callbacks; wherever a response object is passed alongside, it is null for
	 * FAILED and non-null for SUCCESS.
	 */
	public enum RequestResult {
		REQUEST_SUCCESS,    // 操作成功
		REQUEST_FAILED,      // 操作失败
	};
	
	public interface RequestLoginListener {
		void onRequestLogin(RequestResult requestResult, LoginResponse loginResp);
		void onOpenFail();
		void onError(int errorCode, String errmsg);
	};

	// 修改密码请求回调
	public interface RequestModifyPassowordListener {
		void onRequestModifyPassword(RequestResult requestResult, CommonResponse modifyPasswordResp);
	};
	
	// 查询流水请求回调
	public interface RequestQuerryTraceListener {
		void onRequestQuerryTrace(RequestResult requestResult, QueryTraceResponse querryTraceResp);
	};
	
	// 主管身份验证请求回调
	public interface RequestManagerVerifyListener {
		void onRequestManagerVerify(RequestResult requestResult, CommonResponse managerVerifyResp);
	};
	
	// 发送位置信息请求回调
	public interface SendPositionResultListener {
		void onSendPositionResult(RequestResult requestResult);
	}
	//发送留言请求回调
	
	public interface SendIdeaListener {
		/**
		 * Receives the raw reply text unparsed, which is null when the connection failed.
		 */
		void onSendIdeaResult(String requestResult);
	}

	// 查询商户信息请求回调
	public interface RequestMerchantInfoListener {
		void onRequestQueryMerchant(RequestResult requestResult, QueryMerchantInfoResponse queryMerchantResp);
	}
	//获取pasm序列号请求回调
	public interface RequestPSAMNOListener{
		void  onRequestPSAMNOListener(RequestResult requestResult,String psamno);
	}
	// 本次请求使用的是哪个接口
	private static enum RequestType{
		REQUEST_NONE,
		REQUEST_LOGIN,  
		REQUEST_MODIFYPASSWORD,
		REQUEST_QUERRYTRACE,
		REQUEST_MANAGERVERIFY,
		REQUEST_POSITION,
		REQUEST_MERCHANTINFO,
		REQUEST_SENDIDEA,
		REQUEST_LASTQUESYTRACE,
	}
	
	/**
	 * Shared by all tasks this instance starts, and overwritten by every request method before its
	 * task is executed.
	 */
	private RequestType requestType = RequestType.REQUEST_NONE;; 
	/**
	 * Listeners are held weakly, so a callback whose only reference is the one passed in may be
	 * collected before the reply arrives, and the result is then dropped without notice.
	 */
	private WeakReference<RequestLoginListener> loginListener;  
	private WeakReference<RequestModifyPassowordListener> modifyPassowordListener;
	private WeakReference<RequestQuerryTraceListener> querryTraceListener;
	private WeakReference<RequestManagerVerifyListener> managerVerifyListener;
	private WeakReference<SendPositionResultListener> sendPositionResultListener;
	private WeakReference<RequestMerchantInfoListener> merchantInfoListener;
	private WeakReference<SendIdeaListener> sendIdeaListener;
	private WeakReference<LastFlowingListener> lastFlowingListener;


	
	/**
	 * The Context is not kept; the instance holds only the request type and the listeners.
	 */
	public MemberShip(Context ctx) {
		
	}

	private <T> WeakReference<T> newWeakRef(T obj) {
		return new WeakReference<T>(obj);
	}

	// 请求参数(JSON文本)须URL编码后才能放进地址
	private static String encode(String param) {
		// UTF-8 support is required of every Java runtime, so the fallback that returns the text
		// unencoded is not expected to run.
		try {
			return URLEncoder.encode(param, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return param;
		}
	}

	// url 为登陆地址，loginRequest 为请求登陆所需的参数，loginListener 为 登陆请求成功或失败的回调
	public synchronized void doLogin(String url, LoginRequest loginRequest, RequestLoginListener loginListener) {
		// Set before the task starts because the task reads this field in both doInBackground and
		// onPostExecute.
		this.requestType = RequestType.REQUEST_LOGIN;
		this.loginListener = newWeakRef(loginListener);
		String param = loginRequest.geneteToParamStr();
		// Example: param {"a":1} yields url?parms=%7B%22a%22%3A1%7D.
		url = url + "?parms=" + encode(param);
        Log.d(DEBUG_TAG, "doLogin url:" + url);
		// A fresh task is needed each time, since an AsyncTask instance can be executed only once;
		// execute returns at once and the listener is called later on the main thread.
		new OperatorAsynTask().execute(url);
	}
	
	public synchronized void modifyPassword(String url, ModifyPasswordRequest modifyPasswordRequest, RequestModifyPassowordListener modifyPassowordListener) {
		this.requestType = RequestType.REQUEST_MODIFYPASSWORD;
		this.modifyPassowordListener = newWeakRef(modifyPassowordListener);
		String param = modifyPasswordRequest.geneteToParamStr();
		url = url + "?parms=" + encode(param);
		new OperatorAsynTask().execute(url);
	}
	
	public synchronized void queryTrace(String url, QueryTraceRequest queryTraceRequest, RequestQuerryTraceListener querryTraceListener) {
		this.requestType = RequestType.REQUEST_QUERRYTRACE;
		this.querryTraceListener = newWeakRef(querryTraceListener);
		String param = queryTraceRequest.geneteToParamStr();
		url = url + "?parms=" + encode(param);
		Log.d(DEBUG_TAG, url);
		new OperatorAsynTask().execute(url);
	}
	
	public synchronized void managerVerify(String url, ManagerVerifyRequest managerVerifyRequest, RequestManagerVerifyListener managerVerifyListener) {
		this.requestType = RequestType.REQUEST_MANAGERVERIFY;
		this.managerVerifyListener = newWeakRef(managerVerifyListener);

		String param = managerVerifyRequest.geneteToParamStr();
		url = url + "?parms=" + encode(param);
		Log.d(DEBUG_TAG, "urlWithParam:" + url);
		new OperatorAsynTask().execute(url);
	}
	
	public synchronized void sendPosition(String url, PositionRequest positionRequest, SendPositionResultListener sendPositionResultListener) {
		this.requestType = RequestType.REQUEST_POSITION;
		this.sendPositionResultListener = newWeakRef(sendPositionResultListener);
		
		String param = positionRequest.geneteToParamStr();
		try {
			// Encoded inline rather than through encode(); if encoding failed the raw text would
			// still be sent.
			param = URLEncoder.encode(param, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Sent as the POST form body to url as given, with no query string added to the address.
		param = "parms=" + param;
		Log.d(DEBUG_TAG, "sendPosition url:" + url);
		Log.d(DEBUG_TAG, "sendPosition param:" + param);
		// The second argument is read as the body by doInBackground, and only for
		// REQUEST_POSITION.
		new OperatorAsynTask().execute(url, param);
	}
	
	public synchronized void sendIdea(String url, String idea,SendIdeaListener sendIdeaListener){

		this.requestType = RequestType.REQUEST_SENDIDEA;
		this.sendIdeaListener = newWeakRef(sendIdeaListener);
	

		String param;
		try {
			param = URLEncoder.encode(idea, "UTF-8");
	
		 // Appended with '&', so url must already carry a query string; the idea travels as the
		 // PAdvice value, not through parms.
		 url = url + "&PAdvice=" + param;
	
		 // URLEncoder turns spaces into '+', so any spaces replaced here come from the url passed
		 // in.
		 url = url.replace(" ", "%20");
		 
		 // Reached only when encoding succeeded; otherwise no task starts and the listener is
		 // never called.
		 new OperatorAsynTask().execute(url);
		}catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	public synchronized void queryMerchantInfo(String url, BaseRequest baseRequest,
			RequestMerchantInfoListener requestMerchantInfoListener) {
		this.requestType = RequestType.REQUEST_MERCHANTINFO;
		this.merchantInfoListener = newWeakRef(requestMerchantInfoListener);
		
		// Only the parameter text of the BaseRequest is used, so any request object of that type
		// can be passed.
		String param = baseRequest.geneteToParamStr();
		url = url + "?parms=" + encode(param);
		Log.d(DEBUG_TAG, "queryMerchantInfo url:" + url);
		new OperatorAsynTask().execute(url);
	}
	/**
	 * 查询最后一条流水
	 */
	public synchronized void qursyLastTrace(String url,QueryTraceRequest queryTraceRequest,LastFlowingListener lastListener){
		// Same request shape as queryTrace, but the reply is decoded with Gson into
		// LastQuertTraceReponse instead of by a response model's own parser.
		this.requestType = RequestType.REQUEST_LASTQUESYTRACE;
		this.lastFlowingListener = newWeakRef(lastListener);
		String param = queryTraceRequest.geneteToParamStr();
		url = url+"?parms="+encode(param);
		Log.d(DEBUG_TAG, "queryTraceInfo url:" + url);
		new OperatorAsynTask().execute(url);
	}
	

	/**
	 * Non-static inner class, so it reads the enclosing instance's requestType and listener fields
	 * when it runs rather than capturing them at creation.
	 */
	private class OperatorAsynTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			// Stays null if the HTTP call throws, and that null is what onPostExecute receives;
			// the position and last-trace branches count it as failure, and sendIdea passes it on
			// unchanged.
			String responseStr = null;
			try {
				switch(requestType) {
				    case REQUEST_POSITION:
				    	responseStr = BasicHttpClient.httpPost(params[0], params[1]);
				    	break;
					// Every other type, REQUEST_NONE included, is a GET on the full url with its
					// query string.
					default:
						responseStr = BasicHttpClient.httpGet(params[0]);
						Log.e("responseStr", "responseStr"+responseStr);
						break;
				}
			} catch (Exception e) {
				Log.e(DEBUG_TAG, "连接会员服务器错误", e);
			}
			return responseStr;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected void onPostExecute(String result) {
			Log.d(DEBUG_TAG, "onPostExecute [" + result + "]");
			// Runs on the main thread; REQUEST_NONE has no case, so nothing is called back for it.
			switch(requestType) {
			case REQUEST_LOGIN: {
				// A new model is filled by parseFromResponseStr; any exception it throws turns
				// into FAILED with a null response, and the later branches follow the same
				// pattern.
				LoginResponse loginResp = new LoginResponse();
				RequestResult requestResult;
				try {
					loginResp.parseFromResponseStr(result);
					requestResult = RequestResult.REQUEST_SUCCESS;
				} catch (Exception e) {
					e.printStackTrace();
					loginResp = null;
					requestResult = RequestResult.REQUEST_FAILED;
				}
				// get() returns null once the listener has been collected, and the result is then
				// discarded.
				RequestLoginListener callback = loginListener.get();
				if(callback != null) {
					callback.onRequestLogin(requestResult, loginResp);
				}
				break;
			}
			case REQUEST_MODIFYPASSWORD: {
				CommonResponse modifyPasswordResp = new CommonResponse();
				RequestResult requestResult;
				try {
					modifyPasswordResp.parseFromResponseStr(result);
					requestResult = RequestResult.REQUEST_SUCCESS;
				} catch (Exception e) {
					e.printStackTrace();
					modifyPasswordResp = null;
					requestResult = RequestResult.REQUEST_FAILED;
				}
				RequestModifyPassowordListener callback = modifyPassowordListener.get();
				if(callback != null) {
					callback.onRequestModifyPassword(requestResult, modifyPasswordResp);
				}
				break;
			}
			case REQUEST_QUERRYTRACE: {
				QueryTraceResponse querryTraceResp = new QueryTraceResponse();
				RequestResult requestResult;
				try {
					querryTraceResp.parseFromResponseStr(result);
					requestResult = RequestResult.REQUEST_SUCCESS;
				} catch (Exception e) {
					e.printStackTrace();
					querryTraceResp = null;
					requestResult = RequestResult.REQUEST_FAILED;
				}
				RequestQuerryTraceListener callback = querryTraceListener.get();
				if(callback != null) {
					callback.onRequestQuerryTrace(requestResult, querryTraceResp);
				}
			    break;
			}
			case REQUEST_MANAGERVERIFY: {
				CommonResponse managerVerifyResp = new CommonResponse();
				RequestResult requestResult;
				try {
					managerVerifyResp.parseFromResponseStr(result);
					requestResult = RequestResult.REQUEST_SUCCESS;
				} catch (Exception e) {
					e.printStackTrace();
					managerVerifyResp = null;
					requestResult = RequestResult.REQUEST_FAILED;
				}
				RequestManagerVerifyListener callback = managerVerifyListener.get();
				if(callback != null) {
					callback.onRequestManagerVerify(requestResult, managerVerifyResp);
				}
				break;
			}
			case REQUEST_POSITION: {
				RequestResult requestResult;
				// 只有空响应才算发送成功
				if(result == null || result.trim().length() != 0) {
					Log.e(DEBUG_TAG, "error to send position" + result);
					requestResult = RequestResult.REQUEST_FAILED;
				} else {
					requestResult = RequestResult.REQUEST_SUCCESS;
				}
				
				SendPositionResultListener callback = sendPositionResultListener.get();
				if(callback != null) {
					callback.onSendPositionResult(requestResult);
				}
				break;
			}
			case REQUEST_MERCHANTINFO: {
			    QueryMerchantInfoResponse queryMerchantResp = new QueryMerchantInfoResponse();
			    RequestResult requestResult;
			    try {
				    queryMerchantResp.parseFromResponseStr(result);
				    requestResult = RequestResult.REQUEST_SUCCESS;
			    } catch (Exception e) {
				    e.printStackTrace();
				    queryMerchantResp = null;
   				requestResult = RequestResult.REQUEST_FAILED;
			    }
			    RequestMerchantInfoListener callback = merchantInfoListener.get();
			    if(callback != null) {
	    			callback.onRequestQueryMerchant(requestResult, queryMerchantResp);
			    }
			    break;
		    }
		    case REQUEST_SENDIDEA:{
		    	// The reply is neither parsed nor checked; judging success is left to the
		    	// listener.
		    	SendIdeaListener callback = sendIdeaListener.get();
			    if(callback != null) {
			    	callback.onSendIdeaResult(result);
			    }
			    
		    	break;
		    }
		    case REQUEST_LASTQUESYTRACE:{
		    	// A new Gson per reply; malformed JSON throws JsonSyntaxException, caught below as
		    	// FAILED.
		    	Gson gson = new Gson();
		    	LastQuertTraceReponse quertTraceReponse;
		    	RequestResult requestResult;
		    	try {
		    		// Gson returns null for null input (a connection error) without throwing: that
		    		// is a failure.
		    		quertTraceReponse = gson.fromJson(result, LastQuertTraceReponse.class);
				    requestResult = quertTraceReponse == null ? RequestResult.REQUEST_FAILED : RequestResult.REQUEST_SUCCESS;
			    } catch (Exception e) {
				    e.printStackTrace();
				    quertTraceReponse= null;
				    requestResult = RequestResult.REQUEST_FAILED;
			    }
		    	LastFlowingListener callback = lastFlowingListener.get();
			    if(callback != null) {
			    	callback.onLastFlowingResult(requestResult, quertTraceReponse);
			    }
		    	
		    	break;
		    }
			}

		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}


		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

	}
}
