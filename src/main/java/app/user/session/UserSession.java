/*
 * Keeps the signed-in user's id, nickname, phone, avatar, token and OAID in a process-wide
 * singleton backed by Prefs. The constructor reloads the stored values and attaches the session as
 * the view of a UserPresenter. fetchUserInfo and the report methods delegate to that presenter,
 * and a successful fetch saves the returned profile through the setters, each of which updates
 * both its field and its Prefs key. Some getters fall back to Prefs when their field is empty,
 * while isLoggedIn reads the fields directly. logout blanks the profile in memory and in storage.
 */
package app.user.session;

import android.text.TextUtils;

import app.AppContext;
import app.util.DeviceUtils;
import app.util.Logger;
import app.util.Prefs;

import app.user.presenter.UserPresenter;
import app.user.view.UserView;
import ui.callback.ResultCallback;

import com.kk.securityhttp.domain.GoagalInfo;
import com.ixlerel.weather.base.bean.NetLogInfo;
import com.ixlerel.weather.user.bean.UserInfo;

import org.simple.eventbus.EventBus;

import java.util.HashMap;
import java.util.Map;

public class UserSession implements UserView {
	public static final String TAG = "UserSession";
	/**
	 * Volatile so that the double-checked locking in getInstance publishes a fully built session
	 * to other threads.
	 */
	public static volatile UserSession instance;
	/**
	 * Profile fields start as empty strings; loadFromPrefs may replace them with stored values.
	 */
	public String userId = "";
	public String nickname = "";
	public String phoneNum = "";
	public String avatar = "";
	public String loginToken = "";
	public UserPresenter presenter;
	public String oaid;
	
	public UserSession() {
		// A RuntimeException while reading Prefs is swallowed, and the finally block still creates
		// and attaches a presenter, so construction succeeds either way.
		try {
			loadFromPrefs();
		} catch (RuntimeException e) {
			e.printStackTrace();
		} finally {
			presenter = new UserPresenter();
			presenter.attachView(this);
		}
	}
	
	public static UserSession getInstance() {
		// The unsynchronized check keeps later calls lock-free, and the second check inside the
		// lock stops two threads from each building a session.
		if (instance == null) {
			synchronized (UserSession.class) {
				if (instance == null) {
					instance = new UserSession();
				}
			}
		}
		return instance;
	}
	
	public void reportNetLog(int actionType, NetLogInfo netLogInfo, String url, ResultCallback callback) {
		getPresenter().sendNetLog(actionType, netLogInfo, url, callback);
	}
	
	public void reportLog(String content, ResultCallback callback) {
		getPresenter().uploadLog(content, callback);
	}
	
	public void setLoginToken(String loginToken) {
		this.loginToken = loginToken;
		Prefs.getInstance().putString("login_token", loginToken);
	}
	
	public void saveUserInfo(UserInfo userInfo) {
		// Each setter also writes its Prefs key, so the returned profile survives a restart.
		setUserId(userInfo.getUserid());
		setNickname(userInfo.getNickname());
		setPhoneNum(userInfo.getPhone());
		setAvatar(userInfo.getAvatar());
		// An empty token in the reply keeps the current token instead of clearing it.
		if (!TextUtils.isEmpty(userInfo.getUsertoken())) {
			setLoginToken(userInfo.getUsertoken());
		}
		// Only an is_register value of exactly "1" records the registration time; any other value,
		// including null, leaves it untouched.
		boolean isFirst = "1".equals(userInfo.getIs_register());
		if (isFirst) {
			Prefs.getInstance().putLong("wz_regist_time", System.currentTimeMillis());
		}
	}
	
	public void setNickname(String nickname) {
		this.nickname = nickname;
		Prefs.getInstance().putString("nickname", nickname);
	}
	
