/*
 * Runs the parent's initIntent first and then overwrites the inherited url field, so the extra
 * wins over anything the parent set.
 */
package org.telegram.ui.other;

import org.telegram.base.WebH5Activity;

/**
 * 网页界面：与 WebH5Activity 相同，地址取自 extra "url"
 */
public class WebViewActivity extends WebH5Activity {

    @Override
    protected void initIntent() {
        super.initIntent();
        url = getIntent().getStringExtra("url");
    }
}
