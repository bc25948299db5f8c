/*
 * Builds and queues file-management commands for the router. Each public method reads connection
 * state from the DataCache singleton and picks an endpoint. It then pairs an FmsHttpClient with a
 * response listener that wraps the caller's Handler, fills a request object, and hands all three
 * to WorkerService, so results reach the Handler asynchronously. Local commands go to the device's
 * file entry URL, while the remote transfer commands need login plus remote mode and go to the
 * configured service address. The boolean result only says whether the request was issued: every
 * false return happens before anything is sent.
 */
package com.obbetia.intelligentrouter.file;

import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.obbetia.intelligentrouter.common.DataCache;
import com.obbetia.intelligentrouter.common.Logger;
import com.obbetia.intelligentrouter.entity.MoveORCopyParam;
import com.obbetia.intelligentrouter.entity.Path;
import com.obbetia.intelligentrouter.http.api.CancelTask;
import com.obbetia.intelligentrouter.http.api.Delete;
import com.obbetia.intelligentrouter.http.api.DownloadFileControl;
import com.obbetia.intelligentrouter.http.api.FileList;
import com.obbetia.intelligentrouter.http.api.GetStreamURL;
import com.obbetia.intelligentrouter.http.api.Info;
import com.obbetia.intelligentrouter.http.api.Mkdir;
import com.obbetia.intelligentrouter.http.api.MoveORCopy;
import com.obbetia.intelligentrouter.http.api.QueryAlbumPath;
import com.obbetia.intelligentrouter.http.api.QueryTaskProgress;
import com.obbetia.intelligentrouter.http.api.RemoteCheckFileProgress;
import com.obbetia.intelligentrouter.http.api.RemoteDownloadFileInfo;
import com.obbetia.intelligentrouter.http.api.RemoteGetServerIp;
import com.obbetia.intelligentrouter.http.api.RemoteUploadFileEnd;
import com.obbetia.intelligentrouter.http.api.RemoteUploadFileInfo;
import com.obbetia.intelligentrouter.http.api.Rename;
import com.obbetia.intelligentrouter.http.api.UninstallDisk;
import com.obbetia.intelligentrouter.http.client.FmsHttpClient;
import com.obbetia.intelligentrouter.http.message.DownloadFileControlResponse;
import com.obbetia.intelligentrouter.http.message.FileListResponse;
import com.obbetia.intelligentrouter.http.message.GetStreamURLResponse;
import com.obbetia.intelligentrouter.http.message.InfoResponse;
import com.obbetia.intelligentrouter.http.message.MoveORCopyORDeleteResponse;
import com.obbetia.intelligentrouter.http.message.NoBodyResponse;
import com.obbetia.intelligentrouter.http.message.QueryAlbumPathResponse;
import com.obbetia.intelligentrouter.http.message.QueryTaskProgressResponse;
import com.obbetia.intelligentrouter.http.message.RemoteCheckFileProgressResponse;
import com.obbetia.intelligentrouter.http.message.RemoteRequestloadFileResponse;
import com.obbetia.intelligentrouter.http.message.RemoteUploadFileEndResponse;
import com.obbetia.intelligentrouter.service.WorkerService;

import java.util.List;

/**
 * FileManager holds no fields; every method reads DataCache afresh, so a change of remote mode,
 * token or device info takes effect on the very next call.
 */
public class FileManager {
	
