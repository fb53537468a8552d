package com.calbevel.workassure.ir.businesslogic.records;

import com.calbevel.workassure.ir.framework.model.Node;
import com.calbevel.workassure.ir.framework.model.TreeNode;
import com.calbevel.workassure.ir.framework.util.StringUtils;

/**
 * Device and user settings kept in a TreeNode; each public constant is the key a value is stored
 * under, and every value is a string.
 */
public final class DeviceSettings extends BaseItem {
	public static final String loginId = "LoginID";
	public static final String userLanguage = "UserLanguage";
	public static final String userCulture = "UserCulture";
	public static final String mdVersion = "MDVer";
	public static final String machineId = "MachineID";
	public static final String timeZone = "TZ";
	public static final String daylightSaving = "DST";
	public static final String installVersion = "InstallVersion";
	private static final String newMdVersion = "NewMDVer";

	public DeviceSettings(final TreeNode node) {
		super(node);
	}

	public DeviceSettings(final String name) {
		this(new Node(name));
	}

	/**
	 * Updates the NewMDVer value by associating the given MD version with the
	 * given SMSBUID. Overwrites the MD version if this SMSBUID entry already
	 * exists, or appends the SMSBUID with the MD version if it doesn't exist.
	 */
	public final void recordMdVersion(final TreeNode conversation) {
		// get the SMSBUID
		final String currentSmsBuid = conversation.getValue("SMSBUID").trim();

		// A blank or whitespace-only SMSBUID returns at once, so NewMDVer is not changed and
		// nothing is saved.
		if (StringUtils.isEmpty(currentSmsBuid)) return;

		// build entry
		String newEntry = currentSmsBuid
				+ '~' + conversation.getValue(mdVersion);

		// get the NewMDVer value
		String newMdVer = super.getValue(newMdVersion);

		// if the NewMDVer value currently is not empty, update it
		if (!newMdVer.equals("")) {
			// NewMDVer holds entries "SMSBUID~MDVer" joined by '|'; the pipe is escaped because
			// split takes a regex. E.g. "A~1.2|B~3.0" with SMSBUID "b" and MDVer "3.1" becomes
			// "A~1.2|b~3.1"; with SMSBUID "C" it becomes "A~1.2|B~3.0|C~3.1".
			final String[] mdVersions = newMdVer.split("\\|");

			boolean isFound = false;

			// check if the SMSBUID already exists
			for (int i = 0; i < mdVersions.length; i++) {
				// retrieve the SMSBUID from the entry
				String smsBuid = mdVersions[i].split("~")[0];
				// if this SMSBUID is the current SMSBUID, update the entry and break
				if (currentSmsBuid.equalsIgnoreCase(smsBuid)) {
					// SMSBUIDs match ignoring case, only the first match is replaced, and the new
					// entry keeps the incoming spelling.
					mdVersions[i] = newEntry;
					isFound = true;
					break;
				}
			}

			// if the SMSBUID entry exists
			if (isFound) {
				// rebuild the NewMDVer
				newEntry = StringUtils.join(mdVersions, "|");
			}
			else {
				// append to the NewMDVer
				newEntry = newMdVer + '|' + newEntry;
			}
		}

		// persist it
		super.setValue(newMdVersion, newEntry);
		// Of the three MD version methods, only this one saves; applyNewMdVersion and
		// stageMdVersion change the values without saving.
		save();
	}

	/** Confirms the NewMDVer setting by setting the MDVer setting to the same value, if it's not empty. */
	public final void applyNewMdVersion() {
		// The whole NewMDVer string, '|' and '~' separators included, is copied into MDVer. An
		// empty NewMDVer leaves MDVer as it was.
		if (!super.getValue(newMdVersion).equals("")) {
			super.setValue(mdVersion, super.getValue(newMdVersion));
		}
	}

	/**
	 * Reverts the NewMDVer setting by setting it to the same value as the MDVer setting.
	 */
	public final void stageMdVersion() {
		// set it
		super.setValue(newMdVersion, super.getValue(mdVersion));
	}

	/**
	 * Applies device properties from the given node to this local setting.
	 * @param deviceSettings Node.
	 */
	private void applyDeviceSettings(final TreeNode deviceSettings) {
		// MachineID, PrimaryDestAddr and PrimaryDestPort are overwritten only when the incoming
		// value is non-empty. TZ, DST and the retry, NAK and keep-alive fields are copied even
		// when empty.
		final String machineIdValue = deviceSettings.getValue(machineId);

		if (!"".equals(machineIdValue))
		{
			super.setValue(machineId, machineIdValue);
		}

		super.setValue(timeZone, deviceSettings.getValue(timeZone));
		super.setValue(daylightSaving, deviceSettings.getValue(daylightSaving));
		setPrimaryDestAddr(deviceSettings.getValue("PrimaryDestAddr"));
		setPrimaryDestPort(deviceSettings.getValue("PrimaryDestPort"));
		super.setValue("PrimaryRetryInterval", deviceSettings.getValue("PrimaryRetryInterval"));
		super.setValue("PrimaryNAKTimeOut", deviceSettings.getValue("PrimaryNAKTimeOut"));
		super.setValue("PrimaryKeepAliveInterval", deviceSettings.getValue("PrimaryKeepAliveInterval"));
		save();
	}

	/** Clears the user and device settings. */
	public final void clearSettings() {
		// The PrimaryDest* fields, the retry, NAK and keep-alive fields and InstallVersion are
		// left as they are.
		super.setValue(loginId, "");
		super.setValue(machineId, "");
		super.setValue(mdVersion, "");
		// With an empty value no culture lookup is done; UserCulture is cleared on the next line.
		setUserLanguage("");
		super.setValue(userCulture, "");
		super.setValue(timeZone, "");
		super.setValue(daylightSaving, "");
		super.setValue("LoginHistory", "");
		super.setValue(newMdVersion, "");
		save();
	}

