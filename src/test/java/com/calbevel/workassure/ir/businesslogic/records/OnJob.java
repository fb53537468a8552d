package com.calbevel.workassure.ir.businesslogic.records;

import com.calbevel.workassure.ir.AppHarness;
import com.calbevel.workassure.ir.businesslogic.api.DataValue2;
import com.calbevel.workassure.ir.businesslogic.api.InRService;
import com.calbevel.workassure.ir.businesslogic.api.OperationResult;
import com.calbevel.workassure.ir.businesslogic.api.RequestInfo;
import com.calbevel.workassure.ir.framework.model.Lookup;

import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * For the rule tests: starts the app against the stand-in back office, logs T100 on and
 * subscribes through the app's own requests (as LoginActivity and MasterDataTransferActivity
 * send them), and makes a dispatched job current as the job list does (setCurrentWorkOrder).
 */
final class OnJob {
    static AppHarness start(String workOrderUid) throws Exception {
        AppHarness app = new AppHarness().startBackOffice();
        app.launch();
        BusinessLogic logic = BusinessLogic.getInstance();
        until(() -> logic.getCommStatus().getValue("IsConnected").equals("1"));
        send("LogonRequest", "", "LoginID", "T100", "Password", "pass100");
        until(() -> logic.getUserSession() != null && logic.getUserSession().getLogonSession().getValue("UserUID").length() > 0);
        send("SubscribeWorkOrder", "", "FromCount", "7", "ToCount", "3");
        // the stand-in dispatches its five jobs after the master data
        until(() -> logic.getUserSession().getJobs().size() == 5);
        if (workOrderUid != null) {
            InRService.getDataSource().setCurrentWorkOrder(workOrderUid);
        }
        return app;
    }

    /** Sends a request the way the screens do; inputs are name/value pairs, a value a String or DataValue2. */
    static OperationResult send(String name, String action, Object... inputs) {
        return sendFor(name, action, null, inputs);
    }

    static OperationResult sendFor(String name, String action, Lookup original, Object... inputs) {
        RequestInfo request = new RequestInfo(name);
        request.setAction(action);
        request.setOriginalData(original);
        for (int i = 0; i < inputs.length; i += 2) {
            Object value = inputs[i + 1];
            request.getInputs().put(inputs[i], value instanceof DataValue2 ? value : new DataValue2((String) value));
        }
        return InRService.getDataSource().loadJobSummary(request);
    }

    /** The row of a master table request whose column holds the value. */
    static Lookup row(String table, String column, String value) {
        for (Lookup row : (List<Lookup>) send(table, "").getResults()) {
            if (row.getValue(column).equals(value)) {
                return row;
            }
        }
        throw new AssertionError(table + " has no " + column + "=" + value);
    }

    static void until(BooleanSupplier condition) {
        AppHarness.waitFor("the app", condition);
    }
}
