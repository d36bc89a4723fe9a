/*
 * Turns the server's nested reports into one flat, sorted list for display. Each exam carries
 * several report entries, and each entry becomes its own row that repeats the exam's name, clinic
 * and CId/CName fields. No DataKit state or observers are touched; the result is only passed to
 * onSuccess.
 */
package li.com.bobsonclinic.mobile.request;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import li.com.bobsonclinic.mobile.data.DisplayInspectReport;
import li.com.bobsonclinic.mobile.data.server.BOBInspectionReport;
import li.com.bobsonclinic.mobile.request.base.BOBRequest;
import li.com.bobsonclinic.mobile.util.JsonUtil;

import zk.android.networking.request.HttpRequest;

/**
 * Fetches the user's inspection reports. On Code "0000" every report entry becomes one
 * DisplayInspectReport, and the list goes to onSuccess newest first; another code goes to
 * onSuccess as a RequestError with the server's code and Desc.
 */
public class BOBInspectionReportRequest extends BOBRequest {
	public final String RequestName = BOBInspectionReportRequest.class.getSimpleName();

	public BOBInspectionReportRequest(long requestId, String url, String token) {
		super(requestId, url);
		// A fixed timeout value is used here rather than BOBAPI.REQUEST_TIMEOUT.
		setConnectionTimeout(10000);
		setRequestMethod(HttpRequest.RequestType.POST);
		addEntity("token", token);
		Log.d("BOBRequest", RequestName + " url.." + url);
	}

	@Override
	protected void onRequestFinished(InputStream result) {
		super.onRequestFinished(result);
		try {
			JsonObject jsonObj = JsonParser.parseString(readResponse(result)).getAsJsonObject();
			String code = JsonUtil.getAsString(jsonObj, "Code");
			if (!code.equals("0000")) {
				onSuccess(error(code, JsonUtil.getAsString(jsonObj, "Desc")));
				return;
			}
			List<DisplayInspectReport> list = new ArrayList<>();
			// If "Data" is missing or is not an array, the result is an empty list, which is still
			// sorted and sent.
			if (jsonObj.has("Data") && jsonObj.get("Data").isJsonArray()) {
				List<BOBInspectionReport> exams = new Gson().fromJson(jsonObj.get("Data"),
						new TypeToken<List<BOBInspectionReport>>() {}.getType());
				for (BOBInspectionReport exam : exams) {
					// An exam without reports adds no rows; for example, exams with 3, null and 1
					// reports give 4 rows.
					if (exam.getReport() == null)
						continue;
					for (BOBInspectionReport.ireport report : exam.getReport()) {
						list.add(new DisplayInspectReport(exam.getHeaxmName(), exam.getClinicName(), exam.getCId(), exam.getCName(), report));
					}
				}
			}
			// DisplayInspectReport orders newest update date first.
			Collections.sort(list);
			// The sort runs over all rows at once, so rows from different exams end up mixed in
			// one order rather than grouped by exam.
			onSuccess(list);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
