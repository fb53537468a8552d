package com.calbevel.workassure.ir.ui.activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.calbevel.workassure.ir.R;
import com.calbevel.workassure.ir.businesslogic.api.MenuManager;
import com.calbevel.workassure.ir.ui.NavAdapter;
import com.calbevel.workassure.ir.ui.PhraseHelper;

import java.util.ArrayList;

/**
 * Activity that shows the child menus of the menu given by the
 * "menuId" extra as a navigation list.
 */
public class NavigationListActivity extends BaseStructuredActivity {

	protected String menuId;
	protected View navView;
	protected ListView navList;
	protected NavAdapter navAdapter;

	@Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        
        Bundle extras = getIntent().getExtras();
        // menuId stays null when the extra is absent.
        if (extras != null && extras.containsKey("menuId"))
        	menuId = extras.getString("menuId");

		navView = LayoutInflater.from(this).inflate(R.layout.nav_list, contentZone);
        navList = (ListView)navView.findViewById(R.id.listView1);
        
        navList.setOnTouchListener(new NavigationTouchListener(this));
    }
    
	@Override
    protected final void onRequestReady() {
    	super.onRequestReady();

		// Bind the child menus of the selected menu to the navigation list
		MenuManager manager = service.getMenuManager();
		navAdapter = new NavAdapter(manager);
		// menuId must name a menu known to the menu manager, because the result is used without a
		// null check.
		ArrayList menus = manager.getMenu(menuId).getChildren();
		navAdapter.setItems(menus);
		navList.setAdapter(navAdapter);
		navList.setOnItemClickListener(navAdapter);
    }

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu is rebuilt on each prepare, so it holds only the Default Activity item. Its id
		// 1 must match the check in onOptionsItemSelected.
		menu.clear();
		
        menu.add(0, 1, 0, PhraseHelper.getPhrase("ActionDefaultActivity", "Default Activity"));
        
        return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

        // After setting the default activity, the item is still passed on to the base class.
        if (item.getItemId() == 1) {
        	saveDefaultMenu();
        }

        // Let the activity class handle the rest of the menu item selection
		return super.onOptionsItemSelected(item);
	}
}
