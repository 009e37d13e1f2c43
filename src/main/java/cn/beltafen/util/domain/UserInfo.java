/*
 * Process-wide holder of the current user's login flag, name, password and id. It is created on
 * the first getInstance call and shared by every caller, so values set on one screen are seen by
 * all others; it starts logged out with null strings.
 */
package cn.beltafen.util.domain;

/**
 * 当前登录用户（单例）
 */
public class UserInfo {
	private static UserInfo instance;
	private boolean login;
	private String userName;
	private String password;
	private String userId;

	private UserInfo() {
	}

	public static UserInfo getInstance() {
		if (instance == null) {
			instance = new UserInfo();
		}
		return instance;
	}

	public boolean isLogin() {
		return login;
	}

	public void setLogin(boolean login) {
		this.login = login;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
