/*
 * Builds one HTTP request for each router or cloud operation, each named by a method string such
 * as "router_status", and hands it off for sending. Every public method follows the same steps. It
 * reads the endpoint URL, remote flag and token from the DataCache singleton, and creates a fresh
 * FmsHttpClient typed to the expected response, plus a listener wrapping the caller's Handler. It
 * then fills a request object through SetRequestData. Most calls queue that trio with
 * WorkerService.pushTask; a few call execute on the client directly, some after starting the
 * listener's timer. RouterManager keeps no fields, so all shared state lives in DataCache. A false
 * return means no endpoint or device info was available and nothing was sent; true means only that
 * the request was handed off, and its outcome reaches the Handler through the listener.
 */
package com.obbetia.intelligentrouter.router;

import android.os.Handler;

import com.obbetia.intelligentrouter.common.DataCache;
import com.obbetia.intelligentrouter.common.Logger;
import com.obbetia.intelligentrouter.entity.Constants;
import com.obbetia.intelligentrouter.entity.HealthSleepItem;
import com.obbetia.intelligentrouter.http.api.AddSleepItem;
import com.obbetia.intelligentrouter.http.api.AppControl;
import com.obbetia.intelligentrouter.http.api.AppDownload;
import com.obbetia.intelligentrouter.http.api.AppInfo;
import com.obbetia.intelligentrouter.http.api.AppInfoFromFcloud;
import com.obbetia.intelligentrouter.http.api.AppSetup;
import com.obbetia.intelligentrouter.http.api.AppSetupProgress;
import com.obbetia.intelligentrouter.http.api.CancelAppSetup;
import com.obbetia.intelligentrouter.http.api.CheckSpeed;
import com.obbetia.intelligentrouter.http.api.DeleteSleepItem;
import com.obbetia.intelligentrouter.http.api.FWDownload;
import com.obbetia.intelligentrouter.http.api.FWDownloadCancel;
import com.obbetia.intelligentrouter.http.api.FWDownloadProgress;
import com.obbetia.intelligentrouter.http.api.FormatRouterDisk;
import com.obbetia.intelligentrouter.http.api.GetFirmwareInfo;
import com.obbetia.intelligentrouter.http.api.GetGuestWiFi;
import com.obbetia.intelligentrouter.http.api.GetHealthMode;
import com.obbetia.intelligentrouter.http.api.GetNetTypeDetect;
import com.obbetia.intelligentrouter.http.api.GetNetworkInfo;
import com.obbetia.intelligentrouter.http.api.GetWifiInfo;
import com.obbetia.intelligentrouter.http.api.LedControl;
import com.obbetia.intelligentrouter.http.api.ModifySleepItem;
import com.obbetia.intelligentrouter.http.api.Restart;
import com.obbetia.intelligentrouter.http.api.Restore;
import com.obbetia.intelligentrouter.http.api.RouterBaseInfo;
import com.obbetia.intelligentrouter.http.api.RouterInitConfig;
import com.obbetia.intelligentrouter.http.api.RouterSleep;
import com.obbetia.intelligentrouter.http.api.RouterStatus;
import com.obbetia.intelligentrouter.http.api.RouterWake;
import com.obbetia.intelligentrouter.http.api.SetDial;
import com.obbetia.intelligentrouter.http.api.SetDynamicIP;
import com.obbetia.intelligentrouter.http.api.SetGuestWiFi;
import com.obbetia.intelligentrouter.http.api.SetHealthMode;
import com.obbetia.intelligentrouter.http.api.SetStaticIP;
import com.obbetia.intelligentrouter.http.api.SetWifi;
import com.obbetia.intelligentrouter.http.api.ShutDown;
import com.obbetia.intelligentrouter.http.api.SkyAccount;
import com.obbetia.intelligentrouter.http.api.TerminalControl;
import com.obbetia.intelligentrouter.http.api.TerminalSetBlackList;
import com.obbetia.intelligentrouter.http.api.TerminalStatus;
import com.obbetia.intelligentrouter.http.api.UpdateRouterName;
import com.obbetia.intelligentrouter.http.api.Upgrade;
import com.obbetia.intelligentrouter.http.client.FmsHttpClient;
import com.obbetia.intelligentrouter.http.message.AppControlResponse;
import com.obbetia.intelligentrouter.http.message.AppDownloadResponse;
import com.obbetia.intelligentrouter.http.message.AppInfoResponse;
import com.obbetia.intelligentrouter.http.message.AppSetupProgressResponse;
import com.obbetia.intelligentrouter.http.message.CheckSpeedResponse;
import com.obbetia.intelligentrouter.http.message.FWDownloadProgressResponse;
import com.obbetia.intelligentrouter.http.message.GetFirmwareInfoResponse;
import com.obbetia.intelligentrouter.http.message.GetGuestWiFiResponse;
import com.obbetia.intelligentrouter.http.message.GetHealthModeResponse;
import com.obbetia.intelligentrouter.http.message.GetNetTypeDetectResponse;
import com.obbetia.intelligentrouter.http.message.GetNetworkInfoResponse;
import com.obbetia.intelligentrouter.http.message.GetWifiInfoResponse;
import com.obbetia.intelligentrouter.http.message.InternetSetResponse;
import com.obbetia.intelligentrouter.http.message.LedControlResponse;
import com.obbetia.intelligentrouter.http.message.NoBodyResponse;
import com.obbetia.intelligentrouter.http.message.RouterBaseInfoResponse;
import com.obbetia.intelligentrouter.http.message.RouterStatusResponse;
import com.obbetia.intelligentrouter.http.message.SkyAccountInfoResponse;
import com.obbetia.intelligentrouter.http.message.TerminalStatusResponse;
import com.obbetia.intelligentrouter.service.WorkerService;

/**
 * Holds no instance state, so one object can serve any number of calls, in any order. Each call
 * builds its own client, listener and request, and nothing is reused between calls. Results are
 * never returned directly; they go to the Handler passed in.
 */
public class RouterManager {
	/**
	 * Queues a "router_base_info" query. When DataCache has no API URL it returns false before any
	 * client or listener exists, so the Handler will receive nothing for that call.
	 */
	public boolean routerBaseInfo(Handler mHandler) {
		Logger.log_info("RouterBaseInfo enter!");

		// The null URL is the only condition checked; the remote flag and token are read
		// afterwards and passed on unchecked.
		String endpointURL = DataCache.getInstance().getAPIHttpURL();
		if (endpointURL == null){
			return false;
		}

		FmsHttpClient<RouterBaseInfoResponse> httpClient = new FmsHttpClient<RouterBaseInfoResponse>();
		// The listener is bound to the caller's Handler and registered on the client before the
		// task is queued, so the client already knows where to deliver the reply when the worker
		// runs it.
		RouterBaseInfoResponseListener listener = new RouterBaseInfoResponseListener(mHandler);
		httpClient.setResponseListener(listener);

		// The same method string is set on the client here and on the request object below;
		// changing it in only one place would leave the two disagreeing about the operation.
		String method = "router_base_info";
		httpClient.setMethod(method);
		httpClient.setEndpointURL(endpointURL);

		boolean isRemote = DataCache.getInstance().isRemote();
		String token = DataCache.getInstance().getToken();

		// The request object carries the body fields; for this query they are only the remote
		// flag, the token and the method name.
		RouterBaseInfo hc = new RouterBaseInfo();
		hc.SetRequestData(isRemote, token, method);
		// The send is left to the WorkerService singleton, which receives the request, listener
		// and client together; this method does not wait for it.
		WorkerService.getInstance().pushTask(hc, listener, httpClient);

		return true;	
	}
	/**
	 * Queues a "router_status" query using the same steps as routerBaseInfo. The remote flag and
	 * token are read before the method is set; these reads and setters do not depend on each
	 * other, so their order here has no effect.
	 */
	public boolean routerStatus(Handler mHandler){
		Logger.log_info("routerStatus enter!");

		String endpointURL = DataCache.getInstance().getAPIHttpURL();
		if (endpointURL == null){
			return false;
		}

		FmsHttpClient<RouterStatusResponse> httpClient = new FmsHttpClient<RouterStatusResponse>();
		RouterStatusResponseListener listener = new RouterStatusResponseListener(mHandler);
		httpClient.setResponseListener(listener);

		boolean isRemote = DataCache.getInstance().isRemote();
		String token = DataCache.getInstance().getToken();

		String method = "router_status";
		httpClient.setMethod(method);

		httpClient.setEndpointURL(endpointURL);

		RouterStatus hc = new RouterStatus();
		hc.SetRequestData(isRemote, token, method);
		WorkerService.getInstance().pushTask(hc, listener, httpClient);
		return true;
	}

