/*
 * Displays a second-screen login code on a TV and waits for the user to enter it on a website.
 * onCreate shows the code passed in the launching intent, then starts two clocks: a Handler poll
 * that asks the server every 30 s whether this device has been logged in, and a one-shot 60 s
 * Timer that unlocks the new-code button. onStop cancels both, and onRestart starts them again. A
 * successful check finishes the activity with RESULT_OK, while getNewCode replaces the shown code
 * and restarts the 60 s wait.
 */
package co.cytero.tvapp.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import co.cytero.common.api.RetrofitInstance;
import co.cytero.core.analytics.AnalyticsHelper;
import co.cytero.core.analytics.Screen;
import co.cytero.core.analytics.ScreenSelection;
import co.cytero.core.util.DPLog;
import co.cytero.tvapp.CyteroTVApi;
import co.cytero.tvapp.Utils;
import co.cytero.tvapp.api.CheckSecondScreenResponse;
import co.cytero.tvapp.models.UserData;
import co.cytero.videoapp.R;
import co.cytero.videoapp.util.AppSettings;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * This activity shows activation/user code for 2nd screen login purposes.
 */
public class UserCodeActivity extends Activity {
    private static final String TAG = "UserCodeActivity";
    /**
     * Intent extra holding the code to display; onCreate calls toUpperCase on it directly, so the
     * launching intent must supply it.
     */
    public static final String KEY_LOGIN_CODE = "loginCode";

