/*
 * Shows a non-cancelable loading dialog, fetches the signed-in user's clients in a background
 * task, and then either picks the only client or shows a list dialog so the user can pick one.
 * Choosing a client starts a second task that loads the user info for that client into
 * PersistenceHelper, then loads session data. Nine of those loads run on their own threads, and
 * the rest run one after another on the task's thread. Each step reports a progress code to the UI
 * thread, where any negative code saves an error preference and restarts the app at LoginActivity.
 * The task's completion waits until the shared step counter shows all nine threads finished, then
 * opens MainActivity if eight of their flags are set.
 */
package portal.aqua.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import aqua.portal.grouphealth.ca.R;

import com.wang.avi.AVLoadingIndicatorView;

import java.lang.annotation.Annotation;
import java.util.ArrayList;

import portal.aqua.database.PersistenceHelper;
import portal.aqua.entities.Client;
import portal.aqua.entities.ErrorResponse;
import portal.aqua.login.response.ClientResponse;
import portal.aqua.portal.App;
import portal.aqua.portal.MainActivity;
import portal.aqua.rest.ApiClient;
import portal.aqua.rest.ApiInterface;
import portal.aqua.rest.ContentManager;
import portal.aqua.utils.AnalyticsEvent;
import portal.aqua.utils.Utils;
import portal.aqua.utils.dictionary.Loc;

import retrofit2.Response;
import retrofit2.Retrofit;

public class MultiClientActivity extends Activity {
    /**
     * Log tag for the exceptions caught in this activity and its tasks.
     */
    public static final String LOG = "API tracker";
    /**
     * Log labels that tracker appends to a line: each pairs with a code from 100 to 117, so code
     * 104 or -104 is logged with API_TIME_PERIOD_FILTER.
     */
    public static String API_TRACKER_LOG = "API_TRACKER";
    public static String API_SECURE_GLUU_USER = "API_SECURE_GLUU_USER";
    public static String API_DICTIONARY = "API_DICTIONARY";
    public static String API_LEGAL = "API_LEGAL";
    public static String API_LIFE_INSURANCE = "API_LIFE_INSURANCE";
    public static String API_TIME_PERIOD_FILTER = "API_TIME_PERIOD_FILTER";
    public static String API_CLAIMANT_FILTER = "API_CLAIMANT_FILTER";
    public static String API_CLAIM_TYPES_FILTER = "API_CLAIM_TYPES_FILTER";
    public static String API_CLAIMANT_STATUSES_FILTER = "API_CLAIMANT_STATUSES_FILTER";
    public static String API_ASSETS = "API_ASSETS";
    public static String API_PHONE_USES = "API_PHONE_USES";
    public static String API_CONTACT_INFO = "API_CONTACT_INFO";
    public static String API_BANKING_INFO = "API_BANKING_INFO";
    public static String API_BENEFIT_CARD = "API_BENEFIT_CARD";
    public static String API_TIME_PERIOD_FILTER_WORK_HISTORY = "API_TIME_PERIOD_FILTER_WORK_HISTORY";
    public static String API_MESSAGES_INFO = "API_MESSAGES_INFO";
    public static String API_INTERCEPTED_MESSAGES = "API_INTERCEPTED_MESSAGES";
    public static String API_WORKPLACE_SAVING_INFO = "API_WORKPLACE_SAVING_INFO";
    public static String API_ANCILLARY_BENEFIT_INFO = "API_ANCILLARY_BENEFIT_INFO";
    /**
     * The loading dialog is kept in static fields, so setLoadingScreen(false) dismisses whichever
     * loading dialog was shown last.
     */
    public static AlertDialog.Builder mBuilder;
    public static AlertDialog mDialog;
    public static AVLoadingIndicatorView mAvi;
    /**
     * The client picker dialog; the list's click listener dismisses it, so it must be assigned
     * before an item can be clicked.
     */
    public AlertDialog alertDialog;
    /**
     * Load flags are written by LongOperation's worker threads, read by onPostExecute and cleared
     * by resetAll.
     */
    public boolean dictionaryLoaded;
    public boolean legalLoaded;
    public boolean menuLoaded;
    public boolean timePeriodsFilterLoaded;
    public boolean claimantsFilterLoaded;
    public boolean claimTypesFilterLoaded;
    public boolean claimStatusesFilterLoaded;
    public boolean assetsLoaded;
    public boolean workHistoryTimePeriodsFilterLoaded;
    public AlertDialog.Builder dialogBuilder;
    /**
     * Counts LongOperation worker threads that have finished, whether or not they succeeded. It is
     * volatile so the UI-thread wait in onPostExecute sees each update, and each increment runs
     * under the activity's monitor because ++ is a read followed by a write.
     */
    public volatile int step = 0;
    /**
     * Index into mClientList of the chosen client; it is set on the UI thread before LongOperation
     * is started.
     */
    int selectedUserIndex;
    /**
     * LongOperation waits at its start until this is true; both paths that start it set it first.
     */
    public boolean isClientSelected = false;
    /**
     * Created with the activity and run once from onCreate; an AsyncTask instance can only be
     * executed a single time.
     */
    UserLoginLongOperation task = new UserLoginLongOperation();
    /**
     * Filled by UserLoginLongOperation on its background thread, then read by the picker's adapter
     * and by LongOperation through selectedUserIndex.
     */
    ArrayList<Client> mClientList = new ArrayList<Client>();
    public static AlertDialog.Builder builder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.setActionBarColor(this, true);

