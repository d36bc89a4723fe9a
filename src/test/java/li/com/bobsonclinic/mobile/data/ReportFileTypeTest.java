/*
 * Checks Report.FileType.getFileType against a table of bare extensions and MIME types: known ones
 * map to pdf, video or image, while upper case, unknown or null input falls back to pdf.
 */
package li.com.bobsonclinic.mobile.data;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import li.com.bobsonclinic.mobile.data.Report.FileType;

/** The report's file_ext, bare or as a MIME type, picks its type, extension and icon. */
public class ReportFileTypeTest {

    @Test
    public void extensionsAndMimeTypesMapToTheirTypeOthersToPdf() {
        String[][] cases = {{"pdf", "pdf"}, {"application/pdf", "pdf"}, {"mp4", "video"}, {"video/mp4", "video"},
                {"png", "image"}, {"jpg", "image"}, {"image/png", "image"}, {"image/jpg", "image"},
                {"PNG", "pdf"}, {"docx", "pdf"}, {null, "pdf"}};
        for (String[] c : cases)
            assertEquals(c[0], FileType.valueOf(c[1]), FileType.getFileType(c[0]));
        // A jpg input still reports png as its file extension.
        assertEquals("png", FileType.getFileType("jpg").fileExt());
    }
}
