/*
 * Runs social sign-in for the UI. Each Facebook or Google login method turns on the progress flag
 * and passes the shared callback to its util. On success the callback adds a Firebase push token
 * and sends the profile to the user repository, which either fires the completion event or reports
 * an error. Errors from either stage clear the progress flag and post the message on the error
 * event. Activity results are forwarded here so the utils can finish their flows.
 */
package com.soldeto.spartan.auth;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.databinding.ObservableBoolean;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.AndroidViewModel;

import com.google.firebase.iid.FirebaseInstanceId;
import com.soldeto.spartan.SingleLiveEvent;
import com.soldeto.spartan.data.source.UserRepository;
import com.soldeto.spartan.util.social_api.FacebookUtil;
import com.soldeto.spartan.util.social_api.GoogleUtil;
import com.soldeto.spartan.util.social_api.SocialUtil;

public class AuthViewModel extends AndroidViewModel {

    private final FacebookUtil mFacebookUtil;
    private final GoogleUtil mGoogleUtil;
    private final UserRepository mUserRepository;
    /**
     * Public so layouts can bind to it; it stays true from the start of a login until an error
     * path resets it.
     */
    public final ObservableBoolean mDisplayProgress = new ObservableBoolean(false);

    private final SingleLiveEvent<Integer> mLogInEvent = new SingleLiveEvent<>();
    private final SingleLiveEvent<Void> mLogInCompleted = new SingleLiveEvent<>();
    private final SingleLiveEvent<String> mShowErrorEvent = new SingleLiveEvent<>();
    private final SingleLiveEvent<Void> mLocationError = new SingleLiveEvent<>();
    private final SocialUtil.Callback mLogInCallback;

    public AuthViewModel(@NonNull Application application,
                         FacebookUtil facebookUtil,
                         GoogleUtil googleUtil,
                         UserRepository userRepository) {

        super(application);
        mFacebookUtil = facebookUtil;
        mGoogleUtil = googleUtil;
        mUserRepository = userRepository;

        // One callback instance serves all four login entry points, so both providers end in the
        // same logIn path.
        mLogInCallback = new SocialUtil.Callback() {
            @Override
            public void onSuccess(String socialId, String firstName, String lastName, String email, int loginSource, String facebookToken) {
                String token = FirebaseInstanceId.getInstance().getToken();
                // A null token stays null rather than becoming "nullandroid"; a token "abc" is
                // sent as "abcandroid".
                String pushToken = token == null ? null : token + "android";
                logIn(socialId, firstName, lastName, email, loginSource, facebookToken, pushToken);
            }

            @Override
            public void onError(String error) {
                // The provider step failed, so the repository is never called.
                mDisplayProgress.set(false);
                mShowErrorEvent.setValue(error);
            }
        };
    }

    /**
     * Each result is passed unfiltered to both utils, whichever provider started the flow.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        mFacebookUtil.onActivityResult(requestCode, resultCode, data);
        mGoogleUtil.onActivityResult(requestCode, resultCode, data);
    }

    public void fbLogIn(Activity activity) {
        mDisplayProgress.set(true);
        mFacebookUtil.logIn(activity, mLogInCallback);
    }

    public void fbLogIn(Fragment fragment) {
        mDisplayProgress.set(true);
        mFacebookUtil.logIn(fragment, mLogInCallback);
    }

    public void googleLogIn(Activity activity) {
        mDisplayProgress.set(true);
        mGoogleUtil.logIn(activity, mLogInCallback);
    }

    public void googleLogIn(Fragment fragment) {
        mDisplayProgress.set(true);
        mGoogleUtil.logIn(fragment, mLogInCallback);
    }

    private void logIn(String socialId, String firstName, String lastName, String email, int loginSource, String facebookToken, String pushToken) {
        // This is reached from the provider callback, so it keeps the flag on for the repository
        // call.
        mDisplayProgress.set(true);
        mUserRepository.logIn(socialId, firstName, lastName, email, loginSource, facebookToken, pushToken, new UserRepository.LogInCallback() {
            @Override
            public void onSuccess() {
                // Progress is left on after success; only the error paths clear it.
                mLogInCompleted.call();
            }

            @Override
            public void onError(String error) {
                mDisplayProgress.set(false);
                mShowErrorEvent.setValue(error);

                // Unlike a provider error, a repository failure also calls logOut after the error
                // is posted.
                mUserRepository.logOut();
            }
        });
    }

    /**
     * These getters expose the events for the UI to observe.
     */
    public SingleLiveEvent<String> getShowErrorEvent() {
        return mShowErrorEvent;
    }

    public SingleLiveEvent<Void> getLogInCompleted() {
        return mLogInCompleted;
    }

    public SingleLiveEvent<Integer> getLogInEvent() {
        return mLogInEvent;
    }

    public SingleLiveEvent<Void> getLocationError() {
        return mLocationError;
    }
}
