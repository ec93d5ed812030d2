/*
 * Loads the data for a BasicRequest from CacheManager or over HTTP, then turns the raw text into a
 * typed BasicResponse. getOriginalData chooses between cache and network and returns a
 * DataServerBean holding the text, an error code and a message. getData builds the response object
 * from that bean and stamps it with the status. Fresh network text is written back to the cache
 * only when the parsed object's public code field is 0. Every static method goes through the
 * instance the constructor stores, so one DataServer must be built with the Application before any
 * call.
 */
package com.soldaren.commons.data;

import android.app.Application;
import android.os.Handler;

import com.soldaren.R;
import com.soldaren.commons.cache.CacheManager;
import com.soldaren.commons.log.NLog;
import com.soldaren.commons.net.LFHttpBuilder;
import com.soldaren.commons.net.LFHttpException;
import com.soldaren.commons.net.network.NetUtil;

import java.lang.reflect.Field;

public class DataServer {

	public final static int MSG_WHAT_DATA_START = 0x7F00;
	public final static int MSG_WHAT_DATA_DONE = 0x7F01;
	public final static int MSG_WHAT_DATA_CANCEL = 0x7F02;

	/**
	 * Status codes carried in DataServerBean.errcode and copied onto the response; callers see
	 * GET_DATA_CODE_SUC only when usable text came through.
	 */
	public final static int GET_DATA_CODE_SUC = 0x7F20;
	public final static int GET_DATA_CODE_NO_NET = 0x7F23;
	public final static int GET_DATA_CODE_NO_READ = 0x7F24;
	public final static int GET_DATA_CODE_NO_JSON = 0x7F25;
	public final static int GET_DATA_CODE_NO_RESPONSE = 0x7F26;
	
	CacheManager mCacheManager;

	Application mApp;

	/**
	 * Set once by the constructor and read by every static method, so calling them before
	 * construction dereferences null.
	 */
	private static DataServer mDataServer;
	public static int tabHeight;
	public static int searchHeigth;

	/**
	 * The CacheManager is created before the singleton check, so a second construction still
	 * builds one and then throws.
	 */
	public DataServer(Application app) {
		mApp = app;
		mCacheManager = new CacheManager(mApp.getApplicationContext());
		if (mDataServer != null) {
			throw new IllegalStateException("Can only be initialized once!");
		} else {
			mDataServer = this;
		}
	}

	/**
	 * A null result here means the same as a cache miss to callers.
	 */
	private String getCacheData(BasicRequest request) {
		if (request.obtainNeedCache()) {
			return mCacheManager.getCache4Request(request);
		} else {
			return null;
		}
	}

	public static final Application getLFApplication() {
		return mDataServer.mApp;
	}

	/**
	 * 异步数据加载
	 * 
	 * @param <T>
	 * @param request
	 *            请求数据
	 * @param classRsp
	 *            回传数据实体
	 * @param dataHandler
	 *            回调函数
	 * @return
	 */
	public static <T extends BasicResponse> AsyncDataServer<T> asyncGetData(
			BasicRequest request, Class<T> classRsp, Handler dataHandler) {
		// Wraps the request, the target class and the Handler in an AsyncDataServer and starts it,
		// returning it so the caller keeps a reference.
		AsyncDataServer<T> getdata = new AsyncDataServer<T>(request, classRsp,
				dataHandler);
		getdata.execute();
		return getdata;
	}

	/**
	 * 同步数据加载
	 * 
	 * @param <T>
	 * @param request
	 *            请求数据
	 * @return
	 */
	public static <T extends BasicResponse> T getData(BasicRequest request,
			Class<T> classRsp) {
		DataServerBean dsb = getOriginalData(request);

		BasicResponse rsp = null;
		T backData;

		// With no response class, a plain BasicResponse carries only the status: a success becomes
		// GET_DATA_CODE_NO_RESPONSE, and the message is the fetched text itself rather than
		// dsb.errmsg.
		if (classRsp == null) {
			backData = (T) new BasicResponse();
			if (dsb.errcode == GET_DATA_CODE_SUC) {
				dsb.errcode = GET_DATA_CODE_NO_RESPONSE;
			}
			backData.setErrCode(dsb.errcode);
			backData.setErrMsg(dsb.data);
		} else {
			try {
				// classRsp needs an accessible no-argument constructor; if it has none, the caller
				// gets null instead of a response.
				rsp = classRsp.newInstance();
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}

			try {
				T temp = (T) rsp.fromjson(dsb.data);
				NLog.log("sss", dsb.data);
				backData = temp;
			} catch (Exception e) {
				e.printStackTrace();
				NLog.error(e.toString());
				backData = null;
			}

			// When parsing threw or returned null, the empty instance carries the error. A fetch
			// that succeeded but held unreadable JSON is downgraded to GET_DATA_CODE_NO_JSON.
			if (backData == null) {
				if (dsb.errcode == GET_DATA_CODE_SUC) {
					dsb.errcode = GET_DATA_CODE_NO_JSON;
					dsb.errmsg = mDataServer.mApp.getResources().getString(
							R.string.parse_json_err);
				}
				try {
					rsp.setErrCode(dsb.errcode);
					rsp.setErrMsg(dsb.errmsg);
					backData = (T) rsp;
				} catch (Exception e) {
					backData = null;
					e.printStackTrace();
				}
			} else {
				backData.setErrCode(dsb.errcode);
				backData.setErrMsg(dsb.errmsg);
			}
		}

		// Only fresh network successes are cached; cache hits and fallback text are never written
		// back. Example: a parsed object with public field code equal to 0 is stored, code 1 is
		// not, and a class without a public code field throws NoSuchFieldException and is silently
		// skipped.
		if (dsb.fromNet && dsb.errcode == GET_DATA_CODE_SUC) {
			if (request.obtainNeedCache()) {
					try {
						Field field = backData.getClass().getField("code");
						if (field != null) {
							Object codeValue = field.get(backData);	
							if (codeValue != null) {
								int code = Integer.valueOf(field.get(backData).toString());
								if (code == 0) {
									mDataServer.mCacheManager.putCache4Reqeust(request, dsb.data);
								}
							}
						}
						
					} catch (Exception e) {
						e.printStackTrace();
					}
			}
		}

		backData.setHttpResponseCode(dsb.httpResponseCode);
		// 异步客户端设置需要的监听器
		if (request instanceof FreeRequest && backData instanceof FreeResponse) {
			// For FreeRequest/FreeResponse pairs, the request's listener is carried over to the
			// response object.
			FreeRequest cfRequest = (FreeRequest) request;
			if (cfRequest.getOnGetDataListener() != null) {
				((FreeResponse) backData).setOnGetDataListener(cfRequest
						.getOnGetDataListener());
			}
		}
		return backData;
	}