	/**
	 * Queues the "info" command. Returns false without sending when no API URL is cached, or in
	 * local mode when device info is missing; otherwise it returns true as soon as the task is
	 * queued, long before any reply.
	 */
	public boolean info(Handler handler) {
		Log.i("IntelligentRouter", "Info enter!");
		boolean bret = false;
		String httpURL = DataCache.getInstance().getAPIHttpURL();
		// A null API URL is the gate for both modes, even though local mode replaces the URL a few
		// steps later.
		if(httpURL == null){
			return bret;
		}
		// In remote mode the cached API URL is kept and the token goes into the request; in local
		// mode the device's file entry URL replaces it.
		boolean isremote = DataCache.getInstance().isRemote();
		String sToken = DataCache.getInstance().getToken();
		if(!isremote){//本地直连
			// Device info must exist before its file entry can be read on the next step, so
			// without it the call gives up with false.
			if(DataCache.getInstance().getDeviceinfo() == null)
			{
				return bret;
			}
			httpURL = DataCache.getInstance().getDeviceinfo().getFile_entry();			
		}
		// The client is typed by the response class it parses, and the listener set on it receives
		// that parsed object and reports to the caller's Handler.
		FmsHttpClient<InfoResponse> client = new FmsHttpClient<InfoResponse>();
		InfoResponseListener infoResponseHandler = new InfoResponseListener(handler);
		client.setResponseListener(infoResponseHandler);
		// The same command string is given to the client as its method and written into the
		// request body, so the two always agree.
		String sCMD = "info";
		client.setMethod(sCMD);
		client.setEndpointURL(httpURL);
		Info info = new Info();
		info.SetRequestData(isremote, sToken, sCMD);
		// pushTask takes the request, listener and client together; this method returns at once
		// and the reply arrives later through the listener.
		WorkerService.getInstance().pushTask(info, infoResponseHandler, client);
		bret = true;
		return bret;
	}
	
	/**
	 * Creates the directory sPath with the same gating and endpoint choice as info; the reply has
	 * no body, so the listener reports status only.
	 */
	public boolean Mkdir(Handler handler, String sPath){
		Log.i("IntelligentRouter", "Mkdir enter!");
		boolean bret = false;
		String httpURL = DataCache.getInstance().getAPIHttpURL();
		if(httpURL == null){
			return bret;
		}
		boolean isremote = DataCache.getInstance().isRemote();
		String sToken = DataCache.getInstance().getToken();
		if(!isremote){//本地直连
			if(DataCache.getInstance().getDeviceinfo() == null) {
				return bret;
			}
			httpURL = DataCache.getInstance().getDeviceinfo().getFile_entry();
		}
		FmsHttpClient<NoBodyResponse> client = new FmsHttpClient<NoBodyResponse>();
		MkdirResponseListener mkdirResponseListener = new MkdirResponseListener(handler);
		client.setResponseListener(mkdirResponseListener);
		String sCMD = "mkdir";
		client.setMethod(sCMD);
		client.setEndpointURL(httpURL);
		Mkdir mkdir = new Mkdir();
		mkdir.SetRequestData(isremote, sToken, sCMD, sPath);
		WorkerService.getInstance().pushTask(mkdir, mkdirResponseListener, client);
		bret = true;
		return bret;
	}
	
	/**
	 * First-page listing of sPath sorted by sBy and sOrder and capped by sLimit; offset and task
	 * id are sent as null.
	 */
	public boolean Filelist(Handler handler, String sPath, String sBy, String sOrder, String sLimit){
		Log.i("IntelligentRouter", "Filelist enter!");
		boolean bret = false;
		String httpURL = DataCache.getInstance().getAPIHttpURL();
		if(httpURL == null){
			return bret;
		}
		boolean isremote = DataCache.getInstance().isRemote();
		String sToken = DataCache.getInstance().getToken();
		if(!isremote){//本地直连
			if(DataCache.getInstance().getDeviceinfo() == null) {
				return bret;
			}
			httpURL = DataCache.getInstance().getDeviceinfo().getFile_entry();
		}
		FmsHttpClient<FileListResponse> client = new FmsHttpClient<FileListResponse>();
		FileListResponseListener fileListResponseListener = new FileListResponseListener(handler);
		client.setResponseListener(fileListResponseListener);
		String sCMD = "filelist";
		client.setMethod(sCMD);
		client.setEndpointURL(httpURL);
		FileList filelist = new FileList();
		// Argument order is path, offset, by, order, limit, task id, so the two nulls fill the
		// offset and task id slots.
		filelist.SetRequestData(isremote, sToken, sCMD, sPath, null, sBy, sOrder, sLimit, null);
		WorkerService.getInstance().pushTask(filelist, fileListResponseListener, client);
		bret = true;
		return bret;
	}
	
