package com.melmetor.guardio.activities;

import android.content.res.Configuration;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.melmetor.guardio.R;

/**
 * Shows the English app manual as a PDF through the Google Docs viewer embedded in a WebView.
 */
public class PDFViewer extends AppCompatActivity {
    WebView pdfView;

    private void bindViews() {
        pdfView = (WebView) findViewById(R.id.pdfView);
    }

    private void loadManual() {
        // The embedded viewer page relies on script, so JavaScript is enabled before loading. Both
        // addresses are https, so no one on the network path can change the page or the manual.
        pdfView.getSettings().setJavaScriptEnabled(true);

        // The manual address is appended unencoded as the viewer's url parameter.
        pdfView.loadUrl(
                "https://docs.google.com/gview?embedded=true&url="
                        + "https://docs.vendor.example/manuals/App_Manual_EN.pdf"
        );
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pdfviewer);

        bindViews();
        loadManual();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

}
