/*
 * Manages a screen where the user sets two contacts and their relationship to each of them.
 * onCreate builds two relationship pickers from string arrays and then fetches any saved contacts
 * from the server; initData copies them into the views and relation codes. Tapping a contact row
 * opens the system contact picker, and onActivityResult writes "name/number" into slot 1 or slot 2
 * according to contactIndex. Submitting checks the four text fields, splits each contact text on
 * "/", and posts names, numbers, relation codes and, once loaded, the existing contact ids. The
 * relation codes user_linkman1_relation and user_linkman2_relation are shared by the pickers,
 * initData and the submission.
 */
package com.belrelix.pay.business.activity;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrelix.commonlibrary.commonbase.BaseActivity;
import com.belrelix.commonlibrary.commonhttp.HfqParams;
import com.belrelix.commonlibrary.commonhttp.HfqRequestCallBack;
import com.belrelix.commonlibrary.commonutil.LoadViewUtils;
import com.belrelix.commonlibrary.commonutil.StringUtils;
import com.belrelix.commonlibrary.commonutil.ToastTools;
import com.belrelix.pay.R;
import com.belrelix.pay.business.dialog.BusinessDialog;
import com.belrelix.pay.business.dialog.RelationDialog;
import com.belrelix.pay.business.model.PhoneAuthModel;
import com.belrelix.pay.business.utils.ArrayListUtils;
import com.belrelix.pay.business.utils.JsonUtils;
import com.lidroid.xutils.exception.HttpException;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * The first relation picker reports to onOptionsSelect through this interface, while the second
 * picker uses its own anonymous listener.
 */
public class ContactAuthActivity extends BaseActivity implements View.OnClickListener, RelationDialog.OnOptionsSelectListener {
    private TextView tvTitle;
    private LinearLayout llContact2;
    private TextView tvContact2;
    private LinearLayout llRootView;

    private LoadViewUtils mLoadView;
    /**
     * Stays null until the detail query returns a non-null body; while null, the submission leaves
     * out both contact ids.
     */
    private PhoneAuthModel phoneModel;

    /**
     * Starts this screen with no extras; everything it shows comes from its own server query.
     */
    public static void toIntent(Context context){
        Intent intent=new Intent(context,ContactAuthActivity.class);
        context.startActivity(intent);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_auth);
        initView();
        Resources mResources = getResources();
        // Picker positions match the indexes of these lists, so a selected position can be used
        // directly with mConList or mCon2List.
        String[] relations = mResources.getStringArray(R.array.relation);
        mConList = ArrayListUtils.optArrayList(relations);
        String[] relation1 = mResources.getStringArray(R.array.relation1);
        mCon2List = ArrayListUtils.optArrayList(relation1);
        mRelationDialog = new RelationDialog<String>(this);
        mRelationDialog.setPicker(mConList);
        //设置是否循环滚动
        mRelationDialog.setCyclic(false);
        mRelationDialog.setOnoptionsSelectListener(this);

