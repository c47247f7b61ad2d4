/*
 * A plain value holder that maps the interface's two roles onto its two strings: the index text
 * comes from fullName and the displayed text from nickName.
 */
package com.belrelix.commonlibrary.commonwidget.customizeview.citylist.model;

import com.belrelix.commonlibrary.commonwidget.customizeview.citylist.widget.ContactItemInterface;

/**
 * A city of the list: its name as shown and its pinyin, which sorts, indexes and matches a search.
 */
public class CityItem implements ContactItemInterface {
    private String nickName;
    private String fullName;

    public CityItem(String nickName, String fullName) {
        this.nickName = nickName;
        this.fullName = fullName;
    }

    /**
     * CityAdapter sorts by this and takes its first character as the section letter.
     */
    @Override
    public String getItemForIndex() {
        return fullName;
    }

    @Override
    public String getDisplayInfo() {
        return nickName;
    }

    public String getNickName() {
        return nickName;
    }

    public String getFullName() {
        return fullName;
    }
}
