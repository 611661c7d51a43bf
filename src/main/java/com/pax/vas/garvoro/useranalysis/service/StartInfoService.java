/*
 * IntentService that receives an AppStartInfo as the start_info extra and decides whether to cache
 * it in the StartupInfoDao store, upload it, or both. When the store is empty, the start is
 * uploaded at once. Otherwise it is cached if at least an hour has passed since the last record,
 * and uploaded if at least a day has passed since the earliest cached start. An upload sends every
 * cached start plus the current one in one request, then clears the store on 200 or 402 and caches
 * the current start on any other code or an IOException.
 */
package com.pax.vas.garvoro.useranalysis.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.Nullable;

import com.pax.vas.garvoro.common.db.GlobalDatabase;
import com.pax.vas.garvoro.useranalysis.bean.AppStartInfo;
import com.pax.vas.garvoro.useranalysis.bean.AppStartRequest;

import app.network.service.AnalyticsRepository;
import app.crash.report.dao.StartupInfoDao;
import app.usage.convert.StartInfoConverter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/** 启动信息保存并上传至服务器的服务 */
public class StartInfoService extends IntentService {

    public static final String TAG = StartInfoService.class.getSimpleName();
    /**
     * 3,600,000 ms; ONE_DAY_MS is 86,400,000 ms.
     */
    public static final Long ONE_HOUR_MS = 60 * 60 * 1000L;
    public static final Long ONE_DAY_MS = ONE_HOUR_MS * 24;
    public static final String EXTRA_START_INFO = "start_info";
    public static final int STATUS_OK = 200;
    public static final int STATUS_PAYMENT_REQUIRED = 402;

    public static Intent createIntent(Context context) {
        return new Intent(context, StartInfoService.class);
    }

    public StartInfoService(String name) {
        super(name);
    }

    public StartInfoService() {
        super(TAG);
    }

    /** @param startInfo {@link AppStartInfo} */
    private void recordStart(AppStartInfo startInfo) {
        Long earliestStart;
        // A null earliest start means the store holds no records.
        if ((earliestStart = getEarliestStartTime()) != null) {
            //本地记录时间间隔超过一小时保存一次
            if (startInfo.getStartTime() - getLastRecordTime() >= ONE_HOUR_MS) {
                getStore().insert(StartInfoConverter.toRecord(startInfo));
            }
            //距离上次启动时间超过一天就上传一次
            if (startInfo.getStartTime() - earliestStart >= ONE_DAY_MS) {
                uploadStartInfo(startInfo);
            }
        } else {
            //第一次启动，直接上传
            uploadStartInfo(startInfo);
        }
    }

    /** 上传当前启动信息 */
    private void uploadStartInfo(AppStartInfo startInfo) {
        List<AppStartInfo> list;
        List<AppStartInfo> infos = getCachedInfos();
        if (!infos.isEmpty()) {
            list = new ArrayList<>(infos);
        } else {
            list = new ArrayList<>();
        }
        list.add(startInfo);
        AppStartRequest request = new AppStartRequest(list);
        Call<?> call = AnalyticsRepository.instance.startApp(request);
        try {
            // A blocking call is acceptable here because onHandleIntent runs on the IntentService
            // worker thread.
            Response<?> response = call.execute();
            int code;
            // A 402 is treated like success: the cache is cleared and nothing is resent.
            if ((code = response.code()) == STATUS_OK || code == STATUS_PAYMENT_REQUIRED) {
                getStore().clear();
            } else {
                // Only the current start is added; the earlier cached starts are already in the
                // store, so the next upload includes them all.
                getStore().insert(StartInfoConverter.toRecord(startInfo));
            }
        } catch (IOException e) {
            e.printStackTrace();
            getStore().insert(StartInfoConverter.toRecord(startInfo));
        }
    }

    private StartupInfoDao getStore() {
        // Looks up the DAO from the GlobalDatabase instance on each call rather than holding it in
        // a field.
        return GlobalDatabase.getInstance(StartInfoService.this).startupInfoDao();
    }

    private List<AppStartInfo> getCachedInfos() {
        return StartInfoConverter.toStartInfoList(getStore().getAll());
    }

    /** @see StartupInfoDao#getEarliestStartTime() */
    private Long getEarliestStartTime() {
        return getStore().getEarliestStartTime();
    }

    /** @see StartupInfoDao#getLastRecordTime() */
    private Long getLastRecordTime() {
        return getStore().getLastRecordTime();
    }

    @Override
    public void onHandleIntent(@Nullable Intent intent) {
        if (intent == null) return;
        AppStartInfo startInfo = intent.getParcelableExtra(EXTRA_START_INFO);
        recordStart(startInfo);

    }
}
