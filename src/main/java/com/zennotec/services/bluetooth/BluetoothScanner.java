/*
 * Runs one timed BLE scan at a time through the Nordic compat scanner and hands each result that
 * passes the optional analysis filter to the registered listener. All state is static and shared
 * by every caller. The callback reads listener and analysis on each result, so setting either one
 * takes effect during a running scan. scan starts the scanner and an Rx timer whose firing calls
 * stopScan; stopScan clears the flag, cancels the timer and stops the scanner.
 */
package com.zennotec.services.bluetooth;

import android.content.Context;

import java.util.concurrent.TimeUnit;

import no.nordicsemi.android.support.v18.scanner.BluetoothLeScannerCompat;
import no.nordicsemi.android.support.v18.scanner.ScanCallback;
import no.nordicsemi.android.support.v18.scanner.ScanResult;
import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;

/**
 * BLE scan over the Nordic scanner for a number of seconds; each result the analysis supports goes
 * to the listener.
 */
public class BluetoothScanner {

    public interface ScanResultsListener {
        void onScanResultSupport(ScanResult result);
    }

    public interface ScanResultsAnalysis {
        boolean isSupport(ScanResult scanResult);
    }

    private static ScanResultsListener listener;
    private static ScanResultsAnalysis analysis;
    private static boolean scanning;
    private static Subscription timer;

    /**
     * One static callback instance goes to both startScan and stopScan, so the scanner can match
     * the stop to the scan it started.
     */
    private static final ScanCallback callback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            // Results are dropped when no listener is set; when no analysis is set, every result
            // is forwarded.
            if (listener != null && (analysis == null || analysis.isSupport(result))) {
                listener.onScanResultSupport(result);
            }
        }
    };

    public static void setListener(ScanResultsListener scanResultsListener) {
        listener = scanResultsListener;
    }

    public static void setAnalysis(ScanResultsAnalysis scanResultsAnalysis) {
        analysis = scanResultsAnalysis;
    }

    /**
     * Returns false and changes nothing while a scan is running, so a second call can neither
     * restart nor extend it; with 0 seconds the timer fires at once and the scan stops almost
     * immediately.
     */
    public static boolean scan(int seconds) {
        if (scanning) return false;
        scanning = true;
        BluetoothLeScannerCompat.getScanner().startScan(callback);
        timer = Observable.timer(seconds, TimeUnit.SECONDS).subscribe(new Action1<Long>() {
            @Override
            public void call(Long aLong) {
                stopScan();
            }
        });
        return true;
    }

    public static boolean scan(int seconds, Context context) {
        return scan(seconds);
    }

    public static boolean scan(int seconds, BluetoothService service) {
        return scan(seconds);
    }

    public static void stopScan() {
        // The flag check makes a second stop, for example the timer firing after a manual stop, do
        // nothing.
        if (!scanning) return;
        scanning = false;
        timer.unsubscribe();
        BluetoothLeScannerCompat.getScanner().stopScan(callback);
    }

    public static boolean isScanning() {
        return scanning;
    }
}
