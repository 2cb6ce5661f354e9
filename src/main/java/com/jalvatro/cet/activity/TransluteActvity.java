/*
 * Declares an activity with no behavior beyond what BaseActivity provides.
 */
package com.jalvatro.cet.activity;

public class TransluteActvity extends BaseActivity {
}
