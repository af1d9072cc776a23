/*
 * Shows the user's usable credit balance with a table of unexpired credits, and lets them activate
 * a coupon code. Two presenters drive it: afterInject ties both to the fragment lifecycle and
 * routes their callbacks to the two anonymous PresenterView listeners, and afterViews resets the
 * message views and starts the first balance load. Submitting a code clears the stored coupon
 * before the request. The coupon listener then either stores the returned coupon and reloads the
 * balance, or leaves it null so showCouponResult shows the failure text. Each balance result
 * replaces balanceInfo and rebuilds the table rows below the header.
 */
package com.lordedex.fragment;

import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TextView;

import com.lordedex.analytics.credit.CreditBalanceAnalytics;
import com.lordedex.carsharing.omni.R;
import com.lordedex.model.Coupon;
import com.lordedex.model.Credit;
import com.lordedex.model.CreditBalanceInfo;
import com.lordedex.presenter.CouponPresenter;
import com.lordedex.presenter.CreditBalanceRequest;
import com.lordedex.presenter.PresenterView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CouponFragment extends BaseScreenFragment {

    public static final String TAG = CouponFragment.class.getSimpleName();
    /**
     * Shared by every instance; formats each credit's expiry as two-digit month, day and year
     * separated by slashes.
     */
    public static final DateFormat dateFormat = new SimpleDateFormat("MM/dd/yy");

    /**
     * Presenters and views are not assigned here; a subclass such as CouponFragmentInjected fills
     * them before afterInject and afterViews run.
     */
    CouponPresenter couponPresenter;
    CreditBalanceRequest creditPresenter;
    /**
     * Last coupon returned by activation; null means no answer yet or a failed one, which
     * showCouponResult treats as failure.
     */
    Coupon coupon;
    /**
     * Latest non-null balance answer; showCreditBalance reads it, so it must be set before that
     * method runs.
     */
    CreditBalanceInfo balanceInfo;
    EditText couponCodeInput;
    TextView creditBalanceView;
    TableLayout creditsTable;
    TextView couponErrorView;
    TextView couponSuccessView;


    public CouponFragment() {
        super();
    }

    @Override
    public void afterInject() {
        super.afterInject();

        // Registering both presenters as lifecycle listeners ties them to this fragment's
        // lifecycle; this must run after the presenters are assigned.
        addLifecycleListener(this.couponPresenter);
        addLifecycleListener(this.creditPresenter);

        // Routes the coupon answers to couponListener and the balance answers to balanceListener.
        this.couponPresenter.setView(this.couponListener);
        this.creditPresenter.setView(this.balanceListener);
    }

    @Override
    public void afterViews() {
        super.afterViews();

        getActivity().setTitle(R.string.title_promos);

        // INVISIBLE keeps the message views' layout space while hiding them until a result
        // arrives.
        couponErrorView.setVisibility(View.INVISIBLE);
        couponSuccessView.setVisibility(View.INVISIBLE);
        // Balance text stays empty until the first load result reaches balanceListener.
        creditBalanceView.setText(null);

        creditPresenter.loadCreditBalance();
        // AllCaps upper-cases typed letters, so the code passed to activateCoupon is in upper
        // case.
        couponCodeInput.setFilters(new InputFilter[]{new InputFilter.AllCaps()});

    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    // Click handler methods
    //////////////////////////////////////////////////////////////////////////////////////////////

    void submitCoupon() {
        // Cleared first so a failed activation, which reaches showCouponResult without storing a
        // coupon, shows the failure message rather than an earlier success.
        this.coupon = null;
        // An empty field shows the empty-promo error locally and sends no request.
        if (couponCodeInput.getText() == null || couponCodeInput.getText().length() == 0) {
            couponErrorView.setVisibility(View.VISIBLE);
            couponSuccessView.setVisibility(View.GONE);
            couponErrorView.setText(getString(R.string.error_empty_promo));
        } else {
            String couponCode = couponCodeInput.getText().toString();
            // The answer comes back through couponListener, which updates the messages and may
            // reload the balance.
            couponPresenter.activateCoupon(couponCode);
            CreditBalanceAnalytics.getInstance(getContext()).trackActivateClick();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tracked on each creation, so a recreated fragment counts as another view.
        CreditBalanceAnalytics.getInstance(getContext()).trackBalanceView();
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    // Focus change handler methods
    //////////////////////////////////////////////////////////////////////////////////////////////

    protected void handleInputFocus(final View v) {

        // The focus listener fires on both gain and loss of focus; only gaining focus is tracked.
        if (v.hasFocus()){
            CreditBalanceAnalytics.getInstance(getContext()).trackCouponCodeClick();
        }

    }


    //////////////////////////////////////////////////////////////////////////////////////////////
    // Helper methods
    //////////////////////////////////////////////////////////////////////////////////////////////

    void showCreditBalance() {
        String creditBalance = balanceInfo.getUsableBalanceAmountString();
        creditBalanceView.setText(creditBalance);
        // Child 0 is the header row; for example, a header plus 3 credit rows gives extraRows 3
        // and removes indices 1 to 3, so repeated loads don't duplicate rows.
        int extraRows = creditsTable.getChildCount() - 1;
        if (extraRows > 0) {
            // Remove all rows except the header row
            creditsTable.removeViews(1, extraRows);
        }
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        for (Credit credit : balanceInfo.getCredits()) {
            Date now = new Date();
            Date expirationDate = credit.getExpiresAt();
            // Credits expiring now or later are kept; only those with an expiry strictly before
            // now are skipped.
            if (!expirationDate.before(now)) {
                // Inflated against the table for its layout params but not attached, since addView
                // below attaches it.
                View row = inflater.inflate(R.layout.credit, creditsTable, false);
                TextView couponCodeView = row.findViewById(R.id.coupon_code);
                couponCodeView.setText(credit.getCouponCode());
                TextView originalAmountView = row.findViewById(R.id.original_amount);
                originalAmountView.setText(credit.getOriginalAmountString());
                TextView expiresOnView = row.findViewById(R.id.expires_on);
                String formattedExpirationDate = dateFormat.format(expirationDate);
                expiresOnView.setText(formattedExpirationDate);
                creditsTable.addView(row);
            }
        }
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    // Listeners
    //////////////////////////////////////////////////////////////////////////////////////////////

    private PresenterView<Coupon> couponListener = new PresenterView<Coupon>() {

        // Handles the activation callbacks; a successful result stores the coupon, shows the
        // success text and reloads the balance so the new credit appears.
        @Override
        public void showLoading(int type) {
            String text = getContext().getString(R.string.activating_coupon_code);
            showProgress(text);
        }

        @Override
        public void hideLoading() {
            hideProgress();
        }

        @Override
        public void showResult(Coupon coupon, int type) {
            CouponFragment.this.coupon = coupon;
            showCouponResult();
            creditPresenter.loadCreditBalance();
        }

        // The coupon is still null from submitCoupon, so this shows the failure message quoting
        // the typed code; the reason itself is not displayed.
        @Override
        public void showError(String reason) {
            showCouponResult();
        }

    };

    /**
     * Handles the balance callbacks for both the first load and the reloads after an activation.
     */
    private PresenterView<CreditBalanceInfo> balanceListener = new PresenterView<CreditBalanceInfo>() {

        @Override
        public void showLoading(int type) {
            showLoadingProgress();
        }

        @Override
        public void hideLoading() {
            hideProgress();
        }

        @Override
        public void showResult(CreditBalanceInfo data, int type) {
            // An answer with no content leaves the balance shown as it is.
            if (data != null) {
                balanceInfo = data;
                showCreditBalance();
            }
        }

        @Override
        public void showError(String reason) {
            // Balance errors go to the fragment's own showError rather than to the coupon message
            // views.
            CouponFragment.this.showError(reason);
        }

    };

    /**
     * Picks the message from whether a coupon was stored, then shows one message view and hides
     * the other with GONE.
     */
    void showCouponResult() {
        if (coupon == null) {
            couponErrorView.setVisibility(View.VISIBLE);
            couponSuccessView.setVisibility(View.GONE);
            // The failure text quotes the current input, which is still present because only the
            // success branch clears it.
            String text = getString(R.string.coupon_code_activated_failure_message, couponCodeInput.getText().toString());
            couponErrorView.setText(text);
        } else {
            couponErrorView.setVisibility(View.GONE);
            couponSuccessView.setVisibility(View.VISIBLE);
            // The input is cleared only on success, so after a failure the user can correct the
            // code in place.
            couponCodeInput.setText("");
            String couponCode = coupon.getCode();
            String text = getString(R.string.coupon_code_activated_success_message, coupon.getAmountString(), couponCode);
            couponSuccessView.setText(text);

            hideKeyboard();
        }
    }

}