	/**
	 * Queues "update_router_name". The new name is given to the listener as well as to the
	 * request. A null or empty name is not rejected here and is forwarded as passed.
	 */
	public boolean updateRouterName(Handler mHandler,String router_name) {
		Logger.log_info("updateRouterName enter!");

		String endpointURL = DataCache.getInstance().getAPIHttpURL();
		if (endpointURL == null){
			return false;
		}

		FmsHttpClient<NoBodyResponse> httpClient = new FmsHttpClient<NoBodyResponse>();
		UpdateRouterNameResponseListener listener = new UpdateRouterNameResponseListener(mHandler);
		// The listener is told the requested name before the client is configured, so it holds
		// that value for whenever the reply is handled.
		listener.setRouter_name(router_name);
		
		httpClient.setResponseListener(listener);
		boolean isRemote = DataCache.getInstance().isRemote();
		String token = DataCache.getInstance().getToken();

		String method = "update_router_name";
		httpClient.setMethod(method);

		httpClient.setEndpointURL(endpointURL);

		UpdateRouterName hc = new UpdateRouterName();
		// The payload argument comes first, followed by the shared trio of remote flag, token and
		// method, the argument layout most setters in this class use.
		hc.SetRequestData(router_name,isRemote, token, method);
		WorkerService.getInstance().pushTask(hc, listener, httpClient);

		return true;
	}

	/**
	 * Queues "get_firmware_info". The client's type argument names the response class paired with
	 * this method string; calls that expect no payload use NoBodyResponse instead.
	 */
	public boolean getFirmwareInfo(Handler mHandler) {
		Logger.log_info("getFirmwareInfo enter!");

		String endpointURL = DataCache.getInstance().getAPIHttpURL();
		if (endpointURL == null){
			return false;
		}

		FmsHttpClient<GetFirmwareInfoResponse> httpClient = new FmsHttpClient<GetFirmwareInfoResponse>();
		GetFirmwareInfoResponseListener listener = new GetFirmwareInfoResponseListener(mHandler);
		httpClient.setResponseListener(listener);

		boolean isRemote = DataCache.getInstance().isRemote();
		String token = DataCache.getInstance().getToken();

		String method = "get_firmware_info";
		httpClient.setMethod(method);

		httpClient.setEndpointURL(endpointURL);

		GetFirmwareInfo hc = new GetFirmwareInfo();
		hc.SetRequestData(isRemote, token, method);
		WorkerService.getInstance().pushTask(hc, listener, httpClient);

		return true;
	}

	/**
	 * Queues "restart" with a NoBodyResponse client. The reply carries no typed body, only what
	 * the listener makes of the response.
	 */
	public boolean restart(Handler mHandler) {
		Logger.log_info("restart enter!");

		String endpointURL = DataCache.getInstance().getAPIHttpURL();
		if (endpointURL == null){
			return false;
		}

		FmsHttpClient<NoBodyResponse> httpClient = new FmsHttpClient<NoBodyResponse>();
		RestartResponseListener listener = new RestartResponseListener(mHandler);
		httpClient.setResponseListener(listener);

		// In this method the method name is set before the remote flag and token are read, the
		// reverse of routerStatus; both orders give the same request.
		String method = "restart";
		httpClient.setMethod(method);

		httpClient.setEndpointURL(endpointURL);

		boolean isRemote = DataCache.getInstance().isRemote();
		String token = DataCache.getInstance().getToken();

		Restart hc = new Restart();
		hc.SetRequestData(isRemote, token, method);
		WorkerService.getInstance().pushTask(hc, listener, httpClient);

		return true;
	}

	/**
	 * Queues "shutdown"; it is built the same way as restart, differing only in the listener
	 * class, the request class and the method string.
	 */
	public boolean shutdown(Handler mHandler) {
		Logger.log_info("shutdown enter!");

		String endpointURL = DataCache.getInstance().getAPIHttpURL();
		if (endpointURL == null){
			return false;
		}

		FmsHttpClient<NoBodyResponse> httpClient = new FmsHttpClient<NoBodyResponse>();
		ShutDownResponseListener listener = new ShutDownResponseListener(mHandler);
		httpClient.setResponseListener(listener);

		String method = "shutdown";
		httpClient.setMethod(method);

		httpClient.setEndpointURL(endpointURL);

		boolean isRemote = DataCache.getInstance().isRemote();
		String token = DataCache.getInstance().getToken();

		ShutDown hc = new ShutDown();
		hc.SetRequestData(isRemote, token, method);
		WorkerService.getInstance().pushTask(hc, listener, httpClient);

		return true;
	}

	/**
	 * Queues "router_sleep"; routerWake sends its counterpart, and the two share the same
	 * construction steps.
	 */
	public boolean routerSleep(Handler mHandler) {
		Logger.log_info("routerSleep enter!");

		String endpointURL = DataCache.getInstance().getAPIHttpURL();
		if (endpointURL == null){
			return false;
		}

		FmsHttpClient<NoBodyResponse> httpClient = new FmsHttpClient<NoBodyResponse>();
		RouterSleepResponseListener listener = new RouterSleepResponseListener(mHandler);
		httpClient.setResponseListener(listener);

		String method = "router_sleep";
		httpClient.setMethod(method);

		httpClient.setEndpointURL(endpointURL);

		boolean isRemote = DataCache.getInstance().isRemote();
		String token = DataCache.getInstance().getToken();

		RouterSleep hc = new RouterSleep();
		hc.SetRequestData(isRemote, token, method);
		WorkerService.getInstance().pushTask(hc, listener, httpClient);

		return true;
	}

	/**
	 * Queues "router_wake" with a NoBodyResponse client and its own listener, following the same
	 * steps as routerSleep.
	 */
	public boolean routerWake(Handler mHandler) {
		Logger.log_info("routerSleep enter!");

		String endpointURL = DataCache.getInstance().getAPIHttpURL();
		if (endpointURL == null){
			return false;
		}

		FmsHttpClient<NoBodyResponse> httpClient = new FmsHttpClient<NoBodyResponse>();
		RouterWakeResponseListener listener = new RouterWakeResponseListener(mHandler);
		httpClient.setResponseListener(listener);

		String method = "router_wake";
		httpClient.setMethod(method);

		httpClient.setEndpointURL(endpointURL);

		boolean isRemote = DataCache.getInstance().isRemote();
		String token = DataCache.getInstance().getToken();

		RouterWake hc = new RouterWake();
		hc.SetRequestData(isRemote, token, method);
		WorkerService.getInstance().pushTask(hc, listener, httpClient);

		return true;
	}
	
