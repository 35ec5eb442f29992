package co.cytero.tvapp;

import co.cytero.tvapp.api.CheckSecondScreenResponse;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Second screen sign-in: the TV gets a code for its device id, the user enters it on the web, and
 * the check succeeds (signing this session in) once the code was entered.
 */
public interface CyteroTVApi {

    /**
     * The body is {"code": "..."}.
     */
    @GET("/tv/login-code")
    Call<ResponseBody> getLoginCode(@Query("microsite") String microsite, @Query("deviceId") String deviceId, @Query("platform") String platform);

    /**
     * Fails (401) until the code of this device was entered.
     */
    @GET("/tv/login-code/check")
    Call<CheckSecondScreenResponse> checkLoginCodeEntered(@Query("microsite") String microsite, @Query("deviceId") String deviceId, @Query("timestamp") long timestamp);
}
