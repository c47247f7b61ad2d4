/*
 * Static helpers that copy arrays or varargs into new ArrayLists, and find a bank card's position
 * by its last digits.
 */
package com.belrelix.pay.business.utils;

import android.text.TextUtils;

import com.belrelix.pay.home.model.BankCardModel;

import java.util.ArrayList;

public class ArrayListUtils {

	/**
	 * A null array throws NullPointerException in the for-each loop; an empty array gives an empty
	 * list.
	 */
	public static ArrayList<String> optArrayList(String[] strings) {
		ArrayList<String> mList = new ArrayList<String>();
		for (String item : strings) {
			mList.add(item);
		}
		return mList;
	}

	/**
	 * The loop does not stop at a match, so the last matching card wins. With tails [1234, 5678,
	 * 1234] and lastNum "1234" it returns 2. With no match, or a null or empty list, it returns 0,
	 * the same as a match at index 0.
	 */
	public static int optBankList(ArrayList<BankCardModel> bankCardModels,String lastNum){
		int position = 0;
		if (bankCardModels != null && bankCardModels.size() > 0) {
			for (int i = 0; i < bankCardModels.size(); i++) {
				String last_no = bankCardModels.get(i).getCard_last();
				if (!TextUtils.isEmpty(last_no) && last_no.equals(lastNum)) {
					position = i;
				}
			}
		}
		return position;
	}

	public static ArrayList<String> crateArrayList(String... strings) {
		ArrayList<String> list = new ArrayList<String>();
		for (String item : strings) {
			list.add(item);
		}
		return list;
	}


	public static <T> ArrayList<T> createArrayList(T... strings) {
		ArrayList<T> list = new ArrayList<T>();
		for (T item : strings) {
			list.add(item);
		}
		return list;
	}

}
