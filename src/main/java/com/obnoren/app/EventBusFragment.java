/*
 * Registers one broadcast receiver per registerEventReceiver call, either with
 * LocalBroadcastManager or with the context, and keeps each in the list for its kind. onDestroy
 * unregisters every receiver through the same kind it was registered with, then clears both lists.
 * Each receiver hands the registration key, the intent's action and its extras to the
 * EventReceiver, so one receiver object can serve several registrations.
 */
package com.obnoren.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;

import com.obnoren.event.EventReceiver;
import com.obnoren.event.EventRegisterType;

import java.util.ArrayList;
import java.util.List;

/**
 * A fragment that receives the broadcasts of BroadcastUtil.sendBroadcast for the actions it
 * registers, until the end its register type names.
 */
public abstract class EventBusFragment extends Fragment {
	private final List<BroadcastReceiver> localReceivers = new ArrayList<BroadcastReceiver>();
	private final List<BroadcastReceiver> globalReceivers = new ArrayList<BroadcastReceiver>();

	public abstract boolean canGoBack();

	public abstract void goBack();

	/** local: the app's own broadcasts, else the system's. */
	protected void registerEventReceiver(boolean local, final String key, EventRegisterType type,
			final EventReceiver receiver, String... actions) {
		IntentFilter filter = new IntentFilter();
		for (String action : actions) {
			filter.addAction(action);
		}
		BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				receiver.onEvent(key, intent.getAction(), intent.getExtras());
			}
		};
		if (local) {
			LocalBroadcastManager.getInstance(getContext()).registerReceiver(broadcastReceiver, filter);
			localReceivers.add(broadcastReceiver);
		} else {
			getContext().registerReceiver(broadcastReceiver, filter);
			globalReceivers.add(broadcastReceiver);
		}
	}

	@Override
	public void onDestroy() {
		// Each receiver must go back to the manager that holds it, which is why local and global
		// receivers are kept in separate lists.
		for (BroadcastReceiver receiver : localReceivers) {
			LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver);
		}
		for (BroadcastReceiver receiver : globalReceivers) {
			getContext().unregisterReceiver(receiver);
		}
		localReceivers.clear();
		globalReceivers.clear();
		super.onDestroy();
	}
}
