/*
 * Carries a login result: a numeric state, the user's profile and a pair of cookie values.
 * LoginData and both nested classes implement Serializable, which Java serialization needs,
 * because writing the outer object also writes its userInfo and cookie fields. Only userInfo, the
 * user name, the mobile and the image have setters, so these are the parts that can change in a
 * kept instance.
 */
package lorrivo.main.weituo.com.yungouquanqiu.bean;

import java.io.Serializable;

/**
 * Login reply (state 0 success, -1 wrong password, -2 unknown account); kept as the current user
 * by SharedPreferencesUtils.
 */
public class LoginData implements Serializable {
    /**
     * A primitive int, so a reply without it reads as 0, the same value as success.
     */
    private int state;
    private UserInfoBean userInfo;
    private CookieBean cookie;

    public int getState() {
        return state;
    }

    public UserInfoBean getUserInfo() {
        return userInfo;
    }

    /**
     * Lets a kept login take a newer profile without touching state or cookie.
     */
    public void setUserInfo(UserInfoBean userInfo) {
        this.userInfo = userInfo;
    }

    public CookieBean getCookie() {
        return cookie;
    }

    /** The signed-in user; money and score are the server's decimal texts. */
    public static class UserInfoBean implements Serializable {
        private String uid;
        private String username;
        private String mobile;
        private String email;
        private String img;
        private String money;
        private String score;

        public String getUid() {
            return uid;
        }

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public String getMobile() {
            return mobile;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public String getEmail() {
            return email;
        }

        public String getImg() {
            return img;
        }

        public void setImg(String img) {
            this.img = img;
        }

        public String getMoney() {
            return money;
        }

        public String getScore() {
            return score;
        }
    }

    /** Web session cookie values handed to the mall pages. */
    public static class CookieBean implements Serializable {
        private String uid;
        private String ushell;

        public String getUid() {
            return uid;
        }

        public String getUshell() {
            return ushell;
        }
    }
}
