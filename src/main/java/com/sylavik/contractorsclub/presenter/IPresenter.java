package com.sylavik.contractorsclub.presenter;

import android.os.Bundle;

/**
 * Lifecycle hooks a screen forwards from its Activity; each method is meant to be called from the
 * matching Activity callback.
 */
public interface IPresenter {

    //Method to inflate layout and init views and view event listeners.
    void onCreatePresenter(Bundle savedInstanceState);
    //setup data into UI elements
    //This method can be safely called from onResume
    void onResumePresenter();
    //This method can be safely called from onPause
    void onPausePresenter();
    //This method can be safely called from onStop
    void onStopPresenter();

    //This method can be safely called from onStart
    void onStartPresenter();

}
