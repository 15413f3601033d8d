/*
 * Builds the contact screen inside the main activity from a contact record already saved locally
 * under the key "contactUs"; nothing is fetched here. onCreateView inflates the layout the offline
 * contact activity also uses, swaps its header for a simple titled one, and binds every row view
 * into fields. It then fills the rows from the saved record through showBenefitCardInfo and
 * decides the live-chat section through showLiveChatInfo. Rows are filled or hidden by
 * loadContactRow and hideContactRow, and only after that does addAction attach click handlers that
 * open mail, place a call or open a browser.
 */
package portal.aqua.contactus;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import aqua.portal.grouphealth.ca.R;

import java.util.List;

import portal.aqua.database.PersistenceHelper;
import portal.aqua.entities.Address;
import portal.aqua.entities.ContactPoint;
import portal.aqua.entities.ContactUs;
import portal.aqua.portal.MainActivity;
import portal.aqua.utils.AnalyticsEvent;
import portal.aqua.utils.FontManager;
import portal.aqua.utils.Utils;
import portal.aqua.utils.dictionary.Loc;

/**
 * Row views are named by row and column: column 1 is the label, 2 the value text, 3 the icon
 * glyph. Rows 1 to 4 hold contact points, row 5 the website, and row 6 is hidden whenever a record
 * is shown.
 */
public class ContactUsFragment extends Fragment {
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
     * Container of the address section, kept in a field so showBenefitCardInfo can show or hide it
     * as a whole.
     */
    LinearLayout contactUsSection3;
    private FrameLayout  offlineHeaderLayout;
    private LinearLayout simpleHeaderLayout;
    private TextView  simpleTitleTx;


    @Override
    public void onResume() {
        // Runs on every resume, not only on creation, so the drawer highlight is set again when
        // the user comes back to this screen.
        MainActivity.setDrawerSelectionForCurrentActivity(MainActivity.indexForContactUs);
        super.onResume();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view= inflater.inflate(R.layout.activity_offline_contact, container, false);

        offlineHeaderLayout = view.findViewById(R.id.offlineHeaderLayout);
        // The shared layout carries the standalone activity's header; here it is removed from
        // layout and the simple header is shown in its place.
        offlineHeaderLayout.setVisibility(View.GONE);
        simpleHeaderLayout = view.findViewById(R.id.simpleHeaderLayout);
        simpleHeaderLayout.setVisibility(View.VISIBLE);
        simpleTitleTx = view.findViewById(R.id.simpleTitleTx);
        simpleTitleTx.setText(Loc.get("contactUs"));

        contactUsSection3 = view.findViewById(R.id.contactUsSection3);
        title1 = view.findViewById(R.id.title1);
        title2 = view.findViewById(R.id.title2);

        t1_1 = view.findViewById(R.id.value1_1);
        t1_2 = view.findViewById(R.id.value1_2);
        t1_3 = view.findViewById(R.id.value1_3);

        t2_1 = view.findViewById(R.id.value2_1);
        t2_2 = view.findViewById(R.id.value2_2);
        t2_3 = view.findViewById(R.id.value2_3);

        t3_1 = view.findViewById(R.id.value3_1);
        t3_2 = view.findViewById(R.id.value3_2);
        t3_3 = view.findViewById(R.id.value3_3);

        t4_1 = view.findViewById(R.id.value4_1);
        t4_2 = view.findViewById(R.id.value4_2);
        t4_3 = view.findViewById(R.id.value4_3);

        t5_1 = view.findViewById(R.id.value5_1);
        t5_2 = view.findViewById(R.id.value5_2);
        t5_3 = view.findViewById(R.id.value5_3);

        t6_1 = view.findViewById(R.id.value6_1);
        t6_2 = view.findViewById(R.id.value6_2);
        t6_3 = view.findViewById(R.id.value6_3);

        addressTitle = view.findViewById(R.id.titleAddress);
        addressSubtitle = view.findViewById(R.id.addressSubtitle);
        addressValue = view.findViewById(R.id.addressValue);
        addressIcon = view.findViewById(R.id.addressIcon);

        // The record comes only from local persistence; when nothing is stored,
        // showBenefitCardInfo is skipped and the rows keep whatever the layout defines.
        ContactUs contactUs = null;
        PersistenceHelper persistenceHelper = new PersistenceHelper();
        Object saved = persistenceHelper.getSavedObject("contactUs");
        if (saved != null) {
            // The cast expects the object stored under this key to be a ContactUs; any other type
            // throws ClassCastException here.
            contactUs = (ContactUs)saved;
            showBenefitCardInfo(contactUs);
        }
        // Called even when the record is null; showLiveChatInfo hides the chat section in that
        // case.
        showLiveChatInfo(view,contactUs);
        return view;
    }

