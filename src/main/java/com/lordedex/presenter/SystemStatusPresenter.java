/*
 * Follows system_status/ under the Firebase URL stored in SettingsPrefs and posts each mapped
 * SystemStatus on EventBus as a SystemStatusEvent. subscribe needs settingsStore to be set first;
 * the singleton calls it right after filling its dependencies. unsubscribe passes statusListener
 * to statusRef.c and clears both references.
 */
package com.lordedex.presenter;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.b_2;
import com.google.firebase.database.c_2;
import com.google.firebase.database.e;
import com.google.firebase.database.g;
import com.google.firebase.database.n;
import com.lordedex.ui.event.SystemStatusEvent;
import com.lordedex.model.SystemStatus;
import com.lordedex.util.GsonMapper;

import de.greenrobot.event.EventBus;

/**
 * Presenter that listens for system_status changes
 */
public class SystemStatusPresenter extends BasePresenter<Void> {

    private e statusRef;

    private n statusListener = new n() {
        @Override
        public void a(b_2 dataSnapshot) {
            if(dataSnapshot.a() != null) {
                SystemStatus status = GsonMapper.getInstance().fromValue(dataSnapshot.a(), SystemStatus.class);
                if (status != null) {
                    // Posted non-sticky, so only subscribers registered at that moment receive it.
                    EventBus.getDefault().post(new SystemStatusEvent(status));
                }
            }
        }

        @Override
        public void a(c_2 databaseError) {
            // Ignore
        }
    };

    /**
     * Constructor
     */
    public SystemStatusPresenter() {
        super();
    }

    void subscribe() {
        // Unlike the other presenters, the URL comes from SettingsPrefs, whose default is the
        // bundled endpoint resource.
        database = g.a().a(settingsStore.getFirebaseUrl().get());

        FirebaseAuth.a();
        final String systemStatusPath = "system_status/";
        statusRef = database.a(systemStatusPath);
        statusRef.a(statusListener);
    }

    public void unsubscribe() {
        // When called before subscribe or a second time, this only sets the already-null
        // references to null again.
        if (statusRef != null) {
            statusRef.c(statusListener);
        }
        database = null;
        statusRef = null;
    }
}
