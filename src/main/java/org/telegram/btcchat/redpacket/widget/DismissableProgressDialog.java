/*
 * autoDismiss sets a flag before closing the dialog, and isAutoDismissed reads that flag back.
 * createDialog only configures the dialog, so the caller still has to call show.
 */
package org.telegram.btcchat.redpacket.widget;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 进度框：由程序关闭时走 autoDismiss，关闭监听据此区分用户取消与自动关闭。
 */
public class DismissableProgressDialog extends ProgressDialog {

    /**
     * Never reset once set, so a dialog shown again after autoDismiss still reports true.
     */
    private boolean mAutoDismissed = false;

    public DismissableProgressDialog(Context context) {
        super(context);
    }

    /**
     * 只创建，不显示
     */
    public static DismissableProgressDialog createDialog(Context context, CharSequence title, CharSequence message,
                                                         boolean indeterminate, boolean cancelable) {
        DismissableProgressDialog dialog = new DismissableProgressDialog(context);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setIndeterminate(indeterminate);
        dialog.setCancelable(cancelable);
        return dialog;
    }

    public void autoDismiss() {
        // Set before dismiss, so a dismiss listener that runs during dismiss already sees true.
        mAutoDismissed = true;
        dismiss();
    }

    public boolean isAutoDismissed() {
        return mAutoDismissed;
    }
}
