/*
 * Gives a singleton entry point to the analytics endpoints. Each method asks the inherited
 * createService for a fresh AnalyticsApi proxy and returns the unexecuted Call or cold Observable,
 * so the caller decides when and on which thread the request runs. The shared OkHttpClient is
 * created on first use and reused, while a new Retrofit instance is built on every call.
 */
package app.network.service;

import app.network.api.AnalyticsApi;

import com.pax.vas.garvoro.event.bean.ConfigEventResponseDto;
import com.pax.vas.garvoro.event.bean.EventUploadDto;
import com.pax.vas.garvoro.event.bean.EventUploadResponseDto;
import com.pax.vas.garvoro.exception.bean.ExceptionProfile;
import com.pax.vas.garvoro.useranalysis.bean.AppStartRequest;
import com.pax.vas.garvoro.useranalysis.bean.AppUsageRequest;
import com.pax.vas.garvoro.useranalysis.bean.DeviceInfo;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

public class AnalyticsRepository extends RetrofitServiceFactory<AnalyticsApi> {

    /**
     * Assigned during class initialization with no base URL, so setBaseUrl must be called on this
     * instance before any request method, because Retrofit rejects a null base URL.
     */
    public static volatile AnalyticsRepository instance = AnalyticsRepository.getInstance();

    public static AnalyticsRepository getInstance() {
        if (instance == null) {
            synchronized (AnalyticsRepository.class) {
                if (instance == null) {
                    instance = new AnalyticsRepository();
                }
            }
        }
        return instance;
    }

    public Call<ConfigEventResponseDto> fetchConfigEvent() {
        return createService(AnalyticsApi.class).getConfigEvent();
    }

    public Call<EventUploadResponseDto> uploadEvent(Long clientConfigVersion, EventUploadDto eventUploadDto) {
        return createService(AnalyticsApi.class).uploadEvent(clientConfigVersion, eventUploadDto);
    }

    public Call<ResponseBody> startApp(AppStartRequest startRequest) {
        return createService(AnalyticsApi.class).startApp(startRequest);
    }

    public Observable<Response<ExceptionProfile>> fetchExceptionProfile() {
        return createService(AnalyticsApi.class).getExceptionProfile();
    }

    public Call<ResponseBody> reportUsage(AppUsageRequest usageRequest) {
        return createService(AnalyticsApi.class).reportUsage(usageRequest);
    }

    public Observable<Response<ResponseBody>> uploadDeviceInfo(DeviceInfo deviceInfo) {
        return createService(AnalyticsApi.class).uploadDeviceInfo(deviceInfo);
    }
}
