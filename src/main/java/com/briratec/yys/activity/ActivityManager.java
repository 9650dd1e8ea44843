package com.briratec.yys.activity;

import com.briratec.yys.interfaces.IResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide registry of IResponse listeners; every access to the list is guarded by the syn
 * lock.
 */
public class ActivityManager {

	private static ActivityManager activityManager = new ActivityManager();

	public static ActivityManager getInstance() {
		return activityManager;
	}

	private List<IResponse> responseList = new ArrayList<IResponse>();
	private byte[] syn = new byte[1];

	public void add(IResponse iResponse) {
		synchronized (syn) {
			responseList.add(iResponse);
		}
	}

	public void remove(IResponse iResponse) {
		synchronized (syn) {
			responseList.remove(iResponse);
		}
	}

	/**
	 * The instanceof test also skips null entries. Callbacks run while the lock is held.
	 */
	public void boardCast(int what, Object... params) {
		synchronized (syn) {
			// An index loop is used, so a listener that adds or removes on this thread does not
			// raise ConcurrentModificationException.
			for (int i = 0; i < responseList.size(); i++) {
				IResponse iResponse = responseList.get(i);
				if (iResponse instanceof IResponse) {
					iResponse.onBoardCast(what, params);
				}
			}
		}
	}
}
