package org.telegram.ui.Components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import org.telegram.tgnet.TLRPC;

/**
 * Stand-in for the chat app's image view that loads photos from its server, which can't be had
 * here: it shows the placeholder it is given.
 */
public class BackupImageView extends View {

    private Drawable placeholder;

    public BackupImageView(Context context) {
        super(context);
    }

    public BackupImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImage(TLRPC.FileLocation path, String filter, Drawable thumb) {
        placeholder = thumb;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (placeholder != null) {
            placeholder.setBounds(0, 0, getWidth(), getHeight());
            placeholder.draw(canvas);
        }
    }
}
