/*
 * Chat user entity whose username is always stored lower-cased.
 */
package com.weltavia.chat.domain;

import com.weltavia.easeui.domain.EaseUser;

/**
 * 机器人对象实体
 */
public class RobotUser extends EaseUser {
    public RobotUser(String username) {
        super(username.toLowerCase());
    }
}
