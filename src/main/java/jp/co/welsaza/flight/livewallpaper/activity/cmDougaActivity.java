/*
 * Hosts the cmDouga library. The static helpers start it in repeat or once-only mode, or load a
 * cmDougaBanner, and always pass this class as the activity to use. The lifecycle callbacks
 * forward to a cmDouga object owned by each instance.
 */
package jp.co.welsaza.flight.livewallpaper.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import galredex.cmDouga;
import galredex.cmDougaBanner;

public class cmDougaActivity extends Activity {
	private cmDouga m_cmDouga = new cmDouga();

	/**
	 * cmDouga を起動します
	 * 
	 * in_act : cmDouga を起動する Activity
	 * in_id  : 広告ID
	 * in_type: cmDouga に渡す種別
	 */
	public static void start(Activity in_act, String in_id, int in_type) {
		// start and startOnce differ only in the final flag, which is false here and true in
		// startOnce.
		cmDouga.start(in_act, in_id, in_type, cmDougaActivity.class, false);
	}

	/**
	 * cmDouga を一度だけの指定で起動します
	 * 
	 * in_act : cmDouga を起動する Activity
	 * in_id  : 広告ID
	 * in_type: cmDouga に渡す種別
	 */
	public static void startOnce(Activity in_act, String in_id, int in_type) {
		cmDouga.start(in_act, in_id, in_type, cmDougaActivity.class, true);
	}

	/**
	 * in_viewId の cmDougaBanner に広告を load します
	 * in_act    : バナーを持つ Activity
	 * in_id     : 広告ID
	 * in_viewId : cmDougaBanner のリソースID
	 */
	public static void load(Activity in_act, String in_id, int in_viewId) {
		// The view ID must resolve to a cmDougaBanner in the activity's current layout; otherwise
		// the cast throws or res is null when load is called.
		cmDougaBanner res = ((cmDougaBanner) in_act.findViewById(in_viewId));
		res.load(in_act, in_id, cmDougaActivity.class);
	}

	// 広告バナーの ID
	public static final String AD_ID_BANNER = "YOUR_AD_ID";

	// 以下の処理は cmDouga に委譲
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		m_cmDouga.onCreate(this, savedInstanceState);
	}

	public boolean onPrepareOptionsMenu(Menu menu) {
		m_cmDouga.onPrepareOptionsMenu(menu);
		return super.onPrepareOptionsMenu(menu);
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		m_cmDouga.onOptionsItemSelected(this, item);
		return super.onOptionsItemSelected(item);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only resultCode and data are forwarded; requestCode is dropped and the superclass method
		// is not called.
		m_cmDouga.onActivityResult(this, resultCode, data);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The return value comes entirely from cmDouga, so the superclass key handling never runs.
		return m_cmDouga.onKeyDown(keyCode, event);
	}
}
