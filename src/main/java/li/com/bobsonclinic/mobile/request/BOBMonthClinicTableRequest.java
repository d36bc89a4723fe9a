/*
 * Regroups a flat list of date-and-room entries into two views: per-date rows keyed by clinic_id,
 * and weekly women and kid tables keyed by weekday. Each entry is turned into one BOBSchedule by
 * toSchedule, and that same object goes into both views, so a change to it shows in both. Results
 * are built in local objects and only then written to DataKit, before URI_DataSchedule observers
 * are notified. onSuccess is never called here, so callers learn of the data through the notify.
 */
package li.com.bobsonclinic.mobile.request;

import android.util.Log;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import li.com.bobsonclinic.mobile.BOBApplication;
import li.com.bobsonclinic.mobile.data.BOBSchedule;
import li.com.bobsonclinic.mobile.data.BOBScheduleList;
import li.com.bobsonclinic.mobile.data.BOBWeeklySchedule;
import li.com.bobsonclinic.mobile.manager.DataKit;
import li.com.bobsonclinic.mobile.manager.SystemKit;
import li.com.bobsonclinic.mobile.provider.BOBProvider;
import li.com.bobsonclinic.mobile.request.base.BOBAPI;
import li.com.bobsonclinic.mobile.request.base.BOBRequest;
import li.com.bobsonclinic.mobile.util.JsonUtil;

import zk.android.networking.request.HttpRequest;

/**
 * Fetches the month's timetable for the VCode held in SystemKit: one entry per date and room. It
 * stores one BOBScheduleList per date and the weekly women and kid tables in DataKit, then
 * notifies URI_DataSchedule observers.
 */
public class BOBMonthClinicTableRequest extends BOBRequest {
	public final String RequestName = BOBMonthClinicTableRequest.class.getSimpleName();
	/**
	 * Entries of this subject go to the kid table, all others to the women table.
	 */
	public static final String SUBJECT_KID = "小兒科";

	public BOBMonthClinicTableRequest(long requestId, String url) {
		super(requestId, url);
		setConnectionTimeout(BOBAPI.REQUEST_TIMEOUT);
		setRequestMethod(HttpRequest.RequestType.POST);
		addEntity("vcode", SystemKit.shared().getVCode());
		Log.d("BOBRequest", RequestName + " url.." + url);
	}

	@Override
	protected void onRequestFinished(InputStream result) {
		super.onRequestFinished(result);
		try {
			JsonObject jsonObj = JsonParser.parseString(readResponse(result)).getAsJsonObject();
			// LinkedHashMap keeps dates in the order they first appear in the reply, and that
			// order becomes the order of the stored list.
			Map<String, BOBScheduleList> dates = new LinkedHashMap<>();
			BOBWeeklySchedule women = new BOBWeeklySchedule();
			BOBWeeklySchedule kid = new BOBWeeklySchedule();
			// A room shows once per weekday in the weekly tables: at its first (nearest) date.
			Set<String> weekRooms = new HashSet<>();
			if (jsonObj.has("data") && jsonObj.get("data").isJsonArray()) {
				for (JsonElement e : jsonObj.getAsJsonArray("data")) {
					JsonObject entry = e.getAsJsonObject();
					String date = JsonUtil.getAsString(entry, "date");
					String clinicId = JsonUtil.getAsString(entry, "clinic_id");
					BOBSchedule schedule = toSchedule(entry);

					BOBScheduleList day = dates.get(date);
					if (day == null) {
						day = new BOBScheduleList(date);
						dates.put(date, day);
					}
					// A second entry for the same date and clinic_id replaces the first in that
					// day's map.
					day.getClinicIdMap().put(clinicId, schedule);

					boolean isKid = SUBJECT_KID.equals(schedule.getSubjectName());
					// Set.add returns false for a key seen before. For example, a kid entry with
					// week W1 and clinic_id 3 gives "kidW1/3", and a later W1 entry for room 3 is
					// left out of the kid table; the women prefix keeps the same room apart in the
					// other table.
					if (weekRooms.add((isKid ? "kid" : "women") + schedule.getWeek() + "/" + clinicId)) {
						List<BOBSchedule> weekDay = weekDay(isKid ? kid : women, schedule.getWeek());
						// Week codes outside W0 to W6 get no list, so the entry appears only in
						// its date row.
						if (weekDay != null)
							weekDay.add(schedule);
					}
				}
			}
			// All three are replaced even when "data" is missing, leaving an empty month and empty
			// weekly tables.
			DataKit.shared().setBOBScheduleList(new ArrayList<>(dates.values()));
			DataKit.shared().setWeeklyScheduleWomen(women);
			DataKit.shared().setWeeklyScheduleKid(kid);
			BOBApplication.getAppContext().getContentResolver().update(BOBProvider.URI_DataSchedule, null, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static BOBSchedule toSchedule(JsonObject entry) {
		BOBSchedule schedule = new BOBSchedule();
		schedule.setWeek(JsonUtil.getAsString(entry, "week"));
		schedule.setRoom(JsonUtil.getAsString(entry, "room"));
		schedule.setSubjectName(JsonUtil.getAsString(entry, "subject"));
		schedule.setMorningId(JsonUtil.getAsString(entry, "morning_id"));
		schedule.setMorningName(JsonUtil.getAsString(entry, "morning_name"));
		schedule.setShouldRegiMorning(getBoolean(entry, "morning_open"));
		schedule.setRegiMessgeMorning(JsonUtil.getAsString(entry, "morning_message"));
		schedule.setAfternoonId(JsonUtil.getAsString(entry, "afternoon_id"));
		schedule.setAfternoonName(JsonUtil.getAsString(entry, "afternoon_name"));
		schedule.setShouldRegiAfternoon(getBoolean(entry, "afternoon_open"));
		schedule.setRegiMessgeAfterNoon(JsonUtil.getAsString(entry, "afternoon_message"));
		schedule.setNightId(JsonUtil.getAsString(entry, "night_id"));
		schedule.setNightName(JsonUtil.getAsString(entry, "night_name"));
		schedule.setShouldRegiNight(getBoolean(entry, "night_open"));
		schedule.setRegiMessgeNight(JsonUtil.getAsString(entry, "night_message"));
		return schedule;
	}

	// A missing or null flag counts as closed.
	private static Boolean getBoolean(JsonObject entry, String key) {
		// getAsBoolean on a JSON string is true only for the text true, ignoring case, so a string
		// "1" or a number reads as closed.
		return entry.has(key) && !entry.get(key).isJsonNull() && entry.get(key).getAsBoolean();
	}

	/**
	 * W0 is Sunday through W6 Saturday; any other code has no list.
	 */
	private static List<BOBSchedule> weekDay(BOBWeeklySchedule week, String code) {
		// A null week code makes this switch throw, which ends the whole parse in the catch before
		// anything is stored.
		switch (code) {
			case "W0": return week.getSunSchedule();
			case "W1": return week.getMonSchedule();
			case "W2": return week.getTueSchedule();
			case "W3": return week.getWedSchedule();
			case "W4": return week.getThuSchedule();
			case "W5": return week.getFriSchedule();
			case "W6": return week.getSatSchedule();
			default: return null;
		}
	}
}
