/*
 * Holds benefit card data that Gson reads from JSON, each field bound to the key in its
 * SerializedName annotation, plus helpers that format certificate numbers and find a policy by
 * type. The constructor fills eleven fields but not certificateNumberLabel, oocCertificateNumber
 * or oocCertificateNumberLabel. Those three stay null until a setter or deserialization sets them,
 * and the two WithLabel helpers then fall back as described on them. Other fields are read and
 * replaced through plain getters and setters that make no checks.
 */
package portal.aqua.entities;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BenefitCard {

	@SerializedName("profile")
	private Profile profile;
	@SerializedName("clientName")
	private String clientName;
	@SerializedName("lastLoginDate")
	private String lastLoginDate;
	@SerializedName("certificateNumberLabel")
	private String certificateNumberLabel;
	@SerializedName("certificateNumber")
	private String certificateNumber;
	@SerializedName("oocCertificateNumberLabel")
	private String oocCertificateNumberLabel;
	@SerializedName("oocCertificateNumber")
	private String oocCertificateNumber;
	@SerializedName("logoId")
	private String logoId;
	@SerializedName("primaryContact")
	private ContactPoint primaryContact;
	@SerializedName("alternateContact")
	private ContactPoint alternateContact;
	@SerializedName("policies")
	private List<Policy> policies;
	@SerializedName("contactUs")
	private ContactUs contactUs;
	@SerializedName("provider")
	private Provider provider;
	/**
	 * Has no SerializedName, so with Gson's default naming it maps to the key "build". It is not
	 * transient, so it is also written out when the card is serialized.
	 */
	private int build;

	public BenefitCard(Profile profile, String clientName, String lastLoginDate, String certificateNumber,
					   String logoId, ContactPoint primaryContact, ContactPoint alternateContact,
					   List<Policy> policies, ContactUs contactUs, Provider provider, int build) {
		this.profile = profile;
		this.clientName = clientName;
		this.lastLoginDate = lastLoginDate;
		this.certificateNumber = certificateNumber;
		this.logoId = logoId;
		this.primaryContact = primaryContact;
		this.alternateContact = alternateContact;
		this.policies = policies;
		this.contactUs = contactUs;
		this.provider = provider;
		this.build = build;
	}

	/**
	 * Joins label and number with one space, so label "No." and number "123" give "No. 123". A
	 * number without a label is returned alone. A null number yields "" even when a label is set,
	 * so callers never get null.
	 */
	public String certificateNumberWithLabel() {
		if (certificateNumber != null) {
			if (certificateNumberLabel != null) {
				return certificateNumberLabel + " " + certificateNumber;
			}
			return certificateNumber;
		}
		return "";
	}

	/**
	 * Same rules as certificateNumberWithLabel, applied to the ooc pair. The constructor leaves
	 * both ooc fields null, so a card built that way returns "" until setters or JSON supply them.
	 */
	public String oocCertificateNumberWithLabel() {
		if (oocCertificateNumber != null) {
			if (oocCertificateNumberLabel != null) {
				return oocCertificateNumberLabel + " " + oocCertificateNumber;
			}
			return oocCertificateNumber;
		}
		return "";
	}

	/**
	 * Scans the list in order and returns the first policy whose type equals policyType, or null
	 * when none matches. The loop dereferences policies, so it must be non-null, and callers must
	 * handle the null result.
	 */
	public Policy policyFor(String policyType) {
		for (Policy policy : policies) {
			if (policy.getType().equals(policyType)) {
				return policy;
			}
		}
		return null;
	}

	public Profile getProfile() {
		return profile;
	}

	public void setProfile(Profile profile) {
		this.profile = profile;
	}

	public String getClientName() {
		return clientName;
	}

	public void setClientName(String clientName) {
		this.clientName = clientName;
	}

	public String getLastLoginDate() {
		return lastLoginDate;
	}

	public void setLastLoginDate(String lastLoginDate) {
		this.lastLoginDate = lastLoginDate;
	}

	public String getCertificateNumberLabel() {
		return certificateNumberLabel;
	}

	public void setCertificateNumberLabel(String certificateNumberLabel) {
		this.certificateNumberLabel = certificateNumberLabel;
	}

	public String getCertificateNumber() {
		return certificateNumber;
	}

	public void setCertificateNumber(String certificateNumber) {
		this.certificateNumber = certificateNumber;
	}

	public String getOocCertificateNumberLabel() {
		return oocCertificateNumberLabel;
	}

	public void setOocCertificateNumberLabel(String oocCertificateNumberLabel) {
		this.oocCertificateNumberLabel = oocCertificateNumberLabel;
	}

	public String getOocCertificateNumber() {
		return oocCertificateNumber;
	}

	public void setOocCertificateNumber(String oocCertificateNumber) {
		this.oocCertificateNumber = oocCertificateNumber;
	}

	public String getLogoId() {
		return logoId;
	}

	public void setLogoId(String logoId) {
		this.logoId = logoId;
	}

	public ContactPoint getPrimaryContact() {
		return primaryContact;
	}

	public void setPrimaryContact(ContactPoint primaryContact) {
		this.primaryContact = primaryContact;
	}

	public ContactPoint getAlternateContact() {
		return alternateContact;
	}

	public void setAlternateContact(ContactPoint alternateContact) {
		this.alternateContact = alternateContact;
	}

	public List<Policy> getPolicies() {
		return policies;
	}

	public void setPolicies(List<Policy> policies) {
		this.policies = policies;
	}

	public ContactUs getContactUs() {
		return contactUs;
	}

	public void setContactUs(ContactUs contactUs) {
		this.contactUs = contactUs;
	}

	public Provider getProvider() {
		return provider;
	}

	public void setProvider(Provider provider) {
		this.provider = provider;
	}

	public int getBuild() {
		return build;
	}

	public void setBuild(int build) {
		this.build = build;
	}
}