	/**
	 * Paged listing: offset chooses where the page starts and task_id tags the request so replies
	 * from separate listings can be told apart.
	 */
	public boolean Filelist(Handler handler, String sPath, String task_id, String offset, String sBy, String sOrder, String sLimit){
		Log.i("IntelligentRouter", "Filelist enter!");
		boolean bret = false;
		String httpURL = DataCache.getInstance().getAPIHttpURL();
		if(httpURL == null){
			return bret;
		}
		boolean isremote = DataCache.getInstance().isRemote();
		String sToken = DataCache.getInstance().getToken();
		if(!isremote){//本地直连
			if(DataCache.getInstance().getDeviceinfo() == null) {
				return bret;
			}
			httpURL = DataCache.getInstance().getDeviceinfo().getFile_entry();
		}
		FmsHttpClient<FileListResponse> client = new FmsHttpClient<FileListResponse>();
		FileListResponseListener fileListResponseListener = new FileListResponseListener(handler);
		client.setResponseListener(fileListResponseListener);
		String sCMD = "filelist";
		client.setMethod(sCMD);
		// The task id is set on the client as well as in the request body.
		client.setTaskID(task_id);
		client.setEndpointURL(httpURL);
		// The listener records task id and directory so the result it reports can be matched to
		// this listing.
		fileListResponseListener.setTask_id(task_id);
		fileListResponseListener.setDir_path(sPath);
		FileList filelist = new FileList();
		filelist.SetRequestData(isremote, sToken, sCMD, sPath, offset, sBy, sOrder, sLimit, task_id);
		WorkerService.getInstance().pushTask(filelist, fileListResponseListener, client);
		bret = true;
		return bret;
	}
	
	/**
	 * Moves every source/destination pair in list with one "move" request; Copy builds the same
	 * MoveORCopy request and differs only in command and listener.
	 */
	public boolean Move(Handler handler, List<MoveORCopyParam> list){
		Log.i("IntelligentRouter", "Move enter!");
		boolean bret = false;
		String httpURL = DataCache.getInstance().getAPIHttpURL();
		if(httpURL == null){
			return bret;
		}
		boolean isremote = DataCache.getInstance().isRemote();
		String sToken = DataCache.getInstance().getToken();
		if(!isremote){//本地直连
			if(DataCache.getInstance().getDeviceinfo() == null)
			{
				return bret;
			}
			httpURL = DataCache.getInstance().getDeviceinfo().getFile_entry();			
		}
		FmsHttpClient<MoveORCopyORDeleteResponse> client = new FmsHttpClient<MoveORCopyORDeleteResponse>();
		MoveResponseListener moveResponseListener = new MoveResponseListener(handler);
		client.setResponseListener(moveResponseListener);
		String sCMD = "move";
		client.setMethod(sCMD);
		client.setEndpointURL(httpURL);
		MoveORCopy moveORCopy = new MoveORCopy();
		// The list goes to the request unchecked; an empty list still produces a queued request
		// and a true result.
		moveORCopy.SetRequestData(isremote, sToken, sCMD, list);
		WorkerService.getInstance().pushTask(moveORCopy, moveResponseListener, client);
		bret = true;
		return bret;
	}
	
