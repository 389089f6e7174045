package com.cyvira.horiv2.activity;

import android.support.v7.app.AppCompatActivity;
import android.widget.LinearLayout;

/**
 * Base of the screens that carry an ad banner in mAdLayout. The ad network is not rebuilt here:
 * this stand-in only holds the layout, which stays empty.
 */
public class AdActivity extends AppCompatActivity {
    protected LinearLayout mAdLayout;
}
