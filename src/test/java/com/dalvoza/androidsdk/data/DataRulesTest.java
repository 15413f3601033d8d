/*
 * Tests the SDK's envelope rules with no network calls. EnvelopeDto converts tabs, recipients and
 * custom fields between the API models and the SDK models in both directions. RecipientUtils and
 * EnvelopeUtils sort recipients into sections by routing order and recognise the sender. The last
 * test covers offline-signing eligibility for envelopes, recipients and tab types. Each test signs
 * in first through SdkTestSupport.
 */
package com.dalvoza.androidsdk.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import com.dalvoza.androidsdk.SdkTestSupport;
import com.dalvoza.androidsdk.domain.dto.EnvelopeDto;
import com.dalvoza.androidsdk.domain.models.Envelope;
import com.dalvoza.androidsdk.domain.util.EnvelopeUtils;
import com.dalvoza.androidsdk.domain.util.RecipientSection;
import com.dalvoza.androidsdk.domain.util.RecipientUtils;
import com.dalvoza.androidsdk.dsmodels.DSCustomFields;
import com.dalvoza.androidsdk.dsmodels.DSEnvelope;
import com.dalvoza.androidsdk.dsmodels.DSEnvelopeRecipient;
import com.dalvoza.androidsdk.dsmodels.DSRecipient;
import com.dalvoza.androidsdk.dsmodels.DSRecipientType;
import com.dalvoza.androidsdk.dsmodels.DSTab;
import com.dalvoza.androidsdk.dsmodels.DSTabType;
import com.dalvoza.androidsdk.dsmodels.DSTextCustomField;
import com.dalvoza.androidsdk.dsmodels.DSUser;
import com.dalvoza.androidsdk.util.RecipientStatus;
import com.dalvoza.esign.model.*;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.stream.Collectors;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DataRulesTest {

    /**
     * Fills the fields every tab type shares, with page "2", x position "10" and an ID built from
     * the label. For example, label "sign" gives ID "id-sign". It returns a modifiable one-element
     * list because the API's setters take lists.
     */
    private static <T extends TabBase> List<T> tab(T tab, String label) {
        tab.setTabId("id-" + label);
        tab.setDocumentId("1");
        tab.setRecipientId("1");
        tab.setPageNumber("2");
        tab.setXPosition("10");
        tab.setTabLabel(label);
        return new ArrayList<>(Collections.singletonList(tab));
    }

    @Test
    public void tabsOfEveryHandledTypeMapFromTheApiAndBack() throws Exception {
        SdkTestSupport.signedIn();
        Tabs api = new Tabs();
        api.setSignHereTabs(tab(new SignHere(), "sign"));
        api.setInitialHereTabs(tab(new InitialHere(), "initials"));
        api.setTextTabs(tab(new Text(), "text"));
        api.setFullNameTabs(tab(new FullName(), "fullName"));
        api.setTitleTabs(tab(new Title(), "title"));
        api.setDateSignedTabs(tab(new DateSigned(), "date"));
        api.setCheckboxTabs(tab(new Checkbox(), "check"));
        api.setListTabs(tab(new com.dalvoza.esign.model.List(), "list"));
        ListItem item = new ListItem();
        item.setText("Spouse");
        item.setValue("spouse");
        api.getListTabs().get(0).setListItems(Collections.singletonList(item));
        api.setFirstNameTabs(tab(new FirstName(), "first"));
        api.setLastNameTabs(tab(new LastName(), "last"));
        api.setEmailAddressTabs(tab(new EmailAddress(), "emailAddress"));
        api.setCompanyTabs(tab(new Company(), "company"));
        RadioGroup group = new RadioGroup();
        group.setGroupName("plan");
        group.setDocumentId("1");
        group.setRecipientId("1");
        group.setRadios(tab(new Radio(), "radio"));
        api.setRadioGroupTabs(Collections.singletonList(group));

        // Each of the 13 API tab kinds must produce its own DSTabType, and the radio inside the
        // group counts as a RADIO tab.
        List<DSTab> tabs = new EnvelopeDto().buildTabsFromApi(api, null);
        assertEquals(EnumSet.of(DSTabType.SIGNATURE, DSTabType.INITIALS, DSTabType.TEXT, DSTabType.FULL_NAME, DSTabType.TITLE,
                DSTabType.DATE_SIGNED, DSTabType.CHECKBOX, DSTabType.LIST, DSTabType.FIRST_NAME, DSTabType.LAST_NAME,
                DSTabType.EMAIL_ADDRESS, DSTabType.COMPANY, DSTabType.RADIO), tabs.stream().map(DSTab::getType).collect(Collectors.toSet()));
        // Comparing joined strings rather than separate fields puts the tab type in any failure
        // message.
        for (DSTab t : tabs) assertEquals(t.getType() + " " + t.getPageNumber() + " " + t.getXPosition(), t.getType() + " 2 10");

        DSEnvelopeRecipient signer = new DSEnvelopeRecipient("1", DSRecipientType.SIGNER);
        signer.setTabs(tabs);
        DSEnvelope envelope = new DSEnvelope("e-1");
        envelope.setRecipients(Collections.singletonList(signer));
        // Goes back to the API through a signer recipient, because tabs are attached to
        // recipients.
        Tabs back = new EnvelopeDto().buildRecipientsToApi(envelope).getSigners().get(0).getTabs();
        List<String> labels = new ArrayList<>();
        // Reads nine API lists in a fixed order. The text list comes back holding text, first,
        // last and emailAddress, in that order, which produces the label sequence below.
        for (List<? extends TabBase> list : Arrays.asList(back.getSignHereTabs(), back.getInitialHereTabs(), back.getTextTabs(),
                back.getFullNameTabs(), back.getTitleTabs(), back.getDateSignedTabs(), back.getCheckboxTabs(), back.getListTabs(),
                back.getCompanyTabs())) {
            list.forEach(t -> labels.add(t.getTabLabel() + "@" + t.getPageNumber()));
        }
        // First name, last name and email address tabs go back as text tabs.
        assertEquals(Arrays.asList("sign@2", "initials@2", "text@2", "first@2", "last@2", "emailAddress@2", "fullName@2",
                "title@2", "date@2", "check@2", "list@2", "company@2"), labels);
        assertEquals("spouse", back.getListTabs().get(0).getListItems().get(0).getValue());
        // Radio groups come back in their own list with the group name and the radio's page, so
        // they are checked apart from the other lists.
        assertEquals("plan", back.getRadioGroupTabs().get(0).getGroupName());
        assertEquals("2", back.getRadioGroupTabs().get(0).getRadios().get(0).getPageNumber());
    }

    @Test
    public void recipientsOfEveryTypeAndCustomFieldsGoToTheApi() throws Exception {
        SdkTestSupport.signedIn();
        DSEnvelope envelope = new DSEnvelope("e-1");
        envelope.setRecipients(Arrays.asList(new DSEnvelopeRecipient("1", DSRecipientType.CERTIFIED_DELIVERY),
                new DSEnvelopeRecipient("2", DSRecipientType.EDITOR)));
        // The API left the show flag out.
        envelope.setCustomFields(new DSCustomFields(null, Collections.singletonList(new DSTextCustomField(1L, "plan", "gold", null, null))));
        Recipients recipients = new EnvelopeDto().buildRecipientsToApi(envelope);
        assertEquals("1", recipients.getCertifiedDeliveries().get(0).getRecipientId());
        assertEquals("2", recipients.getEditors().get(0).getRecipientId());
        // A show flag that was null stays null when mapped to the API model.
        assertNull(new EnvelopeDto().buildCustomFieldsToApi(envelope).getTextCustomFields().get(0).getShow());
    }

    /**
     * Sets the signer name to the email as well, so any recipient whose email matches the user's
     * address also carries the matching name.
     */
    private static DSEnvelopeRecipient recipient(String id, int order, RecipientStatus status, String email, DSRecipientType type) {
        DSEnvelopeRecipient recipient = new DSEnvelopeRecipient(id, type);
        recipient.setRoutingOrder(order);
        recipient.setStatus(status);
        recipient.setEmail(email);
        recipient.setSignerName(email);
        return recipient;
    }

    @Test
    public void recipientsAreOrderedByRoutingOrderAndOnlyTheCurrentOnesSign() throws Exception {
        SdkTestSupport.signedIn();
        DSUser user = new DSUser("u-2001", "Jordan Signer", "jordan.signer@example.com", "1001", null);
        DSEnvelopeRecipient done = recipient("1", 1, RecipientStatus.COMPLETED, "a@example.com", DSRecipientType.SIGNER);
        DSEnvelopeRecipient copy = recipient("2", 2, RecipientStatus.SENT, "b@example.com", DSRecipientType.CARBON_COPY);
        DSEnvelopeRecipient later = recipient("4", 3, RecipientStatus.SENT, "jordan.signer@example.com", DSRecipientType.SIGNER);
        DSEnvelopeRecipient current = recipient("3", 3, RecipientStatus.SENT, "jordan.signer@example.com", DSRecipientType.SIGNER);
        List<DSRecipient> all = Arrays.asList(later, copy, current, done);
        // Returns 2 here: order 1 is completed, and order 2 holds the first recipient still in
        // SENT.
        assertEquals(2, EnvelopeUtils.INSTANCE.getCurrentRoutingOrder(Arrays.asList(done, copy, current)));
        EnumMap<RecipientSection, ArrayList<DSRecipient>> sections =
                RecipientUtils.INSTANCE.getSortedRecipientsForUser(user, all, null, false, true);
        assertEquals(Collections.singletonList(done), sections.get(RecipientSection.COMPLETED));
        assertEquals(Arrays.asList(current, later), sections.get(RecipientSection.CURRENT));
        assertEquals(Collections.singletonList(copy), sections.get(RecipientSection.WAITING));

        // Without a sender user id, the sender is told by email.
        DSEnvelope envelope = new DSEnvelope("e-1");
        envelope.setSenderEmail("hr@example.com");
        // The envelope has no sender user ID, so the user counts as sender only when the sender
        // email equals the user's address.
        assertFalse(EnvelopeUtils.INSTANCE.isSignerAlsoSender(user, envelope, "u-2001"));
        envelope.setSenderEmail("jordan.signer@example.com");
        assertTrue(EnvelopeUtils.INSTANCE.isSignerAlsoSender(user, envelope, "u-2001"));
    }

    @Test
    public void offlineEligibilityOfEnvelopesRecipientsAndTabs() throws Exception {
        SdkTestSupport.signedIn();
        EnvelopeDto dto = new EnvelopeDto();
        DSEnvelopeRecipient signer = recipient("1", 1, RecipientStatus.SENT, "jordan.signer@example.com", DSRecipientType.SIGNER);
        com.dalvoza.esign.model.Envelope apiEnvelope = new com.dalvoza.esign.model.Envelope();
        apiEnvelope.setEnvelopeId("e-1");
        apiEnvelope.setStatus("sent");
        apiEnvelope.setSignerCanSignOnMobile("true");
        // An envelope in "sent" status whose signer may sign on mobile is eligible. getFirst holds
        // the yes or no answer, and getSecond holds the reason when the answer is no.
        Envelope sent = dto.buildEnvelopeFomApi(apiEnvelope);
        assertTrue(dto.isEnvelopeEligibleForOfflineSigning(sent).getFirst());
        apiEnvelope.setStatus("completed");
        assertFalse(dto.isEnvelopeEligibleForOfflineSigning(dto.buildEnvelopeFomApi(apiEnvelope)).getFirst());
        apiEnvelope.setStatus("delivered");
        apiEnvelope.setSignerCanSignOnMobile("false");
        // For a "delivered" envelope with mobile signing switched off, the refusal carries this
        // reason.
        assertEquals("Mobile Signing is blocked on sender's account",
                dto.isEnvelopeEligibleForOfflineSigning(dto.buildEnvelopeFomApi(apiEnvelope)).getSecond());

        DSUser user = new DSUser("u-2001", "Jordan Signer", "jordan.signer@example.com", "1001", null);
        // The same signer is refused whether the last argument is 1 or 2; 1 gives this reason.
        assertEquals("Envelope recipient cannot sign offline", dto.isRecipientEligibleForOfflineSigning(user, signer, 1).getSecond());
        // RADIO is supported for offline signing and SIGNER_ATTACHMENT is not.
        assertTrue(dto.isOfflineSigningSupportedTab(DSTabType.RADIO));
        assertFalse(dto.isOfflineSigningSupportedTab(DSTabType.SIGNER_ATTACHMENT));
        assertFalse(dto.isRecipientEligibleForOfflineSigning(user, signer, 2).getFirst());
    }
}
