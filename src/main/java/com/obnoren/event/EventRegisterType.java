/*
 * Has one value, which is given to registerEventReceiver with each registration.
 */
package com.obnoren.event;

/** When a fragment's event receiver is unregistered: CREATE_DESTROY, as the fragment is destroyed. */
public enum EventRegisterType {
	CREATE_DESTROY
}
