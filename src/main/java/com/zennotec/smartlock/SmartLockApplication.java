/*
 * Binds BluetoothService when the application is created. Once it is bound, the service is stored
 * in a static field, initialized, and one custom read/write service description is registered with
 * ServiceManager. The field is null until binding completes and again after the service
 * disconnects.
 */
package com.zennotec.smartlock;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.zennotec.services.bean.CustomRWService;
import com.zennotec.services.bluetooth.BluetoothService;
import com.zennotec.services.bluetooth.ServiceManager;

public class SmartLockApplication extends Application {

    public static BluetoothService bluetoothService;

    @Override
    public void onCreate() {
        Intent bindIntent = new Intent(getBaseContext(), BluetoothService.class);
        // Binding is asynchronous, so bluetoothService is still null when onCreate returns.
        bindService(bindIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        super.onCreate();
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Any other binder type is ignored and the field stays unset.
            if (service instanceof BluetoothService.LocalBinder) {
                bluetoothService = ((BluetoothService.LocalBinder) service).getService();
                bluetoothService.initialize(0);
                // Registered after initialize, and added again each time this callback runs.
                ServiceManager.addService(new CustomRWService("7E4F0001-C1AE-FD9C-E8B0-EB1328F0CC9F", "7E4F0003-C1AE-FD9C-E8B0-EB1328F0CC9F", "7E4F0002-C1AE-FD9C-E8B0-EB1328F0CC9F"));
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            bluetoothService = null;
        }
    };
}
