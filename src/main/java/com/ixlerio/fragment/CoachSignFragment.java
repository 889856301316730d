package com.ixlerio.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixlerio.activity.LifeDailyNomalActivity;
import com.ixlerio.base.BaseActivity;
import com.ixlerio.base.BaseFragment;
import com.ixlerio.helpers.CommonFuncationHelper;
import com.ixlerio.helpers.PhotoOperate;
import com.ixlerio.net.ImageUpLoader;
import com.ixlerio.provider.DataProvider;
import com.ixlerio.standard.bt.R;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * @title 独立的教练签到页
 */
public class CoachSignFragment extends BaseFragment {

    /**
     * uid is kept in the arguments, so a restored page has it too. It is appended to the page URL
     * and sent with every photo upload.
     */
    private String uid;
    private WebView webView;
    /**
     * Full address of the check-in page, built once in initViewFromXML from DataProvider.HOST and
     * uid.
     */
    private String url;
    private ProgressBar progressBar;
    private ImageView backImageView;
    private ImageView refreshImageView;

    /**
     * No-argument constructor that Android uses when it re-creates the fragment; uid then comes
     * only from the arguments read in initData.
     */
    public CoachSignFragment() {
    }

    /**
     * Stores uid in the field and also in an arguments Bundle under the key "uid", which initData
     * reads back.
     */
    public CoachSignFragment(String uid) {
        this.uid = uid;
        Bundle bundle = new Bundle();
        bundle.putString("uid", uid);
        setArguments(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is cached in mFragmentView, so a later onCreateView call returns the
        // same view instead of inflating again.
        if (mFragmentView == null) {
            mFragmentView = inflater.inflate(R.layout.fragment_coach_sign, container, false);
        }
        return mFragmentView;
    }

    @Override
    public void initViewFromXML() {
        backImageView = (ImageView) getView().findViewById(R.id.image_title_back);
        webView = (WebView) getView().findViewById(R.id.webview_frg_coachsign);
        refreshImageView = (ImageView) getView().findViewById(R.id.image_title_refresh);
        progressBar = (ProgressBar) getView().findViewById(R.id.progressbar_frg_coachsign);

        // Wide viewport plus overview mode fits the page to the screen width; zoom is allowed, but
        // the on-screen zoom buttons are hidden.
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true); // 支持通过JS打开新窗口
        webView.getSettings().setAllowFileAccess(true); // 设置启用或禁用WebView访问文件数据
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.setWebViewClient(new WebViewClient() {
            // 重写父类方法，让新打开的网页在当前的WebView中显示
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links are matched by prefix, so extra query parameters may follow the action.
                // The parsed "param" value picks the tag sent with the next upload: "jiacan" gives
                // 加餐, "xunlian" gives 训练, and any other value leaves tag unchanged.
                if (url.startsWith("hyd://www.hyd.com?action=uploadPaizhao")) {
                    Map<String, String> map = CommonFuncationHelper.urlParamsPase(url);
                    String tagParam = map.get("param");
                    if (tagParam.equals("jiacan")) {
                        tag = "加餐";
                    } else if (tagParam.equals("xunlian")) {
                        tag = "训练";
                    }
                    showPhotoDialog();
                } else if (url.startsWith("hyd://www.hyd.com?action=my_daka_sns")) {
                    // uid and nick come from the link's own query parameters, not from this
                    // fragment's uid field.
                    Map<String, String> map = CommonFuncationHelper.urlParamsPase(url);
                    Intent intent = new Intent(mActivity, LifeDailyNomalActivity.class);
                    intent.putExtra("uid", map.get("uid"));
                    intent.putExtra("nick", map.get("nick"));
                    startActivity(intent);
                } else {
                    view.loadUrl(url);
                }
                // Returning true for every URL stops the WebView from navigating on its own, which
                // is why the else branch loads ordinary links explicitly.
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // The bar is hidden only at 100 percent and shown again as soon as a new load
                // reports less.
                progressBar.setProgress(newProgress);
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }
        });
        // Uses uid as it stands at this moment; the uid constructor and initData are what set it,
        // and a null uid would be appended as the text "null".
        url = DataProvider.HOST + "/daka_sns.htm?os=android&uid="+uid;
        webView.loadUrl(url);
    }

    @Override
    public void initData() {
        // Reads the Bundle set by the uid constructor or by whoever created the fragment; if it
        // has no "uid" key, the field becomes null.
        uid = getArguments().getString("uid");
    }

    @Override
    public void fillView() {

    }

    @Override
    public void initListener() {
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back closes the whole host activity, not just this fragment.
                mActivity.finish();
            }
        });

        refreshImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reloads whatever page is current, which may no longer be url after in-page
                // navigation.
                webView.reload();
            }
        });
    }

    // 底部弹出拍照或从相册选择图片对话框
    private void showPhotoDialog() {
        // The dialog is shown first; its content view and window attributes are then applied to
        // the already visible dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        final AlertDialog dialog = builder.create();
        dialog.show();
        View view = LayoutInflater.from(mActivity).inflate(R.layout.dialog_photo, null);
        TextView paizhao = (TextView) view.findViewById(R.id.text_paizhao_dialog);
        TextView zhaopian = (TextView) view.findViewById(R.id.text_zhaopian_dialog);

        zhaopian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                photo();
            }
        });
        paizhao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                camera();
            }
        });

        dialog.setContentView(view);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        // Height is one fifth of the display height, so 1920 px gives 384 px; width is the full
        // display width, which makes a strip along the bottom.
        lp.height = mActivity.getWindowManager().getDefaultDisplay().getHeight() * 1 / 5;
        lp.width = mActivity.getWindowManager().getDefaultDisplay().getWidth();
        dialogWindow.setAttributes(lp);
        dialogWindow.setWindowAnimations(R.style.myDialogstyle);
    }

    /**
     * Camera and gallery share this code, so onActivityResult tells them apart only by whether the
     * result Intent carries a data URI.
     */
    private final int RESULT_REQUEST_PHOTO = 1005; // 从相机或系统相册选择照片的请求码
    private final int RESULT_REQUEST_PHOTO_CROP = 1006; // 截取图片完成的请求码
    /**
     * fileUri is the image to crop and fileCropUri is the crop output; they are kept in fields
     * because the results arrive later in onActivityResult.
     */
    private Uri fileUri;
    private Uri fileCropUri;
    /**
     * Set by the last uploadPaizhao link and sent with the next upload; it stays null until such a
     * link arrives.
     */
    private String tag;

    private void camera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        fileUri = PhotoOperate.getOutputMediaFileUri(); // 生成图片输出URI
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri); // 指定系统摄像头照片的输出位置
        startActivityForResult(intent, RESULT_REQUEST_PHOTO); // 请求系统摄像获取照片
    }

    private void photo() {
        // The gallery returns the chosen image's content URI in the result Intent, and
        // onActivityResult uses that URI in place of fileUri.
        Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(i, RESULT_REQUEST_PHOTO);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes other than these two, and any result that is not RESULT_OK, are ignored.
        if (requestCode == RESULT_REQUEST_PHOTO) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null && data.getData() != null) {
                    // A gallery pick replaces fileUri with the chosen image. Without a data URI,
                    // the URI set in camera() is cropped.
                    fileUri = data.getData();
                }
                // The crop writes to a fresh output URI at 640 by 640 and reports back under
                // RESULT_REQUEST_PHOTO_CROP.
                fileCropUri = PhotoOperate.getOutputMediaFileUri(); // 生成裁剪图片输出URI
                PhotoOperate.cropImageUri(mActivity, fileUri, fileCropUri, 640, 640, RESULT_REQUEST_PHOTO_CROP);
            }
        } else if (requestCode == RESULT_REQUEST_PHOTO_CROP) {
            if (resultCode == Activity.RESULT_OK) {
                try {
                    // Any exception from resolving the crop URI to a path or from starting the
                    // upload lands in the catch, which shows a failure toast.
                    String absolutePath = PhotoOperate.getPath(mActivity, fileCropUri);
                    File file = new File(absolutePath);
                    ImageUpLoader uploader = new ImageUpLoader(this);
                    Map<String, String> map = new HashMap<>();
                    map.put("os", "android");
                    map.put("uid", uid);
                    map.put("tag", tag);
                    // The file is sent as the "image" part with os, uid and tag as extra fields;
                    // the progress dialog stays up until handleActionSuccess sees "uploadImage".
                    uploader.uploadImage(DataProvider.HOST + "uploadPaizhao.htm", "image", file, map);
                    ((BaseActivity) mActivity).showProgressDialog("图片上传中...");
                } catch (Exception e) {
                    ((BaseActivity) mActivity).showToast("图片上传失败");
                }
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void handleActionSuccess(String actionName, Object response) {
        super.handleActionSuccess(actionName, response);
        // Only "uploadImage" reloads the page, so it can show the new photo, and closes the upload
        // progress dialog; other actions get only the base handling.
        if (actionName.equals("uploadImage")) {
            webView.reload();
            ((BaseActivity) mActivity).dismissProgressDialog();
        }
    }
}
