/*
 * Runs a profile-completion form that collects identity, organization details, location, gender,
 * birthday, names and phone numbers, then submits them in one web call. Pick-list fields are
 * filled by dictionary, country and address dialogs that call back into difinishSelected,
 * cofinishSelected and onfinishSelected, while free-text fields go to InputInfoActivity and come
 * back through onActivityResult. Because several fields share one dialog callback, each click
 * first saves INPUT_DATA_TYPE in preferences, and the callback uses it to pick the field.
 * BTN_ACTION plays the same role for RefeshData, choosing between fetching an SMS code and
 * submitting. When the logged-in user has no mobile number, a code must be fetched and matched
 * before submitting, and a background countdown locks the code button meanwhile.
 */
package com.pelmevo.yiqidu.JiaV;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ZalmeTec.LibThreadWithProgressDialog.ThreadWithProgressDialog;
import com.ZalmeTec.LibThreadWithProgressDialog.ThreadWithProgressDialogTask;
import com.pelmevo.yiqidu.BaseActivity;
import com.pelmevo.yiqidu.CustomApp;
import com.pelmevo.yiqidu.CustomView.AddressDialog;
import com.pelmevo.yiqidu.CustomView.AddressSelected;
import com.pelmevo.yiqidu.CustomView.CountryDialog;
import com.pelmevo.yiqidu.CustomView.CountrySelected;
import com.pelmevo.yiqidu.CustomView.DictionaryDialog;
import com.pelmevo.yiqidu.CustomView.DictionarySelected;
import com.pelmevo.yiqidu.DBEntity.SSO_Dictionary;
import com.pelmevo.yiqidu.DBEntity.Ve_City;
import com.pelmevo.yiqidu.DBEntity.Ve_Country;
import com.pelmevo.yiqidu.FrameGroup.ReadMainActivity;
import com.pelmevo.yiqidu.Login.LoginConst;
import com.pelmevo.yiqidu.MyCenter.MyCenterActivity;
import com.pelmevo.yiqidu.R;
import com.pelmevo.yiqidu.Tools.Tools;
import com.pelmevo.yiqidu.Util.UtilMethod;
import com.pelmevo.yiqidu.WebInterface.ConnectionParamsUtil;
import com.pelmevo.yiqidu.WebInterface.ConnectionUtil;
import com.pelmevo.yiqidu.WebInterfaceEntity.WebSmsNumber;
import com.pelmevo.yiqidu.WebInterfaceEntity.WebUpdateInfo;
import com.pelmevo.yiqidu.WebReadingInterfaceEntity.RegisUser;
import com.scrollerpicker.Accomplish;
import com.scrollerpicker.SelectBirthday;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * Acts as the listener for every row click and as the callback target for each picker dialog, so
 * all form state lives in this one instance.
 */
public class JiaVActivity extends BaseActivity implements View.OnClickListener,  AddressSelected, CountrySelected, ISimpleDialogListener, Accomplish, DictionarySelected{
    public TextView tvbirthday;
    private TextView tvcity, tvcountry, tvidentity, tvgender, tvpost, tvjobtitle, tvoffice, tvorganization, tvconcreteness;

    private LinearLayout lilayIdentity, lilayCountry, lilayCity, lilayGender, lilayBirthday, lilayOrgProperty, lilayDefinite,
    lilayJob, lilayProfessional, lilayDivision, lilayAddress, lilayRealName, lilayCompanyName;

    private TextView tvAddress, tvRealName, tvCompanyName, tvShowDivision, tvShowDefinite, tvShowOrgProperty, tvShowpost, tvShowJobtitle;

    private EditText etPhoneCode;
    private Button btnGetCode, btnCommit;
    private ThreadWithProgressDialog myPDT;
    private WebSmsNumber webSmsNum;
    private WebUpdateInfo webUpdateInfo;
    private RegisUser registerUser;
    /**
     * The plain fields hold dictionary codes or typed values sent by jiaVCommit, and each
     * "...other" field holds free text for the matching field.
     */
    private String address = "", realName = "", companyName = "",
            country = "", province = "", city = "", identity = "", organization = "",organizationother="", concreteness = "", concretenessother = "",
            jobtitle = "", jobtitleother = "", office = "", officeother = "", post = "", mobileNum, postother = "";

    /**
     * phoneCode is the code returned by the SMS request, and phoneCodeInput is what the user
     * typed; initData compares them.
     */
    private String phoneCode, phoneCodeInput, telephoneNum;

    /**
     * Tells the shared positive/negative dialog callbacks which dialog answered: 2 for the gender
     * picker, 1 for the quit confirmation.
     */
    private int dialogEvent;
    private boolean gender = true;
    private LinearLayout lilayTelephone, lilayMobile, lilayYanzhengma;
    /**
     * lilays and tvs are parallel lists indexed 0 to 4 as organization property, definite, job,
     * professional, division; level2SSOs and flags use the same index.
     */
    ArrayList<LinearLayout> lilays = new ArrayList<LinearLayout>();
    ArrayList<TextView> tvs = new ArrayList<TextView>();
    /**
     * One Intent to InputInfoActivity is reused for every free-text field, and each click
     * overwrites its INSERT_DATA extra before launching.
     */
    private Intent intent;
    private String county = "";
    public String birthday = "";

