package com.belrelix.pay.home.model;

/**
 * One entry of "state_list" (JsonUtils.parseApplyProgressList); no caller reads its fields.
 */
public class ApplyProgressModel {
}
