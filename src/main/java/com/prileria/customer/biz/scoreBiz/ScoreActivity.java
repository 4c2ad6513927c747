/*
 * Runs a three-panel rating screen for one order. The first panel asks satisfied or unsatisfied,
 * the second offers six toggleable word tags plus free text and a commit button, and the third
 * appears once a grade is accepted. On setup it reads the "code" and "orderId" extras and sends up
 * to three form posts: order details fill the name labels, the ad lookup loads the first image,
 * and the word lists are cached for later. A satisfaction choice fills the tags and switches
 * panels after a short delay. Commit joins the chosen tags and the text into one message and sends
 * it with a grade of 5 or 2. The ad image changes at each step, and adImageUrl records which image
 * is shown so that a tap on it can open the matching link.
 */
package com.prileria.customer.biz.scoreBiz;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.prileria.customer.BaseActivity;
import com.prileria.customer.R;
import com.prileria.customer.biz.faultRecordBiz.FaultReportBean;
import com.prileria.customer.myapis.APIs;
import com.prileria.customer.myapis.GsonHelper;
import com.prileria.customer.myapis.MyAPIHelper;
import com.prileria.customer.myapis.MyCallback;
import com.prileria.customer.mydata.SharePrefsHelper;
import com.prileria.customer.utils.MyActivityUtils;

import okhttp3.FormBody;

@Route(path = "/app/activity/score")
public class ScoreActivity extends BaseActivity implements View.OnClickListener {
    private ImageView imgLeft;
    private TextView titleMiddle;
    private ImageView imgRight;
    private FrameLayout titleAll;
    private ImageView ivImg;
    private ImageView ivFeedback;

    private TextView tvName1;
    private LinearLayout llSatisfied;
    private LinearLayout llUnsatisfied;

    private ImageView ivSatisfied;
    private TextView tvSatisfied;
    private ImageView ivUnsatisfied;
    private TextView tvUnsatisfied;
    private TextView tvOk;
    private LinearLayout llLayout1;

    private TextView tvName2;
    private EditText etContent;
    private TextView tvCommit;
    private LinearLayout llLayout2;

    private TextView tvName3;
    private TextView tvCommit2;
    private LinearLayout llLayout3;

    private TextView tvSatisfied1;
    private TextView tvSatisfied2;
    private TextView tvSatisfied3;
    private TextView tvSatisfied4;
    private TextView tvSatisfied5;
    private TextView tvSatisfied6;

    /**
     * Set to 1 by a satisfied choice and 0 by an unsatisfied one. Commit sends grade "5" for 1 and
     * "2" otherwise. It starts at 1.
     */
    private int satisfiedFlag=1;
    /**
     * URL last handed to loadImg. It stays null until the first ad image loads, and while it is
     * null a tap on the image does nothing.
     */
    private String adImageUrl;
    /**
     * Value of the "code" extra. It is sent as mac_address in the ad lookup and passed on to the
     * fault report screen.
     */
    private String code;
    private String orderId;
    /**
     * Both word lists from the satisfaction endpoint. It is null until that response arrives, and
     * until then the tags keep the text from the layout.
     */
    private MySatisfiedBean.DataBean satisfiedData;
    /**
     * Ad slots from the ad lookup. It is set only when that response succeeds, and every later
     * loadImg call reads from it.
     */
    private ScoreAdBean.DataBean.AdvertiseBean myADdata;
    /**
     * Rebuilt from an empty string on each commit tap.
     */
    private String orderMessage;

    /**
     * Selection state of the six tags, one flag per view. The flags toggle independently and are
     * never reset by a satisfaction choice. Commit reads these flags, not the colours of the
     * views.
     */
    private boolean flag1=false;
    private boolean flag2=false;
    private boolean flag3=false;
    private boolean flag4=false;
    private boolean flag5=false;
    private boolean flag6=false;


