/*
 * Follows one customer's record under carsharing/customers/<id>/ in the Firebase Realtime Database
 * and turns its rental state into EventBus events. Callers set context, call initRefs, then
 * signIn. After the FirebaseAuth task completes with success, listenForRental passes
 * customerListener, a RentalListener and a connection listener to references under that customer.
 * customerListener maps each snapshot to a Customer and compares the rental id with the last ids
 * stored in UserPrefs, so each kind of notice is posted once per rental. It removes finished,
 * rejected or cancelled rentals from the object and posts the customer as a sticky CustomerEvent.
 * stop drops all references and posts a null CustomerEvent.
 */
package com.lordedex.presenter;

import android.content.Context;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.b_2;
import com.google.firebase.database.c_2;
import com.google.firebase.database.e;
import com.google.firebase.database.g;
import com.google.firebase.database.n;
import com.lordedex.carsharing.omni.R;
import com.lordedex.ui.event.CancellationEvent;
import com.lordedex.ui.event.CustomerEvent;
import com.lordedex.ui.event.IndexEvent;
import com.lordedex.ui.event.RefreshEvent;
import com.lordedex.event.RentalAckEvent;
import com.lordedex.ui.event.RentalStatusEvent;
import com.lordedex.ui.event.ReservationEvent;
import com.lordedex.ui.event.TripEvent;
import com.lordedex.model.CarSharingVehicle;
import com.lordedex.model.Customer;
import com.lordedex.model.Rental;
import com.lordedex.analytics.rental.RentalAnalytics;
import com.lordedex.util.GsonMapper;
import com.lordedex.util.Logger;

import de.greenrobot.event.EventBus;

/**
 * Presenter that listens for customer data
 */
public class CustomerPresenter extends BasePresenter<Customer> {

    /**
     * Zero means no customer is followed. listenForRental compares against it so a repeated id
     * keeps the current listeners, and stop resets it to zero.
     */
    protected int customerId;
    protected e customersRef;
    protected e connectedRef;
    private n connectedListener;
    /**
     * Last door status seen on an ACK rental; it starts null, so the first non-null status seen
     * posts a ReservationEvent.
     */
    protected CarSharingVehicle.DoorStatus doorStatus;

    Context context;
    private RentalListener rentalListener;
    private e rentalRef;
    /**
     * Latest mapped customer, with the rental removed when it was reset; null before the first
     * snapshot and after stop.
     */
    private Customer customer;

    private n customerListener = new n() {
        @Override
        public void a(b_2 dataSnapshot) {
            if(dataSnapshot != null && dataSnapshot.a() != null) {
                Customer cust = GsonMapper.getInstance().fromValue(dataSnapshot.a(), Customer.class);

                EventBus eventBus = EventBus.getDefault();

                // Set when the rental has ended, was rejected or was cancelled, so the posted
                // Customer carries no rental in those cases.
                boolean resetRental = false;
                Rental rental = cust.getRental();
                if (rental != null) {
                    int id = rental.getId();
                    Rental.Status rentalStatus = rental.getReservationCode();
                    Rental.CancellationReason cancellationReason = rental.getCancellationReason();
                    // ACK and the four NACK statuses are handled here; any other status can only
                    // post a RefreshEvent, once per new rental id.
                    if (rentalStatus == Rental.Status.ACK
                            || rentalStatus == Rental.Status.NACK
                            || rentalStatus == Rental.Status.NACKBOOKED
                            || rentalStatus == Rental.Status.NACKDEFECT
                            || rentalStatus == Rental.Status.NACKRESERVED) {
                        if (rentalStatus == Rental.Status.ACK) {
                            // An ACK with an end time posts IndexEvent when no rateId is stored or
                            // the id is above it, and the rental is reset. rateId is only read
                            // here, so with rateId 40 and ended rental 42, IndexEvent(42) is
                            // posted on every snapshot while the stored rateId stays below 42.
                            if (rental.getEndDatetime() != null) {
                                if (!sessionStore.getRateId().exists()
                                        || id > sessionStore.getRateId().get()) {
                                    eventBus.post(new IndexEvent(id));
                                }
                                resetRental = true;
                            }

                            // Example: ackId 41 and rental 42 in progress with no booked time
                            // posts RentalAckEvent and stores 42. Later snapshots of rental 42
                            // post nothing more.
                            if (id > sessionStore.getAckId().get() && rental.isInProgress() && rental.getBookedAt() == null) {
                                sessionStore.getAckId().put(id);
                                eventBus.post(new RentalAckEvent());
                            }
                            // Any change of door status posts ReservationEvent and records the new
                            // status, so repeated snapshots with the same status post nothing.
                            CarSharingVehicle.DoorStatus newDoorStatus = rental.getVehicle().getDoorStatus();
                            if (doorStatus != newDoorStatus) {
                                Logger.logMethodTag("DOOR FLIP");
                                eventBus.post(new ReservationEvent());
                                doorStatus = newDoorStatus;
                            }
                        } else {
                            // Each NACK variant is reported once per rental id through a
                            // RentalStatusEvent carrying the exact status, and the rental is reset
                            // either way.
                            if (id > sessionStore.getNackId().get()) {
                                sessionStore.getNackId().put(id);
                                eventBus.post(new RentalStatusEvent(rentalStatus));
                            }
                            resetRental = true;
                        }
                    } else {
                        // For other statuses, a rental id above the stored rentalId posts one
                        // RefreshEvent and raises the stored id; the rental stays on the customer.
                        if (id > sessionStore.getRentalId().get()) {
                            sessionStore.getRentalId().put(id);
                            eventBus.post(new RefreshEvent());
                        }
                    }

                    // Checked for every status, so a cancellation also resets an ACK rental or one
                    // with any other status.
                    if (rental.getCancelledAt() != null) {
                        resetRental = true;

                        // The cancel-timeout marker is removed before TripEvent is posted, so
                        // TripEvent is posted once per stored marker.
                        if (sessionStore.getAlertCancelTimeoutAt().exists()) {
                            sessionStore.getAlertCancelTimeoutAt().remove();

                            eventBus.post(new TripEvent());
                        }

                        // CancellationEvent carries the reason read before any reset and is posted
                        // once per rental id above the stored cancelId.
                        if (id > sessionStore.getCancelId().get()) {
                            sessionStore.getCancelId().put(id);
                            eventBus.post(new CancellationEvent(cancellationReason));
                        }
                    }

                    if (resetRental) {
                        cust.setRental(null);
                    }
                }

                customer = cust;

                // Sticky, so a view that subscribes later still receives the latest customer, or
                // the null posted by stop.
                eventBus.postSticky(new CustomerEvent(customer));
            }
        }

        @Override
        public void a(c_2 databaseError) {
            Logger.logFirebase("onCancelled");
        }
    };

