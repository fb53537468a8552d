/*
 * Holds UserContext items, one per user, and handles login by finding or creating the user for a
 * login ID and making it the current session. The node constructor loads existing users and logs
 * each one's key, its counts of received and sent messages, notifications and jobs, and every job
 * key. The name constructor starts from a new node with undo turned off. setActiveUser reduces the
 * set to a single chosen user.
 */
package com.calbevel.workassure.ir.businesslogic.records;

import android.util.Log;

import com.calbevel.workassure.ir.businesslogic.api.RequestInfo;
import com.calbevel.workassure.ir.businesslogic.api.ResultState;
import com.calbevel.workassure.ir.framework.model.Node;
import com.calbevel.workassure.ir.framework.model.TreeNode;

import java.util.Iterator;
import java.util.List;

/**
 * UserLoader manages the set of all loaded user contexts.
 */
final class UserLoader extends BaseItemSet
{

    @Override
    protected final BaseItem createItem(TreeNode node, boolean create)
    {
        // Every item is a UserContext built from the node with the given create flag.
        return new UserContext(node, create);
    }

    public UserLoader(TreeNode node)
    {
        super(node, false, true);

        // Logging is at error level under the tag IR-LoadUser, and each job is cast to WorkOrder2
        // to read its key.
        for (UserContext item : (List<UserContext>) this.listItems()) {
        	Log.e("IR-LoadUser",item.getKey());
        	Log.e("IR-LoadUser","RecvMsgs: " + item.getUserMessages().size());
        	Log.e("IR-LoadUser","SentMsgs: " + item.getSentMessages().size());
        	Log.e("IR-LoadUser","Notifications: " + item.getNotifications().size());
        	Log.e("IR-LoadUser","WorkOrders: " + item.getJobs().size());
        	Iterator iterator = item.getJobs().listItems().iterator();
        	while (iterator.hasNext()) {
        		Log.e("IR-LoadUser","   WorkOrder: " + ((WorkOrder2)iterator.next()).getKey());
        	}
        }
    }

    public UserLoader(String name)
    {
        super(new Node(name), false, false);
        getModel().setUndo(false);
    }

    private static UserContext loadChildren(TreeNode node, boolean create)
    {
        return new UserContext(node, create);
    }

    /**
     * Handles an 'applyLogin' command by delegating request to the current
     * user session or creating a new session if none exists. The current
     * session is then made the default user context.
     */
    private static void handleLogin(RequestInfo requestInfo)
    {
        String id = requestInfo.getDataValue("LoginID");

        // An empty LoginID fails the request before any user is looked up or created.
        if ("".equals(id))
        {
            requestInfo.getStatus().setStatus(ResultState.Fail);
            return;
        }

        UserLoader users = BusinessLogic.getInstance().getUsers();
        UserContext user = (UserContext)users.getItem(id);

        // An unknown ID gets a new user item, so every non-empty ID ends up with a user.
        if (user == null)
            user = (UserContext)users.createItem(id);

        // The user becomes the current session before handleLogon runs.
        BusinessLogic.getInstance().setUserSession(user);
        user.handleLogon(requestInfo);
    }

    // removes every user but the given one and keeps it as the only entry
    private void setActiveUser(UserContext active)
    {
        // Other users are deleted one by one before the list is cleared; the active user is then
        // added again, so it remains even if it was not in the set before.
        for (UserContext user : (List<UserContext>) this.listItems())
        {
            if (user != active)
                user.delete();
        }

        clearItems();
        addItem(active);
    }

    private void logUsers()
    {
        for (UserContext item : (List<UserContext>) this.listItems())
        {
        	Log.e("IR-LoadUser",item.getKey());
        	Log.e("IR-LoadUser","RecvMsgs: " + item.getUserMessages().size());
        	Log.e("IR-LoadUser","SentMsgs: " + item.getSentMessages().size());
        	Log.e("IR-LoadUser","Notifications: " + item.getNotifications().size());
        	Log.e("IR-LoadUser","WorkOrders: " + item.getJobs().size());
        	Iterator iterator = item.getJobs().listItems().iterator();
        	while (iterator.hasNext()) {
        		Log.e("IR-LoadUser","   WorkOrder: " + ((WorkOrder2)iterator.next()).getKey());
        	}
        }        
    }

}
