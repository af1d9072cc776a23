/*
 * Wires BaseLockFragment to its layout. During onCreate it builds the prefs, input manager, API
 * client and the two loaders, then calls afterInject so the base class can attach its callbacks.
 * Once the view exists, the notifier calls onViewChanged, which finds the container and four
 * buttons, sends each button's clicks to its base handler and calls afterViews; onDestroyView
 * drops these references again.
 */
package com.lordedex.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.lordedex.carsharing.omni.R;
import com.lordedex.prefs.UserPrefs;
import com.lordedex.presenter.RentalPresenterFactory;
import com.lordedex.presenter.VehicleCommandRequestProvider;
import com.lordedex.rest.AppApiClient;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LockFragment
    extends BaseLockFragment
    implements HasViews, OnViewChangedListener
{

    private View rootView;

    private final OnViewChangedNotifier injectionHelper = new OnViewChangedNotifier();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installs this fragment's notifier only while initInjections and super.onCreate run, then
        // restores whichever notifier was active before.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(injectionHelper);
        initInjections(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // rootView is null outside the span between onCreateView and onDestroyView, so lookups
        // then find nothing.
        if (rootView == null) {
            return null;
        }
        return rootView.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        // Falls back to the lock layout when the parent supplies none, inflated unattached for
        // Android to attach.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_lock, container, false);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Lets the destroyed views be released while the fragment lives on; onViewChanged fills
        // these again for the next view.
        super.onDestroyView();
        rootView = null;
        lockContainer = null;
        lockButton = null;
        unlockButton = null;
        endBookingButton = null;
        parkButton = null;
    }

    private void initInjections(Bundle savedInstanceState) {
        userPrefs = new UserPrefs(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        restClient = AppApiClient.getInstance(getActivity());
        // Both loaders must exist before afterInject, which registers them and gives them their
        // callbacks.
        lockLoader = VehicleCommandRequestProvider.create(getActivity());
        endBookingLoader = RentalPresenterFactory.create(getActivity());
        afterInject();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This fragment is the finder, so lookups go through the rootView built in onCreateView.
        injectionHelper.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews finder) {
        lockContainer = finder.internalFindViewById(R.id.layout_lock_conatiner);
        lockButton = finder.internalFindViewById(R.id.button_lock);
        unlockButton = finder.internalFindViewById(R.id.button_unlock);
        endBookingButton = finder.internalFindViewById(R.id.button_end_booking);
        parkButton = finder.internalFindViewById(R.id.button_park_and_come_back);
        // Buttons missing from the layout simply get no listener.
        if (lockButton != null) {
            lockButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    onLockClicked();
                }

            }
            );
        }
        if (unlockButton != null) {
            unlockButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    onUnlockClicked();
                }

            }
            );
        }
        if (endBookingButton != null) {
            endBookingButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    onEndBookingClicked();
                }

            }
            );
        }
        if (parkButton != null) {
            parkButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    onParkClicked();
                }

            }
            );
        }
        // afterViews runs last, after every reference and listener is in place.
        afterViews();
    }

}