	/**
	 * Same flow as Move with the command "copy"; move, copy and delete all share the
	 * MoveORCopyORDeleteResponse type.
	 */
	public boolean Copy(Handler handler, List<MoveORCopyParam> list){
		Log.i("IntelligentRouter", "Copy enter!");
		boolean bret = false;
		String httpURL = DataCache.getInstance().getAPIHttpURL();
		if(httpURL == null){
			return bret;
		}
		boolean isremote = DataCache.getInstance().isRemote();
		String sToken = DataCache.getInstance().getToken();
		if(!isremote){//本地直连
			if(DataCache.getInstance().getDeviceinfo() == null)
			{
				return bret;
			}
			httpURL = DataCache.getInstance().getDeviceinfo().getFile_entry();			
		}
		FmsHttpClient<MoveORCopyORDeleteResponse> client = new FmsHttpClient<MoveORCopyORDeleteResponse>();
		CopyResponseListener copyResponseListener = new CopyResponseListener(handler);
		client.setResponseListener(copyResponseListener);
		String sCMD = "copy";
		client.setMethod(sCMD);
		client.setEndpointURL(httpURL);
		MoveORCopy copyORMove = new MoveORCopy();
		copyORMove.SetRequestData(isremote, sToken, sCMD, list);
		WorkerService.getInstance().pushTask(copyORMove, copyResponseListener, client);
		bret = true;
		return bret;
	}
	
	/**
	 * Deletes every Path in list in a single "delete" request, again with no check on the list's
	 * size.
	 */
	public boolean Delete(Handler handler, List<Path> list) {
		Log.i("IntelligentRouter", "Delete enter!");
		boolean bret = false;
		String httpURL = DataCache.getInstance().getAPIHttpURL();
		if(httpURL == null){
			return bret;
		}
		boolean isremote = DataCache.getInstance().isRemote();
		String sToken = DataCache.getInstance().getToken();
		if(!isremote){//本地直连
			if(DataCache.getInstance().getDeviceinfo() == null)
			{
				return bret;
			}
			httpURL = DataCache.getInstance().getDeviceinfo().getFile_entry();			
		}
		FmsHttpClient<MoveORCopyORDeleteResponse> client = new FmsHttpClient<MoveORCopyORDeleteResponse>();
		DeleteResponseListener deleteResponseListener = new DeleteResponseListener(handler);
		client.setResponseListener(deleteResponseListener);
		String sCMD = "delete";
		client.setMethod(sCMD);
		client.setEndpointURL(httpURL);
		Delete delete = new Delete();
		delete.SetRequestData(isremote, sToken, sCMD, list);
		WorkerService.getInstance().pushTask(delete, deleteResponseListener, client);
		bret = true;
		return bret;
	}
	
	/**
	 * Renames sPath to sNewPath; the no-body response means success is shown by status alone.
	 */
	public boolean Rename(Handler handler, String sPath, String sNewPath){
		Log.i("IntelligentRouter", "Rename enter!");
		boolean bret = false;
		String httpURL = DataCache.getInstance().getAPIHttpURL();
		if(httpURL == null){
			return bret;
		}
		boolean isremote = DataCache.getInstance().isRemote();
		String sToken = DataCache.getInstance().getToken();
		if(!isremote){//本地直连
			if(DataCache.getInstance().getDeviceinfo() == null)
			{
				return bret;
			}
			httpURL = DataCache.getInstance().getDeviceinfo().getFile_entry();			
		}
		FmsHttpClient<NoBodyResponse> client = new FmsHttpClient<NoBodyResponse>();
		RenameResponseListener renameResponseListener = new RenameResponseListener(handler);
		client.setResponseListener(renameResponseListener);
		String sCMD = "rename";
		client.setMethod(sCMD);
		client.setEndpointURL(httpURL);
		Rename rename = new Rename();
		rename.SetRequestData(isremote, sToken, sCMD, sPath, sNewPath);
		WorkerService.getInstance().pushTask(rename, renameResponseListener, client);
		bret = true;
		return bret;
	}
	