	/**
	 * Queues "format_router_disk". Unlike the plainer calls, the client is built with the
	 * four-argument constructor, which carries the endpoint, token, remote flag and the user's
	 * secret key.
	 */
	public boolean formatRouterDisk(Handler mHandler) {
		Logger.log_info("formatRouterDisk enter!");

		String endpointURL = DataCache.getInstance().getAPIHttpURL();
		if (endpointURL == null){
			return false;
		}
		boolean isRemote = DataCache.getInstance().isRemote();
		String token = DataCache.getInstance().getToken();
		// The secret key is read from the cached user info, so getUserInfo() must return an object
		// here. If it returns null, the call ends in a NullPointerException instead of a false
		// return.
		String secret_key = DataCache.getInstance().getUserInfo().getSecret_key();
		FmsHttpClient<NoBodyResponse> httpClient = new FmsHttpClient<NoBodyResponse>(endpointURL,token,isRemote,secret_key);
		
		FormatRouterDiskResponseListener listener = new FormatRouterDiskResponseListener(mHandler);
		httpClient.setResponseListener(listener);

		String method = "format_router_disk";
		httpClient.setMethod(method);

		// The endpoint is already passed to the constructor; this setter gives the client the same
		// value again.
		httpClient.setEndpointURL(endpointURL);

		FormatRouterDisk hc = new FormatRouterDisk();
		hc.SetRequestData(isRemote, token, method);
		WorkerService.getInstance().pushTask(hc, listener, httpClient);

		return true;
	}
	
	/**
	 * Runs "check_speed" without WorkerService. The listener's timer is started with 15000 and the
	 * client's execute is called right away. start_new_check is forwarded to the request
	 * unchanged.
	 */
	public boolean check_speed(Handler mHandler,String start_new_check) {
		Logger.log_info("check_speed enter!");

		String endpointURL = DataCache.getInstance().getAPIHttpURL();
		if (endpointURL == null){
			return false;
		}
		boolean isRemote = DataCache.getInstance().isRemote();
		String token = DataCache.getInstance().getToken();
		String secret_key = DataCache.getInstance().getUserInfo().getSecret_key();
		FmsHttpClient<CheckSpeedResponse> httpClient = new FmsHttpClient<CheckSpeedResponse>(endpointURL,token,isRemote,secret_key);
		
		CheckSpeedResponseListener listener = new CheckSpeedResponseListener(mHandler);
		httpClient.setResponseListener(listener);
		String method = "check_speed";
		httpClient.setMethod(method);

		CheckSpeed hc = new CheckSpeed();
		// start_new_check comes before the shared trio of remote flag, token and method.
		hc.SetRequestData(start_new_check,isRemote, token, method);
		// The timer starts before execute, so it is already running while the request is being
		// sent. 15000 is the value handed to startTimer; upgrade uses 40000 and appControl 35000.
		listener.startTimer(15000L);
		// The token is read from DataCache again and set on the client immediately before execute,
		// after it was already given to the constructor.
		httpClient.setToken(DataCache.getInstance().getToken());
		httpClient.execute(hc);
		return true;
	}
	
	/**
	 * Starts the "upgrade" to new_version. Like check_speed it bypasses WorkerService, starting
	 * the listener timer first and then calling execute.
	 */
	public boolean upgrade(Handler mHandler,String new_version) {
		Logger.log_info("upgrade enter!");

		String endpointURL = DataCache.getInstance().getAPIHttpURL();
		if (endpointURL == null){
			return false;
		}
		boolean isRemote = DataCache.getInstance().isRemote();
		String token = DataCache.getInstance().getToken();
		String secret_key = DataCache.getInstance().getUserInfo().getSecret_key();
		FmsHttpClient<NoBodyResponse> httpClient = new FmsHttpClient<NoBodyResponse>(endpointURL,token,isRemote,secret_key);
		
		UpgradeResponseListener listener = new UpgradeResponseListener(mHandler);
		httpClient.setResponseListener(listener);
		String method = "upgrade";
		httpClient.setMethod(method);

		Upgrade hc = new Upgrade();
		hc.SetRequestData(new_version,isRemote, token, method);
		// 40000 is the largest timer value used in this class, compared with 35000 for appControl
		// and 15000 for check_speed.
		listener.startTimer(40000L);
		httpClient.setToken(DataCache.getInstance().getToken());
		httpClient.execute(hc);
		return true;
	}
	
	/**
	 * Queues "fw_download" through WorkerService with a client built from the secret key. The
	 * endpoint is given only through the constructor; there is no later setEndpointURL call.
	 */
	public boolean fwDownload(Handler mHandler) {
		Logger.log_info("fwDownload enter!");

		String endpointURL = DataCache.getInstance().getAPIHttpURL();
		if (endpointURL == null){
			return false;
		}
		boolean isRemote = DataCache.getInstance().isRemote();
		String token = DataCache.getInstance().getToken();
		String secret_key = DataCache.getInstance().getUserInfo().getSecret_key();
		FmsHttpClient<NoBodyResponse> httpClient = new FmsHttpClient<NoBodyResponse>(endpointURL,token,isRemote,secret_key);
		
		FWDownloadResponseListener listener = new FWDownloadResponseListener(mHandler);
		httpClient.setResponseListener(listener);
		String method = "fw_download";
		httpClient.setMethod(method);

		FWDownload hc = new FWDownload();
		hc.SetRequestData(isRemote, token, method);
		WorkerService.getInstance().pushTask(hc, listener, httpClient);
		return true;
	}
	
	/**
	 * Queues a download cancellation. The method string sent is "cancel_fw_download", whose word
	 * order differs from the Java method name.
	 */
	public boolean fwDownloadCancel(Handler mHandler) {
		Logger.log_info("fwDownloadCancel enter!");

		String endpointURL = DataCache.getInstance().getAPIHttpURL();
		if (endpointURL == null){
			return false;
		}
		boolean isRemote = DataCache.getInstance().isRemote();
		String token = DataCache.getInstance().getToken();
		String secret_key = DataCache.getInstance().getUserInfo().getSecret_key();
		FmsHttpClient<NoBodyResponse> httpClient = new FmsHttpClient<NoBodyResponse>(endpointURL,token,isRemote,secret_key);
		
		FWDownloadCancelResponseListener listener = new FWDownloadCancelResponseListener(mHandler);
		httpClient.setResponseListener(listener);
		String method = "cancel_fw_download";
		httpClient.setMethod(method);

		FWDownloadCancel hc = new FWDownloadCancel();
		hc.SetRequestData(isRemote, token, method);
		WorkerService.getInstance().pushTask(hc, listener, httpClient);
		return true;
	}
	
