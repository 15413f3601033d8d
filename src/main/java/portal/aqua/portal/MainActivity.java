/*
 * Hosts the signed-in portal, with a navigation drawer, a toolbar holding an edit button, and a
 * content frame into which fragments are swapped, each swap adding a back stack entry. On every
 * resume it checks the online terms acceptance stored in PersistenceHelper.menu. It then shows
 * enrollment, or a chain of intercepted-message dialogs, once per instance. Many fields are static
 * so that fragments and other classes can reach the activity, toolbar, drawer and fragment manager
 * without a reference, which means onCreate must have run before they are used. File save and open
 * flows store an AsyncTask, launch a system document intent, and execute the task with the chosen
 * Uri in onActivityResult.
 */
package portal.aqua.portal;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NavUtils;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import aqua.portal.grouphealth.ca.R;

import java.util.List;

import okhttp3.ResponseBody;

import portal.aqua.benefits.cob.CoordOfBenefitsEditableFragment;
import portal.aqua.benefits.reports.GenericReportFragment;
import portal.aqua.contactus.ContactUsFragment;
import portal.aqua.database.PersistenceHelper;
import portal.aqua.enrollment.EnrollmentFragment;
import portal.aqua.entities.MessageDetail;
import portal.aqua.login.AuthHelper;
import portal.aqua.login.IdleTimerActivity;
import portal.aqua.login.LoginActivity;
import portal.aqua.login.SessionService;
import portal.aqua.menu.DataModel;
import portal.aqua.menu.DrawerItemCustomAdapter;
import portal.aqua.messages.MessageDialogBuilder;
import portal.aqua.messages.MessagesFragment;
import portal.aqua.messages.entities.ActionUrlIndex;
import portal.aqua.profile.MyProfileFragment;
import portal.aqua.profile.authcontacts.AuthorizedContactsEditableFragment;
import portal.aqua.profile.bank.BankingInfoEditFragment;
import portal.aqua.profile.beneficiaries.BeneficiariesEditableFragment;
import portal.aqua.profile.contact.ContactEditFragment;
import portal.aqua.profile.preferences.ProfilePreferencesEditFragment;
import portal.aqua.rest.ContentManager;
import portal.aqua.security.SecurityPreferencesEditFragment;
import portal.aqua.utils.AnalyticsEvent;
import portal.aqua.utils.Constants;
import portal.aqua.utils.FontManager;
import portal.aqua.utils.Utils;
import portal.aqua.utils.dictionary.Loc;

public class MainActivity extends IdleTimerActivity  {

    /**
     * Holds the most recent dialog shown by the terms prompt or an intercepted message; being
     * static, it is shared by all instances.
     */
    static Dialog dialog;
    /**
     * Set to the current instance in onCreate; setLogOut builds its Intent from it, so logging out
     * before any onCreate has run would use null.
     */
    public static Context ctx;
    /**
     * Set in onCreate; setDrawerSelectionForCurrentActivity casts it back to MainActivity.
     */
    public static AppCompatActivity sAppCompactActivity;
    /**
     * Captured in onCreate so the static setLogOut can pop the back stack without an activity
     * reference.
     */
    public static FragmentManager mFragmentManager;
    static AlertDialog.Builder builder;
    /**
     * Created in setupDrawerToggle; hideHamburger, showHamburger, onPostCreate and
     * onOptionsItemSelected all need it to be non-null.
     */
    public static ActionBarDrawerToggle mDrawerToggle;
    private CharSequence mTitle;
    private ListView mDrawerList;
    public static DrawerLayout mDrawerLayout;
    /**
     * Makes the enrollment or intercepted-message step run once per instance; it is cleared either
     * when the user agrees to the terms or on the first resume after terms were already accepted.
     */
    private boolean mFirstTime = true;
    /**
     * Drawer list positions, which must match the order of the DataModel array built in onCreate,
     * where position 0 is an empty header row that clicks ignore.
     */
    public static final int indexForNone = 0;
    public static final int indexForHome = 1;
    public static final int indexForMyProfile = 2;
    public static final int indexForMyMessageCentre = 3;
    public static final int indexForContactUs = 4;
    public static final int indexForLogout = 5;
    /**
     * Replaced with a new instance each time home is selected; markRead and markUnread fall back
     * to it when the visible fragment is not a HomeFragment.
     */
    public static HomeFragment homeFragment = new HomeFragment();
    public static TextView textEditMenuBar;
    /**
     * The Constants.FRAGMENT_* code last passed to setEditButtonImage; the edit button's click
     * listener reads it to choose which fragment to open.
     */
    public static int editButtonScreen;
    public static Toolbar toolbar;

