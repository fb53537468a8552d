/*
 * Edit screen for a material row, built on the base edit screen. After the base load, the selected
 * material class decides whether the spool and measure fields show and whether quantity can be
 * typed. When measures are used, quantity is computed as end minus start. Choosing a different
 * class clears the material list and reloads its options, keeping only materials of that class.
 * selectedMaterialClass is the shared state that remembers the last class loaded.
 */
package com.calbevel.workassure.ir.ui.activities;

import com.calbevel.workassure.ir.businesslogic.api.RequestInfo;
import com.calbevel.workassure.ir.businesslogic.api.OperationResult;
import com.calbevel.workassure.ir.businesslogic.api.ResultState;
import com.calbevel.workassure.ir.field.FieldViewModel;
import com.calbevel.workassure.ir.framework.model.Lookup;
import com.calbevel.workassure.ir.framework.util.StringUtils;
import com.calbevel.workassure.ir.ui.FieldChangeListener;
import com.calbevel.workassure.ir.ui.PhraseHelper;
import com.calbevel.workassure.ir.ui.SurveyItemAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Edit screen for a material item.  The material list is filtered by the selected
 * material class, and the quantity is computed from the start and end measures.
 */
public class MaterialEditActivity extends BaseEditActivity
{
    /**
     * Class behind the current material options; while it is null, the first class given always
     * triggers a reload.
     */
    Lookup selectedMaterialClass = null;

    /**
     * Registers the field change listener on the adapter.
     */
    @Override
    protected final void onRefresh()
    {
        super.onRefresh();

        // Registered on every refresh, after the base refresh has run.
        adapter.setSelectionListener(fieldListener);
    }

    /**
     * Factory to create the item adapter for this screen.
     */
    @Override
    protected final SurveyItemAdapter createAdapter()
            { return new MaterialRowFactory(this); }

    /**
     * Loads the screen, then updates the field states for the material category.
     */
    @Override
    protected final void loadData()
    {
        super.loadData();
        // Runs after the base load so the rows already hold the record's values.
        updateFieldsForMaterialClass();
    }

    final void updateFieldsForMaterialClass()
    {
        FieldViewModel model = PhraseHelper.findItemByName(adapter.getRows(), "MaterialClassList");
        Lookup lookup = model.getModel();
        if (lookup != null) {
            // edit is true only when the class's category reads as 2. That shows SpoolID and the
            // measures, and locks quantity.
            boolean edit = (StringUtils.toIntOrZero(lookup.getValue("MaterialCategory")) == 2);

            model = PhraseHelper.findItemByName(adapter.getRows(), "SpoolID");
            model.setVisible(edit);

            model = PhraseHelper.findItemByName(adapter.getRows(), "MeasureStart");
            if (model != null) {
                model.setVisible(edit);
            }

            model = PhraseHelper.findItemByName(adapter.getRows(), "MeasureEnd");
            if (model != null) {
                model.setVisible(edit);
            }

            model = PhraseHelper.findItemByName(adapter.getRows(), "MaterialQuantity");
            // Quantity is typed in only when measures are hidden; otherwise
            // updateQuantityFromMeasures fills it.
            model.setEditable(!edit);
            adapter.notifyDataSetChanged();
        }
    }

    void updateQuantityFromMeasures()
    {
        FieldViewModel modelStart = PhraseHelper.findItemByName(adapter.getRows(), "MeasureStart");
        FieldViewModel modelEnd = PhraseHelper.findItemByName(adapter.getRows(), "MeasureEnd");
        FieldViewModel modelQuantity = PhraseHelper.findItemByName(adapter.getRows(), "MaterialQuantity");

        int start = StringUtils.toIntOrZero(modelStart.getValue());
        int end = StringUtils.toIntOrZero(modelEnd.getValue());

        // Example: start 120 and end 150 give 30. An end below the start gives a negative
        // quantity, which is kept as is.
        int quantity = end - start;
        // Display text and value are both set so the shown and submitted quantities agree.
        modelQuantity.setDisplayText(String.valueOf(quantity));
        modelQuantity.setValue(String.valueOf(quantity));
    }

    void loadMaterialList(FieldViewModel viewModel)
    {
        // Reloads only for a non-null class that differs from the last one, so picking the same
        // class again keeps the current material.
        if( viewModel != null && (selectedMaterialClass == null || !selectedMaterialClass.equals(viewModel.getModel())) ) {
            // clear the material list field
            FieldViewModel model = PhraseHelper.findItemByName(adapter.getRows(), "MaterialList");
            model.setDisplayText(null);

            // copy selection
            selectedMaterialClass = viewModel.getModel();
            // Same MaterialList row as above; its text and model are cleared before the reload.
            FieldViewModel modelClass = PhraseHelper.findItemByName(adapter.getRows(), "MaterialList");
            modelClass.setModel(null);

            // trigger data request
            String requestId = modelClass.getField().getDataSrcId();
            RequestInfo requestInfo = new RequestInfo(requestId);
            requestInfo.setOriginalData(record);

            OperationResult result = dataSource.loadJob(requestInfo);
            // Options are replaced only on a Successful result; otherwise the field stays cleared.
            if( result != null && result.getStatus() == ResultState.Successful) {
                List<Lookup> records = result.getResults();
                List<Lookup> results = new ArrayList<Lookup>();
                // filter results based on selected material
                for (Lookup record : records) {
                    String cls = record.getValue("MaterialClass");
                    // Matches ignore surrounding whitespace on both sides, e.g. " PIPE" matches
                    // "PIPE".
                    if (cls.trim().equals(selectedMaterialClass.getValue("Code").trim()))
                        results.add(record);
                }
                modelClass.setValue("");
                modelClass.markClean();
                modelClass.setOptions(results);
            }
        }
    }

    private FieldChangeListener fieldListener = new MaterialEditListener(this);
}