	/**
	 * Queues "fw_download_progress" for the given version, with the reply typed as
	 * FWDownloadProgressResponse. version is not checked for null.
	 */
	public boolean fwDownloadProgress(Handler mHandler,String version) {
		Logger.log_info("fwDownloadProgress enter!");

		String endpointURL = DataCache.getInstance().getAPIHttpURL();
		if (endpointURL == null){
			return false;
		}
		boolean isRemote = DataCache.getInstance().isRemote();
		String token = DataCache.getInstance().getToken();
		String secret_key = DataCache.getInstance().getUserInfo().getSecret_key();
		FmsHttpClient<FWDownloadProgressResponse> httpClient = new FmsHttpClient<FWDownloadProgressResponse>(endpointURL,token,isRemote,secret_key);
		
		FWDownloadProgressResponseListener listener = new FWDownloadProgressResponseListener(mHandler);
		httpClient.setResponseListener(listener);
		String method = "fw_download_progress";
		httpClient.setMethod(method);

		FWDownloadProgress hc = new FWDownloadProgress();
		// version comes before the shared trio of remote flag, token and method.
		hc.SetRequestData(version,isRemote, token, method);
		WorkerService.getInstance().pushTask(hc, listener, httpClient);
		return true;
	}
	/**
	 * Queues "restore". It uses the no-argument client constructor and sets the endpoint
	 * afterwards, so no secret key is attached at construction.
	 */
	public boolean restore(Handler mHandler) {
		Logger.log_info("restore enter!");

		String endpointURL = DataCache.getInstance().getAPIHttpURL();
		if (endpointURL == null){
			return false;
		}

		FmsHttpClient<NoBodyResponse> httpClient = new FmsHttpClient<NoBodyResponse>();
		RestoreResponseListener listener = new RestoreResponseListener(mHandler);
		httpClient.setResponseListener(listener);

		String method = "restore";
		httpClient.setMethod(method);

		httpClient.setEndpointURL(endpointURL);

		boolean isRemote = DataCache.getInstance().isRemote();
		String token = DataCache.getInstance().getToken();

		Restore hc = new Restore();
		hc.SetRequestData(isRemote, token, method);
		WorkerService.getInstance().pushTask(hc, listener, httpClient);

		return true;
	}
	/**
	 * Queues the "wifi_info" query; the reply is typed as GetWifiInfoResponse.
	 */
	public boolean getWifiInfo(Handler mHandler) {
		Logger.log_info("getWifiInfo enter!");

		String endpointURL = DataCache.getInstance().getAPIHttpURL();
		if (endpointURL == null){
			return false;
		}

		FmsHttpClient<GetWifiInfoResponse> httpClient = new FmsHttpClient<GetWifiInfoResponse>();
		GetWifiInfoResponseListener listener = new GetWifiInfoResponseListener(mHandler);
		httpClient.setResponseListener(listener);

		String method = "wifi_info";
		httpClient.setMethod(method);

		httpClient.setEndpointURL(endpointURL);

		boolean isRemote = DataCache.getInstance().isRemote();
		String token = DataCache.getInstance().getToken();

		GetWifiInfo hc = new GetWifiInfo();
		hc.SetRequestData(isRemote, token, method);
		WorkerService.getInstance().pushTask(hc, listener, httpClient);

		return true;
	}
	/**
	 * Queues the "network_info" query; the reply is typed as GetNetworkInfoResponse.
	 */
	public boolean getNetworkInfo(Handler mHandler) {
		Logger.log_info("getNetworkInfo enter!");

		String endpointURL = DataCache.getInstance().getAPIHttpURL();
		if (endpointURL == null){
			return false;
		}

		FmsHttpClient<GetNetworkInfoResponse> httpClient = new FmsHttpClient<GetNetworkInfoResponse>();
		GetNetworkInfoResponseListener listener = new GetNetworkInfoResponseListener(mHandler);
		httpClient.setResponseListener(listener);

		String method = "network_info";
		httpClient.setMethod(method);

		httpClient.setEndpointURL(endpointURL);

		boolean isRemote = DataCache.getInstance().isRemote();
		String token = DataCache.getInstance().getToken();

		GetNetworkInfo hc = new GetNetworkInfo();
		hc.SetRequestData(isRemote, token, method);
		WorkerService.getInstance().pushTask(hc, listener, httpClient);

		return true;
	}
	/**
	 * Queues "wifi_config" with both the name24g group and the name5g group of settings. All six
	 * values go to the listener through setters and to the request. None is checked for null or
	 * for length.
	 */
	public boolean setWifi(Handler mHandler, String name24g, String password24g, String enable_wifi_24,
			String name5g, String password5g, String enable_wifi_5) {
		Logger.log_info("setWifi enter!");

		String endpointURL = DataCache.getInstance().getAPIHttpURL();
		if (endpointURL == null){
			return false;
		}

		FmsHttpClient<NoBodyResponse> httpClient = new FmsHttpClient<NoBodyResponse>();
		SetWifiResponseListener listener = new SetWifiResponseListener(mHandler);
		// The listener setters run in an order different from the parameter list; since each
		// setter is a separate call, the order does not change what the listener receives.
		listener.setEnable_wifi_24(enable_wifi_24);
		listener.setName24g(name24g);
		listener.setPassword24g(password24g);
		listener.setEnable_wifi_5(enable_wifi_5);
		listener.setName5g(name5g);
		listener.setPassword5g(password5g);
		
		httpClient.setResponseListener(listener);

		String method = "wifi_config";
		httpClient.setMethod(method);

		httpClient.setEndpointURL(endpointURL);

		boolean isRemote = DataCache.getInstance().isRemote();
		String token = DataCache.getInstance().getToken();

		SetWifi hc = new SetWifi();
		// The argument order is significant because all nine are Strings or plain values: the 24
		// group (name, password, enable) comes first, then the 5 group, then the remote flag,
		// token and method. Swapping two values would still compile but send wrong settings.
		hc.SetRequestData(name24g, password24g, enable_wifi_24, name5g,
				password5g, enable_wifi_5, isRemote, token, method);
		WorkerService.getInstance().pushTask(hc, listener, httpClient);

		return true;
	}
	/**
	 * Queues "dial_config". Unlike setWifi, none of the values go to the listener. The reply is
	 * typed as InternetSetResponse, which the dynamic IP, static IP and guest Wi-Fi setters also
	 * use.
	 */
	public boolean setDial(Handler mHandler, String is_defined_dns, String account,
			String passowrd, String dns, String dns_b) {

		Logger.log_info("setDial enter!");

		String endpointURL = DataCache.getInstance().getAPIHttpURL();
		if (endpointURL == null){
			return false;
		}

		FmsHttpClient<InternetSetResponse> httpClient = new FmsHttpClient<InternetSetResponse>();
		SetDialResponseListener listener = new SetDialResponseListener(mHandler);
		httpClient.setResponseListener(listener);

		String method = "dial_config";
		httpClient.setMethod(method);

		httpClient.setEndpointURL(endpointURL);

		boolean isRemote = DataCache.getInstance().isRemote();
		String token = DataCache.getInstance().getToken();

		SetDial hc = new SetDial();
		// The five dial values are forwarded in their parameter order, followed by the remote
		// flag, token and method.
		hc.SetRequestData(is_defined_dns, account, passowrd, dns, dns_b, isRemote,token, method);
		WorkerService.getInstance().pushTask(hc, listener, httpClient);

		return true;
	}
	/**
	 * Queues "dynamicip_config". is_defined_dns, dns and dns_b are Strings passed through without
	 * interpretation, so whatever the caller sends reaches the request unchanged.
	 */
	public boolean setDynamicIP(Handler mHandler, String is_defined_dns, String dns, String dns_b) {
		Logger.log_info("setDynamicIP enter!");

		String endpointURL = DataCache.getInstance().getAPIHttpURL();
		if (endpointURL == null){
			return false;
		}

		FmsHttpClient<InternetSetResponse> httpClient = new FmsHttpClient<InternetSetResponse>();
		SetDynamicIPResponseListener listener = new SetDynamicIPResponseListener(mHandler);
		httpClient.setResponseListener(listener);

		String method = "dynamicip_config";
		httpClient.setMethod(method);

		httpClient.setEndpointURL(endpointURL);

		boolean isRemote = DataCache.getInstance().isRemote();
		String token = DataCache.getInstance().getToken();

		SetDynamicIP hc = new SetDynamicIP();
		hc.SetRequestData(is_defined_dns, dns, dns_b, isRemote,token, method);
		WorkerService.getInstance().pushTask(hc, listener, httpClient);

		return true;
	}
	/**
	 * Queues "staticip_config". All five address values are Strings and are forwarded positionally
	 * in parameter order. Swapping two adjacent arguments at a call site would still compile but
	 * send wrong settings.
	 */
	public boolean setStaticIP(Handler mHandler, String default_gateway, String dns,
			String dns_b, String ip_address, String subnet_mask) {

		Logger.log_info("setDial enter!");

		String endpointURL = DataCache.getInstance().getAPIHttpURL();
		if (endpointURL == null){
			return false;
		}

		FmsHttpClient<InternetSetResponse> httpClient = new FmsHttpClient<InternetSetResponse>();
		SetStaticIPResponseListener listener = new SetStaticIPResponseListener(mHandler);
		httpClient.setResponseListener(listener);

		String method = "staticip_config";
		httpClient.setMethod(method);

		httpClient.setEndpointURL(endpointURL);

		boolean isRemote = DataCache.getInstance().isRemote();
		String token = DataCache.getInstance().getToken();

		SetStaticIP hc = new SetStaticIP();
		// The order default_gateway, dns, dns_b, ip_address, subnet_mask must match
		// SetRequestData's parameter list; the compiler cannot catch a swap between String values.
		hc.SetRequestData(default_gateway, dns, dns_b, ip_address, subnet_mask, isRemote,token, method);
		WorkerService.getInstance().pushTask(hc, listener, httpClient);

		return true;
	}
	/**
	 * Queues "app_info". Unlike the router status calls, it also sets the token on the client,
	 * besides passing it inside the request.
	 */
	public boolean getAppInfo(Handler mHandler) {
		Logger.log_info("getAppInfo enter!");

		String endpointURL = DataCache.getInstance().getAPIHttpURL();
		if (endpointURL == null){
			return false;
		}
		String token = DataCache.getInstance().getToken();
		FmsHttpClient<AppInfoResponse> httpClient = new FmsHttpClient<AppInfoResponse>();
		AppInfoResponseListener listener = new AppInfoResponseListener(mHandler);
		httpClient.setResponseListener(listener);
		String method = "app_info";
		httpClient.setMethod(method);
		httpClient.setEndpointURL(endpointURL);
		httpClient.setToken(token);
		boolean isRemote = DataCache.getInstance().isRemote();
		AppInfo hc = new AppInfo();
		hc.SetRequestData(isRemote, token, method);
		WorkerService.getInstance().pushTask(hc, listener, httpClient);

		return true;
	}
	
