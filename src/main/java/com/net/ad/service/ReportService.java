/*
 * Bound service that hands each binding client a new anonymous ReportBinder instance.
 */
package com.net.ad.service;

import ads.core.ReportBinder;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class ReportService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return new ReportBinder() {
        };
    }
}
