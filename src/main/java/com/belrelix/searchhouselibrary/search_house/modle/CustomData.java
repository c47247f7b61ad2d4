package com.belrelix.searchhouselibrary.search_house.modle;

/**
 * Item type of RecommenditemAdapter.getItem (which hands back no item).
 */
public class CustomData {
}
