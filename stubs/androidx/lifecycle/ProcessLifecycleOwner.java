// Stand-in for androidx.lifecycle-process's ProcessLifecycleOwner: a process-wide lifecycle
// driven by the number of started activities of the current Application.
package androidx.lifecycle;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Application;
import android.os.Bundle;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class ProcessLifecycleOwner implements LifecycleOwner {
    private static ProcessLifecycleOwner instance;

    private final Registry registry = new Registry();
    private final Application application;
    private int startedCount;

    private ProcessLifecycleOwner(Application application) {
        this.application = application;
        if (application != null) {
            application.registerActivityLifecycleCallbacks(new Callbacks());
        }
        registry.moveTo(Lifecycle.Event.ON_CREATE);
    }

    public static synchronized ProcessLifecycleOwner get() {
        Application current = ActivityThread.currentApplication();
        // Robolectric creates a new Application per test while statics survive: start afresh.
        if (instance == null || instance.application != current) {
            instance = new ProcessLifecycleOwner(current);
        }
        return instance;
    }

    @Override
    public Lifecycle getLifecycle() {
        return registry;
    }

    private final class Callbacks implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityStarted(Activity activity) {
            if (++startedCount == 1) {
                registry.moveTo(Lifecycle.Event.ON_START);
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            // androidx waits 700 ms here to ride out configuration changes; this stops at once.
            if (startedCount > 0 && --startedCount == 0) {
                registry.moveTo(Lifecycle.Event.ON_STOP);
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        /**
         * Empty, so observers never get ON_RESUME or ON_PAUSE, which androidx's owner sends as the
         * first activity resumes and the last one pauses.
         */
        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }

    private final class Registry extends Lifecycle {
        private final Map<LifecycleObserver, LifecycleEventObserver> observers = new LinkedHashMap<>();
        private State state = State.INITIALIZED;

        @Override
        public void addObserver(LifecycleObserver observer) {
            if (observers.containsKey(observer)) {
                return;
            }
            LifecycleEventObserver wrapped = Lifecycling.lifecycleEventObserver(observer);
            observers.put(observer, wrapped);
            if (state.isAtLeast(State.CREATED)) {
                wrapped.onStateChanged(ProcessLifecycleOwner.this, Event.ON_CREATE);
            }
            // A late observer is caught up to ON_START at most, while androidx's registry would
            // also replay ON_RESUME.
            if (state.isAtLeast(State.STARTED)) {
                wrapped.onStateChanged(ProcessLifecycleOwner.this, Event.ON_START);
            }
        }

        @Override
        public void removeObserver(LifecycleObserver observer) {
            observers.remove(observer);
        }

        @Override
        public State getCurrentState() {
            return state;
        }

        void moveTo(Event event) {
            state = event.getTargetState();
            for (LifecycleEventObserver observer : new ArrayList<>(observers.values())) {
                observer.onStateChanged(ProcessLifecycleOwner.this, event);
            }
        }
    }
}
