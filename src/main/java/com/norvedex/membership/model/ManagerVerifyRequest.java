package com.norvedex.membership.model;

/**
 * 主管身份验证请求:主管的用户名与密码
 */
public class ManagerVerifyRequest extends LoginRequest {
}
