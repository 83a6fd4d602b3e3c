/*
 * Tracks whether the app's process is in the foreground and which activity was most recently
 * started or resumed, and turns process start and stop into messages for the app context. The
 * constructor registers the same instance as a process lifecycle observer and as activity
 * callbacks. Activity callbacks fill the activity field, and process ON_STOP clears it. The
 * appStarted flag lets onStart tell the first foreground entry apart from later returns.
 */
package com;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import appli.tap.one.easyy.R;
import dalnerex.base.app.AppContext;

import onetap.easy.AppMessage;

public class AppOpenManager implements LifecycleObserver, Application.ActivityLifecycleCallbacks {
    public final AppContext application;
    public Activity activity;

    public boolean appStarted;

    public AppOpenManager(AppContext app) {
        this.application = app;
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        app.registerActivityLifecycleCallbacks(this);
        // Starts false so that the first ON_START sends the first-start message. It becomes true
        // after that and nothing resets it, so every later start sends the plain start message.
        appStarted=false;
    }

    public Activity getActivity() {
        return activity;
    }

    public boolean hasActivity() {
        return activity != null;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        if(appStarted){
            if(application!=null){
                application.sendMessage(new AppMessage(R.id.msg_base_app_on_start,null));
            }
        }else {
            if(application!=null){
                application.sendMessage(new AppMessage(R.id.msg_base_app_on_start_first,null));
            }
        }

        appStarted=true;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onStop() {
        // Cleared when the whole process goes to the background, so hasActivity reports false
        // until an activity starts again.
        activity = null;
        if(application!=null){
            application.sendMessageId(R.id.msg_base_app_on_stop);
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
