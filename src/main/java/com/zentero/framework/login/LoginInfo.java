package com.zentero.framework.login;

/** An account's session: its id and its Q and T cookies. */
public class LoginInfo {
    public String qid;
    /**
     * bindPhone may replace qid and both cookies with the values the user centre returns.
     */
    public String qCookie;
    public String tCookie;
}
