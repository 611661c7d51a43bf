/*
 * Declares the Retrofit endpoints of the analytics backend: fetching custom event config,
 * uploading events, reporting app start, usage and device info, and fetching an exception profile.
 */
package app.network.api;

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
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface AnalyticsApi {

    /**
     * Paths start with a slash, so Retrofit resolves them against the host of the base URL and
     * drops any path that URL carries.
     */
    @GET("/pdc/stacklytics/api/app_client/custom/event")
    Call<ConfigEventResponseDto> getConfigEvent();

    /**
     * The version travels as a request header, and Retrofit omits that header when version is
     * null.
     */
    @POST("/pdc/stacklytics/api/app_client/custom/event")
    Call<EventUploadResponseDto> uploadEvent(@Header("X-CUSTOM-EVENT-VERSION") Long version, @Body EventUploadDto eventUploadDto);

    @POST("/pdc/stacklytics/api/app_client/operation/start")
    Call<ResponseBody> startApp(@Body AppStartRequest startRequest);

    /**
     * Wrapping the body in Response makes non-2xx replies arrive as items rather than errors,
     * which leaves status checks to the subscriber.
     */
    @GET("/pdc/stacklytics/api/app_client/profile/exception")
    Observable<Response<ExceptionProfile>> getExceptionProfile();

    @POST("/pdc/stacklytics/api/app_client/operation/usage")
    Call<ResponseBody> reportUsage(@Body AppUsageRequest usageRequest);

    @POST("/pdc/stacklytics/api/app_client/operation/device")
    Observable<Response<ResponseBody>> uploadDeviceInfo(@Body DeviceInfo deviceInfo);
}
