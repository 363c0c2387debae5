/*
 * Gets each matching broadcast's registration key, action and extras from EventBusFragment.
 */
package com.obnoren.event;

import android.os.Bundle;

public interface EventReceiver {
	void onEvent(String key, String action, Bundle data);
}
