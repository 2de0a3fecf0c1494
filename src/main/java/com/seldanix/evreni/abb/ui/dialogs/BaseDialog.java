/*
 * Base class for the app's dialogs. The constructor removes the title bar, makes the window
 * background transparent, inflates the layout from getLayoutId() and dims the screen behind the
 * dialog by 90%. show() first calls the subclass hook onDialogCreated and only then shows the
 * window, so values set through a subclass's setters after construction are already in place when
 * the views are bound. An exception thrown by the hook or by showing is printed and swallowed, and
 * the dialog is then not shown.
 */
package com.seldanix.evreni.abb.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;

public abstract class BaseDialog extends Dialog {

    protected Activity activity;

    public BaseDialog(@NonNull Activity context) {
        super(context);
        activity = context;

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);


        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // getLayoutId() runs here, while the superclass constructor is still executing, so a
        // subclass's implementation must not depend on its own fields.
        setContentView(getLayoutId());

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.dimAmount = 0.9f;
        getWindow().setAttributes(lp);
    }

    @Override
    public void show() {
        // Binding views on every show(), rather than once in the constructor, means setter changes
        // made between shows are picked up each time.
        try {
            onDialogCreated();
            super.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    abstract void onDialogCreated();

    abstract int getLayoutId();


    /**
     * These two constructors skip the window setup and the layout inflation, and they leave
     * activity null.
     */
    public BaseDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    protected BaseDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }
}
