/*
 * Turns server JSON responses, held as org.json objects, into model objects and lists. Each method
 * picks a known key, or takes the whole object, converts that value back to a JSON string and
 * hands it to one shared Gson instance, so the model classes' field names decide the mapping. List
 * methods pass a TypeToken so Gson knows the element type. Only parseBankCardList, parseShowDate
 * and parseOpers check that their key is present; the other methods expect it.
 */
package com.belrelix.pay.utils;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belrelix.commonlibrary.commonbase.UserModel;
import com.belrelix.commonlibrary.commonmodel.MyMessageModel;
import com.belrelix.commonlibrary.model.Threepartusers;
import com.belrelix.pay.home.model.ActivityModel;
import com.belrelix.pay.home.model.ApplyProgressModel;
import com.belrelix.pay.home.model.BankCardModel;
import com.belrelix.pay.home.model.BankModel;
import com.belrelix.pay.home.model.ContractModel;
import com.belrelix.pay.home.model.RegisterModel;
import com.belrelix.pay.home.model.ShowDate;
import com.belrelix.pay.home.model.SubPayModel;
import com.belrelix.pay.home.model.UnrentOpers;
import com.belrelix.pay.home.model.VoucherModel;
import com.belrelix.pay.instalments.model.DepositModelInSub;
import com.belrelix.pay.instalments.model.PayModel;
import com.belrelix.pay.instalments.model.PayStatusModel;
import com.belrelix.pay.instalments.model.PaymentModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonUtils {
	
	/**
	 * One instance is reused by every method instead of creating a Gson per call.
	 */
	private static Gson gson = new Gson();
	
	public static UserModel parseUserModel(JSONObject object) {
		// Maps the whole response object, not a nested key.
		UserModel userModel = gson.fromJson(object.toString(), UserModel.class);
		return userModel;
	}
	
	public static ArrayList<PayModel> parsePayList(JSONObject object){
		// The anonymous TypeToken subclass keeps the ArrayList<PayModel> type argument, which a
		// plain class literal would lose to erasure. The "pays" key must hold an array.
		ArrayList<PayModel> pays = gson.fromJson(object.optJSONArray("pays").toString(), new TypeToken<ArrayList<PayModel>>() {}.getType());
		return pays;
	}
	
	public static ArrayList<BankModel> parseBankList(JSONObject object){
		ArrayList<BankModel> banks = gson.fromJson(object.optJSONArray("banks").toString(), new TypeToken<ArrayList<BankModel>>() {}.getType());
		return banks;
	}
	
	public static ArrayList<SubPayModel> parseSubPayList(JSONObject object){
		ArrayList<SubPayModel> subPays = gson.fromJson(object.optJSONArray("subpays").toString(), new TypeToken<ArrayList<SubPayModel>>() {}.getType());
		return subPays;
	}
	
	public static ArrayList<MyMessageModel> parseMessageList(JSONObject object){
		// Reads "records" into the MyMessageModel type from the common library.
		ArrayList<MyMessageModel> messages = gson.fromJson(object.optJSONArray("records").toString(), new TypeToken<ArrayList<MyMessageModel>>() {}.getType());
		return messages;
	}
	
	public static ArrayList<VoucherModel> parseVoucherList(JSONObject object){
		ArrayList<VoucherModel> vouchers = gson.fromJson(object.optJSONArray("voucher_list").toString(), new TypeToken<ArrayList<VoucherModel>>(){}.getType());
		return vouchers;
	} 
	
	public static VoucherModel parseVoucher(JSONObject object){
	   // Reads a nested object under "voucher" rather than a list, so the key must hold an object.
	   VoucherModel voucher = gson.fromJson(object.optJSONObject("voucher").toString(), VoucherModel.class);
	   return voucher;
	}
	
	public static DepositModelInSub parseDeposit(JSONObject object){
		// Like parseUserModel, this maps the whole object.
		DepositModelInSub deposit = gson.fromJson(object.toString(), DepositModelInSub.class);
		return deposit;
	}
	
	public static ArrayList<BankCardModel> parseBankCardList(JSONObject object){
		// A missing or non-array "card_list" leaves the empty list created below as the result, so
		// callers get an empty list rather than null.
		JSONArray optJSONArray = object.optJSONArray("card_list");
		ArrayList<BankCardModel> cardList = new ArrayList<BankCardModel>();
		if (optJSONArray != null) {
			String jsonStr = optJSONArray.toString();
			if (!TextUtils.isEmpty(jsonStr)) {
				// The Gson result replaces the empty list, and "[]" yields an empty list as well.
				cardList = gson.fromJson(jsonStr, new TypeToken<ArrayList<BankCardModel>>(){}.getType());
			}
		}
		return cardList;
	}
	
	public static ArrayList<ApplyProgressModel> parseApplyProgressList(JSONObject object){
		// The "state_list" key must hold an array, and each entry becomes one ApplyProgressModel.
		ArrayList<ApplyProgressModel> states = gson.fromJson(object.optJSONArray("state_list").toString(), new TypeToken<ArrayList<ApplyProgressModel>>(){}.getType());
		return states;
	}
	
	public static PaymentModel parsePaymentModel(JSONObject object){
		PaymentModel payment = gson.fromJson(object.optJSONObject("payment").toString(), PaymentModel.class);
		return payment;
	}
	
	public static RegisterModel parseRegisterMode(JSONObject object){
		RegisterModel register = gson.fromJson(object.optJSONObject("register").toString(), RegisterModel.class);
		return register;
	}
	
	public static ShowDate parseShowDate(JSONObject object){
		ShowDate show = null;
		// Returns null when the key is absent, so callers must handle a null ShowDate.
		if(object.has("show")){
			String json = object.optJSONObject("show").toString();
		    show = gson.fromJson(json, ShowDate.class);
		}
		return show;
	}
	
	public static ArrayList<PayStatusModel> parsePayStatusList(JSONObject object){
		ArrayList<PayStatusModel> payStatus = gson.fromJson(object.optJSONArray("pay_status").toString(), new TypeToken<ArrayList<PayStatusModel>>() {}.getType());
		return payStatus;
	}
	
	public static ArrayList<ActivityModel> parseActivityList(JSONObject object){
		ArrayList<ActivityModel> activeList = gson.fromJson(object.optJSONArray("activities").toString(), new TypeToken<ArrayList<ActivityModel>>() {}.getType());
		return activeList;
	}
	
	public static ArrayList<ContractModel> parseContractList(JSONObject object){
		// Reads the camel-case key "subContracts", unlike the underscore keys used elsewhere.
		ArrayList<ContractModel> contractList = gson.fromJson(object.optJSONArray("subContracts").toString(), new TypeToken<ArrayList<ContractModel>>(){}.getType()); 
		return contractList;
	}
	
	public static ArrayList<Threepartusers> parseDisparkAcountList(JSONObject object){
		ArrayList<Threepartusers> mList = gson.fromJson(object.optJSONArray("threepartusers").toString(), new TypeToken<ArrayList<Threepartusers>>() {}.getType());
		return mList;
	}
	
	public static ArrayList<UnrentOpers> parseOpers(JSONObject object){
		// Starts as an empty list so that a missing "opers" key returns an empty list instead of
		// null, matching parseBankCardList.
		ArrayList<UnrentOpers> mList = new ArrayList<UnrentOpers>();
		JSONArray optJSONArray = object.optJSONArray("opers");
		if (optJSONArray != null) {
			mList = gson.fromJson(optJSONArray.toString(), new TypeToken<ArrayList<UnrentOpers>>() {}.getType());
		}
		return mList;
	}
}
