/*
 * String constants other code compares against: a logout result code, a toast message and action
 * keys.
 */
package com.belrelix.commonlibrary.commonutil;

/**
 * 常量配置
 * 
 * 
 */
public class ConstantUtils {

	public final static String LOGOUT_RESULT_CODE = "01320045"; // 退出登录统一处理
	/**
	 * Though not static, its constant is still read as ConstantUtils.Toast.pwd_input_error.
	 */
	public class Toast {
		public static final String pwd_input_error = "新密码格式不正确，请重新输入";
	}
	public final static String LOGIN_ACTION="login_action";//登录成功后的动作
	public final static String FORGETPASSWORLD_ACTION="forgetPassWorld";//忘记密码
	public final static String BIND_NEWPHONE="bindNewPhone";//绑定新手机号
	public final static String PHONE_VERIFY="phoneVerify";//绑定新手机号短信验证
	public final static String OLD_USER_NEVER_SAVE_PWD="old_user_never_save_pwd";


}
