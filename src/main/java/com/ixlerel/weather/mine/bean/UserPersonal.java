/*
 * Holds a user's profile and account figures as plain String fields with getters and setters and
 * no checks. Coin and money totals are strings too, so code doing arithmetic on them must parse
 * them and handle null or non-numeric text.
 */
package com.ixlerel.weather.mine.bean;

public class UserPersonal {

    private String avatar; //用户头像
    private String nickname; //用户名
    private String signature; //个性签名
    private String userid;  //我的ID
    /**
     * Amounts stay as text, for example "12.50" remains "12.50" until a caller parses it; this
     * class never converts or validates them.
     */
    private String today_coin; // 今日收益
    private String total_coin; // 总金币
    private String total_money; // 总现金
    private String phone; // 手机号
    /**
     * position, vip and config_num are likewise unchecked strings; their getters return null until
     * the matching setter runs.
     */
    private String position;
    private String vip;
    private String config_num;

    public String getAvatar() {
        return avatar;
    }

    public String getConfig_num() {
        return config_num;
    }

    public String getNickname() {
        return nickname;
    }

    public String getPhone() {
        return phone;
    }

    public String getPosition() {
        return position;
    }

    public String getSignature() {
        return signature;
    }

    public String getToday_coin() {
        return today_coin;
    }

    public String getTotal_coin() {
        return total_coin;
    }

    public String getTotal_money() {
        return total_money;
    }

    public String getUserid() {
        return userid;
    }

    public String getVip() {
        return vip;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setConfig_num(String config_num) {
        this.config_num = config_num;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public void setToday_coin(String today_coin) {
        this.today_coin = today_coin;
    }

    public void setTotal_coin(String total_coin) {
        this.total_coin = total_coin;
    }

    public void setTotal_money(String total_money) {
        this.total_money = total_money;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }
}
