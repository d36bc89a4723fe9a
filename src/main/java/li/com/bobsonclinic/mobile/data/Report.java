/*
 * Represents a report file record built from server JSON, and passes its download and link
 * requests to the API. The JSON constructor maps snake_case keys to fields and turns the file_ext
 * value into a FileType. That FileType then picks the extension and icon shown for the file. The
 * fetch, download and link methods only forward their arguments and the listener to API calls,
 * which report back through that listener.
 */
package li.com.bobsonclinic.mobile.data;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;

import li.com.bobsonclinic.mobile.R;
import li.com.bobsonclinic.mobile.callbacks.OnCallback;
import li.com.bobsonclinic.mobile.callbacks.OnListCallback;
import li.com.bobsonclinic.mobile.manager.API;
import li.com.bobsonclinic.mobile.manager.DataKit;
import li.com.bobsonclinic.mobile.util.JsonUtil;

public class Report {

    private Integer id;
    private Integer clinicId;
    private Integer patientId;
    private Integer inspectionCenterId;
    private String  filePath;
    private String  uploadTime;
    private String  builder;
    private String  updater;
    private String  deleter;
    private String  createdAt;
    private String  updatedAt;
    private String  deletedAt;
    /**
     * Never null after JSON construction, because getFileType falls back to pdf instead of
     * returning null.
     */
    private FileType  fileType;

    public Integer getId() {
        return id;
    }

    public Integer getClinicId() {
        return clinicId;
    }

    public Integer getPatientId() {
        return patientId;
    }

    public Integer getInspectionCenterId() {
        return inspectionCenterId;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getUploadTime() {
        return uploadTime;
    }

    public String getBuilder() {
        return builder;
    }

    public String getUpdater() {
        return updater;
    }

    public String getDeleter() {
        return deleter;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public String getDeletedAt() {
        return deletedAt;
    }

    public FileType getFileType() { return this.fileType; }

    public enum FileType {
        pdf, video, image;

        /**
         * Accepts either a bare extension or a MIME type. Null and every unlisted value fall back
         * to pdf: "image/png" gives image, but "jpeg" gives pdf. Matching is case sensitive, so
         * "PNG" also gives pdf.
         */
        public static FileType getFileType(String ext) {
            if (ext == null) {
                return FileType.pdf;
            }
            switch (ext) {
                case "pdf": case "application/pdf":
                    return FileType.pdf;
                case "mp4": case "video/mp4":
                    return FileType.video;
                case "png": case "jpg": case "image/png": case "image/jpg":
                    return FileType.image;
                default:
                    return FileType.pdf;
            }
        }

        /**
         * Maps each type back to a single extension, so a report read as "jpg" gets "png" here.
         */
        public String fileExt() {
            switch (this) {
                case video:
                    return "mp4";
                case image:
                    return "png";
                default:
                    return "pdf";
            }
        }

        /**
         * Chooses the drawable shown for the file type. pdf and any other value use the document
         * icon.
         */
        public int fileExtResIcon() {
            switch (this) {
                case video:
                    return R.drawable.icon_video;
                case image:
                    return R.drawable.icon_image;
                default:
                    return R.drawable.icon_document;
            }
        }
    }

    /**
     * The element must be a JSON object, because Gson's getAsJsonObject throws for any other
     * element kind.
     */
    public Report(JsonElement jsonElement) {
        this(jsonElement.getAsJsonObject());
    }

    public Report(JsonObject json) {
        this.id                 = JsonUtil.getAsInteger(json, "id");
        this.clinicId           = JsonUtil.getAsInteger(json, "clinic_id");
        this.patientId          = JsonUtil.getAsInteger(json, "patiend_id");
        this.inspectionCenterId = JsonUtil.getAsInteger(json, "inspection_center_id");
        this.filePath           = JsonUtil.getAsString(json, "filepath");
        this.uploadTime         = JsonUtil.getAsString(json, "upload_time");
        this.builder            = JsonUtil.getAsString(json, "builder");
        this.updater            = JsonUtil.getAsString(json, "updater");
        this.deleter            = JsonUtil.getAsString(json, "deleter");
        this.createdAt          = JsonUtil.getAsString(json, "created_at");
        this.updatedAt          = JsonUtil.getAsString(json, "updated_at");
        this.deletedAt          = JsonUtil.getAsString(json, "deleted_at");
        this.fileType           = Report.FileType.getFileType(JsonUtil.getAsString(json, "file_ext"));
    }

    /**
     * Sends the request only when the selected hospital has a vcode. Otherwise nothing is sent and
     * the listener is never called, so a caller waiting on it gets no result.
     */
    public static void fetchMyReports(String id, String birth, final OnListCallback<Report> listener) {
        if( DataKit.shared().getSelectedHospital().getVcode() != null ) {
            API.shared().requestMyReports(id, birth, listener);
        }
    }

    /**
     * Downloads this report's filePath with the examinee's ID card number and birth date.
     */
    public void downloadReport(String id, String birth, OnCallback<File> listener) {
        API.shared().requestDownloadPDF(this.filePath, id, birth, listener);
    }

    /**
     * Fetches any path through the plain file download request, with no ID or birth date.
     */
    public static void downloadReport(String filePath, OnCallback<File> listener) {
        API.shared().requestDownloadFile(filePath, listener);
    }

    /**
     * Requests a signed URL for this report's filePath with the same ID and birth date that
     * downloadReport takes, and delivers a String result through the listener.
     */
    public void fetchSignedUrl(String id, String birth, OnCallback<String> listener) {
        API.shared().requestSignedUrl(this.filePath, id, birth, listener);
    }
}
