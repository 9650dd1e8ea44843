package com.briratec.yys.interfaces;

/**
 * A screen that joins ActivityManager's registry and takes its broadcasts.
 */
public interface IResponse {
	void doInitFindView();

	void doInitData();

	void onBoardCast(int what, Object... obj);
}
