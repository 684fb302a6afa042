/*
 * Runs the home screen: it shows login state, opens dialogs for login, registration, membership
 * and practice selection, and starts the dictionary, terms and practice screens. onCreate connects
 * the billing checkout, the server API and the views, then checkLogin switches the button set
 * between logged-in and logged-out layouts. The fetched practice list and the application's
 * dictionary list act as caches that login, logout, purchase and unlock each reset to null, so the
 * next use refetches them for the new account state. Purchases go from makePurchase through the
 * checkout purchase flow to PurchaseListener, which reports the bought item to the server; on
 * startup, InventoryCallback consumes any owned plan items.
 */
package hk.alrodex.fcjonlineandroid;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.reward.RewardedVideoAd;

import hk.alrodex.fcjonlineandroid.async.GetPracticeListCallback;
import hk.alrodex.fcjonlineandroid.async.GetTsCallback;
import hk.alrodex.fcjonlineandroid.async.GetUserCallback;
import hk.alrodex.fcjonlineandroid.async.LoginCallback;
import hk.alrodex.fcjonlineandroid.async.StringCallback;
import hk.alrodex.fcjonlineandroid.model.Practice;
import hk.alrodex.fcjonlineandroid.model.User;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

import net.obvirix.android.LStorage;

import org.solovyev.android.checkout.ActivityCheckout;
import org.solovyev.android.checkout.BillingRequests;
import org.solovyev.android.checkout.Checkout;
import org.solovyev.android.checkout.EmptyRequestListener;
import org.solovyev.android.checkout.Inventory;
import org.solovyev.android.checkout.ProductTypes;
import org.solovyev.android.checkout.Purchase;

/**
 * Activity behind the home screen; every server call returns through a callback, and the UI is
 * updated inside those callbacks.
 */
public class Home extends AppCompatActivity{
    /**
     * Same object as this activity, kept so anonymous listeners can pass it where a Context is
     * needed.
     */
    private Context ctx;

    private TextView news;
    private ImageView start_btn, reg_btn, login_btn, dict_btn, about_btn, member_btn, trial_btn;
    private TextView terms_btn, trial_count;

    /**
     * Dialogs are kept in fields because listeners created later dismiss or check them, for
     * example PurchaseListener closes purchase_dialog, member_dialog and practice_dialog.
     */
    private AlertDialog reg_dialog, login_dialog, practice_dialog,
                        err_dialog, member_dialog, purchase_info_dialog, purchase_dialog, trial_unlock_dialog;

    private MyApp app;
    private LoadingBox loading;
    private FCJOnlineAPI fcjOnline;

    private RewardedVideoAd mRewardedVideoAd;
    /**
     * At most one countdown runs, because startCount cancels the previous timer before creating a
     * new one.
     */
    private CountDownTimer ad_timer;

    /**
     * Cached practice list; null means it must be fetched again before the practice dialog can
     * open.
     */
    private ArrayList<Practice> practiceList;

    private ArrayAdapter<String> inputAdapter, exerciseAdapter;
    private List<String> inputs, exercises;
    /**
     * Kept in step with exercises, index for index, so a spinner position can be mapped back to
     * its Practice object.
     */
    private ArrayList<Practice> exercise_objs;

    private LinearLayout trial_count_box;
    private RelativeLayout trial_box;

    /**
     * Set only when the member dialog loads the user, and sent to the server by PurchaseListener
     * with each bought item.
     */
    private String my_email;