	/**
	 * Asks for the progress of the server task named by sTaskID, using the same gating and
	 * endpoint choice as the other local commands.
	 */
	public boolean QueryTaskProgress(Handler handler, String sTaskID) {
		Log.i("IntelligentRouter", "QueryTaskProgress enter!");
		boolean bret = false;
		String httpURL = DataCache.getInstance().getAPIHttpURL();
		if(httpURL == null){
			return bret;
		}
		boolean isremote = DataCache.getInstance().isRemote();
		String sToken = DataCache.getInstance().getToken();
		if(!isremote){//本地直连
			if(DataCache.getInstance().getDeviceinfo() == null)
			{
				return bret;
			}
			httpURL = DataCache.getInstance().getDeviceinfo().getFile_entry();			
		}
		FmsHttpClient<QueryTaskProgressResponse> client = new FmsHttpClient<QueryTaskProgressResponse>();
		QueryTaskProgressResponseListener queryTaskProgressResponseListener = new QueryTaskProgressResponseListener(handler);
		client.setResponseListener(queryTaskProgressResponseListener);
		String sCMD = "query_task_progress";
		client.setMethod(sCMD);
		client.setEndpointURL(httpURL);
		QueryTaskProgress queryTaskProgress = new QueryTaskProgress();
		queryTaskProgress.SetRequestData(isremote, sToken, sCMD, sTaskID);
		WorkerService.getInstance().pushTask(queryTaskProgress, queryTaskProgressResponseListener, client);
		bret = true;
		return bret;
	}
	
	/**
	 * Cancels the server task sTaskID; the reply has no body.
	 */
	public boolean CancelTask(Handler handler, String sTaskID){
		Log.i("IntelligentRouter", "CancelTask enter!");
		boolean bret = false;
		String httpURL = DataCache.getInstance().getAPIHttpURL();
		if(httpURL == null){
			return bret;
		}
		boolean isremote = DataCache.getInstance().isRemote();
		String sToken = DataCache.getInstance().getToken();
		if(!isremote){//本地直连
			if(DataCache.getInstance().getDeviceinfo() == null)
			{
				return bret;
			}
			httpURL = DataCache.getInstance().getDeviceinfo().getFile_entry();			
		}
		FmsHttpClient<NoBodyResponse> client = new FmsHttpClient<NoBodyResponse>();
		CancelTaskResponseListener cancelTaskResponseListener = new CancelTaskResponseListener(handler);
		client.setResponseListener(cancelTaskResponseListener);
		String sCMD = "cancel_task";
		client.setMethod(sCMD);
		client.setEndpointURL(httpURL);
		CancelTask cancelTask = new CancelTask();
		cancelTask.SetRequestData(isremote, sToken, sCMD, sTaskID);
		WorkerService.getInstance().pushTask(cancelTask, cancelTaskResponseListener, client);
		bret = true;
		return bret;
	}
	
	/**
	 * Gated by canAccessRouter instead of the API URL, sends neither token nor remote flag, and
	 * always targets the device's file entry URL, so it needs device info in both modes.
	 */
	public boolean GetStreamURL(Handler handler, String filePath, String filesize)
	{
		Log.i("IntelligentRouter", "GetStreamURL enter!");
		boolean bret = false;
		if(!DataCache.getInstance().canAccessRouter())
		{
			return bret;
		}
		FmsHttpClient<GetStreamURLResponse> client = new FmsHttpClient<GetStreamURLResponse>();
		GetStreamURLListener getStreamURLListener = new GetStreamURLListener(handler);
		// The request carries only the path, so the size reaches the result only through the
		// listener.
		getStreamURLListener.setFilePath(filePath);
		getStreamURLListener.setSize(filesize);
		client.setResponseListener(getStreamURLListener);
		String sCMD = "get_streamurl";
		client.setMethod(sCMD);
		// Checked after the client and listener are built; with no device info they are discarded
		// and false is returned.
		if(DataCache.getInstance().getDeviceinfo() != null)
			client.setEndpointURL(DataCache.getInstance().getDeviceinfo().getFile_entry());
		else
			return bret;
		GetStreamURL getStreamURL = new GetStreamURL();
		getStreamURL.SetRequestData(filePath);
		WorkerService.getInstance().pushTask(getStreamURL, getStreamURLListener, client);
		bret = true;
		return bret;
	}
	