    /**
     * @return the customer if available, else null if not set yet
     */
    public Customer getCustomer() {
        return customer;
    }

    /**
     * Constructor
     */
    public CustomerPresenter() {
        super();
    }

    /**
     * Init the customers database reference and the rental listener
     */
    void initRefs() {
        final String carsharingCustomersPath = "carsharing/customers/";
        // Reads the bundled firebase_endpoint resource, so context must be set before initRefs;
        // the RentalListener created here is reused for every customer.
        database = g.a().a(context.getResources().getString(R.string.firebase_endpoint) + carsharingCustomersPath);
        rentalListener = new RentalListener(context);
    }

    public void setCustomer(Customer customer) {
        this.customer = customer;
    }

    /**
     * Sign in to Firebase with the stored token, then start listening
     *
     * @param customerId the customer id
     */
    public void signIn(final int customerId) {
        // Does nothing when no Firebase token is stored or initRefs has not set database; a failed
        // task is only logged.
        if (sessionStore.getFirebaseToken().exists() && database != null) {
            String fbToken = sessionStore.getFirebaseToken().get();
            FirebaseAuth auth = FirebaseAuth.a();
            com.google.android.gms.b.e<Object> task = auth.a(fbToken);

            task.a(new com.google.android.gms.b.a_2<Object>() {
                @Override
                public void a(com.google.android.gms.b.e<Object> task) {
                    boolean isSuccessful = task.a();

                    Logger.logFirebase("FirebaseCustomerPresenter signInWithCustomToken onComplete task.isSuccessful(): " + isSuccessful);

                    if(isSuccessful) {
                        // Uses the customerId captured from the signIn argument, so the new
                        // listeners follow the id passed in, not the current field value.
                        listenForRental(customerId);
                    }
                }
            });
        }
    }

    /**
     * Listen for rentals
     */
    private void listenToRentals() {
        // Any previous rental reference is given rentalListener through c before rentalRef is
        // replaced, the same pairing that stop uses.
        if (rentalRef != null) {
            rentalRef.c(rentalListener);
        }
        final String rentalsPath = "rental/";
        // Relative to customersRef, so listenForRental must set customersRef before calling this.
        rentalRef = customersRef.a(rentalsPath);
        rentalRef.a(rentalListener);
    }

    /**
     * Listen for a rental for this customer
     *
     * @param customerId the customer id
     */
    private void listenForRental(final int customerId) {
        // A repeated call for the same id changes nothing. A new id first gives each old reference
        // its listener through c, then builds fresh references.
        if(this.customerId != customerId) {
            this.customerId = customerId;

            if (customersRef != null) {
                customersRef.c(customerListener);
            }
            customersRef = database.a(this.customerId + "/");
            customersRef.a(customerListener);

            listenToRentals();

            if (connectedRef != null) {
                connectedRef.c(connectedListener);
            }
            // The connection reference is built from database.b() with ".info/connected", not from
            // the customer path.
            connectedRef = database.b().a(".info/connected");
            connectedListener = connectedRef.a(new n() {
                @Override
                public void a(b_2 snapshot) {
                    boolean connected = snapshot.a(Boolean.class);
                }

                @Override
                public void a(c_2 error) {
                }
            });

            Logger.logFirebase("start " + this.customerId);
        }
    }

    /**
     * Stop listening to anything and clear out data
     */
    public void stop() {
        if (customersRef != null) {
            customersRef.c(customerListener);
            customersRef = null;
        }
        if (rentalRef != null) {
            rentalRef.c(rentalListener);
            rentalRef = null;
        }
        if (connectedRef != null) {
            connectedRef.c(connectedListener);
            connectedRef = null;
        }
        customer = null;

        Logger.logFirebase("stop " + customerId);

        // Reset so a later signIn with the previous id is not treated as a repeat and its
        // listeners are set up again.
        customerId = 0;

        EventBus.getDefault().postSticky(new CustomerEvent(null));
    }

    /**
     * Static, so it keeps no reference to the presenter; each snapshot is mapped to a Rental and
     * passed to RentalAnalytics using the stored context.
     */
    private final static class RentalListener implements n {
        private final Context context;

        private RentalListener(Context context) {
            this.context = context;
        }

        @Override
        public void a(b_2 dataSnapshot) {
            Rental rental = GsonMapper.getInstance().fromValue(dataSnapshot.a(), Rental.class);

            RentalAnalytics.getInstance(context).trackRentalChange(rental);
        }

        @Override
        public void a(c_2 error) {
            Logger.logFirebase("Database error message: " + error.b() + " - Database error details: " + error.c());
        }
    }
}
