/*
 * Holds a carrier's name and number, with numberWithLabel building display text from the number
 * and its label.
 */
package portal.aqua.entities;

import com.google.gson.annotations.SerializedName;

public class Carrier {

	@SerializedName("name")
	private String name;
	@SerializedName("number")
	private String number;
	@SerializedName("numberLabel")
	private String numberLabel;

	public Carrier() {
	}

	public Carrier(String name, String number, String numberLabel) {
		this.name = name;
		this.number = number;
		this.numberLabel = numberLabel;
	}

	/**
	 * Gives label and number joined by one space, or the number alone when there is no label, or
	 * "" when number is null. For example, label "#" and number "42" give "# 42".
	 */
	public String numberWithLabel() {
		if (number != null) {
			if (numberLabel != null) {
				return numberLabel + " " + number;
			}
			return number;
		}
		return "";
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getNumberLabel() {
		return numberLabel;
	}

	public void setNumberLabel(String numberLabel) {
		this.numberLabel = numberLabel;
	}
}
