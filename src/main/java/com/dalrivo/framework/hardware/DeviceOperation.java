/*
 * Declares the result callback through which asynchronous device operations report a managed
 * device and a code.
 */
package com.dalrivo.framework.hardware;

public interface DeviceOperation<T> {

	public interface Callback<T> {

		public void onResult(ManagedDevice<T> device, int code);
	}
}
