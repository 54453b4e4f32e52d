/*
 * Holds one process-wide Session slot through a lazily created holder-class singleton; session
 * stays null until other code assigns it.
 */
package com.qihoo.gamecenter.sdk.session;

/***
 * 获取session的接口
 */
public class SessionManager {

	private static class SingletonHolder {
        static final SessionManager INSTANCE = new SessionManager();
    }

	public static SessionManager getInstance() {
		return SingletonHolder.INSTANCE;
	}
	
	public Session session = null;
	
	public interface Session {
		public String getCookie();
		public String getQid();
        public void saveCookies(String[] cookies);
        public Boolean isDudai();

	}
}
