/*
 * Lets the user mark damage on five car sides and submit it as a report. Each resume starts three
 * loads: the vehicle's existing reports, the damage locations and the damage types. Each result is
 * stored and markExistingDamage redraws, so the images appear once all three lists are in. A tap
 * on an image either drops that side's pick or opens a dialog to choose a type, and picks live in
 * selectedDamages keyed by location. The done action turns the picks into a request body for the
 * report loader, and either a successful post or an empty set of picks pops the back stack.
 */
package com.lordedex.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordedex.carsharing.omni.R;
import com.lordedex.model.DamageLocation;
import com.lordedex.model.DamageReport;
import com.lordedex.model.DamageType;
import com.lordedex.model.Rental;
import com.lordedex.presenter.DamageLocationRequest;
import com.lordedex.presenter.DamageReportRequest;
import com.lordedex.presenter.DamageTypeRequest;
import com.lordedex.presenter.PresenterView;
import com.lordedex.presenter.RentalPresenter;
import com.lordedex.damage.ReportDamageAnalytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DamageReportFragment extends BaseScreenFragment {

    public static final String TAG = DamageReportFragment.class.getSimpleName();
    private int vehicleId;
    private int rentalId;

    /**
     * The three lists stay null until their first load returns; markExistingDamage shows the
     * images only when none of them is null.
     */
    private List<DamageLocation> damageLocations;
    private List<DamageReport> damageReports;
    private List<DamageType> damageTypes;
    /**
     * At most one type per location; removeDamage compares keys by reference, so they must be the
     * objects in the current damageLocations.
     */
    private HashMap<DamageLocation, DamageType> selectedDamages = new HashMap<>();

    ImageView frontImage;
    ImageView driverImage;
    ImageView centerImage;
    ImageView passengerImage;
    ImageView bottomImage;

    List<ImageView> damageImages;
    TextView headerText;

    DamageReportRequest damageReportLoader;
    DamageLocationRequest damageLocationLoader;
    DamageTypeRequest damageTypeLoader;
    RentalPresenter rentalLoader;


    MenuItem callSupportItem;

    /**
     * Read only in afterViews, so setHeaderVisible takes effect only if it is called before the
     * view is built.
     */
    private boolean headerVisible;

    /**
     * The same callback serves both the vehicle fetch and the report post, told apart by request
     * code.
     */
    private PresenterView<ArrayList<DamageReport>> damageReportCallback = new PresenterView<ArrayList<DamageReport>>() {
        @Override
        public void showLoading(int requestCode) {
            // Codes other than these two show no progress text.
            if(requestCode == DamageReportRequest.vehicleRequestCode){
                showProgress(getString(R.string.getting_existing_damage_progress));
            } else if(requestCode == DamageReportRequest.postRequestCode){
                showProgress(getString(R.string.posting_existing_damage_progress));
            }
        }

        @Override
        public void hideLoading() {
            hideProgress();
        }

        @Override
        public void showResult(ArrayList<DamageReport> data, int requestCode) {
            // The vehicle fetch stores the reports and redraws; any other code is treated as a
            // finished post and closes the screen.
            if(requestCode == DamageReportRequest.vehicleRequestCode) {
                setDamageReports(data);
                markExistingDamage();
            } else {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        }
        @Override
        public void showError(String errMessage) {
            DamageReportFragment.this.showError(errMessage);
        }
    };

    private PresenterView<ArrayList<DamageLocation>> damageLocationCallback = new PresenterView<ArrayList<DamageLocation>>() {
        @Override
        public void showLoading(int requestCode) {
            showProgress(getString(R.string.getting_damage_locations));
        }

        @Override
        public void hideLoading() {
            hideProgress();
        }

        @Override
        public void showResult(ArrayList<DamageLocation> data, int requestCode) {
            // The three lists can arrive in any order; each callback redraws, and only the last
            // one finds all lists set and shows the images.
            setDamageLocations(data);
            markExistingDamage();
        }

        @Override
        public void showError(String errMessage) {
            DamageReportFragment.this.showError(errMessage);
        }
    };


    private PresenterView<ArrayList<DamageType>> damageTypeCallback = new PresenterView<ArrayList<DamageType>>() {
        @Override
        public void showLoading(int requestCode) {
            showProgress(getString(R.string.getting_damage_types));
        }

        @Override
        public void hideLoading() {
            hideProgress();
        }

        @Override
        public void showResult(ArrayList<DamageType> data, int requestCode) {
            setDamageTypes(data);
            markExistingDamage();
        }

        @Override
        public void showError(String errMessage) {
            DamageReportFragment.this.showError(errMessage);
        }
    };

    private PresenterView<Rental> rentalCallback = new PresenterView<Rental>() {
        @Override
        public void showLoading(int requestCode) { }

        @Override
        public void hideLoading() { }

        @Override
        public void showResult(Rental data, int requestCode) {
        }

        @Override
        public void showError(String errMessage) {

        }
    };

    /**
     * Each loader is tied to the fragment lifecycle and given its callback; all four must already
     * be assigned, as initInjections in DamageReportFragmentInjected does.
     */
    @Override
    public void afterInject() {
        super.afterInject();
        addLifecycleListener(damageReportLoader);
        addLifecycleListener(damageLocationLoader);
        addLifecycleListener(damageTypeLoader);
        addLifecycleListener(rentalLoader);

        damageReportLoader.setView(damageReportCallback);
        damageLocationLoader.setView(damageLocationCallback);
        damageTypeLoader.setView(damageTypeCallback);
        rentalLoader.setView(rentalCallback);

        // This runs from onCreate, so setRentalId must be called before the fragment is created,
        // or rental id 0 is sent.
        rentalLoader.updateDamageShown(rentalId, true);
    }

    @Override
    public void afterViews(){
        super.afterViews();

        // Each image is tagged with the car side it stands for; all stay hidden until the data is loaded
        for(ImageView imageView : damageImages){
            imageView.setVisibility(View.GONE);
            // Driver maps to LEFT, passenger to RIGHT, center to TOP and bottom to BACK; the tags
            // are enum constants, so findImageView can compare them by reference.
            switch (imageView.getId()) {
                case R.id.img_damageFront:
                    imageView.setTag(DamageLocation.Location.FRONT);
                    break;
                case R.id.img_damageDriver:
                    imageView.setTag(DamageLocation.Location.LEFT);
                    break;
                case R.id.img_damageCenter:
                    imageView.setTag(DamageLocation.Location.TOP);
                    break;
                case R.id.img_damagePassenger:
                    imageView.setTag(DamageLocation.Location.RIGHT);
                    break;
                case R.id.img_damageBottom:
                    imageView.setTag(DamageLocation.Location.BACK);
                    break;
            }
        }

        // GONE rather than INVISIBLE, so a hidden header takes no space.
        if(headerVisible){
            headerText.setVisibility(View.VISIBLE);
        } else {
            headerText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tracked once per fragment creation, not on every resume.
        ReportDamageAnalytics.getInstance(getContext())
                             .trackReportDamageView();
    }

    @Override
    public void onResume() {
        super.onResume();
        registerBus();
        getActivity().setTitle(R.string.title_damageReport);
        // Every resume reloads all three lists and replaces the old ones; picks survive the reload
        // through setDamageLocations.
        damageReportLoader.loadDamagesForVehicle(vehicleId);
        damageLocationLoader.loadDamageLocations();
        damageTypeLoader.loadDamageTypes();
    }

    @Override
    public void onPause() {
        unregisterBus();
        super.onPause();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // callSupportItem is set in onCreateOptionsMenu, which Android runs before this.
        callSupportItem.setVisible(false);
    }

    public void setVehicleId(int vehId){
        vehicleId = vehId;
    }

    public void setRentalId(int rentId){
        rentalId = rentId;
    }

    public void setHeaderVisible(boolean headerVisible){
        this.headerVisible = headerVisible;
    }

    void selectDamage(ImageView view){
        // Taps only reach here once the images are visible, and that needs damageLocations loaded;
        // the tag's side is matched by name to the loaded location object.
        DamageLocation damageLocation = findLocation((DamageLocation.Location)view.getTag());
        // The side's name drives only the analytics call below; the pick itself is keyed by the
        // DamageLocation object.
        DamageLocation.Location location = damageLocation.getName();
        ReportDamageAnalytics analytics = ReportDamageAnalytics.getInstance(getContext());
        switch (location) {
            case FRONT:
                analytics.trackFrontClick();
                break;
            case BACK:
                analytics.trackBackClick();
                break;
            case LEFT:
                analytics.trackDriversSideClick();
                break;
            case RIGHT:
                analytics.trackPassengersSideClick();
                break;
            case TOP:
                analytics.trackTopClick();
                break;
        }
        // A picked side toggles back to the blue dot; an unpicked side asks for a type. Sides with
        // reported damage are disabled, so they never get here.
        DamageType damageType = selectedDamages.get(damageLocation);
        if(damageType != null){
            removeDamage(damageLocation);
            view.setImageResource(R.drawable.damage_blue_dot);
        } else {
            showDamageTypeDialog(view, damageLocation);
        }
    }

    void submitDamages() {
        // With nothing picked, no request is sent and the screen closes; the click is tracked
        // either way.
        if(selectedDamages.isEmpty()){
            getActivity().getSupportFragmentManager().popBackStack();
        } else {
            // For vehicle 7 and one pick with type id 3 at location id 5, this builds {vehicle=7,
            // damages=[{type=3, location=5}]}; the order of damages follows HashMap iteration, not
            // tap order.
            HashMap<String, Object> sendMap = new HashMap<>();
            ArrayList<HashMap<String, Object>> damageArray = new ArrayList<>();
            sendMap.put("vehicle", vehicleId);

            for (Map.Entry<DamageLocation, DamageType> entry : selectedDamages.entrySet()) {
                HashMap<String, Object> damageMap = new HashMap<>();
                damageMap.put("type", entry.getValue().getId());
                damageMap.put("location", entry.getKey().getId());
                damageArray.add(damageMap);
            }
            sendMap.put("damages", damageArray);
            damageReportLoader.submitDamageReport(sendMap);
        }

        ReportDamageAnalytics.getInstance(getContext()).trackReportDamageClick();
    }

    private DamageLocation findLocation(DamageLocation.Location locationTag) {
        for(DamageLocation location : damageLocations){
            // Compares enum names, not ids; the first match wins, and null means the side is not
            // in the loaded list.
            if(location.getName() == locationTag){
                return location;
            }
        }
        return null;
    }

    private ImageView findImageView(DamageLocation.Location locationTag){
        for(ImageView imageView: damageImages){
            if(imageView.getTag() == locationTag){
                return imageView;
            }
        }
        return null;
    }

    private void showDamageTypeDialog(final ImageView imageView, final DamageLocation location){
        // Names are listed in damageTypes order, so the clicked index maps straight back through
        // damageTypes.get(which). Passing -1 preselects nothing.
        CharSequence[] types = new CharSequence[damageTypes.size()];
        for(int i =0; i< damageTypes.size(); i++){
            types[i] = damageTypes.get(i).getName();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.select_damage_types_dialog);
        builder.setSingleChoiceItems(types, -1, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialogInterface, int which)
            {
                // Only unpicked sides open this dialog, so put adds a new pick; Cancel leaves the
                // side unpicked and its dot unchanged.
                selectedDamages.put(location, damageTypes.get(which));
                imageView.setImageResource(R.drawable.damage_red_dot);
                dialogInterface.dismiss();
            }
        });
        builder.setNegativeButton(R.string.cancel_damage_types_dialog, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialogInterface, int which)
            {
                dialogInterface.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void removeDamage(DamageLocation location) {
        Iterator<Map.Entry<DamageLocation, DamageType>> it = selectedDamages.entrySet().iterator();
        while (it.hasNext()){
            Map.Entry<DamageLocation, DamageType> entry = it.next();
            // Reference comparison: the location must be the very object the pick was stored
            // under.
            if (entry.getKey() == location) {
                it.remove();
            }
        }
    }

    /**
     * Redraws from scratch and can be called any number of times. Images appear only once types,
     * locations and reports are all loaded; picks are drawn red and reported damage yellow.
     */
    void markExistingDamage() {
        if(damageTypes != null && damageLocations != null && damageReports != null) {
            for(View view: damageImages){
                view.setVisibility(View.VISIBLE);
            }
        }
        // Picks outlive the views, so a recreated view shows them red again.
        for(DamageLocation picked : selectedDamages.keySet()){
            // A pick whose side has no image in the layout is skipped.
            ImageView imageView = findImageView(picked.getName());
            if(imageView != null){
                imageView.setImageResource(R.drawable.damage_red_dot);
            }
        }
        // Reports are drawn after picks, so a side that is both picked and already reported ends
        // up yellow and disabled.
        if(damageReports == null || damageReports.size() <= 0){
            return;
        }
        // Already reported damage is shown in yellow and can't be selected again
        for(DamageReport report: damageReports){
            // Reports point at locations by id; a report whose location id is not among the loaded
            // locations is skipped.
            DamageLocation location = findLocationById(report.getDamageLocation());
            if(location != null){
                ImageView imageView = findImageView(location.getName());
                if(imageView != null){
                    imageView.setImageResource(R.drawable.damage_yellow_dot);
                    imageView.setEnabled(false);
                }
            }
        }
    }

    public void setDamageTypes(List<DamageType> damageTypes){
        this.damageTypes = damageTypes;
    }

    public void setDamageLocations(List<DamageLocation> damageLocations){
        this.damageLocations = damageLocations;
        // Each resume loads new location objects; the picks move onto them, so that a tap on a
        // picked side still finds its pick.
        for(DamageLocation picked : new ArrayList<>(selectedDamages.keySet())){
            // The key set is copied before the loop because the loop removes and re-adds map
            // entries, which would break a live iterator over the map.
            DamageLocation location = findLocation(picked.getName());
            if(location != null){
                // remove returns the old type, so the pick keeps its type under the new key; picks
                // with no name match stay on the old object.
                selectedDamages.put(location, selectedDamages.remove(picked));
            }
        }
    }

    void setDamageReports(ArrayList<DamageReport> damageReports) {
        this.damageReports = damageReports;
    }

    private DamageLocation findLocationById(int locationId) {
        // With no locations loaded nothing can match, so markExistingDamage skips every report.
        if(damageLocations == null || damageLocations.isEmpty()){
            return null;
        }
        for(DamageLocation location : damageLocations){
            if(location.getId() == locationId){
                return location;
            }
        }
        return null;
    }

}