    /**
     * Fills the title, up to four contact rows, the address section and the website row, hides row
     * 6, then wires click actions. A row whose index is past the end of the list is hidden, so a
     * list of two points shows rows 1 and 2 and hides 3 and 4; points past the fourth are never
     * shown.
     */
    private void showBenefitCardInfo(final ContactUs contactUs) {
        List<ContactPoint> list = contactUs.getContacts();
        if (contactUs != null && contactUs.getName() != null && contactUs.getName()!=null) {
            title1.setText(contactUs.getName());
        } else {
            // Falls back to the fixed brand name declared in OfflineContactActivity when the
            // record has no name.
            title1.setText(OfflineContactActivity.kBrandName);
        }
        if (list.size()>0) {
            loadContactRow(list.get(0), t1_1, t1_2, t1_3);
        } else {
            hideContactRow(t1_1, t1_2, t1_3);
        }
        if (list.size()>1) {
            loadContactRow(list.get(1), t2_1, t2_2, t2_3);
        } else {
            hideContactRow(t2_1, t2_2, t2_3);
        }
        if (list.size()>2) {
            loadContactRow(list.get(2), t3_1, t3_2, t3_3);
        } else {
            hideContactRow(t3_1, t3_2, t3_3);
        }
        if (list.size()>3) {
            loadContactRow(list.get(3), t4_1, t4_2, t4_3);
        } else {
            hideContactRow(t4_1, t4_2, t4_3);
        }
        Address address = contactUs.getAddress();
        // The address section appears only when there is at least one line and the first line is
        // non-null.
        if (address!=null && address.getLine().size()>=1 && address.getLine().get(0)!=null) {
            contactUsSection3.setVisibility(View.VISIBLE);
            addressTitle.setText(Loc.getTextOffline("address"));
            addressSubtitle.setText(Loc.getTextOffline("address"));
            String fullAddress="";
            for (String s : address.getLine()) {
                // City, state abbreviation and zip are appended after every line, with null parts
                // left as empty strings. Lines "L1" and "L2", city "C", no state and zip "Z" give
                // " L1 C  Z L2 C  Z".
                fullAddress+=(" "+s+" "+(address.getCity()==null?"":address.getCity())+" "+(address.getState()==null||address.getState().getAbbreviation()==null?"":address.getState().getAbbreviation())+" "+(address.getZip()==null?"":address.getZip()));
            }
            addressValue.setText(fullAddress);
            FontManager.setAwesomeIcons(addressIcon,
                    MainActivity.ctx,
                    "fonts/fontawesome.ttf");
            addressIcon.setText(getString(R.string.fa_home));
        } else {
            contactUsSection3.setVisibility(View.GONE);
        }
        title2.setText(Loc.getTextOffline("website"));
        t5_1.setText(Loc.getTextOffline("website"));
        // The website row is never hidden by this method, so the link actions below are attached
        // whenever the layout shows it.
        t5_2.setText(contactUs.getWebsite());
        FontManager.setAwesomeIcons(t5_3,
                MainActivity.ctx,
                "fonts/fontawesome.ttf");
        t5_3.setText(getString(R.string.fa_globe));

        // Row 6 holds nothing in this screen.
        hideContactRow(t6_1, t6_2, t6_3);
        // Actions are wired only after the rows are filled, because each handler captures the
        // value text as it is now. Rows 1 and 2 get the email action for an email point and the
        // phone action for any other. Rows 3 and 4 get none.
        if (t1_3.getVisibility()==View.VISIBLE) {
            // A visible icon means loadContactRow filled this row, which also guarantees that
            // list.get(0) exists. Each handler receives the value text as it is at this moment.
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
            // The website value text becomes the link target; onLink adds a scheme when it lacks
            // one.
            addAction(t5_3,2,t5_2.getText().toString());
            addAction(t5_2,2,t5_2.getText().toString());
        }
    }