	/**
	 * Fetches "cloud_app_list". The endpoint is chosen by mode: remote uses the configured
	 * SkyHomeHttp address, and local replaces it with the device's sysEntry. For example, with
	 * isRemote false and device info cached, the request goes to sysEntry; with no device info it
	 * returns false. With isRemote true the device info is not consulted.
	 */
	public boolean getAppInfoFromFcloud(Handler mHandler) {
		Logger.log_info("getAppInfoFromFcloud enter!");
		// The secret key is read before any check, so a null user info fails here even when the
		// call would later return false.
		String secretKey = DataCache.getInstance().getUserInfo().getSecret_key();
		boolean is_remote = DataCache.getInstance().isRemote();
		String endpointURL = DataCache.getInstance().getConfig().getSkyHomeHttp();
		if (!is_remote){
			if (DataCache.getInstance().getDeviceinfo() == null){
				return false;
			}
			endpointURL = DataCache.getInstance().getDeviceinfo().getSysEntry();
		}
		if (endpointURL == null){
			return false;
		}
		String token = DataCache.getInstance().getToken();
		// The client always receives false as its second argument; the is_remote value chosen
		// above reaches only the request object.
		FmsHttpClient<AppInfoResponse> httpClient = new FmsHttpClient<AppInfoResponse>(endpointURL,false,secretKey);
		AppInfoFromCloudResponseListener listener = new AppInfoFromCloudResponseListener(mHandler);
		httpClient.setResponseListener(listener);
		String method = "cloud_app_list";
		httpClient.setMethod(method);
		httpClient.setToken(token);
		httpClient.setEndpointURL(endpointURL);

		AppInfoFromFcloud hc = new AppInfoFromFcloud();
		// Version, language and model come from the cached mRouterStatus, so that object must be
		// non-null by the time this runs, or the call throws.
		String palnt_version = DataCache.getInstance().mRouterStatus.getOld_version();
		String plant_language = DataCache.getInstance().mRouterStatus.getPlatform_language();
		String model = DataCache.getInstance().mRouterStatus.getModel();
		hc.SetRequestData(palnt_version, plant_language, model,is_remote);
		// The request is sent with execute directly, with no listener timer, unlike check_speed,
		// upgrade and appControl.
		httpClient.execute(hc);

		return true;
	}
	/**
	 * Runs "app_control" directly with a 35000 timer value. The listener receives control, app_id
	 * and both limits, so it holds the requested values when the reply is handled.
	 */
	public boolean appControl(Handler mHandler, String app_id, String limit_upload,
			String limit_download, String control) {
		Logger.log_info("appControl enter!");

		String endpointURL = DataCache.getInstance().getAPIHttpURL();
		if (endpointURL == null){
			return false;
		}

		boolean isRemote = DataCache.getInstance().isRemote();
		String token = DataCache.getInstance().getToken();
		String secret_key = DataCache.getInstance().getUserInfo().getSecret_key();
		FmsHttpClient<AppControlResponse> httpClient = new FmsHttpClient<AppControlResponse>(endpointURL,token,isRemote,secret_key);
		AppControlResponseListener listener = new AppControlResponseListener(mHandler);
		listener.setControl(control);
		listener.setApp_id(app_id);
		listener.setLimit_download(limit_download);
		listener.setLimit_upload(limit_upload);
		httpClient.setResponseListener(listener);

		String method = "app_control";
		httpClient.setMethod(method);
		httpClient.setEndpointURL(endpointURL);

		AppControl hc = new AppControl();
		// The request order is app_id, limit_upload, limit_download, control, which differs from
		// the order of the listener setters above; only this call's order defines the request.
		hc.SetRequestData(app_id, limit_upload, limit_download, control, isRemote, token, method);
		// As in check_speed, the timer starts before execute, so it is already running while the
		// request is in flight.
		listener.startTimer(35000L);
		httpClient.execute(hc);

		return true;
	}
	/**
	 * Queues "app_download". This is the only method in the class that rejects a null argument: a
	 * null app_id returns false before DataCache is read. version and app_download_uid are not
	 * checked.
	 */
	public boolean appDownload(Handler mHandler, String app_id, String version, String app_download_uid) {
		Logger.log_info("appDownload enter!");

		if (app_id == null){
			return false;
		}
		String endpointURL = DataCache.getInstance().getAPIHttpURL();
		if (endpointURL == null){
			return false;
		}

		boolean isRemote = DataCache.getInstance().isRemote();
		String token = DataCache.getInstance().getToken();
		FmsHttpClient<AppDownloadResponse> httpClient = new FmsHttpClient<AppDownloadResponse>();
		AppDownloadResponseListener listener = new AppDownloadResponseListener(mHandler);
		httpClient.setResponseListener(listener);

		// The token is set on the client as well as being passed into the request below.
		httpClient.setToken(token);

		String method = "app_download";
		httpClient.setMethod(method);

		httpClient.setEndpointURL(endpointURL);

		AppDownload hc = new AppDownload();
		hc.SetRequestData(app_id, version, app_download_uid, isRemote, token, method);
		WorkerService.getInstance().pushTask(hc, listener, httpClient);

		return true;
	}
	/**
	 * Queues "app_setup" for pkgpath. The path is forwarded as given, with no null or format check
	 * here.
	 */
	public boolean appSetup(Handler mHandler, String pkgpath) {
		Logger.log_info("appSetup enter!");

		String endpointURL = DataCache.getInstance().getAPIHttpURL();
		if (endpointURL == null){
			return false;
		}

		boolean isRemote = DataCache.getInstance().isRemote();
		String token = DataCache.getInstance().getToken();

		FmsHttpClient<NoBodyResponse> httpClient = new FmsHttpClient<NoBodyResponse>();
		AppSetupResponseListener listener = new AppSetupResponseListener(mHandler);
		httpClient.setResponseListener(listener);

		httpClient.setToken(token);

		String method = "app_setup";
		httpClient.setMethod(method);

		httpClient.setEndpointURL(endpointURL);

		AppSetup hc = new AppSetup();
		hc.SetRequestData(pkgpath, isRemote, token,method);
		WorkerService.getInstance().pushTask(hc, listener, httpClient);

		return true;
	}
	/**
	 * Queues "app_setup_progress" for an app_id and version. The log text it writes is shared with
	 * other methods, so log lines alone cannot tell these calls apart.
	 */
	public boolean queryAppSetupProgress(Handler mHandler, String app_id, String version) {
		Logger.log_info("getListUser enter!");

		String endpointURL = DataCache.getInstance().getAPIHttpURL();
		if (endpointURL == null){
			return false;
		}

		boolean isRemote = DataCache.getInstance().isRemote();
		String token = DataCache.getInstance().getToken();

		FmsHttpClient<AppSetupProgressResponse> httpClient = new FmsHttpClient<AppSetupProgressResponse>();
		AppSetupProgressResponseListener listener = new AppSetupProgressResponseListener(mHandler);
		httpClient.setResponseListener(listener);

		httpClient.setToken(token);

		String method = "app_setup_progress";
		httpClient.setMethod(method);

		httpClient.setEndpointURL(endpointURL);

		AppSetupProgress hc = new AppSetupProgress();
		// This request type takes isRemote first, ahead of app_id and version, unlike most
		// setters, where the remote flag follows the payload.
		hc.SetRequestData(isRemote, app_id, version, token, method);
		WorkerService.getInstance().pushTask(hc, listener, httpClient);

		return true;
	}

