/*
 * Pairs one inspection report entry with its parent's names and ids, so that a list of them can be
 * shown and sorted.
 */
package li.com.bobsonclinic.mobile.data;

import li.com.bobsonclinic.mobile.data.server.BOBInspectionReport;

public class DisplayInspectReport implements Comparable<DisplayInspectReport> {

  private String name;
  private String clinicName;
  private String CId;
  private String CName;

  public String getHeaxmName() {
    return name;
  }

  public String getClinicName() {
    return clinicName;
  }

  public String getCId() {
    return CId;
  }

  public String getCName() {
    return CName;
  }

  public BOBInspectionReport.ireport getReport() {
    return report;
  }

  private BOBInspectionReport.ireport report;

  public DisplayInspectReport(String name, String clinicName, String CId, String CName, BOBInspectionReport.ireport report) {
    this.name = name;
    this.clinicName = clinicName;
    this.CId = CId;
    this.CName = CName;
    this.report = report;
  }

  /* newest update date first */
  @Override
  public int compareTo(DisplayInspectReport other) {
    // The dates are compared as strings in reverse order: a date in other that sorts later gives a
    // positive result. If either date is null, the pair counts as equal, so such entries keep
    // their relative order under a stable sort.
    if (other.report.getUpdateDate() != null && this.report.getUpdateDate() != null) {
      return other.report.getUpdateDate().compareTo(this.report.getUpdateDate());
    }
    return 0;
  }
}