	/**
	 * Sends "uninstall_disk" with the same gating and endpoint choice as info; the reply has no
	 * body.
	 */
	public boolean uninstallDisk(Handler handler)
	{
		Log.i("IntelligentRouter", "uninstallDisk enter!");
		boolean bret = false;
		String httpURL = DataCache.getInstance().getAPIHttpURL();
		if(httpURL == null){
			return bret;
		}
		boolean isremote = DataCache.getInstance().isRemote();
		String sToken = DataCache.getInstance().getToken();
		if(!isremote){//本地直连
			if(DataCache.getInstance().getDeviceinfo() == null)
			{
				return bret;
			}
			httpURL = DataCache.getInstance().getDeviceinfo().getFile_entry();
		}
		FmsHttpClient<NoBodyResponse> client = new FmsHttpClient<NoBodyResponse>();
		UninstallDiskResponseListener uninstallDiskResponseListener = new UninstallDiskResponseListener(handler);
		client.setResponseListener(uninstallDiskResponseListener);
		String sCMD = "uninstall_disk";
		client.setMethod(sCMD);
		client.setEndpointURL(httpURL);
		UninstallDisk uninstallDisk = new UninstallDisk();
		uninstallDisk.SetRequestData(isremote, sToken, sCMD);
		WorkerService.getInstance().pushTask(uninstallDisk, uninstallDiskResponseListener, client);
		bret = true;
		return bret;
	}
	
	/**
	 * Remote only: requires login and remote mode, then asks the configured https address for a
	 * server address for resid, with isGetUploadIp carried in the request. Unlike the other calls,
	 * no method is set on the client.
	 */
	public boolean RemoteGetServerIp(Handler handler, String resid, boolean isGetUploadIp)
	{
		boolean bret = false;
		if(!DataCache.getInstance().isLogin() || !DataCache.getInstance().isRemote()){
			return bret;
		}
		// Remote calls skip the API URL and device info checks and read their address from the
		// config instead.
		String httpURL = DataCache.getInstance().getConfig().getSkyHomeHttps();
		FmsHttpClient<RemoteRequestloadFileResponse> client = new FmsHttpClient<RemoteRequestloadFileResponse>();
		RemoteGetServerIPListener remoteGetServerIPListener = new RemoteGetServerIPListener(handler);
		client.setResponseListener(remoteGetServerIPListener);
		client.setEndpointURL(httpURL);
		// The listener keeps resid so the returned address can be tied to the transfer it was
		// asked for.
		remoteGetServerIPListener.setResid(resid);
		RemoteGetServerIp remoteGetServerIp = new RemoteGetServerIp();
		remoteGetServerIp.SetRequestData(resid, isGetUploadIp);
		WorkerService.getInstance().pushTask(remoteGetServerIp, remoteGetServerIPListener, client);
		bret = true;
		return bret;
	}
	
	/**
	 * Announces an upload to the https service with file length, thumbnail flag, logical path and
	 * resid. sPath is not sent; it is stored on the listener next to resid.
	 */
	public boolean RemoteUploadFileInfo(Handler handler, String file_length, String isthumb, String logic_path, String resid, String sPath, int maxBlockSize)
	{
		boolean bret = false;
		if(!DataCache.getInstance().isLogin()){
			return bret;
		}
		if(!DataCache.getInstance().isRemote()){
			return bret;
		}
		String httpURL = DataCache.getInstance().getConfig().getSkyHomeHttps();
		String sToken = DataCache.getInstance().getToken();
		FmsHttpClient<RemoteUploadFileEndResponse> client = new FmsHttpClient<RemoteUploadFileEndResponse>();
		RemoteUploadFileInfoListener remoteUploadFileInfoListener = new RemoteUploadFileInfoListener(handler);
		client.setResponseListener(remoteUploadFileInfoListener);
		String sCMD = "upload_file_info";
		client.setMethod(sCMD);
		client.setEndpointURL(httpURL);
		remoteUploadFileInfoListener.setResid(resid);
		remoteUploadFileInfoListener.setPath(sPath);
		RemoteUploadFileInfo remoteUploadFileInfo = new RemoteUploadFileInfo();
		// The isdir field is always the fixed value "newcopy", whatever kind of file is being
		// uploaded.
		String isdir = "newcopy";
		// Argument order is token, command, block size, length, thumb flag, isdir, logical path,
		// resid; a maxBlockSize of 65536 is sent as the string "65536".
		remoteUploadFileInfo.SetRequestData(sToken, sCMD, String.valueOf(maxBlockSize), file_length, isthumb, isdir, logic_path, resid);
		WorkerService.getInstance().pushTask(remoteUploadFileInfo, remoteUploadFileInfoListener, client);
		bret = true;
		return bret;
	}
	
