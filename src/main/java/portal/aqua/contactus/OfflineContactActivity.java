/*
 * Standalone contact screen that asks ContentManager for the organisation's contact record and,
 * when that fails or returns nothing, shows a built-in brand name, email and phone instead.
 * onCreate sets the brand contact details, binds the row views, and routes to showOfflineInfo or
 * showBenefitCardInfo, then decides the live-chat section from the same record, which may be null.
 * Rows are filled or hidden by loadContactRow and hideContactRow and made clickable by addAction,
 * which opens mail, places a call or opens a browser. User interaction is forwarded to the idle
 * timer only while a logged-in session exists.
 */
package portal.aqua.contactus;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import aqua.portal.grouphealth.ca.R;

import java.util.List;

import portal.aqua.database.PersistenceHelper;
import portal.aqua.entities.Address;
import portal.aqua.entities.ContactPoint;
import portal.aqua.entities.ContactUs;
import portal.aqua.login.IdleTimerActivity;
import portal.aqua.login.SessionService;
import portal.aqua.rest.ContentManager;
import portal.aqua.utils.AnalyticsEvent;
import portal.aqua.utils.FontManager;
import portal.aqua.utils.Utils;
import portal.aqua.utils.dictionary.Loc;

/**
 * Row views follow the same scheme as the contact fragment: column 1 label, 2 value, 3 icon; rows
 * 1 to 4 hold contact points, row 5 the website, row 6 unused.
 */
public class OfflineContactActivity extends Activity {
    TextView sectionNameTextView;
    TextView title1, title2;
    TextView t1_1,t1_2,t1_3;
    TextView t2_1,t2_2, t2_3;
    TextView t3_1,t3_2, t3_3;
    TextView t4_1,t4_2, t4_3;
    TextView t5_1,t5_2, t5_3;
    TextView t6_1,t6_2;
    TextView t6_3;
    TextView addressTitle;
    TextView addressSubtitle;
    TextView addressIcon;
    TextView addressValue;

    /**
     * The brand name is final and is also read by ContactUsFragment as its title fallback. The
     * email and phone are static but not final, so onCreate can overwrite them, and the new values
     * stay for later instances in the same process.
     */
    static final String kBrandName = "myBenefitsPortal";
    static String kBrandEmail = "askus@branda.example";
    static String kBrandPhone = "1-800-555-0101";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.setActionBarColor(this,false);
        setContentView(R.layout.activity_offline_contact);
        // Brand contact details depend on the build flavor
        if ("brandb_prod".toLowerCase().contains("branda")) {
            kBrandEmail = "askus@branda.example";
            kBrandPhone = "1-800-555-0101";
        }
        if ("brandb_prod".toLowerCase().contains("brandb")) {
            kBrandEmail = "askus@brandb.example";
            kBrandPhone = "1-800-555-0102";
        }
        if ("brandb_prod".toLowerCase().contains("brandc")) {
            kBrandEmail = "askus@brandc.example";
            kBrandPhone = "1-800-555-0103";
        }

        // This layout shows its own section title view, unlike the fragment, which uses a simple
        // header.
        sectionNameTextView = findViewById(R.id.sectionNameTextView);
        sectionNameTextView.setText(Loc.getTextOffline("contactUs"));


        title1 = findViewById(R.id.title1);
        title2 = findViewById(R.id.title2);

        t1_1 = findViewById(R.id.value1_1);
        t1_2 = findViewById(R.id.value1_2);
        t1_3 = findViewById(R.id.value1_3);

        t2_1 = findViewById(R.id.value2_1);
        t2_2 = findViewById(R.id.value2_2);
        t2_3 = findViewById(R.id.value2_3);

        t3_1 = findViewById(R.id.value3_1);
        t3_2 = findViewById(R.id.value3_2);
        t3_3 = findViewById(R.id.value3_3);

        t4_1 = findViewById(R.id.value4_1);
        t4_2 = findViewById(R.id.value4_2);
        t4_3 = findViewById(R.id.value4_3);

        t5_1 = findViewById(R.id.value5_1);
        t5_2 = findViewById(R.id.value5_2);
        t5_3 = findViewById(R.id.value5_3);

        t6_1 = findViewById(R.id.value6_1);
        t6_2 = findViewById(R.id.value6_2);
        t6_3 = findViewById(R.id.value6_3);

        addressTitle = findViewById(R.id.titleAddress);
        addressSubtitle = findViewById(R.id.addressSubtitle);
        addressValue = findViewById(R.id.addressValue);
        addressIcon = findViewById(R.id.addressIcon);

