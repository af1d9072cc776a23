/*
 * Lists the user's past rentals in a recycler view and opens a details screen for a tapped one.
 * Each resume clears the adapter and asks the presenter for page 1. Every loaded page is appended,
 * and while the server reports a next page the fragment requests it at once, so the whole history
 * is fetched page after page. A subclass provides the presenter, adapter and recycler view, and
 * also inflates the layout, because onCreateView here returns null.
 */
package com.lordedex.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.divider.recycler.DividerDecoration;
import com.malinskiy.superrecyclerview.OnMoreListener;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.lordedex.adapter.ItemAdapter;
import com.lordedex.adapter.RentalAdapter;
import com.lordedex.carsharing.omni.R;
import com.lordedex.model.Rental;
import com.lordedex.model.RentalPagination;
import com.lordedex.presenter.PresenterView;
import com.lordedex.presenter.RentalPaginationPresenter;
import com.lordedex.rentals.history.RentalHistoryAnalytics;
import com.lordedex.util.Logger;

import java.util.ArrayList;

public class RentalHistoryFragment
        extends BaseScreenFragment
        implements OnMoreListener, ItemAdapter.OnItemClickListener<Rental> {
    public static final String TAG = RentalHistoryFragment.class.getSimpleName();

    RentalPaginationPresenter rentalListPresenter;
    SuperRecyclerView recyclerView;
    RentalAdapter rentalAdapter;

    private ArrayList<Rental> rentals;
    /**
     * Last page requested; reset to 1 on every resume.
     */
    int currentPage = 1;
    int pageSize    = 10;
    int prefetchCount = 10;

    /**
     * Adapts presenter callbacks to the fragment's progress and error display and passes each
     * loaded page to onPageLoaded.
     */
    private PresenterView<RentalPagination> rentalPageListener = new PresenterView<RentalPagination>() {
        @Override
        public void showLoading(int textResource) {
            showLoadingProgress();
        }

        @Override
        public void hideLoading() {
            hideProgress();
        }

        @Override
        public void showResult(RentalPagination rentalPagination, int msgResource) {
            onPageLoaded(rentalPagination);
        }

        @Override
        public void showError(String message) {
            RentalHistoryFragment.this.showError(message);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RentalHistoryAnalytics.getInstance(getContext()).trackView();
    }

    @Override
    public void afterInject() {
        super.afterInject();

        addLifecycleListener(rentalListPresenter);
        rentalListPresenter.setView(rentalPageListener);
        // Taps on list rows come back to onItemClick.
        rentalAdapter.setOnItemClickListener(this);
        rentals = rentalAdapter.getItems();
    }

    @Override
    public void afterViews() {
        super.afterViews();

        getActivity().setTitle(R.string.title_history);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(rentalAdapter);

        // The divider takes its colour and thickness from resources and uses the same margin
        // resource for both margin arguments.
        recyclerView.a(new DividerDecoration.Builder(getActivity())
                .color(getResources().getColor(R.color.rental_item_divider))
                .sizeResId(R.dimen.divider_height)
                .marginResId(R.dimen.rental_list_item_margin, R.dimen.rental_list_item_margin)
                .build());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starting again from page 1 with an empty adapter stops a return to this screen from
        // appending a second copy of the rentals.
        currentPage = 1;
        rentalAdapter.clearItems(false);
        rentalListPresenter.fetchRentalPage(currentPage, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returning null lets RentalHistoryViewFragment inflate fragment_rentals itself.
        return null;
    }

    @Override
    public void onItemClick(int position, Rental rental) {
        RentalDetailsFragment fragment = new RentalDetailsViewFragment();
        // The rental object is passed by setter, not through fragment arguments.
        fragment.setRental(rental);
        getCarSharingActivity().showFragment(fragment, RentalDetailsFragment.TAG);

        RentalHistoryAnalytics.getInstance(getContext()).trackListItemClick();
    }

    void onPageLoaded(RentalPagination rentalPagination) {
        rentalAdapter.addItems(rentalPagination.getResults(), true);
        // With three pages, pages 1 and 2 carry a next link, so currentPage goes 1, 2, 3 and the
        // chain stops when page 3 reports no next.
        if (rentalPagination.getNext() != null) {
            currentPage++;
            rentalListPresenter.fetchRentalPage(currentPage, true);
        }
    }

    @Override
    public void onMoreAsked(int numberOfItems, int numberBeforeMore, int currentItemPos) {
        // Paging does not start here; this method only logs the counts it receives.
        Logger.logMethodTag("onMoreAsked " + numberOfItems + " " + numberBeforeMore + " " + currentItemPos);

    }
}
