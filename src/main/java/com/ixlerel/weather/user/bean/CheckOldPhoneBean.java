/*
 * Holds one m_token string, read and written through its getter and setter.
 */
package com.ixlerel.weather.user.bean;

public class CheckOldPhoneBean {
    private String  m_token;

    public String getM_token() {
        return m_token;
    }

    public void setM_token(String m_token) {
        this.m_token = m_token;
    }
}
