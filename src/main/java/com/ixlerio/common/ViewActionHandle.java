package com.ixlerio.common;

/**
 * Receives the progress of a named action (a server request, an upload): start, then success or
 * error, then finish.
 */
public interface ViewActionHandle {

	public void handleActionStart(String actionName, Object data);

	public void handleActionFinish(String actionName, Object data);

	public void handleActionError(String actionName, Object errorMsg);

	public void handleActionSuccess(String actionName, Object obj);
}
