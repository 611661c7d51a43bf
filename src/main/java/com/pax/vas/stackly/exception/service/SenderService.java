/*
 * IntentService form of report sending: onCreate builds one ReportSender, and each started Intent
 * is passed to it on the worker thread, one at a time.
 */
package com.pax.vas.stackly.exception.service;

import android.app.IntentService;
import android.content.Intent;

import androidx.annotation.NonNull;

import app.sdk.core.internal.report.sender.ReportSender;

public class SenderService extends IntentService {

    private ReportSender sender;

    public SenderService() {
        super("Garvoro SenderService");
    }

    @Override
    public void onHandleIntent(@NonNull Intent intent) {
        sender.send(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sender = new ReportSender(SenderService.this);
    }
}
