/*
 * Serves as the shared base for the app's screens. It builds a frame of status bar, title bar and
 * content area, then drives subclass setup in a fixed order through initViewFromXML, initData,
 * fillView and initListener. It also turns failed data actions into toasts, reports page starts
 * and ends to MobclickAgent, and wraps ShareSDK sharing to Sina Weibo and WeChat. Share results
 * come back through the PlatformActionListener callbacks, which post a Message through UIHandler
 * to handleMessage: arg1 holds the result kind, arg2 the platform action, and obj the platform or
 * error.
 */
package com.ixlerio.base;

import android.annotation.SuppressLint;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.android.volley.VolleyError;
import com.ixlerio.Constants;
import com.ixlerio.common.ViewActionHandle;
import com.ixlerio.common.ViewInit;
import com.ixlerio.helpers.VolleyErrorHelper;
import com.ixlerio.net.ProviderClient;
import com.ixlerio.provider.DataProvider;
import com.ixlerio.standard.bt.R;
import com.ixlerio.swipeback.SwipeBackActivity;
import com.ixlerio.view.MyDialog;
import com.mob.tools.utils.UIHandler;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public abstract class BaseActivity extends SwipeBackActivity implements
        ViewActionHandle, ViewInit, PlatformActionListener, Handler.Callback {
    /**
     * Created in onCreate before any hook runs, so initData and the later hooks can use it.
     */
    protected DataProvider provider;
    private FrameLayout framelayout_content;
    private View backStateBar;// 后面的状态条背景色View
    private View frontStateBar;// 前面的状态条背景色View
    private RelativeLayout frontTitleBar;// 前面的title背景色View
    private View backTitleBar;// 后面的title背景色View
    /**
     * Holds only the most recent dialog from showProgressDialog, and is null once that dialog is
     * dismissed.
     */
    private MyDialog progressDialog;
    /**
     * Display size in pixels, read once in onCreate and never refreshed afterwards.
     */
    public int Dwidth;
    public int Dheight;
    /**
     * Set by setShareData; shareSina and both image shares read these fields, so setShareData must
     * be called first.
     */
    private String shareContent;
    private String shareImgUrl;
    private String shareWebUrl;

    /**
     * True only when onCreate added the translucent status flag; when it is false,
     * setStatuBarTranslucent hides both status bar views.
     */
    private boolean stateBarTranslucent;
    /**
     * Read in onCreate, so a subclass must call setFullScreenAble before super.onCreate for it to
     * take effect.
     */
    private boolean fullScreenAble = true;
    /**
     * These values travel in Message.arg1 and tell handleMessage which share callback fired.
     */
    private final static int MSG_SHARE_CANCEL = 1;
    private final static int MSG_SHARE_ERROR = 2;
    private final static int MSG_SHARE_COMPLETE = 3;

    /**
     * <p>
     * Handler,用于切换到UI Thread
     * </p>
     * <p>
     * Handler for the UI Thread switching
     * </p>
     */
    @SuppressLint("HandlerLeak")
    protected Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            messageHand(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        provider = new DataProvider(this, this);
        ShareSDK.initSDK(this);
        // FLAG_TRANSLUCENT_STATUS exists only from API 19. Older devices keep an opaque status
        // bar, and setStatuBarTranslucent then hides the bar views.
        if (fullScreenAble && Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            stateBarTranslucent = true;
        }
        Dwidth = getWindowManager().getDefaultDisplay().getWidth();
        Dheight = getWindowManager().getDefaultDisplay().getHeight();
        // Sets the shared frame; the view lookups below depend on this layout, and subclass
        // content goes into its framelayout_content through setContent.
        setContentView(R.layout.activity_base);

        backStateBar = findViewById(R.id.view_act_base_backstatebar);
        backTitleBar = findViewById(R.id.view_act_base_backtitlebar);

        frontStateBar = findViewById(R.id.view_act_base_frontstatebar);
        frontTitleBar = (RelativeLayout) findViewById(R.id.view_act_base_fronttitlebar);

        framelayout_content = (FrameLayout) findViewById(R.id.framelayout_content);

        // Hooks run in this order: views, then the status bar choice, then data, then filling the
        // views with that data, then listeners, so each step can rely on the ones before it.
        initViewFromXML();
        setStatuBarTranslucent();
        initData();
        fillView();
        initListener();
    }


    protected void setFullScreenAble(boolean fullscreenable) {
        fullScreenAble = fullscreenable;
    }

    public void setStatuBarTranslucent() {
        if (!stateBarTranslucent) {
            hideBackStatuBar();
            hideFrontStatuBar();
        }
    }

    // 隐藏后面的状态条背景色
    public void hideBackStatuBar() {
        backStateBar.setVisibility(View.GONE);
    }

    // 隐藏前面的状态条背景色
    public void hideFrontStatuBar() {
        frontStateBar.setVisibility(View.GONE);
    }

    public void showFrontStatuBar() {
        frontStateBar.setVisibility(View.VISIBLE);
    }

    // 隐藏后面的title背景色
    public void hideBackTitleBar() {
        backTitleBar.setVisibility(View.GONE);
    }

    // 隐藏前面的title背景色
    public void hideFrontTitleBar() {
        frontTitleBar.setVisibility(View.GONE);
    }

    // 设置前面的状态条背景色
    public void setFrontStatuColor(int colorId) {
        // Takes a colour resource id, not a colour value.
        frontStateBar.setBackgroundColor(getResources().getColor(colorId));
    }

    // 设置前面的title
    public void setTitelBar(int layoutResID) {
        // Clears the title bar first, so each call replaces the previous title instead of stacking
        // on it.
        frontTitleBar.removeAllViews();
        LayoutInflater.from(this).inflate(layoutResID, frontTitleBar);
    }

    public void setTitleBar(View child) {
        frontTitleBar.removeAllViews();
        frontTitleBar.addView(child);
    }

    public View getStatabar() {
        return frontStateBar;
    }

    public View getTitleBar() {
        return frontTitleBar;
    }

    /**
     * Adds to whatever the content area already holds. It works only after onCreate has set the
     * base layout, so call it from the hooks or later.
     */
    protected void setContent(int layoutResID) {
        LayoutInflater.from(this).inflate(layoutResID, framelayout_content);
    }

    /**
     * <p>
     * Handler接收消息后调用此方法
     * </p>
     * <p>
     * The method called by Handler when it receives a message
     * </p>
     */
    protected void messageHand(Message msg) {

    }

    @Override
    public void handleActionStart(String actionName, Object data) {
        // not implement here
    }

    @Override
    public void handleActionFinish(String actionName, Object data) {
        // not implement here
    }

    @Override
    public void handleActionError(String actionName, Object errorMsg) {

        // The wanted time grows with message length: 30 or more characters gives 5000, 20–29
        // gives 3500, 10–19 gives 2500, and anything shorter 1500. Toast takes only its two
        // lengths, so 3500 and up shows long. Example: a 25-character server message shows long.
        int showtime = 1500;
        // For these two action names errorMsg must be a String, or the cast throws.
        if (actionName.equals(Constants.ViewActionHandle_Error_Server)||actionName.equals(Constants.ViewActionHandle_Error_Exception)) {
            String msg = (String) errorMsg;
            if (msg != null && msg.length()>=30) {
                showtime = 5000;
            }else if (msg != null && msg.length()>=20) {
                showtime = 3500;
            }else if (msg != null && msg.length()>=10) {
                showtime = 2500;
            }
            Toast.makeText(this, msg, showtime >= 3500 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
        } else if (actionName.equals(Constants.ViewActionHandle_Error_VOLLEY)) {
            // For the Volley action errorMsg must be a VolleyError. A null message is measured
            // first, so it gets the shortest time, and is then replaced by a fixed text.
            VolleyError volleyError = (VolleyError) errorMsg;
            String msg = VolleyErrorHelper.getMessage(volleyError);
            if (msg != null && msg.length() >= 30) {
                showtime = 5000;
            }else if (msg != null && msg.length() >= 20) {
                showtime = 3500;
            }else if (msg != null && msg.length() >= 10) {
                showtime = 2500;
            }
            if (msg == null) {
                msg = "网络错误，请稍后再试！";
            }
            Toast.makeText(this, msg, showtime >= 3500 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();

        }

    }

    @Override
    public void handleActionSuccess(String actionName, Object obj) {
    }

    @Override
    public void onResume() {
        super.onResume();
        // The simple class name is the page name, so onPageStart here and onPageEnd in onPause
        // pair up per subclass.
        MobclickAgent.onPageStart(this.getClass().getSimpleName());
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(this.getClass().getSimpleName());
        MobclickAgent.onPause(this);
    }

    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    public void setShareData(String sharecontent, String sharepic,
                             String shareurl) {
        shareContent = sharecontent;
        shareImgUrl = sharepic;
        shareWebUrl = shareurl;
    }

    public void shareSina() {
        // Sends text only, with the app name as title. The progress dialog shown after share is
        // dismissed by whichever callback fires.
        SinaWeibo.ShareParams sp = new SinaWeibo.ShareParams();
        sp.setShareType(Platform.SHARE_TEXT);
        sp.setTitle(getResources().getString(R.string.app_name));
        sp.setText(shareContent);
        Platform weibo = ShareSDK.getPlatform(this, SinaWeibo.NAME);
        weibo.SSOSetting(true);
        weibo.setPlatformActionListener(this);
        weibo.share(sp);
        showProgressDialog("");
    }

    public void shareWeChat() {
        Wechat.ShareParams sp = new Wechat.ShareParams();
        // Sends shareImgUrl as the image path, with shareContent as text.
        sp.shareType = Platform.SHARE_IMAGE;
        sp.title = getResources().getString(R.string.app_name);
        sp.text = shareContent;
        sp.imagePath = shareImgUrl;
        Platform plat = ShareSDK.getPlatform(Wechat.NAME);
        plat.setPlatformActionListener(this);
        plat.share(sp);
    }

    public void shareWechatMoments() {
        WechatMoments.ShareParams sp = new WechatMoments.ShareParams();
        sp.shareType = Platform.SHARE_IMAGE;
        sp.title = getResources().getString(R.string.app_name);
        sp.text = shareContent;
        sp.imagePath = shareImgUrl;
        Platform plat = ShareSDK.getPlatform(WechatMoments.NAME);
        plat.setPlatformActionListener(this);
        plat.share(sp);
    }

    public void shareWechatMomentsWeb(String title, String text,String url) {
        WechatMoments.ShareParams sp = new WechatMoments.ShareParams();
        // Shares url as a web page with a fixed image path; the title is always the app_name
        // string.
        sp.shareType = Platform.SHARE_WEBPAGE;
        sp.title = getResources().getString(R.string.app_name);
        sp.text = text;

        sp.imagePath = "https://mmbiz.qlogo.cn/mmbiz/D2dz3D09rhOxk3R5qbKI5Ie7P17Xl5YuzOLbVwc4LQ8C5lOJj8FpXaicPONVviam1jZ4Elib5qG58lO2zwAL4VOVw/0?wx_fmt=jpeg";
        sp.url = url;
        Platform plat = ShareSDK.getPlatform(WechatMoments.NAME);
        plat.setPlatformActionListener(this);
        plat.share(sp);
    }

    public void shareWechatWeb(String title,String text,String url) {
        Wechat.ShareParams sp = new Wechat.ShareParams();
        sp.shareType = Platform.SHARE_WEBPAGE;
        sp.title = getResources().getString(R.string.app_name);
        sp.text = text;
        sp.imagePath = "https://mmbiz.qlogo.cn/mmbiz/D2dz3D09rhOxk3R5qbKI5Ie7P17Xl5YuzOLbVwc4LQ8C5lOJj8FpXaicPONVviam1jZ4Elib5qG58lO2zwAL4VOVw/0?wx_fmt=jpeg";
        sp.url = url;
        Platform plat = ShareSDK.getPlatform(Wechat.NAME);
        plat.setPlatformActionListener(this);
        plat.share(sp);
    }
    /**
     * Hands the result to handleMessage through UIHandler, then dismisses any progress dialog; the
     * dismiss does nothing when no dialog is showing.
     */
    @Override
    public void onComplete(Platform plat, int action,
                           HashMap<String, Object> res) {
        Message msg = new Message();
        msg.arg1 = MSG_SHARE_COMPLETE;
        msg.arg2 = action;
        msg.obj = plat;
        UIHandler.sendMessage(msg, this);
        dismissProgressDialog();
    }

    @Override
    public void onCancel(Platform palt, int action) {
        Message msg = new Message();
        msg.arg1 = MSG_SHARE_CANCEL;
        msg.arg2 = action;
        msg.obj = palt;
        UIHandler.sendMessage(msg, this);
        dismissProgressDialog();

    }

    @Override
    public void onError(Platform palt, int action, Throwable t) {
        t.printStackTrace();

        Message msg = new Message();
        msg.arg1 = MSG_SHARE_ERROR;
        msg.arg2 = action;
        // Here obj carries the Throwable instead of the platform, and handleMessage uses its class
        // to pick the toast text.
        msg.obj = t;
        UIHandler.sendMessage(msg, this);
        dismissProgressDialog();
    }

    @Override
    public boolean handleMessage(Message msg) {
        String expired = "";
        // For an error action other than a share or a user-info request, expired stays empty and an empty toast is shown.
        // A cancel shows nothing.
        switch (msg.arg1) {
            case MSG_SHARE_CANCEL: {
                break;
            }
            case MSG_SHARE_ERROR: {
                expired = "";
                // The exception is matched by simple class name, so any other error class,
                // including a subclass with a different name, gets 分享失败.
                if (msg.arg2 == Platform.ACTION_SHARE) {
                    if ("WechatClientNotExistException"
                            .equals(msg.obj.getClass().getSimpleName())) {
                        expired = getString(R.string.ssdk_wechat_client_inavailable);
                    } else if ("WechatTimelineNotSupportedException"
                            .equals(msg.obj.getClass().getSimpleName())) {
                        expired = getString(R.string.ssdk_wechat_client_inavailable);
                    } else {
                        expired = "分享失败";
                    }
                } else if (msg.arg2 == Platform.ACTION_USER_INFOR) {
                    expired = "授权失败";
                }
                showToast(expired);
                break;
            }
            case MSG_SHARE_COMPLETE: {
                expired = "";
                // For a completed user-info request, formats the expiry time held in the
                // platform's stored data as yyyy-MM-dd HH:mm:ss.
                if (msg.arg2 == Platform.ACTION_USER_INFOR) {
                    Platform platform = (Platform) msg.obj;
                    if (platform != null) {

                        if (SinaWeibo.NAME.equals(platform.getName())) {

                        } else if (!Wechat.NAME
                                .equals(platform.getName())) {
                        }

                        PlatformDb db = platform.getDb();

                        SimpleDateFormat dateFormat = new SimpleDateFormat(
                                "yyyy-MM-dd HH:mm:ss");
                        expired = dateFormat.format(new Date(db
                                .getExpiresTime()));
                    }
                }

                break;
            }
        }
        // Returning false tells the dispatching Handler that further handling of the message is
        // not blocked.
        return false;
    }

    /**
     * Removes any existing valid account so the user authorizes afresh, and enables single sign-on
     * only for Sina Weibo. The result arrives in the share callbacks with action
     * ACTION_USER_INFOR.
     */
    private void authorize(Platform plat) {
        if (plat.isValid()) {
            plat.removeAccount();
        }
        if (SinaWeibo.NAME.equals(plat.getName())) {
            plat.SSOSetting(true);

        } else {
            plat.SSOSetting(false);
        }
        plat.setPlatformActionListener(this);
        // 获取用户资料
        plat.showUser(null);
    }

    /**
     * msg must not be null, and an empty string hides the text view. Each call builds a new dialog
     * and replaces the field, so a dialog still showing from an earlier call can no longer be
     * reached by dismissProgressDialog.
     */
    public void showProgressDialog(String msg) {

        MyDialog.Builder builder = new MyDialog.Builder(this);
        View contentView = getLayoutInflater().inflate(
                R.layout.dialog_progress, null);
        builder.setContentView(contentView);
        progressDialog = builder.create();
        TextView msgTextView = (TextView) contentView
                .findViewById(R.id.text_dialog_progress_msg);
        ImageView imageView = (ImageView) contentView
                .findViewById(R.id.image_dialog_progress);
        if (msg.equals("")) {
            msgTextView.setVisibility(View.GONE);
        } else {
            msgTextView.setVisibility(View.VISIBLE);
            msgTextView.setText(msg);
        }
        AnimationDrawable animationDrawable = (AnimationDrawable) imageView
                .getBackground();
        // The image's background must be an AnimationDrawable, or the cast above throws.
        animationDrawable.start();
        // Only touches outside the dialog are blocked from closing it.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            // Setting the field to null makes repeated calls do nothing.
            progressDialog = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps the dialog from outliving the activity's window.
        dismissProgressDialog();
        cancleAllRequest();
    }

    public void cancleAllRequest() {
        try {
            // Cancels pending requests through a new ProviderClient; any exception is ignored so
            // teardown still finishes.
            ProviderClient mclient = new ProviderClient(this,
                    this, "");
            mclient.cancleAllRequest();
        } catch (Exception e) {
        }
    }

}
