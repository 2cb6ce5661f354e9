/*
 * Declares an empty activity that only has the behaviour it inherits from BaseActivity.
 */
package com.jalvatro.cet.activity;

public class LinstenDownActivity extends BaseActivity {
}
