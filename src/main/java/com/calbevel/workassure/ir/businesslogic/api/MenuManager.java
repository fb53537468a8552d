/*
 * Holds the app's navigation menus as a tree of nodes, tracks which menu is current, and opens the
 * screen for a chosen menu. One shared instance builds the main tree and a separate root tree,
 * indexes every reachable node by name, and records each top-level item's screen unit and action.
 * Navigation walks down from a group to a stored or first visible child, swaps a hidden result for
 * the first visible sibling, then starts either that node's action intent or the list activity.
 * When the calling screen has unsaved changes, a save-or-discard dialog is shown instead, and the
 * navigation stops there.
 */
package com.calbevel.workassure.ir.businesslogic.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.calbevel.workassure.ir.R;
import com.calbevel.workassure.ir.businesslogic.records.BusinessLogic;
import com.calbevel.workassure.ir.field.TreeNode;
import com.calbevel.workassure.ir.framework.util.StringUtils;
import com.calbevel.workassure.ir.ui.PhraseHelper;
import com.calbevel.workassure.ir.ui.activities.BaseStructuredActivity;
import com.calbevel.workassure.ir.ui.activities.NavigationListActivity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class MenuManager {
    /**
     * Menus in the app are built into a tree, the root menu is the top
     * node; groups are items with children
     * <p/>
     * Menus have links to either actions or a menugroup
     */
    private TreeNode rootMenu;

    /**
     * Node most recently selected; navigate, setCurrentMenu and the visibility correction all
     * overwrite it, and gotoPrevious/gotoNext read its siblings.
     */
    private TreeNode currentMenu;

    /**
     * Tree returned by buildMainMenu; its first child is the menu selected when the instance is
     * created.
     */
    private TreeNode mainMenu;

    private TreeNode currentJobMenu;

    /**
     * Raw map from node name to node, filled by registerMenus; a later node with the same name
     * replaces an earlier one.
     */
    private Map menusById = new HashMap();

    /**
     * Raw map from a child's unit (screen id) to its tag (intent action), filled by
     * registerDefaultActions.
     */
    private Map defaultActions = new HashMap();

    private static MenuManager instance = null;

    /**
     * Order matters: buildMainMenu also sets rootMenu and currentJobMenu as side effects, so
     * rootMenu is only non-null for registerMenus after the main tree is built.
     */
    private MenuManager() {
        currentMenu = null;
        mainMenu = buildMainMenu();
        registerMenus(mainMenu);
        registerMenus(rootMenu);
        registerDefaultActions(mainMenu);
        // Starts on the first child of the main tree, the active-job item as built below.
        currentMenu = (TreeNode) mainMenu.getChildren().get(0);

        try {
            // With a null context no dialog can be shown and no activity is started, so this call
            // only runs the menu-selection and visibility steps; any exception is printed and
            // construction still completes.
            navigate(null, currentMenu, false);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Creates the instance on the first call, building and registering all menus, and returns that
     * same object on later calls.
     */
    public static MenuManager getInstance() {
        if (instance == null)
            instance = new MenuManager();
        return instance;
    }

    /**
     * Searches registered menus for one whose unit equals screenId; an unknown id leaves the
     * current menu unchanged.
     */
    public final void setCurrentMenu(String screenId) {
        TreeNode menu = getMenuByScreenId(screenId);
        if (menu != null) {
            currentMenu = menu;
        }
    }

    public final TreeNode getCurrentMenu() {
        return currentMenu;
    }

    /**
     * Assumes currentMenu is non-null, which holds once the constructor has selected the first
     * main item.
     */
    public final int getCurrentMenuLevel() {
        return currentMenu.getDepth();
    }

    /**
     * Shorthand that descends to defaults, uses no animation and asks about unsaved changes.
     */
    public final void navigate(Context context, TreeNode menu, boolean gotoDefault) {
        navigate(context, menu, gotoDefault, true, 0, 0, true);
    }

    /**
     * Reads the stored default child name for a group from the first PersistentSessionInfo record,
     * e.g. menu "MenuMessage" reads key "DefaultMenu-MenuMessage".
     */
    private static String getDefaultMenu(String menuID) {
        return PhraseHelper.queryFirstRecord(BusinessLogic.getInstance(), "PersistentSessionInfo").getValue(
                "DefaultMenu-" + menuID);
    }

    public final void navigate(Context context, TreeNode menu, boolean gotoDefault, boolean loadDefault,
                        int enterAnimationID, int exitAnimationID, boolean checkSave) {
        // Nodes without a parent, such as a tree's top node, are ignored.
        if (menu == null || menu.getParent() == null)
            return;
        // Carries this call's navigation arguments to the dialog's button listeners.
        DialogDismissListener dismissListener = new DialogDismissListener(
                this, context, menu, gotoDefault, loadDefault, enterAnimationID,
                exitAnimationID);
        // When the current activity has unsaved changes, the dialog is shown and this call returns
        // without changing the current menu.
        if (checkSave) {
            boolean saving = false;
            if (context instanceof BaseStructuredActivity) {
                BaseStructuredActivity activity = (BaseStructuredActivity) context;
                if (activity.hasUnsavedChanges()) {
                    saving = true;
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage(PhraseHelper.getPhrase("MsgConfirmSave", "Would you like to save your changes?"));
                    builder.setPositiveButton(PhraseHelper.getPhrase("ActionSave", "Save"), new ConfirmClickListener(
                            this, activity, dismissListener));
                    builder.setNegativeButton(PhraseHelper.getPhrase("ActionDiscard", "Discard"),
                            new DismissClickListener(this, activity, dismissListener));
                    builder.show();
                }
            }
            if (saving) {
                return;
            }
        }
        currentMenu = menu;
        // if the menu has children, go to the default child
        while (loadDefault && currentMenu.hasChildren() && StringUtils.isEmpty(currentMenu.getTag())) {
            String menuID = currentMenu.getName();
            String name = PhraseHelper.queryFirstRecord(BusinessLogic.getInstance(), "PersistentSessionInfo")
                    .getValue("DefaultMenu-" + menuID);
            // No stored default: take the first child, visible or not; the later visibility check
            // may replace it. E.g. MenuMessage goes to MenuMessageInbox, a leaf, and the loop
            // ends.
            if (StringUtils.isEmpty(name)) {
                currentMenu = (TreeNode) currentMenu.getChildren().get(0);
            } else {
                boolean found = false;
                ArrayList<TreeNode> children = currentMenu.getChildren();
                // The loop does not stop at a match, so if several visible children share the
                // stored name the last one wins.
                for (TreeNode child2 : children) {
                    if (child2.getName().equals(name) && child2.isVisible()) {
                        currentMenu = child2;
                        found = true;
                    }
                }
                if (!found) {
                    // for some reason, can't find the default item to go to,
                    // just go to the first available menu
                    selectFirstEnabledChild(currentMenu);
                    // Stops the descent at the first visible child even if it is itself a group;
                    // with no visible child the current menu stays on the group.
                    break;
                }
            }
        }
        // Replaces a hidden selection with the first visible sibling, e.g. hidden
        // MenuCustomerSurvey becomes MenuJobDetail.
        if (!currentMenu.isVisible() && currentMenu.getParent() != null) {
            selectFirstEnabledChild(currentMenu.getParent());
        }
        // The tag serves as an intent action string; with a null context only currentMenu is
        // updated.
        String actionName = currentMenu.getTag();
        if (context != null) {
            if (actionName != null && !actionName.equals("")) {
                Intent intent = new Intent(actionName);
                // Passes the node's unit so the receiving screen knows which screen id it shows.
                intent.putExtra("ScreenId", currentMenu.getUnit());
                context.startActivity(intent);
                if (context instanceof Activity && enterAnimationID != 0) {
                    ((Activity) context).overridePendingTransition(
                            enterAnimationID, exitAnimationID);
                }
            } else if (currentMenu.hasChildren()) {
                // A group with no action opens the generic list screen, which is told which group
                // to show by name.
                Intent intent = new Intent(context, NavigationListActivity.class);
                intent.putExtra("menuId", currentMenu.getName());
                context.startActivity(intent);
                // An enter animation id of 0 means the platform default transition is kept.
                if (context instanceof Activity && enterAnimationID != 0) {
                    ((Activity) context).overridePendingTransition(
                            enterAnimationID, exitAnimationID);
                }
            }
        }
    }

    /**
     * updates the current menu variable depending on the current selected menu
     */
    private void updateCurrentMenu() {
        // Same hidden-node correction navigate applies after choosing a menu.
        if (!currentMenu.isVisible() && currentMenu.getParent() != null)
            selectFirstEnabledChild(currentMenu.getParent());
    }

    /**
     * Helper method: makes the first enabled child of the given parent the
     * current menu
     */
    private void selectFirstEnabledChild(TreeNode parent) {
        // Picks the first visible child in order; if none is visible, currentMenu is left as it
        // was.
        ArrayList<TreeNode> children = parent.getChildren();
        for (TreeNode child : children)
            if (child.isVisible()) {
                currentMenu = child;
                break;
            }
    }

    /**
     * asks whether unsaved changes should be saved; returns true if the
     * dialog was shown
     */
    private boolean confirmSave(Context controller, DialogInterface.OnDismissListener listener) {
        // Returns true only when the dialog was actually shown; any context that is not a
        // BaseStructuredActivity, or one with nothing unsaved, gives false.
        if (controller instanceof BaseStructuredActivity) {
            BaseStructuredActivity activity = (BaseStructuredActivity) controller;
            if (activity.hasUnsavedChanges()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(controller);
                builder.setMessage(PhraseHelper.getPhrase("MsgConfirmSave", "Would you like to save your changes?"));
                builder.setPositiveButton(PhraseHelper.getPhrase("ActionSave", "Save"), new ConfirmClickListener(
                        this, activity, listener));
                builder.setNegativeButton(PhraseHelper.getPhrase("ActionDiscard", "Discard"),
                        new DismissClickListener(this, activity, listener));
                builder.show();
                return true;
            }
            return false;
        } else {
            return false;
        }
    }

    public final void gotoPrevious(Context currentActivity) // go to the previous menu
    {
        if (currentMenu == null || currentActivity == null)
            return;
        // Requires the current menu to have a parent; moves among its siblings.
        ArrayList<TreeNode> menus = currentMenu.getParent().getChildren();
        int menuIndex = menus.indexOf(currentMenu);
        // Wraps around: from index 0 the last sibling is chosen. In the job summary group of 8
        // items, going back from MenuJobDetail picks hidden MenuCustomerSurvey, which navigate
        // then swaps back to MenuJobDetail.
        if (menuIndex > 0) {
            menuIndex--;
            // loadDefault is false, so a group sibling is opened as its own list rather than
            // descended into.
            navigate(currentActivity, menus.get(menuIndex), true, false,
                    R.anim.slide_in_left, R.anim.slide_out_left, true);
        } else
            navigate(currentActivity, menus.get(menus.size() - 1), true, false,
                    R.anim.slide_in_left, R.anim.slide_out_left, true);
    }

    public final void gotoNext(Context currentActivity) // go to the next menu
    {
        if (currentMenu == null || currentActivity == null) {
            return;
        }
        ArrayList<TreeNode> menus = currentMenu.getParent().getChildren();
        int menuIndex = menus.indexOf(currentMenu);
        // Wraps from the last sibling to the first. E.g. from MenuSignature (index 6 of 8) the
        // next is hidden MenuCustomerSurvey at index 7, which navigate replaces with
        // MenuJobDetail.
        if (menuIndex + 1 < menus.size()) {
            menuIndex++;
            // Animation ids of 0 leave the transition unchanged, unlike gotoPrevious.
            navigate(currentActivity, menus.get(menuIndex), true, false, 0, 0, true);
        } else {
            navigate(currentActivity, menus.get(0), true, false, 0, 0, true);
        }
    }

    /**
     * Returns the MenuCurrentJob node that buildMainMenu attached to the main tree.
     */
    private TreeNode getCurrentJobMenu() {
        return currentJobMenu;
    }

    public final TreeNode getRootMenu() {
        return rootMenu;
    }

    /**
     * Returns the map's live value view, so it reflects later registrations.
     */
    public final Collection getMenus() {
        return menusById.values();
    }

    /**
     * Looks up by node name; names not registered give null.
     */
    public final TreeNode getMenu(String menuId) {
        return (TreeNode) menusById.get(menuId);
    }

    /**
     * Linear scan over a HashMap, whose order is unspecified, so if two menus shared a unit the
     * one returned would not be fixed.
     */
    public final TreeNode getMenuByScreenId(String screenId) {
        Iterator iter = menusById.values().iterator();
        while (iter.hasNext()) {
            TreeNode menu = (TreeNode) iter.next();
            if (menu.getUnit().equals(screenId)) {
                return menu;
            }
        }
        return null;
    }

    /**
     * Returns the action recorded for a screen unit, or "" when none was recorded.
     */
    private String getDefaultAction(String screenName) {
        if (defaultActions.containsKey(screenName)) {
            return (String) defaultActions.get(screenName);
        } else {
            return "";
        }
    }

    /**
     * Main menu definition
     */
    private TreeNode buildMainMenu() {
        // Main area
        TreeNode main = new TreeNode();
        TreeNode menu;
        // Main area order sets the start screen: the first child here is the one the constructor
        // selects.
        main.addChild(new TreeNode("MenuActiveJob",
                "com.calbevel.workassure.ir.SHOW_PENDING_JOBS", "ScreenActiveJob"));
        main.addChild(new TreeNode("MenuInactiveJob",
                "com.calbevel.workassure.ir.SHOW_INACTIVE_JOBS", "ScreenInactiveJob"));
        TreeNode messageNode = new TreeNode("MenuMessage");
        main.addChild(messageNode);
        messageNode.addChild(new TreeNode("MenuMessageInbox",
                "com.calbevel.workassure.ir.SHOW_MESSAGES", "ScreenReceivedMessage"));
        messageNode.addChild(new TreeNode("MenuNotification",
                "com.calbevel.workassure.ir.SHOW_MESSAGES", "ScreenJobNotification"));
        messageNode.addChild(new TreeNode("MenuAnnouncement",
                "com.calbevel.workassure.ir.SHOW_MESSAGES", "ScreenAnnouncement"));
        messageNode.addChild(new TreeNode("MenuSentMessage",
                "com.calbevel.workassure.ir.SHOW_MESSAGES", "ScreenSentMessage"));
        TreeNode overviewMenu = new TreeNode("MenuOverview");
        main.addChild(overviewMenu);
        overviewMenu.addChild(new TreeNode("MenuJobStatusSummary",
                "com.calbevel.workassure.ir.SHOW_JOB_SUMMARY", "ScreenOverviewJobStatus"));
        overviewMenu.addChild(new TreeNode("MenuMoneyCollected",
                "com.calbevel.workassure.ir.SHOW_MONEY_COLLECTED", "ScreenOverviewPayment"));
        // The inventory group is nested inside the overview group, so it sits two levels below
        // main.
        TreeNode inventoryMenu = new TreeNode("MenuInventory");
        overviewMenu.addChild(inventoryMenu);
        inventoryMenu.addChild(new TreeNode("MenuInventoryDetail",
                "com.calbevel.workassure.ir.SHOW_INVENTORY", "ScreenInventoryDetail"));
        inventoryMenu.addChild(new TreeNode("MenuInventoryReconcile",
                "com.calbevel.workassure.ir.SHOW_RECONCILIATION", "ScreenInventoryReconcile"));
        TreeNode scheduleMenu = new TreeNode("MenuSchedule");
        main.addChild(scheduleMenu);
        scheduleMenu.addChild(new TreeNode("MenuUserSchedule",
                "com.calbevel.workassure.ir.SHOW_SCHEDULE", "ScreenSchedule"));
        scheduleMenu.addChild(new TreeNode("MenuPTOSchedule",
                "com.calbevel.workassure.ir.SHOW_SCHEDULE", "ScreenPTOSchedule"));

        // Job area
        TreeNode jobMenu = new TreeNode("MenuCurrentJob");
        TreeNode jobSummaryMenu = new TreeNode("MenuJobSummary");
        jobMenu.addChild(jobSummaryMenu);
        jobSummaryMenu.addChild(new TreeNode("MenuJobDetail",
                "com.calbevel.workassure.ir.SHOW_JOB_DETAILS", "ScreenJobDetail"));
        jobSummaryMenu.addChild(new TreeNode("MenuSignalLevel",
                "com.calbevel.workassure.ir.SHOW_SIGNAL_LEVEL", "ScreenSignalMeasure"));
        jobSummaryMenu.addChild(new TreeNode("MenuSurvey",
                "com.calbevel.workassure.ir.SHOW_SURVEY", "ScreenSurvey"));
        jobSummaryMenu.addChild(new TreeNode("MenuSubscriber",
                "com.calbevel.workassure.ir.SHOW_SUBSCRIBER", "ScreenSubscriber"));
        jobSummaryMenu.addChild(new TreeNode("MenuMaterial",
                "com.calbevel.workassure.ir.SHOW_MATERIALS", "ScreenMaterial"));
        jobSummaryMenu.addChild(new TreeNode("MenuPayment",
                "com.calbevel.workassure.ir.SHOW_PAYMENTS", "ScreenPayment"));
        jobSummaryMenu.addChild(new TreeNode("MenuSignature",
                "com.calbevel.workassure.ir.GET_SIGNATURE", "ScreenSignature"));
        menu = (new TreeNode("MenuCustomerSurvey",
                "com.calbevel.workassure.ir.SHOW_CUSTOMER_SURVEY", "ScreenCustomerSurvey"));
        // Hidden nodes stay in the tree but are skipped by the visibility checks in navigate.
        menu.setVisible(false);
        jobSummaryMenu.addChild(menu);
        jobMenu.addChild(new TreeNode("MenuTask",
                "com.calbevel.workassure.ir.SHOW_TASKS", "ScreenTask"));

        TreeNode equipmentMenu = new TreeNode("MenuEquipment");
        jobMenu.addChild(equipmentMenu);
        equipmentMenu.addChild(new TreeNode("MenuEquipmentDetail",
                "com.calbevel.workassure.ir.SHOW_EQUIPMENT", "ScreenEquipment"));
        equipmentMenu.addChild(new TreeNode("MenuEquipmentTransfer",
                "com.calbevel.workassure.ir.SHOW_EQUIPMENT", "ScreenEquipmentTransfer"));
        jobMenu.addChild(new TreeNode("MenuEquipServiceSummary",
                "com.calbevel.workassure.ir.SHOW_EQUIPMENT_SERVICE", "ScreenEquipmentService"));
        jobMenu.addChild(new TreeNode("MenuService",
                "com.calbevel.workassure.ir.SHOW_SERVICE", "ScreenService"));
        jobMenu.addChild(new TreeNode("MenuComment",
                "com.calbevel.workassure.ir.SHOW_COMMENTS", "ScreenComment"));

        TreeNode jobCodeMenu = new TreeNode("MenuJobCode");
        jobMenu.addChild(jobCodeMenu);
        jobCodeMenu.addChild(new TreeNode("MenuProblemCode",
                "com.calbevel.workassure.ir.SHOW_CODES", "ScreenProblemCode"));
        jobCodeMenu.addChild(new TreeNode("MenuTaskCode",
                "com.calbevel.workassure.ir.SHOW_CODES", "ScreenTaskCode"));
        jobCodeMenu.addChild(new TreeNode("MenuFindingCode",
                "com.calbevel.workassure.ir.SHOW_CODES", "ScreenFindingCode"));
        jobCodeMenu.addChild(new TreeNode("MenuFixCode",
                "com.calbevel.workassure.ir.SHOW_CODES", "ScreenFixCode"));
        jobCodeMenu.addChild(new TreeNode("MenuFaultCode",
                "com.calbevel.workassure.ir.SHOW_CODES", "ScreenFaultCode"));

        // This node has both an action and children, so navigate opens its action directly instead
        // of descending.
        TreeNode jobHistoryMenu = new TreeNode("MenuHistory",
                "com.calbevel.workassure.ir.SHOW_HISTORY", "ScreenPreviousVisit");
        jobMenu.addChild(jobHistoryMenu);
        jobHistoryMenu.addChild(new TreeNode("MenuJobCodeHistory",
                "com.calbevel.workassure.ir.SHOW_HISTORY_DETAILS", "ScreenPreviousVisitCode"));
        jobHistoryMenu.addChild(new TreeNode("MenuSignalHistory",
                "com.calbevel.workassure.ir.SHOW_HISTORY_DETAILS", "ScreenPreviousVisitSignal"));
        jobHistoryMenu.addChild(new TreeNode("MenuSurveyHistory",
                "com.calbevel.workassure.ir.SHOW_HISTORY_DETAILS", "ScreenPreviousVisitSurvey"));
        jobHistoryMenu.addChild(new TreeNode("MenuTaskHistory",
                "com.calbevel.workassure.ir.SHOW_HISTORY_DETAILS", "ScreenPreviousVisitTask"));
        jobHistoryMenu.addChild(new TreeNode("MenuCommentHistory",
                "com.calbevel.workassure.ir.SHOW_HISTORY_DETAILS", "ScreenPreviousVisitComment"));
        jobMenu.addChild(new TreeNode("MenuCallHistory",
                "com.calbevel.workassure.ir.SHOW_CALL_HISTORY", "ScreenCallHistory"));
        currentJobMenu = jobMenu;
        // The job area becomes the last child of main, after the schedule group.
        main.addChild(currentJobMenu);

        // Root menu
        TreeNode root = new TreeNode("MenuWRoot");
        root.addChild(new TreeNode("MenuLogout"));
        root.addChild(new TreeNode("MenuChangePassword"));
        root.addChild(new TreeNode("MenuTruckStatus"));
        root.addChild(new TreeNode("MenuRoute"));
        root.addChild(new TreeNode("MenuSynchronize"));
        root.addChild(new TreeNode("MenuConfiguration"));
        root.addChild(new TreeNode("MenuPreferences"));
        rootMenu = root;

        return main;
    }

    /**
     * Builds the same root tree as the tail of buildMainMenu and stores it in rootMenu.
     */
    private void buildRootMenu() {
        TreeNode root = new TreeNode("MenuWRoot");
        root.addChild(new TreeNode("MenuLogout"));
        root.addChild(new TreeNode("MenuChangePassword"));
        root.addChild(new TreeNode("MenuTruckStatus"));
        root.addChild(new TreeNode("MenuRoute"));
        root.addChild(new TreeNode("MenuSynchronize"));
        root.addChild(new TreeNode("MenuConfiguration"));
        root.addChild(new TreeNode("MenuPreferences"));
        rootMenu = root;
    }

    /**
     * Builds a job-area tree with the same nodes as the job section of buildMainMenu and returns
     * it without storing it.
     */
    private static TreeNode buildJobMenu() {
        TreeNode jobMenu = new TreeNode("MenuCurrentJob");
        TreeNode jobSummaryMenu = new TreeNode("MenuJobSummary");
        jobMenu.addChild(jobSummaryMenu);
        jobSummaryMenu.addChild(new TreeNode("MenuJobDetail",
                "com.calbevel.workassure.ir.SHOW_JOB_DETAILS", "ScreenJobDetail"));
        jobSummaryMenu.addChild(new TreeNode("MenuSignalLevel",
                "com.calbevel.workassure.ir.SHOW_SIGNAL_LEVEL", "ScreenSignalMeasure"));
        jobSummaryMenu.addChild(new TreeNode("MenuSurvey",
                "com.calbevel.workassure.ir.SHOW_SURVEY", "ScreenSurvey"));
        jobSummaryMenu.addChild(new TreeNode("MenuSubscriber",
                "com.calbevel.workassure.ir.SHOW_SUBSCRIBER", "ScreenSubscriber"));
        jobSummaryMenu.addChild(new TreeNode("MenuMaterial",
                "com.calbevel.workassure.ir.SHOW_MATERIALS", "ScreenMaterial"));
        jobSummaryMenu.addChild(new TreeNode("MenuPayment",
                "com.calbevel.workassure.ir.SHOW_PAYMENTS", "ScreenPayment"));
        jobSummaryMenu.addChild(new TreeNode("MenuSignature",
                "com.calbevel.workassure.ir.GET_SIGNATURE", "ScreenSignature"));
        TreeNode menu = (new TreeNode("MenuCustomerSurvey",
                "com.calbevel.workassure.ir.SHOW_CUSTOMER_SURVEY", "ScreenCustomerSurvey"));
        menu.setVisible(false);
        jobSummaryMenu.addChild(menu);
        jobMenu.addChild(new TreeNode("MenuTask",
                "com.calbevel.workassure.ir.SHOW_TASKS", "ScreenTask"));

        TreeNode equipmentMenu = new TreeNode("MenuEquipment");
        jobMenu.addChild(equipmentMenu);
        equipmentMenu.addChild(new TreeNode("MenuEquipmentDetail",
                "com.calbevel.workassure.ir.SHOW_EQUIPMENT", "ScreenEquipment"));
        equipmentMenu.addChild(new TreeNode("MenuEquipmentTransfer",
                "com.calbevel.workassure.ir.SHOW_EQUIPMENT", "ScreenEquipmentTransfer"));
        jobMenu.addChild(new TreeNode("MenuEquipServiceSummary",
                "com.calbevel.workassure.ir.SHOW_EQUIPMENT_SERVICE", "ScreenEquipmentService"));
        jobMenu.addChild(new TreeNode("MenuService",
                "com.calbevel.workassure.ir.SHOW_SERVICE", "ScreenService"));
        jobMenu.addChild(new TreeNode("MenuComment",
                "com.calbevel.workassure.ir.SHOW_COMMENTS", "ScreenComment"));

        TreeNode jobCodeMenu = new TreeNode("MenuJobCode");
        jobMenu.addChild(jobCodeMenu);
        jobCodeMenu.addChild(new TreeNode("MenuProblemCode",
                "com.calbevel.workassure.ir.SHOW_CODES", "ScreenProblemCode"));
        jobCodeMenu.addChild(new TreeNode("MenuTaskCode",
                "com.calbevel.workassure.ir.SHOW_CODES", "ScreenTaskCode"));
        jobCodeMenu.addChild(new TreeNode("MenuFindingCode",
                "com.calbevel.workassure.ir.SHOW_CODES", "ScreenFindingCode"));
        jobCodeMenu.addChild(new TreeNode("MenuFixCode",
                "com.calbevel.workassure.ir.SHOW_CODES", "ScreenFixCode"));
        jobCodeMenu.addChild(new TreeNode("MenuFaultCode",
                "com.calbevel.workassure.ir.SHOW_CODES", "ScreenFaultCode"));

        TreeNode jobHistoryMenu = new TreeNode("MenuHistory",
                "com.calbevel.workassure.ir.SHOW_HISTORY", "ScreenPreviousVisit");
        jobMenu.addChild(jobHistoryMenu);
        jobHistoryMenu.addChild(new TreeNode("MenuJobCodeHistory",
                "com.calbevel.workassure.ir.SHOW_HISTORY_DETAILS", "ScreenPreviousVisitCode"));
        jobHistoryMenu.addChild(new TreeNode("MenuSignalHistory",
                "com.calbevel.workassure.ir.SHOW_HISTORY_DETAILS", "ScreenPreviousVisitSignal"));
        jobHistoryMenu.addChild(new TreeNode("MenuSurveyHistory",
                "com.calbevel.workassure.ir.SHOW_HISTORY_DETAILS", "ScreenPreviousVisitSurvey"));
        jobHistoryMenu.addChild(new TreeNode("MenuTaskHistory",
                "com.calbevel.workassure.ir.SHOW_HISTORY_DETAILS", "ScreenPreviousVisitTask"));
        jobHistoryMenu.addChild(new TreeNode("MenuCommentHistory",
                "com.calbevel.workassure.ir.SHOW_HISTORY_DETAILS", "ScreenPreviousVisitComment"));
        jobMenu.addChild(new TreeNode("MenuCallHistory",
                "com.calbevel.workassure.ir.SHOW_CALL_HISTORY", "ScreenCallHistory"));
        return jobMenu;
    }

    /**
     * Recursively add children menu node to the menusById hashmap
     */
    private void registerMenus(TreeNode menu) {
        // A leaf passed in directly is not stored here; leaves are stored by their parent's loop
        // below.
        if (!menu.hasChildren())
            return;
        // The group itself is stored, then each child, and the recursion continues into each
        // child's subtree.
        menusById.put(menu.getName(), menu);
        ArrayList<TreeNode> children = menu.getChildren();
        for (TreeNode child : children) {
            menusById.put(child.getName(), child);
            registerMenus(child);
        }
    }

    private void registerDefaultActions(TreeNode menu) {
        // Only direct children of the given node are recorded, as unit to tag.
        if (!menu.hasChildren())
            return;
        ArrayList<TreeNode> children = menu.getChildren();
        for (TreeNode child : children) {
            defaultActions.put(child.getUnit(), child.getTag());
            // This call adds the child's subtree to menusById rather than to defaultActions.
            registerMenus(child);
        }
    }
}