	public final String getUserLanguage() {
		return super.getValue(userLanguage);
	}
	public final void setUserLanguage(final String value) {
		// persist user language value in this settings
		super.setValue(userLanguage, value);
		// convert to culture name that's supported by the device and store it too
				if (!value.equals(""))
				{
					// UserCulture is set from the master data on every non-empty language. An
					// empty language leaves the old culture in place.
					super.setValue(userCulture, BusinessLogic.getInstance().getMasterData().getCultureCode(value));
				}
	}

	/** Gets the unique ID of the current user culture. */
	private String getUserCulture() {
		return super.getValue(userCulture);
	}

	/** Sets the unique ID of the current user culture. */
	public final void setUserCulture(final String value) {
		super.setValue(userCulture, value);
	}

	/** Gets the embedded "LoginID" field. */
	private String getLoginId() {
		return super.getValue(loginId);
	}
	public final void setLoginId(final String value) {
		super.setValue(loginId, value);
	}

	/** Gets the embedded "MDVer" field. */
	public final String getMdVersion() {
		return super.getValue(mdVersion);
	}
	private void setMdVersion(final String value) {
		super.setValue(mdVersion, value);
	}

	/** Gets the "MachineID" field. */
	public final String getMachineId() {
		return super.getValue(machineId);
	}
	private void setMachineId(final String value) {
		// An empty value is ignored, so clearMachineId is the way to blank this field.
		if (!"".equals(value))
		{
			super.setValue(machineId, value);
		}
	}

	/** Gets the "TZ" field. */
	public final String getTimeZone() {
		return super.getValue(timeZone);
	}
	public final void setTimeZone(final String value) {
		super.setValue(timeZone, value);
	}

	/** Gets the "DST" field. */
	public final String getDaylightSaving() {
		return super.getValue(daylightSaving);
	}
	public final void setDaylightSaving(final String value) {
		super.setValue(daylightSaving, value);
	}

	/** Gets the "PrimaryDestAddr" field. */
	public final String getPrimaryDestAddr() {
		return super.getValue("PrimaryDestAddr");
	}
	public final void setPrimaryDestAddr(final String value) {
		if (!"".equals(value))
		{
			super.setValue("PrimaryDestAddr", value);
		}
	}

	/** Gets the "PrimaryDestPort" field. */
	public final String getPrimaryDestPort() {
		return super.getValue("PrimaryDestPort");
	}
	public final void setPrimaryDestPort(final String value) {
		if (!"".equals(value))
		{
			super.setValue("PrimaryDestPort", value);
		}
	}

	/** Gets the "PrimaryRetryInterval" field. */
	private String getPrimaryRetryInterval() {
		return super.getValue("PrimaryRetryInterval");
	}
	private void setPrimaryRetryInterval(final String value) {
		super.setValue("PrimaryRetryInterval", value);
	}

	/** Gets the "PrimaryNAKTimeOut" field. */
	private String getPrimaryNakTimeOut() {
		return super.getValue("PrimaryNAKTimeOut");
	}
	private void setPrimaryNakTimeOut(final String value) {
		super.setValue("PrimaryNAKTimeOut", value);
	}

	/** Gets the "PrimaryKeepAliveInterval" field. */
	private String getPrimaryKeepAliveInterval() {
		return super.getValue("PrimaryKeepAliveInterval");
	}
	private void setPrimaryKeepAliveInterval(final String value) {
		super.setValue("PrimaryKeepAliveInterval", value);
	}
	
	/** Gets the "InstallVersion" field. */
				public final String getInstallVersion() {
					return super.getValue(installVersion);
				}
				public final void setInstallVersion(final String value) {
					super.setValue(installVersion, value);
				}

	/** Clears the "MachineID" field. */
	private void clearMachineId() {
		super.setValue(machineId, "");
	}

	/** Gets the "NewMDVer" field. */
	private String getNewMdVersion() {
		return super.getValue(newMdVersion);
	}

	/** Sets the "NewMDVer" field. */
	private void setNewMdVersion(final String value) {
		super.setValue(newMdVersion, value);
	}

	/**
	 * Same merge as recordMdVersion, but the result is only returned, not stored. The SMSBUID is
	 * used as given, with no trim and no empty check. E.g. "A~1|B~2" merged with "a" and "5"
	 * returns "a~5|B~2".
	 */
	private String mergeMdVersionEntry(final String smsBuid, final String mdVersion) {
		// create the new entry
		String newEntry = smsBuid + '~' + mdVersion;

		// get the NewMdVersion value
		final String newMdVer = super.getValue(newMdVersion);

		// if the NewMDVer value is empty, just return the new entry
		// as the value
		if (newMdVer.equals("")) return newEntry;

		// otherwise, tokenize the current string
		final String[] entries = newMdVer.split("\\|");

		boolean isFound = false;

		// check if the SMSBUID already exists
		for (int i = 0; i < entries.length; i++) {
			// retrieve the SMSBUID from the current entry
			final String usedSmsBuid = entries[i].split("~")[0];

			// if this is the same as the one we are using, overwrite the existing entry with the new one
			if (smsBuid.equalsIgnoreCase(usedSmsBuid)) {
				entries[i] = newEntry;
				// flag as found
				isFound = true;
				break;
			}
		}

		if (isFound)
			// rebuild the NewMDVer
			newEntry = StringUtils.join(entries, "|");
		else
			// append to the NewMDVer
			newEntry = newMdVer + '|' + newEntry;

		// return the rebuilt (or appended to) current NewMDVer
		return newEntry;
	}
}
