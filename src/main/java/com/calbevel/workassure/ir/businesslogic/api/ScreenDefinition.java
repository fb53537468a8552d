/*
 * Describes one screen: its identity and job fields, three list layouts, its data items, and two
 * maps of actions keyed by action key, one for the application menu and one for the context menu.
 * Item setters find items by id ignoring case and skip unknown ids without error. Action maps use
 * exact keys, so a second action with the same key replaces the first. loadData passes the screen
 * and a lookup record to BusinessLogic.updateContextMenuActions, then returns the context actions
 * as a new list.
 */
package com.calbevel.workassure.ir.businesslogic.api;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import com.calbevel.workassure.ir.businesslogic.records.BusinessLogic;
import com.calbevel.workassure.ir.framework.model.Lookup;

public final class ScreenDefinition {
	private String key = "";
	private String displayName = "";
	private String screenType = "";
	private List dataItems;
	private String dataSourceId = "";
	private String jobType = "";
	private String jobClass = "";
	private String buid = "";
	private boolean visible;
	private boolean readOnly;
	private boolean workOrderScreen;
	private boolean enabled = true;
	private ListDefinition summaryList;
	private ListDefinition detailList;
	private ListDefinition editList;
	/**
	 * Maps from action key to ActionDefinition; being HashMaps, they return actions in no defined
	 * order, and adding an action whose key is already present replaces the earlier one.
	 */
	private Map applicationActions = new HashMap();
	private Map contextActions = new HashMap();

	public ScreenDefinition(String key, String displayName,
			String screenType, ListDefinition summaryList,
			ListDefinition detailList, ListDefinition editList,
			String dataSourceId, List dataItems, String jobType,
			String jobClass, String buid, boolean visible,
			boolean readOnly, boolean workOrderScreen) {
		this.key = key;
		this.displayName = displayName;
		this.screenType = screenType;
		this.summaryList = summaryList;
		this.detailList = detailList;
		this.editList = editList;
		this.dataSourceId = dataSourceId;
		this.dataItems = dataItems;
		this.jobType = jobType;
		this.jobClass = jobClass;
		this.buid = buid;
		this.visible = visible;
		this.readOnly = readOnly;
		this.workOrderScreen = workOrderScreen;
	}

	public final String getKey() {
		return this.key;
	}

	public final String getDisplayName() {
		return this.displayName;
	}

	public final String getScreenType() {
		return this.screenType;
	}

	public final ListDefinition getSummaryList() {
		return this.summaryList;
	}

	public final ListDefinition getDetailList() {
		return this.detailList;
	}

	public final ListDefinition getEditList() {
		return this.editList;
	}

	public final String getDataSourceId() {
		return this.dataSourceId;
	}

	/**
	 * Creates the list on first call when the constructor got null, so the loops that go through
	 * this getter never see null.
	 */
	public final List getDataItems() {
		if (this.dataItems == null)
			this.dataItems = new ArrayList();
		return this.dataItems;
	}

	public final DataItem getDataItem(String itemId) {
		// Matching ignores case and stops at the first hit, so of two items "Qty" and "QTY" only
		// the earlier is found; this reads the field directly, so the list must not be null.
		Iterator iterator = this.dataItems.iterator();
		while (iterator.hasNext()) {
			DataItem dataItem = (DataItem) iterator.next();
			if (dataItem.getItemId().equalsIgnoreCase(itemId)) {
				return dataItem;
			}
		}
		return null;
	}

	public final String getJobType() {
		return this.jobType;
	}

	public final String getJobClass() {
		return this.jobClass;
	}

	public final String getBuid() {
		return this.buid;
	}

	public final boolean isVisible() {
		return this.visible;
	}

	public final boolean isReadOnly() {
		return this.readOnly;
	}

	public final boolean isWorkOrderScreen() {
		return this.workOrderScreen;
	}

	public final boolean isEnabled() {
		return this.enabled;
	}

	public final void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * Returns a copy of the map's values, so adding to or removing from the list leaves the map
	 * unchanged, though the actions themselves are shared.
	 */
	public final List getApplicationActions() {
		return new ArrayList(this.applicationActions.values());
	}

	public final void addApplicationAction(ActionDefinition action) {
		// The key is read once here; ActionDefinition exposes no public key setter, so the entry's
		// key stays in step with the action.
		this.applicationActions.put(action.getKey(),
				action);
	}

	private ActionDefinition getApplicationAction(String key) {
		return (ActionDefinition) this.applicationActions.get(key);
	}

	public final void addContextAction(ActionDefinition action) {
		this.contextActions.put(action.getKey(),
				action);
	}

	public final ActionDefinition getContextAction(String key) {
		return (ActionDefinition) this.contextActions.get(key);
	}

