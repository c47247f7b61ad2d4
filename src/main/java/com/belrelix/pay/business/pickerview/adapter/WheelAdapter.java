package com.belrelix.pay.business.pickerview.adapter;

/**
 * Wheel adapter interface
 */
public interface WheelAdapter<T> {
    /**
     * 获取一共有多少项
     */
    int getItemsCount();

    /**
     * 根据条目索引获取条目
     *
     * @param index the item index
     * @return the item
     */
    T getItem(int index);
    /**
     * 给定查询项的索引，如果存在的话，或者-1。
     *
     * @param o 查询项
     * @return 项的数组项或 -1
     */
    int  indexOf(T o);
}
