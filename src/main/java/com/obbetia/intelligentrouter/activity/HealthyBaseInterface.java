package com.obbetia.intelligentrouter.activity;

/**
 * 通过接口连接宿主Activity与其Fragment，获取数据。
 */
public interface HealthyBaseInterface {

	/**
	 * 以统计动画的的形式读取信息 传入提示信息的ID
	 */
	void LoadMsg(int textId);

	/**
	 * 传入加载时的提示信息的资源ID
	 */
	void startLoad(int textId);
	/**
	 * 传入设置时的提示信息的资源ID
	 */
	void startSet(int textId);

	/**
	 * Loading动画恢复默认值
	 */
	void startDefaultLoad();

	/**
	 * 以统计动画的的形式读取信息
	 */
	void LoadMsg();

	/**
	 * 加载结束
	 */
	void endLoad();
	
	/**
	 * 设置Loading动画文字信息
	 */
	void setLoadTxt(int textId);

}
