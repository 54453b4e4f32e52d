// SCAFFOLD: replaced by the real class at merge
package com.qihoo.gamecenter.sdk.support.competitionbulletin;

public class CompetitionBulletinLayer implements com.qihoo.gamecenter.sdk.common.ActionDispatcher.ActivityModule {
	@Override
	public void run(com.qihoo.gamecenter.sdk.common.ActivityControl activityControl, android.content.Intent intent) {
	}
}