    /**
     * Type 0 opens an email composer, 1 passes the value to Utils.onCall with the host activity,
     * and 2 opens it as a web link; any other type leaves a listener that does nothing. Setting
     * the listener replaces any earlier one on the same view.
     */
    public void addAction(View view, int type, String param) {
        view.setOnClickListener(clicked -> {
            if (type == 0) {
                onEmail(param);
            }
            if (type == 1) {
                Utils.onCall(param, getActivity());
            }
            if (type == 2) {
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

    private void onEmail(String email) {
        final Intent emailIntent = new Intent(Intent.ACTION_SEND);
        // The "message/rfc822" type narrows the matching apps to mail clients, and the chooser
        // makes the user pick one each time.
        emailIntent.setType("message/rfc822");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
        try {
            startActivity(Intent.createChooser(emailIntent, "Send mail..."));
        } catch (android.content.ActivityNotFoundException ex) {
            // Reached when no installed app accepts the send intent, in which case a short toast
            // is shown.
            Toast.makeText(MainActivity.ctx, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * GONE rather than INVISIBLE, so hidden rows take no space; the icon's GONE state is also what
     * showBenefitCardInfo checks before wiring actions.
     */
    private void hideContactRow(TextView label, TextView value, TextView icon) {
        label.setVisibility(View.GONE);
        value.setVisibility(View.GONE);
        icon.setVisibility(View.GONE);
    }

    /**
     * The point's system string is used as the localization key for the label. An icon glyph is
     * set only for phone, email or "website"; for any other system the icon view keeps its earlier
     * text.
     */
    private void loadContactRow(ContactPoint contactPoint, TextView label, TextView value, TextView icon) {
        String system = contactPoint.getSystem();
        label.setText(Loc.getTextOffline(system));
        value.setText(contactPoint.getValue());
        if (system.equals(ContactPoint.SYSTEM_PHONE)) {
            FontManager.setAwesomeIcons(icon,
                    MainActivity.ctx,
                    "fonts/fontawesome.ttf");
            icon.setText(getString(R.string.fa_phone));
        } else {
            if (system.equals(ContactPoint.SYSTEM_EMAIL)) {
                FontManager.setAwesomeIcons(icon,
                        MainActivity.ctx,
                        "fonts/fontawesome.ttf");
                icon.setText(getString(R.string.fa_envelope_o));
            } else {
                if (system.equals("website")) {
                    FontManager.setAwesomeIcons(icon,
                            MainActivity.ctx,
                            "fonts/fontawesome.ttf");
                    icon.setText(getString(R.string.fa_globe));
                }
            }
        }
    }

    /**
     * Shown only when the record has a non-empty external chat URL. Both the link text and its
     * icon open that URL and log a chat analytics event; the URL is read from the record at click
     * time.
     */
    private void showLiveChatInfo(View view, ContactUs contactUs) {
        LinearLayout liveChat = view.findViewById(R.id.contactUsSectionLiveChat);

        if (contactUs != null && contactUs.getExternalChatUrl() != null && contactUs.getExternalChatUrl().length() > 0) {
            liveChat.setVisibility(View.VISIBLE);
            TextView title = view.findViewById(R.id.titleLiveChat);
            title.setText(Loc.getTextOffline("liveChat"));
            title = view.findViewById(R.id.subtitleLiveChat);
            title.setText(Loc.getTextOffline("liveChat"));
            TextView link = view.findViewById(R.id.liveChatValue);
            link.setText(Loc.getTextOffline("chatNow"));
            TextView linkIcon = view.findViewById(R.id.liveChatIcon);
            FontManager.setAwesomeIcons(linkIcon,
                    MainActivity.ctx,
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
