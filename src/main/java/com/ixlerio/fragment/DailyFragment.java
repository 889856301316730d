/*
 * Shows one user's check-in diary page in a WebView, using the uid and nick passed in the
 * arguments. initData reads both and builds the page address, initViewFromXML configures the
 * WebView and loads that address, and initListener makes the chat icon open TTrendSumListActivity
 * for the same uid. Links clicked inside the page load in the same WebView and are recorded in
 * urls, newest first.
 */
package com.ixlerio.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixlerio.activity.MainActivity;
import com.ixlerio.activity.TTrendSumListActivity;
import com.ixlerio.base.BaseFragment;
import com.ixlerio.provider.DataProvider;
import com.ixlerio.standard.bt.R;

import java.util.ArrayList;

public class DailyFragment extends BaseFragment {

    private String uid;
    private WebView webView;
    private String url;
    /**
     * The starting url is appended and every intercepted link is inserted at index 0, so loading A
     * and then clicking B gives [B, A].
     */
    private ArrayList<String> urls = new ArrayList<>(); // 当前显示的网页加入集合
    private ImageView navigationimage;
    private TextView titleTextView;
    private ProgressBar progressBar;
    private ImageView chatImg;
    private String nick;

    /**
     * Creates the fragment with the given Bundle as its arguments; initData reads the "uid" and
     * "nick" keys from it.
     */
    public static Fragment getInstance(Bundle bundle) {
        Fragment fragment = new DailyFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is cached, so later calls return it without inflating again.
        if (mFragmentView == null) {
            mFragmentView = inflater.inflate(R.layout.fragment_daily, container, false);
        }
        return mFragmentView;
    }

    @Override
    public void initViewFromXML() {
        chatImg = (ImageView) getView().findViewById(R.id.image_title_chat);
        titleTextView = (TextView) getView().findViewById(R.id.text_title);
        navigationimage = (ImageView) getView().findViewById(R.id.image_frg_mall_naviation);
        webView = (WebView) getView().findViewById(R.id.webview_act_webview);
        progressBar = (ProgressBar) getView().findViewById(R.id.progressbar_webprogress);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true); // 支持通过JS打开新窗口
        webView.getSettings().setAllowFileAccess(true); // 设置启用或禁用WebView访问文件数据
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(false);
        titleTextView.setText(nick);
        titleTextView.setText("查看日记");
        webView.setWebViewClient(new WebViewClient() {
            // 重写父类方法，让新打开的网页在当前的WebView中显示
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Each link is recorded and loaded in place; returning true keeps the WebView from
                // navigating by itself.
                urls.add(0, url);
                view.loadUrl(url);
                return true;
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                progressBar.setProgress(newProgress);
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }
        });
        // url is the address built in initData; the starting page sits at the end of urls, behind
        // links added later at the front.
        urls.add(url);
        webView.loadUrl(url);

        // The cast requires the host activity to be MainActivity; any other host throws
        // ClassCastException on click.
        navigationimage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) mActivity).onNavigation();
            }
        });
    }

    @Override
    public void initData() {
        uid = getArguments().getString("uid");
        nick = getArguments().getString("nick");
        // Builds the diary address, so uid 42 gives HOST + "/my_daka_sns.htm?os=android&uid=42".
        url = DataProvider.HOST + "/my_daka_sns.htm?os=android&uid="+uid;
    }

    @Override
    public void fillView() {
    }

    @Override
    public void initListener() {
        chatImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the chat list for the uid this diary page was opened with.
                Intent intent = new Intent(mActivity, TTrendSumListActivity.class);
                intent.putExtra("uid", uid);
                startActivity(intent);
            }
        });
    }
}
