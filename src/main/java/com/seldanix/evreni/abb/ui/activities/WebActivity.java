/*
 * onCreate reads the bundled page into one string and shows it in the WebView with no base URL.
 */
package com.seldanix.evreni.abb.ui.activities;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import com.seldanix.evreni.abb.R;

import java.util.Scanner;

/**
 * The page shown when the server refuses a search as adults-only ("+18"). The page is bundled
 * (res/raw/age_restricted.html); Back returns to the results.
 */
public class WebActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        WebView webView = findViewById(R.id.webView);
        webView.loadDataWithBaseURL(null, readPage(), "text/html", "utf-8", null);
    }

    private String readPage() {
        try (Scanner scanner = new Scanner(getResources().openRawResource(R.raw.age_restricted), "UTF-8")) {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // file as one token; try-with-resources closes the scanner and the raw stream.
            return scanner.useDelimiter("\\A").next();
        }
    }
}