	public final List getContextActions() {
		return new ArrayList(this.contextActions.values());
	}

	/**
	 * The copy is taken after the business-logic call, so any changes that call makes to the
	 * actions through this screen appear in the result.
	 */
	public final List loadData(Lookup data) {
		BusinessLogic businessLogic = BusinessLogic.getInstance();
		Map actions = this.contextActions;
		businessLogic.updateContextMenuActions(this, data);
		return getContextActions();
	}

	public final void setApplicationAction(String key,
			boolean visible, boolean readOnly, String extra) {
		// Unknown keys are ignored, because applyAction does nothing when the map has no entry.
		applyAction(this.applicationActions, key, visible,
				readOnly, extra);
	}

	public final void setContextAction(String key,
			boolean visible, boolean readOnly, String extra) {
		applyAction(this.contextActions, key, visible,
				readOnly, extra);
	}

	public final void showAll() {
		// Applies to every data item; the visible flag of the screen itself and those of its
		// actions are not touched.
		setAllItemsVisibility(true);
	}

	public final void hideAll() {
		setAllItemsVisibility(false);
	}

	public final void updateItem(String itemId, int maxLength,
			String validChars) {
		// Both limits are set together; an unknown id changes nothing.
		DataItem dataItem = getDataItem(itemId);
		if (dataItem != null) {
			dataItem.setMaxLength(maxLength);
			dataItem.setValidChars(validChars);
		}
	}

	public final void setItemVisible(String itemId, boolean value) {
		DataItem dataItem = getDataItem(itemId);
		if (dataItem != null)
			dataItem.setVisible(value);
	}

	public final void setItemRequired(String itemId, boolean value) {
		DataItem dataItem = getDataItem(itemId);
		if (dataItem != null)
			dataItem.setRequired(value);
	}

	public final void setItemReadOnly(String itemId, boolean value) {
		DataItem dataItem = getDataItem(itemId);
		if (dataItem != null)
			dataItem.setReadOnly(value);
	}

	public final void setAllItemsReadOnly(boolean value) {
		Iterator iterator = getDataItems().iterator();
		while (iterator.hasNext()) {
			DataItem dataItem = (DataItem) iterator.next();
			dataItem.setReadOnly(value);
		}
	}

	/**
	 * Resets the edit settings of every item (required, read-only), so a reused screen starts
	 * from its defaults before they are set again.
	 */
	public final void clearValues() {
		Iterator iterator = getDataItems().iterator();
		while (iterator.hasNext()) {
			DataItem dataItem = (DataItem) iterator.next();
			// Visibility, maximum length and valid characters are left as they are.
			dataItem.setRequired(false);
			dataItem.setReadOnly(false);
		}
	}

	public final void hideItem(String itemId) {
		setItemVisibility(itemId, false);
	}

	public final void showItem(String itemId) {
		setItemVisibility(itemId, true);
	}

	private void setItemVisibility(String itemId, boolean value) {
		// Unlike getDataItem, this loop visits every item, so all items whose id matches ignoring
		// case are changed, not just the first.
		Iterator iterator = getDataItems().iterator();
		while (iterator.hasNext()) {
			DataItem dataItem = (DataItem) iterator.next();
			if (dataItem.getItemId().equalsIgnoreCase(itemId))
				dataItem.setVisible(value);
		}
	}

	private void setAllItemsVisibility(boolean value) {
		Iterator iterator = getDataItems().iterator();
		while (iterator.hasNext()) {
			DataItem dataItem = (DataItem) iterator.next();
			dataItem.setVisible(value);
		}
	}

	private static void applyAction(Map actions, String key,
			boolean visible, boolean readOnly, String extra) {
		// Keys are compared exactly, so "save" does not find an action added as "Save", unlike
		// item ids.
		ActionDefinition action = (ActionDefinition) actions.get(key);
		if (action != null) {
			action.setVisible(visible);
			action.setReadOnly(readOnly);
			action.setExtra(extra);
		}
	}

	public final String toString() {
		return "ScreenDefinition Key=" + this.key + ", DisplayName="
				+ this.displayName + ", ScreenType=" + this.screenType
				+ ", DataSourceId=" + this.dataSourceId + ", JobType="
				+ this.jobType + ", JobClass=" + this.jobClass + ", BUID="
				+ this.buid + ", IsVisible=" + this.visible + ", IsReadOnly="
				+ this.readOnly + ", IsWorkOrderScreen="
				+ this.workOrderScreen + ", SummaryList=" + this.summaryList
				+ ", DetailList=" + this.detailList + ", EditList="
				+ this.editList + ", DataItemList=" + this.dataItems
				+ ", _ApplicationMenuActions=" + this.applicationActions
				+ ", _ContextMenuActions=" + this.contextActions + "\n";
	}
}
