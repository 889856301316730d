package com.umeng.update;

/**
 * Stand-in for the Umeng update SDK (no registry serves it).
 */
public interface UmengUpdateListener {

	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
