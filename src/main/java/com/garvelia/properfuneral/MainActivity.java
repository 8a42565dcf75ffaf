/*
 * Entry screen that collects a payment request and hands it to PayActivity. It shows the store id
 * and name read from Hawk storage, takes a dealer code and name, and offers two amount fields,
 * each with its own agreement checkbox and confirm button. Each confirm path checks its checkbox
 * and amount, strips commas, parses the amount to an int and packs everything into Intent extras.
 * When the dealer code is blank, a confirmation dialog must be accepted before PayActivity starts.
 * Startup clears WebView cookies, and leaving by Back needs two presses within two seconds.
 */
package com.garvelia.properfuneral;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.garvelia.properfuneral.util.DialogUtil;
import com.garvelia.properfuneral.util.EdittextChange;
import com.orhanobut.hawk.Hawk;

/**
 * The activity is its own click listener for both confirm buttons; the select button gets a
 * separate anonymous listener.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener{

    DialogUtil dialogUtil;
    EdittextChange ec1, ec2;

    private Button selectBtn;
    private Button btn1, btn2;

    private TextView storeId_input, storeName_input;
    private EditText dealerCode_input, dealerName_input;
    private LinearLayout payment_layout, payment2_layout;

    private EditText approvalVal1, approvalVal2;
    private CheckBox generalCk, autoLifeCk;
    private Button confirm_btn1, confirm_btn2;
    String mStoreId, mStoreName;
    String mDealerCode ; // 딜러코드
    String mDealerName ;// 딜러 명
    /**
     * Holds the most recently parsed amount and is overwritten by each confirm path before it is
     * sent.
     */
    int mApprovalVal = 0 ;
    Boolean dealerCodeConfirm = false;

    /**
     * Created while the activity is constructed on the main thread, so it is bound to the main
     * looper and posted runnables run on the UI thread.
     */
    Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        //웹뷰 쿠키 제거
        CookieManager cookieManager = CookieManager.getInstance();
        // A null callback means neither removal reports its result.
        cookieManager.removeSessionCookies(null);
        cookieManager.removeAllCookies(null);

        selectBtn = findViewById(R.id.select_btn);

        payment_layout = findViewById(R.id.payment_layout);
        payment2_layout = findViewById(R.id.payment2_layout);
        storeId_input = findViewById(R.id.storeId_input);
        storeName_input = findViewById(R.id.storeName_input);

        dealerCode_input = findViewById(R.id.txtCode_input);
        dealerName_input = findViewById(R.id.txtCodeName_input);
        approvalVal1 = findViewById(R.id.approval_input1);
        approvalVal2 = findViewById(R.id.approval_input2);
        generalCk = findViewById(R.id.checkbox1);
        autoLifeCk = findViewById(R.id.checkbox2);
        confirm_btn1 = findViewById(R.id.confirm_btn1);
        confirm_btn2 = findViewById(R.id.confirm_btn2);

        // Hawk.get returns null for a missing key, and setText(null) then leaves the field empty.
        mStoreId = Hawk.get("STORE_ID");
        mStoreName = Hawk.get("STORE_NAME");
        storeId_input.setText(mStoreId);
        storeName_input.setText(mStoreName);

        dialogUtil = new DialogUtil(this);
        ec1 = new EdittextChange(this, approvalVal1);
        ec2 = new EdittextChange(this, approvalVal2);

        ec1.currencyChange();
        ec2.currencyChange();

        /*경조사 화면 핸들러*/
        confirm_btn1.setOnClickListener(this);
        confirm_btn2.setOnClickListener(this);

        // Opens SelectActivity with no extras.
        selectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), SelectActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Clicks on views with any other id are ignored.
        switch (view.getId()){
            case R.id.confirm_btn1:
                // Always passes 0 here, so this path sends interestType "1" and reads
                // approvalVal1.
                clickBtn(0);
                break;
            case R.id.confirm_btn2:
                clickedConfirmBtn2();
                break;
        }

    }

    /** 결제 버튼 동의사항 체크 후 결제 화면으로 이동 */
    public void clickBtn(int interestVal) {
        mDealerCode = dealerCode_input.getText().toString(); // 딜러코드
        mDealerName = dealerName_input.getText().toString(); // 딜러 명
        // Checks run in order, and only the first failing one shows a toast; nothing is launched
        // until both pass.
        if (generalCk.isChecked() == false) {
            Toast.makeText(getApplicationContext(), "동의란에 체크해주세요.", Toast.LENGTH_SHORT).show();

        }

        else if (approvalVal1.getText().toString().equals("")) {
            Toast.makeText(getApplicationContext(), "승인 금액을 입력해주세요.", Toast.LENGTH_SHORT).show();
        }

        else{
            Intent intent = new Intent(getApplicationContext(), PayActivity.class);
            StringBuffer apprSb;

            // interestVal 0 maps to interestType "1" with approvalVal1; any other value maps to
            // "2" and reads approvalVal2.
            if(interestVal == 0){
                intent.putExtra("interestType","1");
                apprSb = new StringBuffer(approvalVal1.getText().toString());
            } else {
                intent.putExtra("interestType","2");
                apprSb = new StringBuffer(approvalVal2.getText().toString());
            }

            //결제금액
            //사용자가 금액입력시 회계용으로 콤마가 표시되어 콤마를 해제해줌.
            for(int i=0; i<apprSb.length(); i++){
                if(apprSb.charAt(i) == ','){
                    apprSb.deleteCharAt(i);
                }
            }

            Log.d("data", "apprSb : " + apprSb);
            // Integer.parseInt throws NumberFormatException for non-digit text or a value outside
            // int range, for example "3000000000".
            mApprovalVal= Integer.parseInt(apprSb.toString());

            intent.putExtra("approvalVal", mApprovalVal);
            intent.putExtra("dealerCode", mDealerCode); // 딜러 코드
            intent.putExtra("dealerName", mDealerName); // 딜러 명
            // wayToPay "0" marks this path; clickedConfirmBtn2 sends "1".
            intent.putExtra("wayToPay","0");

            // A blank dealer code routes through dialog(), which starts the intent only when the
            // user confirms.
            if (mDealerCode.equals("")) dialog(intent);
            else startActivity(intent);

        }
    }



    /**
     * Second confirm path: it checks autoLifeCk and approvalVal2 and always sends interestType "1"
     * with wayToPay "1".
     */
    public void clickedConfirmBtn2(){
        mDealerCode = dealerCode_input.getText().toString(); // 딜러코드
        mDealerName = dealerName_input.getText().toString(); // 딜러 명
        StringBuffer apprSb;

        if (autoLifeCk.isChecked() == false) {
            Toast.makeText(getApplicationContext(), "동의란에 체크해주세요.", Toast.LENGTH_SHORT).show();

        }

        else if (approvalVal2.getText().toString().equals("")) {
            Toast.makeText(getApplicationContext(), "승인 금액을 입력해주세요.", Toast.LENGTH_SHORT).show();
        }

        else{
            apprSb = new StringBuffer(approvalVal2.getText().toString());

            //사용자가 금액입력시 회계용으로 콤마가 표시되어 콤마를 해제해줌.
            for(int i=0; i<apprSb.length(); i++){
                if(apprSb.charAt(i) == ','){
                    apprSb.deleteCharAt(i);
                }
            }

            Log.d("data", "apprSb : " + apprSb);
            mApprovalVal= Integer.parseInt(apprSb.toString());

            Intent intent = new Intent(getApplicationContext(), PayActivity.class);
            Log.d("data", "mApprovalVal : " + mApprovalVal);
            intent.putExtra("dealerName", mDealerName); // 딜러 명
            intent.putExtra("approvalVal", mApprovalVal);
            intent.putExtra("dealerCode", mDealerCode); // 딜러 코드
            intent.putExtra("interestType","1");
            intent.putExtra("wayToPay","1");

            // Same blank dealer code rule as in clickBtn.
            if (mDealerCode.equals("")) dialog(intent);
            else startActivity(intent);
        }
    }

    /*딜러코드 없을 시 다이얼로그*/
    public void dialog(Intent intent) {
        // The worker thread only posts to mHandler, so the dialog is built and shown on the UI
        // thread.
        new Thread(new Runnable() {
            public void run() {//새로운 Thread 생성
                mHandler.post(new Runnable() {
                    public void run() {//UI 스레드에서 다이얼로그 표시
                        // dialogUtil.ab is one shared builder, so each call replaces the title,
                        // message and buttons set by an earlier call.
                        dialogUtil.ab.setTitle("알림");
                        dialogUtil.ab.setMessage("딜러코드 없이 결제를 진행하시겠습니까?");
                        dialogUtil.ab.setPositiveButton("확인",
                                 new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Starts the intent captured from the caller, with the extras it
                                // already holds.
                                startActivity(intent);
                            }
                        });
                        dialogUtil.ab.setNegativeButton("닫기",
                                new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialogUtil.ab.create().cancel();
                            }
                        });
                        dialogUtil.ab.show();
                    }
                });
            }
        }).start();
    }

    /**
     * True only during the two-second window after a first Back press.
     */
    boolean doubleBackToExitPressedOnce = false;

    @Override
    public void onBackPressed() {

        // A second press inside the window falls through to the default Back handling.
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
            return;
        }

        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(this, "버튼을 한 번 더 누르면 종료됩니다.", Toast.LENGTH_SHORT).show();

        // Clears the flag after 2000 ms, so a later press starts the cycle again with a new toast.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                doubleBackToExitPressedOnce=false;
            }
        }, 2000);

    }

    public void hideKeyboard() {
        //* 키보드 가리기
        View view = getCurrentFocus();
        // Without a focused view there is no window token to pass, so nothing is hidden.
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