    /**
     * Request codes given to startActivityForResult; onActivityResult acts on CREATE_FILE and
     * REQUEST_CODE_DOC only.
     */
    private static final int CREATE_FILE = 1;
    private static final int REQUEST_CODE_DOC = 234;
    private static final int REQUEST_CODE_PHOTO = 233;
    /**
     * An AsyncTask can be executed only once, so each save or open call must hand in a fresh task;
     * the stored one stays until the next call replaces it.
     */
    private AsyncTask<Uri, Void, ResponseBody> mSaveFileAsyncTask = null;
    private AsyncTask<Uri, Void, String> mOpenFileAsyncTask = null;

    public MainActivity() {
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * Stops the idle timer and starts LoginActivity, then pops the back stack and clears the
     * cache. popBackStack is asynchronous, so the count stays fixed during the loop and one pop is
     * queued per entry. The finally block resets the cache and FIRST_TIME even if popping throws,
     * for example when mFragmentManager is still null.
     */
    public static void setLogOut(boolean sessionExpired)  {
        stopTimer();
        final Intent intent = new Intent(ctx, LoginActivity.class);
        // LoginActivity receives this extra only for an expired session; the destroy path passes
        // false and omits it.
        if (sessionExpired)
            intent.putExtra("sessionExpired","sessionExpired");
        // Starting from the application context requires FLAG_ACTIVITY_NEW_TASK, and CLEAR_TASK
        // removes this activity's task so Back cannot return to the portal.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        App.getContext().startActivity(intent);

        try  {
            FragmentManager fm = MainActivity.mFragmentManager;
            for(int i = 0; i < fm.getBackStackEntryCount(); ++i) {
                fm.popBackStack();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            PersistenceHelper.cleanCache();
            LoginActivity.FIRST_TIME = true;
        }
    }

    /**
     * Defaults to the session-expired form, so LoginActivity gets the extra.
     */
    public static void setLogOut()  {
        setLogOut(true);
    }

    @Override
    protected void onResume() {
        // If a report load left the flag set, calling addLoadingScreen with false on resume takes
        // the loading screen down and clears the flag so this happens once.
        if(PersistenceHelper.loadingReport)
        {
            Utils.addLoadingScreen(this, false);
            PersistenceHelper.loadingReport = false;
        }

        // Hidden on every resume; the visible fragment has to call setEditButtonImage again to
        // show it.
        textEditMenuBar.setVisibility(View.INVISIBLE);
        // Because this runs on every resume, the terms prompt keeps reappearing until the user
        // accepts.
        createFirstTimeDialog();

        super.onResume();
        App.activityResumed(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        App.activityPaused();
    }

    /**
     * Starts the session watcher, then shows a terms dialog built from the HTML acceptance text
     * when the menu says terms are not accepted. Agree records acceptance, passes the menu to
     * ContentManager.updateMenu and goes on to enrollment or messages. Cancel records refusal and
     * logs out. Any exception, such as a null menu or legal text, is printed and swallowed, so
     * neither path runs.
     */
    public void createFirstTimeDialog()  {
        SessionService.sessionWatcher(true);

        try {
            if (!PersistenceHelper.menu.isOnlineAcceptance()) {
                builder = new AlertDialog.Builder(this);
                builder.setTitle(Loc.get("termsAndConditions"));
                // The dialog cannot be dismissed with Back or an outside tap, so the user must
                // choose Agree or Cancel.
                builder.setCancelable(false);
                String text = PersistenceHelper.legal.getAcceptance();
                builder.setMessage(Html.fromHtml(text, Html.FROM_HTML_MODE_COMPACT));
                builder.setPositiveButton(Loc.get("agree"),
                        (dialog, which) -> {
                            mFirstTime = false;
                            PersistenceHelper.menu.setOnlineAcceptance(true);
                            ContentManager cm = new ContentManager();
                            cm.updateMenu(PersistenceHelper.userInfo.getEeClId(), PersistenceHelper.menu);
                            showEnrollOrInterceptedMessages();
                        } );

                builder.setNegativeButton(Loc.get("cancel"),
                        (dialog, which) -> {
                            // If you agree, this accept for Online is true, else accept for Online is false
                            PersistenceHelper.menu.setOnlineAcceptance(false);
                            // The finally block logs out even if updateMenu throws.
                            try {
                                ContentManager cm = new ContentManager();
                                cm.updateMenu(PersistenceHelper.userInfo.getEeClId(), PersistenceHelper.menu);
                            }
                            finally {
                                SessionService.logout();
                            }
                        });

                dialog = builder.show();
            } else {
                // Terms were already accepted, so the next step runs only on this instance's first
                // resume, not each time the app returns to the foreground.
                if (mFirstTime) {
                    mFirstTime = false;
                    showEnrollOrInterceptedMessages();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showEnrollOrInterceptedMessages() {
        // Runs in the background without being awaited, so the enrollment or message step below
        // proceeds at once.
        Thread getLastLoginThread = new Thread(new LastLoginAndCardRunnable(false));
        getLastLoginThread.start();

        // First time login, but enrollment is in progress.
        if (PersistenceHelper.userInfo.isEnrollmentInProgress()) {
            // Enrollment in progress takes precedence, and intercepted messages are not shown on
            // this path.
            this.gotoEnroll();
        } else {
            showNextInterceptedMessage();
        }
    }

    /**
     * Removes the head of the queue before showing it, so each message appears once. Every button
     * and the cancel listener call this method again, chaining dialogs until the list is null or
     * empty. For example, three queued messages give three dialogs in turn, and the fourth call
     * finds the list empty and stops.
     */
    private void showNextInterceptedMessage() {
        if (PersistenceHelper.interceptedMessages != null
                && !PersistenceHelper.interceptedMessages.isEmpty()) {
            final MessageDetail message = PersistenceHelper.interceptedMessages.remove(0);
            // The builder is stored in the static AlertDialog.Builder field, so
            // MessageDialogBuilder is one; it is bound to the content frame.
            builder = new MessageDialogBuilder(message, this, R.id.content_frame);
            // Save for later moves on to the next message without marking this one read.
            builder.setNegativeButton(Loc.get("saveForLater"),
                    (dialog, which) -> {
                        // Just dismiss box, then try to show up any additional intercepted message.
                        showNextInterceptedMessage();
                    });

            // Messages that hide OK offer only Save for later, so they cannot be marked read from
            // this dialog.
            if (!message.getHideOkButton()) {
                builder.setPositiveButton(Loc.get("ok"),
                        (dialog, which) -> {
                            // Marks the message as read in Message Center.
                            markRead(message.getId());

                            // Then try to show up any additional intercepted messages.
                            showNextInterceptedMessage();
                        });
            }

            // Cancelling the dialog also advances the chain, so the remaining messages are still
            // shown.
            builder.setOnCancelListener(dialog -> {
                System.out.println("CANCELLED");
                showNextInterceptedMessage();
            });

            dialog = builder.show();
        }
    }

    /**
     * Wraps the index in ActionUrlIndex and posts it through ContentManager with the user's id and
     * the message id; failures are printed and not thrown.
     */
    public void postActionHistory(String messageId,int actionUrlIndex)  {
        try {
            ActionUrlIndex aui = new ActionUrlIndex(actionUrlIndex);
            ContentManager cm = new ContentManager();
            cm.postActionHistory(PersistenceHelper.userInfo.getEeClId(), messageId, aui);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The local unread count changes only after putMessageRead returns without throwing, so a
     * failed server call leaves the count alone. A count of 5 becomes 4 and is pushed to the
     * visible HomeFragment, or else to the stored homeFragment.
     */
    public void markRead(String messageId)  {
        try {
            ContentManager cm = new ContentManager();
            cm.putMessageRead(PersistenceHelper.userInfo.getEeClId(), messageId);

            if (PersistenceHelper.messagesInfo != null) {
                int n = PersistenceHelper.messagesInfo.countDownUnreadMessagesCount();
                Fragment f = getVisibleFragment();
                if (f!=null && f instanceof HomeFragment)
                    ((HomeFragment)f).updateMessagesCount(n);
                else {
                    if(homeFragment != null)
                        homeFragment.updateMessagesCount(n);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirror of markRead: after putMessageUnread succeeds, the unread count goes up by one, for
     * example from 4 to 5, and the new value is pushed to the home screen.
     */
    public void markUnread(String messageId)  {
        try {
            ContentManager cm = new ContentManager();
            cm.putMessageUnread(PersistenceHelper.userInfo.getEeClId(), messageId);

            if (PersistenceHelper.messagesInfo != null) {
                int n = PersistenceHelper.messagesInfo.countUpUnreadMessagesCount();
                Fragment f = getVisibleFragment();

                if(f!=null && f instanceof HomeFragment)
                    ((HomeFragment)f).updateMessagesCount(n);
                else {
                    if(homeFragment != null)
                        homeFragment.updateMessagesCount(n);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the first visible fragment in getFragments order, or null if none is visible; when
     * several are visible, the earliest in the list wins.
     */
    public Fragment getVisibleFragment(){
        FragmentManager fragmentManager = getSupportFragmentManager();
        List<Fragment> fragments = fragmentManager.getFragments();
        if(fragments != null){
            for(Fragment fragment : fragments){
                if(fragment != null && fragment.isVisible())
                    return fragment;
            }
        }
        return null;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AnalyticsEvent.setup(this);
        Utils.setActionBarColor(this, false);

        // The static references are assigned first so that anything created later in onCreate can
        // reach the activity through them.
        sAppCompactActivity = this;
        ctx = this;

        // mFragmentManager is set here before any fragment transaction.
        mFragmentManager = getSupportFragmentManager();
        setContentView(R.layout.activity_portal2);
        mTitle = getTitle();
        mDrawerList = findViewById(R.id.left_drawer);

        // Installs the toolbar as the action bar and finds the edit button; getSupportActionBar
        // below would return null without this step.
        setupToolbar();

        // Add Nav Drawer Items
        DataModel[] drawerItemTitles = new DataModel[]{
                new DataModel("", ""),
                new DataModel(getString(R.string.home), Loc.get("home")),
                new DataModel(getString(R.string.user), Loc.get("myProfile")),
                new DataModel(getString(R.string.fa_envelope_o), Loc.get("myMessageCentre")),
                new DataModel(getString(R.string.fa_at), Loc.get("contactUs")),
                new DataModel(getString(R.string.logout), Loc.get("logout"))
        };

        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(true);

        // The array order fixes drawer positions: index 0 is the empty header, followed by home
        // (1) through logout (5), matching the indexFor constants.
        DrawerItemCustomAdapter adapter = new DrawerItemCustomAdapter(this, R.layout.list_view_item_row, drawerItemTitles);
        mDrawerList.setAdapter(adapter);
        mDrawerList.setOnItemClickListener(new DrawerItemClickListener());
        mDrawerLayout = findViewById(R.id.drawer_layout);
        // Needs both mDrawerLayout and toolbar, which are assigned above.
        setupDrawerToggle();
        mDrawerLayout.addDrawerListener(mDrawerToggle);

        // Shows the home fragment as the first back stack entry; this must follow the drawer setup
        // because selectItem closes the drawer.
        selectItem(indexForHome);

        // The icon font must be applied so that the text set below renders as a glyph.
        FontManager.setAwesomeIcons(textEditMenuBar, getApplicationContext(), "fonts/fontawesome.ttf");

        textEditMenuBar.setText(getString(R.string.fa_pencil_square));
        MyFirebaseMessagingService.handlePushNotificationToken(this);
    }

    @Override
    public void onBackPressed() {
        // Fragments get the first chance to handle Back; if none does, an open drawer is closed,
        // and only then does the default back handling run.
        boolean consumed = Utils.tellFragments(this);
        if(consumed){
            return;
        }else if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawers();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Destroying this activity while a session is still held logs out, without the
        // session-expired extra; a logout or an expiry has already ended the session, and a
        // configuration change (rotation) recreates the activity in the same session.
        if (!isChangingConfigurations() && AuthHelper.getInstance().getLoginResponseNew() != null)
            setLogOut(false);
        super.onDestroy();
    }

    /**
     * The drawer is locked and its indicator hidden so the menu cannot be used to leave
     * enrollment; the transaction still adds a back stack entry.
     */
    private void gotoEnroll() {

        hideHamburger();

        FragmentManager fragmentManager = getSupportFragmentManager();
        EnrollmentFragment fragment = new EnrollmentFragment();
        fragmentManager.beginTransaction().replace(R.id.content_frame,fragment).addToBackStack(null).commit();
    }

    /**
     * Needs toolbar and mDrawerToggle from onCreate. Alpha 0 hides the navigation icon while
     * keeping its place, and showHamburger restores it with 255.
     */
    public static void hideHamburger() {
        mDrawerToggle.setDrawerIndicatorEnabled(false);
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        if (toolbar.getNavigationIcon() != null)
            toolbar.getNavigationIcon().setAlpha(0);
    }

    public static void showHamburger() {
        mDrawerToggle.setDrawerIndicatorEnabled(true);
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        if (toolbar.getNavigationIcon() != null)
            toolbar.getNavigationIcon().setAlpha(255);
    }

    private class DrawerItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView parent, View view, int position, long id) {
                // Position 0 is the header row, so a click on it does nothing.
                if (position == indexForNone) {
                    // For menu header
                } else
                selectItem(position);
        }
    }

    /**
     * Builds a new fragment for the chosen position. The message centre's back stack entry is
     * named with MESSAGES_FRAGMENT_NAME, and the other entries have no name.
     */
    private void selectItem(int position) {

        Fragment fragment = null;
        String fragName = null;

        switch (position) {
            case indexForHome:
                fragment = homeFragment = new HomeFragment();
                break;
            case indexForMyProfile:
                fragment = new MyProfileFragment();
                break;
            case indexForMyMessageCentre:
                fragName = Constants.MESSAGES_FRAGMENT_NAME;
                fragment = new MessagesFragment();
                break;
            case indexForContactUs:
                fragment = new ContactUsFragment();
                break;
            case indexForLogout:
                // There is no break, so logout falls into default and leaves fragment null; the
                // drawer selection then returns to home and the drawer closes.
                SessionService.logout();
            default:
                break;
        }

        // Update the main content by replacing fragments
        if (fragment != null) {

            FragmentManager fragmentManager = getSupportFragmentManager();
            // Each drawer selection adds a back stack entry, so Back walks through the screens
            // picked earlier.
            fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(fragName).commit();
            // Highlight the selected item
            setDrawerSelection(position);
        }
        else {
            // Reached for logout or an unknown position, and resets the highlight to home.
            setDrawerSelection(indexForHome);
        }

        mDrawerLayout.closeDrawer(mDrawerList);
    }

    /**
     * For callers with no activity reference; does nothing until onCreate has set
     * sAppCompactActivity.
     */
    public static void setDrawerSelectionForCurrentActivity(int i) {
        MainActivity mainActivity = (MainActivity)MainActivity.sAppCompactActivity;
        if(mainActivity!=null)
            mainActivity.setDrawerSelection(i);
    }

    public void setDrawerSelection(int i) {

        mDrawerList.setSelection(i);
        mDrawerList.setItemChecked(i, true);
    }

    /**
     * viewID must be one of the Constants.FRAGMENT_* codes handled by the edit-button click
     * listener in setupToolbar. The text is always reset to the pencil icon first. The contact
     * info, banking info and claim-history report codes change visibility only while the network
     * is available, so with no network the previous visibility stays. The other codes apply the
     * visibility regardless of network.
     */
    public static void setEditButtonImage(boolean status, int viewID) {

        // Stored even when hiding the button, so the last call decides what a later click opens.
        editButtonScreen = viewID;
        textEditMenuBar.setText(R.string.fa_pencil_square);
        int visibility = status ? View.VISIBLE : View.INVISIBLE;

        if (status && viewID == Constants.FRAGMENT_CONTACT_INFO && Utils.isNetworkAvailable())
        {
            textEditMenuBar.setVisibility(visibility);
        }
        // The claim-history report screen shows a copy icon instead of the pencil, and its click
        // opens the claim-history report.
        if (status && viewID == Constants.FRAGMENT_CLAIM_HISTORY_REPORT && Utils.isNetworkAvailable())
        {
            textEditMenuBar.setText(R.string.fa_copy);
            textEditMenuBar.setVisibility(visibility);
        }
        if (!status && viewID == Constants.FRAGMENT_CLAIM_HISTORY_REPORT && Utils.isNetworkAvailable())
        {
            textEditMenuBar.setVisibility(visibility);
        }

        if (!status && viewID == Constants.FRAGMENT_CONTACT_INFO && Utils.isNetworkAvailable())
        {
            textEditMenuBar.setVisibility(visibility);
        }
        // With network available, either branch applies the visibility whether or not banking
        // information is loaded. With no network, nothing changes: after onResume hid the button,
        // setEditButtonImage(true, FRAGMENT_BANKING_INFO) offline leaves it hidden.
        if (status && viewID == Constants.FRAGMENT_BANKING_INFO)
        {
            if (PersistenceHelper.bankingInformation != null && Utils.isNetworkAvailable())
            {
                textEditMenuBar.setVisibility(visibility);
            }
            else if (PersistenceHelper.bankingInformation == null && Utils.isNetworkAvailable())
            {
                textEditMenuBar.setVisibility(visibility);
            }
        }
        if (!status && viewID == Constants.FRAGMENT_BANKING_INFO)
        {
            if (Utils.isNetworkAvailable())
            {
                textEditMenuBar.setVisibility(visibility);
            }
        }
        // These codes apply the visibility without any network check.
        if (viewID == Constants.FRAGMENT_PROFILE_PREFERENCES)
        {
            textEditMenuBar.setVisibility(visibility);
        }
        if (viewID == Constants.FRAGMENT_AUTHORIZED_CONTACTS)
        {
            textEditMenuBar.setVisibility(visibility);
        }
        if (viewID == Constants.FRAGMENT_COB || viewID == Constants.FRAGMENT_BENEFICIARIES)
        {
            textEditMenuBar.setVisibility(visibility);
        }
        if (viewID == Constants.FRAGMENT_SECURITY_PREFERENCES)
        {
            textEditMenuBar.setVisibility(visibility);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Pass the event to ActionBarDrawerToggle, if it returns
        // true, then it has handled the app icon touch event
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        // Handle your other action bar items...
        switch (item.getItemId()) {
            case android.R.id.home:
                // Navigates to the parent activity declared for this activity in the manifest.
                NavUtils.navigateUpFromSameTask(this);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        // Keeps mTitle and the toolbar title in step.
        mTitle = title;
        getSupportActionBar().setTitle(mTitle);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        mDrawerToggle.syncState();
    }

    void setupToolbar() {

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        textEditMenuBar = findViewById(R.id.editMenuButton);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Maps editButtonScreen to a new fragment and swaps it into the content frame with a back
        // stack entry; an unknown code opens nothing.
        textEditMenuBar.setOnClickListener(v -> {
            Fragment contentFragment = null;
            if (editButtonScreen == Constants.FRAGMENT_CONTACT_INFO) {
                // showFullForm is set before the transaction commits, so the fragment sees it when
                // it is created.
                contentFragment = new ContactEditFragment();
                ((ContactEditFragment) contentFragment).showFullForm = true;
            }
            else if (editButtonScreen == Constants.FRAGMENT_BANKING_INFO) {
                contentFragment = new BankingInfoEditFragment();
            }
            else if (editButtonScreen == Constants.FRAGMENT_PROFILE_PREFERENCES) {
                contentFragment = new ProfilePreferencesEditFragment();
            }
            else if (editButtonScreen == Constants.FRAGMENT_AUTHORIZED_CONTACTS) {
                contentFragment = new AuthorizedContactsEditableFragment();
            }
            else if (editButtonScreen == Constants.FRAGMENT_COB) {
                contentFragment = new CoordOfBenefitsEditableFragment();
            }
            else if (editButtonScreen == Constants.FRAGMENT_BENEFICIARIES) {
                contentFragment = new BeneficiariesEditableFragment();
            }
            else if (editButtonScreen == Constants.FRAGMENT_CLAIM_HISTORY_REPORT) {
                contentFragment = new GenericReportFragment();
                // Opens the claim-history report through GenericReportFragment, marked as coming
                // from My Claim History.
                Bundle args = new Bundle();
                args.putString(Constants.SELECTED_REPORT, "claimHistoryReport");
                args.putBoolean(Constants.IS_FROM_MY_CLAIM_HISTORY, true);
                contentFragment.setArguments(args);
            }
            else if (editButtonScreen == Constants.FRAGMENT_SECURITY_PREFERENCES) {
                contentFragment = new SecurityPreferencesEditFragment();
            }

            if (contentFragment != null) {
                FragmentManager fragmentManager = getSupportFragmentManager();
                fragmentManager.beginTransaction().replace(R.id.content_frame, contentFragment).addToBackStack(null).commit();
            }
        });
    }

    /**
     * Shows a dialog that only informs the user; the single neutral button cancels it.
     */
    public void addEmailDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(Loc.get("emailRequired"));
        dialog.setMessage(Loc.get("emailRequiredBlurb"));
        dialog.setNeutralButton(Loc.get("ok"),
                (dialogInterface, which) -> {
                    dialogInterface.cancel();
                } );
        dialog.show();
    }

    void setupDrawerToggle() {

        // The same string serves as both the open and the close accessibility description.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar, R.string.app_name,  R.string.app_name);
        mDrawerToggle.syncState();
    }

    public void savePDFToStorageIntent(String fileName, AsyncTask<Uri, Void, ResponseBody> asyncTask) {
        // A wrapper that fixes the MIME type to PDF.
        saveFileToStorageIntent(fileName, Constants.MIME_TYPE_PDF, asyncTask);
    }

    public void saveFileToStorageIntent(String fileName, String fileType, AsyncTask<Uri, Void, ResponseBody> asyncTask) {

        // The task runs only if the create-document activity returns OK with data; otherwise it is
        // never executed.
        mSaveFileAsyncTask = asyncTask;

        // The system create-document screen lets the user pick a location, suggesting fileName as
        // the title.
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(fileType);
        intent.putExtra(Intent.EXTRA_TITLE, fileName);
        startActivityForResult(intent, CREATE_FILE);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {

        super.onActivityResult(requestCode, resultCode, resultData);

        // Nothing runs when the user backs out or no data comes back, and the pending tasks are
        // left unexecuted.
        if (resultCode != Activity.RESULT_OK || resultData == null) return;

        Uri fileUri = resultData.getData();

        // Other request codes fall through with no action.
        switch (requestCode) {
            case CREATE_FILE:
                if (mSaveFileAsyncTask != null) {
                    mSaveFileAsyncTask.execute(fileUri);
                }
                break;

            case REQUEST_CODE_DOC:
                if (mOpenFileAsyncTask != null) {
                    mOpenFileAsyncTask.execute(fileUri);
                }
                break;
        }
    }

    /**
     * Stores the task, then opens a chooser for PDF content; the chosen Uri is handed to the task
     * in onActivityResult.
     */
    public void selectFileWithIntent(AsyncTask<Uri, Void, String> asyncTask) {

        mOpenFileAsyncTask = asyncTask;

        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(Constants.MIME_TYPE_PDF);
        try {
            startActivityForResult(Intent.createChooser(intent, "ChooseFile"), REQUEST_CODE_DOC);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(App.getContext(), "No suitable File Manager was found.", Toast.LENGTH_SHORT).show();
        }
    }
}