    /**
     * Finds and wires the views, then starts the requests. The order and ad lookups run only when
     * their extra is non-empty, while the word lists are fetched whenever an intent is present.
     */
    @Override
    protected void initData() {
        // ADJUST_PAN shifts the window instead of resizing it, so the text field stays visible
        // above the soft keyboard.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        imgLeft = findViewById(R.id.img_left);
        titleMiddle = findViewById(R.id.title_middle);
        imgRight = findViewById(R.id.img_right);
        titleAll = findViewById(R.id.title_all);
        ivImg = findViewById(R.id.iv_img);
        ivFeedback = findViewById(R.id.iv_feedback);
        tvName1 = findViewById(R.id.tv_name1);
        llSatisfied = findViewById(R.id.ll_satisfied);
        llUnsatisfied = findViewById(R.id.ll_unsatisfied);
        ivSatisfied = findViewById(R.id.iv_satisfied);
        ivUnsatisfied = findViewById(R.id.iv_unsatisfied);
        tvOk = findViewById(R.id.tv_ok);
        llLayout1 = findViewById(R.id.ll_layout1);
        tvName2 = findViewById(R.id.tv_name2);
        etContent = findViewById(R.id.et_content);
        tvCommit = findViewById(R.id.tv_commit);
        llLayout2 = findViewById(R.id.ll_layout2);
        tvName3 = findViewById(R.id.tv_name3);
        tvCommit2 = findViewById(R.id.tv_commit2);
        llLayout3=findViewById(R.id.ll_layout3);


        tvSatisfied = findViewById(R.id.tv_satisfied);
        tvUnsatisfied = findViewById(R.id.tv_unsatisfied);

        tvSatisfied1 = findViewById(R.id.tv_satisfied1);
        tvSatisfied2 = findViewById(R.id.tv_satisfied2);
        tvSatisfied3 = findViewById(R.id.tv_satisfied3);
        tvSatisfied4 = findViewById(R.id.tv_satisfied4);
        tvSatisfied5 = findViewById(R.id.tv_satisfied5);
        tvSatisfied6 = findViewById(R.id.tv_satisfied6);


        imgLeft.setOnClickListener(this);
        ivImg.setOnClickListener(this);
        ivFeedback.setOnClickListener(this);
        llSatisfied.setOnClickListener(this);
        llUnsatisfied.setOnClickListener(this);
        tvOk.setOnClickListener(this);
        etContent.setOnClickListener(this);
        tvCommit.setOnClickListener(this);
        tvCommit2.setOnClickListener(this);

        tvSatisfied1.setOnClickListener(this);
        tvSatisfied2.setOnClickListener(this);
        tvSatisfied3.setOnClickListener(this);
        tvSatisfied4.setOnClickListener(this);
        tvSatisfied5.setOnClickListener(this);
        tvSatisfied6.setOnClickListener(this);



        titleMiddle.setText(getString(R.string.tv_score));
        Intent intent = getIntent();
        if (intent!=null){
            code = intent.getStringExtra("code");
            orderId = intent.getStringExtra("orderId");
            Log.i("cl","评价: "+code);
            Log.i("cl","评价: "+orderId);
            // A missing extra reads as null, and the matching request is then skipped.
            if (!TextUtils.isEmpty(orderId)){
                postOrderInfor(orderId);
            }
            if (!TextUtils.isEmpty(code)){
                postScoreAD(code);
            }
            postSatisfied();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_score;
    }

    /**
     * Trims the typed text, so input made only of spaces counts as empty.
     */
    private String getEtContent() {
        return etContent.getText().toString().trim();
    }

    /**
     * @param code
     * 评价广告
     * */
    private void postScoreAD(String code) {
        // mac_address carries code, and module_key asks for the three ad slots this screen uses.
        FormBody mBody=new FormBody.Builder()
                .add("mac_address",code)
                .add("module_key","remark,remark_one,remark_two")
                .build();
        MyAPIHelper.getInstance().request(mBody, APIs.SCORE_AD, new MyCallback() {
            @Override
            public void onResponse(String response) {
                ScoreAdBean scoreAdBean = GsonHelper.getInstance().fromJson(response, ScoreAdBean.class);
                // When the response has code 0 and data, the first image of the remark slot is
                // shown. Any other parsed response shows its message as a tip.
                if (scoreAdBean!=null&&scoreAdBean.getCode()==0&&scoreAdBean.getData()!=null){
                    myADdata = scoreAdBean.getData().getAdvertise();
                    // Only remark is shown here. remark_one and remark_two are loaded by later
                    // taps.
                    if (myADdata.getRemark()!=null){
                        loadImg(myADdata.getRemark().get(0).getImage_url());
                    }
                }else if (scoreAdBean!=null){
                    MyActivityUtils.getIntance().showTip(mActivity,scoreAdBean.getMessage());
                }
            }

            @Override
            public void onFailure(String reason) {

            }
        });
    }

    /**
     * @param orderId
     * 订单信息
     * */
    private void postOrderInfor(String orderId) {
        // The uid comes from the saved operate_uid and is empty if none was saved.
        String uid = SharePrefsHelper.getInstance().getString("operate_uid", "");
        FormBody mBody=new FormBody.Builder()
                .add("order_id",orderId)
                .add("uid",uid)
                .build();
        MyAPIHelper.getInstance().request(mBody, APIs.HOME_ORDER_INFOR, new MyCallback() {
            @Override
            public void onResponse(String response) {
                OrderInforBean orderInforBean = GsonHelper.getInstance().fromJson(response, OrderInforBean.class);
                // All three panels show the same toilet name, so the right label is shown
                // whichever panel is visible.
                if (orderInforBean!=null&&orderInforBean.getCode()==0){
                    tvName1.setText(orderInforBean.getData().getOrder().getToilet_name());
                    tvName2.setText(orderInforBean.getData().getOrder().getToilet_name());
                    tvName3.setText(orderInforBean.getData().getOrder().getToilet_name());
                }else if (orderInforBean!=null){
                    MyActivityUtils.getIntance().showTip(mActivity,orderInforBean.getMessage());
                }
            }

            @Override
            public void onFailure(String reason) {

            }
        });
    }

    /**
     * 满意度评价
     * */
    private void postSatisfied() {
        // An empty form: this request sends no order or user data.
        FormBody mBody=new FormBody.Builder()
                .build();
        MyAPIHelper.getInstance().request(mBody, APIs.SCORE_SATISFIED, new MyCallback() {
            @Override
            public void onResponse(String response) {
                MySatisfiedBean mySatisfiedBean = GsonHelper.getInstance().fromJson(response, MySatisfiedBean.class);
                if (mySatisfiedBean!=null&&mySatisfiedBean.getCode()==0){
                    // The lists are only cached here. The tags are filled when the user picks
                    // satisfied or unsatisfied.
                    satisfiedData = mySatisfiedBean.getData();
                }else if (mySatisfiedBean!=null){
                    MyActivityUtils.getIntance().showTip(mActivity,mySatisfiedBean.getMessage());
                }
            }

            @Override
            public void onFailure(String reason) {

            }
        });
    }

    /**
     * 评分接口
     * */

    private void postGrade(String orderId, String score, final String content) {
        // order_id falls back to an empty string when orderId is null, because the extra may be
        // absent.
        String uid = SharePrefsHelper.getInstance().getString("operate_uid", "");
        FormBody mBody=new FormBody.Builder()
                .add("order_id",orderId==null?"":orderId)
                .add("order_grade",score)
                .add("order_message",content)
                .add("uid",uid)
                .build();
        MyAPIHelper.getInstance().request(mBody, APIs.HOME_SCORE, new MyCallback() {
            @Override
            public void onResponse(String response) {
                // Only the code and the message of the reply are read, and FaultReportBean is the
                // type used to parse them.
                FaultReportBean faultReportBean = GsonHelper.getInstance().fromJson(response, FaultReportBean.class);
                if (faultReportBean!=null&&faultReportBean.getCode()==0){
                    // On success both earlier panels are hidden and the final panel with its close
                    // button is shown. Any other parsed response shows its message and leaves the
                    // form as it is.
                    llLayout3.setVisibility(View.VISIBLE);
                    llLayout2.setVisibility(View.GONE);
                    llLayout1.setVisibility(View.GONE);

                }else if (faultReportBean!=null){
                    MyActivityUtils.getIntance().showTip(mActivity,faultReportBean.getMessage());
                }
            }

            @Override
            public void onFailure(String reason) {

            }
        });
    }

    /**
     * Records the URL before loading so that a later tap on the image can be matched to its slot.
     * Glide draws the image with 30 px rounded corners at a 300 by 300 target size.
     */
    private void loadImg(String url) {
        adImageUrl=url;
        //圆角的广告图片
        RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(30))
                .override(300, 300);
        Glide.with(mActivity).load(url).apply(options).into(ivImg);
    }


