/*
 * Callback contract with four no-argument hooks for ad readiness, display, closing and failure.
 */
package com.mobile;

public interface ADStateCallback {
	void ready();
	void show();
	void close();
	void fail();
}