        ContactUs orgContactUs = null;
        // Any exception from the fetch is only printed, and the record stays null, so the screen
        // falls back to the built-in details.
        try {
            orgContactUs = ContentManager.getInstance().getOrgContactUs();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (orgContactUs==null) {
            showOfflineInfo();
        } else {
            showBenefitCardInfo(orgContactUs);
        }
        // Called on both branches; a null record hides the chat section.
        showLiveChatInfo(orgContactUs);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    /**
     * Fills row 1 with the brand email and row 2 with the brand phone, hides rows 3 and 4, and
     * hides the website and address sections. Each action is attached right after its value text
     * is set, so it captures the brand email or phone rather than the layout default.
     */
    private void showOfflineInfo() {
        title1.setText(kBrandName);
        t1_1.setText(Loc.getTextOffline("email"));
        t1_2.setText(kBrandEmail);
        // Attaching the action before the icon glyph is set is harmless, because only the value
        // text is captured.
        addAction(t1_2,0,t1_2.getText().toString());
        addAction(t1_3,0,t1_2.getText().toString());
        FontManager.setAwesomeIcons(t1_3,
                getApplicationContext(),
                "fonts/fontawesome.ttf");
        t1_3.setText(getString(R.string.fa_envelope_o));
        t2_1.setText(Loc.getTextOffline("phone"));
        t2_2.setText(kBrandPhone);
        FontManager.setAwesomeIcons(t2_3,
                getApplicationContext(),
                "fonts/fontawesome.ttf");
        addAction(t2_2,1,t2_2.getText().toString());
        addAction(t2_3,1,t2_2.getText().toString());
        t2_3.setText(getString(R.string.fa_phone));
        hideContactRow(t3_1, t3_2, t3_3);
        hideContactRow(t4_1, t4_2, t4_3);
        LinearLayout contactUsSection2 = findViewById(R.id.contactUsSection2);
        // Null checks let this method run even when the layout has no such section.
        if (contactUsSection2!=null) {
            contactUsSection2.setVisibility(View.GONE);
        }
        LinearLayout contactUsSection3 = findViewById(R.id.contactUsSection3);
        if (contactUsSection3!=null) {
            contactUsSection3.setVisibility(View.GONE);
        }
    }

    /**
     * Same filling as the contact fragment, except that a null contact list is treated like an
     * empty one and hides rows 1 to 4. With three points, rows 1 to 3 are shown and row 4 is
     * hidden.
     */
    private void showBenefitCardInfo(final ContactUs orgContactUs) {
        List<ContactPoint> list = orgContactUs.getContacts();
        if (orgContactUs != null && orgContactUs.getName() != null && orgContactUs.getName()!=null) {
            title1.setText(orgContactUs.getName());
        } else {
            title1.setText(kBrandName);
        }
        if (list !=null && list.size()>0) {
            loadContactRow(list.get(0), t1_1, t1_2, t1_3);
        } else {
            hideContactRow(t1_1, t1_2, t1_3);
        }
        if (list !=null && list.size()>1) {
            loadContactRow(list.get(1), t2_1, t2_2, t2_3);
        } else {
            hideContactRow(t2_1, t2_2, t2_3);
        }
        if (list !=null && list.size()>2) {
            loadContactRow(list.get(2), t3_1, t3_2, t3_3);
        } else {
            hideContactRow(t3_1, t3_2, t3_3);
        }
        if (list !=null && list.size()>3) {
            loadContactRow(list.get(3), t4_1, t4_2, t4_3);
        } else {
            hideContactRow(t4_1, t4_2, t4_3);
        }
        Address address = orgContactUs.getAddress();
        if (address !=null && address.getLine().size()>=1 && address.getLine().get(0)!=null) {
            // The address section is looked up by id here instead of being kept in a field.
            findViewById(R.id.contactUsSection3).setVisibility(View.VISIBLE);
            addressTitle.setText(Loc.getTextOffline("address"));
            addressSubtitle.setText(Loc.getTextOffline("address"));
            String fullAddress="";
            for (String s : address.getLine()) {
                // Every line repeats the city, state abbreviation and zip. One line "L1" with city
                // "C", state "S" and zip "Z" gives " L1 C S Z".
                fullAddress+=(" "+s+" "+(address.getCity()==null?"":address.getCity())+" "+(address.getState()==null||address.getState().getAbbreviation()==null?"":address.getState().getAbbreviation())+" "+(address.getZip()==null?"":address.getZip()));
            }
            addressValue.setText(fullAddress);
            FontManager.setAwesomeIcons(addressIcon,
                    getApplicationContext(),
                    "fonts/fontawesome.ttf");
            addressIcon.setText(getString(R.string.fa_home));
        } else {
            findViewById(R.id.contactUsSection3).setVisibility(View.GONE);
        }
        title2.setText(Loc.getTextOffline("website"));
        t5_1.setText(Loc.getTextOffline("website"));
        // The website row is always filled here, even when the record has no website.
        t5_2.setText(orgContactUs.getWebsite());
        FontManager.setAwesomeIcons(t5_3,
                getApplicationContext(),
                "fonts/fontawesome.ttf");
        t5_3.setText(getString(R.string.fa_globe));

        // Row 6 holds nothing in this screen.
        hideContactRow(t6_1, t6_2, t6_3);

        // Rows 1 and 2 email an email point and call any other, each using its current value
        // text. Rows 3 and 4 get no action.
        if (t1_3.getVisibility()==View.VISIBLE) {
            // A visible icon means this row was loaded from the list, so list.get(0) exists. Email
            // points get the mail action and any other point the call action, bound to the current
            // value text.
            addAction(t1_2,list.get(0).isEmail()?0:1,t1_2.getText().toString());
            addAction(t1_3,list.get(0).isEmail()?0:1,t1_2.getText().toString());
        }
        if (t2_3.getVisibility()==View.VISIBLE) {
            addAction(t2_2,list.get(1).isEmail()?0:1,t2_2.getText().toString());
            addAction(t2_3,list.get(1).isEmail()?0:1,t2_2.getText().toString());
        }
        if (t3_1.getVisibility() == View.VISIBLE) {
        }
        if (t4_3.getVisibility() == View.VISIBLE) {
        }
        if (t5_3.getVisibility() == View.VISIBLE) {
            addAction(t5_3,2,t5_2.getText().toString());
            addAction(t5_2,2,t5_2.getText().toString());
        }

    }

    /**
     * Type 0 opens mail, 1 calls through Utils.onCall with this activity, 2 opens a link; any
     * other value gives a listener that does nothing. The param is captured when this is called,
     * not read at click time.
     */
    public void addAction(View view, int type, String param) {
        view.setOnClickListener(clicked -> {
            if (type==0) {
                onEmail(param);
            }
            if (type==1) {
                Utils.onCall(param,this);
            }
            if (type==2) {
                onLink(param);
            }

        });
    }

    private void onLink(String link) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        if (!link.startsWith("http://") &&
                !link.startsWith("https://")) {
            link = "http://" + link;
        }
        i.setData(Uri.parse(link));
        startActivity(i);
    }

