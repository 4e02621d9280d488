/*
 * Shows the live guide: inflates the activity layout, reads the account's userId from the
 * application state into guideId, and adds a new guide fragment to the guia_frame container.
 */
package com.tv.ultra;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import app.media.CyneRenFragment;

/**
 * The live TV guide of the signed-in account.
 */
public class GuiaActivity extends FragmentActivity {
    public int guideId;
    public CyneRenFragment fragment;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guia);
        guideId = ((datos) getApplicationContext()).userId;
        fragment = new CyneRenFragment();
        // The fragment is added in a fragment transaction and appears once that transaction
        // commits.
        getSupportFragmentManager().beginTransaction().add(R.id.guia_frame, fragment).commit();
    }
}
