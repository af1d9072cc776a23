/*
 * Drives a lock and end-booking screen: afterInject ties a vehicle command request and a rental
 * presenter to the fragment lifecycle and gives each its callback, and the click handlers send
 * commands through them using the vehicle and rental ids set beforehand. Progress and errors come
 * back through the callbacks, and either successful result ends in dismiss(). While resumed, the
 * fragment also listens on the event bus and dismisses itself on any IndexEvent.
 */
package com.lordedex.fragment;

import android.view.View;
import android.widget.Button;

import de.greenrobot.event.EventBus;
import com.lordedex.carsharing.omni.R;
import com.lordedex.ui.event.CountEvent;
import com.lordedex.ui.event.IndexEvent;
import com.lordedex.model.CarSharingVehicle;
import com.lordedex.model.Rental;
import com.lordedex.presenter.PresenterView;
import com.lordedex.presenter.RentalPresenter;
import com.lordedex.presenter.VehicleCommandRequest;

public class BaseLockFragment extends BaseFragment {
    public static final String TAG = BaseLockFragment.class.getSimpleName();

    /**
     * Stays 0 if setVehicleId is never called, and that 0 is then sent by both unlock and park.
     */
    private int vehicleId;

    private int rentalId;

    View lockContainer;
    Button lockButton;
    Button unlockButton;
    Button endBookingButton;
    Button parkButton;

    RentalPresenter endBookingLoader;
    VehicleCommandRequest lockLoader;

    private PresenterView<CarSharingVehicle> vehicleCallback = new PresenterView<CarSharingVehicle>() {
        @Override
        public void showLoading(int what) {
            String message;
            // Request code 2 gets the unlocking text; any other code gets the locking text.
            if(what == 2){
                message = getString(R.string.unlocking_car_progress);
            } else {
                message = getString(R.string.locking_car_progress);
            }
            showProgress(message);
        }

        @Override
        public void hideLoading() {
            hideProgress();
        }

        @Override
        public void showResult(CarSharingVehicle data, int what) {
            // The finished command's request code is posted on the bus inside a CountEvent before
            // dismiss() runs.
            EventBus.getDefault().post(new CountEvent(what));
            dismiss();
        }

        @Override
        public void showError(String errMessage) {
            showErrorDialog(errMessage);
        }
    };

    private PresenterView<Rental> rentalCallback = new PresenterView<Rental>() {
        @Override
        public void showLoading(int what) {
            showProgress(getString(R.string.ending_booking_progress_message));
        }

        @Override
        public void hideLoading() {
            hideProgress();
        }

        @Override
        public void showResult(Rental data, int what) {
            dismiss();
        }

        @Override
        public void showError(String errMessage) {
            showErrorDialog(errMessage);
        }
    };

    @Override
    public void afterInject() {
        super.afterInject();
        // Both loaders must already exist here; LockFragment creates them just before it calls
        // afterInject.
        addLifecycleListener(lockLoader);
        lockLoader.setView(vehicleCallback);
        addLifecycleListener(endBookingLoader);
        endBookingLoader.setView(rentalCallback);
    }

    @Override
    public void afterViews() {
        super.afterViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        registerBus();
    }

    @Override
    public void onPause() {
        unregisterBus();
        super.onPause();
    }

    /**
     * Bus handler for IndexEvent; nothing in the event is read, and its arrival alone triggers the
     * dismissal.
     */
    public void onEvent(IndexEvent unused){
        dismiss();
    }

    void onLockClicked(){
        // Lock sends no command; it swaps the buttons so the user then chooses between ending the
        // booking and parking.
        showEndBookingButtons();
    }

    void onUnlockClicked(){
        lockLoader.unlockVehicle(vehicleId);
    }

    void onEndBookingClicked() {
        endBookingLoader.endBooking(rentalId);
    }

    void onParkClicked(){
        // Park is what sends the lock command; its success posts a CountEvent and dismisses.
        lockLoader.lockVehicle(vehicleId);
    }

    public void setVehicleId(int vehId){
        vehicleId = vehId;
    }

    public void setRentalId(int rentId){
        rentalId = rentId;
    }

    private void showEndBookingButtons(){
        lockButton.setVisibility(View.GONE);
        unlockButton.setVisibility(View.GONE);
        endBookingButton.setVisibility(View.VISIBLE);
        parkButton.setVisibility(View.VISIBLE);
    }
}
