/*
 * Shows where the user is in the menu tree as a breadcrumb of up to three levels, a row of dots
 * marking the current item among its siblings, and a popup of the root menu's visible items
 * anchored on a fixed button. All navigation state comes from the shared MenuManager instance.
 * refresh reads the current menu and its level and rebuilds the breadcrumb, the popup and the dots
 * from them. Clicks go to listener objects built with this view, and acceptItem navigates through
 * the MenuManager and then calls refresh again.
 */
package com.calbevel.workassure.ir.ui.views;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calbevel.workassure.ir.R;
import com.calbevel.workassure.ir.businesslogic.api.InRService;
import com.calbevel.workassure.ir.businesslogic.api.DataValue2;
import com.calbevel.workassure.ir.businesslogic.api.MenuManager;
import com.calbevel.workassure.ir.businesslogic.api.OperationResult;
import com.calbevel.workassure.ir.businesslogic.api.RequestInfo;
import com.calbevel.workassure.ir.businesslogic.api.ResultState;
import com.calbevel.workassure.ir.businesslogic.records.BusinessLogic;
import com.calbevel.workassure.ir.field.TreeNode;
import com.calbevel.workassure.ir.framework.util.Toaster;
import com.calbevel.workassure.ir.ui.ActionPopup;
import com.calbevel.workassure.ir.ui.PhraseHelper;
import com.calbevel.workassure.ir.ui.RowViewModel;
import com.calbevel.workassure.ir.ui.activities.AboutActivity;
import com.calbevel.workassure.ir.ui.activities.ChangePasswordActivity;
import com.calbevel.workassure.ir.ui.activities.PreferencesActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Control to implement sub menu of running application. Shows breadcrumb, sub
 * menus as Accept buttons, etc.
 */
public class NavigationView extends LinearLayout {

