/*
 * Copies application start data between the AppStartInfo bean and the StartupInfoEntity record in
 * both directions, field by field (alias, start time, version code, version name); the list method
 * maps stored records to beans through toStartInfo.
 */
package app.usage.convert;

import com.pax.vas.garvoro.useranalysis.bean.AppStartInfo;

import app.db.entity.StartupInfoEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A converter for converting startup information to a bean and back
 */
public class StartInfoConverter {

 	/**
 	 * A null input gives null rather than an empty record; the reverse method follows the same
 	 * rule.
 	 */
 	public static StartupInfoEntity toRecord(AppStartInfo startInfo) {
		if (startInfo == null) { return null; }

		StartupInfoEntity record = new StartupInfoEntity();
		record.setAlias(startInfo.getAlias());
		record.setStartTime(startInfo.getStartTime());
		record.setVersionCode(startInfo.getVersionCode());
		record.setVersionName(startInfo.getVersionName());

		return record;
	}

	public static AppStartInfo toStartInfo(StartupInfoEntity record) {
		if (record == null) { return null; }

		AppStartInfo startInfo = new AppStartInfo();
		startInfo.setAlias(record.getAlias());
		startInfo.setStartTime(record.getStartTime());
		startInfo.setVersionCode(record.getVersionCode());
		startInfo.setVersionName(record.getVersionName());

		return startInfo;
	}

	public static List<AppStartInfo> toStartInfoList(List<StartupInfoEntity> records) {
		// Null and empty lists both yield the immutable empty list, so callers must not add to it;
		// null elements in a non-empty list become null entries.
		if (records == null || records.isEmpty()) {
			return Collections.emptyList();
		} else {
			List<AppStartInfo> startInfos = new ArrayList<>();

			for (StartupInfoEntity record : records) {
				startInfos.add(toStartInfo(record));
			}

			return startInfos;
		}
	}
}