	/**
	 * Download counterpart of RemoteUploadFileInfo: needs login and remote mode, sends path, resid
	 * and block size, and stores resid and path on the listener.
	 */
	public boolean RemoteDownloadFileInfo(Handler handler, String filePath, String resid
			, int maxBlockSize){
		boolean bret = false;
		if(!DataCache.getInstance().isLogin()){
			return bret;
		}
		boolean isremote = DataCache.getInstance().isRemote();
		if(!isremote){
			return bret;
		}
		String httpURL = DataCache.getInstance().getConfig().getSkyHomeHttps();
		String sToken = DataCache.getInstance().getToken();
		FmsHttpClient<RemoteRequestloadFileResponse> client = new FmsHttpClient<RemoteRequestloadFileResponse>();
		RemoteDownloadFileInfoListener remoteDownloadFileInfoListener = new RemoteDownloadFileInfoListener(handler);
		client.setResponseListener(remoteDownloadFileInfoListener);
		String sCMD = "download_file_info";
		client.setMethod(sCMD);
		client.setEndpointURL(httpURL);
		remoteDownloadFileInfoListener.setResid(resid);
		remoteDownloadFileInfoListener.setPath(filePath);
		RemoteDownloadFileInfo remoteDownloadFileInfo = new RemoteDownloadFileInfo();
		remoteDownloadFileInfo.SetRequestData(sToken, sCMD, String.valueOf(maxBlockSize), filePath, resid);
		WorkerService.getInstance().pushTask(remoteDownloadFileInfo, remoteDownloadFileInfoListener, client);
		bret = true;
		return bret;
	}
	
	/**
	 * Tells the https service that the upload resid is finished for dev_id; needs login and remote
	 * mode.
	 */
	public boolean RemoteUploadFileEnd(Handler handler, String resid, String dev_id){
		boolean bret = false;
		if(!DataCache.getInstance().isLogin()){
			return bret;
		}
		boolean isremote = DataCache.getInstance().isRemote();
		if(!isremote){
			return bret;
		}
		String httpURL = DataCache.getInstance().getConfig().getSkyHomeHttps();
		String sToken = DataCache.getInstance().getToken();
		FmsHttpClient<RemoteUploadFileEndResponse> client = new FmsHttpClient<RemoteUploadFileEndResponse>();
		RemoteUploadFileEndListener remoteUploadFileEndListener = new RemoteUploadFileEndListener(handler);
		client.setResponseListener(remoteUploadFileEndListener);
		String sCMD = "upload_file_end";
		client.setMethod(sCMD);
		client.setEndpointURL(httpURL);
		RemoteUploadFileEnd remoteUploadFileEnd = new RemoteUploadFileEnd();
		remoteUploadFileEnd.SetRequestData(sToken, sCMD, resid, dev_id);
		WorkerService.getInstance().pushTask(remoteUploadFileEnd, remoteUploadFileEndListener, client);
		bret = true;
		return bret;
	}
	
