/*
 * Binding class for TestActivity. It assigns the Webview view to iWebview and clears that field
 * again on unbind.
 */
package com.seldanix.evreni.abb;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.seldanix.evreni.abb.ui.views.IWebview;

public class TestActivity_ViewBinding implements Unbinder {
	private TestActivity target;

	@UiThread
	public TestActivity_ViewBinding(TestActivity target) {
		// Uses the window's decor view as the root for the view lookup.
		this(target, target.getWindow().getDecorView());
	}

	@UiThread
	public TestActivity_ViewBinding(TestActivity target, View source) {
		this.target = target;

		// findRequiredViewAsType throws if R.id.Webview is missing or is not an IWebview. The
		// quoted field name is used in that error message.
		target.iWebview = Utils.findRequiredViewAsType(source, R.id.Webview, "field 'iWebview'", IWebview.class);
	}

	@Override
	@CallSuper
	public void unbind() {
		TestActivity target = this.target;
		// A second unbind throws, because target was set to null by the first.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");

		target.iWebview = null;

		this.target = null;
	}
}
