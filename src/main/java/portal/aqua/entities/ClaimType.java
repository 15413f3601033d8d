/*
 * Represents a claim type offered under a plan, with its category, plan, name and daily maximum,
 * read from or written to JSON through Gson names.
 */
package portal.aqua.entities;

import com.google.gson.annotations.SerializedName;

public class ClaimType {

  @SerializedName("categoryId")
  private String categoryId;

  @SerializedName("planId")
  private String planId;

  @SerializedName("name")
  private String name;

  /**
   * Held as a string, so any numeric limit must be parsed by the caller.
   */
  @SerializedName("dailyMaximum")
  private String dailyMaximum;

  /**
   * The empty constructor lets Gson and callers create an instance and fill it through the
   * setters.
   */
  public ClaimType() {
  }

  public ClaimType(String categoryId, String planId, String name, String dailyMaximum) {
    this.categoryId = categoryId;
    this.planId = planId;
    this.name = name;
    this.dailyMaximum = dailyMaximum;
  }

  public String getCategoryId() {
    return categoryId;
  }

  public void setCategoryId(String categoryId) {
    this.categoryId = categoryId;
  }

  public String getPlanId() {
    return planId;
  }

  public void setPlanId(String planId) {
    this.planId = planId;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getDailyMaximum() {
    return dailyMaximum;
  }

  public void setDailyMaximum(String dailyMaximum) {
    this.dailyMaximum = dailyMaximum;
  }
}