    /**
     * Sends a mail intent typed "message/rfc822" through a chooser, and shows a toast if no app
     * can handle it.
     */
    private void onEmail(String email) {
        final Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("message/rfc822");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
        try {
            startActivity(Intent.createChooser(emailIntent, "Send mail..."));
        } catch (android.content.ActivityNotFoundException ex) {
            Toast.makeText(getApplication(), "There are no email clients installed.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * GONE removes the row from layout, and the icon's GONE state tells showBenefitCardInfo not to
     * wire actions for that row.
     */
    private void hideContactRow(TextView label, TextView value, TextView icon) {
        label.setVisibility(View.GONE);
        value.setVisibility(View.GONE);
        icon.setVisibility(View.GONE);
    }

    /**
     * The system string is the label's localization key. A glyph is set only for phone, email or
     * "website"; other systems leave the icon text unchanged.
     */
    private void loadContactRow(ContactPoint contactPoint, TextView label, TextView value, TextView icon) {
        String system = contactPoint.getSystem();
        label.setText(Loc.getTextOffline(system));
        value.setText(contactPoint.getValue());
        if (system.equals(ContactPoint.SYSTEM_PHONE)) {
            FontManager.setAwesomeIcons(icon,
                    getApplicationContext(),
                    "fonts/fontawesome.ttf");
            icon.setText(getString(R.string.fa_phone));
        } else {
            if (system.equals(ContactPoint.SYSTEM_EMAIL)) {
                FontManager.setAwesomeIcons(icon,
                        getApplicationContext(),
                        "fonts/fontawesome.ttf");
                icon.setText(getString(R.string.fa_envelope_o));
            } else {
                if (system.equals("website")) {
                    FontManager.setAwesomeIcons(icon,
                            getApplicationContext(),
                            "fonts/fontawesome.ttf");
                    icon.setText(getString(R.string.fa_globe));
                }
            }
        }

    }

    @Override
    public void onUserInteraction() {
        if (PersistenceHelper.userInfo != null && SessionService.timerTask != null) {
            new IdleTimerActivity().onUserInteraction();
        } else {
            System.out.println("User not logged in");
        }
    }

    /**
     * The chat section appears only for a non-empty external chat URL. The link text and icon both
     * open it and log a chat analytics event, and the URL is read from the record when clicked.
     */
    private void showLiveChatInfo(ContactUs contactUs) {
        LinearLayout liveChat = findViewById(R.id.contactUsSectionLiveChat);

        if (contactUs != null && contactUs.getExternalChatUrl() != null && contactUs.getExternalChatUrl().length() > 0) {
            liveChat.setVisibility(View.VISIBLE);
            TextView title = findViewById(R.id.titleLiveChat);
            title.setText(Loc.getTextOffline("liveChat"));
            title = findViewById(R.id.subtitleLiveChat);
            title.setText(Loc.getTextOffline("liveChat"));
            TextView link = findViewById(R.id.liveChatValue);
            link.setText(Loc.getTextOffline("chatNow"));
            TextView linkIcon = findViewById(R.id.liveChatIcon);
            FontManager.setAwesomeIcons(linkIcon,
                    getApplicationContext(),
                    "fonts/fontawesome.ttf");
            linkIcon.setText(getString(R.string.fa_external_link));
            link.setOnClickListener(clicked -> {
                onLink(contactUs.getExternalChatUrl());
                AnalyticsEvent.logChatLink();
            });
            linkIcon.setOnClickListener(clicked -> {
                onLink(contactUs.getExternalChatUrl());
                AnalyticsEvent.logChatLink();
            });
        } else {
            liveChat.setVisibility(View.GONE);
        }
    }

}