    //IAB
    private final ActivityCheckout mCheckout = org.solovyev.android.checkout.Checkout.forActivity(this, MyApp.getInstance().getBilling());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home);

        ctx = this;

        this.app = (MyApp) getApplicationContext();

        // The checkout must be started before the purchase flow is created and the inventory is
        // requested.
        mCheckout.start();

        // Registers PurchaseListener as the receiver of results from every later purchase request
        // made with getPurchaseFlow.
        mCheckout.createPurchaseFlow(new PurchaseListener());

        // Requests all purchases so that InventoryCallback can consume owned plan items at
        // startup.
        mCheckout.loadInventory(Inventory.Request.create().loadAllPurchases(), new InventoryCallback());

        //init server
        this.fcjOnline = FCJOnlineAPI.getInstance(this);

        // The loading box has to exist before checkLogin runs, because checkLogin shows it at
        // once.
        this.loading = new LoadingBox(ctx);

        //init UI
        this.news = (TextView) findViewById(R.id.news);
        this.start_btn = (ImageView) findViewById(R.id.start_btn);
        this.reg_btn = (ImageView) findViewById(R.id.reg_btn);
        this.login_btn = (ImageView) findViewById(R.id.login_btn);
        this.dict_btn = (ImageView) findViewById(R.id.dict_btn);
        this.about_btn = (ImageView) findViewById(R.id.about_btn);
        this.terms_btn = (TextView) findViewById(R.id.terms_btn);
        this.member_btn = (ImageView) findViewById(R.id.member_btn);
        this.trial_btn = (ImageView) findViewById(R.id.trial_btn);
        this.trial_count = (TextView) findViewById(R.id.trial_count);
        this.trial_count_box = (LinearLayout) findViewById(R.id.trial_count_box);
        this.trial_box = (RelativeLayout) findViewById(R.id.trial_box);

        // startCount and checkLogin change the trial and navigation views, so they run only after
        // every view field is assigned.
        startCount();

        checkLogin();

        //fullscreen
        getSupportActionBar().hide();

        //check news
        this.fcjOnline.getNews(new StringCallback() {
            @Override
            public void action(String news_str) {
                news.setText(news_str);
            }
        });

        this.trial_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // the rewarded video ad is never created, so skip loading when it is missing
                if (!isTrial() && mRewardedVideoAd != null) {
                    mRewardedVideoAd.loadAd(getString(R.string.ad_video_unit_id), new AdRequest.Builder().build());
                    loading.show();
                }
            }
        });

        this.start_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fetches only when nothing is cached; a cached list opens the dialog straight
                // away.
                if (practiceList == null) {
                    loading.show();

                    fcjOnline.getPracticeList(new GetPracticeListCallback() {

                        @Override
                        public void action(ArrayList<Practice> list){
                            loading.hide();
                            practiceList = list;

                            // The dialog opens only after the list arrives, because
                            // showPracticeDialog loops over practiceList.
                            showPracticeDialog();
                        }

                        @Override
                        public void error(){
                            loading.hide();
                            Toast.makeText(ctx, "無法讀取字表，請檢查網絡", Toast.LENGTH_LONG).show();
                        }
                    });
                }else{
                    showPracticeDialog();
                }

            }
        });

        this.member_btn.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {

                // Fetches the user again on each tap, so the dialog always shows current account
                // data.
                fcjOnline.getUser(new GetUserCallback() {
                    @Override
                    public void action(User user) {
                        // No user means the session is gone, so the home buttons are reset to the
                        // logged-out layout instead of showing the dialog.
                        if (user == null) {
                            checkLogin();
                            return;
                        }

                        AlertDialog.Builder builder;
                        LayoutInflater inf = getLayoutInflater();
                        View view = inf.inflate(R.layout.member_dialog, null, false);

                        builder = new AlertDialog.Builder(ctx);
                        builder.setView(view);
                        builder.setNegativeButton("確認",null);
                        member_dialog = builder.create();
                        member_dialog.show();

                        TextView buy = (TextView) view.findViewById(R.id.buy);
                        TextView logout = (TextView) view.findViewById(R.id.logout);
                        TextView name = (TextView) view.findViewById(R.id.name);
                        TextView period = (TextView) view.findViewById(R.id.period);
                        TextView period_title = (TextView) view.findViewById(R.id.period_title);
                        TextView type = (TextView) view.findViewById(R.id.type);

                        name.setText(user.getName());
                        type.setText(user.getAccountType());
                        my_email = user.getEmail();

                        // The account type decides the layout: "零售用戶" shows the expiry date and
                        // hides the buy link, "學生帳號" hides both, and any other type hides the date
                        // and offers the buy link.
                        if (user.getAccountType().equals("零售用戶")) {
                            period_title.setVisibility(View.VISIBLE);
                            period.setVisibility(View.VISIBLE);
                            period.setText(user.getExpiredDate());
                            buy.setVisibility(View.GONE);
                        }else if (user.getAccountType().equals("學生帳號")) {
                            period_title.setVisibility(View.GONE);
                            period.setVisibility(View.GONE);
                            buy.setVisibility(View.GONE);
                        }else {
                            period_title.setVisibility(View.GONE);
                            period.setVisibility(View.GONE);
                            buy.setVisibility(View.VISIBLE);
                        }

                        buy.setOnClickListener(new View.OnClickListener(){

                            @Override
                            public void onClick(View v) {
                                makePurchase();
                            }
                        });

                        logout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Logout clears both cached lists so no content loaded for this
                                // account is shown to the next one, then checkLogin restores the
                                // logged-out buttons.
                                app.dictList = null;
                                practiceList = null;
                                fcjOnline.logout();
                                member_dialog.dismiss();
                                checkLogin();
                            }
                        });

                        // getButton returns the button only after show(), which is why the styling
                        // comes after member_dialog.show().
                        Button bn = member_dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                        bn.setTextColor(ContextCompat.getColor(ctx, R.color.colorDialog));
                    }
                });
            }
        });

        this.reg_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRegDialog();
            }
        });

        this.login_btn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {

                AlertDialog.Builder builder;
                LayoutInflater inf = getLayoutInflater();
                View view = inf.inflate(R.layout.login_dialog, null, false);

                builder = new AlertDialog.Builder(ctx);
                builder.setView(view);
                // The buttons get null listeners here; after show(), the positive button gets its
                // own click listener, so a failed check leaves the dialog open instead of letting
                // it close automatically.
                builder.setPositiveButton("確定",null);
                builder.setNegativeButton("取消",null);
                login_dialog = builder.create();
                login_dialog.show();

                final TextView show_normal_user = (TextView) view.findViewById(R.id.show_normal_user);
                final TextView show_school_user = (TextView) view.findViewById(R.id.show_school_user);

                final LinearLayout normal_user = (LinearLayout) view.findViewById(R.id.normal_user);
                final LinearLayout school_user = (LinearLayout) view.findViewById(R.id.school_user);

                final EditText school_id = (EditText) view.findViewById(R.id.school_id);
                final EditText school_email = (EditText) view.findViewById(R.id.school_email);
                final EditText school_password = (EditText) view.findViewById(R.id.school_password);
                final EditText email = (EditText) view.findViewById(R.id.email);
                final EditText password = (EditText) view.findViewById(R.id.password);
                TextView forget_pwd = (TextView) view.findViewById(R.id.forget_pwd);
                forget_pwd.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Uri uri = Uri.parse("http://typingsite.example/index.php/tc/user/forget_pwd");
                        Intent it  = new Intent(Intent.ACTION_VIEW,uri);
                        startActivity(it);
                    }
                });

                // The two tab labels switch between the normal and school login panels; the active
                // label gets the dialog colour and the other gets the overlay colour.
                show_normal_user.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        school_user.setVisibility(View.GONE);
                        normal_user.setVisibility(View.VISIBLE);
                        show_normal_user.setTextColor(ContextCompat.getColor(ctx, R.color.colorDialog));
                        show_school_user.setTextColor(ContextCompat.getColor(ctx, R.color.black_overlay));
                    }
                });

                show_school_user.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        school_user.setVisibility(View.VISIBLE);
                        normal_user.setVisibility(View.GONE);
                        show_normal_user.setTextColor(ContextCompat.getColor(ctx, R.color.black_overlay));
                        show_school_user.setTextColor(ContextCompat.getColor(ctx, R.color.colorDialog));
                    }
                });

                Button bp = login_dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                Button bn = login_dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                bp.setTextColor(ContextCompat.getColor(ctx, R.color.colorDialog));
                bn.setTextColor(ContextCompat.getColor(ctx, R.color.colorDialog));

                bp.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The login type is taken from which panel is visible: the visible normal
                        // panel means an email and password login, anything else means the school
                        // login with its extra school id.
                        if (normal_user.getVisibility() == View.VISIBLE) {
                            String emailStr = email.getText().toString();
                            String passwordStr = password.getText().toString();

                            // Empty fields are rejected locally and no request is sent; the server
                            // sees only non-empty credentials.
                            if (emailStr.equals("") || passwordStr.equals("")) {
                                showErrDialog("你輸入錯誤的電郵或密碼。請重新輸入。");
                            } else {
                                loading.show();

                                fcjOnline.login(emailStr, passwordStr, new LoginCallback() {
                                    @Override
                                    public void action(boolean result, String account_type, String expired_date) {
                                        loading.hide();
                                        // A successful login clears both caches, because practice
                                        // and dictionary content can depend on the account, then
                                        // refreshes the home buttons.
                                        if (result) {
                                            //refresh
                                            app.dictList = null;
                                            practiceList = null;
                                            login_dialog.dismiss();
                                            checkLogin();
                                        } else {
                                            showErrDialog("你輸入錯誤的電郵或密碼。請重新輸入。");
                                        }
                                    }
                                });

                            }
                        }else{
                            String schoolIdStr = school_id.getText().toString();
                            String schoolEmailStr = school_email.getText().toString();
                            String schoolPasswordStr = school_password.getText().toString();

                            if (schoolIdStr.equals("") || schoolEmailStr.equals("") || schoolPasswordStr.equals("")) {
                                showErrDialog("你輸入錯誤的學校編號，學生帳號或密碼。");
                            } else {
                                loading.show();

                                // The school login uses the overload that also takes the school
                                // id; on success it clears the caches and refreshes just like the
                                // normal login.
                                fcjOnline.login(schoolEmailStr, schoolPasswordStr, schoolIdStr, new LoginCallback() {
                                    @Override
                                    public void action(boolean result, String account_type, String expired_date) {
                                        loading.hide();
                                        if (result) {
                                            //refresh
                                            app.dictList = null;
                                            practiceList = null;
                                            login_dialog.dismiss();
                                            checkLogin();
                                        } else {
                                            showErrDialog("你輸入錯誤的學校編號，學生帳號或密碼。");
                                        }
                                    }
                                });

                            }
                        }
                    }
                });
            }
        });

        this.dict_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Home.this, Dictionary.class);
                startActivity(intent);
            }
        });

        this.about_btn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse("http://developer.example");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });

        this.terms_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Home.this, Terms.class);
                startActivity(intent);
            }
        });

    }

    /**
     * Shows a dialog that cannot be dismissed until its confirm image is tapped. The tap fetches
     * the server timestamp, stores it under "unlock_time", clears both caches and restarts the
     * countdown. The start time comes from the server, not from the device clock.
     */
    private void unlockTrial(){
        LayoutInflater inf = getLayoutInflater();
        View view = inf.inflate(R.layout.trial_unlock_dialog, null, false);

        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(ctx);
        builder.setView(view);
        builder.setCancelable(false);
        trial_unlock_dialog = builder.create();
        trial_unlock_dialog.show();

        ImageView conf_trial_btn = (ImageView) view.findViewById(R.id.conf_trial_btn);

        conf_trial_btn.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                fcjOnline.getTimestamp(new GetTsCallback(){

                    @Override
                    public void action(String ts){
                        LStorage.store(ctx, "unlock_time", ts);

                        //refresh
                        app.dictList = null;
                        practiceList = null;

                        startCount();
                        // The dialog is dismissed only inside the timestamp callback, so it stays
                        // open until the server answers.
                        trial_unlock_dialog.dismiss();
                    }
                });
            }
        });
    }

    /**
     * When isTrial is true, turns the stored unlock time into the time left in a 15-minute window
     * and runs a once-per-second countdown, or ends the unlock if the window is out of range.
     */
    private void startCount(){
        if (isTrial()) {
            final String unlock_time_str = LStorage.getString(ctx, "unlock_time");
            final Calendar current_cal = Calendar.getInstance();
            Calendar unlock_time_cal = Calendar.getInstance();

            // The stored value is in seconds and is multiplied by 1000 for milliseconds; for
            // example, "1000" gives 1,000,000 ms, and adding 15 minutes gives 1,900,000 ms.
            unlock_time_cal.setTimeInMillis(Long.parseLong(unlock_time_str)*1000);
            unlock_time_cal.add(Calendar.MINUTE, 15);

            // Continuing the example, a current time of 1,400,000 ms leaves 500,000 ms.
            long period = unlock_time_cal.getTimeInMillis() - current_cal.getTimeInMillis();

            // Zero or less means the window is over; more than 1,000,000 ms is longer than the
            // 900,000 ms window plus 100 seconds, which happens when the stored time is over 100
            // seconds ahead of the device clock. Both cases end the unlock.
            if (period > 1000000 || period <= 0){
                endUnlock();
            }else{
                this.trial_btn.setImageResource(R.drawable.top_button_n);
                this.trial_count_box.setVisibility(View.VISIBLE);

                //stop timer
                if (ad_timer != null){
                    ad_timer.cancel();
                }

                ad_timer = new CountDownTimer(period, 1000) {

                    public void onTick(long millisUntilFinished) {
                        // Formats the time left as hours, minutes and seconds with the hours fixed
                        // at zero; 500,000 ms gives 8 minutes and 20 seconds, shown as "00:08:20".
                        String times = String.format("00:%02d:%02d",
                                TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) % 60,
                                TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) % 60);

                        trial_count.setText(times);
                    }

                    public void onFinish() {
                        endUnlock();
                    }
                };
                ad_timer.start();
            }
        }
    }

    /**
     * Clears the stored unlock time, restores the normal trial button image and hides the
     * countdown. Both caches are reset so content is fetched again for the locked state.
     */
    private void endUnlock(){
        //change background button
        LStorage.store(ctx, "unlock_time", "");
        trial_btn.setImageResource(R.drawable.top_button);

        //hide count
        trial_count_box.setVisibility(View.GONE);

        app.dictList = null;
        practiceList = null;
    }

    // trial mode is switched off
    private boolean isTrial(){
        return false;
    }

    /**
     * Shows a purchase information dialog that cannot be cancelled; confirming it opens the plan
     * dialog, where each of the three plans requests its own in-app item through the checkout.
     */
    private void makePurchase(){

        LayoutInflater inf = getLayoutInflater();
        View view = inf.inflate(R.layout.buy_info_dialog, null, false);

        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(ctx);
        builder.setView(view);
        builder.setCancelable(false);
        builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The plan dialog is stored in purchase_dialog before it is shown, so
                // PurchaseListener can close it once the server accepts the purchase.
                purchase_info_dialog.dismiss();

                LayoutInflater inf = getLayoutInflater();
                View view = inf.inflate(R.layout.buy_dialog, null, false);

                AlertDialog.Builder builder;
                builder = new AlertDialog.Builder(ctx);
                builder.setView(view);
                purchase_dialog = builder.create();

                LinearLayout plan1 = (LinearLayout) view.findViewById(R.id.plan1);
                LinearLayout plan2 = (LinearLayout) view.findViewById(R.id.plan2);
                LinearLayout plan3 = (LinearLayout) view.findViewById(R.id.plan3);

                plan1.setOnClickListener(new View.OnClickListener(){

                    @Override
                    public void onClick(View v) {

                        // whenReady postpones the request until the billing connection is ready;
                        // the result reaches PurchaseListener through the shared purchase flow.
                        mCheckout.whenReady(new Checkout.EmptyListener() {
                            @Override
                            public void onReady(BillingRequests requests) {
                                requests.purchase(ProductTypes.IN_APP, "hk.alrodex.fcjonlineandroid.7days", null, mCheckout.getPurchaseFlow());
                            }
                        });
                    }
                });

                plan2.setOnClickListener(new View.OnClickListener(){

                    @Override
                    public void onClick(View v) {

                        mCheckout.whenReady(new Checkout.EmptyListener() {
                            @Override
                            public void onReady(BillingRequests requests) {
                                requests.purchase(ProductTypes.IN_APP, "hk.alrodex.fcjonlineandroid.30days", null, mCheckout.getPurchaseFlow());
                            }
                        });
                    }
                });

                plan3.setOnClickListener(new View.OnClickListener(){

                    @Override
                    public void onClick(View v) {

                        mCheckout.whenReady(new Checkout.EmptyListener() {
                            @Override
                            public void onReady(BillingRequests requests) {
                                requests.purchase(ProductTypes.IN_APP, "hk.alrodex.fcjonlineandroid.90days", null, mCheckout.getPurchaseFlow());
                            }
                        });
                    }
                });

                purchase_dialog.show();
            }
        });

        purchase_info_dialog = builder.create();
        purchase_info_dialog.show();
    }

    /**
     * Shows the loading box until the server returns the current user, then switches between the
     * logged-in layout (member button, large dictionary and about images) and the logged-out
     * layout (register and login buttons, small images).
     */
    private void checkLogin(){
        loading.show();

        fcjOnline.getUser(new GetUserCallback() {
            @Override
            public void action(User user) {
                loading.hide();

                if (user != null) {
                    reg_btn.setVisibility(View.GONE);
                    login_btn.setVisibility(View.GONE);
                    member_btn.setVisibility(View.VISIBLE);
                    dict_btn.setImageResource(R.drawable.button_dictionary_big);
                    about_btn.setImageResource(R.drawable.button_about_us);

                    // The retail and student account types end any running unlock and hide the
                    // trial area; other logged-in types keep it.
                    if (user.getAccountType().equals("零售用戶") || user.getAccountType().equals("學生帳號")) {
                        endUnlock();
                        trial_box.setVisibility(View.GONE);
                    }

                } else {
                    reg_btn.setVisibility(View.VISIBLE);
                    login_btn.setVisibility(View.VISIBLE);
                    member_btn.setVisibility(View.GONE);
                    dict_btn.setImageResource(R.drawable.button_dictionary_small);
                    about_btn.setImageResource(R.drawable.button_about_us_small);
                }
            }
        });
    }

    /**
     * Registration dialog; as with login, the positive button gets its own listener after show()
     * so the dialog stays open when a check fails.
     */
    private void showRegDialog(){
        AlertDialog.Builder builder;
        LayoutInflater inf = getLayoutInflater();
        View view = inf.inflate(R.layout.reg_dialog, null, false);

        builder = new AlertDialog.Builder(ctx);
        builder.setView(view);
        builder.setPositiveButton("確定",null);
        builder.setNegativeButton("取消",null);
        reg_dialog = builder.create();
        reg_dialog.show();

        final EditText name = (EditText) view.findViewById(R.id.name);
        final EditText email = (EditText) view.findViewById(R.id.email);
        final EditText password = (EditText) view.findViewById(R.id.password);
        final EditText confirm_pwd = (EditText) view.findViewById(R.id.confirm_pwd);

        Button bp = reg_dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        Button bn = reg_dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        bp.setTextColor(ContextCompat.getColor(ctx, R.color.colorDialog));
        bn.setTextColor(ContextCompat.getColor(ctx, R.color.colorDialog));

        bp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String emailStr = email.getText().toString();
                String passwordStr = password.getText().toString();
                String confirm_pwdStr = confirm_pwd.getText().toString();
                String nameStr = name.getText().toString();


                // Checks run in this order and only the first failure is shown: empty or badly
                // formed email, then a password shorter than 6, then a mismatch with the
                // confirmation; for example, "abc12" fails the length check.
                if (emailStr.equals("") || passwordStr.equals("") || passwordStr.equals("") ||
                        !Patterns.EMAIL_ADDRESS.matcher(emailStr).matches()) {
                    showErrDialog("你輸入錯誤的電郵或密碼。請重新輸入。");
                }else if (passwordStr.length() < 6){
                    showErrDialog("密碼最小長度為6");
                } else if (!passwordStr.equals(confirm_pwdStr)) {
                    showErrDialog("密碼與確認密碼不一致");
                } else {
                    loading.show();

                    fcjOnline.register(emailStr, passwordStr, nameStr, new StringCallback() {
                        @Override
                        public void action(String res) {
                            loading.hide();

                            // Any reply other than "succ" is reported as an email that is already
                            // registered.
                            if (res.equals("succ")) {
                                reg_dialog.dismiss();
                                // After success checkLogin refreshes the home buttons; whether the
                                // user is now logged in depends on the server session.
                                checkLogin();
                                Toast.makeText(ctx, "註冊成功", Toast.LENGTH_LONG).show();
                            } else {
                                showErrDialog("你輸入的電郵已經註冊，請你輸入另一個電郵。");
                            }
                        }
                    });
                }

            }
        });
    }

    /**
     * Builds the practice dialog from the cached list: one spinner picks the input method, the
     * second lists the exercises for that method, and inactive exercises replace the start button
     * with a warning that leads to purchase or registration. It requires practiceList to be
     * non-null.
     */
    private void showPracticeDialog(){
        AlertDialog.Builder builder;
        LayoutInflater inf = getLayoutInflater();
        View view = inf.inflate(R.layout.parctice_dialog, null, false);

        builder = new AlertDialog.Builder(ctx);
        builder.setView(view);
        builder.setPositiveButton("確定",null);
        builder.setNegativeButton("取消",null);
        practice_dialog = builder.create();
        practice_dialog.show();

        final Spinner input_list = (Spinner) view.findViewById(R.id.input_list);
        final Spinner exercise_list = (Spinner) view.findViewById(R.id.exercise_list);
        final TextView warning = (TextView) view.findViewById(R.id.warning);

        // The positions matter: 0 filters with isCangjie and 1 with isQuick, and the start button
        // sends position 1 as "is_quick".
        inputs = new ArrayList<>(Arrays.asList("倉頡", "速成"));
        exercises = new ArrayList<>();
        exercise_objs = new ArrayList<>();

        //for default
        for (Practice p : practiceList) {
            if (p.isCangjie()) {
                exercises.add(p.getName());
                exercise_objs.add(p);
            }
        }

        inputAdapter = new ArrayAdapter<>(ctx, android.R.layout.simple_spinner_item, inputs);
        exerciseAdapter = new ArrayAdapter<>(ctx, android.R.layout.simple_spinner_item, exercises);
        inputAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        exerciseAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        input_list.setAdapter(inputAdapter);
        exercise_list.setAdapter(exerciseAdapter);

        warning.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                loading.show();

                // The warning sends logged-in users to the purchase dialogs; otherwise it closes
                // this dialog and opens registration.
                fcjOnline.getUser(new GetUserCallback() {
                    @Override
                    public void action(User user) {
                        loading.hide();

                        if (user != null) {
                            makePurchase();
                        }else {
                            practice_dialog.dismiss();
                            showRegDialog();
                        }
                    }
                });
            }
        });

        input_list.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // New lists and a new adapter replace the old ones on every selection, keeping
                // exercises and exercise_objs aligned for the listener below.
                exercises = new ArrayList<>();
                exercise_objs = new ArrayList<>();

                for (Practice p : practiceList) {
                    // Position 0 keeps exercises where isCangjie is true, and any other position
                    // keeps those where isQuick is true.
                    if ((position == 0) ? p.isCangjie() : p.isQuick()) {
                        exercises.add(p.getName());
                        exercise_objs.add(p);
                    }
                }

                exerciseAdapter = new ArrayAdapter<>(ctx, android.R.layout.simple_spinner_item, exercises);
                exerciseAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                exercise_list.setAdapter(exerciseAdapter);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        final Button bp = practice_dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        Button bn = practice_dialog.getButton(AlertDialog.BUTTON_NEGATIVE);

        bp.setTextColor(ContextCompat.getColor(ctx, R.color.colorDialog));
        bn.setTextColor(ContextCompat.getColor(ctx, R.color.colorDialog));

        bp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Home.this, PlayGround.class);
                intent.putExtra("is_quick", (input_list.getSelectedItemPosition() == 1));
                // The index is taken within the filtered list, not within practiceList; with [A
                // cangjie, B quick, C cangjie] and position 0 selected, picking C sends list_no 1.
                intent.putExtra("list_no", exercise_list.getSelectedItemPosition());

                startActivity(intent);
                practice_dialog.dismiss();
            }
        });

        exercise_list.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // exercise_objs lines up with the spinner's current adapter, so the selected
                // position finds the matching Practice, and its active flag decides whether the
                // start button or the warning is shown.
                if (exercise_objs.get(position).isActive()){
                    warning.setVisibility(View.GONE);
                    bp.setVisibility(View.VISIBLE);
                }else{
                    warning.setVisibility(View.VISIBLE);
                    bp.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Each call inflates and shows a new error dialog with the given text; err_dialog keeps only
     * the most recent one.
     */
    private void showErrDialog(String msg){
        AlertDialog.Builder builder;
        LayoutInflater inf = getLayoutInflater();
        View view = inf.inflate(R.layout.error_dialog, null, false);

        builder = new AlertDialog.Builder(ctx);
        builder.setView(view);
        builder.setNegativeButton("確定",null);
        err_dialog = builder.create();
        err_dialog.show();

        TextView msg_txt = (TextView) view.findViewById(R.id.err_msg);
        msg_txt.setText(msg);
    }

    /**
     * Runs once the inventory requested in onCreate has loaded. If in-app products are not
     * supported it shows an error; otherwise it consumes each of the three plan items that is in
     * the purchased state.
     */
    private class InventoryCallback implements Inventory.Callback {
        @Override
        public void onLoaded(@Nonnull Inventory.Products products) {
            final Inventory.Product product = products.get(ProductTypes.IN_APP);

            if (!product.supported) {
                showErrDialog("不支援付款服務");
                return;
            }

            // Each lookup gives null when that item is not owned in the purchased state, and only
            // non-null ones are consumed.
            final Purchase Purchase17 = product.getPurchaseInState("hk.alrodex.fcjonlineandroid.7days", Purchase.State.PURCHASED);
            final Purchase Purchase30 = product.getPurchaseInState("hk.alrodex.fcjonlineandroid.30days", Purchase.State.PURCHASED);
            final Purchase Purchase90 = product.getPurchaseInState("hk.alrodex.fcjonlineandroid.90days", Purchase.State.PURCHASED);

            if (Purchase17 != null) {
                consume(Purchase17);
            }

            if (Purchase30 != null) {
                consume(Purchase30);
            }

            if (Purchase90 != null) {
                consume(Purchase90);
            }
        }
    }

    /**
     * Consumes the purchase by its token once billing is ready, so the same in-app item can be
     * bought again; the result goes to ConsumeListener.
     */
    private void consume(final Purchase purchase) {
        mCheckout.whenReady(new Checkout.EmptyListener() {
            @Override
            public void onReady(@Nonnull BillingRequests requests) {
                requests.consume(purchase.token, new ConsumeListener());
            }
        });
    }

    /**
     * Handles purchase-flow results. On success it reports the buyer's email and the item id to
     * the server, and on a "succ" reply it closes the open dialogs, clears both caches and shows a
     * success toast. On failure it shows the billing response code.
     */
    private class PurchaseListener extends EmptyRequestListener<Purchase> {
        @Override
        public void onSuccess(Purchase purchase) {
            loading.show();

            fcjOnline.purchase(my_email, purchase.sku, new StringCallback() {
                @Override
                public void action(String res) {
                    loading.hide();

                    if (res.equals("succ")){
                        // The member and practice dialogs are closed only when they exist and are
                        // showing, because either may never have been opened.
                        purchase_dialog.dismiss();

                        if (member_dialog != null && member_dialog.isShowing()){
                            member_dialog.dismiss();
                        }

                        if (practice_dialog != null && practice_dialog.isShowing()){
                            practice_dialog.dismiss();
                        }

                        //refresh
                        app.dictList = null;
                        practiceList = null;

                        Toast.makeText(ctx, "付款成功", Toast.LENGTH_LONG).show();
                    }else{
                        showErrDialog("無法付款");
                    }
                }
            });
        }

        @Override
        public void onError(int response, Exception e) {
            showErrDialog("無法付款，錯誤代碼: " + response);
        }
    }

    /**
     * Consumption results are not acted on; both callbacks keep the empty default behaviour.
     */
    private class ConsumeListener extends EmptyRequestListener<Object> {
        @Override
        public void onSuccess(@Nonnull Object o) {

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Passes activity results to the checkout so the purchase flow started from this activity
        // receives its outcome.
        mCheckout.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPause(){
        super.onPause();
    }

    @Override
    public void onResume(){
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Stops the checkout started in onCreate before the activity is torn down.
        mCheckout.stop();
        super.onDestroy();

    }
}
