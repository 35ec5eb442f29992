/*
 * Gson fills these fields from the sign-in check's JSON success flag and user object; a missing
 * key leaves false or null.
 */
package co.cytero.tvapp.api;

import co.cytero.core.api.model.User;

import com.google.gson.annotations.SerializedName;

public class CheckSecondScreenResponse {

    @SerializedName("success")
    private boolean mSuccess;

    @SerializedName("user")
    private User mUser;

    public boolean isSuccess() {
        return mSuccess;
    }

    public User getUser() {
        return mUser;
    }
}