	public NavigationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Both constructors end here, so the child views, their listeners and the logout dialog
		// exist before any other method runs.
		initViews();
	}

	public NavigationView(Context context) {
		super(context);
		initViews();
	}

	/**
	 * Shared menu state, taken from MenuManager.getInstance() in initViews and read by getStack,
	 * refresh, isInStack and acceptItem.
	 */
	MenuManager apiSession;

	private Button wButton;

	/**
	 * Field initializers run after the LinearLayout constructor and before initViews, so both
	 * listeners are already set when initViews attaches them.
	 */
	private OnClickListener wClickListener = new NavigationRefreshListener(this);

	private OnClickListener navClickListener = new NavigationItemClickListener2(this);

	Button primaryButton;

	Button secondaryButton;

	TextView navText;

	private LinearLayout dotContainer;

	private void initViews() {
		apiSession = MenuManager.getInstance();
		// Inflating with this view as the root adds the layout's children to this view, so the
		// findViewById calls below search this view's own children.
		View view = LayoutInflater.from(getContext()).inflate(
				R.layout.navigation, this);
		wButton = (Button) view.findViewById(R.id.nav_w);
		wButton.setOnClickListener(wClickListener);

		primaryButton = (Button) view.findViewById(R.id.nav_primary);
		primaryButton.setOnClickListener(navClickListener);

		secondaryButton = (Button) view.findViewById(R.id.nav_secondary);
		secondaryButton.setOnClickListener(navClickListener);

		navText = (TextView) view.findViewById(R.id.nav_text);
		navText.setOnClickListener(navClickListener);
		dotContainer = (LinearLayout) view.findViewById(R.id.dot_container);

		menuDialog = new LogoutDialog(getContext());
	}

	/**
	 * Initializes logout dialog with service
	 * @param service
	 */
	public final void setService(InRService service) {
		// menuDialog is created in initViews, which both constructors call first, so it is never
		// null here.
		menuDialog.setService(service);
	}
	/**
	 * Puts the bar in a loading state: the fixed button and the text stop reacting to clicks and
	 * both breadcrumb buttons are hidden.
	 */
	private void showLoading() {
		wButton.setOnClickListener(null);
		primaryButton.setVisibility(GONE);
		secondaryButton.setVisibility(GONE);
		navText.setText(PhraseHelper.getPhrase("Loading", "Loading..."));
		navText.setOnClickListener(null);
	}

	/**
	 * Walks up from the current menu and stops before the root, then reverses, so the list runs
	 * from the level below the root down to the current menu. For root R, A, B with B current, it
	 * adds B and then A, stops at R, and returns [A, B]. The root itself is included only when it
	 * is the current menu. getCurrentMenu must not return null.
	 */
	final ArrayList getStack() {
		ArrayList<TreeNode> stack = new ArrayList<TreeNode>();
		TreeNode current = apiSession.getCurrentMenu();
		for (;;) {
			stack.add(current);
			current = current.getParent();
			if (current == null)
				break;
			// after root, return to stop iterations
			if (current.getParent() == null)
				break;
		}
		Collections.reverse(stack);
		return stack;
	}

	public final void refresh() {
		
		int level = apiSession.getCurrentMenuLevel();
		ArrayList<TreeNode> stack = getStack();
		// Each level fills the widgets from the matching positions in the stack; levels other than
		// 1 to 3 leave the breadcrumb as it was.
		if (level == 1) {
			primaryButton.setVisibility(GONE);
			secondaryButton.setVisibility(GONE);
			navText.setText(stack.get(0).getDescription());
		}
		if (level == 2) {
			primaryButton.setVisibility(VISIBLE);
			secondaryButton.setVisibility(GONE);
			primaryButton.setText(stack.get(0).getDescription());
			navText.setText(stack.get(1).getDescription());
			// For a bar 400 px wide, level 2 gives (400 - 40) / 2 = 180 px and level 3 gives 360 /
			// 3 = 120 px per button.
			int otherSize = (int) ((getWidth() - 40) / 2f);
			primaryButton.setWidth(otherSize);
		}
		if (level == 3) {
			primaryButton.setVisibility(VISIBLE);
			secondaryButton.setVisibility(VISIBLE);
			primaryButton.setText(stack.get(0).getDescription());
			secondaryButton.setText(stack.get(1).getDescription());
			navText.setText(stack.get(2).getDescription());
			int otherSize = (int) ((getWidth() - 40) / 3f);
			primaryButton.setWidth(otherSize);
			secondaryButton.setWidth(otherSize);
		}
		
		// A new popup is built on every refresh, with one row per visible root child, each with
		// the accept icon and its own listener.
		popupMenu = new ActionPopup(getContext());
		popupMenu.setAnchor(wButton);
		ArrayList<TreeNode> rootChildren = this.apiSession.getRootMenu()
				.getVisibleChildren();
		
		for (TreeNode treeNode : rootChildren) {
			RowViewModel rowViewModel = new RowViewModel();
			
			rowViewModel.setItem(treeNode);
			rowViewModel.setIcon(getResources().getDrawable(R.drawable.accept));
			rowViewModel.setClickListener(new NavigationItemClickListener(this,
					rowViewModel));
			popupMenu.addAction(rowViewModel);
		}
		dotContainer.removeAllViews();
		// The dots count the visible siblings of the current menu, so the current menu must have a
		// parent. If it is not among them, indexOf gives -1 and no dot is drawn as selected; with
		// four siblings and the third one current, only the third dot uses the selected layout.
		ArrayList<TreeNode> menuList = this.apiSession.getCurrentMenu().getParent().getVisibleChildren();
		int selected = menuList.indexOf(this.apiSession.getCurrentMenu());
		LayoutInflater ifl = LayoutInflater.from(getContext());
		for (int i = 0; i < menuList.size(); i++) {
			if (i==selected){
				ifl.inflate(R.layout.nav_dot_selected, dotContainer);
			}
				
			else{
				ifl.inflate(R.layout.nav_dot, dotContainer);
			}
		}

	}

	/**
	 * Popup menu command handler.
	 * Handles logout, change password, truck status, route, synchronize, configuration and preferences commands.
	 * @param item
	 */
	void handleMenuItem(String item) {

		// Assumes refresh has already run, since refresh is where popupMenu is created. The checks
		// below are independent, and an unknown command does nothing beyond closing the popup.
		popupMenu.dismiss();
		BusinessLogic logic = BusinessLogic.getInstance();
		// logout
		if ("MenuLogout".equals(item)) {
			menuDialog.refresh();
			menuDialog.show();
		}
		// change password
		if ("MenuChangePassword".equals(item)) {
			final Intent intent = new Intent(this.getContext(),
					ChangePasswordActivity.class);
			Context ctx = getContext();
			ctx.startActivity(intent);
		}
		// truck status
		if ("MenuTruckStatus".equals(item)) {
			TruckStatusDialog truck = new TruckStatusDialog(getContext());
			truck.show();
		}
		// direction request
		if ("MenuRoute".equals(item)) {
			// The first request only checks whether a direction request is allowed. A null result
			// ends silently.
			RequestInfo info = new RequestInfo("DirectionRequest");
			info.getInputs().put("AllowDirectionRequest", new DataValue2("1"));
			OperationResult result = logic.loadJob(info);
			if (result == null)
				return;

			// Any status other than Successful shows the result's entries in a business rules
			// dialog and sends nothing further.
			if (result.getStatus() != ResultState.Successful) {

				List results = result.getEntries();
				showList(results);

			} else {
				// The second request is sent without the AllowDirectionRequest input, and its
				// result is not checked before the toast.
				RequestInfo request = new RequestInfo("DirectionRequest");
				logic.loadJobSummary(request);
				Toaster.show(getContext(), PhraseHelper.getPhrase("MsgInfoReqSubmitted", "Request submitted"));
			}
		}

		// synchronize
		if ("MenuSynchronize".equals(item)){
			// The toast appears before the request is sent, and its result is ignored.
			Toaster.show(getContext(), PhraseHelper.getPhrase("MsgInfoSyncStarted", "Starting synchronizing"));
			RequestInfo requestInfo = new RequestInfo("SynchronizeRequest");
			logic.loadJobSummary(requestInfo);
		}
		
		// settings
		if ("MenuConfiguration".equals(item)) {
			final Intent intent = new Intent(this.getContext(),
					PreferencesActivity.class);
			Context ctx = getContext();
			ctx.startActivity(intent);
		}
		// preferences
		if ("MenuPreferences".equals(item)) {
			// MenuConfiguration starts PreferencesActivity, while MenuPreferences starts
			// AboutActivity.
			final Intent intent = new Intent(this.getContext(),
					AboutActivity.class);
			Context ctx = getContext();
			ctx.startActivity(intent);
		}
	}

	private void showList(List list) {

		MenuManager session = MenuManager.getInstance();
		// A new dialog is built for every call, so nothing from an earlier list is kept.
		BusinessRulesDialog popup = new BusinessRulesDialog(getContext(),
				session);
		popup.setRules(list);
		popup.show();
		return;

	}

	/**
	 * Returns true when item is the current menu or any of its ancestors, up to and including the
	 * root. Nodes are compared by reference, and a null item returns false once the walk reaches
	 * the root.
	 */
	boolean isInStack(TreeNode item) {
		TreeNode current = apiSession.getCurrentMenu();
		while (item != current) {
			current = current.getParent();
			if (current == null)
				return false;
		}
		return true;
	}

	ActionPopup itemsPanel;

	public final void acceptItem(final RowViewModel item) {

		// Assumes itemsPanel has been assigned before the first call.
		itemsPanel.dismiss();
		itemsPanel.clearActions();

		final TreeNode mm = (TreeNode) item.getItem();
		try {
			apiSession.navigate(getContext(), mm, true);
		} catch (Exception e) {
			// A failed navigation is only printed; refresh still runs and redraws whatever menu is
			// current.
			e.printStackTrace();
		}
		refresh();
	}

	LogoutDialog menuDialog;

	ActionPopup popupMenu;

}