        mRelationDialog2 = new RelationDialog<String>(this);
        mRelationDialog2.setPicker(mCon2List);
        //设置是否循环滚动
        mRelationDialog2.setCyclic(false);
        // Position 1 of the second picker maps to code 6 and every other position to 5; for
        // example, picking position 0 or 2 gives 5.
        mRelationDialog2.setOnoptionsSelectListener(new RelationDialog.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                tvContact2.setText(mCon2List.get(options1));
                if(options1==1){
                    user_linkman2_relation=6;
                }else{
                    user_linkman2_relation=5;
                }
                updateBtnState();
            }
        });
        // Runs last because initData, called from the response, calls setSelectOptions on both
        // dialogs, which must already exist.
        reqQueryPhoneAuth();
    }
    private void initView() {
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText("联系人认证");
        findViewById(R.id.iv_back).setOnClickListener(this);
        Button btnCall = (Button) findViewById(R.id.edit_btn);
        btnCall.setVisibility(View.VISIBLE);
        btnCall.setText("联系客服");

        tvContacts = (TextView) findViewById(R.id.tv_contacts);
        tvRelation = (TextView) findViewById(R.id.tv_relation);
        tvContacts02 = (TextView) findViewById(R.id.tv_contacts02);


        btnCommit =(Button)findViewById(R.id.btn_commit);
        btnCommit.setOnClickListener(this);
        ll_relation=(LinearLayout)findViewById(R.id.ll_relation);
        ll_relation.setOnClickListener(this);
        llContact2 = (LinearLayout) findViewById(R.id.ll_contact2);
        llContact2.setOnClickListener(this);
        tvContact2 = (TextView) findViewById(R.id.tv_contact2);
        llRootView=(LinearLayout)findViewById(R.id.ll_rootView);

        // The retry action on the failure layout shows the progress bar and repeats the same
        // detail query.
        mLoadView = new LoadViewUtils(this,(LinearLayout) findViewById(R.id.ll_load), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showXProgressBar();
                reqQueryPhoneAuth();
            }
        });

        LinearLayout ll_link1 =(LinearLayout)findViewById(R.id.ll_link1);
        ll_link1.setOnClickListener(this);
        LinearLayout ll_link2 =(LinearLayout)findViewById(R.id.ll_link2);
        ll_link2.setOnClickListener(this);
    }
    private TextView tvContacts ;
    private TextView tvRelation ;
    private RelationDialog mRelationDialog;
    private RelationDialog mRelationDialog2;
    private TextView tvContacts02 ;
    private Button btnCommit ;
    private ArrayList<String> mConList = new ArrayList<>();
    private ArrayList<String> mCon2List = new ArrayList<>();
    private LinearLayout ll_relation;
    /**
     * Fills both contact rows from the loaded model; a null model leaves the screen blank. Each
     * relation string goes through StringUtils.getIndex to get a picker position, which then sets
     * the dialog selection, the label and the relation code.
     */
    private void initData(PhoneAuthModel phoneModel){
       if(phoneModel!=null){
           tvContacts.setText(phoneModel.getUser_linkman_name()+phoneModel.getUser_linkman_mobile());
           int option1 = StringUtils.getIndex(phoneModel.getUser_linkman_relation());
           mRelationDialog.setSelectOptions(option1);
           user_linkman1_relation = StringUtils.getOption(option1);
           tvRelation.setText(mConList.get(StringUtils.getIndex(phoneModel.getUser_linkman_relation())));
           tvContacts02.setText(phoneModel.getUser_linkman2_name()+phoneModel.getUser_linkman2_mobile());
           tvContact2.setText(mCon2List.get(StringUtils.getIndex(phoneModel.getUser_linkman2_relation())));
           int option2 = StringUtils.getIndex(phoneModel.getUser_linkman2_relation());
           mRelationDialog2.setSelectOptions(option2);
           // Same position-to-code rule as the second picker's listener, so loaded data and manual
           // picks give the same codes.
           user_linkman2_relation = option2 == 1 ? 6 : 5;
           updateBtnState();
       }
    }
    /**
     * Calls loadSuccess before parsing, so the content view becomes visible even when the body is
     * null and nothing gets filled in.
     */
    private void reqQueryPhoneAuth(){
        HfqParams params = new HfqParams();
        params.addParameter("api_url","/v1/api/user/credit/contact/detail/");
        hfqHttp.get("https://gateway.example/c/pdl", params, new HfqRequestCallBack() {
            @Override
            public void onCallSuccess(JSONObject jsonObject) {
                super.onCallSuccess(jsonObject);

                loadSuccess();
                if(jsonObject!=null){
                    phoneModel =JsonUtils.parsePhoneAuth(jsonObject);
                    initData(phoneModel);
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                super.onFailure(e, s);
                loadFailed();
            }
        });
    }
    /**
     * Hides the content and shows the failure layout, whose click handler re-sends the query.
     */
    private void loadFailed(){
        hiddenXProgressBar();
        mLoadView.showFailLayout();
        llRootView.setVisibility(View.GONE);
    }
    private void loadSuccess(){
        hiddenXProgressBar();
        mLoadView.clearLoadingLayout();
        llRootView.setVisibility(View.VISIBLE);
    }
    /**
     * contactIndex is set before the picker opens because onActivityResult only receives request
     * code 0 and uses this field to choose the slot.
     */
    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.iv_back){
            this.finish();
        }else if(v.getId()==R.id.ll_link1){
            contactIndex = 1;
            getContacts();
        }else if(v.getId()== R.id.ll_link2){
            contactIndex = 2;
            getContacts();
        }else if(v.getId()==R.id.btn_commit){
            sendVerifyCode();
        }else if(v.getId()==R.id.ll_relation){
           mRelationDialog.show();
        }else if(v.getId()==R.id.ll_contact2){
            mRelationDialog2.show();
        }
    }

    private String contactName,contactPhone;
    /**
     * Defaults used when the user submits without touching a picker or loading data: 5 for the
     * second contact and 1 for the first.
     */
    private int user_linkman2_relation=5;
    private int user_linkman1_relation=1;
    /**
     * Validates the four texts in order and stops at the first empty one with a toast; only after
     * all checks pass does it show the progress bar and post.
     */
    private void sendVerifyCode(){
        final String contactIphone1 = tvContacts.getText().toString().trim();
        if(contactIphone1.equals("")){
            ToastTools.showToast("请输入联系人1");
            return;
        }
        if(TextUtils.isEmpty(tvRelation.getText().toString().trim())){
            ToastTools.showToast("请选择与您的关系");
            return;
        }
        if(TextUtils.isEmpty(tvContact2.getText().toString().trim())){
            ToastTools.showToast("请输入联系人1");
            return;
        }
        if(TextUtils.isEmpty(tvContacts02.getText().toString().trim())){
            ToastTools.showToast("请选择与您的关系");
            return;
        }

        // Each contact text is expected in the "name/number" form that onActivityResult writes,
        // with element 0 as the name and element 1 as the number.
        String[] indextStr1 = StringUtils.getIndextStr(tvContacts.getText().toString().trim(),"/");

        String[] indextStr2 = StringUtils.getIndextStr(tvContacts02.getText().toString().trim(),"/");
        showXProgressBar();
        HfqParams params = new HfqParams();

        // The ids come from the loaded model, so the post carries them only after a successful
        // detail query.
        if (this.phoneModel != null) {
            params.addParameter("user_linkman_id",""+this.phoneModel.getUser_linkman_id());
        }
        params.addParameter("user_linkman_name",indextStr1[0]);
        // Spaces are removed from the number, so "138 0000 0000" is sent as "13800000000".
        params.addParameter("user_linkman_mobile",indextStr1[1].replaceAll(" ", ""));
        params.addParameter("user_linkman_relation",""+user_linkman1_relation);
        if (this.phoneModel != null) {
            params.addParameter("user_linkman2_id",""+this.phoneModel.getUser_linkman2_id());
        }
        params.addParameter("user_linkman2_name",indextStr2[0]);
        params.addParameter("user_linkman2_mobile",indextStr2[1].replaceAll(" ", ""));
        params.addParameter("user_linkman2_relation",""+user_linkman2_relation);
        params.addParameter("method","post");
        params.addParameter("api_url","/v1/api/user/credit/contact/update/");
        // On success the screen closes after a toast; on failure only the progress bar is hidden
        // and the entered data stays.
        hfqHttp.post("https://gateway.example/c/pdl", params, new HfqRequestCallBack() {
            @Override
            public void onCallSuccess(JSONObject jsonObject) {
                super.onCallSuccess(jsonObject);
                hiddenXProgressBar();
                ToastTools.showToast("提交成功");
                finish();

            }

            @Override
            public void onFailure(HttpException e, String s) {
                super.onFailure(e, s);
                hiddenXProgressBar();

            }
        });
    }

    /**
     * Only ever enables the button: if any of the four texts is empty it returns and leaves the
     * current state unchanged.
     */
    private void updateBtnState() {
        if (TextUtils.isEmpty(tvContacts.getText().toString().trim()) ||
                TextUtils.isEmpty(tvRelation.getText().toString().trim())||
                TextUtils.isEmpty(tvContacts02.getText().toString().trim())||
                TextUtils.isEmpty(tvContact2.getText().toString().trim())) {
            return;
        } else {
            btnCommit.setEnabled(true);
        }
    }
    /**
     * 1 selects the first contact slot, and any other value selects the second.
     */
    private int contactIndex =1;
    private void getContacts() {
        Uri uri = ContactsContract.Contacts.CONTENT_URI;
        Intent intent = new Intent(Intent.ACTION_PICK, uri);
        // Request code 0 is the code onActivityResult handles.
        startActivityForResult(intent, 0);
    }

    /**
     * Has the public void (View) signature that layout onClick handlers need, and opens
     * BusinessDialog's call-phone dialog.
     */
    public void click$Edit(View view) {
        BusinessDialog.showCallPhoneDialog(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 0 is handled, and the branch depends on data alone; resultCode is not
        // checked.
        switch (requestCode) {
            case 0:
                if (data != null) {
                    Uri uri = data.getData();
                    String[] contacts = getPhoneContacts(uri);
                    // A null or empty result, or a missing number, means no usable row was read.
                    // The permission dialog is shown instead.
                    if (contacts != null && contacts.length > 0 && contacts[1] != null) {
                        if (contactIndex == 1) {
                            // Rejects a contact whose trimmed "name/number" equals the other
                            // slot's text, which keeps the two slots distinct; a rejected pick
                            // leaves this slot unchanged.
                            String contac1 = tvContacts02.getText().toString().trim();
                            String contac2 = contacts[0]+"/"+contacts[1].toString().trim();
                            if (contac1.equals(contac2)) {
                                ToastTools.showToast("请选择与第二联系人不同的联系人");
                            } else {
                                tvContacts.setText(contacts[0]+"/"+contacts[1]);
                            }
                        } else {
                            String contac1 = tvContacts.getText().toString().trim();
                            String contac2 = contacts[0]+"/"+contacts[1].toString().trim();
                            if (contac1.equals(contac2)) {
                                ToastTools.showToast("请选择与第一联系人不同的联系人");
                            } else {
                                tvContacts02.setText(contacts[0]+"/"+contacts[1]);
                            }
                        }
                        // These fields are set even when the pick was rejected as a duplicate.
                        contactName = contacts[0];
                        contactPhone = contacts[1];
                        updateBtnState();
                    } else {
                        BusinessDialog.showPermisonDialog(this);
                    }
                } else {
                    // When no intent comes back, the method returns before reaching
                    // super.onActivityResult.
                    return;
                }

                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Returns {name, number}. It returns null when the picked contact has no rows, and the number
     * stays null when the contact has no phone rows.
     */
    private String[] getPhoneContacts(Uri uri) {
        String[] contact = new String[2];
        //得到ContentResolver对象
        ContentResolver cr = getContentResolver();
        //取得电话本中开始一项的光标
        Cursor cursor = cr.query(uri, null, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            //取得联系人姓名
            int nameFieldColumnIndex = cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME);
            contact[0] = cursor.getString(nameFieldColumnIndex);
            //取得电话号码
            String ContactId = cursor.getString(cursor.getColumnIndex("_id"));
            // Looks up phone data rows whose contact_id equals the picked contact's _id; only the
            // first row is used.
            Cursor phone = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, "contact_id="
                    + ContactId, null, null);
            if (phone != null && phone.moveToFirst()) {
                // In CommonDataKinds.Phone rows, the data1 column holds the phone number.
                contact[1] = phone.getString(phone.getColumnIndex("data1"));
            }
            phone.close();
            cursor.close();
        } else {
            return null;
        }
        return contact;
    }
    /**
     * Handles the first picker: the selected position sets the label, and StringUtils.getOption
     * converts it to the relation code that is sent.
     */
    @Override
    public void onOptionsSelect(int options1, int option2, int options3) {
        tvRelation.setText(mConList.get(options1));
        user_linkman1_relation = StringUtils.getOption(options1);
        updateBtnState();
    }

}
