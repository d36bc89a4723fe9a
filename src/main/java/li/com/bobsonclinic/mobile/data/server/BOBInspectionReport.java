/*
 * Holds inspection results grouped under one clinic: names and ids at the top level, plus a list
 * of ireport entries. Each ireport carries a history date, an update date, a serial number and a
 * file URL. DisplayInspectReport keeps a single ireport beside the same four name and id strings,
 * and sorts on that entry's update date.
 */
package li.com.bobsonclinic.mobile.data.server;

import java.util.List;

public class BOBInspectionReport {
    private String HeaxmName;
    private String ClinicName;
    private String CId;
    private String CName;
    private List<ireport> Report;

    public String getHeaxmName() {
        return HeaxmName;
    }

    public void setHeaxmName(String heaxmName) {
        HeaxmName = heaxmName;
    }

    public String getClinicName() {
        return ClinicName;
    }

    public void setClinicName(String clinicName) {
        ClinicName = clinicName;
    }

    public String getCId() {
        return CId;
    }

    public void setCId(String CId) {
        this.CId = CId;
    }

    public String getCName() {
        return CName;
    }

    public void setCName(String CName) {
        this.CName = CName;
    }

    public List<ireport> getReport() {
        return Report;
    }

    public void setReport(List<ireport> report) {
        Report = report;
    }

    /**
     * Declared as an inner, non-static class, so every instance is tied to an enclosing
     * BOBInspectionReport and cannot be created without one.
     */
    public class ireport {
        private String HistoryDate;
        /**
         * DisplayInspectReport.compareTo reads this value and compares it as a plain string, not
         * as a parsed date.
         */
        private String UpdateDate;
        private String SerialNumber;
        private String FileUrl;

        public String getHistoryDate() {
            return HistoryDate;
        }

        public void setHistoryDate(String historyDate) {
            HistoryDate = historyDate;
        }

        public String getUpdateDate() {
            return UpdateDate;
        }

        public void setUpdateDate(String updateDate) {
            UpdateDate = updateDate;
        }

        public String getSerialNumber() {
            return SerialNumber;
        }

        public void setSerialNumber(String serialNumber) {
            SerialNumber = serialNumber;
        }

        public String getFileUrl() {
            return FileUrl;
        }

        public void setFileUrl(String fileUrl) {
            FileUrl = fileUrl;
        }
    }
}
