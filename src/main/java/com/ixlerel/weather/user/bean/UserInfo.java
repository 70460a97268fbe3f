/*
 * Holds a user's account data as strings plus a nested BindWxBean, and implements Parcelable so
 * the object can be put in a Bundle or Intent. writeToParcel writes the eight strings and then the
 * nested bean in one fixed order, and the Parcel constructor reads them back in that same order.
 * CREATOR is the static entry point Android uses to rebuild instances. BindWxBean follows the same
 * pattern for its own three strings.
 */
package com.ixlerel.weather.user.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 用户信息
 */
public class UserInfo implements Parcelable {
    private String userid;
    private String nickname;
    private String avatar;
    private String usertoken;
    private String phone;
    private String day;
    //金额
    private String money;

    public String getIs_register() {
        return is_register;
    }

    private String is_register;
    private BindWxBean bind_wx;

    /**
     * Leaves every field null; the Parcel constructor further down is the other way to build an
     * instance.
     */
    public UserInfo() {

    }

    public String getAvatar() {
        return avatar;
    }

    public BindWxBean getBind_wx() {
        return bind_wx;
    }

    public String getDay() {
        return day;
    }

    public String getMoney() {
        return money;
    }

    public String getNickname() {
        return nickname;
    }

    public String getPhone() {
        return phone;
    }

    public String getUserid() {
        return userid;
    }

    public String getUsertoken() {
        return usertoken;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setBind_wx(BindWxBean bind_wx) {
        this.bind_wx = bind_wx;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public void setUsertoken(String usertoken) {
        this.usertoken = usertoken;
    }

    public void setIs_register(String is_register) {
        this.is_register = is_register;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.userid);
        dest.writeString(this.nickname);
        dest.writeString(this.avatar);
        dest.writeString(this.usertoken);
        dest.writeString(this.phone);
        dest.writeString(this.day);
        dest.writeString(this.money);
        dest.writeString(this.is_register);
        // A null bind_wx is allowed here, and readParcelable then returns null on the read side.
        dest.writeParcelable(this.bind_wx, flags);
    }

    public UserInfo(Parcel in) {
        this.userid = in.readString();
        this.nickname = in.readString();
        this.avatar = in.readString();
        this.usertoken = in.readString();
        this.phone = in.readString();
        this.day = in.readString();
        this.money = in.readString();
        this.is_register = in.readString();
        // Uses BindWxBean's class loader so the nested CREATOR can be found while reading.
        this.bind_wx = in.readParcelable(BindWxBean.class.getClassLoader());
    }

    /**
     * Android looks up this static field by name to rebuild UserInfo objects and arrays from a
     * parcel.
     */
    public static final Creator<UserInfo> CREATOR = new Creator<UserInfo>() {
        @Override
        public UserInfo createFromParcel(Parcel source) {
            return new UserInfo(source);
        }

        @Override
        public UserInfo[] newArray(int size) {
            return new UserInfo[size];
        }

    };

    /**
     * Declares no no-argument constructor, only the Parcel one; its three strings follow the same
     * rule as the outer class that the write order and read order must match.
     */
    public static class BindWxBean implements Parcelable {
        private String wx_bind;
        private String appid;
        private String appsecret;

        public BindWxBean(Parcel in) {
            this.wx_bind = in.readString();
            this.appid = in.readString();
            this.appsecret = in.readString();
        }

        public String getAppid() {
            return appid;
        }

        public String getAppsecret() {
            return appsecret;
        }

        public String getWx_bind() {
            return wx_bind;
        }

        public void setAppid(String appid) {
            this.appid = appid;
        }

        public void setAppsecret(String appsecret) {
            this.appsecret = appsecret;
        }

        public void setWx_bind(String wx_bind) {
            this.wx_bind = wx_bind;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.wx_bind);
            dest.writeString(this.appid);
            dest.writeString(this.appsecret);
        }

        /**
         * Used by readParcelable in UserInfo(Parcel) to rebuild the nested bean.
         */
        public static final Creator<BindWxBean> CREATOR = new Creator<BindWxBean>() {
            @Override
            public BindWxBean createFromParcel(Parcel source) {
                return new BindWxBean(source);
            }

            @Override
            public BindWxBean[] newArray(int size) {
                return new BindWxBean[size];
            }

        };
    }
}
