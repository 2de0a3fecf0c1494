/*
 * Shows a LogResponse.Message: its title, its description, an optional image loaded through Glide,
 * and one action button chosen by targetType. For "app" the button opens the store page of
 * targetSrc, for "url" it opens targetSrc in a viewer, and for any other value it just closes the
 * dialog. Every action button calls handlePrefs before dismissing, which stores the message id
 * unless the message is marked always. The cancel button closes the dialog without storing
 * anything.
 */
package com.seldanix.evreni.abb.ui.dialogs;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.preference.PreferenceManager;

import com.seldanix.evreni.abb.R;
import com.seldanix.evreni.abb.network.responses.LogResponse;
import com.seldanix.evreni.abb.utils.GlideApp;

public class MessageDialog extends BaseDialog {

    private Activity activity;
    private ImageView btnCancel;

    private LogResponse.Message message;
    private TextView txtTitle;
    private ImageView imgIcon;
    private TextView txtDesc;

    public MessageDialog(@NonNull Activity activity) {
        super(activity);
        this.activity = activity;
    }

    /**
     * This must be set before show(). onDialogCreated reads message.title, img and targetType
     * without null checks, and any exception there is caught in BaseDialog.show(), so the dialog
     * would simply not appear.
     */
    public MessageDialog setMessage(LogResponse.Message message) {
        this.message = message;
        return this;
    }

    @Override
    void onDialogCreated() {
        btnCancel = findViewById(R.id.btnCancel);
        txtTitle = findViewById(R.id.txtTitle);
        imgIcon = findViewById(R.id.imgIcon);
        txtDesc = findViewById(R.id.txtDesc);

        txtTitle.setText(message.title);
        txtDesc.setText(message.desc);

        // A tap outside the dialog does not dismiss it, so the user has to press one of the
        // buttons.
        setCanceledOnTouchOutside(false);

        // When img is an empty string, the layout's own image is left in place. Otherwise Glide
        // first shows a thumbnail at 0.1 of full size and uses ic_music if the source is null or
        // fails to load.
        if (message.img.length() > 0) {
            GlideApp.with(activity).load(message.img)
                    .thumbnail(0.1f)
                    .fallback(R.drawable.ic_music)
                    .error(R.drawable.ic_music).into(imgIcon);
        }

        // Cancel does not call handlePrefs, so the message id is not recorded.
        btnCancel.setOnClickListener(view -> dismiss());

        // The comparison ignores case, so "APP" and "App" also take this branch.
        if (message.targetType.equalsIgnoreCase("app")) {
            findViewById(R.id.btnRate).setVisibility(View.VISIBLE);
            findViewById(R.id.btnRate).setOnClickListener(view -> {
                Uri uri = Uri.parse("market://details?id=" + message.targetSrc);
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                try {
                    activity.startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    // This is the web fallback for the case where no app handles the market: URI.
                    activity.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + message.targetSrc)));
                }
                handlePrefs();
                dismiss();

            });
        } else if (message.targetType.equalsIgnoreCase("url")) {
            findViewById(R.id.btnConfirm).setVisibility(View.VISIBLE);
            findViewById(R.id.btnConfirm).setOnClickListener(view -> {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(message.targetSrc));
                // If no app can open the URL, the error is ignored, and the id is still recorded
                // and the dialog still closes.
                try {
                    activity.startActivity(i);
                } catch (ActivityNotFoundException ignored) {
                }
                handlePrefs();
                dismiss();
            });
        } else {
            findViewById(R.id.btnConfirm).setVisibility(View.VISIBLE);
            findViewById(R.id.btnConfirm).setOnClickListener(view -> {
                handlePrefs();
                dismiss();
            });
        }
    }

    /**
     * A message with always set is never recorded. For any other message its id is written under
     * PREFS_LAST_MESSAGE_ID in the default preferences, replacing the previous value. apply()
     * writes asynchronously.
     */
    private void handlePrefs() {
        if (!message.always) {
            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong("PREFS_LAST_MESSAGE_ID", message.id);
            editor.apply();
        }
    }

    @Override
    int getLayoutId() {
        return R.layout.dialog_message;
    }
}
