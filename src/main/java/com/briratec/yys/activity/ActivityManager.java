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
			// The loop runs over a copy, so a listener that adds or removes on this thread neither
			// raises ConcurrentModificationException nor makes the next listener miss this call.
			List<IResponse> copy = new ArrayList<IResponse>(responseList);
			for (int i = 0; i < copy.size(); i++) {
				IResponse iResponse = copy.get(i);
				if (iResponse instanceof IResponse) {
					iResponse.onBoardCast(what, params);
				}
			}
		}
	}
}