	/**
	 * Polls progress for several resids at once. Unlike the other remote calls it uses the plain
	 * http address, passes the URL to the client's constructor, and sets the token on the client
	 * instead of in the request.
	 */
	public boolean RemoteCheckFileProgress(Handler handler, List<String> residList){
		boolean bret = false;
		if(!DataCache.getInstance().isLogin()){
			return bret;
		}
		boolean isremote = DataCache.getInstance().isRemote();
		if(!isremote){
			return bret;
		}
		String httpURL = DataCache.getInstance().getConfig().getSkyHomeHttp();
		String sToken = DataCache.getInstance().getToken();
		FmsHttpClient<RemoteCheckFileProgressResponse> client = new FmsHttpClient<RemoteCheckFileProgressResponse>(httpURL, false, "YOUR_CLIENT_SECRET");
		RemoteCheckFileProgressResponseListener remoteCheckFileProgressResponseListener = new RemoteCheckFileProgressResponseListener(handler);
		client.setResponseListener(remoteCheckFileProgressResponseListener);
		client.setEndpointURL(httpURL);
		client.setToken(sToken);
		RemoteCheckFileProgress remoteCheckFileProgress = new RemoteCheckFileProgress();
		remoteCheckFileProgress.SetRequestData(residList);
		// The listener's timer starts before the request is sent, so the timer runs for the whole
		// request.
		remoteCheckFileProgressResponseListener.startTimer();
		// executed directly instead of going through the worker queue
		client.execute(remoteCheckFileProgress);
		bret = true;
		return bret;
	}
	
	/**
	 * Sends "download_file_control" with the fixed action "cancel" for every resid in residList,
	 * so this method can only cancel remote downloads; the listener keeps the same list.
	 */
	public boolean downloadFileControl(Handler handler, List<String> residList){
		boolean bret = false;
		if(!DataCache.getInstance().isLogin()){
			return bret;
		}
		boolean isremote = DataCache.getInstance().isRemote();
		if(!isremote){
			return bret;
		}
		String httpURL = DataCache.getInstance().getConfig().getSkyHomeHttps();
		String sToken = DataCache.getInstance().getToken();
		FmsHttpClient<DownloadFileControlResponse> client = new FmsHttpClient<DownloadFileControlResponse>();
		DownloadFileControlResponseListener downloadFileControlResponseListener = new DownloadFileControlResponseListener(handler);
		downloadFileControlResponseListener.setResid(residList);
		client.setResponseListener(downloadFileControlResponseListener);
		String sCMD = "download_file_control";
		client.setMethod(sCMD);
		client.setEndpointURL(httpURL);
		DownloadFileControl downloadFileControl = new DownloadFileControl();
		downloadFileControl.SetRequestData(residList, "cancel", sToken, sCMD);
		WorkerService.getInstance().pushTask(downloadFileControl, downloadFileControlResponseListener, client);
		bret = true;
		return bret;
	}
	
	/**
	 * Unlike the other local commands, this one posts to the cached API URL in both modes and
	 * never needs device info.
	 */
	public boolean queryAlbumPath(Handler handler) {
		Logger.log_info("queryAlbumPath enter!");
		boolean bRet = false;
		String httpURL = DataCache.getInstance().getAPIHttpURL();
		if (httpURL != null) {
			FmsHttpClient<QueryAlbumPathResponse> client = new FmsHttpClient<QueryAlbumPathResponse>();

			QueryAlbumPathResponseListener responseHandler = new QueryAlbumPathResponseListener(
					handler);
			client.setResponseListener(responseHandler);

			// Remote mode becomes the flag that tells the request whether to include the token.
			boolean needToken = DataCache.getInstance().isRemote();

			String token = DataCache.getInstance().getToken();

			client.setMethod("query_album_path");

			client.setEndpointURL(httpURL);

			// device_type
			String deviceType = Build.MANUFACTURER + Build.MODEL;

			// mac
			String mac = DataCache.getInstance().getMac();
			QueryAlbumPath queryAlbumPathRequest = new QueryAlbumPath();
			queryAlbumPathRequest.SetRequestData(deviceType, mac, 
					needToken,token, "query_album_path");
				
			WorkerService.getInstance().pushTask(queryAlbumPathRequest, responseHandler, client);
			
			bRet = true;		
		}
		return bRet;
	}
}
