package com.quavidor.bangbang.entity;

/**
 * 应用 guid 请求结果，data 为应用 guid
 */
public class AppIdResultEntity extends NormalResultEntity {
}
