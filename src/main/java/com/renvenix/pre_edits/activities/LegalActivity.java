/*
 * Builds a toolbar screen that any menu item, the Up arrow included, closes. It then fills its
 * text view from a RemoteConfigModel made on the spot, so the text is whatever reply was cached
 * when the screen opened.
 */
package com.renvenix.pre_edits.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.renvenix.pre_edits.Helpers.RemoteConfigModel;
import com.renvenix.pre_edits.R;

/**
 * Shows the terms text that RemoteConfigModel last fetched and cached.
 */
public class LegalActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_legal);

        Toolbar myToolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setStatusBar();

        // With no cached reply the content is null, and the text view shows nothing.
        RemoteConfigModel model = new RemoteConfigModel(this, false);
        TextView legalText = findViewById(R.id.legalText);
        legalText.setText(model.contentString);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        finish();
        return super.onOptionsItemSelected(item);
    }
}
