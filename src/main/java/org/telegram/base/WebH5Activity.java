/*
 * Shows a web page in an activity with a title bar and links the page's JavaScript to native
 * screens through a BridgeWebView. initView reads the launching intent, configures and loads the
 * web view, then registers the bridge handlers, so url is filled before it is loaded. Page scripts
 * can open a coin detail screen, close the activity, fetch a temporary token over the network, or
 * check that they run inside the app. A file input in the page opens a camera-or-gallery chooser,
 * and onActivityResult returns the chosen files to the pending upload callback. The back key steps
 * through the web history before it closes the screen.
 */
package org.telegram.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.by.jslib.core.BridgeHandler;
import com.by.jslib.core.BridgeWebView;
import com.by.jslib.core.CallBackFunction;
import com.by.jslib.core.DefaultHandler;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;
import org.telegram.btcchat.config.UrlConfig;
import org.telegram.btcchat.httpreponse.H5TempTokenResponse;
import org.telegram.btcchat.network.NetHelper;
import org.telegram.btcchat.wallet.WalletLoginActivity;
import org.telegram.btcchat.wallet.coinDetail.CoinDetailActivity;
import org.telegram.btcchat.wallet.myWallet.WalletActivity;
import org.telegram.messenger.R;
import org.telegram.ui.other.WebViewActivity;

public class WebH5Activity extends BaseActivity {

    /**
     * Page address from the "openurl" extra. initWebContent loads it, and webGoback compares
     * against it to stop back navigation at the start page.
     */
    protected String url;
    protected String title;
    protected String rightContent;
    protected String rightUrl;
    /**
     * Only when true is the custom WebViewClient installed, so wallet-scheme and tel: links get
     * special handling only in that case.
     */
    protected boolean setClient;
    /**
     * Decides whether tvRight is shown with rightContent as its text.
     */
    protected boolean hasRight;

    protected BridgeWebView webContent;

    //标题部分控件
    private ImageView ivBackLeft;
    private TextView tvTitle;
    private TextView tvRight;

    /**
     * Receives url in initUrl, but only when url is not blank.
     */
    private String forwardImageForwardUrl;

    /**
     * Callback for the page's file request. It is held from onShowFileChooser until
     * onActivityResult and cleared after it is answered, so each request gets exactly one reply.
     */
    private ValueCallback<Uri[]> mUploadMessage;
    /**
     * Path of the last camera target, prefixed with "file:" so Uri.parse later yields a file URI.
     * onActivityResult strips the prefix to measure the file.
     */
    private String mCameraPhotoPath = null;
    /**
     * Byte length of the camera target after the chooser returns. A nonzero value is taken to mean
     * the camera wrote a photo.
     */
    private long size = 0;
    /**
     * True while onProgressChanged reports a load below 100 percent.
     */
    private boolean isShowloading = false;

    /**
     * Builds a name from a "JPEG_" prefix and a timestamp to the second. createTempFile adds a
     * unique part and ".jpg" inside the public Pictures folder, and throws IOException if the file
     * cannot be made.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        return File.createTempFile(imageFileName, ".jpg", storageDir);
    }

    WebChromeClient webchromeClient = new WebChromeClient() {

        @Override
        public void onProgressChanged(WebView view, int progress) {
            // Any progress below 100 counts as still loading. Only 100 resets the flag.
            if (progress != 100) {
                if (!isShowloading) {
                    isShowloading = true;
                }
            } else {
                isShowloading = false;
            }
        }

        // An earlier unanswered callback is first given null so that page is not left waiting. The
        // gallery picker becomes the main intent and the camera is an extra option. Returning true
        // tells the WebView that the app will deliver the result.
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            if (mUploadMessage != null) {
                mUploadMessage.onReceiveValue(null);
            }
            mUploadMessage = filePathCallback;
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Ensure that there's a camera activity to handle the intent
            if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                // Create the File where the photo should go
                File photoFile = null;
                try {
                    photoFile = createImageFile();
                    takePictureIntent.putExtra("PhotoPath", mCameraPhotoPath);
                } catch (IOException ex) {
                    // Error occurred while creating the File
                }
                // Continue only if the File was successfully created
                if (photoFile != null) {
                    mCameraPhotoPath = "file:" + photoFile.getAbsolutePath();
                    // The camera writes its photo into the temp file instead of returning a
                    // thumbnail.
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                } else {
                    // If the temp file could not be created, the camera option is dropped because
                    // it has nowhere to write.
                    takePictureIntent = null;
                }
            }

            Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
            contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
            // Multiple picks come back as ClipData, which onActivityResult reads item by item.
            contentSelectionIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            contentSelectionIntent.setType("image/*");

            Intent[] intentArray;
            if (takePictureIntent != null) {
                intentArray = new Intent[]{takePictureIntent};
            } else {
                intentArray = new Intent[0];
            }

            Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
            chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
            chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);

            // Request code 1 must match the check in onActivityResult.
            startActivityForResult(Intent.createChooser(chooserIntent, "Select images"), 1);
            return true;
        }

    };

    @SuppressLint("NewApi")
    WebViewClient client = new WebViewClient() {
        @Override
        public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Uri uri = Uri.parse(url);
            // A scheme containing "goWallet.app" opens the wallet coin detail screen instead of
            // loading the link.
            if(uri.getScheme().contains("goWallet.app")){
                WalletActivity.showCoinDetail(WebH5Activity.this, "biyong");
                return true;
            }else if (url.startsWith("tel:")) {
                //跳转到拨号界面
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
                return true;
            }
            // Returning false lets the WebView load every other link itself.
            return false;
        }
    };

    /**
     * Posts an empty object to the temp token endpoint and, on success, hands the token string to
     * the JavaScript callback. Failure code 200500 sends the user to wallet login and closes this
     * screen. Other failures are ignored, so the callback is then never called.
     */
    private void getH5TempToken(final CallBackFunction function) {

        NetHelper.instance().sendRequest(UrlConfig.URL_GET_H5_TEMP_TOKEN,
                new Object(), H5TempTokenResponse.class, new NetHelper.NetListener<H5TempTokenResponse>() {
                    @Override
                    public void onFailed(int what, String message) {
                        switch (what){
                            case 200500:
                                Intent it = new Intent();
                                it.setClass(WebH5Activity.this, WalletLoginActivity.class);
                                startActivity(it);
                                finish();
                                break;
                            default:
                                break;
                        }
                    }

                    @Override
                    public void onSuccess(int httpStatus, H5TempTokenResponse response) {
                        if (function != null){
                            function.onCallBack(response.data.token);
                        }
                    }
                });
    }

