/*
 * Lists the share platforms with their bound or unbound state; tapping one either unbinds it at
 * once or starts its authorization, and the list redraws when authorization completes. The
 * activity is both the list's item click listener and the platforms' action listener.
 */
package com.jaltazo.yofotovr.sharesdk;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.jaltazo.yofotovr.BaseActivity;
import com.jaltazo.yofotovr.R;

import java.util.HashMap;

/**
 * 绑定分享平台
 * 
 */
public class AuthorizeActivity extends BaseActivity implements AdapterView.OnItemClickListener, PlatformActionListener {
	private SharePlatAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_auth);

		// Each row shows the platform's name followed by its bound state.
		adapter = new SharePlatAdapter(this) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				((TextView) view.findViewById(R.id.rlTv)).append(" "
						+ getString(getItem(position).isValid() ? R.string.share_bind : R.string.share_unbind));
				return view;
			}
		};
		adapter.setText("%s");
		ListView lv = (ListView) findViewById(R.id.lvPlats);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(this);
	}

	/**
	 * A bound platform is unbound at once; an unbound one is authorized and the list is refreshed
	 * when that completes.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Platform plat = adapter.getItem(position);
		if (plat.isValid()) {
			plat.removeAccount();
			// Removing the account changes isValid at once, so redrawing right away updates the
			// row.
			adapter.notifyDataSetChanged();
		} else {
			// Set before authorize so the result comes back to onComplete, onError or onCancel
			// here.
			plat.setPlatformActionListener(this);
			plat.authorize();
		}
	}

	public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
		// The adapter must be notified on the UI thread, so the redraw is posted there rather than
		// run in the callback.
		runOnUiThread(new Runnable() {
			public void run() {
				adapter.notifyDataSetChanged();
			}
		});
	}

	// 授权失败或取消时绑定状态不变
	public void onError(Platform plat, int action, Throwable t) {
	}

	public void onCancel(Platform plat, int action) {
	}
}
