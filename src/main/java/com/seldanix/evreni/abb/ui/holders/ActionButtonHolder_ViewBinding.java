/*
 * Looks up the title text and thumbnail image in an action button row's view and assigns them to
 * the holder's fields; unbind later sets them back to null. Binding happens once per holder, in
 * the constructor.
 */
package com.seldanix.evreni.abb.ui.holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.seldanix.evreni.abb.R;

public class ActionButtonHolder_ViewBinding implements Unbinder {
    private ActionButtonHolder target;

    @UiThread
    public ActionButtonHolder_ViewBinding(ActionButtonHolder target, View source) {
        this.target = target;

        // findRequiredViewAsType throws when the layout lacks the id or the view has another type,
        // naming the field in its message.
        target.txtTitle = Utils.findRequiredViewAsType(source, R.id.txtTitle, "field 'txtTitle'", TextView.class);
        target.imgThumbnail = Utils.findRequiredViewAsType(source, R.id.imgThumbnail, "field 'imgThumbnail'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ActionButtonHolder target = this.target;
        // The target is cleared before the fields, so a second unbind always throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.txtTitle = null;
        target.imgThumbnail = null;
    }
}