	/**
	 * get data in a sync mode, return Json without constructing a Object
	 * 
	 * @param request
	 * @return
	 */
	public static DataServerBean getOriginalData(BasicRequest request) {
		DataServerBean dsb = null;
		String cache = null;
		
		// The cache is read first only if the request wants caching and CacheManager still judges
		// the entry valid.
		if (request.obtainNeedCache()
				&& mDataServer.mCacheManager.requestisavalidate(request)) {
			cache = mDataServer.getCacheData(request);
		}
		
		if (cache == null) {
			dsb = mDataServer.openUrl(request);
			dsb.fromNet = true;
			// On a network failure, any cached text is handed back even if it is no longer valid,
			// the failure code is kept, and fromNet is cleared so this text is not cached again.
			if (dsb.errcode != GET_DATA_CODE_SUC) {
				dsb.data = mDataServer.getCacheData(request);
				dsb.fromNet = false;
			}
		} else {
			dsb = new DataServerBean();
			dsb.data = cache;
			// A cache hit while offline still returns the data, but it is flagged
			// GET_DATA_CODE_NO_NET with a message, so the caller can show stale content with a
			// notice.
			if (!NetUtil.checkedNetwork()
					&& dsb.errcode == GET_DATA_CODE_SUC) {
				dsb.errcode = GET_DATA_CODE_NO_NET;
				dsb.errmsg = mDataServer.mApp.getResources().getString(
						R.string.not_net_connect_err);
			}
		}
		NLog.error("请求结果---  " + dsb.data);
		return dsb;
	}

	/**
	 * 异步调用核心函数，调用该函数前要先判断是否加载缓存数据
	 * 
	 * @param request
	 * @return
	 */
	private DataServerBean openUrl(BasicRequest request) {
		DataServerBean dataSB = new DataServerBean();
		if (NetUtil.checkedNetwork()) {
			NLog.error("url = " + request.obtainUrlAddr());
			try {
				// Both branches resolve the address through NetUtil.serverUrl and pass the same
				// headers, parameters and cookie settings; they differ only in the HTTP method.
				if ("GET" == request.obtainMethod()) {
					dataSB.data = LFHttpBuilder.getUrl(mApp, 
							NetUtil.serverUrl(request.obtainUrlAddr()),
							request.obtainRequestHeader(mApp),
							request.obtainPostData(), false,
							request.obtainCookieCacheEnabled(),
							request.obtainCookieCachepersistent());
					NLog.error("GET data================" + dataSB.data);
				} else {
					dataSB.data = LFHttpBuilder.postUrl(mApp, 
							NetUtil.serverUrl(request.obtainUrlAddr()),
							request.obtainRequestHeader(mApp),
							request.obtainPostData(), false,
							request.obtainCookieCacheEnabled(),
							request.obtainCookieCachepersistent());
					NLog.error("POST data================" + dataSB.data);
				}
			} catch (SecurityException e) {
				NLog.error("errmsg ================" + e.getMessage());
			} catch (Exception e) {
				e.printStackTrace();
				// For an LFHttpException the HTTP status is kept, so getData can pass it on
				// through setHttpResponseCode.
				if (e instanceof LFHttpException) {
					dataSB.httpResponseCode = ((LFHttpException) e)
							.getResponseCode();
				}
				dataSB.errcode = GET_DATA_CODE_NO_READ;
				dataSB.errmsg = mApp.getResources().getString(
						R.string.request_net_err);
			}
		} else {
			// Without a network no request is attempted at all.
			dataSB.errcode = GET_DATA_CODE_NO_NET;
			dataSB.errmsg = mApp.getResources().getString(
					R.string.not_net_connect_err);
		}

		return dataSB;
	}
}
