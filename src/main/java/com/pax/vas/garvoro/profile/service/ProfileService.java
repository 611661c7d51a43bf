/*
 * Fetches an exception profile from AnalyticsRepository on the IntentService worker thread. It
 * stores a successful, non-empty response in preferences under the key exception_profile.
 */
package com.pax.vas.garvoro.profile.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.Nullable;

import com.pax.vas.garvoro.exception.bean.ExceptionProfile;

import app.net.multipart.PrefsHelper;
import app.network.service.AnalyticsRepository;

import retrofit2.Response;

public class ProfileService extends IntentService {

    public static String TAG = ProfileService.class.getSimpleName();

    public ProfileService() {
        super(TAG);
    }

    public static Intent newIntent(Context context) {
        return new Intent(context, ProfileService.class);
    }

    @Override
    public void onHandleIntent(@Nullable Intent intent) {
        if (intent == null) {
            return;
        }
        try {
            // blockingFirst waits on this worker thread for the first emission and rethrows a
            // stream error as a RuntimeException, which the catch below logs. Failed responses and
            // null bodies leave the stored profile unchanged.
            Response<ExceptionProfile> response = AnalyticsRepository.instance.fetchExceptionProfile().blockingFirst();
            if (response.isSuccessful()) {
                ExceptionProfile body = response.body();
                if (body != null) {
                    PrefsHelper.putObject(this, "exception_profile", body);
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }
}