        setContentView(R.layout.activity_multiclient);

        // The loading dialog stays up through both tasks and is hidden only by
        // LongOperation.onPostExecute on success.
        setLoadingScreen(true);

        // Runs on the thread pool rather than the default serial executor, which LongOperation
        // later uses through execute().
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * doInBackground fetches the client list and reports the outcome with publishProgress;
     * onProgressUpdate acts on that code on the UI thread. The result string is always null and is
     * not used.
     */
    class UserLoginLongOperation extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // Code -3 means no usable client list, either empty or answered with 204, 401 or 403.
            // It is recorded as an incorrect password before the restart.
            if (values[0] == -3) {
                Utils.savePreference("apiError", "incorrectPassword");
                triggerRebirth(getApplicationContext(), LoginActivity.class);
            }

            // Code -1 comes from any exception in doInBackground.
            if (values[0] == -1) {
                Utils.savePreference("apiError", "apiError");
                triggerRebirth(getApplicationContext(), LoginActivity.class);
            }

            // Code -2 follows a 503. doInBackground has already stored the server's errors, so no
            // apiError value is saved here.
            if (values[0] == -2) {
                triggerRebirth(getApplicationContext(), LoginActivity.class);
            }

            // Code 1987 means two or more clients: the dialog lists them all and waits for a pick.
            if (values[0] == 1987) {
                View view = getLayoutInflater().inflate(R.layout.dialog_multiple_clients, null);
                TextView titleTv = view.findViewById(R.id.dialogTitleTx);
                TextView subtitleTV = view.findViewById(R.id.dialogSubTitle);
                titleTv.setText(Loc.getTextOffline("selectClient"));
                subtitleTV.setText(Loc.getTextOffline("selectClientForThisSession"));
                ListView listView = view.findViewById(R.id.clientListView);
                ClientListViewAdapter adapter = new ClientListViewAdapter(MultiClientActivity.this, mClientList);
                listView.setAdapter(adapter);
                dialogBuilder = null;
                alertDialog = null;
                dialogBuilder = new AlertDialog.Builder(MultiClientActivity.this);

                // A click records the pick, closes the dialog and starts LongOperation.
                // isClientSelected and selectedUserIndex are both set before execute(), so the
                // task reads the chosen row.
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        isClientSelected = true;
                        alertDialog.dismiss();
                        selectedUserIndex = position;
                        new LongOperation().execute();
                    }
                });

                dialogBuilder = new AlertDialog.Builder(MultiClientActivity.this);
                // With cancelable set to false, back and outside touches cannot close the picker,
                // so the user must choose a client.
                dialogBuilder.setCancelable(false);
                dialogBuilder.setView(view);

                // Skips showing the picker once the activity is finishing, so no dialog is
                // attached to an activity that is going away.
                if (!isFinishing())
                    alertDialog = dialogBuilder.show();
            } else if (values[0] == 1988) {
                // Code 1988 means exactly one client: index 0 is chosen without showing a dialog.
                isClientSelected = true;
                selectedUserIndex = 0;
                new LongOperation().execute();
            }

            super.onProgressUpdate(values);
        }

        @Override
        protected String doInBackground(String... params) {
            Retrofit retrofit;
            try {
                ApiClient apiClient = new ApiClient();
                retrofit = apiClient.getClient();
                ApiInterface apiInterface = retrofit.create(ApiInterface.class);
                Response<ClientResponse> response = apiInterface.getClients().execute();
                int statusCode = response.code();
                // A 503 error body is parsed into an ErrorResponse array with Retrofit's own
                // converter, then saved to preferences before code -2 is reported.
                if (statusCode == 503) {
                    ErrorResponse[] error = retrofit.<ErrorResponse[]>responseBodyConverter(ErrorResponse[].class, new Annotation[0]).convert(response.errorBody());
                    Utils.saveErrorsInPreferences(error);
                    this.publishProgress(-2);
                } else if (statusCode != 204 && statusCode != 401 && statusCode != 403) {
                    ClientResponse clientResponse = response.body();
                    // Clients are appended in server order, and duplicates are kept; mClientList
                    // is empty beforehand because this task runs once per activity.
                    for (Client client : clientResponse.getCollection()) {
                        mClientList.add(client);
                    }

                    // The count selects the code: 0 gives -3, 1 gives 1988, and 3 gives 1987,
                    // which shows a picker with three rows.
                    if (mClientList.isEmpty()) {
                        this.publishProgress(-3);
                    } else if (mClientList.size() == 1) {
                        this.publishProgress(1988);
                    } else {
                        this.publishProgress(1987);
                    }
                }
                else {
                    this.publishProgress(-3);
                }

            } catch (Exception e) {
                // Network, parsing and null-body failures all end up here and report -1.
                Log.e(LOG, e.toString());
                this.publishProgress(-1);
            }


            return null;
        }
    }

    /**
     * Builds "OK > " for positive codes and " Error > " otherwise, then uses the absolute value to
     * pick a label. For -105 it logs " Error >  105 API_CLAIMANT_FILTER". Codes outside 100 to
     * 117, such as 1987 or -1, match no case and log nothing.
     */
    public void tracker(int code) {
        String message = code > 0 ? "OK > " : " Error > ";
        if (code < 0) code *= (-1);
        message += " " + code + " ";
        switch (code) {
            case 100:
                Log.i(API_TRACKER_LOG, message + API_SECURE_GLUU_USER);
                break;
            case 101:
                Log.i(API_TRACKER_LOG, message + API_DICTIONARY);
                break;
            case 102:
                Log.i(API_TRACKER_LOG, message + API_LEGAL);
                break;
            case 103:
                Log.i(API_TRACKER_LOG, message + API_LIFE_INSURANCE);
                break;
            case 104:
                Log.i(API_TRACKER_LOG, message + API_TIME_PERIOD_FILTER);
                break;
            case 105:
                Log.i(API_TRACKER_LOG, message + API_CLAIMANT_FILTER);
                break;
            case 106:
                Log.i(API_TRACKER_LOG, message + API_CLAIM_TYPES_FILTER);
                break;
            case 107:
                Log.i(API_TRACKER_LOG, message + API_CLAIMANT_STATUSES_FILTER);
                break;
            case 108:
                Log.i(API_TRACKER_LOG, message + API_ASSETS);
                break;
            case 109:
                Log.i(API_TRACKER_LOG, message + API_PHONE_USES);
                break;
            case 110:
                Log.i(API_TRACKER_LOG, message + API_CONTACT_INFO);
                break;
            case 111:
                Log.i(API_TRACKER_LOG, message + API_BANKING_INFO);
                break;
            case 112:
                Log.i(API_TRACKER_LOG, message + API_BENEFIT_CARD);
                break;
            case 113:
                Log.i(API_TRACKER_LOG, message + API_TIME_PERIOD_FILTER_WORK_HISTORY);
                break;
            case 114:
                Log.i(API_TRACKER_LOG, message + API_MESSAGES_INFO);
                break;
            case 115:
                Log.i(API_TRACKER_LOG, message + API_INTERCEPTED_MESSAGES);
                break;
            case 116:
                Log.i(API_TRACKER_LOG, message + API_WORKPLACE_SAVING_INFO);
                break;
            case 117:
                Log.i(API_TRACKER_LOG, message + API_ANCILLARY_BENEFIT_INFO);
                break;
        }
    }

    public static void triggerRebirth(Context context, Class activityClass) {
        Intent intent = new Intent(context, activityClass);
        // NEW_TASK with CLEAR_TASK starts activityClass as the root of a fresh task and clears
        // every other activity in it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
        // Ends the process right after the start request, so code after this call does not run.
        // The activity is started in a new process, and static state such as PersistenceHelper's
        // fields does not carry over.
        Runtime.getRuntime().exit(0);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // CLEAR_TOP removes activities above an existing LoginActivity, and finish() takes this
        // activity off the back stack.
        Intent intent = new Intent(this, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    public void setLoadingScreen(boolean show) {
        try {
            // Each call inflates a new view and builder, even when hiding; only the show branch
            // uses them.
            View view = getLayoutInflater().inflate(R.layout.loading_screen, null);
            mBuilder = new AlertDialog.Builder(this);
            mBuilder.setView(view);

            if (show) {
                mDialog = mBuilder.show();
                mDialog.setCancelable(false);
                // A transparent window background leaves only the loading indicator visible over
                // the activity.
                mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                mAvi = view.findViewById(R.id.indicator);
                mAvi.show();
            } else {
                // Dismisses the dialog saved by an earlier show. If none was shown, mDialog is
                // null, and the exception is caught and logged.
                mDialog.dismiss();
            }

        } catch (Exception e) {
            Log.e(LOG, e.toString());
        }
    }

    /**
     * cManager is shared by the menu, both time-period, claimant, claim-type and claim-status
     * threads and by the sequential calls below. The dictionary, legal and assets threads each
     * create their own ContentManager.
     */
    class LongOperation extends AsyncTask<String, Integer, String> {
        final ContentManager cManager = new ContentManager();

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {


            // Waits for a client to be chosen. Both launch paths set the flag before execute(), so
            // this normally passes at once.
            while (!isClientSelected) {

            }
            Retrofit retrofit;
            try {
                ApiClient apiClient = new ApiClient();
                retrofit = apiClient.getClient();
                ApiInterface apiInterface = retrofit.create(ApiInterface.class);
                // The result is stored globally. Every later step reads PersistenceHelper.userInfo.
                PersistenceHelper.userInfo = apiInterface.getUserInfoAPI(mClientList.get(selectedUserIndex).getUserId()).execute().body();
            } catch (Exception e) {
                Log.e(LOG, e.toString());
            } finally {
                // The finally block reports -1, which restarts the app, when the fetch failed or
                // the user info has no client id. Otherwise it reports 1987, which tracker does
                // not log and onProgressUpdate ignores because it is positive.
                if (PersistenceHelper.userInfo == null || PersistenceHelper.userInfo.getEeClId() == null)
                    this.publishProgress(-1);
                else
                    this.publishProgress(1987);
            }


            // Nine threads start here: dictionary, legal, menu, two time-period filters,
            // claimants, claim types, claim statuses and assets. Each increments step in its
            // finally block, so onPostExecute's count of 9 is reached whether a load succeeds or
            // fails.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (PersistenceHelper.userInfo.getEeClId() == null)
                            LongOperation.this.publishProgress(-101);
                        else {
                            ContentManager cManager = new ContentManager();
                            PersistenceHelper.dictionary = cManager.getDictionary();
                            // dictionaryLoaded is not among the flags onPostExecute checks; a
                            // failure here still reports -101, and onProgressUpdate restarts the
                            // app on that code.
                            dictionaryLoaded = true;
                            LongOperation.this.publishProgress(101);
                        }
                    } catch (Exception e) {
                        Log.e(LOG, e.toString());
                        dictionaryLoaded = false;
                        e.printStackTrace();
                        LongOperation.this.publishProgress(-101);
                    } finally {
                        synchronized (MultiClientActivity.this) { step++; }
                    }
                }
            }).start();

            // The first successful getLegal publishes nothing; 102 is only reported after a retry
            // succeeds. On failure legalLoaded is set before the retry. Any exception from the
            // retry clears it and reports -102.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (PersistenceHelper.userInfo.getEeClId() == null)
                            LongOperation.this.publishProgress(-102);
                        else {
                            ContentManager cManager = new ContentManager();
                            cManager.getLegal(PersistenceHelper.userInfo.getEeClId());
                            legalLoaded = true;
                        }
                    } catch (Exception e1) {
                        try {
                            Log.e(LOG, e1.toString());
                            legalLoaded = true;
                            if (PersistenceHelper.userInfo.getEeClId() == null) {
                                LongOperation.this.publishProgress(-102);
                            } else {
                                ContentManager cManager = new ContentManager();
                                cManager.getLegal(PersistenceHelper.userInfo.getEeClId());
                                LongOperation.this.publishProgress(102);
                            }
                        } catch (Exception e) {
                            Log.e(LOG, e1.toString());
                            legalLoaded = false;
                            LongOperation.this.publishProgress(-102);
                            e.printStackTrace();
                        }
                    } finally {
                        synchronized (MultiClientActivity.this) { step++; }
                    }
                }
            }).start();

            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (PersistenceHelper.userInfo.getEeClId() == null)
                            LongOperation.this.publishProgress(-103);
                        else {
                            //Get Menus
                            cManager.getMenu(PersistenceHelper.userInfo.getEeClId());
                            menuLoaded = true;
                            LongOperation.this.publishProgress(103);
                        }
                    } catch (Exception e) {
                        Log.e(LOG, e.toString());
                        e.printStackTrace();
                        menuLoaded = false;
                        LongOperation.this.publishProgress(-103);
                    } finally {
                        synchronized (MultiClientActivity.this) { step++; }
                    }
                }
            }).start();

            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (PersistenceHelper.userInfo.getEeClId() == null)
                            LongOperation.this.publishProgress(-104);
                        else {
                            // false selects the general time-period filter; the call with true
                            // below fills the work-history filter.
                            PersistenceHelper.timePeriodsFilter = cManager.getTimePeriodsFilter(false);
                            timePeriodsFilterLoaded = true;
                            LongOperation.this.publishProgress(104);
                        }
                    } catch (Exception e) {
                        Log.e(LOG, e.toString());
                        timePeriodsFilterLoaded = false;
                        e.printStackTrace();
                        LongOperation.this.publishProgress(-104);
                    } finally {
                        synchronized (MultiClientActivity.this) { step++; }
                    }
                }
            }).start();

            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (PersistenceHelper.userInfo.getEeClId() == null)
                            LongOperation.this.publishProgress(-113);
                        else {
                            PersistenceHelper.timePeriodsFilterWorkHistory = cManager.getTimePeriodsFilter(true);
                            workHistoryTimePeriodsFilterLoaded = true;
                            LongOperation.this.publishProgress(113);
                        }
                    } catch (Exception e) {
                        Log.e(LOG, e.toString());
                        workHistoryTimePeriodsFilterLoaded = false;
                        e.printStackTrace();
                        LongOperation.this.publishProgress(-113);
                    } finally {
                        synchronized (MultiClientActivity.this) { step++; }
                    }
                }
            }).start();

            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (PersistenceHelper.userInfo.getEeClId() == null)
                            LongOperation.this.publishProgress(-105);
                        else {
                            // This guard checks the client id, but the filter is requested by the
                            // employee id.
                            PersistenceHelper.claimantsFilter = cManager.getClaimantsFilter(PersistenceHelper.userInfo.getEmployeeId());
                            claimantsFilterLoaded = true;
                            LongOperation.this.publishProgress(105);
                        }
                    } catch (Exception e) {
                        Log.e(LOG, e.toString());
                        claimantsFilterLoaded = false;
                        e.printStackTrace();
                        LongOperation.this.publishProgress(-105);
                    } finally {
                        synchronized (MultiClientActivity.this) { step++; }
                    }
                }
            }).start();

            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (PersistenceHelper.userInfo.getEeClId() == null)
                            LongOperation.this.publishProgress(-106);
                        else {
                            PersistenceHelper.claimTypesFilter = cManager.getClaimTypesFilter(PersistenceHelper.userInfo.getEeClId());
                            claimTypesFilterLoaded = true;
                            LongOperation.this.publishProgress(106);
                        }
                    } catch (Exception e) {
                        Log.e(LOG, e.toString());
                        claimTypesFilterLoaded = false;
                        e.printStackTrace();
                        LongOperation.this.publishProgress(-106);
                    } finally {
                        synchronized (MultiClientActivity.this) { step++; }
                    }
                }
            }).start();

            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (PersistenceHelper.userInfo.getEeClId() == null)
                            LongOperation.this.publishProgress(-107);
                        else {
                            PersistenceHelper.claimStatusesFilter = cManager.getClaimStatusesFilter();
                            claimStatusesFilterLoaded = true;
                            LongOperation.this.publishProgress(107);
                        }
                    } catch (Exception e) {
                        Log.e(LOG, e.toString());
                        claimStatusesFilterLoaded = false;
                        e.printStackTrace();
                        LongOperation.this.publishProgress(-107);
                    } finally {
                        synchronized (MultiClientActivity.this) { step++; }
                    }
                }
            }).start();

            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (PersistenceHelper.userInfo.getEeClId() == null)
                            LongOperation.this.publishProgress(-108);
                        else {
                            // Keeps the name of the first asset only. An empty collection throws
                            // inside the try, leaving assetsLoaded false and reporting -108.
                            PersistenceHelper.chequeUrl = new ContentManager().getAssets().getCollection().get(0).getName();
                            assetsLoaded = true;
                            LongOperation.this.publishProgress(108);
                        }
                    } catch (Exception e) {
                        Log.e(LOG, e.toString());
                        e.printStackTrace();
                        assetsLoaded = false;
                        LongOperation.this.publishProgress(-108);
                    } finally {
                        synchronized (MultiClientActivity.this) { step++; }
                    }
                }
            }).start();
            // These calls run in sequence on the task's own thread while the nine threads run.
            // Each has its own try, so one failure does not skip the rest.
            try {
                try {
                    if (PersistenceHelper.userInfo.getEeClId() == null)
                        this.publishProgress(-109);
                    else {
                        cManager.getContactInfo(PersistenceHelper.userInfo.getEeClId());
                        PersistenceHelper.phoneUses = cManager.getPhoneUses();
                        this.publishProgress(109);
                    }
                } catch (Exception e) {
                    Log.e(LOG, e.toString());
                    e.printStackTrace();
                }
                try {
                    if (PersistenceHelper.userInfo.getEeClId() == null)
                        this.publishProgress(-110);
                    else {
                        // Contact info is requested again here, separately from the request made
                        // with phone uses above; only this block reports -110 on failure.
                        cManager.getContactInfo(PersistenceHelper.userInfo.getEeClId());
                        this.publishProgress(110);
                    }
                } catch (Exception e) {
                    Log.e(LOG, e.toString());
                    this.publishProgress(-110);
                    e.printStackTrace();
                }
                try {
                    if (PersistenceHelper.userInfo.getEeClId() == null)
                        this.publishProgress(-111);
                    else {
                        cManager.getBankingInfo(PersistenceHelper.userInfo.getEeClId());
                        PersistenceHelper.profilePreferences = cManager.getProfilePreferences(PersistenceHelper.userInfo.getEeClId());
                        this.publishProgress(111);
                    }
                } catch (Exception e) {
                    Log.e(LOG, e.toString());
                    this.publishProgress(-111);
                    e.printStackTrace();
                }
                // This call reports no progress code, whether or not it succeeds.
                try {
                    if (PersistenceHelper.userInfo.getEeClId() != null)
                        cManager.validateExternalMessages(PersistenceHelper.userInfo.getEeClId());
                } catch (Exception e) {
                    Log.e(LOG, e.toString());
                    e.printStackTrace();
                }
                try {
                    if (PersistenceHelper.userInfo.getEeClId() == null)
                        this.publishProgress(-114);
                    else {
                        PersistenceHelper.messagesInfo = cManager.getMessagesInfo(PersistenceHelper.userInfo.getEeClId());
                        this.publishProgress(114);
                    }
                } catch (Exception e) {
                    Log.e(LOG, e.toString());
                    e.printStackTrace();
                }
                try {
                    if (PersistenceHelper.userInfo.getEeClId() == null)
                        this.publishProgress(-115);
                    else {
                        PersistenceHelper.interceptedMessages = cManager.getInterceptedMessages(PersistenceHelper.userInfo.getEeClId());
                        this.publishProgress(115);
                    }
                } catch (Exception e) {
                    Log.e(LOG, e.toString());
                    e.printStackTrace();
                }
                try {
                    if (PersistenceHelper.userInfo.getEeClId() == null)
                        this.publishProgress(-116);
                    else {
                        PersistenceHelper.workplaceSavingsInfo = cManager.getWorkplaceSavingInfo(PersistenceHelper.userInfo.getEeClId());
                        this.publishProgress(116);
                    }
                } catch (Exception e) {
                    Log.e(LOG, e.toString());
                    e.printStackTrace();
                }
                try {
                    if (PersistenceHelper.userInfo.getEeClId() == null)
                        this.publishProgress(-117);
                    else {
                        PersistenceHelper.ancillaryBenefitInfo = cManager.getAncillaryBenefitInfo(PersistenceHelper.userInfo.getEeClId());
                        this.publishProgress(117);
                    }
                } catch (Exception e) {
                    Log.e(LOG, e.toString());
                    e.printStackTrace();
                }
                try {
                    if (PersistenceHelper.userInfo.getEeClId() == null)
                        this.publishProgress(-112);
                    else {
                        PersistenceHelper.contactUs = cManager.getContactUs(PersistenceHelper.userInfo.getEeClId());
                        // The contact-us data is also written to shared preferences, besides the
                        // static field.
                        new PersistenceHelper().saveObjectInSharedPref(PersistenceHelper.contactUs);
                        this.publishProgress(112);
                    }
                } catch (Exception e) {
                    Log.e(LOG, e.toString());
                    this.publishProgress(-112);
                    e.printStackTrace();
                }
            } catch (Exception e) {
                Log.e(LOG, e.toString());
                this.publishProgress(-1);
            }
            // onPostExecute ignores this value.
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the UI thread and does not return until step reaches 9. With seven threads
            // finished it keeps looping; it continues once the last two have incremented.
            while (step < 9) {
            }
            // Only the eight thread flags are checked; the dictionary flag and the sequential
            // loads are not. If a flag is false, nothing happens here, and that thread's negative
            // code has already started a restart.
            if (legalLoaded && menuLoaded && timePeriodsFilterLoaded && claimantsFilterLoaded && claimTypesFilterLoaded && claimStatusesFilterLoaded && assetsLoaded && workHistoryTimePeriodsFilterLoaded) {
                Intent intent = new Intent(App.getContext(), MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();

                // Clearing the flags and step after finish() means any later run of this flow
                // starts counting from zero.
                resetAll();
                setLoadingScreen(false);

                AnalyticsEvent.logLogin();
            }
        }

        /**
         * Resets the selection flag, every load flag and step; mClientList and selectedUserIndex
         * keep their values.
         */
        private void resetAll() {
            isClientSelected = false;
            dictionaryLoaded = false;
            legalLoaded = false;
            menuLoaded = false;
            timePeriodsFilterLoaded = false;
            claimantsFilterLoaded = false;
            claimTypesFilterLoaded = false;
            claimStatusesFilterLoaded = false;
            assetsLoaded = false;
            workHistoryTimePeriodsFilterLoaded = false;
            step = 0;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // Every code is logged first. Then any negative code, such as -105 from the claimants
            // thread, saves an apiError value and restarts the app at LoginActivity.
            tracker(values[0]);
            if (values[0] < 0) {
                Utils.savePreference("apiError", "apiError");
                triggerRebirth(getApplicationContext(), LoginActivity.class);
            }
            super.onProgressUpdate(values);
        }

    }
}