    String loginCode;
    String deviceId;
    Retrofit retrofit;
    Button btnGoBack;
    Button btnNewCode;
	TextView tvActivationCode; 
    TextView tvHasToWaitForNewCode;
	private CyteroTVApi cyteroTVApi;
	/**
	 * Starts true, so for the first 60 s the new-code button only shows the wait message;
	 * getNewCode sets it back to true for each fresh code.
	 */
	boolean hasToWaitForNewCode = true;
	Timer newCodeWaitTimer;
    UserData userData;
	private Handler handler;
	private Runnable runnable;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tv_activity_user_code);
        Intent intent = getIntent();
        loginCode = intent.getStringExtra(KEY_LOGIN_CODE);        

        TextView tvActivationUrlText = findViewById(R.id.tvActivationUrlText);
        
        // When the dedicated activation link resource is empty, the URL text is rebuilt from the
        // activation_url format with the base domain; otherwise the layout's own text stays.
        if(getString(R.string.tv_activation_link).isEmpty())
        {
        	tvActivationUrlText.setText(getString(R.string.activation_url, getString(R.string.base_domain)));
        }

        tvActivationCode = findViewById(R.id.tvActivationCode);
        tvActivationCode.setText(loginCode.toUpperCase());
        tvHasToWaitForNewCode = findViewById(R.id.tvHasToWaitForNewCode);
		btnGoBack = findViewById(R.id.btnGoBack);
		btnGoBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});
		btnNewCode = findViewById(R.id.btnNewCode);
		// Pressing before the wait ends just reveals the wait notice; getNewCode hides it again
		// once a new code arrives.
		btnNewCode.setOnClickListener(view -> {
			if (!hasToWaitForNewCode) {
				getNewCode();
			} else  {
				tvHasToWaitForNewCode.setVisibility(View.VISIBLE);
			}
		});
		
		retrofit = RetrofitInstance.getRetrofitInstance();
		cyteroTVApi = retrofit.create(CyteroTVApi.class);
	    // The same device id is sent with every poll, so the server can match it to the code the
	    // user types.
	    deviceId = Utils.getDeviceId();
		userData = UserData.getInstance(getApplicationContext());

		handler = new Handler();
		// The poll reposts itself every 30 s. It stops when onStop removes it (onRestart posts it
		// again) or a check succeeds.
		runnable = new Runnable() {
			@Override
			public void run() {
				checkLoginCodeEntered();
				handler.postDelayed(this, 30000);
			}
		};
		handler.postDelayed(runnable, 30000);
				 
		newCodeWaitTimer = new Timer();

		// One-shot: after 60 s the flag clears and the timer cancels itself, so a press after that
		// requests a new code. The task runs on the Timer's own thread, not the UI thread.
		newCodeWaitTimer.schedule(new TimerTask() {
		  @Override
		  public void run() {
			  hasToWaitForNewCode = false;
			  newCodeWaitTimer.cancel();
		  }
		}, 60000);
    }

	@Override
	protected void onStop() {
		super.onStop();
		// Both clocks are torn down while the activity is not visible; nulling handler also keeps
		// a late poll response from touching it.
		if (newCodeWaitTimer != null) {
			newCodeWaitTimer.cancel();
			newCodeWaitTimer = null;
		}
		if (handler != null) {
			handler.removeCallbacks(runnable);
			handler = null;
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Back from onStop: the poll starts again and, while the wait is on, a fresh 60 s timer.
		handler = new Handler();
		handler.postDelayed(runnable, 30000);
		// If the 60 s wait had already ended before onStop, no timer is started and the button
		// stays enabled.
		if (hasToWaitForNewCode) {
			newCodeWaitTimer = new Timer();
			newCodeWaitTimer.schedule(new TimerTask() {
			  @Override
			  public void run() {
				  hasToWaitForNewCode = false;
				  newCodeWaitTimer.cancel();
			  }
			}, 60000);
		}
	}

	/**
	 * checkLoginCodeEntered is the method to check each 30 seconds (activated by Handler)
	 * if user entered code on website
	 */
	private void checkLoginCodeEntered() {
		Log.i(TAG,"checkLoginCodeEntered method called");

		// Retrofit delivers the response on the main thread after run() has already reposted the
		// next poll, so the removeCallbacks below cancels that pending post.
		Call<CheckSecondScreenResponse> call = cyteroTVApi.checkLoginCodeEntered(AppSettings.getMicrosite(), deviceId, Utils.getTimestamp());
        call.enqueue(new Callback<CheckSecondScreenResponse>() {
            @Override
            public void onResponse(Call<CheckSecondScreenResponse> call, Response<CheckSecondScreenResponse> response) {
                // A non-2xx reply is treated like no answer: UserData gets null and polling
                // continues. Only a successful reply ends the screen.
                CheckSecondScreenResponse checkSecondScreenResponse = response.isSuccessful() ? response.body() : null;
                UserData.onAuthCheckResponse(checkSecondScreenResponse);
                if(response.isSuccessful()) {
                    //User has just logged in
                    if (handler != null) {
                        handler.removeCallbacks(runnable);
                    }
                    setResult(RESULT_OK);
                    finish();
                }
            }

            @Override
            public void onFailure(Call<CheckSecondScreenResponse> call, Throwable t) {
                //on any error report an empty auth check result
                UserData.onAuthCheckResponse(null);
                DPLog.e(t);
            }
        });
	}

	/**
	 * getNewCode is the method to get new code to login
	 */
	private void getNewCode() {
	 
		String deviceId = Utils.getDeviceId();
		
		// Asks the server for a fresh code for this device under the current microsite, tagged
		// with the android_tv platform.
		final Call<ResponseBody> call = cyteroTVApi.getLoginCode(AppSettings.getMicrosite(),deviceId,"android_tv");
		call.enqueue(new Callback<ResponseBody>() {
			
			@Override
			public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

				if(response.isSuccessful()) {

					try {
						// Expects a JSON body with a string field named code. If reading or
						// parsing fails, the stack trace is printed and the old code and wait
						// state are kept.
						JSONObject jObject = new JSONObject(response.body().string());
						String newCode = jObject.getString("code");					
						tvActivationCode.setText(newCode.toUpperCase());
						tvHasToWaitForNewCode.setVisibility(View.GONE);							
						// Each new code restarts the 60 s wait. For example, a code fetched at 90
						// s unlocks the button again at 150 s.
						hasToWaitForNewCode = true;						
						newCodeWaitTimer = new Timer();

						newCodeWaitTimer.schedule(new TimerTask() {
						  @Override
						  public void run() {
							  hasToWaitForNewCode = false;
							  newCodeWaitTimer.cancel();
						  }
						}, 60000);
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(Call<ResponseBody> call, Throwable t) {
				DPLog.e(t);
			}
		});		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reported on every resume, including returns from onStop.
		AnalyticsHelper.goingToScreen(new ScreenSelection(Screen.SECOND_SCREEN_LOGIN));
	}
}
