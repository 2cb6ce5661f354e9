package com.jalvatro.cet.activity;

import android.support.v7.app.AppCompatActivity;

/**
 * The activity that every screen extends; each screen sets its own content.
 */
public class BaseActivity extends AppCompatActivity {
}
