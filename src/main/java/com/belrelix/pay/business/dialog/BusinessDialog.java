/*
 * Static helpers that each pop up a small modal dialog for loan and payment flows. Every method
 * inflates a layout, fills or hides its views, builds a DialogUtils with setCancle(false), shows
 * it, and then attaches click handlers that close it through dismissDialog. Several handlers also
 * start an activity after closing. The layout_sim_phone layout is shared by four of them, which
 * reshape it by hiding the title or the call button and relabelling the two buttons.
 */
package com.belrelix.pay.business.dialog;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belrelix.commonlibrary.commonutil.StringUtils;
import com.belrelix.commonlibrary.commonwidget.customizeview.DialogUtils;
import com.belrelix.pay.R;

/**
 *  放款支付信息相关dialog
 */
public class BusinessDialog {

    /**
     * 弹出银行卡失效弹框
     *
     * @param context
     */
    public static void showBankCardInvalid(Context context) {

        View errorView = View.inflate(context, R.layout.layout_sim_phone, null);
        TextView tvTitle = (TextView) errorView.findViewById(R.id.tv_tiltle);
        TextView tvDes = (TextView) errorView.findViewById(R.id.tv_des);
        tvTitle.setText("银行卡失效");
        // The bank name and card tail in this message are fixed text, not taken from any argument.
        tvDes.setText("银行卡 XX银行(尾号1234)已失效，请更换收款账户");

        Button btnCancle = (Button) errorView.findViewById(R.id.btn_cancle);
        btnCancle.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.error_rent_ok_shape));
        Button btnCall = (Button) errorView.findViewById(R.id.btn_call);
        // GONE removes the call button from the layout, so only the cancel button, restyled with
        // error_rent_ok_shape, remains.
        btnCall.setVisibility(View.GONE);
        // Built with setCancle(false) like the other helpers; the cancel handler below is the one
        // close path this method sets up.
        final DialogUtils errorDialog = new DialogUtils.Builder(context).setView(errorView)
                .setCancle(false).builed();
        errorDialog.show();
        btnCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                errorDialog.dismissDialog(errorDialog);
            }
        });
    }

    /**
     *每日利息和最终到账金额dialog
     * @param context
     */
    public static void showIntoAcountDialog(Context context,String money,String serviceNumb,String interest,String sumMoney) {

        View errorView = View.inflate(context, R.layout.layout_intoacount_dialog, null);

        TextView tvMoney = (TextView) errorView.findViewById(R.id.tv_moneyright);
        TextView tvServiceMoney = (TextView) errorView.findViewById(R.id.tv_serviceMoney);
        TextView tvDayInter = (TextView) errorView.findViewById(R.id.tv_dayInterest);
        TextView tvIntoAcount = (TextView) errorView.findViewById(R.id.tv_intoAcount);

        // All four values are shown exactly as given, so callers must pass them already formatted.
        tvMoney.setText(money);
        tvServiceMoney.setText(serviceNumb);
        tvDayInter.setText(interest);
        tvIntoAcount.setText(sumMoney);

        Button btn_takeLater = (Button) errorView.findViewById(R.id.btn_takeLater);

        final DialogUtils errorDialog = new DialogUtils.Builder(context).setView(errorView)
                .setCancle(false).builed();
        errorDialog.show();
        btn_takeLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                errorDialog.dismissDialog(errorDialog);
            }
        });
    }

    /**
     *帮助中心dialog
     * @param context
     */
    public static void showHelpDialog(Context context,String str_title,String str_des) {

        View errorView = View.inflate(context, R.layout.layout_service_phone, null);

        TextView tvContent = (TextView) errorView.findViewById(R.id.tv_des);
        TextView tvTitle = (TextView) errorView.findViewById(R.id.tv_tiltle);
        // TextUtils.isEmpty treats null and "" alike, so either argument can be null to keep the
        // layout's own title or description.
        if(!TextUtils.isEmpty(str_des)){
            tvContent.setText(str_des);
        }
        if(!TextUtils.isEmpty(str_title)){
            tvTitle.setText(str_title);
        }

        Button btn_takeLater = (Button) errorView.findViewById(R.id.btn_takeLater);

        final DialogUtils errorDialog = new DialogUtils.Builder(context).setView(errorView)
                .setCancle(false).builed();
        errorDialog.show();
        btn_takeLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                errorDialog.dismissDialog(errorDialog);
            }
        });
    }

    /**
     *弹出提示是否打电话dialog
     * @param context
     */
    public static void showServiceDialog(final Context context,String message,final String phone) {

        View errorView = View.inflate(context, R.layout.layout_sim_phone, null);
        TextView tvDes = (TextView) errorView.findViewById(R.id.tv_des);
        // A null or empty message falls back to the fixed carrier hotline text.
        if(!TextUtils.isEmpty(message)){
            tvDes.setText(message);
        } else {
            tvDes.setText("移动用户请拨打10086，联通用户请拨打10010，电信用户请拨打10001");
        }

        Button btnCancle = (Button) errorView.findViewById(R.id.btn_cancle);
        Button btnCall = (Button) errorView.findViewById(R.id.btn_call);

        final DialogUtils errorDialog = new DialogUtils.Builder(context).setView(errorView)
                .setCancle(false).builed();
        errorDialog.show();
        btnCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                errorDialog.dismissDialog(errorDialog);
            }
        });

        btnCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                errorDialog.dismissDialog(errorDialog);
                // ACTION_CALL places the call directly instead of opening the dialer, which
                // Android permits only when the CALL_PHONE permission is granted; the phone string
                // is appended to tel: unchanged.
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
                context.startActivity(intent);
            }
        });
    }

    /**
     * 弹出是否拨打客服电话的dialog
     *
     * @param context
     */
    public static void showCallPhoneDialog(final Context context) {

        int color = context.getResources().getColor(R.color.main_color);

        View errorView = View.inflate(context, R.layout.layout_sim_phone, null);
        View tvTiltle = errorView.findViewById(R.id.tv_tiltle);
        // INVISIBLE rather than GONE keeps the title's space in the layout.
        tvTiltle.setVisibility(View.INVISIBLE);
        TextView tvDes = (TextView) errorView.findViewById(R.id.tv_des);
        String phone = "致电客服 010-5550-0100";
        // tvDes is filled only through StringUtils.setTextColor, given the full sentence, the
        // number part of it and main_color. The number literal is repeated in the call intent
        // below, so both must change together.
        StringUtils.setTextColor(phone, "010-5550-0100", color, 0, tvDes);

        Button btnCancle = (Button) errorView.findViewById(R.id.btn_cancle);
        // Grey cancel text plus a main_color call button labelled 拨打电话 turn the shared layout into
        // a call prompt.
        btnCancle.setTextColor(Color.parseColor("#B8B8B8"));
        Button btnCall = (Button) errorView.findViewById(R.id.btn_call);
        btnCall.setTextColor(color);
        btnCall.setText("拨打电话");

        final DialogUtils errorDialog = new DialogUtils.Builder(context).setView(errorView)
                .setCancle(false).builed();
        errorDialog.show();
        btnCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                errorDialog.dismissDialog(errorDialog);
            }
        });

        btnCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                errorDialog.dismissDialog(errorDialog);
                // Dials the same fixed number shown in the message.
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + "010-5550-0100"));
                context.startActivity(intent);
            }
        });
    }

    /**
     *弹出授权提示框
     * @param context
     */
    public static void showPermisonDialog(final Context context) {

        int color = context.getResources().getColor(R.color.main_color);

        View errorView = View.inflate(context, R.layout.layout_sim_phone, null);
        View tvTiltle = errorView.findViewById(R.id.tv_tiltle);
        tvTiltle.setVisibility(View.INVISIBLE);
        TextView tvDes = (TextView) errorView.findViewById(R.id.tv_des);
        // The message is set directly here, with its color from app_font_666.
        tvDes.setTextColor(context.getResources().getColor(R.color.app_font_666));
        tvDes.setText("通讯录未被授权访问，您可以在\"设置\"中授权");
        Button btnCancle = (Button) errorView.findViewById(R.id.btn_cancle);
        btnCancle.setTextColor(Color.parseColor("#B8B8B8"));
        // The two buttons are relabelled: the first to 知道了, which only closes, and the second to
        // 去设置.
        btnCancle.setText("知道了");
        Button btnCall = (Button) errorView.findViewById(R.id.btn_call);
        btnCall.setTextColor(color);
        btnCall.setText("去设置");

        final DialogUtils errorDialog = new DialogUtils.Builder(context).setView(errorView)
                .setCancle(false).builed();
        errorDialog.show();
        btnCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                errorDialog.dismissDialog(errorDialog);
            }
        });

        btnCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                errorDialog.dismissDialog(errorDialog);
                Intent localIntent = new Intent();
                // Opens this app's system details page, addressed by a package: URI built from the
                // app's own package name, where permissions can be changed.
                localIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package",context.getPackageName(), null);
                localIntent.setData(uri);
                context.startActivity(localIntent);
            }
        });
    }
}