	/**
	 * Queues a cancellation for app_id and appVersion. The method string sent is
	 * "cancel_app_download".
	 */
	public boolean cancelAppSetup(Handler mHandler, String app_id, String appVersion) {
		Logger.log_info("getListUser enter!");

		String endpointURL = DataCache.getInstance().getAPIHttpURL();
		if (endpointURL == null){
			return false;
		}

		boolean isRemote = DataCache.getInstance().isRemote();
		String token = DataCache.getInstance().getToken();

		FmsHttpClient<NoBodyResponse> httpClient = new FmsHttpClient<NoBodyResponse>();
		CancelAppSetupResponseListener listener = new CancelAppSetupResponseListener(mHandler);
		httpClient.setResponseListener(listener);

		httpClient.setToken(token);

		String method = "cancel_app_download";
		httpClient.setMethod(method);

		httpClient.setEndpointURL(endpointURL);

		CancelAppSetup hc = new CancelAppSetup();
		// As with queryAppSetupProgress, isRemote leads the argument list here.
		hc.SetRequestData(isRemote, app_id, appVersion, token, method);
		WorkerService.getInstance().pushTask(hc, listener, httpClient);

		return true;
	}
	
	/**
	 * Queues "terminal_status"; the reply type TerminalStatusResponse is shared with
	 * getTerminalBlackList.
	 */
	public boolean getTerminalInfo(Handler mHandler) {
		Logger.log_info("getTerminalInfo enter!");

		String endpointURL = DataCache.getInstance().getAPIHttpURL();
		if (endpointURL == null){
			return false;
		}

		FmsHttpClient<TerminalStatusResponse> httpClient = new FmsHttpClient<TerminalStatusResponse>();
		TerminalStatusResponseListener listener = new TerminalStatusResponseListener(mHandler);
		httpClient.setResponseListener(listener);

		String method = "terminal_status";
		httpClient.setMethod(method);

		httpClient.setEndpointURL(endpointURL);

		boolean isRemote = DataCache.getInstance().isRemote();
		String token = DataCache.getInstance().getToken();

		TerminalStatus hc = new TerminalStatus();
		hc.SetRequestData(isRemote, token, method);

		WorkerService.getInstance().pushTask(hc, listener, httpClient);

		return true;	
	}
	/**
	 * Queues "privilege" for one terminal, identified by mac. All seven values are given to the
	 * listener and to the request. None is checked for null.
	 */
	public boolean terminalControl(Handler mHandler, String name, String mac,String limit_upload,
			String limit_download, String can_internet, String can_store_private, String can_store_public) {
		Logger.log_info("terminalControl enter!");

		String endpointURL = DataCache.getInstance().getAPIHttpURL();
		if (endpointURL == null){
			return false;
		}

		FmsHttpClient<NoBodyResponse> httpClient = new FmsHttpClient<NoBodyResponse>();
		TerminalControlResponseListener listener = new TerminalControlResponseListener(mHandler);

		listener.setMac(mac);
		listener.setName(name);
		listener.setCan_internet(can_internet);
		listener.setCan_store_private(can_store_private);
		listener.setCan_store_public(can_store_public);
		listener.setLimit_upload(limit_upload);
		listener.setLimit_download(limit_download);
		
		httpClient.setResponseListener(listener);

		String method = "privilege";
		httpClient.setMethod(method);

		httpClient.setEndpointURL(endpointURL);

		boolean isRemote = DataCache.getInstance().isRemote();
		String token = DataCache.getInstance().getToken();

		TerminalControl hc = new TerminalControl();
		// The request takes the values in a different order from the parameter list: the three
		// can_ flags, download before upload, then mac and name. A change to either signature has
		// to keep this mapping right.
		hc.SetRequestData(can_internet, can_store_private, can_store_public, limit_download, limit_upload, mac, name, isRemote, token, method);
		WorkerService.getInstance().pushTask(hc, listener, httpClient);

		return true;
	}
	/**
	 * Queues "set_blacklist" for one mac address with an enable value. Neither value goes to the
	 * listener, and neither is checked.
	 */
	public boolean setBlackList(Handler mHandler, String mac, String enable) {
		Logger.log_info("setBlackList enter!");

		String endpointURL = DataCache.getInstance().getAPIHttpURL();
		if (endpointURL == null){
			return false;
		}

		FmsHttpClient<NoBodyResponse> httpClient = new FmsHttpClient<NoBodyResponse>();
		TerminalSetBlackListResponseListener listener = new TerminalSetBlackListResponseListener(mHandler);
		httpClient.setResponseListener(listener);

		String method = "set_blacklist";
		httpClient.setMethod(method);

		httpClient.setEndpointURL(endpointURL);

		boolean isRemote = DataCache.getInstance().isRemote();
		String token = DataCache.getInstance().getToken();

		TerminalSetBlackList hc = new TerminalSetBlackList();
		hc.SetRequestData(mac, enable, isRemote, token, method);
		WorkerService.getInstance().pushTask(hc, listener, httpClient);

		return true;
	}

