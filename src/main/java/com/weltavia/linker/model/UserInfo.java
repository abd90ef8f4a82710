package com.weltavia.linker.model;

public class UserInfo {
}
