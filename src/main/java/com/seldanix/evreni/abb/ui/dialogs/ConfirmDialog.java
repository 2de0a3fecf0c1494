/*
 * A confirmation dialog. The caller sets the title, the button label and optionally the rate
 * button through chained setters and then calls show(), which makes BaseDialog run onDialogCreated
 * to bind the views and attach the click handlers. Confirm notifies the listener and then
 * dismisses. Cancel only dismisses. The rate button opens this app's store page and also counts as
 * a confirmation.
 */
package com.seldanix.evreni.abb.ui.dialogs;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.seldanix.evreni.abb.R;

public class ConfirmDialog extends BaseDialog {

    private String title;
    private String text;
    /**
     * The rate button is touched only when this is true; otherwise it keeps whatever visibility
     * the layout gives it.
     */
    private boolean isRateActive = false;

    private AreYouSureDialogListener confirmListener;
    /**
     * This shadows BaseDialog's protected activity field. The constructor sets both fields to the
     * same object.
     */
    private Activity activity;

    private ImageView btnCancel;
    private LinearLayout btnConfirm;
    private TextView txtTitle;

    public ConfirmDialog(@NonNull Activity activity, AreYouSureDialogListener confirmListener) {
        super(activity);
        this.activity = activity;
        this.confirmListener = confirmListener;
    }

    /**
     * All setters return this so calls can be chained. Their values are read in onDialogCreated,
     * so they must be set before show().
     */
    public ConfirmDialog setRateActive(boolean rateActive) {
        isRateActive = rateActive;
        return this;
    }

    public ConfirmDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public ConfirmDialog setButton(String text) {
        this.text = text;
        return this;
    }

    @Override
    void onDialogCreated() {

        btnCancel = findViewById(R.id.btnCancel);
        btnConfirm = findViewById(R.id.btnConfirm);

        txtTitle = findViewById(R.id.txtTitle);
        TextView txtButton = findViewById(R.id.txtButton);

        txtButton.setText(text);

        txtTitle.setText(title);

        if (isRateActive) {
            findViewById(R.id.btnRate).setVisibility(View.VISIBLE);
            findViewById(R.id.btnRate).setOnClickListener(view -> {
                // The market: URI is tried first. If no installed app handles it, the catch opens
                // the web store page for the same package name.
                Uri uri = Uri.parse("market://details?id=" + getContext().getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                // With these flags the store opens as a separate document task and is not kept in
                // this app's back stack.
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                try {
                    activity.startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + getContext().getPackageName())));
                }
                // The listener runs after the store intent is launched, so a rate tap is reported
                // the same way as a confirm tap.
                confirmListener.onConfirmed();
                dismiss();
            });
        }

        btnConfirm.setOnClickListener(view -> {
            confirmListener.onConfirmed();
            dismiss();
        });

        // Cancel never calls the listener.
        btnCancel.setOnClickListener(view -> dismiss());
    }

    @Override
    int getLayoutId() {
        return R.layout.dialog_confirm;
    }

    public interface AreYouSureDialogListener {
        void onConfirmed();
    }
}
