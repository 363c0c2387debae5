/*
 * Stateless helper, shared through one instance, that binds and unbinds services by class.
 */
package com.cloud.reader.common;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;

public class ServiceBinder {
	private static final ServiceBinder INSTANCE = new ServiceBinder();

	public static ServiceBinder getInstance() {
		return INSTANCE;
	}

	/** Binds the service; start also starts it, so it outlives the binding. */
	public void bind(Context context, Class<?> service, Bundle extras, ServiceConnection connection, int flags,
			boolean start) {
		Intent intent = new Intent(context, service);
		if (extras != null) {
			intent.putExtras(extras);
		}
		// The service is started before binding, so it keeps running after unbind until
		// stopService.
		if (start) {
			context.startService(intent);
		}
		context.bindService(intent, connection, flags);
	}

	public void unbind(Context context, Class<?> service, ServiceConnection connection, boolean stop) {
		// Unbinding comes first; stopService ends a service only once no client is still bound to
		// it.
		context.unbindService(connection);
		if (stop) {
			context.stopService(new Intent(context, service));
		}
	}
}
