/*
 * Keeps one cached update dialog in a static SparseArray under updateDialogId, building it on
 * first request and reusing it until dismissDialog removes it. One overload shows the plain
 * HFQUpdateDialog with two view listeners, the other the list-style HFQClientUpdateDialog with a
 * ClickListener.
 */
package com.belrelix.pay.utils.hfqupdate.dialog;

import android.app.Dialog;
import android.content.Context;
import android.util.SparseArray;
import android.view.View;

import com.belrelix.pay.R;

import java.util.ArrayList;

public class HFQDialogHelper {

    private static SparseArray<Dialog> mManagerDialog;
    /**
     * Both overloads cache under this one key, and each casts the cached dialog to its own type.
     */
    public static int updateDialogId=10086;

    public static HFQUpdateDialog showUpdateDialog(Context context,boolean ifmustupdate,String newvwersion,String size,String content, View.OnClickListener updatelistener, View.OnClickListener canceListener){
        if (mManagerDialog == null) {
            mManagerDialog = new SparseArray<Dialog>();
        }
        HFQUpdateDialog mDialog = (HFQUpdateDialog) mManagerDialog.get(updateDialogId);
        if (mDialog == null) {
            mDialog =new HFQUpdateDialog(context, R.style.Dialog_Transparent_Theme,updatelistener,canceListener);
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.setCancelable(false);
            mManagerDialog.put(updateDialogId, mDialog);
        }
        // A dialog that is already visible is dismissed and then shown again.
        if (mDialog.isShowing()) {
            mDialog.dismiss();
        }
        mDialog.show();
        // Content is set after show() because show() runs onCreate on first display, which is
        // where the TextViews are looked up.
        mDialog.setContent(ifmustupdate,newvwersion, size, content);
        return mDialog;
    }


    public static HFQClientUpdateDialog showUpdateDialog(Context context,boolean ifmustupdate,String newvwersion,String size,String content,HFQClientUpdateDialog.ClickListener  clickListener){

        if (mManagerDialog == null) {
            mManagerDialog = new SparseArray<>();
        }
        HFQClientUpdateDialog mDialog = (HFQClientUpdateDialog) mManagerDialog.get(updateDialogId);
        if (mDialog == null) {
            // A reused dialog keeps the mustUpdate flag it was built with; only the listener and
            // lines are replaced below.
            mDialog =new HFQClientUpdateDialog(context,ifmustupdate);
            mDialog.setClickListener(clickListener);
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.setCancelable(false);
            mManagerDialog.put(updateDialogId, mDialog);
        }
        try{
            if (mDialog.isShowing()) {
                mDialog.dismiss();
            }

            // Each CRLF-separated line of content becomes one row; a null content throws here and
            // the catch returns the dialog without showing it.
            String[] conArr=content.split("\r\n");
            ArrayList<String> arrayList=new ArrayList<>();
            for (String str:conArr){
                arrayList.add(str);
            }
            mDialog.setClickListener(clickListener);
            mDialog.setDataArray(arrayList);
            mDialog.show();
        }catch (Exception e){
        }
        return mDialog;
    }

    public static void dismissDialog(int id){
        try {
            if (mManagerDialog==null) {
                // With nothing cached, the thrown exception is caught below and only printed.
                throw missingDialog(id);
            }
            Dialog dialog = mManagerDialog.get(id);
            if (dialog==null) {
                throw missingDialog(id);
            }
            dialog.dismiss();
            // Removing the entry makes the next showUpdateDialog build a new dialog with fresh
            // arguments.
            mManagerDialog.remove(id);
        }catch (IllegalArgumentException e){
            e.printStackTrace();
        }
    }


    private static IllegalArgumentException missingDialog(int id) {
        return new IllegalArgumentException("no dialog with id " + id +
                " was ever shown via Activity#showDialog");
    }

    public static  float getDensity(Context context){
        final float scale = context.getResources().getDisplayMetrics().density;
        return scale;
    }


}
