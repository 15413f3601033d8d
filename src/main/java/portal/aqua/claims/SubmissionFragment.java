/*
 * Runs the online claim flow as three steps that showStep switches between by hiding and showing
 * layouts. The spinners cascade: choosing a benefit fetches its patients, claim types and
 * providers, and choosing a claim type fetches its service codes. Each fetch goes through
 * inBackground, whose work returns a Runnable applied on the main thread, and a result is dropped
 * if the selection changed in the meantime. submit posts a ClaimSubmit, then adjudicate runs
 * Adjudication, which tries each service within time limits and reports progress to
 * AdjudicationModal through its static handler. The static fields are shared with the contact edit
 * screen and other claim flows.
 */
package portal.aqua.claims;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import aqua.portal.grouphealth.ca.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.function.IntConsumer;

import portal.aqua.claims.photo.PhotoClaimFragment;
import portal.aqua.claims.userInfo.ContactEditClaimFragment;
import portal.aqua.database.PersistenceHelper;
import portal.aqua.entities.Claim;
import portal.aqua.entities.ClaimAdjudicateResponse;
import portal.aqua.entities.ClaimBenefits;
import portal.aqua.entities.ClaimSubmit;
import portal.aqua.entities.ClaimType;
import portal.aqua.entities.ContactPoint;
import portal.aqua.entities.Dependent;
import portal.aqua.entities.IdName;
import portal.aqua.entities.Provider;
import portal.aqua.entities.ServiceItem;
import portal.aqua.rest.ContentManager;
import portal.aqua.utils.AlertUtil;
import portal.aqua.utils.Utils;
import portal.aqua.utils.dictionary.Loc;

import retrofit2.HttpException;

/**
 * The online claim: the benefit, one or more services (patient, claim type, service, date and
 * amount) and the provider, then a review with the member's contact, the submission and the
 * adjudication of each service. It is opened with no arguments. ContactEditClaimFragment comes back
 * to this same instance through sSubmissionFragment, so the flow's state lives in its fields.
 */
public class SubmissionFragment extends Fragment {
    /**
     * Each onCreate overwrites this with the newest instance.
     */
    public static Fragment sSubmissionFragment;
    /**
     * Each onCreateView overwrites this with the hosting activity.
     */
    public static Activity sActivity;
    /**
     * Set when the contact edit opens: true only if it was opened from the details step.
     */
    public static boolean sBeginningOfFlow;
    /**
     * If this is true at the next onCreateView, the review step is shown instead of mStep; it is
     * reset right after, so it applies once.
     */
    public static boolean sBackFromEditEnd;

    /**
     * This pattern is used both for the date field's hint and for parsing the date in
     * missingFields.
     */
    private static final String DATE_PATTERN = "yyyy-MM-dd";

    /**
     * Kept on the instance, so a recreated view resumes at the same step; showStep is the only
     * writer.
     */
    private Step mStep = Step.CLAIM_DETAILS;
    /**
     * This stays null until the first fetch; onCreateView fetches only while it is null, so the
     * benefits load once per instance.
     */
    private ArrayList<ClaimBenefits> mBenefits;
    /**
     * Compared by identity in benefitSelected and in the fetch callbacks.
     */
    private ClaimBenefits mBenefit;
    private ArrayList<Dependent> mPatients = new ArrayList<>();
    private ArrayList<ClaimType> mClaimTypes = new ArrayList<>();
    private ClaimType mClaimType;
    private ArrayList<IdName> mServiceCodes = new ArrayList<>();
    private ArrayList<Provider> mProviders = new ArrayList<>();
    private Provider mProvider;
    /**
     * Cleared when the benefit changes and after adjudication finishes.
     */
    private final ArrayList<ServiceItem> mServices = new ArrayList<>();
    private Claim mClaim;
    /**
     * Holds one entry per service in order, null for a service left to the server queue.
     */
    private ArrayList<ClaimAdjudicateResponse> mResults = new ArrayList<>();

