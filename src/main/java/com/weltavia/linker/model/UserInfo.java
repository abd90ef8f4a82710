package com.weltavia.linker.model;

/**
 * 第三方登录后注册时回传的用户信息（OnLoginListener.onRegister），调用方不读取字段
 */
public class UserInfo {
}
