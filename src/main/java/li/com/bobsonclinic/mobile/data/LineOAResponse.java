/*
 * Holds a response status, a message and a list of LineOA entries.
 */
package li.com.bobsonclinic.mobile.data;

import java.util.List;

public class LineOAResponse {

  private String status;
  private String message;
  private List<LineOA> data;
}
