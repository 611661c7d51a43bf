/*
 * Turns stored usage records into AppUsage beans, either one at a time or as a list that maps each
 * record through toAppUsage.
 */
package app.usage.convert;

import com.pax.vas.garvoro.useranalysis.bean.AppUsage;

import app.db.entity.UsageInfoEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A converter for converting stored usage records to usage beans
 */
public class UsageConverter {

	public static AppUsage toAppUsage(UsageInfoEntity record) {
		if (record == null) { return null; }

		AppUsage usage = new AppUsage();

		// The record's time object is unwrapped through its own getTime(), so it must not be null
		// or this throws a NullPointerException.
		usage.setTime(record.getTime().getTime());
		usage.setDurationOfUse(record.getDurationOfUse());
		usage.setNumberOfStarts(record.getNumberOfStarts());
		usage.setVersionCode(record.getVersionCode());
		usage.setVersionName(record.getVersionName());

		return usage;
	}

	public static List<AppUsage> toAppUsageList(List<UsageInfoEntity> records) {
		// Null and empty input both return the immutable empty list; null elements map to null
		// entries.
		if (records == null || records.isEmpty()) {
			return Collections.emptyList();
		} else {
			List<AppUsage> appUsages = new ArrayList<>();

			for (UsageInfoEntity record : records) {
				appUsages.add(toAppUsage(record));
			}

			return appUsages;
		}
	}
}
