/*
 * Holds a state code, an int password value, a LoginData.UserInfoBean user record and a cookie
 * list, each with a plain getter and setter that do no checks.
 */
package lorrivo.main.weituo.com.yungouquanqiu.bean;

import java.util.List;

public class MobileCheckBean {

    private int state;
    private int password;
    private LoginData.UserInfoBean userInfo;
    /**
     * The wildcard element type means callers must cast what they read from the cookie list.
     */
    private List<?> cookie;

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getPassword() {
        return password;
    }

    public void setPassword(int password) {
        this.password = password;
    }

    public LoginData.UserInfoBean getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(LoginData.UserInfoBean userInfo) {
        this.userInfo = userInfo;
    }

    public List<?> getCookie() {
        return cookie;
    }

    public void setCookie(List<?> cookie) {
        this.cookie = cookie;
    }
}