	/**
	 * Queues "get_blacklist". It reuses the TerminalStatus request class and the
	 * TerminalStatusResponse type, so only the method string and the listener class tell it apart
	 * from getTerminalInfo.
	 */
	public boolean getTerminalBlackList(Handler mHandler) {
		Logger.log_info("getTerminalBlackList enter!");

		String endpointURL = DataCache.getInstance().getAPIHttpURL();
		if (endpointURL == null){
			return false;
		}

		FmsHttpClient<TerminalStatusResponse> httpClient = new FmsHttpClient<TerminalStatusResponse>();
		TerminalBlackListResponseListener listener = new TerminalBlackListResponseListener(mHandler);
		httpClient.setResponseListener(listener);

		String method = "get_blacklist";
		httpClient.setMethod(method);

		httpClient.setEndpointURL(endpointURL);

		boolean isRemote = DataCache.getInstance().isRemote();
		String token = DataCache.getInstance().getToken();

		TerminalStatus hc = new TerminalStatus();
		hc.SetRequestData(isRemote, token, method);
		WorkerService.getInstance().pushTask(hc, listener, httpClient);

		return true;
	}
	/**
	 * Queues "router_init_config". Before login the endpoint is the device's sysEntry, and
	 * afterwards it is the API URL. For example, when isLogin is false and no device info is
	 * cached, it returns false without sending.
	 */
	public boolean routerInitConfig(Handler mHandler, String router_name, String account,
			String i_password, String network_type, String ip_address, String subnet_mask,
			String default_gateway, String dns, String name24g, String password24g, String name5g,
			String password5g, String a_password) {
		Logger.log_info("routerInitConfig enter!");
		
		String endpointURL = null;
		boolean isLogin_dt = DataCache.getInstance().isLogin();
		if (isLogin_dt == false){
			if (DataCache.getInstance().getDeviceinfo() == null){
				return false;
			}
			endpointURL = DataCache.getInstance().getDeviceinfo().getSysEntry();
		}else{
			// When logged in, the device info is not consulted at all; only the API URL is used.
			endpointURL = DataCache.getInstance().getAPIHttpURL();			
		}

		if (endpointURL == null){
			return false;
		}

		FmsHttpClient<NoBodyResponse> httpClient = new FmsHttpClient<NoBodyResponse>();
		RouterInitConfigListener listener = new RouterInitConfigListener(mHandler);
		httpClient.setResponseListener(listener);

		String method = "router_init_config";
		httpClient.setMethod(method);

		httpClient.setEndpointURL(endpointURL);

		boolean isRemote = DataCache.getInstance().isRemote();
		String token = DataCache.getInstance().getToken();

		RouterInitConfig hc = new RouterInitConfig();
		// Thirteen configuration values are forwarded positionally in parameter order, followed by
		// the remote flag, token and method; two password values appear in the list, so their
		// positions must not be swapped.
		hc.SetRequestData(router_name, account, i_password, network_type, ip_address,
				subnet_mask, default_gateway, dns, name24g, password24g, 
				name5g, password5g, a_password, isRemote, token, method);
		WorkerService.getInstance().pushTask(hc, listener, httpClient);

		return true;	
	}

	/**
	 * Queries "listuser". Admins go to the device's sysEntry as a local call. Everyone else goes
	 * to the SkyHomeHttps address as a remote call. For example, an admin with no cached device
	 * info gets false; a non-admin never needs device info.
	 */
	public boolean getListUser(Handler mHandler) {
		Logger.log_info("getListUser enter!");

		String endpointURL;
		String token;
		
		boolean is_remote = true;
		// getUserInfo() must be non-null here, because its isAdmin result decides both the
		// endpoint and the remote flag.
		boolean is_admin = DataCache.getInstance().getUserInfo().isAdmin();
		token = DataCache.getInstance().getToken();
		endpointURL = DataCache.getInstance().getConfig().getSkyHomeHttps();
		if (is_admin){
			if (DataCache.getInstance().getDeviceinfo() == null){
				return false;
			}
			endpointURL = DataCache.getInstance().getDeviceinfo().getSysEntry();
			// is_remote is decided by the admin role, not by DataCache's remote flag, which this
			// method never reads.
			is_remote = false;
		}
		
		if (endpointURL == null){
			return false;
		}
		String secret_key = DataCache.getInstance().getUserInfo().getSecret_key();
		// The three-argument constructor receives the role-derived is_remote and the secret key;
		// the endpoint is given only here.
		FmsHttpClient<SkyAccountInfoResponse> httpClient = new FmsHttpClient<SkyAccountInfoResponse>(endpointURL,is_remote,secret_key);
		SkyAccountResponseListener listener = new SkyAccountResponseListener(mHandler);
		httpClient.setResponseListener(listener);
		String method = "listuser";
		httpClient.setMethod(method);
		
		httpClient.setToken(token);
		
		SkyAccount hc = new SkyAccount();
		// The request gets is_admin in the slot where other requests take the remote flag.
		hc.SetRequestData(is_admin, token, method);
		// startTimer is called with no argument, unlike check_speed, upgrade and appControl, and
		// before execute sends the request directly.
		listener.startTimer();
		httpClient.execute(hc);
		
		return true;
	}

	/**
	 * Queues "get_health_mode"; the reply is typed as GetHealthModeResponse.
	 */
	public boolean getHealthMode(Handler mHandler) {
		Logger.log_info("gethealthmode enter!");

		String endpointURL = DataCache.getInstance().getAPIHttpURL();
		if (endpointURL == null){
			return false;
		}

		FmsHttpClient<GetHealthModeResponse> httpClient = new FmsHttpClient<GetHealthModeResponse>();
		GetHealthModeResponseListener listener = new GetHealthModeResponseListener(mHandler);
		httpClient.setResponseListener(listener);

		String method = "get_health_mode";
		httpClient.setMethod(method);

		httpClient.setEndpointURL(endpointURL);

		boolean isRemote = DataCache.getInstance().isRemote();
		String token = DataCache.getInstance().getToken();

		GetHealthMode hc = new GetHealthMode();
		hc.SetRequestData(isRemote, token, method);
		WorkerService.getInstance().pushTask(hc, listener, httpClient);

		return true;
	}

	/**
	 * Queues "health_mode_set" with the three values forwarded in parameter order. None reaches
	 * the listener and none is validated.
	 */
	public boolean setHealthMode(Handler mHandler, String enable_sleep,
			String intensity, String enable_led) {

		Logger.log_info("setHealthMode enter!");

		String endpointURL = DataCache.getInstance().getAPIHttpURL();
		if (endpointURL == null){
			return false;
		}

		FmsHttpClient<NoBodyResponse> httpClient = new FmsHttpClient<NoBodyResponse>();
		SetHealthModeResponseListener listener = new SetHealthModeResponseListener(mHandler);
		httpClient.setResponseListener(listener);

		String method = "health_mode_set";
		httpClient.setMethod(method);

		httpClient.setEndpointURL(endpointURL);

		boolean isRemote = DataCache.getInstance().isRemote();
		String token = DataCache.getInstance().getToken();

		SetHealthMode hc = new SetHealthMode();
		hc.SetRequestData(enable_sleep, intensity, enable_led,isRemote, token, method);
		WorkerService.getInstance().pushTask(hc, listener, httpClient);

		return true;
	}

	/**
	 * Queues "add_sleep_item" with the whole HealthSleepItem passed to the request. A null item is
	 * not rejected here.
	 */
	public boolean addSleepItem(Handler mHandler, HealthSleepItem item) {
		Logger.log_info("addSleepItem enter!");

		String endpointURL = DataCache.getInstance().getAPIHttpURL();
		if (endpointURL == null){
			return false;
		}

		FmsHttpClient<NoBodyResponse> httpClient = new FmsHttpClient<NoBodyResponse>();
		AddSleepItemResponseListener listener = new AddSleepItemResponseListener(mHandler);
		httpClient.setResponseListener(listener);

		String method = "add_sleep_item";
		httpClient.setMethod(method);

		httpClient.setEndpointURL(endpointURL);

		boolean isRemote = DataCache.getInstance().isRemote();
		String token = DataCache.getInstance().getToken();

		AddSleepItem hc = new AddSleepItem();
		hc.SetRequestData(item, isRemote, token, method);
		WorkerService.getInstance().pushTask(hc, listener, httpClient);

		return true;
	}

