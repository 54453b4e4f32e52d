/*
 * A runnable that UpdateConfig.parseConfig posts to the main looper; it calls applyConfig so that
 * scheduling and patch updates happen on the main thread.
 */
package com.lanbevan.update;

/**
 * 配置项更新
 *
 */
class ConfigApplyTask implements Runnable {
	
	final UpdateConfig config;
	
	ConfigApplyTask(UpdateConfig config){
		this.config = config;
	}
	
	@Override
	public void run() {
		config.applyConfig();
	}

}