	public void setOaid(String oaid) {
		this.oaid = oaid;
		Prefs.getInstance().putString("oaid", oaid);
	}
	
	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
		Prefs.getInstance().putString("phone_num", this.phoneNum);
	}
	
	public void setAvatar(String avatar) {
		this.avatar = avatar;
		Prefs.getInstance().putString("avatar", avatar);
	}
	
	public void setUserId(String userId) {
		this.userId = userId;
		Prefs.getInstance().putString("user_id", userId);
	}
	
	public void refreshUserInfo(ResultCallback callback) {
		// Passes the field directly rather than getUserId(), so an empty field sends the request
		// without a user id.
		fetchUserInfo(userId, callback);
	}
	
	public void logout() {
		// The OAID is kept, while "bind_wx" is cleared in storage even though no field mirrors it.
		userId = "";
		nickname = "";
		avatar = "";
		loginToken = "";
		phoneNum = "";
		Prefs.getInstance().putString("user_id", "");
		Prefs.getInstance().putString("nickname", "");
		Prefs.getInstance().putString("avatar", "");
		Prefs.getInstance().putString("login_token", "");
		Prefs.getInstance().putString("phone_num", "");
		Prefs.getInstance().putString("bind_wx", "");
	}
	
	public Map<String, String> createParams() {
		return new HashMap<>();
	}
	
	public String getDeviceId() {
		AppContext.init();
		String deviceID = DeviceUtils.getImei(AppContext.getContext().getApplicationContext());
		Logger.log(TAG, "getImei-->deviceID:" + deviceID);
		// Fallback order is IMEI, then OAID, then the GoagalInfo uid, and an empty value or "0"
		// counts as missing at each step. This matches the "0" that getOaid returns when no OAID
		// is stored.
		if (TextUtils.isEmpty(deviceID) || deviceID.equals("0")) {
			deviceID = getOaid();
		}
		if (TextUtils.isEmpty(deviceID) || deviceID.equals("0")) {
			deviceID = GoagalInfo.get().getUid(AppContext.getContext().getApplicationContext());
		}
		return deviceID;
	}
	
	public String getLoginToken() {
		// An empty field is refilled from Prefs on each call until a non-empty value is stored.
		if (TextUtils.isEmpty(loginToken)) {
			loginToken = Prefs.getInstance().getString("login_token");
		}
		return loginToken;
	}
	
	public String getNickname() {
		return nickname;
	}
	
	public String getOaid() {
		if (TextUtils.isEmpty(oaid)) {
			oaid = Prefs.getInstance().getString("oaid");
		}
		// Returns "0" rather than an empty value when no OAID is known.
		return TextUtils.isEmpty(oaid) ? "0" : oaid;
	}
	
	public UserPresenter getPresenter() {
		// Recreates and reattaches the presenter if the field was cleared, so callers always get a
		// presenter attached to this session.
		if (presenter == null) {
			presenter = new UserPresenter();
			presenter.attachView(this);
		}
		return presenter;
	}
	
	public String getAvatar() {
		return avatar;
	}
	
	/**
	 * 获取登录的用户Id
	 */
	public String getUserId() {
		if (TextUtils.isEmpty(userId)) {
			userId = Prefs.getInstance().getString("user_id");
		}
		return userId;
	}
	
	/**
	 * 是否已经登陆
	 */
	public boolean isLoggedIn() {
		// Reads the fields without the Prefs fallback that getUserId and getLoginToken use; both
		// the id and the token must be non-empty.
		return !TextUtils.isEmpty(userId) && !TextUtils.isEmpty(loginToken);
	}
	
	public final void loadFromPrefs() {
		userId = Prefs.getInstance().getString("user_id");
		loginToken = Prefs.getInstance().getString("login_token");
		// Nickname and avatar are replaced only when a stored value exists, so they otherwise keep
		// the empty-string default; the other three fields take whatever Prefs returns.
		if (Prefs.getInstance().getString("nickname") != null) {
			nickname = Prefs.getInstance().getString("nickname");
		}
		if (Prefs.getInstance().getString("avatar") != null) {
			avatar = Prefs.getInstance().getString("avatar");
		}
		phoneNum = Prefs.getInstance().getString("phone_num");
	}
	
	public void fetchUserInfo(String userId, final ResultCallback callback) {
		getPresenter().requestUserInfo(userId, new ResultCallback() {
			@Override
			public void onResult(Object object) {
				// A result that is not a UserInfo is dropped without calling the caller's
				// callback. On success, the profile is saved before the "user_login_success" event
				// is posted and before the caller is told.
				if (object != null && object instanceof UserInfo) {
					UserInfo uInfo = (UserInfo) object;
					saveUserInfo(uInfo);
					EventBus.getDefault().post(true, "user_login_success");
					if (callback != null) {
						callback.onResult(uInfo);
					}
				}
			}
			
			@Override
			public void onError(int code, String msg) {
				if (callback != null) {
					callback.onError(code, msg);
				}
			}
		});
	}
	
	/**
	 * The presenter calls this when the user-info request stream completes; nothing needs to
	 * happen here.
	 */
	@Override
	public void complete() {
	
	}
}
