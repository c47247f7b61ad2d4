package com.belrelix.locklibrary.model;

/**
 * 查询锁列表的结果
 */
public class LockerModel {
}
