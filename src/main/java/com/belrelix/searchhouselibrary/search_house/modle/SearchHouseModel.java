package com.belrelix.searchhouselibrary.search_house.modle;

/**
 * 搜索房源: a room found by the filter or near a house; the same fields as a recommended room.
 */
public class SearchHouseModel extends RecommendHouseModel {
}