    private View mDetailsLayout;
    private View mConfirmationLayout;
    private View mContactLayout;
    private Spinner mBenefitSpinner;
    private Spinner mPatientSpinner;
    private Spinner mClaimTypeSpinner;
    private Spinner mServiceSpinner;
    private Spinner mProviderSpinner;
    private EditText mDateEd;
    private EditText mAmountEd;
    private TextView mServicesTx;
    private TextView mSummaryTx;
    private TextView mContactTx;
    private TextView mResultTx;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sSubmissionFragment = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_submission, container, false);
        sActivity = getActivity();

        mDetailsLayout = rootView.findViewById(R.id.details_layout);
        mConfirmationLayout = rootView.findViewById(R.id.confirmation_layout);
        mContactLayout = rootView.findViewById(R.id.contact_layout);
        mBenefitSpinner = rootView.findViewById(R.id.benefit_spinner);
        mPatientSpinner = rootView.findViewById(R.id.patient_spinner);
        mClaimTypeSpinner = rootView.findViewById(R.id.claim_type_spinner);
        mServiceSpinner = rootView.findViewById(R.id.service_spinner);
        mProviderSpinner = rootView.findViewById(R.id.provider_spinner);
        mDateEd = rootView.findViewById(R.id.service_date_ed);
        mAmountEd = rootView.findViewById(R.id.amount_ed);
        mServicesTx = rootView.findViewById(R.id.services_tx);
        mSummaryTx = rootView.findViewById(R.id.summary_tx);
        mContactTx = rootView.findViewById(R.id.contact_tx);
        mResultTx = rootView.findViewById(R.id.result_tx);
        Button editContactButton = rootView.findViewById(R.id.edit_contact_button);
        Button addServiceButton = rootView.findViewById(R.id.add_service_button);
        Button nextButton = rootView.findViewById(R.id.next_button);
        Button photoClaimButton = rootView.findViewById(R.id.photo_claim_button);
        Button submitButton = rootView.findViewById(R.id.submit_button);

        ((TextView) rootView.findViewById(R.id.submission_title)).setText(Loc.get("submitClaim"));
        mDateEd.setHint(Loc.get("serviceDate") + " (" + DATE_PATTERN + ")");
        mAmountEd.setHint(Loc.get("amount"));
        editContactButton.setText(Loc.get("edit"));
        addServiceButton.setText(Loc.get("addService"));
        nextButton.setText(Loc.get("next"));
        photoClaimButton.setText(Loc.get("photoClaim"));
        submitButton.setText(Loc.get("submit"));

        editContactButton.setOnClickListener(v -> {
            // The flag records whether the edit was started from the details step rather than the
            // review.
            sBeginningOfFlow = mStep == Step.CLAIM_DETAILS;
            editContact(this, "regularClaim");
        });
        addServiceButton.setOnClickListener(v -> addService());
        nextButton.setOnClickListener(v -> next());
        photoClaimButton.setOnClickListener(v -> {
            PhotoClaimFragment photoClaim = new PhotoClaimFragment();
            Bundle args = new Bundle();
            // This is null when no benefit is chosen yet.
            args.putString("benefitId", mBenefit == null ? null : mBenefit.getId());
            photoClaim.setArguments(args);
            getParentFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, photoClaim).addToBackStack(null).commit();
        });
        submitButton.setOnClickListener(v -> submit());

        // Binding first shows the labels, and on a recreated view the lists already loaded, before
        // any fetch returns.
        bindSpinners();
        if (mBenefits == null) {
            inBackground(getActivity(), () -> {
                ArrayList<ClaimBenefits> benefits = new ContentManager().getClaimBenefits(eeClId()).getCollection();
                // Runs in onPostExecute on the main thread, where fields and spinners may be
                // touched.
                return () -> {
                    mBenefits = benefits;
                    bindSpinners();
                };
            });
        }

        // Back from the contact edit at the end of the flow: the review again.
        showStep(sBackFromEditEnd ? Step.CLAIM_CONFIRMATION : mStep);
        sBackFromEditEnd = false;
        return rootView;
    }

    private void showStep(Step step) {
        mStep = step;
        // The contact block shows on the details and review steps and hides on the result; the
        // result text shows only on the result.
        mDetailsLayout.setVisibility(step == Step.CLAIM_DETAILS ? View.VISIBLE : View.GONE);
        mConfirmationLayout.setVisibility(step == Step.CLAIM_CONFIRMATION ? View.VISIBLE : View.GONE);
        mContactLayout.setVisibility(step == Step.CLAIM_RESULT ? View.GONE : View.VISIBLE);
        mResultTx.setVisibility(step == Step.CLAIM_RESULT ? View.VISIBLE : View.GONE);
        mContactTx.setText(contactText());
        mServicesTx.setText(servicesText());
        if (step == Step.CLAIM_CONFIRMATION) {
            // The total is computed from the stored amount strings. For example, services of
            // "12.50" and "30.00" give "Total: 42.50".
            mSummaryTx.setText(mBenefit.getDescription() + "\n" + Loc.get("provider") + ": " + (mProvider == null ? "" : mProvider.getName())
                    + "\n" + servicesText() + Loc.get("total") + ": " + amountText(total()));
        } else if (step == Step.CLAIM_RESULT) {
            mResultTx.setText(resultText());
        }
    }

    /**
     * The first entry of each spinner is its label and stands for "nothing chosen".
     */
    private void bindSpinners() {
        ArrayList<String> benefits = new ArrayList<>();
        if (mBenefits != null) {
            for (ClaimBenefits benefit : mBenefits) benefits.add(benefit.getDescription());
        }
        // indexOf gives -1 for a null or absent benefit, and bind adds 1, landing on the label.
        bind(mBenefitSpinner, "benefit", benefits, mBenefits == null ? -1 : mBenefits.indexOf(mBenefit));
        // Positions are shifted by one because entry 0 is the label.
        mBenefitSpinner.setOnItemSelectedListener(new Selection(position ->
                benefitSelected(position == 0 ? null : mBenefits.get(position - 1))));
        bindBenefitLists();
        mClaimTypeSpinner.setOnItemSelectedListener(new Selection(position ->
                claimTypeSelected(position == 0 ? null : mClaimTypes.get(position - 1))));
    }

    private void bindBenefitLists() {
        ArrayList<String> patients = new ArrayList<>();
        for (Dependent patient : mPatients) patients.add(patient.getName());
        // The patient always resets to the label, since patients are not tracked in a field.
        bind(mPatientSpinner, "patient", patients, -1);
        ArrayList<String> claimTypes = new ArrayList<>();
        for (ClaimType claimType : mClaimTypes) claimTypes.add(claimType.getName());
        bind(mClaimTypeSpinner, "claimType", claimTypes, mClaimTypes.indexOf(mClaimType));
        ArrayList<String> providers = new ArrayList<>();
        for (Provider provider : mProviders) providers.add(provider.getName());
        bind(mProviderSpinner, "provider", providers, mProviders.indexOf(mProvider));
        bindServiceCodes();
    }

    private void bindServiceCodes() {
        ArrayList<String> services = new ArrayList<>();
        for (IdName service : mServiceCodes) services.add(service.getName());
        bind(mServiceSpinner, "service", services, -1);
    }

    /**
     * selected is an index into names, with -1 meaning the label.
     */
    private void bind(Spinner spinner, String label, List<String> names, int selected) {
        ArrayList<String> entries = new ArrayList<>();
        entries.add(Loc.get(label));
        entries.addAll(names);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(requireContext(), android.R.layout.simple_spinner_item, entries);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        // For example, selected 2 becomes position 3, the third name.
        spinner.setSelection(selected + 1);
    }

    /**
     * A new benefit brings its patients, claim types and providers, and drops the services added
     * under the previous one.
     */
    private void benefitSelected(ClaimBenefits benefit) {
        // A spinner can report the same item again after its adapter is reset; this identity check
        // keeps that from clearing the services.
        if (benefit == mBenefit) return;
        mBenefit = benefit;
        mServices.clear();
        mPatients = new ArrayList<>();
        mClaimTypes = new ArrayList<>();
        mClaimType = null;
        mServiceCodes = new ArrayList<>();
        mProviders = new ArrayList<>();
        mServicesTx.setText(servicesText());
        // Rebinding now shows empty lists while the new ones load.
        bindBenefitLists();
        if (benefit == null) return;
        inBackground(getActivity(), () -> {
            ContentManager cm = new ContentManager();
            ArrayList<Dependent> patients = cm.getPatients(eeClId(), benefit.getId()).getCollection();
            ArrayList<ClaimType> claimTypes = cm.getClaimSubGroup(eeClId(), benefit.getId()).getCollection();
            // Providers are looked up by the benefit's claim type category, not its id.
            ArrayList<Provider> providers = cm.getServiceProvider(eeClId(), benefit.getClaimTypeCategoryId()).getCollection();
            return () -> {
                // The member may have picked another benefit while this was loading; a stale
                // result is discarded.
                if (benefit != mBenefit) return;
                mPatients = patients;
                mClaimTypes = claimTypes;
                mProviders = providers;
                bindBenefitLists();
            };
        });
    }

    private void claimTypeSelected(ClaimType claimType) {
        if (claimType == mClaimType) return;
        mClaimType = claimType;
        mServiceCodes = new ArrayList<>();
        bindServiceCodes();
        if (claimType == null) return;
        inBackground(getActivity(), () -> {
            ArrayList<IdName> codes = new ContentManager().getClaimCoverageCodes(eeClId(), claimType.getCategoryId()).getCollection();
            return () -> {
                // Same stale check as for benefits: only the current claim type's codes are
                // applied.
                if (claimType != mClaimType) return;
                mServiceCodes = codes;
                bindServiceCodes();
            };
        });
    }

    /**
     * Checks the fields of one service; the labels of those missing or wrong, one a line.
     */
    private String missingFields() {
        StringBuilder missing = new StringBuilder();
        if (mBenefit == null) missing.append(Loc.get("benefit")).append('\n');
        // Position below 1 covers both the label (0) and nothing selected (-1).
        if (mPatientSpinner.getSelectedItemPosition() < 1) missing.append(Loc.get("patient")).append('\n');
        if (mClaimType == null) missing.append(Loc.get("claimType")).append('\n');
        if (mServiceSpinner.getSelectedItemPosition() < 1) missing.append(Loc.get("service")).append('\n');
        // A provider is required only when the benefit has any.
        if (!mProviders.isEmpty() && mProviderSpinner.getSelectedItemPosition() < 1) {
            missing.append(Loc.get("provider")).append('\n');
        }
        if (Utils.stringToDate(mDateEd.getText().toString().trim(), DATE_PATTERN) == null) {
            missing.append(Loc.get("serviceDate")).append('\n');
        }
        // Text that fails to parse counts as 0 and fails. For example, "abc" and "0" are reported,
        // while "12.5" passes.
        if (amount(mAmountEd.getText().toString().trim()) <= 0) missing.append(Loc.get("amount")).append('\n');
        return missing.toString();
    }

    private boolean addService() {
        String missing = missingFields();
        if (!missing.isEmpty()) {
            AlertUtil.show(Loc.get("cannotSave"), Loc.get("generalValidationBlurb") + "\n" + missing, getActivity());
            return false;
        }
        // With a limit of 5 and 5 services already added, a sixth is refused.
        if (mServices.size() >= PersistenceHelper.menu.getMaxServicesPerClaim()) {
            AlertUtil.show(Loc.get("cannotSave"), Loc.get("maxServicesPerClaim"), getActivity());
            return false;
        }
        // The -1 skips the label; missingFields has already ensured both positions are at least 1.
        Dependent patient = mPatients.get(mPatientSpinner.getSelectedItemPosition() - 1);
        IdName code = mServiceCodes.get(mServiceSpinner.getSelectedItemPosition() - 1);
        String date = mDateEd.getText().toString().trim();

        ServiceItem item = new ServiceItem();
        item.setClaimantId(patient.getId());
        item.setPatientName(patient.getName());
        item.setName(code.getName());
        item.setCoverageCode(code.getId());
        // The code goes in the field of the benefit it is claimed under.
        if ("HSA".equals(mBenefit.getId())) {
            item.setHsaCoverageCode(code.getId());
        } else if ("WELLNESS".equals(mBenefit.getId())) {
            item.setWellnessCoverageCode(code.getId());
        } else {
            item.setMedicalCoverageCode(code.getId());
        }
        item.setServiceDate(date);
        item.setDisplayDate(date);
        // The amount is stored normalised, so "12.5" becomes "12.50".
        item.setAmount(amountText(amount(mAmountEd.getText().toString().trim())));
        mServices.add(item);
        int providerPosition = mProviderSpinner.getSelectedItemPosition();
        // The provider is taken on every add; the last one chosen applies to the whole claim.
        mProvider = providerPosition < 1 ? null : mProviders.get(providerPosition - 1);

        // Only date and amount are cleared; the spinners keep their choices so the next service
        // can reuse them.
        mDateEd.setText("");
        mAmountEd.setText("");
        mServicesTx.setText(servicesText());
        return true;
    }

    /**
     * Whatever is typed in is added as a service first; at least one service is needed.
     */
    private void next() {
        boolean typed = mDateEd.getText().length() > 0 || mAmountEd.getText().length() > 0;
        // With one service already added and both fields empty, this goes straight to review.
        // Anything typed must form a valid service, or the flow stays on the details step.
        if ((mServices.isEmpty() || typed) && !addService()) return;
        showStep(Step.CLAIM_CONFIRMATION);
    }

    private void submit() {
        ClaimSubmit claim = new ClaimSubmit();
        claim.setBenefitId(mBenefit.getId());
        claim.setClaimTypeCategoryId(mBenefit.getClaimTypeCategoryId());
        // The claim-level claimant is taken from the first service.
        claim.setClaimantId(mServices.get(0).getClaimantId());
        if (mProvider != null) {
            claim.setServiceProviderId(mProvider.getId());
            claim.setServiceProviderOfficeId(mProvider.getOfficeId());
        }
        claim.setSubmitted(amountText(total()));
        // A copy is sent, so clearing mServices later does not alter the submitted object.
        claim.setServices(new ArrayList<>(mServices));

        inBackground(getActivity(), () -> {
            Claim submitted = new ContentManager().setClaimSubmission(claim, eeClId());
            // adjudicate runs on the main thread once the submission returns.
            return () -> adjudicate(submitted);
        });
    }

    /**
     * One dot per service. Each service has up to serviceAdjudicationWaitTime seconds to be
     * adjudicated, the whole claim up to claimAdjudicationWaitTime; a service out of time is queued
     * and adjudicated later by the server.
     */
    private void adjudicate(Claim claim) {
        mClaim = claim;
        // A null service list becomes empty, giving a modal with no dots and an empty result.
        ArrayList<String> services = claim.getClaimGroupServices() == null ? new ArrayList<>() : claim.getClaimGroupServices();
        AdjudicationModal modal = new AdjudicationModal();
        Bundle arguments = new Bundle();
        arguments.putInt("totalServices", services.size());
        modal.setArguments(arguments);
        FragmentManager fragmentManager = getParentFragmentManager();
        modal.show(fragmentManager, "adjudication");
        // The dots must exist before the first message reaches the modal.
        fragmentManager.executePendingTransactions();

        // The services are processed in the order the server returned them.
        new Adjudication(modal).execute(services.toArray(new String[0]));
    }

    class Adjudication extends AsyncTask<String, Void, ArrayList<ClaimAdjudicateResponse>> {
        private final AdjudicationModal mModal;
        /**
         * The activity is captured when the task is built on the main thread, for showing the
         * error later.
         */
        private final Activity mActivity = getActivity();

        Adjudication(AdjudicationModal modal) {
            mModal = modal;
        }

        @Override
        protected ArrayList<ClaimAdjudicateResponse> doInBackground(String... services) {
            int claimWait = PersistenceHelper.menu.getClaimAdjudicationWaitTime();
            int serviceWait = PersistenceHelper.menu.getServiceAdjudicationWaitTime();
            ContentManager cm = new ContentManager();
            ArrayList<ClaimAdjudicateResponse> results = new ArrayList<>();
            // For example, with a 30-second claim limit and a 10-second service limit, a fourth
            // service gets only whatever time remains, if any.
            long deadline = System.currentTimeMillis() + claimWait * 1000L;
            try {
                for (int i = 0; i < services.length; i++) {
                    // arg1 carries the index of the service about to be tried, so the modal moves
                    // its dot before the wait starts.
                    Message message = AdjudicationModal.mHandler.obtainMessage();
                    message.arg1 = i;
                    AdjudicationModal.mHandler.sendMessage(message);

                    String serviceId = services[i];
                    ClaimAdjudicateResponse result = null;
                    // Once the claim deadline has passed, wait is 0 or less and the service goes
                    // straight to the queue.
                    long wait = Math.min(serviceWait * 1000L, deadline - System.currentTimeMillis());
                    if (wait > 0) {
                        // On the pool, as this task holds the serial executor.
                        ServiceAdjudication answer = new ServiceAdjudication();
                        answer.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mClaim.getId(), serviceId);
                        try {
                            // A timeout or failure cancels the call and leaves result null;
                            // ServiceAdjudication also returns null on its own errors.
                            result = answer.get(wait, TimeUnit.MILLISECONDS);
                        } catch (Exception e) {
                            answer.cancel(true);
                        }
                    }
                    if (result == null) {
                        // If this queue call throws, the outer catch ends the whole run with null.
                        cm.claimServiceAutoAdjudicateQueue(eeClId(), mClaim.getId(), serviceId);
                    }
                    // Null is stored too, keeping indexes aligned with the service numbers in
                    // resultText.
                    results.add(result);
                }
                return results;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(ArrayList<ClaimAdjudicateResponse> results) {
            // The result can arrive after the activity saved its state; allowing state loss avoids
            // the exception a plain dismiss throws then.
            mModal.dismissAllowingStateLoss();
            if (results == null) {
                AlertUtil.showGenericSaveError(mActivity);
                return;
            }
            mResults = results;
            // Clearing leaves the details empty for another claim.
            mServices.clear();
            showStep(Step.CLAIM_RESULT);
        }
    }

    /**
     * One service's adjudication; null when the call failed.
     */
    static class ServiceAdjudication extends AsyncTask<String, Void, ClaimAdjudicateResponse> {
        @Override
        protected ClaimAdjudicateResponse doInBackground(String... ids) {
            try {
                // ids[0] is the claim id and ids[1] is the service id.
                return new ContentManager().claimServiceAutoAdjudicate(eeClId(), ids[0], ids[1]);
            } catch (Exception e) {
                return null;
            }
        }
    }

    private String resultText() {
        StringBuilder text = new StringBuilder(Loc.get("claimSubmitted")).append('\n')
                .append(Loc.get("confirmationNumber")).append(": ").append(mClaim.getConfirmationNumber());
        for (int i = 0; i < mResults.size(); i++) {
            ClaimAdjudicateResponse result = mResults.get(i);
            // Services are numbered from 1.
            text.append("\n\n").append(Loc.get("service")).append(' ').append(i + 1).append(": ");
            if (result == null) {
                text.append(Loc.get("claimAdjudicationPending"));
            } else {
                text.append(result.getStatus()).append(", ").append(Loc.get("paid")).append(' ')
                        .append(result.getPaidAmount());
                if (result.getMessage() != null) text.append('\n').append(result.getMessage());
            }
        }
        return text.toString();
    }

    private String servicesText() {
        StringBuilder text = new StringBuilder();
        for (ServiceItem item : mServices) {
            text.append(item.getPatientName()).append(", ").append(item.getName()).append(", ")
                    .append(item.getDisplayDate()).append(": ").append(item.getAmount()).append('\n');
        }
        return text.toString();
    }

    private double total() {
        double total = 0;
        // Amounts are kept as formatted strings and parsed back here; any unparsable one adds 0.
        for (ServiceItem item : mServices) total += amount(item.getAmount());
        return total;
    }

    private static double amount(String text) {
        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String amountText(double amount) {
        // Locale.ENGLISH forces a dot as the decimal separator, so amount can parse the text back
        // on any device. For example, 3.456 becomes "3.46".
        return String.format(Locale.ENGLISH, "%.2f", amount);
    }

    private static String eeClId() {
        return PersistenceHelper.userInfo.getEeClId();
    }

    /**
     * The member's personal email and mobile, as the claim flows show them.
     */
    public static String contactText() {
        String email = "";
        String mobile = "";
        if (PersistenceHelper.contact != null) {
            // When several entries match, the last cellular and the last email win.
            for (ContactPoint item : PersistenceHelper.contact.getContactPoints()) {
                if (item.isCellular()) {
                    mobile = item.getValue();
                } else if (item.isEmail()) {
                    email = item.getValue();
                }
            }
        }
        return Loc.get("personalEmail") + ": " + email + "\n" + Loc.get("mobile") + ": " + mobile;
    }

    /**
     * Opens the contact edit in place of the flow; its origin tells it where to come back.
     */
    public static void editContact(Fragment from, String origin) {
        ContactEditClaimFragment fragment = new ContactEditClaimFragment();
        Bundle arguments = new Bundle();
        arguments.putString("origin", origin);
        fragment.setArguments(arguments);
        // This step is not added to the back stack.
        from.getParentFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
    }

    /**
     * Runs the work off the main thread behind the loading screen, then on the main thread what it
     * returns; a refusal from the server shows its message, any other failure the generic one.
     */
    public static void inBackground(Activity activity, Callable<Runnable> work) {
        new LongOperation(activity, work).execute();
    }

    static class LongOperation extends AsyncTask<Void, Void, Runnable> {
        private final Activity mActivity;
        private final Callable<Runnable> mWork;

        LongOperation(Activity activity, Callable<Runnable> work) {
            mActivity = activity;
            mWork = work;
        }

        @Override
        protected void onPreExecute() {
            Utils.addLoadingScreen(mActivity, true);
        }

        @Override
        protected Runnable doInBackground(Void... voids) {
            try {
                // On success, the work's own Runnable is what onPostExecute runs.
                return mWork.call();
            } catch (HttpException e) {
                e.printStackTrace();
                // A retrofit HttpException carries the server's response, which is passed on to
                // show its message.
                return () -> AlertUtil.showServerError(e.response(), mActivity);
            } catch (Exception e) {
                e.printStackTrace();
                return () -> AlertUtil.showGenericSaveError(mActivity);
            }
        }

        @Override
        protected void onPostExecute(Runnable done) {
            // The result step runs before the loading screen is removed.
            done.run();
            Utils.addLoadingScreen(mActivity, false);
        }
    }

    private static class Selection implements AdapterView.OnItemSelectedListener {
        private final IntConsumer mOnSelected;

        Selection(IntConsumer onSelected) {
            mOnSelected = onSelected;
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            mOnSelected.accept(position);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }
}
