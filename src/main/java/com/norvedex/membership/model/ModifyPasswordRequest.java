/*
 * Adds newpassword to LoginRequest's properties, so the serialised request carries both the
 * password and newpassword keys.
 */
package com.norvedex.membership.model;

/**
 * 修改密码请求;新密码与原密码一样加密上送
 */
public class ModifyPasswordRequest extends LoginRequest {
    private String newpassword;

    public String getNewpassword() {
        return newpassword;
    }

    public void setNewpassword(String newpassword) {
        this.newpassword = newpassword;
    }
}
