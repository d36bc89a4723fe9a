/*
 * Fetches one intro type and files the result in DataKit's maps keyed by that type, so each type
 * keeps its own list and a new fetch replaces only the list of its own type. The type is kept in
 * mType because the reply does not say which type it belongs to; the handler uses it to choose the
 * target class, the map and whether to notify. Only the News branch wakes observers; other types
 * are delivered through onSuccess and the map alone.
 */
package li.com.bobsonclinic.mobile.request;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import li.com.bobsonclinic.mobile.BOBApplication;
import li.com.bobsonclinic.mobile.data.BOBIntroList;
import li.com.bobsonclinic.mobile.data.BOBSubIntroList;
import li.com.bobsonclinic.mobile.manager.DataKit;
import li.com.bobsonclinic.mobile.provider.BOBProvider;
import li.com.bobsonclinic.mobile.request.base.BOBAPI;
import li.com.bobsonclinic.mobile.request.base.BOBRequest;

import zk.android.networking.RequestError;
import zk.android.networking.request.HttpRequest;

/**
 * Fetches the list of one intro type and stores it in DataKit under that type. "News" items are
 * sub-intros: they go to the sub-intro map and URI_News observers are notified. The list then goes
 * to onSuccess; "Auth Fail" goes to onSuccess as a RequestError instead.
 */
public class BOBIntroListRequest extends BOBRequest {
	public final String RequestName = BOBIntroListRequest.class.getSimpleName();
	/**
	 * Compared case-sensitively with equals, so any other spelling goes down the plain intro
	 * branch.
	 */
	public static final String TYPE_NEWS = "News";
	String mType;

	public BOBIntroListRequest(long requestId, String url, String token, String type) {
		super(requestId, url);
		setConnectionTimeout(BOBAPI.REQUEST_TIMEOUT);
		setRequestMethod(HttpRequest.RequestType.POST);
		addEntity("token", token);
		addEntity("type", type);
		mType = type;
		Log.d("BOBRequest", RequestName + " url.." + url + ", type:" + type);
	}

	@Override
	protected void onRequestFinished(InputStream result) {
		super.onRequestFinished(result);
		try {
			JsonObject jsonObj = JsonParser.parseString(readResponse(result)).getAsJsonObject();
			RequestError error = authFail(jsonObj);
			if (error != null) {
				onSuccess(error);
				return;
			}
			// Null stands for a missing or non-array "data"; both branches then store an empty
			// list, which still replaces an earlier one.
			JsonElement data = jsonObj.has("data") && jsonObj.get("data").isJsonArray() ? jsonObj.get("data") : null;
			Gson gson = new Gson();
			if (TYPE_NEWS.equals(mType)) {
				List<BOBSubIntroList> list = data == null ? new ArrayList<BOBSubIntroList>()
						: gson.<List<BOBSubIntroList>>fromJson(data, new TypeToken<List<BOBSubIntroList>>() {}.getType());
				// Writes into the map object DataKit holds; after resetData replaces the maps, the
				// new maps start empty.
				DataKit.shared().getSubIntroListMap().put(mType, list);
				BOBApplication.getAppContext().getContentResolver().update(BOBProvider.URI_News, null, null, null);
				onSuccess(list);
			} else {
				List<BOBIntroList> list = data == null ? new ArrayList<BOBIntroList>()
						: gson.<List<BOBIntroList>>fromJson(data, new TypeToken<List<BOBIntroList>>() {}.getType());
				DataKit.shared().getIntroListMap().put(mType, list);
				onSuccess(list);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