    /**
     * Children of the chosen identity in the local dictionary; level3SSOs holds the children of
     * the level-2 entry at index 2, the job row.
     */
    ArrayList<SSO_Dictionary> level2SSOs;
    ArrayList<SSO_Dictionary> level3SSOs;
    private TextView tvTelephone, tvMobile;
    private MyHandler myHandler;
    private InputMethodManager manager;
    /**
     * Stays false until an identity is picked, so clickLinear refuses the dependent rows before
     * level2SSOs and flags exist.
     */
    private boolean isCompleteIdentity = false;
    /**
     * Whether the division row must be filled; set from the identity's level-2 flags and again by
     * the job choice.
     */
    private boolean hasDivision = true;
    /**
     * Parsed flag per level-2 entry: 2 hides that row, 1 opens free-text input, and any other
     * value opens a dictionary dialog.
     */
    private int[] flags;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, because initView looks up every view by id.
        setContentXml(R.layout.jia_v_layout);
        setTitleText(getResources().getString(R.string.complete_information));
        setLeftTopBackground(R.drawable.nav_back_btn_selector);
        initView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lilayout_jiav_identity:
                // Saving the type first tells difinishSelected to treat the coming selection as
                // the identity; the empty parent id loads the top-level list.
                CustomApp.app.pr.saveString(JiaVConst.INPUT_DATA_TYPE, JiaVConst.INPUT_DATA_IDENTITY);
                DictionaryDialog dialogidentity = new DictionaryDialog(this, this, "");
                dialogidentity.show();
                break;

        case R.id.lilayout_jiav_country:
            CountryDialog countrydialog = new CountryDialog(this, this);
            countrydialog.show();
            break;

        case R.id.lilayout_jiav_city:
            // The city row needs a country, because the country tag decides which picker applies.
            if (UtilMethod.isNull(tvcountry.getText().toString())) {
                CustomApp.app.customToast(Gravity.CENTER, 1000, R.string.choose_country_first);
            } else {
                if (null != tvcountry.getTag()) {
                    // The tag is set in cofinishSelected; only China opens the address picker, and
                    // other countries do nothing here.
                    int countryType = Integer.parseInt(tvcountry.getTag().toString());
                    if (countryType == JiaVConst.COUNTRY_CHINA) {
                        AddressDialog dialogcity = new AddressDialog(this, this);
                        dialogcity.show();
                    }
                }
            }
            break;
                case R.id.lilayout_jiav_address:
                    CustomApp.app.pr.saveString(JiaVConst.INPUT_DATA_TYPE, JiaVConst.INPUT_DATA_ADDRESS);
                    // Passes the current text to the input screen; the request code tells
                    // onActivityResult which field the reply fills.
                    intent.putExtra(JiaVConst.INSERT_DATA, tvAddress.getText().toString().trim());
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivityForResult(intent, JiaVConst.INPUT_ADDRESS);
                    break;
                case R.id.lilayout_jiav_real_name:
                    CustomApp.app.pr.saveString(JiaVConst.INPUT_DATA_TYPE, JiaVConst.INPUT_DATA_REAL_NAME);
                    intent.putExtra(JiaVConst.INSERT_DATA, tvRealName.getText().toString().trim());
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivityForResult(intent, JiaVConst.INPUT_REAL_NAME);
                    break;

            case R.id.lilayout_jiav_gender:
                // The gender choice comes back through onPositiveButtonClicked (girl) or
                // onNegativeButtonClicked (boy), keyed by this value.
                dialogEvent = 2;
                CustomApp.app.showDialog(this, getSupportFragmentManager(), getResources().getString(R.string.select_gender), "女", "男");
                break;
            case R.id.lilayout_jiav_birthday:
                // The picker starts from the current birthday and reports the new date through
                // accomplish.
                SelectBirthday birth = new SelectBirthday(this, this, new SimpleDateFormat("yyyy-MM-dd"), birthday);
                birth.showAtLocation(findViewById(R.id.root), Gravity.BOTTOM, 0, 0);
                break;
                case R.id.lilayout_jiav_company_name:
                    CustomApp.app.pr.saveString(JiaVConst.INPUT_DATA_TYPE, JiaVConst.INPUT_DATA_COMPANY_NAME);
                    intent.putExtra(JiaVConst.INSERT_DATA, tvCompanyName.getText().toString().trim());
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivityForResult(intent, JiaVConst.INPUT_COMPANY_NAME);
                    break;