    /**
     * Handler names are what page scripts call through the bridge. This must run after
     * initWebContent, because webContent is assigned there.
     */
    private void initJsBridgeEvent() {
        webContent.registerHandler("goWallet", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try{
                    // Expects JSON with string fields coinType and coinDisplayName. Bad JSON or a
                    // missing field is only printed, and the activity then stays open.
                    JSONObject obj = new JSONObject(data);
                    String type = (String) obj.get("coinType");
                    String coinDisplayName = (String) obj.get("coinDisplayName");
                    CoinDetailActivity.start(WebH5Activity.this, type, coinDisplayName);
                    // Closing after starting the detail screen removes this page from the back
                    // stack.
                    finish();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        webContent.registerHandler("gobackSetting", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                finish();
            }
        });

        webContent.registerHandler("getNewToken", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                getH5TempToken(function);
            }
        });

        webContent.registerHandler("isAppOpen", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // Replies "1" so the page can tell it is running inside the app.
                function.onCallBack("1");
            }
        });
    }

    private void initUrl(final String forwardUrl) {
        if (forwardUrl != null && !forwardUrl.trim().equals("")) {
            forwardImageForwardUrl = forwardUrl;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.webh5_layout;
    }

    @Override
    protected void initEvent() {
        ivBackLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void initView() {
        // These lookups must come before initIntent, which writes into tvTitle and tvRight.
        ivBackLeft = (ImageView) findViewById(R.id.iv_left_back);
        tvTitle = (TextView) findViewById(R.id.tv_title_content);
        tvRight = (TextView) findViewById(R.id.tv_title_right);

        // initIntent fills url, initUrl copies it, and initWebContent loads it, so this order
        // matters.
        initIntent();
        initUrl(url);
        initWebContent();
        initJsBridgeEvent();
    }

    @SuppressLint("NewApi")
    protected void initWebContent() {
        webContent = (BridgeWebView) findViewById(R.id.wv_webview);
        webContent.getSettings().setJavaScriptEnabled(true);
        webContent.getSettings().setSupportZoom(true);
        webContent.getSettings().setUseWideViewPort(true);
        webContent.getSettings().setDomStorageEnabled(true);

        webContent.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
        webContent.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        webContent.getSettings().setLoadWithOverviewMode(true);
        // Without the custom client, links open under the WebView's default handling.
        if (setClient) {
            webContent.setWebViewClient(client);
        }

        webContent.setWebChromeClient(webchromeClient);

        // Mixed content modes exist from API 21. NEVER_ALLOW stops an https page from loading http
        // resources.
        if (Build.VERSION.SDK_INT >= 21) {
            WebSettings webSettings = webContent.getSettings();
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        // Clearing the cache, disk files included, on every open makes each visit fetch fresh
        // content.
        webContent.clearCache(true);
        webContent.getSettings().setDomStorageEnabled(true);
        // Cache limit is 1024 * 1024 * 8 = 8,388,608 bytes, that is 8 MB.
        webContent.getSettings().setAppCacheMaxSize(1024 * 1024 * 8);
        webContent.getSettings().setAllowFileAccess(true);

        webContent.getSettings().setAppCacheEnabled(true);
        String appCachePath = getApplication().getCacheDir().getAbsolutePath();
        webContent.getSettings().setAppCachePath(appCachePath);

        webContent.getSettings().setDatabaseEnabled(true);
        webContent.setDefaultHandler(new DefaultHandler());

        // Loading happens last, after settings, clients and the default handler are in place.
        webContent.loadUrl(url);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    /**
     * Reads all page options from the intent extras. An empty title falls back to a fixed default
     * text.
     */
    protected void initIntent() {
        if (getIntent() != null) {
            url = getIntent().getStringExtra("openurl");
            title = getIntent().getStringExtra("title");
            setClient = getIntent().getBooleanExtra("setClient", false);
            hasRight = getIntent().getBooleanExtra("hasRight", false);
            rightContent = getIntent().getStringExtra("rightContent");
            rightUrl = getIntent().getStringExtra("rightUrl");
            if (!TextUtils.isEmpty(title)) {
                tvTitle.setText(title);
            } else {
                tvTitle.setText("币用");
            }
        }

        // This runs even when there is no intent, in which case hasRight stays false and the
        // button is hidden.
        if (hasRight) {
            tvRight.setVisibility(View.VISIBLE);
            tvRight.setText(rightContent);
        } else {
            tvRight.setVisibility(View.GONE);
        }

        tvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The button opens WebViewActivity only when rightUrl is non-empty. Otherwise a
                // tap does nothing.
                if (!TextUtils.isEmpty(rightUrl)) {
                    Intent intent = new Intent(WebH5Activity.this, WebViewActivity.class);
                    intent.putExtra("url", rightUrl);
                    intent.putExtra("title", "数据记录");
                    startActivity(intent);
                }
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only the chooser's request code is handled here, and only while a page callback is
        // pending. Anything else goes to the superclass.
        if (requestCode == 1 && mUploadMessage != null) {
            //在onShowFileChooser已经有不获取到cameraFile的情况，但基本判断出是否是拍照所得
            try {
                // Any failure here, for example when no camera path was set, is ignored, and size
                // keeps its last value.
                size = new File(mCameraPhotoPath.replace("file:", "")).length();
            } catch (Exception e) {

            }
            // No returned intent and no camera photo means the user cancelled, so the page gets an
            // empty array.
            if (intent == null && size == 0) {
                Uri[] uris = new Uri[0];
                mUploadMessage.onReceiveValue(uris);
                mUploadMessage = null;
            } else {
                int count = 1;
                ClipData clipData = null;
                try {
                    clipData = intent.getClipData();
                } catch (Exception e) {
                }
                // A single pick arrives as a data string, and several arrive as ClipData. For
                // example, three gallery images give count 3.
                if (clipData == null && null != intent && null != intent.getDataString()) {
                    count = 1;
                } else if (clipData != null) {
                    count = clipData.getItemCount();
                }

                int currentIndex = 0;
                // A non-OK result code gives a zero-length array, so a cancel that still returned
                // an intent also answers with no files.
                Uri[] results = new Uri[resultCode == Activity.RESULT_OK ? count : 0];
                if (resultCode == Activity.RESULT_OK) {

                    // A camera photo takes priority over any gallery data and yields one file URI.
                    if (size != 0 && mCameraPhotoPath != null) {
                        results = new Uri[]{Uri.parse(mCameraPhotoPath)};
                    } else {
                        if (null == intent || intent.getClipData() != null) {
                            for (; currentIndex < clipData.getItemCount(); currentIndex++) {
                                ClipData.Item item = clipData.getItemAt(currentIndex);
                                results[currentIndex] = item.getUri();
                            }
                        } else {
                            results = new Uri[]{Uri.parse(intent.getDataString())};
                        }
                    }
                }

                // The callback is cleared after answering, so a later chooser starts clean.
                mUploadMessage.onReceiveValue(results);
                mUploadMessage = null;
            }
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    protected void onDestroy() {
        if (webContent != null) {
            // The view is detached from its parent before it is destroyed.
            ViewParent parent = webContent.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(webContent);
            }
            webContent.stopLoading();
            webContent.getSettings().setJavaScriptEnabled(false);
            webContent.clearHistory();
            webContent.clearView();
            webContent.removeAllViews();
            // Errors from destroy are swallowed so that super.onDestroy below still runs.
            try {
                webContent.destroy();
            } catch (Throwable ex) {

            }
        }
        super.onDestroy();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first tries the web history. Only when that cannot move does it finish the
        // activity.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (webGoback()) {
                return true;
            }
            finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Returns true only if it actually navigated back. Example: history holds url then page B, and
     * B is current at index 1, so it goes back. If the current entry is url itself, it returns
     * false and the caller closes the screen.
     */
    private boolean webGoback() {
        if (webContent == null || !webContent.canGoBack()) {
            return false;
        }
        WebBackForwardList mWebBackForwardList = webContent.copyBackForwardList();
        if (mWebBackForwardList.getCurrentIndex() <= 0) {
            return false;
        }
        String original = mWebBackForwardList.getCurrentItem().getUrl();
        if (original == null || original.equals(url)) {
            return false;
        }
        webContent.goBack();
        return true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // getIntent now returns the newest intent, but the page and title are not reloaded here.
        setIntent(intent);
    }
}
