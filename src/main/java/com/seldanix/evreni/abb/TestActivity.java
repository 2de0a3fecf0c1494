/*
 * Test screen that binds an IWebview with ButterKnife and marks its window secure. It then
 * initializes RxDownloader and logs every video that VideoLoader returns, at warning level under
 * the tag TestActivityX.
 */
package com.seldanix.evreni.abb;

import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.seldanix.evreni.abb.backend.downloader.RxDownloader;
import com.seldanix.evreni.abb.backend.loaders.VideoLoader;
import com.seldanix.evreni.abb.backend.models.VideoData;
import com.seldanix.evreni.abb.ui.views.IWebview;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;

public class TestActivity extends FragmentActivity {

	/**
	 * Disposed in onDestroy when it is non-null.
	 */
	Disposable disposable;

	@BindView(R.id.Webview)
	public IWebview iWebview;
	int counter = 0;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test);
		// Must follow setContentView, because binding looks up R.id.Webview in the inflated
		// layout.
		ButterKnife.bind(this);
		// FLAG_SECURE keeps this window's content out of screenshots and non-secure displays.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

		RxDownloader.init();

		ArrayList<VideoData> allVideos = VideoLoader.getAllVideos(this);
		Log.w("TestActivityX", "got videos size: " + allVideos.size());
		for (VideoData video : allVideos) {
			// Writes one line per video: id, title, duration and data, separated by " - ".
			Log.w("TestActivityX", video.getId() + " - " + video.getTitle() + " - " + video.getDuration() + " - " + video.getData());
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (disposable != null) disposable.dispose();
	}

}