	/**
	 * Queues "modify_sleep_item". It has the same shape as addSleepItem; only the method string
	 * and the classes differ.
	 */
	public boolean modifySleepItem(Handler mHandler, HealthSleepItem item) {
		Logger.log_info("modifySleepItem enter!");

		String endpointURL = DataCache.getInstance().getAPIHttpURL();
		if (endpointURL == null){
			return false;
		}

		FmsHttpClient<NoBodyResponse> httpClient = new FmsHttpClient<NoBodyResponse>();
		ModifySleepItemResponseListener listener = new ModifySleepItemResponseListener(mHandler);
		httpClient.setResponseListener(listener);

		String method = "modify_sleep_item";
		httpClient.setMethod(method);

		httpClient.setEndpointURL(endpointURL);

		boolean isRemote = DataCache.getInstance().isRemote();
		String token = DataCache.getInstance().getToken();

		ModifySleepItem hc = new ModifySleepItem();
		hc.SetRequestData(item, isRemote, token, method);
		WorkerService.getInstance().pushTask(hc, listener, httpClient);

		return true;
	}

	/**
	 * Queues "delete_sleep_item" by its id string. The id is not checked for null or for being
	 * empty.
	 */
	public boolean deleteSleepItem(Handler mHandler, String id) {
		Logger.log_info("deleteSleepItem enter!");

		String endpointURL = DataCache.getInstance().getAPIHttpURL();
		if (endpointURL == null){
			return false;
		}

		FmsHttpClient<NoBodyResponse> httpClient = new FmsHttpClient<NoBodyResponse>();
		DeleteSleepItemResponseListener listener = new DeleteSleepItemResponseListener(mHandler);
		httpClient.setResponseListener(listener);

		String method = "delete_sleep_item";
		httpClient.setMethod(method);

		httpClient.setEndpointURL(endpointURL);

		boolean isRemote = DataCache.getInstance().isRemote();
		String token = DataCache.getInstance().getToken();

		DeleteSleepItem hc = new DeleteSleepItem();
		hc.SetRequestData(id, isRemote, token, method);
		WorkerService.getInstance().pushTask(hc, listener, httpClient);

		return true;
	}
	/**
	 * Queues "led_control". close_led is given to the listener and to the request, so the listener
	 * holds the requested state when the reply is handled.
	 */
	public boolean ledControl(Handler mHandler, String close_led) {
		Logger.log_info("ledControl enter!");

		String endpointURL = DataCache.getInstance().getAPIHttpURL();
		if (endpointURL == null){
			return false;
		}

		FmsHttpClient<LedControlResponse> httpClient = new FmsHttpClient<LedControlResponse>();
		LedControlResponseListener listener = new LedControlResponseListener(mHandler);
		listener.setmLed_control(close_led);
		httpClient.setResponseListener(listener);

		boolean isRemote = DataCache.getInstance().isRemote();
		String token = DataCache.getInstance().getToken();

		String method = "led_control";
		httpClient.setMethod(method);

		httpClient.setEndpointURL(endpointURL);

		LedControl hc = new LedControl();
		hc.SetRequestData(close_led, isRemote, token, method);
		WorkerService.getInstance().pushTask(hc, listener, httpClient);

		return true;
	}
	/**
	 * Queues "get_guest_wifi"; the reply is typed as GetGuestWiFiResponse.
	 */
	public boolean getGuestWiFiInfo(Handler mHandler) {
		Logger.log_info("getGuestWiFiInfo enter!");

		String endpointURL = DataCache.getInstance().getAPIHttpURL();
		if (endpointURL == null){
			return false;
		}

		FmsHttpClient<GetGuestWiFiResponse> httpClient = new FmsHttpClient<GetGuestWiFiResponse>();
		GetGuestWiFiResponseListener listener = new GetGuestWiFiResponseListener(mHandler);
		httpClient.setResponseListener(listener);

		boolean isRemote = DataCache.getInstance().isRemote();
		String token = DataCache.getInstance().getToken();

		String method = "get_guest_wifi";
		httpClient.setMethod(method);

		httpClient.setEndpointURL(endpointURL);

		GetGuestWiFi hc = new GetGuestWiFi();
		hc.SetRequestData(isRemote, token, method);
		WorkerService.getInstance().pushTask(hc, listener, httpClient);

		return true;
	}
	/**
	 * Queues "set_guest_wifi", with the reply typed as InternetSetResponse. The four values are
	 * forwarded in parameter order and are not validated.
	 */
	public boolean setGuestWiFi(Handler mHandler, String enable_wifi, String crypt_type,
			String password, String on_duration) {
		Logger.log_info("setGuestWiFi enter!");

		String endpointURL = DataCache.getInstance().getAPIHttpURL();
		if (endpointURL == null){
			return false;
		}

		FmsHttpClient<InternetSetResponse> httpClient = new FmsHttpClient<InternetSetResponse>();
		SetGuestWiFiResponseListener listener = new SetGuestWiFiResponseListener(mHandler);
		httpClient.setResponseListener(listener);

		boolean isRemote = DataCache.getInstance().isRemote();
		String token = DataCache.getInstance().getToken();

		String method = "set_guest_wifi";
		httpClient.setMethod(method);

		httpClient.setEndpointURL(endpointURL);

		SetGuestWiFi hc = new SetGuestWiFi();
		hc.SetRequestData(enable_wifi, crypt_type, password, on_duration,
				isRemote, token, method);
		WorkerService.getInstance().pushTask(hc, listener, httpClient);

		return true;
	}
	/**
	 * Queues "nettype_detect". Its endpoint depends on the mode: remote uses the API URL, and
	 * local builds a direct address to the router.
	 */
	public boolean getNetTypeDetect(Handler mHandler) {
		Logger.log_info("getNetTypeDetect enter!");

		String endpointURL = DataCache.getInstance().getAPIHttpURL();
		// in local mode the request goes straight to the router
		boolean isRemote = DataCache.getInstance().isRemote();
		if (!isRemote){
			String routerIP = DataCache.getInstance().getRouterIP();
			endpointURL = "http://" + routerIP + ":" + String.valueOf(Constants.ROUTER_PORT);
		}
		// Given the branch above, this check can only return false in remote mode, when the API
		// URL is null.
		if (endpointURL == null){
			return false;
		}

		FmsHttpClient<GetNetTypeDetectResponse> httpClient = new FmsHttpClient<GetNetTypeDetectResponse>();
		GetNetTypeDetectResponseListener listener = new GetNetTypeDetectResponseListener(mHandler);
		httpClient.setResponseListener(listener);

		// The remote flag is read from DataCache a second time for the request, separately from
		// the value that chose the endpoint.
		boolean isRemote_dt = DataCache.getInstance().isRemote();
		String token = DataCache.getInstance().getToken();

		String method = "nettype_detect";
		httpClient.setMethod(method);

		httpClient.setEndpointURL(endpointURL);

		GetNetTypeDetect hc = new GetNetTypeDetect();
		hc.SetRequestData(isRemote_dt, token, method);
		WorkerService.getInstance().pushTask(hc, listener, httpClient);

		return true;
	}
}