    /**
     * Handles every tap registered in initData.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_left:
                mActivity.finish();
                break;
            case R.id.iv_img:
                // Slots are checked in order remark, remark_one, remark_two. The first one whose
                // image matches adImageUrl and whose ad_url is not "/" opens the h5 page with that slot's
                // URL and title. An ad_url of "/", an absent slot or a tap before any ad has loaded
                // opens nothing.
                if (adImageUrl==null){
                    break;
                }
                // Each branch compares the current URL with the first image of that slot only. If
                // the same image URL sits in more than one slot, the earliest slot wins.
                if (myADdata.getRemark()!=null&&adImageUrl.equals(myADdata.getRemark().get(0).getImage_url())
                        && !myADdata.getRemark().get(0).getAd_url().equals("/")){
                    ARouter.getInstance().build("/app/activity/h5").withString("key", myADdata.getRemark().get(0).getAd_url())
                            .withString("adTitle",myADdata.getRemark().get(0).getTitle()).navigation();
                }else if (myADdata.getRemark_one()!=null&&adImageUrl.equals(myADdata.getRemark_one().get(0).getImage_url())
                        && !myADdata.getRemark_one().get(0).getAd_url().equals("/")){
                    ARouter.getInstance().build("/app/activity/h5").withString("key", myADdata.getRemark_one().get(0).getAd_url())
                            .withString("adTitle", myADdata.getRemark_one().get(0).getTitle()).navigation();
                }else if (myADdata.getRemark_two()!=null&&adImageUrl.equals(myADdata.getRemark_two().get(0).getImage_url())
                        && !myADdata.getRemark_two().get(0).getAd_url().equals("/")){
                    ARouter.getInstance().build("/app/activity/h5").withString("key", myADdata.getRemark_two().get(0).getAd_url())
                            .withString("adTitle",myADdata.getRemark_two().get(0).getTitle()).navigation();
                }
                break;
            /*反馈*/
            case R.id.iv_feedback:
                // Opens the fault report screen with key "1" and the same code, then closes this
                // screen.
                ARouter.getInstance().build("/app/activity/fault/report").withString("key", "1").withString("code",code).navigation();
                mActivity.finish();
                break;
            /*满意*/
            case R.id.ll_satisfied:
                // Selecting satisfied later makes commit send grade 5.
                satisfiedFlag=1;
                ivSatisfied.setBackground(getResources().getDrawable(R.drawable.sel_satisfied_bg));
                // The six tags are filled from the satisfied word list once it has loaded.
                if (satisfiedData!=null){
                    tvSatisfied1.setText(satisfiedData.getSatisfied().get(0).getWord());
                    tvSatisfied2.setText(satisfiedData.getSatisfied().get(1).getWord());
                    tvSatisfied3.setText(satisfiedData.getSatisfied().get(2).getWord());
                    tvSatisfied4.setText(satisfiedData.getSatisfied().get(3).getWord());
                    tvSatisfied5.setText(satisfiedData.getSatisfied().get(4).getWord());
                    tvSatisfied6.setText(satisfiedData.getSatisfied().get(5).getWord());
                }
                // The tag panel replaces the choice panel after 300 ms, so the highlighted choice
                // stays on screen for that moment. Clicks arrive on the UI thread, so this handler
                // and its callback run there as well.
                Handler handler = new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        llLayout2.setVisibility(View.VISIBLE);
                        llLayout1.setVisibility(View.GONE);
                        return false;
                    }
                });
                handler.sendEmptyMessageDelayed(0,300);
                // Only the label of the chosen option turns orange.
                tvSatisfied.setTextColor(Color.parseColor("#FF8A32"));
                // The ad switches to the first remark_one image once a satisfaction choice is
                // made, when the ads have loaded.
                if (myADdata!=null&&myADdata.getRemark_one()!=null){
                    loadImg(myADdata.getRemark_one().get(0).getImage_url());
                }
                break;
            /*不满意*/
            case R.id.ll_unsatisfied:
                // Selecting unsatisfied later makes commit send grade 2.
                satisfiedFlag=0;
                ivUnsatisfied.setBackground(getResources().getDrawable(R.drawable.sel_unsatisfied_bg));
                // The six tags are filled from the not_satisfied word list once it has loaded.
                if (satisfiedData!=null){
                    tvSatisfied1.setText(satisfiedData.getNot_satisfied().get(0).getWord());
                    tvSatisfied2.setText(satisfiedData.getNot_satisfied().get(1).getWord());
                    tvSatisfied3.setText(satisfiedData.getNot_satisfied().get(2).getWord());
                    tvSatisfied4.setText(satisfiedData.getNot_satisfied().get(3).getWord());
                    tvSatisfied5.setText(satisfiedData.getNot_satisfied().get(4).getWord());
                    tvSatisfied6.setText(satisfiedData.getNot_satisfied().get(5).getWord());
                }

                // Same 300 ms switch to the tag panel as the satisfied branch.
                Handler handler1 = new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        llLayout2.setVisibility(View.VISIBLE);
                        llLayout1.setVisibility(View.GONE);
                        return false;
                    }
                });
                handler1.sendEmptyMessageDelayed(0,300);
                // The ad switches to the first remark_one image here too, once the ads have
                // loaded.
                tvUnsatisfied.setTextColor(Color.parseColor("#FF8A32"));
                if (myADdata!=null&&myADdata.getRemark_one()!=null){
                    loadImg(myADdata.getRemark_one().get(0).getImage_url());
                }
                break;
            /*ok*/
            case R.id.tv_ok:
                // Closes the screen without sending anything.
                mActivity.finish();
                break;
            /*满意度评价*/
            case R.id.tv_satisfied1:
                // Each tag toggles between a yellow background with white text and the default
                // selector background with grey text, and flips its flag to match.
                if (!flag1){
                    tvSatisfied1.setBackground(getResources().getDrawable(R.drawable.bg_tv_yellow));
                    tvSatisfied1.setTextColor(Color.parseColor("#ffffff"));
                    flag1=true;
                }else {
                    tvSatisfied1.setBackground(getResources().getDrawable(R.drawable.selector_psd_update));
                    tvSatisfied1.setTextColor(Color.parseColor("#666666"));
                    flag1=false;
                }
                break;
            case R.id.tv_satisfied2:
                if (!flag2){
                    tvSatisfied2.setBackground(getResources().getDrawable(R.drawable.bg_tv_yellow));
                    tvSatisfied2.setTextColor(Color.parseColor("#ffffff"));
                    flag2=true;
                }else {
                    tvSatisfied2.setBackground(getResources().getDrawable(R.drawable.selector_psd_update));
                    tvSatisfied2.setTextColor(Color.parseColor("#666666"));
                    flag2=false;
                }
                break;
            case R.id.tv_satisfied3:
                if (!flag3){
                    tvSatisfied3.setBackground(getResources().getDrawable(R.drawable.bg_tv_yellow));
                    tvSatisfied3.setTextColor(Color.parseColor("#ffffff"));
                    flag3=true;
                }else {
                    tvSatisfied3.setBackground(getResources().getDrawable(R.drawable.selector_psd_update));
                    tvSatisfied3.setTextColor(Color.parseColor("#666666"));
                    flag3=false;
                }
                break;
            case R.id.tv_satisfied4:
                if (!flag4){
                    tvSatisfied4.setBackground(getResources().getDrawable(R.drawable.bg_tv_yellow));
                    tvSatisfied4.setTextColor(Color.parseColor("#ffffff"));
                    flag4=true;
                }else {
                    tvSatisfied4.setBackground(getResources().getDrawable(R.drawable.selector_psd_update));
                    tvSatisfied4.setTextColor(Color.parseColor("#666666"));
                    flag4=false;
                }
                break;
            case R.id.tv_satisfied5:
                if (!flag5){
                    tvSatisfied5.setBackground(getResources().getDrawable(R.drawable.bg_tv_yellow));
                    tvSatisfied5.setTextColor(Color.parseColor("#ffffff"));
                    flag5=true;
                }else {
                    tvSatisfied5.setBackground(getResources().getDrawable(R.drawable.selector_psd_update));
                    tvSatisfied5.setTextColor(Color.parseColor("#666666"));
                    flag5=false;
                }
                break;
            case R.id.tv_satisfied6:
                if (!flag6){
                    tvSatisfied6.setBackground(getResources().getDrawable(R.drawable.bg_tv_yellow));
                    tvSatisfied6.setTextColor(Color.parseColor("#ffffff"));
                    flag6=true;
                }else {
                    tvSatisfied6.setBackground(getResources().getDrawable(R.drawable.selector_psd_update));
                    tvSatisfied6.setTextColor(Color.parseColor("#666666"));
                    flag6=false;
                }
                break;
            /*提交评分*/
            case R.id.tv_commit:
                // Example: tags 1 and 3 selected with the texts A and C, plus the typed text "ok",
                // give "A,C,ok". With no typed text the result is "A,C," with a trailing comma.
                // Tags are joined in view order, not in the order they were tapped.
                orderMessage="";
                if (flag1){
                    orderMessage=tvSatisfied1.getText().toString().trim()+",";
                }
                if (flag2){
                    orderMessage=orderMessage+tvSatisfied2.getText().toString().trim()+",";
                }

                if (flag3){
                    orderMessage=orderMessage+tvSatisfied3.getText().toString().trim()+",";
                }
                if (flag4){
                    orderMessage=orderMessage+tvSatisfied4.getText().toString().trim()+",";
                }
                if (flag5){
                    orderMessage=orderMessage+tvSatisfied5.getText().toString().trim()+",";
                }
                if (flag6){
                    orderMessage=orderMessage+tvSatisfied6.getText().toString().trim()+",";
                }

                if (!TextUtils.isEmpty(getEtContent())){
                    orderMessage=orderMessage+getEtContent();
                }
                // With no tag selected and no text typed, nothing is sent and a tip asks the user
                // to rate.
                if (!TextUtils.isEmpty(orderMessage)){
                    // The grade comes from the earlier choice: 5 for satisfied, 2 otherwise.
                    if (satisfiedFlag==1){
                        postGrade(orderId,"5",orderMessage);
                    }else {
                        postGrade(orderId,"2",orderMessage);
                    }
                }else {
                    MyActivityUtils.getIntance().showTip(mActivity,"请评价~");
                }

                // The remark_two image loads on every commit tap once the ads have loaded, whether
                // or not a request was sent.
                if (myADdata!=null&&myADdata.getRemark_two()!=null){
                    loadImg(myADdata.getRemark_two().get(0).getImage_url());
                }
                break;
            /*close*/
            case R.id.tv_commit2:
                // Goes to the home route and finishes this screen.
                ARouter.getInstance().build("/app/activity/home").navigation();
                mActivity.finish();
                break;

        }
    }
}