            case R.id.lilayout_jiav_organization_property:
                CustomApp.app.pr.saveString(JiaVConst.INPUT_DATA_TYPE, JiaVConst.INPUT_DATA_ORGAN_PROPERTY);
                // The index passed to clickLinear must match this row's position in lilays, tvs
                // and flags.
                clickLinear(0, tvorganization, JiaVConst.INPUT_ORGPROPERTY);
                break;
            case R.id.lilayout_jiav_definite:
                CustomApp.app.pr.saveString(JiaVConst.INPUT_DATA_TYPE, JiaVConst.INPUT_DATA_DEFINITE);
                clickLinear(1, tvconcreteness, JiaVConst.INPUT_DEFINITE);
                break;
            case R.id.lilayout_jiav_job:
                CustomApp.app.pr.saveString(JiaVConst.INPUT_DATA_TYPE, JiaVConst.INPUT_DATA_JOB);
                clickLinear(2, tvpost, JiaVConst.INPUT_POST);
              break;
            case R.id.lilayout_jiav_professional:
                CustomApp.app.pr.saveString(JiaVConst.INPUT_DATA_TYPE, JiaVConst.INPUT_DATA_PROFESSIONAL);
                clickLinear(3, tvjobtitle, JiaVConst.INPUT_JOBTITLE);
                break;
            case R.id.lilayout_jiav_division:
                CustomApp.app.pr.saveString(JiaVConst.INPUT_DATA_TYPE, JiaVConst.INPUT_DATA_DIVISION);
                clickLinear(4, tvoffice, JiaVConst.INPUT_DEPART);
                break;
            case R.id.lilayout_jiav_telephone:
                CustomApp.app.pr.saveString(JiaVConst.INPUT_DATA_TYPE, JiaVConst.INPUT_DATA_TELEPHONE);
                intent.putExtra(JiaVConst.INSERT_DATA, tvTelephone.getText().toString().trim());
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(intent, JiaVConst.INPUT_TELEPHONE);
                break;
            case R.id.lilayout_jiav_mobile:
                CustomApp.app.pr.saveString(JiaVConst.INPUT_DATA_TYPE, JiaVConst.INPUT_DATA_MOBILE);
                intent.putExtra(JiaVConst.INSERT_DATA, tvMobile.getText().toString().trim());
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(intent, JiaVConst.INPUT_MOBILE);
                break;
            case R.id.btn_jiav_yanzhengma:
                // The action is stored before the task starts, so TaskMain and OnTaskDone both
                // read it and run the SMS branch.
                CustomApp.app.pr.saveString(JiaVConst.BTN_ACTION, JiaVConst.BTN_ACTION_CODE);
                mobileNum = tvMobile.getText().toString().trim();
                if (UtilMethod.isNull(mobileNum)) {
                    CustomApp.app.customToast(Gravity.CENTER, 1000, R.string.phone_cannot_be_null);
                } else {
                    // The request needs a mobile number, so an empty one stops here with a toast.
                    startThread(myPDT, JiaVActivity.this, new RefeshData());
                }
                break;
            case R.id.btn_jiav_commit:
                // The commit action is stored only after validation passes, so a failed check
                // leaves the previous action in place.
                if(initData()){
                    CustomApp.app.pr.saveString(JiaVConst.BTN_ACTION, JiaVConst.BTN_ACTION_COMMIT);
                    startThread(myPDT, JiaVActivity.this, new RefeshData());
                }
                break;
        }
    }

    /**
     * Opens the editor for one identity-dependent row. A flag of 1 sends the row to the free-text
     * screen, and any other flag opens a dictionary dialog listing children of
     * level2SSOs.get(flag). For example, with flags [0,0,1,0,2], index 2 opens text input and
     * index 0 opens the dialog.
     */
    private void clickLinear(int flag, TextView tv, int input_type) {
        if (isCompleteIdentity) {
            if (flags[flag] == 1) {
                intent.putExtra(JiaVConst.INSERT_DATA, tv.getText().toString().trim());
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(intent, input_type);
            } else {
                DictionaryDialog dialogfinish = new DictionaryDialog(JiaVActivity.this, JiaVActivity.this, level2SSOs.get(flag).getId());
                dialogfinish.show();
            }
        } else {
            CustomApp.app.customToast(Gravity.CENTER, 1000, R.string.choose_identity_first);
        }
    }

    /**
     * Returns true only when the form may be submitted, showing a toast for the first problem it
     * finds. Rows whose label tag is true, meaning visible, must be filled, and hidden rows are
     * skipped. The division row depends on hasDivision instead of its tag. City is required only
     * for China. Users without a stored mobile must also pass the SMS check.
     */
    private boolean initData() {
        if (UtilMethod.isNull(tvAddress.getText().toString().trim()) ||
                UtilMethod.isNull(tvRealName.getText().toString().trim()) ||
                UtilMethod.isNull(tvTelephone.getText().toString().trim()) ||
                (tvs.get(0).getTag().equals(true) && UtilMethod.isNull(tvorganization.getText().toString().trim())) ||
                (tvs.get(1).getTag().equals(true) && UtilMethod.isNull(tvconcreteness.getText().toString().trim())) ||
                (tvs.get(2).getTag().equals(true) && UtilMethod.isNull(tvpost.getText().toString().trim())) ||
                (tvs.get(3).getTag().equals(true) && UtilMethod.isNull(tvjobtitle.getText().toString().trim())) ||
                UtilMethod.isNull(tvbirthday.getText().toString().trim()) ||
                UtilMethod.isNull(tvgender.getText().toString().trim()) ||
                UtilMethod.isNull(tvcountry.getText().toString().trim()) ||
                UtilMethod.isNull(tvidentity.getText().toString().trim()) ||
                (hasDivision && UtilMethod.isNull(tvoffice.getText().toString().trim()))) {
            CustomApp.app.customToast(Gravity.CENTER, 1000, R.string.is_not_complete);
            return false;
        } else if (null != tvcountry.getTag() && Integer.parseInt(tvcountry.getTag().toString()) == JiaVConst.COUNTRY_CHINA
                && UtilMethod.isNull(tvcity.getText().toString().trim())) {
            CustomApp.app.customToast(Gravity.CENTER, 1000, R.string.is_not_complete);
            return false;
        } else {
            // Users who already have a mobile number skip SMS verification entirely.
            if(UtilMethod.isNull(CustomApp.app.loginUser.getMobile())) {
                phoneCodeInput = etPhoneCode.getText().toString().trim();
                if (UtilMethod.isNull(tvMobile.getText().toString().trim())) {
                    CustomApp.app.customToast(Gravity.CENTER, 1000, R.string.get_yanzhengma_frist);
                    return false;
                } else if (webSmsNum == null || UtilMethod.isNull(phoneCode) || (webSmsNum != null && webSmsNum.getCode() != 0)) {
                    CustomApp.app.customToast(Gravity.CENTER, 1000, R.string.get_yanzhengma_frist);
                    return false;
                } else if (UtilMethod.isNull(etPhoneCode.getText().toString().trim())) {
                    CustomApp.app.customToast(Gravity.CENTER, 1000, R.string.phonecode_connot_be_null);
                    return false;
                } else if (webSmsNum.getCode() == 0 && !phoneCode.equals(phoneCodeInput)) {
                    CustomApp.app.customToast(Gravity.CENTER, 1000, R.string.phonecode_is_wrong);
                    return false;
                } else {
                    return true;
                }
            } else {
                return true;
            }
        }
    }

    /**
     * Runs the countdown's messages on the thread that created it, the UI thread in initView, so
     * the button can be changed safely. arg1 holds the seconds left: above zero it shows the
     * count, and at zero it makes the button clickable again and restores its colors.
     */
    class MyHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int mill = msg.arg1;
            if(mill > 0) {
                btnGetCode.setText(mill + "秒后获取");
            } else {
                btnGetCode.setText("重新获取");
                btnGetCode.setClickable(true);
                btnGetCode.setTextColor(getResources().getColor(R.color.white));
                btnGetCode.setBackgroundResource(R.drawable.orange_bg);
            }
        }
    }
    /**
     * Volatile because the countdown thread reads it while onDestroy writes it on the UI thread.
     */
    private volatile int handMills = 60;
    // Counts down once per second and posts the remaining seconds to the handler
    Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            // Because the value drops before each one-second sleep, a full run posts 59, 58 … 0,
            // and the final 0 re-enables the button about 60 seconds later.
            handMills = 60;
            while(handMills > 0){
                handMills--;
                try {
                    Thread.sleep(1000);
                }catch (InterruptedException e ){
                    e.printStackTrace();
                }
                // A message is posted after every sleep, even after onDestroy sets zero, so the
                // last post always carries 0.
                Message msg = new Message();
                msg.arg1 = handMills;
                myHandler.sendMessage(msg);
            }
        }
    };

    /**
     * Stores the response for OnTaskDone, which checks its code and takes the verification value
     * from it.
     */
    private void getPhoneCode() {
        webSmsNum = CustomApp.app.webConnUtil.smsNumberMethod(mobileNum, 2);
    }
    /**
     * Sends every collected field in one request. Only a response with code 0 raises the stored
     * user level to "3", adds score and registers the user with the reading interface. The
     * registration result is kept only when its status is "success".
     */
    private void jiaVCommit() {
        webUpdateInfo = new ConnectionUtil().updatevMethod(CustomApp.app.getLoginMemcard(), identity,
                organization, organizationother, concreteness, concretenessother, jobtitle, jobtitleother, office, officeother, post, postother, country, province,
                city, county, address, realName, gender, birthday, telephoneNum, mobileNum, companyName);
        if (webUpdateInfo!=null && webUpdateInfo.getCode()==0){
            CustomApp.app.pr.saveString(LoginConst.USER_LEVEL, "3");
            CustomApp.app.webConnUtil.scoreMethod(CustomApp.app.loginUser.getMemcard(), ConnectionParamsUtil.SCORE_ADD_V);
            registerUser = CustomApp.app.readInterface.regisUser(CustomApp.app.loginUser.getMemcard(), CustomApp.app.loginUser.getNickname(), CustomApp.app.loginUser.getNickname(), "3", CustomApp.app.loginUser.getMemcard(), CustomApp.app.loginUser.getPhoto());
            if(registerUser!=null && registerUser.getStatus().equals("success")){
                CustomApp.app.regisUser = registerUser;
            }
        }
    }
    /**
     * Both callbacks branch on BTN_ACTION, so it must not change between TaskMain and OnTaskDone.
     * TaskMain always returns true and leaves the results in fields for OnTaskDone to read.
     */
    class RefeshData implements ThreadWithProgressDialogTask {
        @Override
        public boolean TaskMain() {
            if(CustomApp.app.pr.getString(JiaVConst.BTN_ACTION).equals(JiaVConst.BTN_ACTION_CODE)) {
                getPhoneCode();
            } else if(CustomApp.app.pr.getString(JiaVConst.BTN_ACTION).equals(JiaVConst.BTN_ACTION_COMMIT)) {
                jiaVCommit();
            }
            return true;
        }
        @Override
        public boolean OnTaskDone() {
            if(CustomApp.app.pr.getString(JiaVConst.BTN_ACTION).equals(JiaVConst.BTN_ACTION_CODE)) {
                if(webSmsNum.getCode()!=0) {
                    CustomApp.app.customToast(Gravity.CENTER, 1000, webSmsNum.getErrorMsg());
                } else {
                    // On success the countdown starts, and the mobile row and code button are
                    // locked, so the verified number cannot change while a code is pending.
                    new Thread(countdownRunnable).start();
                    lilayMobile.setClickable(false);
                    btnGetCode.setClickable(false);
                    btnGetCode.setBackgroundResource(R.drawable.yanzhengma_gray_bg);
                    btnGetCode.setTextColor(getResources().getColor(R.color.gray));
                    CustomApp.app.customToast(Gravity.CENTER, 1000, R.string.get_phone_code_seccess);
                    // Kept for initData to compare with the user's input at submit time.
                    phoneCode = webSmsNum.getYangzhengma();
                }
            } else if(CustomApp.app.pr.getString(JiaVConst.BTN_ACTION).equals(JiaVConst.BTN_ACTION_COMMIT)) {
                if(webUpdateInfo == null || webUpdateInfo.getCode()!=0){
                    // When a response exists, its server message is added to the failure text; a
                    // null response shows the generic text alone.
                    CustomApp.app.customToast(Gravity.CENTER, 1000, getResources().getString(R.string.jiav_fail) + (webUpdateInfo == null ? "" : webUpdateInfo.getErrorMsg()));
                } else {
                    MyCenterActivity.isvip = true;
                    CustomApp.app.loginUser.setMembertype(1);
                    CustomApp.app.pr.saveString(LoginConst.USER_LEVEL, "3");
                    CustomApp.app.customToast(Gravity.CENTER, 1000, R.string.jiav_seccess);
                    // The "switch_jiav" extra picks the exit: 0 opens ReadMainActivity with
                    // CLEAR_TOP and finishes, 1 only finishes, and any other value stays on this
                    // screen.
                    if(getIntent().getIntExtra("switch_jiav", -1) == 0) {
                        Intent intent = new Intent(JiaVActivity.this, ReadMainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        JiaVActivity.this.finish();
                    } else if(getIntent().getIntExtra("switch_jiav", -1) == 1) {
                        JiaVActivity.this.finish();
                    }
                }
            }
            return true;
        }

        @Override
        public boolean OnTaskDismissed() {
            return false;
        }
    }

    /**
     * Every network action goes through this with the same loading text.
     */
    public void startThread(ThreadWithProgressDialog myPDT, Context context, ThreadWithProgressDialogTask dialogTask) {
        myPDT.Run(context, dialogTask, getString(R.string.is_loading), false);
    }

    /**
     * Splits the comma-separated selection into province, city and county, and clears county
     * first. "A,B,C" gives province A, city B, county C; "A" gives province A and an empty city.
     * With four or more parts, city keeps the whole text and province keeps its earlier value.
     */
    @Override
    public void onfinishSelected(String selTxt, Ve_City ve_province) {
        tvcity.setText(selTxt);
        city = selTxt;
        String[] selectedStr = selTxt.split(",");
        county = "";
        if(selectedStr.length==1) {
            province = selectedStr[0];
            city = "";
        } else if(selectedStr.length==2) {
            province = selectedStr[0];
            city = selectedStr[1];
        } else if(selectedStr.length==3) {
            province = selectedStr[0];
            city = selectedStr[1];
            county = selectedStr[2];
        }
    }

    @Override
    public void cofinishSelected(String selTxt, Ve_Country ve_country) {
        tvcountry.setText(selTxt);
        // Changing the country clears every lower location field, because those belonged to the
        // old country.
        tvcity.setText("");
        province = "";
        city = "";
        county = "";
        country = selTxt;
        // China is tagged so the city row and its required check apply; any other non-empty
        // country hides the city row, and empty text leaves the tag unchanged.
        if (tvcountry.getText().toString().equals(getResources().getString(R.string.china))) {
            tvcountry.setTag(JiaVConst.COUNTRY_CHINA);
            lilayCity.setVisibility(View.VISIBLE);
        } else if(!UtilMethod.isNull(tvcountry.getText().toString()) && !tvcountry.getText().toString().equals(getResources().getString(R.string.china))) {
            tvcountry.setTag(JiaVConst.OTHER_COUNTRY);
            lilayCity.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPositiveButtonClicked(int requestCode) {
        // Only dialogs reported with request code 42 are handled, and dialogEvent tells the gender
        // and quit dialogs apart.
        if (requestCode == 42) {
            if (2 == dialogEvent) {
                tvgender.setText(R.string.girl);
                gender = false;
            } else if (1 == dialogEvent) {
                // Confirming the quit dialog exits the same way as a successful submit, based on
                // "switch_jiav".
                if (getIntent().getIntExtra("switch_jiav", -1) == 0) {
                    Intent intent = new Intent(JiaVActivity.this, ReadMainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    JiaVActivity.this.finish();
                } else if(getIntent().getIntExtra("switch_jiav", -1) == 1) {
                    JiaVActivity.this.finish();
                }
            }
        }
    }

    @Override
    public void onNegativeButtonClicked(final int requestCode) {
        if (requestCode == 42) {
            // A negative answer on the quit dialog does nothing, so the user stays on the form.
            if (2 == dialogEvent) {
                tvgender.setText(R.string.boy);
                gender = true;
            }
        }
    }

    @Override
    public void difinishSelected(String selTxt, final SSO_Dictionary dictionary) {
        // Set by the clicked row before the dialog opened, so the selection goes to that row's
        // field; IS_OTHER marks a selection whose text is also kept as free text.
        String inputType = CustomApp.app.pr.getString(JiaVConst.INPUT_DATA_TYPE);
        boolean isOther = CustomApp.app.pr.getBoolean(JiaVConst.IS_OTHER);

        if(inputType.equals(JiaVConst.INPUT_DATA_IDENTITY)) {
            tvidentity.setText(selTxt);
            identity = dictionary.getDic_code();
            // A new identity clears the dependent rows on screen, because their options come from
            // the identity's own children.
            tvorganization.setText("");
            tvconcreteness.setText("");
            tvpost.setText("");
            tvjobtitle.setText("");
            tvoffice.setText("");
            level2SSOs = (ArrayList<SSO_Dictionary>) CustomApp.app.db_manager.querySSo_DicByPid(dictionary.getId());
            // The local dictionary must give the identity at least five children, since index 2 is
            // read here and the loop below reads flags 0 to 4.
            level3SSOs = (ArrayList<SSO_Dictionary>) CustomApp.app.db_manager.querySSo_DicByPid(level2SSOs.get(2).getId());
            isCompleteIdentity = true;
            flags = new int[level2SSOs.size()];
            for (int i=0; i<level2SSOs.size(); i++) {
                flags[i] = Integer.parseInt(level2SSOs.get(i).getFlag());
            }
            // Each row's visibility and label tag follow its flag: 2 hides the row and marks it
            // not required. The label text also changes to that child's name.
            for (int i=0; i<lilays.size(); i++) {
                if(flags[i]==2) {
                    lilays.get(i).setVisibility(View.GONE);
                    tvs.get(i).setTag(false);
                } else {
                    lilays.get(i).setVisibility(View.VISIBLE);
                    tvs.get(i).setTag(true);
                }
                tvs.get(i).setText(level2SSOs.get(i).getDic_name());
            }
            hasDivision = flags[4] != 2;
        } else if(inputType.equals(JiaVConst.INPUT_DATA_ORGAN_PROPERTY)) {
            tvorganization.setText(selTxt);
            organization = dictionary.getDic_code();
            if(isOther) {
                organizationother = selTxt;
            }
        } else if(inputType.equals(JiaVConst.INPUT_DATA_DEFINITE)) {
            tvconcreteness.setText(selTxt);
            concreteness = dictionary.getDic_code();
            if(isOther) {
                concretenessother = selTxt;
            }
        } else if(inputType.equals(JiaVConst.INPUT_DATA_JOB)) {
            tvpost.setText(selTxt);
            post = dictionary.getDic_code();
            if(isOther) {
                postother = selTxt;
            }
            // The job's level-3 entry decides the division row. Flag "0" hides the row, clears its
            // value and gives the professional row the bottom-corner background; other flags
            // restore it.
            for (int i=0; i<level3SSOs.size(); i++) {
                if(level3SSOs.get(i).getId().equals(dictionary.getId())) {
                    if (level3SSOs.get(i).getFlag().equals("0")) {
                        hasDivision = false;
                        lilayDivision.setVisibility(View.GONE);
                        lilayProfessional.setBackgroundResource(R.drawable.jia_v_list_down_bg_selector);
                        tvoffice.setText("");
                    } else {
                        hasDivision = true;
                        lilayDivision.setVisibility(View.VISIBLE);
                        lilayProfessional.setBackgroundResource(R.drawable.jia_v_list_center_bg_selector);
                    }
                }
            }
        } else if(inputType.equals(JiaVConst.INPUT_DATA_PROFESSIONAL)) {
            tvjobtitle.setText(selTxt);
            jobtitle = dictionary.getDic_code();
            if(isOther) {
                jobtitleother = selTxt;
            }
        } else if(inputType.equals(JiaVConst.INPUT_DATA_DIVISION)) {
            tvoffice.setText(selTxt);
            office = dictionary.getDic_code();
            if(isOther) {
                officeother = selTxt;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled input screens change nothing. Replies for the "other" fields fill only the
        // ...other strings and leave the dictionary codes as they were.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case JiaVConst.INPUT_ADDRESS:
                    address = data.getStringExtra(JiaVConst.INPUT_DATA);
                    tvAddress.setText(address);
                    break;
                case JiaVConst.INPUT_REAL_NAME:
                    realName = data.getStringExtra(JiaVConst.INPUT_DATA);
                    tvRealName.setText(realName);
                    break;
                case JiaVConst.INPUT_TELEPHONE:
                    telephoneNum = data.getStringExtra(JiaVConst.INPUT_DATA);
                    tvTelephone.setText(telephoneNum);
                    break;
                case JiaVConst.INPUT_MOBILE:
                    mobileNum = data.getStringExtra(JiaVConst.INPUT_DATA);
                    tvMobile.setText(mobileNum);
                    break;
                case JiaVConst.INPUT_COMPANY_NAME:
                    companyName = data.getStringExtra(JiaVConst.INPUT_DATA);
                    tvCompanyName.setText(data.getStringExtra(JiaVConst.INPUT_DATA));
                    break;
                case JiaVConst.INPUT_DEFINITE:
                    concretenessother = data.getStringExtra(JiaVConst.INPUT_DATA);
                    tvconcreteness.setText(concretenessother);
                    break;
                case JiaVConst.INPUT_DEPART:
                    officeother = data.getStringExtra(JiaVConst.INPUT_DATA);
                    tvoffice.setText(officeother);
                    break;
                case JiaVConst.INPUT_ORGPROPERTY:
                    organizationother = data.getStringExtra(JiaVConst.INPUT_DATA);
                    tvorganization.setText(organizationother);
                    break;
                case JiaVConst.INPUT_JOBTITLE:
                    jobtitleother = data.getStringExtra(JiaVConst.INPUT_DATA);
                    tvjobtitle.setText(jobtitleother);
                    break;
                case JiaVConst.INPUT_POST:
                    postother = data.getStringExtra(JiaVConst.INPUT_DATA);
                    tvpost.setText(postother);
                    break;
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Handles only the initial press. When Tools decides the touch is outside the input, the
        // code field loses focusability and the keyboard hides; tapping the field sets
        // focusability again.
        if(ev.getAction() == MotionEvent.ACTION_DOWN){
            View v = getCurrentFocus();
            if(Tools.isShouldHideInput(v, ev)){
                etPhoneCode.setFocusable(false);
                etPhoneCode.setFocusableInTouchMode(false);

                Tools.hideSoftInput(v.getWindowToken(),this);
            }
        }
        // The event is always passed on, so normal clicks still reach the views.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back is consumed on every non-UP action and shows the quit confirmation instead of
        // closing. dialogEvent 1 routes the answer to the exit branch.
        if(event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() != KeyEvent.ACTION_UP) {
            dialogEvent = 1;
            CustomApp.app.showDialog(JiaVActivity.this, getSupportFragmentManager(), getResources().getString(R.string.sure_to_quit_jia_v), getResources().getString(R.string.ok), getResources().getString(R.string.cancel));
            return true;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }
    /**
     * Binds every row and label and registers this activity as their click listener. It also
     * decides whether the SMS section appears, based on the logged-in user's mobile.
     */
    public void initView() {
        lilayIdentity = (LinearLayout) findViewById(R.id.lilayout_jiav_identity);
        lilayIdentity.setOnClickListener(this);
        lilayCountry = (LinearLayout) findViewById(R.id.lilayout_jiav_country);
        lilayCountry.setOnClickListener(this);
        lilayCity = (LinearLayout) findViewById(R.id.lilayout_jiav_city);
        lilayCity.setOnClickListener(this);
        lilayGender = (LinearLayout) findViewById(R.id.lilayout_jiav_gender);
        lilayGender.setOnClickListener(this);
        lilayBirthday = (LinearLayout) findViewById(R.id.lilayout_jiav_birthday);
        lilayBirthday.setOnClickListener(this);

        lilayOrgProperty = (LinearLayout) findViewById(R.id.lilayout_jiav_organization_property);
        lilayOrgProperty.setOnClickListener(this);
        lilayDefinite = (LinearLayout) findViewById(R.id.lilayout_jiav_definite);
        lilayDefinite.setOnClickListener(this);
        lilayJob = (LinearLayout) findViewById(R.id.lilayout_jiav_job);
        lilayJob.setOnClickListener(this);
        lilayProfessional = (LinearLayout) findViewById(R.id.lilayout_jiav_professional);
        lilayProfessional.setOnClickListener(this);
        lilayDivision = (LinearLayout) findViewById(R.id.lilayout_jiav_division);
        lilayDivision.setOnClickListener(this);
        lilayAddress = (LinearLayout) findViewById(R.id.lilayout_jiav_address);
        lilayAddress.setOnClickListener(this);
        lilayRealName = (LinearLayout) findViewById(R.id.lilayout_jiav_real_name);
        lilayRealName.setOnClickListener(this);
        lilayTelephone = (LinearLayout) findViewById(R.id.lilayout_jiav_telephone);
        lilayTelephone.setOnClickListener(this);
        lilayMobile = (LinearLayout) findViewById(R.id.lilayout_jiav_mobile);
        lilayMobile.setOnClickListener(this);
        lilayCompanyName = (LinearLayout) findViewById(R.id.lilayout_jiav_company_name);
        lilayCompanyName.setOnClickListener(this);
        lilayYanzhengma = (LinearLayout) findViewById(R.id.lilayout_jiav_yanzhengma);

        // This order sets the meaning of indices 0 to 4 for clickLinear, initData and
        // difinishSelected, and must match the dictionary's child order.
        lilays.add(lilayOrgProperty);
        lilays.add(lilayDefinite);
        lilays.add(lilayJob);
        lilays.add(lilayProfessional);
        lilays.add(lilayDivision);

        tvidentity = (TextView) findViewById(R.id.tv_jiav_identity);
        tvorganization = (TextView) findViewById(R.id.tv_jiav_organization_property);
        tvconcreteness = (TextView) findViewById(R.id.tv_jiav_definite);
        tvjobtitle = (TextView) findViewById(R.id.tv_jiav_professional);
        tvoffice = (TextView) findViewById(R.id.tv_jiav_division);
        tvpost = (TextView) findViewById(R.id.tv_jiav_real_job);
        tvcountry = (TextView) findViewById(R.id.tv_jiav_country);
        tvAddress = (TextView) findViewById(R.id.tv_jiav_address_data);
        tvRealName = (TextView) findViewById(R.id.tv_jiav_real_name_data);
        tvcity = (TextView) findViewById(R.id.tv_jiav_city);
        tvbirthday = (TextView) findViewById(R.id.tv_jiav_birthday);
        tvgender = (TextView) findViewById(R.id.tv_jiav_gender);
        tvTelephone = (TextView) findViewById(R.id.tv_jiav_telephone_data);
        tvMobile = (TextView) findViewById(R.id.tv_jiav_mobile_data);
        tvCompanyName = (TextView) findViewById(R.id.tv_jiav_company_name);

        tvShowDivision = (TextView) findViewById(R.id.tv_jiav_show_text_division);
        tvShowDefinite = (TextView) findViewById(R.id.tv_jiav_definite_show_text);
        tvShowOrgProperty = (TextView) findViewById(R.id.tv_jiav_show_text_orgproperty);
        tvShowpost = (TextView) findViewById(R.id.tv_jiav_show_text_post);
        tvShowJobtitle = (TextView) findViewById(R.id.tv_jiav_show_text_jobtitle);

        tvs.add(tvShowOrgProperty);
        tvs.add(tvShowDefinite);
        tvs.add(tvShowpost);
        tvs.add(tvShowJobtitle);
        tvs.add(tvShowDivision);
        for (TextView tv : tvs) {
            // Every dependent row starts as required until an identity's flags say otherwise.
            tv.setTag(true);
        }

        manager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        etPhoneCode = (EditText)findViewById(R.id.et_jiav_yanzhengma);
        // The code field starts non-focusable so the keyboard stays hidden until the user taps it.
        etPhoneCode.setFocusable(false);
        etPhoneCode.setFocusableInTouchMode(false);
        etPhoneCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etPhoneCode.setFocusable(true);
                etPhoneCode.setFocusableInTouchMode(true);
                etPhoneCode.requestFocus();
                manager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });
        btnGetCode = (Button) findViewById(R.id.btn_jiav_yanzhengma);
        btnGetCode.setOnClickListener(this);
        btnCommit = (Button) findViewById(R.id.btn_jiav_commit);
        btnCommit.setOnClickListener(this);

        myPDT = new ThreadWithProgressDialog();
        intent = new Intent(this, InputInfoActivity.class);

        // Users with a stored mobile see neither the mobile nor the code row. The handler is
        // created only when the code row is shown.
        if (null!=CustomApp.app.loginUser) {
            if(!UtilMethod.isNull(CustomApp.app.loginUser.getMobile())) {
                lilayYanzhengma.setVisibility(View.GONE);
                lilayTelephone.setBackgroundResource(R.drawable.jia_v_list_no_arrow_alone_bg_selector);
                lilayMobile.setVisibility(View.GONE);
            } else {
                myHandler = new MyHandler();
                lilayYanzhengma.setVisibility(View.VISIBLE);
                lilayTelephone.setBackgroundResource(R.drawable.jia_v_list_no_arrow_up_bg_selector);
                lilayMobile.setVisibility(View.VISIBLE);
            }
        }

        // The top-left button asks for the same confirmation as the back key.
        setLeftTopClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogEvent = 1;
                CustomApp.app.showDialog(JiaVActivity.this, getSupportFragmentManager(), getResources().getString(R.string.sure_to_quit_jia_v), getResources().getString(R.string.ok), getResources().getString(R.string.cancel));
            }
        });
    }

    @Override
    protected void onDestroy() {
        // ends the countdown thread
        handMills = 0;
        super.onDestroy();
    }

    @Override
    public void accomplish(String date) {
        // Called by SelectBirthday with the chosen date as yyyy-MM-dd text, which is both shown
        // and sent on submit.
        tvbirthday.setText(date);
	    birthday = date;
    }

}
